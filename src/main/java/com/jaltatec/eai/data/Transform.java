package com.jaltatec.eai.data;

/**
 * Turns a call's arguments into a request object, and a response into what the caller gets;
 * null leaves it to the next transform.
 */
public interface Transform {

	/**
	 * The six arguments are the call's object name, method name and four arguments, in the order
	 * of IActiveFramework.CallObjectMethod.
	 */
	public JRequestObject transformRequestObject(String objectName, String methodName, Object paramObject,
			Object dataObject, Object customObject, Object addObject) throws Exception;

	public Object transformResponseObject(String objectName, String methodName, JRequestObject requestObject,
			JResponseObject responseObject) throws Exception;
}
