/*
 * Keeps a role's registered functions in a list that is created on first registration, with
 * duplicates rejected by equals through indexOf.
 */
package com.jaltatec.service.security;

import com.core.xml.StubObject;

import java.util.ArrayList;
import java.util.List;

public class RoleStubObject extends StubObject{
  public RoleStubObject() {
  }
  protected List functionList=null;
  public void registryFunction(FunctionStubObject fso){
    if(functionList==null)functionList=new ArrayList();
    if(functionList.indexOf(fso)==-1){
      functionList.add(fso);
    }
  }
  public void unregistryFunction(FunctionStubObject fso){
    // When nothing was ever registered the list is still null, so removal is skipped.
    if(functionList!=null)functionList.remove(fso);
  }
  /**
   * Returns the live list itself, or null if no function was ever registered.
   */
  public List getFunctionList(){
    return functionList;
  }
}
