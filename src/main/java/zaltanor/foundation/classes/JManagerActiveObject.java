package zaltanor.foundation.classes;

import java.util.List;
import java.util.Vector;

/**
 * The table of every active object stub, shared by all frameworks.
 */
public class JManagerActiveObject {

	/** Stubs every legacy framework loads besides those its registry entry names. */
	public static List otherStubList = new Vector();

	/**
	 * A Vector makes each add and get synchronized on its own, but a scan is not atomic with an
	 * add.
	 */
	protected static List ActiveObjectStubList = new Vector();

	public static void addActiveObjectStub(JActiveObjectStub stub) {
		ActiveObjectStubList.add(stub);
	}

	/**
	 * The stub of that id or guid whose type is clsidType; null when none.
	 */
	public static JActiveObjectStub FindActiveObjectStub(String guidOrId, String clsidType) {
		// The first match in insertion order wins, so a later stub with the same id is never
		// returned.
		for (int i = 0; i < ActiveObjectStubList.size(); i++) {
			JActiveObjectStub stub = (JActiveObjectStub) ActiveObjectStubList.get(i);
			// guidOrId must not be null; a null clsidType matches any type.
			if ((guidOrId.equals(stub.id) || guidOrId.equals(stub.guid))
					&& (clsidType == null || clsidType.equals(stub.type)))
				return stub;
		}
		return null;
	}
}
