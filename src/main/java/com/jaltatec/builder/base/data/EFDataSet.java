package com.jaltatec.builder.base.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows of one table, with the names of its key columns.
 */
public class EFDataSet implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String tableName = null;

	protected String[] primeKey = null;

	/**
	 * Rows in insertion order; index-based access follows it.
	 */
	protected List rowSetList = new ArrayList();

	protected int dataSetType = 0;

	protected EFDataSet hierarchyDataSet = null;

	protected Map dataSetMap = null;

	protected Map limitDataSets = null;

	public EFDataSet() {
	}

	public static EFDataSet getInstance(String tableName) {
		EFDataSet dataSet = new EFDataSet();
		dataSet.tableName = tableName;
		return dataSet;
	}

	public static EFDataSet getInstance(String tableName, int dataSetType) {
		EFDataSet dataSet = getInstance(tableName);
		dataSet.dataSetType = dataSetType;
		return dataSet;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String[] getPrimeKey() {
		return primeKey;
	}

	public void setPrimeKey(String[] primeKey) {
		this.primeKey = primeKey;
	}

	public List getRowSetArray() {
		return rowSetList;
	}

	/**
	 * Returns the live list, not a copy; changes to it change the data set.
	 */
	public List getRowSetList() {
		return rowSetList;
	}

	/**
	 * The rows by the text of their key columns (joined by ",").
	 */
	public Map getPrimeKeyRowSetMap() {
		// Insertion order keeps the rows in list order. Rows with the same key text collapse to
		// the last one. A missing value counts as "", e.g. key {UNIT_ID, OBJ_ID} with 01 and no
		// OBJ_ID gives "01,". Without a prime key every row maps to "".
		Map map = new LinkedHashMap();
		for (int i = 0; i < rowSetList.size(); i++) {
			EFRowSet row = getRowSet(i);
			StringBuilder key = new StringBuilder();
			for (int k = 0; primeKey != null && k < primeKey.length; k++) {
				if (k > 0) key.append(',');
				key.append(row.getString(primeKey[k], ""));
			}
			map.put(key.toString(), row);
		}
		return map;
	}

	public int getRowCount() {
		return rowSetList.size();
	}

	public EFRowSet getRowSet(int index) {
		return (EFRowSet) rowSetList.get(index);
	}

	/**
	 * The row whose key columns hold keyValues, in the order of the prime key; null when none.
	 */
	public EFRowSet getRowSet(String[] keyValues) {
		// Without key columns no row can match.
		if (primeKey == null) return null;
		for (int i = 0; i < rowSetList.size(); i++) {
			EFRowSet row = getRowSet(i);
			boolean match = true;
			for (int k = 0; match && k < primeKey.length; k++) {
				// keyValues needs at least one entry per key column. A null entry never matches,
				// and values are compared as text.
				match = keyValues[k] != null && keyValues[k].equals(row.getString(primeKey[k], null));
			}
			// The first matching row in list order wins.
			if (match) return row;
		}
		return null;
	}

	public EFRowSet getRowSet(String keyValue) {
		// Only fits a one-column prime key.
		return getRowSet(new String[] { keyValue });
	}

	public void insertRowSet(ESPRowSet rowSet) {
		rowSetList.add(rowSet);
	}

	public void addRowSet(ESPRowSet rowSet) {
		insertRowSet(rowSet);
	}

	/**
	 * Nothing to build: rows are found by their key columns when asked for.
	 */
	public void buildPrimeKeyIndex(ESPRowSet rowSet) {
	}

	/**
	 * The rows arranged as a tree: the root rows, each with its child rows in "children".
	 */
	public EFDataSet getHierarchyDataSet() {
		return hierarchyDataSet;
	}

	public void setHierarchyDataSet(EFDataSet hierarchyDataSet) {
		this.hierarchyDataSet = hierarchyDataSet;
	}

	/**
	 * Data sets that go with this one, as the rows of the dictionaries its foreign keys name.
	 */
	public Map getDataSetMap() {
		return dataSetMap;
	}

	public void setDataSetMap(Map dataSetMap) {
		this.dataSetMap = dataSetMap;
	}

	/**
	 * The rows whose use flag F_G&lt;index&gt; is set.
	 */
	public void setLimitDataSet(int index, EFDataSet dataSet) {
		// Created on first use; until then getLimitDataSet returns null.
		if (limitDataSets == null) limitDataSets = new HashMap();
		limitDataSets.put(Integer.valueOf(index), dataSet);
	}

	public EFDataSet getLimitDataSet(int index) {
		return limitDataSets == null ? null : (EFDataSet) limitDataSets.get(Integer.valueOf(index));
	}

	public void removeRowSet(int index) {
		rowSetList.remove(index);
	}

	/**
	 * Removes the first occurrence of this row object; ESPRowSet does not override equals, so this
	 * is an identity match.
	 */
	public void removeRowSet(ESPRowSet rowSet) {
		rowSetList.remove(rowSet);
	}
}
