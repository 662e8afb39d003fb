/*
 * Values live in a Hashtable keyed by name. The typed getters read from it and fall back to a
 * default when a value is missing or, for numbers, cannot be parsed. setLong stores numbers as
 * strings, so getString, getInt and getLong all read the same stored form.
 */
package com.core.xml;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/**
 * A configuration node: an id, a caption and a table of named values.
 */
public class StubObject implements Serializable {

	private static final long serialVersionUID = 1L;

	protected Object id = null;

	protected String caption = null;

	protected Hashtable stubTable = new Hashtable();

	public StubObject() {
	}

	public StubObject(String id) {
		this.id = id;
	}

	public Object getID() {
		return id;
	}

	public void setID(Object id) {
		this.id = id;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public Hashtable getStubTable() {
		return stubTable;
	}

	public void setStubTable(Map table) {
		// A Hashtable given here is used as it is and stays shared with the caller; any other map
		// is copied.
		stubTable = table instanceof Hashtable ? (Hashtable) table : new Hashtable(table);
	}

	public Object getObject(Object key, Object def) {
		// A null key returns the default, since Hashtable does not accept null keys.
		Object value = key == null ? null : stubTable.get(key);
		return value != null ? value : def;
	}

	/**
	 * A null value removes the key.
	 */
	public void setObject(Object key, Object value) {
		// Removing on null keeps a null value and a missing key the same, so getObject returns its
		// default for both.
		if (value == null) stubTable.remove(key);
		else stubTable.put(key, value);
	}

	public String getString(String key, String def) {
		Object value = getObject(key, null);
		return value != null ? value.toString() : def;
	}

	public void setString(String key, String value) {
		setObject(key, value);
	}

	public int getInt(String key, int def) {
		try {
			// A missing key parses "" and falls back to def; " 42 " is trimmed and gives 42.
			return Integer.parseInt(getString(key, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public long getLong(String key, long def) {
		try {
			return Long.parseLong(getString(key, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public void setLong(String key, long value) {
		setObject(key, String.valueOf(value));
	}

	public Object getPluginObject() {
		return getObject("pluginObject", null);
	}

	public String toString() {
		return caption != null ? caption : String.valueOf(id);
	}
}
