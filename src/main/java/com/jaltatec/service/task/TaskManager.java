/*
 * Caches the TaskManager implementation found through the NetBeans Lookup on the first getDefault
 * call; it declares no operations of its own.
 */
package com.jaltatec.service.task;

import org.openide.util.Lookup;

public abstract class TaskManager {
  protected TaskManager() {
  }
  protected static TaskManager taskManager=null;
  public static TaskManager getDefault(){
    if(taskManager==null){
      taskManager=Lookup.getDefault().lookup(TaskManager.class);
    }
    return taskManager;
  }
}
