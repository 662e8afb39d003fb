/*
 * Typed accessors over StubObject string slots keyed "code", "guid" and "serialno"; each getter
 * passes null as its fallback value.
 */
package com.jaltatec.service.security;

import com.core.xml.StubObject;

public class CodeGuidStub extends StubObject{
  public CodeGuidStub() {
  }
  public String getCode(){
    return getString("code",null);
  }
  public void setCode(String code){
    setString("code",code);
  }
  public String getGuid(){
    return getString("guid",null);
  }
  public void setGuid(String guid){
    setString("guid",guid);
  }
  public String getSerialNo(){ //获取序列号串
    return getString("serialno",null);
  }
  public void setSerialNo(String serialno){ //设置序列号串
    setString("serialno",serialno);
  }
}
