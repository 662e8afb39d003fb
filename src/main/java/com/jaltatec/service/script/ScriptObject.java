/*
 * Interface for the scripts of an object: code kept by script type and name, function and event
 * lists, a script key and instance text, and key/value storage for the running instance.
 */
package com.jaltatec.service.script;

import java.util.List;

/**
 * The scripts of an object: functions and events by name, and values of the running instance.
 */
public interface ScriptObject {

	public Object getValue(Object key, Object defaultObject);

	public void setValue(Object key, Object value);

	public void setEventList(List eventList);

	public List getEventList();

	public List getFunctionList();

	public void setFunctionList(List functionList);

	public String getScriptInstance();

	public void setScriptKey(String scriptKey);

	public void setScriptInstance(String scriptInstance);

	public String getScriptKey();

	public List getScriptNameList(String scriptType);

	public void setScriptNameList(String scriptType, List scriptList);

	public String getScript(String scriptType, String scriptName);

	/**
	 * ScriptManager.runFunction treats a null result as no function and runs nothing.
	 */
	public String getFunction(String functionName);

	public String getEvent(String eventName);

	public void setScript(String scriptType, String scriptName, String scriptCode);
}
