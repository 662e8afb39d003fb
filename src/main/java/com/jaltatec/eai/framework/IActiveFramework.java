/*
 * Declares what an active framework offers: looking up an object's stub by name, invoking a
 * framework-level method, and calling an object's method, each taking the same four arguments
 * Param, Data, CustomObject and AdditiveObject.
 */
package com.jaltatec.eai.framework;

/**
 * A framework that holds named active objects and calls their methods.
 */
public interface IActiveFramework {

	public JFwkActiveObjectStub findActiveObjectStubByName(String ActiveObjectName);

	public Object InvokeFrameworkMethod(String ActiveFrameworkMethodName, Object Param, Object Data,
			Object CustomObject, Object AdditiveObject) throws Exception;

	public Object MInvokeObjectMethod(String ActiveObjectName, String ActiveObjectMethodName, Object Param,
			Object Data, Object CustomObject, Object AdditiveObject) throws Exception;

	public Object CallObjectMethod(String ActiveObjectName, String ActiveObjectMethodName, Object Param,
			Object Data, Object CustomObject, Object AdditiveObject) throws Exception;
}
