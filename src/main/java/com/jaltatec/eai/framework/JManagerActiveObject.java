package com.jaltatec.eai.framework;

/**
 * The stub table of zaltanor.foundation.classes.JManagerActiveObject, typed for this framework.
 */
public class JManagerActiveObject extends zaltanor.foundation.classes.JManagerActiveObject {

	/**
	 * The cast throws ClassCastException for a stub of another type. A null stub passes through.
	 */
	public static JActiveObjectStub FindActiveObjectStub(String id, String clsidType) {
		return (JActiveObjectStub) zaltanor.foundation.classes.JManagerActiveObject.FindActiveObjectStub(id, clsidType);
	}
}
