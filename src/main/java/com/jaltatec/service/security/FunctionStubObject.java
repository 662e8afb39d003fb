/*
 * An empty StubObject subtype, used as the function entry that RoleStubObject collects.
 */
package com.jaltatec.service.security;

import com.core.xml.StubObject;

public class FunctionStubObject extends StubObject{
  public FunctionStubObject() {
  }
}
