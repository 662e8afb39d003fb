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

	protected Map extRowSets = null;

	protected Map id2RowSets = null;

	protected Map id2Names = null;

	public Map getDataMap() {
		return dataMap;
	}

	public Object get(String key) {
		// Only get and getObject give the row itself for SELF_ROWSET. getString reads dataMap
		// directly and ignores it.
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
		// Any stored type is turned to text with toString. A stored null and a missing key both
		// give def.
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
		// Created on first use. Insertion order fixes the order getDSTypes reports.
		if (dataSetMap == null) dataSetMap = new LinkedHashMap();
		dataSetMap.put(type, dataSet);
	}

	/**
	 * The names of the child data sets; null while the row has none.
	 */
	public String[] getDSTypes() {
		// Null, not an empty array, until a data set is set.
		return dataSetMap == null ? null : (String[]) dataSetMap.keySet().toArray(new String[0]);
	}

	/**
	 * Keeps a value as it was, e.g. a key before it is edited.
	 */
	public void putObjectBak(String key, Object value) {
		// Created on first use; getDataMapBak is null before then.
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
			// Null values are left out. Keys follow HashMap order, which is not fixed.
			if (value != null) attributes.put(key.toString(), value.toString());
		}
		return attributes;
	}

	/**
	 * A row linked to this one under key, as a relation's row of a dictionary row.
	 */
	public void setExtRowSet(String key, ESPRowSet rowSet) {
		if (extRowSets == null) extRowSets = new HashMap();
		extRowSets.put(key, rowSet);
	}

	public ESPRowSet getExtRowSet(String key) {
		return extRowSets == null ? null : (ESPRowSet) extRowSets.get(key);
	}

	/**
	 * The row of the object objId that the foreign-key column names.
	 */
	public void setID2RowSet(String objId, String column, ESPRowSet rowSet) {
		if (id2RowSets == null) id2RowSets = new HashMap();
		// The key is "objId.column", so ids containing "." can collide: ("a.b","c") and
		// ("a","b.c") both give "a.b.c".
		id2RowSets.put(objId + "." + column, rowSet);
	}

	public ESPRowSet getID2RowSet(String objId, String column) {
		return id2RowSets == null ? null : (ESPRowSet) id2RowSets.get(objId + "." + column);
	}

	/**
	 * The name of the value of the foreign-key column in the object objId.
	 */
	public void setID2Name(String objId, String column, String name) {
		if (id2Names == null) id2Names = new HashMap();
		id2Names.put(objId + "." + column, name);
	}

	public String getID2Name(String objId, String column) {
		return id2Names == null ? null : (String) id2Names.get(objId + "." + column);
	}
}
