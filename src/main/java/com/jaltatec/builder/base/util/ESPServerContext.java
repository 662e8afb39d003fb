/*
 * Carries what one service call uses on the server. getInstance sets the parameter object and the
 * connection. The other fields stay null until their setters are called, except the response,
 * which starts as a fresh object. Named values live in a plain HashMap: getValue and getString
 * read the same map that setValue and putString write.
 */
package com.jaltatec.builder.base.util;

import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.service.script.ScriptManager;
import com.jaltatec.sql.JConnection;

import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * The context a service runs in on the server: its parameter object, connection and statement,
 * the call's data, custom and add-in objects, its script manager and response, and named values.
 */
public class ESPServerContext extends ESPContext {

	protected JParamObject paramObject = null;

	protected JConnection connection = null;

	protected Statement statement = null;

	protected Object dataObject = null;

	protected Object customObject = null;

	protected Object addinObject = null;

	protected ScriptManager scriptManager = null;

	/**
	 * Unlike the other fields this one starts non-null, so getResponseObject gives a usable
	 * response unless setResponseObject has been given null.
	 */
	protected JResponseObject responseObject = new JResponseObject();

	protected Map values = new HashMap();

	protected ESPServerContext() {
	}

	/**
	 * The constructor is protected, so code outside the package and its subclasses builds a
	 * context here. Any further parts are attached afterwards through the setters.
	 */
	public static ESPServerContext getInstance(JParamObject paramObject, JConnection connection) {
		ESPServerContext context = new ESPServerContext();
		context.setParamObject(paramObject);
		context.setConnection(connection);
		return context;
	}

	public String getDBUniqueID() {
		// The database id is the parameter object's app unique id. It is null when no parameter
		// object has been set.
		return paramObject == null ? null : paramObject.getAppUniqueID();
	}

	public JParamObject getParamObject() {
		return paramObject;
	}

	public void setParamObject(JParamObject paramObject) {
		this.paramObject = paramObject;
	}

	public JConnection getConnection() {
		return connection;
	}

	public void setConnection(JConnection connection) {
		this.connection = connection;
	}

	public Statement getStatement() {
		return statement;
	}

	public void setStatement(Statement statement) {
		this.statement = statement;
	}

	public Object getDataObject() {
		return dataObject;
	}

	public void setDataObject(Object dataObject) {
		this.dataObject = dataObject;
	}

	public Object getCustomObject() {
		return customObject;
	}

	public void setCustomObject(Object customObject) {
		this.customObject = customObject;
	}

	public Object getAddinObject() {
		return addinObject;
	}

	public void setAddinObject(Object addinObject) {
		this.addinObject = addinObject;
	}

	public ScriptManager getScriptManager() {
		return scriptManager;
	}

	public void setScriptManager(ScriptManager scriptManager) {
		this.scriptManager = scriptManager;
	}

	public JResponseObject getResponseObject() {
		return responseObject;
	}

	public void setResponseObject(JResponseObject responseObject) {
		this.responseObject = responseObject;
	}

	/**
	 * A stored null and a missing key give the same result: both return def.
	 */
	public Object getValue(String key, Object def) {
		Object value = values.get(key);
		return value != null ? value : def;
	}

	public void setValue(String key, Object value) {
		values.put(key, value);
	}

	/**
	 * Whatever was stored is returned as its toString text, so this also reads values put with
	 * setValue.
	 */
	public String getString(String key, String def) {
		Object value = values.get(key);
		return value != null ? value.toString() : def;
	}

	public void putString(String key, String value) {
		values.put(key, value);
	}
}
