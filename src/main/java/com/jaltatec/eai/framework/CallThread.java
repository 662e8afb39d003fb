/*
 * CallOperateItem records the framework, the object name and the method name in fields, then
 * passes the four arguments to the inherited Start. ExecuteRequest later uses those fields to call
 * the object's method.
 */
package com.jaltatec.eai.framework;

import zaltanor.foundation.classes.JRequestObject;

/**
 * Runs one framework call on a thread of its own.
 */
public class CallThread extends JRequestObject {

	protected JActiveFramework ActiveFramework;

	protected String ActiveObjectName;

	protected String ActiveObjectMethodName;

	public void CallOperateItem(JActiveFramework fwk, String ObjectName, String MethodName, Object Param,
			Object Data, Object CustomObject, Object AdditiveObject) {
		ActiveFramework = fwk;
		ActiveObjectName = ObjectName;
		ActiveObjectMethodName = MethodName;
		Start(Param, Data, CustomObject, AdditiveObject);
	}

	/**
	 * Exceptions are printed, not rethrown, and the call's result is dropped.
	 */
	public void ExecuteRequest(Object Param, Object Data, Object CustomObject, Object AdditiveObject) {
		try {
			ActiveFramework.CallObjectMethod(ActiveObjectName, ActiveObjectMethodName, Param, Data, CustomObject,
					AdditiveObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
