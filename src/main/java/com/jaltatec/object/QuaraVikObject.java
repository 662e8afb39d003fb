package com.jaltatec.object;

import com.core.xml.JBOFClass;

/**
 * The base of framework objects: a name, a GUID and reflective calls on itself.
 */
public class QuaraVikObject implements IDComInterface {

	protected String ObjectName;

	protected String ObjectGUID;

	public QuaraVikObject() {
	}

	public Object QueryInterface(String InterfaceID) {
		// Only an exact GUID match returns this; with no GUID every query gives null.
		return ObjectGUID != null && ObjectGUID.equals(InterfaceID) ? this : null;
	}

	public void setObjectName(String ObjectName) {
		this.ObjectName = ObjectName;
	}

	public String getObjectName() {
		return ObjectName;
	}

	public void setObjectGUID(String ObjectGUID) {
		this.ObjectGUID = ObjectGUID;
	}

	public String getObjectGUID() {
		return ObjectGUID;
	}

	public int getInterfaceType() {
		return 0;
	}

	/**
	 * Calls this object's public method MethodName with args.
	 */
	public Object InvokeMethod(String MethodName, Object[] args) throws Exception {
		return JBOFClass.CallObjectMethod(this, MethodName, args);
	}
}
