package com.jaltatec.eai.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The result of a call: the result object, an error code (0 when the call succeeded) and error
 * text, and a map of further named results.
 */
public class JResponseObject extends callevo.bridge.classes.JResponseObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Further named results, kept apart from ResponseObject. The map starts empty, and
	 * setResponseMap replaces it as a whole.
	 */
	protected Map responseMap = new HashMap();

	public JResponseObject() {
		super();
	}

	public JResponseObject(Object RO) {
		super(RO);
	}

	public JResponseObject(Object RO, int EC) {
		super(RO, EC);
	}

	/**
	 * error is the error text, or the exception whose message it is.
	 */
	public JResponseObject(Object RO, int EC, Object error) {
		super(RO, EC, errorText(error));
	}

	/**
	 * For a Throwable this is its message, or its toString when the message is null, as with a
	 * bare NullPointerException. Any other object gives its toString, and null stays null.
	 */
	private static String errorText(Object error) {
		if (error instanceof Throwable) {
			Throwable t = (Throwable) error;
			return t.getMessage() != null ? t.getMessage() : t.toString();
		}
		return error == null ? null : error.toString();
	}

	public Object getResponseObject() {
		return ResponseObject;
	}

	public void setResponseObject(Object RO) {
		ResponseObject = RO;
	}

	/**
	 * Reads the map of named results, not ResponseObject. Gives null when the key is absent.
	 */
	public Object getResponseObject(String key) {
		return responseMap.get(key);
	}

	public void setResponseObject(String key, Object value) {
		responseMap.put(key, value);
	}

	public Map getResponseMap() {
		return responseMap;
	}

	public void setResponseMap(Map responseMap) {
		this.responseMap = responseMap;
	}

	public int getErrorCode() {
		return ErrorCode;
	}

	public void setErrorCode(int code) {
		ErrorCode = code;
	}

	public String getErrorString() {
		return ErrorString;
	}

	public void setErrorString(String text) {
		ErrorString = text;
	}
}
