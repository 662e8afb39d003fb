/*
 * Default ScriptObject that keeps script code and name lists in the StubObject map and runtime
 * values in a separate transient map. Script text is keyed as type_name_Script, e.g.
 * METHOD_init_Script, and the event and function accessors reuse that scheme with the fixed types
 * EVENT and METHOD.
 */
package com.jaltatec.service.script;

import com.core.xml.StubObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScriptObjectAdapter extends StubObject implements
		ScriptObject, Serializable {

	/**
	 * transient关键字只能修饰变量，而不能修饰方法和类。 transient表示的变量指的是一个类中的成员变量，一个类的实例化实例成员变量的值保存在内存中；当所在实例序列化时，被transient修饰的成员变量不会序列化，反序列化时会被初始化为默认值
	 * 而被所有类实例化实例成员共用的static变量，虽然也属于类属性，但具有唯一性，不会保存在实例化对象中而参与序列化。
	 * 
	 */
	protected transient Map instanceValueMap = null;

	/**
	 * Returns defaultObject when no map exists yet or the key maps to null; because setValue never
	 * stores null, a null lookup means the key is absent.
	 */
	@Override
	public Object getValue(Object key, Object defaultObject) {

		Object rtnObject = defaultObject;
		if (instanceValueMap == null) {
			return rtnObject;
		}
		rtnObject = instanceValueMap.get(key);
		if (rtnObject == null) {
			rtnObject = defaultObject;
		}
		return rtnObject;
	}

	@Override
	public void setValue(Object key, Object defaultObject) {
		// Created lazily, so it is also rebuilt after deserialization, when the transient field
		// comes back null.
		if (instanceValueMap == null) {
			instanceValueMap = new HashMap();
		}

		// Passing null deletes the key instead of storing it, which keeps getValue's
		// null-means-absent rule true.
		if (defaultObject != null)
			instanceValueMap.put(key, defaultObject);
		else
			instanceValueMap.remove(key);
	}

	protected ScriptObjectAdapter() {
	}

	/**
	 * Returns a fresh, empty adapter on each call; the constructor is protected, so this is the
	 * public way to create one.
	 */
	public static ScriptObject getScriptObject() {

		return new ScriptObjectAdapter();
	}

	@Override
	public void setEventList(List eventList) {
		setScriptNameList("EVENT", eventList);
	}

	@Override
	public List getEventList() {
		return getScriptNameList("EVENT");
	}

	@Override
	public List getFunctionList() {
		return getScriptNameList("METHOD");
	}

	@Override
	public void setFunctionList(List functionList) {
		setScriptNameList("METHOD", functionList);
	}

	@Override
	public String getScriptInstance() {
		return this.getString("scriptInstance", null);
	}

	@Override
	public void setScriptKey(String scriptKey) {
		
		this.setString("scriptKey", scriptKey);
	}
	
	@Override
	public void setScriptInstance(String scriptKey) {
		this.setString("scriptInstance", scriptKey);
		
	}

	@Override
	public String getScriptKey() {
		
		return this.getString("scriptKey", null);
	}

	@Override
	public List getScriptNameList(String scriptType) {
		// Lists live under type + "_NameList", e.g. "EVENT_NameList"; a non-list stored under that
		// key makes this cast throw.
		return (List) getObject(scriptType + "_NameList", null);
	}

	@Override
	public void setScriptNameList(String scriptType, List scriptList) {
		setObject(scriptType + "_NameList", scriptList);
	}

	@Override
	public String getScript(String scriptType, String scriptName) {
		return this.getString(scriptType + "_" + scriptName + "_Script", null);
	}

	@Override
	public String getFunction(String functionName) {
		return getScript("METHOD", functionName);
	}

	@Override
	public String getEvent(String eventName) {
		return getScript("EVENT", eventName);
	}

	@Override
	public void setScript(String scriptType, String scriptName, String scriptCode) {
		
		this.setString(scriptType + "_" + scriptName + "_Script", scriptCode);
	}

}
