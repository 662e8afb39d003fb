/*
 * Extends the base connection so that SQL run through it is first converted for its database type
 * by SQLManager, and prepared queries yield result sets that can also close their statement.
 * Instances come from the DBManagerObject call in getInstance; prepareStatement wraps the driver
 * statement and its result sets in dynamic proxies.
 */
package com.jaltatec.sql;

import com.jaltatec.eai.EAI;
import com.jaltatec.eai.data.JParamObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A connection of the server to an application database, made by the object "DBManagerObject".
 * SQL it runs goes through SQLManager for its database type, unless it starts with the
 * no-convert tag (setSQLNoConvert), which is taken off.
 */
public class JConnection extends callevo.sql.classes.JConnection {

	/**
	 * The same text as JConvertSql.NO_CONVERT_TAG; convertSQL strips it and skips all conversion.
	 */
	public static final String NO_CONVERT_TAG = "--_NO_CONVERT_\r\n";

	/**
	 * Shared by every connection and created on the first getSQLToolkit call, without locking.
	 */
	protected static JSQLToolkit SQLToolkit = null;

	/**
	 * The connection to the database of the PO's environment (DataBaseName, DBNO).
	 */
	public static JConnection getInstance(JParamObject PO) throws Exception {
		return (JConnection) EAI.DAL.IOM("DBManagerObject", "GetDBConnection", PO);
	}

	public static String setSQLNoConvert(String sql) {
		return NO_CONVERT_TAG + sql;
	}

	/**
	 * Opens the connection; the connection objects of each database type do it.
	 */
	public Object InitConnection(Object ParamObject, Object DataObject, Object CustomObject, Object AdditiveObject)
			throws Exception {
		return null;
	}

	public JSQLToolkit getSQLToolkit() {
		if (SQLToolkit == null) SQLToolkit = new JSQLToolkit();
		return SQLToolkit;
	}

	public java.sql.Connection getConnection() {
		return connection;
	}

	public String getDataBaseType() {
		return getDbtype();
	}

	public void setDataBaseType(String dataBaseType) {
		DataBaseType = dataBaseType;
	}

	public void setDataBaseName(String dataBaseName) {
		DataBaseName = dataBaseName;
	}

	public String convertSQL(String sql) {
		// Tagged SQL bypasses SQLManager: setSQLNoConvert("select 1") comes back here as exactly
		// "select 1".
		if (sql.startsWith(NO_CONVERT_TAG)) return sql.substring(NO_CONVERT_TAG.length());
		// The context carries only DbType, so SQLManager never takes its page-select path from
		// these calls.
		SQLContext context = new SQLContext();
		context.setValue("DbType", getDbtype());
		return SQLManager.getDefault().convertSQL(sql, context);
	}

	public ResultSet executeQuery(Statement st, String sql) throws SQLException {
		return st.executeQuery(convertSQL(sql));
	}

	public int executeUpdate(Statement st, String sql) throws SQLException {
		return st.executeUpdate(convertSQL(sql));
	}

	public boolean ExecuteSQL(String sql) throws SQLException {
		Statement st = createStatement();
		try {
			return st.execute(convertSQL(sql));
		} finally {
			// The statement is handed back even when execute throws.
			BackStatement(st, null);
		}
	}

	/**
	 * A prepared statement whose executeQuery gives an EAIResultSet.
	 */
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		PreparedStatement pst = connection.prepareStatement(convertSQL(sql));
		return (PreparedStatement) Proxy.newProxyInstance(JConnection.class.getClassLoader(),
				new Class[] { PreparedStatement.class }, (proxy, method, args) -> {
					Object result = invoke(pst, method, args);
					// Only executeQuery results are wrapped; every other call, including close,
					// goes straight to the driver statement.
					if ("executeQuery".equals(method.getName()) && result instanceof ResultSet) {
						return resultSet((ResultSet) result, pst);
					}
					return result;
				});
	}

	private static EAIResultSet resultSet(ResultSet rs, Statement st) {
		// A one-element array lets the lambda change the flag; it starts false, so closing the
		// result set leaves the statement open until setCloseStatement(true).
		boolean[] closeStatement = { false };
		return (EAIResultSet) Proxy.newProxyInstance(JConnection.class.getClassLoader(),
				new Class[] { EAIResultSet.class }, (proxy, method, args) -> {
					if ("setCloseStatement".equals(method.getName())) {
						closeStatement[0] = (Boolean) args[0];
						return null;
					}
					Object result = invoke(rs, method, args);
					// The statement closes only after the result set's own close succeeded.
					if ("close".equals(method.getName()) && closeStatement[0]) st.close();
					return result;
				});
	}

	private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			// Rethrows the exception the target method threw instead of the reflection wrapper.
			throw e.getCause();
		}
	}
}
