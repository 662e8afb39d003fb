/*
 * Keeps a user's roles, without duplicates, and flattens their functions into one list on demand.
 */
package com.jaltatec.service.security;

import com.core.xml.StubObject;

import java.util.ArrayList;
import java.util.List;

public class UserStubObject extends StubObject{
  public UserStubObject() {
  }
  protected List roleList=null;
  public void registryRole(RoleStubObject rso){
    // The role list is created lazily; indexOf uses equals, so an equal role is added only once.
    if(roleList==null)roleList=new ArrayList();
    if(roleList.indexOf(rso)==-1){
      roleList.add(rso);
    }
  }
  public List getRoleList(){
    return roleList;
  }
  /**
   * Returns null when no role was ever registered, and an empty list when the roles hold no
   * functions. A fresh list is built on each call, and duplicates across roles are kept: two roles
   * that both hold F yield F twice.
   */
  public List getFunctionList(){
    if(roleList==null)return null;
    List functionList=new ArrayList();
    RoleStubObject rso=null;
    for(int i=0;i<roleList.size();i++){
      rso=(RoleStubObject)roleList.get(i);
      List fList=rso.getFunctionList();
      if(fList!=null)functionList.addAll(fList);
    }
    return functionList;
  }
}
