package com.jaltatec.builder.base.data;

import com.jaltatec.builder.base.util.ESPServerContext;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Fills data sets from result sets.
 */
public class DataSetUtils {

	public static EFDataSet resultSet2DataSet(ResultSet rs, EFDataSet dataSet) throws SQLException {
		return resultSet2DataSet(rs, dataSet, null);
	}

	/**
	 * A row for each row of rs, holding columns (all columns when null) under their labels.
	 */
	public static EFDataSet resultSet2DataSet(ResultSet rs, EFDataSet dataSet, String[] columns) throws SQLException {
		while (rs.next()) dataSet.insertRowSet(resultSet2RowSet(rs, EFRowSet.getInstance(), columns));
		return dataSet;
	}

	/**
	 * The current row of rs into rowSet: columns (all when null) under their labels.
	 */
	public static ESPRowSet resultSet2RowSet(ResultSet rs, ESPRowSet rowSet, String[] columns) throws SQLException {
		if (columns == null) {
			ResultSetMetaData md = rs.getMetaData();
			// JDBC columns are 1-based. Values are stored under labels (aliases), and a later
			// column with the same label replaces an earlier one.
			for (int i = 1; i <= md.getColumnCount(); i++) rowSet.put(md.getColumnLabel(i), rs.getObject(i));
		} else {
			// Each named column is read by its label; a name not in the result set throws
			// SQLException.
			for (String column : columns) rowSet.put(column, rs.getObject(column));
		}
		return rowSet;
	}

	/**
	 * As resultSet2RowSet, text values trimmed when trim is set.
	 */
	public static ESPRowSet resultSet2RowSet(ResultSet rs, ESPRowSet rowSet, boolean trim, String[] columns) throws SQLException {
		resultSet2RowSet(rs, rowSet, columns);
		if (trim) {
			// The keys are copied to an array first, so put never runs while the live key set is
			// being iterated.
			for (Object key : rowSet.getDataMap().keySet().toArray()) {
				Object value = rowSet.get((String) key);
				// Only String values are trimmed; other types and nulls stay as they are.
				if (value instanceof String) rowSet.put((String) key, ((String) value).trim());
			}
		}
		return rowSet;
	}

	/**
	 * Keeps the row's key values as they were (its backup values).
	 */
	public static void resultSet2RowSetBak(EFRowSet rowSet, String[] keyColumns) {
		// The backup is the row's current value. A null keyColumns does nothing.
		for (int i = 0; keyColumns != null && i < keyColumns.length; i++) rowSet.putObjectBak(keyColumns[i], rowSet.get(keyColumns[i]));
	}

	/**
	 * The column names of the table, as the database of the context gives them.
	 */
	public static String[] getColNames(ESPServerContext context, String table) throws SQLException {
		// The statement is opened outside the try, so it is closed in finally.
		java.sql.Statement st = context.getConnection().createStatement();
		// "where 1=0" returns no rows, only the metadata.
		try (ResultSet rs = st.executeQuery("select * from " + table + " where 1=0")) {
			ResultSetMetaData md = rs.getMetaData();
			String[] names = new String[md.getColumnCount()];
			// Uses column names, not labels, shifted to the 1-based JDBC index.
			for (int i = 0; i < names.length; i++) names[i] = md.getColumnName(i + 1);
			return names;
		} finally {
			st.close();
		}
	}
}
