package com.jaltatec.eai.service.dal;

import com.jaltatec.builder.base.data.DataSetUtils;
import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.db.DBTools;
import com.jaltatec.eai.data.JParamObject;

import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Queries into data sets.
 */
public class DBUtils {

	/**
	 * The rows of the application's table (columns cols, an optional where condition and order),
	 * keyed by primeKey.
	 */
	public static EFDataSet QueryEFDataSet(JParamObject PO, Statement st, String table, String cols, String where,
			String order, String[] columns, String[] primeKey) throws Exception {
		String sql = "select " + cols + " from " + DBTools.getDBAObject(PO, table);
		// A blank where or order adds no clause. Non-blank ones are appended into the SQL as
		// given.
		if (where != null && where.trim().length() > 0) sql += " where " + where;
		if (order != null && order.trim().length() > 0) sql += " order by " + order;
		EFDataSet dataSet = EFDataSet.getInstance(table);
		dataSet.setPrimeKey(primeKey);
		// Only the result set is closed here; the statement stays the caller's.
		try (ResultSet rs = st.executeQuery(sql)) {
			DataSetUtils.resultSet2DataSet(rs, dataSet, columns);
		}
		return dataSet;
	}
}
