/*
 * Carries one call's settings in three separate maps: environment values, call parameters and free
 * named objects. Environment and parameter lookups return text with a default, and int lookups
 * fall back to a default when the text does not parse. The servlet objects and login stub are
 * transient, so they are dropped when the object is serialized.
 */
package com.jaltatec.eai.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The parameter object of every call: an environment (login, database, product), the call's
 * parameters, named values, and the HTTP request, response and servlet of a web call.
 */
public class JParamObject implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	protected HashMap envRoot = new HashMap();

	protected HashMap paramRoot = new HashMap();

	protected HashMap valueMap = new HashMap();

	protected transient Object loginStub = null;

	public transient Object httpServlet = null;

	public transient Object httpServletRequest = null;

	public transient Object httpServletResponse = null;

	protected String eaiServer = null;

	protected String serviceURL = null;

	public JParamObject() {
	}

	public static JParamObject Create() {
		return new JParamObject();
	}

	public Map getEnvRoot() {
		return envRoot;
	}

	public Map getParamRoot() {
		return paramRoot;
	}

	public String GetValueByEnvName(String name) {
		return GetValueByEnvName(name, "");
	}

	public String GetValueByEnvName(String name, String def) {
		Object value = envRoot.get(name);
		// Any non-null value is returned through toString, so a non-String put straight into
		// getEnvRoot() still reads as text.
		return value != null ? value.toString() : def;
	}

	/**
	 * A null value removes the name.
	 */
	public void SetValueByEnvName(String name, String value) {
		if (value == null) envRoot.remove(name);
		else envRoot.put(name, value);
	}

	public void setEnvValue(String name, String value) {
		SetValueByEnvName(name, value);
	}

	public int GetIntByEnvName(String name, int def) {
		try {
			// A missing name yields "", which fails to parse and gives def; " 42 " parses as 42
			// after trim.
			return Integer.parseInt(GetValueByEnvName(name, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public String GetValueByParamName(String name) {
		return GetValueByParamName(name, "");
	}

	public String GetValueByParamName(String name, String def) {
		Object value = paramRoot.get(name);
		return value != null ? value.toString() : def;
	}

	/**
	 * A null value removes the name.
	 */
	public void SetValueByParamName(String name, String value) {
		if (value == null) paramRoot.remove(name);
		else paramRoot.put(name, value);
	}

	public int GetIntByParamName(String name) {
		// -1 when the parameter is missing or not a number.
		return GetIntByParamName(name, -1);
	}

	public int GetIntByParamName(String name, int def) {
		try {
			return Integer.parseInt(GetValueByParamName(name, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public void SetIntByParamName(String name, int value) {
		SetValueByParamName(name, String.valueOf(value));
	}

	/**
	 * A business value: the value of that name as text, else def.
	 */
	public String getBIZValue(String key, String def) {
		Object value = getValue(key, null);
		return value == null ? def : value.toString();
	}

	public Object getValue(String key, Object def) {
		Object value = valueMap.get(key);
		return value != null ? value : def;
	}

	public void setValue(String key, Object value) {
		// Unlike the environment and parameter setters, a null value is stored rather than
		// removed; getValue then returns the default, as for a missing key.
		valueMap.put(key, value);
	}

	public void setObject(String key, Object value) {
		// Same map as setValue and getValue.
		setValue(key, value);
	}

	/**
	 * Identifies the application's database: DataBaseName_DBNO.
	 */
	public String getAppUniqueID() {
		// With DataBaseName "ERP" and DBNO "01" this gives "ERP_01"; with both missing it is just
		// "_".
		return GetValueByEnvName("DataBaseName", "") + "_" + GetValueByEnvName("DBNO", "");
	}

	public Object getLoginStub() {
		return loginStub;
	}

	public void setLoginStub(Object loginStub) {
		this.loginStub = loginStub;
	}

	public Object getHttpServletRequest() {
		return httpServletRequest;
	}

	public void setHttpServletRequest(Object httpServletRequest) {
		this.httpServletRequest = httpServletRequest;
	}

	public Object getHttpServletResponse() {
		return httpServletResponse;
	}

	public void setHttpServletResponse(Object httpServletResponse) {
		this.httpServletResponse = httpServletResponse;
	}

	public String getEAIServer(String def) {
		// Null falls back to def.
		return eaiServer != null ? eaiServer : def;
	}

	public void setEAIServer(String eaiServer) {
		this.eaiServer = eaiServer;
	}

	public String getServiceURL() {
		return serviceURL;
	}

	public void setServiceURL(String serviceURL) {
		this.serviceURL = serviceURL;
	}

	/**
	 * A copy with maps of its own; the values themselves are shared.
	 */
	public JParamObject clone() {
		try {
			// super.clone copies field references, including the transient ones, so the maps are
			// replaced to keep puts on the copy out of the original.
			JParamObject po = (JParamObject) super.clone();
			po.envRoot = new HashMap(envRoot);
			po.paramRoot = new HashMap(paramRoot);
			po.valueMap = new HashMap(valueMap);
			return po;
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so super.clone does not throw this here.
			throw new IllegalStateException(e);
		}
	}
}
