package com.jaltatec.builder.base.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row: named values, and named child data sets.
 */
public class ESPRowSet implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The key under which a row is its own value. */
	public static final String SELF_ROWSET = "_Self_RowSet";

	protected Map dataMap = new HashMap();

	protected Map dataSetMap = null;

	protected Map dataMapBak = null;

	public Map getDataMap() {
		return dataMap;
	}

	public Object get(String key) {
		if (SELF_ROWSET.equals(key)) return this;
		return dataMap.get(key);
	}

	public void put(String key, Object value) {
		dataMap.put(key, value);
	}

	public Object getObject(String key, Object def) {
		Object value = get(key);
		return value != null ? value : def;
	}

	public String getString(String key, String def) {
		Object value = dataMap.get(key);
		return value != null ? value.toString() : def;
	}

	public String getStringByTrim(String key, String def) {
		String value = getString(key, null);
		return value != null ? value.trim() : def;
	}

	public void putString(String key, String value) {
		dataMap.put(key, value);
	}

	/**
	 * The child data sets by name; null while the row has none.
	 */
	public Map getDataSetMap() {
		return dataSetMap;
	}

	public EFDataSet getDataSet(String type) {
		return dataSetMap == null ? null : (EFDataSet) dataSetMap.get(type);
	}

	public void setDataSet(String type, EFDataSet dataSet) {
		if (dataSetMap == null) dataSetMap = new LinkedHashMap();
		dataSetMap.put(type, dataSet);
	}

	/**
	 * The names of the child data sets; null while the row has none.
	 */
	public String[] getDSTypes() {
		return dataSetMap == null ? null : (String[]) dataSetMap.keySet().toArray(new String[0]);
	}

	/**
	 * Keeps a value as it was, e.g. a key before it is edited.
	 */
	public void putObjectBak(String key, Object value) {
		if (dataMapBak == null) dataMapBak = new HashMap();
		dataMapBak.put(key, value);
	}

	public Map getDataMapBak() {
		return dataMapBak;
	}

	public void setDataMapBak(Map dataMapBak) {
		this.dataMapBak = dataMapBak;
	}

	/**
	 * The values as text.
	 */
	public Map<String, String> getAttriMap() {
		Map<String, String> attributes = new LinkedHashMap<String, String>();
		for (Object key : dataMap.keySet()) {
			Object value = dataMap.get(key);
			if (value != null) attributes.put(key.toString(), value.toString());
		}
		return attributes;
	}
}
