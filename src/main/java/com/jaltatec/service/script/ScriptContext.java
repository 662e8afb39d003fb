/*
 * Keeps a script's key, parameters, connection and script object as named StubObject entries; each
 * getter returns null when its entry is unset.
 */
package com.jaltatec.service.script;

import com.core.xml.StubObject;

/**
 * 脚本运行上下文
 */
public class ScriptContext extends StubObject {
	public void setScriptKey(Object scriptKey) {

		this.setObject("scriptKey", scriptKey);

	}

	public Object getScriptKey() {

		return this.getObject("scriptKey", null);
	}

	public Object getParamObject() {
		return getObject("paramObject", null);
	}

	public void setParamObject(Object paramObject) {
		setObject("paramObject", paramObject);
	}

	public Object getConnection() {
		return getObject("connection", null);
	}

	public void setConnection(Object connection) {
		setObject("connection", connection);
	}

	/**
	 * This key is capitalized "ScriptObject", unlike the lower-case keys above, so any other code
	 * reading the entry must match that case.
	 */
	public Object getScriptObject() {
		return getObject("ScriptObject", null);
	}

	public void setScriptObject(Object ScriptObject) {
		setObject("ScriptObject", ScriptObject);
	}

}
