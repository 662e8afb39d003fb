/*
 * Wraps a com.jaltatec.eai.framework.IActiveFramework and forwards lookup and invoke calls to it.
 * The invoke paths catch any exception from the wrapped framework and return null in its place.
 * TInvokeObjectMethod and every synchronous invoke overload funnel into this class's
 * CallObjectMethod, so they share its catch. The remote calls and Destroy do not reach the wrapped
 * framework: each ends in a method here that returns null.
 */
package zaltanor.foundation.classes;

public class JActiveFramework_bak {

  /**
   * Set only by the constructor; if it is null, every forwarding call fails, which the invoke
   * methods turn into null while findActiveObjectStubByName throws.
   */
  protected com.jaltatec.eai.framework.IActiveFramework frameWork = null;

  public JActiveFramework_bak(com.jaltatec.eai.framework.IActiveFramework af) {
    frameWork = af;
  }

  /**
   * Unlike the invoke methods this has no try block, so exceptions from the wrapped lookup reach
   * the caller; the result is the wrapped framework's stub type, not this package's
   * JFwkActiveObjectStub.
   */
  public com.jaltatec.eai.framework.JFwkActiveObjectStub findActiveObjectStubByName(java.lang.String ActiveObjectName){
    return frameWork.findActiveObjectStubByName(ActiveObjectName);
  }

  public Object InvokeFrameworkMethod(String ActiveFrameworkMethodName,
                                      Object Param,
                                      Object Data,
                                      Object CustomObject,
                                      Object AdditiveObject) {
    try {
      // A null return here stands both for a null result from the wrapped framework and for an
      // exception inside it.
      return frameWork.InvokeFrameworkMethod(ActiveFrameworkMethodName,
                                             Param, Data, CustomObject,
                                             AdditiveObject);
    } catch (Exception ex) {
      return null;
    }
  }

  public Object MInvokeObjectMethod(String ActiveObjectName,
                                    String ActiveObjectMethodName,
                                    Object Param,
                                    Object Data,
                                    Object CustomObject,
                                    Object AdditiveObject) {
    try {
      return frameWork.MInvokeObjectMethod(ActiveObjectName,
                                           ActiveObjectMethodName, Param, Data,
                                           CustomObject, AdditiveObject);
    } catch (Exception ex) {
      return null;
    }

  }

  public Object CallObjectMethod(String ActiveObjectName,
                                 String ActiveObjectMethodName,
                                 Object Param,
                                 Object Data,
                                 Object CustomObject,
                                 Object AdditiveObject) {
    try {
      // Finding the target, creating its object and dispatching all happen in the wrapped
      // framework; this layer only adds the catch.
      return frameWork.CallObjectMethod(ActiveObjectName,
                                        ActiveObjectMethodName, Param, Data,
                                        CustomObject, AdditiveObject);

    } catch (Exception ex) {
      return null;
    }

  }

  public Object TInvokeObjectMethod(String ActiveObjectName,
                                    String ActiveObjectMethodName,
                                    Object Param,
                                    Object Data,
                                    Object CustomObject,
                                    Object AdditiveObject) {
    // Goes through this class's CallObjectMethod rather than the wrapped framework's T or invoke
    // methods, so the call gets this class's catch.
    return CallObjectMethod(ActiveObjectName, ActiveObjectMethodName, Param, Data,
                            CustomObject, AdditiveObject);

  }

  public Object InvokeObjectMethod(String ActiveObjectName,
                                   String ActiveObjectMethodName,
                                   Object Param,
                                   Object Data,
                                   Object CustomObject,
                                   Object AdditiveObject) {
    // The six-argument invoke takes the same route as TInvokeObjectMethod, so the two behave
    // identically.
    return CallObjectMethod(ActiveObjectName, ActiveObjectMethodName, Param, Data,
                            CustomObject, AdditiveObject);

  }

  public Object InvokeObjectMethod(String ActiveObjectName,
                                   String ActiveMethodName) {
    // The short overloads fill missing arguments with null: InvokeObjectMethod(name, method, p, d)
    // reaches the wrapped CallObjectMethod as (name, method, p, d, null, null).
    return InvokeObjectMethod(ActiveObjectName, ActiveMethodName, null, null, null,
                              null);
  }

  public Object InvokeObjectMethod(String ActiveObjectName,
                                   String ActiveMethodName,
                                   Object Param) {
    return InvokeObjectMethod(ActiveObjectName, ActiveMethodName, Param, null, null,
                              null);
  }

  public Object InvokeObjectMethod(String ActiveObjectName,
                                   String ActiveMethodName,
                                   Object Param,
                                   Object Data) {
    return InvokeObjectMethod(ActiveObjectName, ActiveMethodName, Param, Data, null,
                              null);
  }

  public Object Destroy() {
    return null;
  }

  public Object InvokeRemoteObjectMethod(String ActiveObjectName,
                                         String ActiveObjectMethodName,
                                         Object Param,
                                         Object Data,
                                         Object CustomObject,
                                         Object AdditiveObject) {
    // Does not forward to the wrapped framework; the shorter remote overloads below all end here.
    return null;

  }

  public Object InvokeRemoteObjectMethod(String ActiveObjectName,
                                         String ActiveMethodName) {
    return InvokeRemoteObjectMethod(ActiveObjectName, ActiveMethodName, null,
                                    null, null, null);
  }

  public Object InvokeRemoteObjectMethod(String ActiveObjectName,
                                         String ActiveMethodName,
                                         Object Param) {
    return InvokeRemoteObjectMethod(ActiveObjectName, ActiveMethodName, Param,
                                    null, null, null);
  }

  public Object InvokeRemoteObjectMethod(String ActiveObjectName,
                                         String ActiveMethodName,
                                         Object Param,
                                         Object Data) {
    return InvokeRemoteObjectMethod(ActiveObjectName, ActiveMethodName, Param,
                                    Data, null, null);
  }

}
