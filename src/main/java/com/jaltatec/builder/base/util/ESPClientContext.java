/*
 * Serves as an ESPContext backed by a JParamObject; each getInstance call builds a new context,
 * and the one-argument form sets its parameter object at once.
 */
package com.jaltatec.builder.base.util;

import com.jaltatec.eai.data.JParamObject;

public class ESPClientContext extends ESPContext {

  protected ESPClientContext() {

  }

  /**
   * 返回ESP服务容器环境变量
   * @return ESPClientContext
   */
  public static ESPClientContext getInstance() {
    return new ESPClientContext();
  }

  /**
   * 返回ESP服务容器环境变量
   * @param paramObject JParamObject
   * @return ESPClientContext
   */

  public static ESPClientContext getInstance(JParamObject paramObject) {
    ESPClientContext ctx = new ESPClientContext();
    ctx.paramObject = paramObject;
    return ctx;
  }


  /**
   * 获取当前上下文环境连接对象的唯一标识。如果返回为null，说明这是一个虚拟环境，它将沿用父环境的信息。
   * 这一方法也是判别当前环境类型的标准。
   */
  @Override
  public String getDBUniqueID() {
    // Needs a parameter object: after the no-argument getInstance it stays null until
    // setParamObject is called, and this call then fails.
    return paramObject.getAppUniqueID();

  }

  protected JParamObject paramObject = null;
  @Override
  public JParamObject getParamObject() {
    return paramObject;
  }

  public void setParamObject(JParamObject paramObject) {
    this.paramObject = paramObject;
  }
}
