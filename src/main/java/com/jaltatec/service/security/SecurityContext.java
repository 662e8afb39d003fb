/*
 * Stores each user's function list under the user name, and a function map under the user name
 * plus "_Map", both in the StubObject's object slots.
 */
package com.jaltatec.service.security;

import com.core.xml.StubObject;

import java.util.List;
import java.util.Map;

public class SecurityContext extends StubObject{

  public SecurityContext() {
  }
  public List getUserFunctionList(String UserName){
    return (List)getObject(UserName,null);
  }
  public void setUserFunctionList(String UserName,List functionList){
    setObject(UserName,functionList);
  }
  public Map getUserFunctionMap(String UserName){
    // The suffix keeps the map apart from the list stored by setUserFunctionList; for example, for
    // "bob" the list lives at "bob" and the map at "bob_Map".
    return (Map)getObject(UserName+"_Map",null);
  }
  public void setUserFunctionMap(String UserName,Map functionMap){
    setObject(UserName+"_Map",functionMap);
  }
}
