/*
 * Orders EFRowSet objects by the value stored under one key, ascending or descending, using a
 * supplied comparator or, by default, commons-collections' ComparableComparator. When the key name
 * is null or blank it instead compares the two objects' toString() results, so plain values can be
 * sorted too.
 */
package com.jaltatec.builder.base.util;

import com.jaltatec.builder.base.data.EFRowSet;

import java.io.Serializable;
import java.util.Comparator;

import org.apache.commons.collections.comparators.ComparableComparator;

/**
 * <p>Description: 用于根据某个键值来对二维表格式的数据（RowSet）排序</p>
 */
public class EFRowSetComparator implements Comparator, Serializable
{
	private String keyName;	//用于排序的字段名称
	private boolean ascending;	//排序方向 false:降序	true:升序
	private Comparator comparator;	//比较器

	public EFRowSetComparator() {
		this(null);
	}

	public EFRowSetComparator(String keyName) {
		this (keyName, true);
	}

	public EFRowSetComparator(String keyName, boolean ascending) {
		this (keyName, ascending, null);
	}

	public EFRowSetComparator(String keyName, boolean ascending, Comparator comparator) {
		this.setKeyName(keyName);
		this.setAscending(ascending);
		if (comparator != null)
			this.comparator = comparator;
		else
			this.comparator = ComparableComparator.getInstance();
	}

	public int compare(Object o1, Object o2) {
		if (keyName == null || keyName.trim().length() == 0) {
			// Descending order just negates the result: if the comparator gives -1 for "a" against
			// "b", descending returns 1.
			return comparator.compare(o1.toString(), o2.toString()) *
				(ascending ? 1 : -1);
		}
		else
		{
			EFRowSet rs1 = (EFRowSet) o1;
			EFRowSet rs2 = (EFRowSet) o2;
			Object data1 = rs1.getObject(keyName, null);
			Object data2 = rs2.getObject(keyName, null);
			// A missing value becomes the empty string, so with string values the rows without the
			// key sort first in ascending order.
			if (data1 == null)
				data1 = "";
			if (data2 == null)
				data2 = "";
			return comparator.compare(data1, data2) *
				(ascending ? 1 : -1);
		}
	}

	/**
	 * Equality checks the comparator and key name but not the direction, so ascending and
	 * descending instances on one key are equal.
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o instanceof EFRowSetComparator) {
			EFRowSetComparator rsComparator = (EFRowSetComparator) o;
			if (!comparator.equals(rsComparator.comparator))
				return false;
			if (keyName != null) {
				if (!keyName.equals(rsComparator.keyName))
					return false;
				else
					return true;
			}
			return rsComparator.keyName == null;
		}
		return false;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public void setAscending(boolean ascending) {
		this.ascending = ascending;
	}

	/**
	 * Unlike the constructors, a null here is stored as is, with no fallback to
	 * ComparableComparator.
	 */
	public void setComparator(Comparator comparator) {
		this.comparator = comparator;
	}

	public String getKeyName() {
		return keyName;
	}

	public boolean isAscending() {
		return ascending;
	}

	public Comparator getComparator() {
		return comparator;
	}
}
