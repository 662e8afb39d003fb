/*
 * Serializable reply that carries a result object plus an error code and message. Code 0 means
 * success, and the callers shown here use -1 for failure.
 */
package callevo.bridge.classes;

import java.io.Serializable;

public class JResponseObject implements Serializable {

	public Object ResponseObject;

	public int ErrorCode;

	public String ErrorString;

	public JResponseObject() {
		ResponseObject = null;
		ErrorCode = 0;
		ErrorString = null;

	}

	public JResponseObject(Object RO) {
		ResponseObject = RO;
		ErrorCode = 0;
		ErrorString = null;
	}

	/**
	 * Parts that are left out default to a null message and code 0.
	 */
	public JResponseObject(Object RO, int EC) {
		ResponseObject = RO;
		ErrorCode = EC;
		ErrorString = null;
	}

	public JResponseObject(Object RO, int EC, String ES) {
		ResponseObject = RO;
		ErrorCode = EC;
		ErrorString = ES;
	}

	public int GetErrorCode() {
		return ErrorCode;
	}

}
