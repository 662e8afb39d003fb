/*
 * Declares what a managed object offers the framework: links back to its framework and stub, a
 * dispatcher keyed by method name, and init and destroy hooks.
 */
package zaltanor.foundation.classes;

import com.jaltatec.object.IDComInterface;

/**
 * <p>Title: IActiveObject </p>
 * <p>Description: 核心框架组件方法的实现  </p>
 *  <p> 此接口提供的方法供核心框架管理组件时使用，他定义了核心框架组件的如下功能：</p>
 *  <p>          1.  初始化核心框架组件； </p>
 *  <p>          2.  销毁核心框架组件；</p>
 *  <p>          3.  调用核心框架自有的功能等；</p>
 */
public interface IActiveObject extends IDComInterface {
    public com.jaltatec.eai.framework.IActiveFramework getActiveFramework();

    public void setActiveFramework(com.jaltatec.eai.framework.IActiveFramework af);

    public Object getActiveObjectStub();

    public void setActiveObjectStub(Object ActiveObjectStub);

    public Object InvokeObjectMethod(String ActiveObjectMethodName, Object Param, Object Data, Object CustomObject, Object AdditiveObject) throws Exception;

    /**
     * JActiveFramework.CallObjectMethod calls this once after creating the object, passing itself,
     * the framework stub and the descriptor stub with CustomObject null; if it throws, the object
     * is not used.
     */
    public Object InitObject(Object ActiveFramework, Object fwkActiveObjectStub, Object ActiveObjectStub, Object CustomObject) throws Exception;

    public Object DestroyObject(Object ActiveFramework, Object fwkActiveObjectStub, Object ActiveObjectStub, Object CustomObject);
}
