package com.borland.dx.dataset;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Borland DataExpress's DataSetData (dx.jar, not served): the rows of a data set as
 * they travel between tiers, as column names and rows of values.
 */
public class DataSetData implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String[] columnNames;

	protected List rows;

	public DataSetData(String[] columnNames, List rows) {
		this.columnNames = columnNames;
		this.rows = rows == null ? new ArrayList() : rows;
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	/**
	 * The rows, each an Object[] in the order of the columns.
	 */
	public List getRows() {
		return rows;
	}
}
