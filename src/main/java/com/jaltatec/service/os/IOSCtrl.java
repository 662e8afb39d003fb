/*
 * Implementations answer whether a given JVMStub counts as valid on their platform.
 */
package com.jaltatec.service.os;

import com.core.servlet.JVMStub;

/*
  IOSCtrl:操作系统控制接口,对不同平台的OS对象的共性操作进行抽象
 */
public interface IOSCtrl {
 boolean isValidJVM(JVMStub vm);
}
