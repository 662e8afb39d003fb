/*
 * Declares the contract a framework component offers the core framework: it keeps a list of object
 * stubs, finds them by name or GUID, and dispatches calls by method name to itself, to a named
 * object or to a remote object. Each invoke family takes up to four untyped arguments, Param,
 * Data, CustomObject and AdditiveObject, in that order. Initialize and Destroy bracket the
 * component's life.
 */
package zaltanor.foundation.classes;

import quaravik.foundation.classes.IDComInterface;

/**
 * <p>Title: IActiveFramework </p>
 * <p>Description: 核心框架中框架组件方法的实现。 此接口提供的方法供核心框架管理组件对象时使用，定义了核心框架组件的如下功能：</p>
 * <p>          1.  初始化框架组件； </p>
 * <p>          2.  销毁框架组件；</p>
 * <p>          3.  调用框架自有的功能等；</p>
 */
public interface IActiveFramework extends IDComInterface{

    public void addActiveObjectStub(JFwkActiveObjectStub ActiveObjectStub);

    public void delActiveObjectStub(JFwkActiveObjectStub ActiveObjectStub);

    public JFwkActiveObjectStub findActiveObjectStubByName(java.lang.String ActiveObjectName);

    public JFwkActiveObjectStub findActiveObjectStubByGUID(java.lang.String ActiveObjectGUID);

    public Object InvokeFrameworkMethod(String ActiveFrameworkMethodName, Object Param, Object Data, Object CustomObject, Object AdditiveObject);

    /**
     * The shorter overloads below take a leading subset of these arguments; JActiveFramework fills
     * the rest with null.
     */
    public Object InvokeObjectMethod(String ActiveObjectName, String ActiveObjectMethodName, Object Param, Object Data, Object CustomObject, Object AdditiveObject);

    public Object InvokeObjectMethod(String ActiveObjectName, String ActiveMethodName);

    public Object InvokeObjectMethod(String ActiveObjectName, String ActiveMethodName, Object Param);

    public Object InvokeObjectMethod(String ActiveObjectName, String ActiveMethodName, Object Param, Object Data);

    /**
     * Same argument shape as InvokeObjectMethod, for objects reached remotely.
     */
    public Object InvokeRemoteObjectMethod(String ActiveObjectName, String ActiveObjectMethodName, Object Param, Object Data, Object CustomObject, Object AdditiveObject);

    public Object InvokeRemoteObjectMethod(String ActiveObjectName, String ActiveMethodName);

    public Object InvokeRemoteObjectMethod(String ActiveObjectName, String ActiveMethodName, Object Param);

    public Object InvokeRemoteObjectMethod(String ActiveObjectName, String ActiveMethodName, Object Param, Object Data);

    public Object Initialize(String Param, String Data, Object CustomObject, Object AdditiveObject);

    public Object Destroy();

    public IActiveObject QueryActiveObject(java.lang.String Name);
}
