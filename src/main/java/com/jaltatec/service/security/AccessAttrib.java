/*
 * Holds an access-attribute result; in this code every lookup, whether by index or by name,
 * answers true, and the string form returns null.
 */
package com.jaltatec.service.security;

import java.util.Map;

public class AccessAttrib {
  private Map accessList = null;

  public AccessAttrib() {
  }
  public boolean getAccessAttrib(int index){
    return true;
  }
  public boolean getAccessAttrib(String name){
    return true;
  }
  public String getAccessAttrib(){
    return null;
  }
}
