/*
 * Finds the session manager implementation through the NetBeans Lookup, caches it, and calls
 * initContext once when it is first obtained. Keyed object storage is left to subclasses.
 */
package com.jaltatec.service.session;

import org.openide.util.Lookup;

public abstract class EAISessionManager {
  protected static EAISessionManager defaultEAISessionManager=null;
  public static EAISessionManager getDefault(){
    if(defaultEAISessionManager==null){
      defaultEAISessionManager=Lookup.getDefault().lookup(EAISessionManager.class);
      // Runs only on the first successful fetch, and its return value is discarded; if Lookup
      // finds nothing, this call throws NullPointerException.
      defaultEAISessionManager.initContext();
    }
    return defaultEAISessionManager;
  }
  public abstract Object initContext();
  public abstract Object getObject(Object key,Object defaultValue);
  public abstract void setObject(Object key,Object obj);
  public abstract Object getKey(Object obj);
}
