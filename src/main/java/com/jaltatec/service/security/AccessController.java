/*
 * Defines a pluggable access-control service. getDefault finds one implementation through the
 * NetBeans Lookup and caches it. Implementations register, remove and read access attributes for a
 * key and value, using the caller's connection, statement and PO. The only concrete query is
 * getAccessAttribBit, which chains the abstract getAccessAttrib to AccessAttrib's indexed check.
 */
package com.jaltatec.service.security;

import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.sql.JConnection;

import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.openide.util.Lookup;

public abstract class AccessController {
  protected AccessController() {
  }
  /**
   * Shared cached instance, filled by the first getDefault call that finds an implementation;
   * subclasses can also assign it because it is protected.
   */
  protected static AccessController defaultAccessController=null;
  public static AccessController getDefault(){
    // If Lookup finds no registered implementation the field stays null, so every later call
    // repeats the lookup and also returns null.
    if(defaultAccessController==null){
      defaultAccessController=Lookup.getDefault().lookup(AccessController.class);
    }
    return defaultAccessController;
  }
  public abstract void regAccessAttrib(JConnection conn,Statement st,JParamObject PO,String Key,String Value)throws Exception ;
  public abstract void unregAccessAttrib(JConnection conn,Statement st,JParamObject PO,String Key,String Value)throws Exception ;
  public abstract AccessAttrib getAccessAttrib(JConnection conn,Statement st,JParamObject PO,String Key,String Value)throws Exception ;
  /**
   * Final so every implementation answers bit queries the same way: it fetches the attribute set
   * and then reads the given index; if getAccessAttrib returns null, this throws
   * NullPointerException.
   */
  public final boolean getAccessAttribBit(JConnection conn,Statement st,JParamObject PO,String Key,String Value,int index)throws Exception {
    AccessAttrib aa=getAccessAttrib(conn, st, PO, Key, Value);
    return aa.getAccessAttrib(index);
  }
  public abstract Map          getAccessController(JConnection conn,Statement st,JParamObject PO,String Key,String Value) throws Exception;
  public abstract List         getAccessController0(JConnection conn,Statement st,JParamObject PO,String Key,String Value) throws Exception;
  public abstract boolean      getAccessController1(JConnection conn,Statement st,JParamObject PO,String Key,String Value,int index) throws Exception;
  public abstract String       getAccessController2(JConnection conn,Statement st,JParamObject PO,String Key,int index) throws Exception;
  public abstract String       getAccessController3(JConnection conn,Statement st,JParamObject PO,String Key,int index) throws Exception;
}
