/*
 * Holds a table as column names plus rows, each row an Object[] whose positions follow
 * columnNames.
 */
package com.jaltatec.dbc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rows of a table on the client: column names and rows of values.
 */
public class ClientDataSet implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String[] columnNames = new String[0];

	protected List rows = new ArrayList();

	public void load(String[] columnNames, List rows) {
		this.columnNames = columnNames;
		// The list is copied, so later changes to the caller's list leave this set alone; the row
		// arrays and the names array are shared.
		this.rows = new ArrayList(rows);
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	public int getRowCount() {
		return rows.size();
	}

	public Object getObject(int row, String column) {
		// An unknown column name gives null, but a row index out of range still throws.
		int index = Arrays.asList(columnNames).indexOf(column);
		return index < 0 ? null : ((Object[]) rows.get(row))[index];
	}
}
