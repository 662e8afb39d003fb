/*
 * Keeps requests in a hashtable under the key type name, backslash, request name; each added
 * request gets a reference back to this manager.
 */
package zaltanor.foundation.classes;

import java.util.Hashtable;

/**
 * Running requests by type and name.
 */
public class JManagerRequestObject {

	protected Hashtable RequestTable = new Hashtable();

	public void AddRequestObject(JRequestObject request) {
		request.ManagerRequestObject = this;
		// A second request with the same type and name replaces the first; the key is built the
		// same way in all three methods, so they must stay in step.
		RequestTable.put(request.TypeName + "\\" + request.RequestName, request);
	}

	public JRequestObject GetRequestObject(String TypeName, String RequestName) {
		return (JRequestObject) RequestTable.get(TypeName + "\\" + RequestName);
	}

	public void DelRequestObject(String TypeName, String RequestName) {
		RequestTable.remove(TypeName + "\\" + RequestName);
	}
}
