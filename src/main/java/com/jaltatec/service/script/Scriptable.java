/*
 * Lets an object take part in scripting: a ScriptManager is handed to initScript and finishScript,
 * and getters expose its script data.
 */
package com.jaltatec.service.script;

public interface Scriptable {
    public  void initScript(ScriptManager scriptManager);
    public  void finishScript(ScriptManager scriptManager);
    
    public ScriptObject getScriptObject();//返回记录脚本的对象
    
    public Object getScriptKey();//返回脚本标识
    public Object getScriptInstance();//返回脚本实例对象,通常为MetaObject
    public ScriptManager getScriptManager();  //脚本管理器
    
}
