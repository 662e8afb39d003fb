package com.jaltatec.db;

import com.core.xml.StubObject;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.sql.JConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * SQL text and JDBC helpers.
 */
public class DBTools {

	/**
	 * The schema of the application's tables: env DBO, else env dbOwner (set when the connection
	 * opens); "" when neither is set.
	 */
	public static String getDBOSchemaUser(JParamObject PO) {
		// DBO wins over dbOwner, and an empty DBO counts as unset.
		String schema = PO.GetValueByEnvName("DBO", "");
		return schema.length() > 0 ? schema : PO.GetValueByEnvName("dbOwner", "");
	}

	/**
	 * The table name qualified by the application's schema.
	 */
	public static String getDBAObject(JParamObject PO, String table) {
		String schema = getDBOSchemaUser(PO);
		// Example: schema S1 and table T1 give S1.T1. Without a schema the name stays bare.
		return schema.length() > 0 ? schema + "." + table : table;
	}

	/**
	 * The table of the dictionary's data object, qualified by the application's schema.
	 */
	public static String getDBAObject(JParamObject PO, com.jaltatec.builder.meta.dctmodel.DCTMetaData meta) {
		return getDBAObject(PO, meta.getObjID());
	}

	private static final DBTools DEFAULT = new DBTools();

	public static DBTools getDefault() {
		return DEFAULT;
	}

	/**
	 * The schema of the metadata tables: the application's schema, else its database.
	 */
	public String getDBASchema(JParamObject PO) {
		String schema = getDBOSchemaUser(PO);
		// Falls back to DataBaseName, then to "".
		return schema.length() > 0 ? schema : PO.GetValueByEnvName("DataBaseName", "");
	}

	/**
	 * What the metadata tables' names end with: env Suffixyear.
	 */
	public String getPostfix(JParamObject PO) {
		return PO.GetValueByEnvName("Suffixyear", "");
	}

	public static void ChangeSchema(JConnection conn, String schema) throws Exception {
		// A null or empty schema leaves the connection's user as it is.
		if (schema != null && schema.length() > 0) conn.getSQLToolkit().SetUser(conn, schema);
	}

	/**
	 * fields and values are comma lists in the same order, inserted as given.
	 */
	public static String insertSql(String table, String fields, String values) {
		return "insert into " + table + " (" + fields + ") values (" + values + ")";
	}

	public static String updateSql(String table, String fields, String values, String where) {
		// The values text goes in as it stands, so a text value must carry its own quotes.
		return "update " + table + " set " + fields + "=" + values + " where " + where;
	}

	public static String updateSql(String table, String[] fields, String[] values, String where) {
		StringBuilder set = new StringBuilder();
		// fields and values pair by index, so values must be at least as long as fields. Example:
		// {A,B} and {1,2} give set A=1,B=2.
		for (int i = 0; i < fields.length; i++) set.append(i == 0 ? "" : ",").append(fields[i]).append("=").append(values[i]);
		return "update " + table + " set " + set + " where " + where;
	}

	public static String deleteSql(String table, String where) {
		// The text always has a where clause, so where must hold a condition.
		return "delete from " + table + " where " + where;
	}

	public static String selectSql(String table, String fields, String where) {
		return "select " + fields + " from " + table + " where " + where;
	}

	/**
	 * select * from table where where, with nothing after the condition.
	 */
	public static String selectAllSql(String table, String where) {
		return selectSql(table, "*", where);
	}

	/**
	 * Every column of the current row into stub, under its label.
	 */
	public static void ResultSetToStubObject(ResultSet rs, StubObject stub) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			// Keyed by label, not by column name, so an alias in the select becomes the key.
			stub.setObject(md.getColumnLabel(i), rs.getObject(i));
		}
	}

	public static void setPreparedValue(PreparedStatement pst, List values) throws SQLException {
		for (int i = 0; values != null && i < values.size(); i++) {
			// JDBC parameters start at 1, so values.get(0) binds the first marker. A null list
			// binds nothing.
			pst.setObject(i + 1, values.get(i));
		}
	}
}
