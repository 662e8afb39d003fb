/*
 * Wraps a JDBC connection so legacy callers can pass one object that both runs SQL and tells which
 * database it belongs to. A caller builds it from an open java.sql.Connection plus a type and
 * name, branches on getDbtype or isOracle, opens statements through GetStatement or the create and
 * prepare methods, and releases them with BackStatement or BackPreparedStatement. The inner
 * connection is the only shared state. Transaction, metadata and statement calls all act on it,
 * and closing the wrapper closes it.
 */
package callevo.sql.classes;

import java.sql.*;
import java.util.Map;
import java.util.Properties;

/**
 * A database connection of the legacy API: a java.sql.Connection (the field connection) that
 * knows its database type and name. The java.sql.Connection methods hand on to connection;
 * getAutoCommit, setAutoCommit and close report a database error as an unchecked exception.
 */
public class JConnection implements Connection {

	/**
	 * Public, so callers may read or replace the inner connection directly. Every method below
	 * except close dereferences it without a check, so it must be set first or those calls throw
	 * NullPointerException.
	 */
	public Connection connection = null;

	protected String DataBaseType = null;

	protected String DataBaseName = null;

	/**
	 * Leaves connection, type and name null. Until connection is assigned, getDbtype returns null,
	 * isOracle returns false, and every delegating method except close fails.
	 */
	public JConnection() {
	}

	public JConnection(Connection connection, String dataBaseType, String dataBaseName) {
		this.connection = connection;
		this.DataBaseType = dataBaseType;
		this.DataBaseName = dataBaseName;
	}

	/** The database type in upper case, as MYSQL, ORACLE, SYBASE, SQLSERVER. */
	public String getDbtype() {
		// Upper-casing makes comparisons ignore how the type was stored. For example, a type given
		// as "Oracle" is returned as "ORACLE", so isOracle answers true.
		return DataBaseType == null ? null : DataBaseType.toUpperCase();
	}

	public String getDbName() {
		return DataBaseName;
	}

	public boolean isOracle() {
		return "ORACLE".equals(getDbtype());
	}

	/**
	 * Works on the conn argument, not on this wrapper's own connection. It turns a SQLException
	 * into an unchecked IllegalStateException that keeps the original as its cause. The returned
	 * statement is meant to be released with BackStatement.
	 */
	public Statement GetStatement(JConnection conn) {
		try {
			return conn.createStatement();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The result set is closed before its statement. Each close has its own try, so a failure
	 * closing rs is swallowed and st still gets closed. Null arguments are skipped, so either may
	 * be passed as null.
	 */
	public static void BackStatement(Statement st, ResultSet rs) {
		try {
			if (rs != null) rs.close();
		} catch (SQLException e) {
		}
		try {
			if (st != null) st.close();
		} catch (SQLException e) {
		}
	}

	/**
	 * A PreparedStatement is a Statement, so the same close sequence applies.
	 */
	public static void BackPreparedStatement(PreparedStatement pst, ResultSet rs) {
		BackStatement(pst, rs);
	}

	/**
	 * Unlike the Connection interface, this declares no SQLException. A driver error comes out as
	 * an IllegalStateException with the original as its cause, so callers need no checked
	 * handling.
	 */
	public boolean getAutoCommit() {
		try {
			return connection.getAutoCommit();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Same unchecked wrapping as getAutoCommit. Passing false means later work stays open until
	 * commit or rollback is called.
	 */
	public void setAutoCommit(boolean autoCommit) {
		try {
			connection.setAutoCommit(autoCommit);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Null-safe: a wrapper whose connection was never set closes nothing. A driver failure while
	 * closing is rethrown unchecked.
	 */
	public void close() {
		try {
			if (connection != null) connection.close();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * From here on, each method passes its arguments straight to the inner connection and returns
	 * its result, letting SQLException through unchanged.
	 */
	public void abort(java.util.concurrent.Executor p0) throws SQLException {
		connection.abort(p0);
	}
	public void clearWarnings() throws SQLException {
		connection.clearWarnings();
	}
	public void commit() throws SQLException {
		connection.commit();
	}
	public Array createArrayOf(String p0, Object[] p1) throws SQLException {
		return connection.createArrayOf(p0, p1);
	}
	public Blob createBlob() throws SQLException {
		return connection.createBlob();
	}
	public Clob createClob() throws SQLException {
		return connection.createClob();
	}
	public NClob createNClob() throws SQLException {
		return connection.createNClob();
	}
	public SQLXML createSQLXML() throws SQLException {
		return connection.createSQLXML();
	}
	public Statement createStatement() throws SQLException {
		return connection.createStatement();
	}
	public Statement createStatement(int p0, int p1) throws SQLException {
		return connection.createStatement(p0, p1);
	}
	public Statement createStatement(int p0, int p1, int p2) throws SQLException {
		return connection.createStatement(p0, p1, p2);
	}
	public Struct createStruct(String p0, Object[] p1) throws SQLException {
		return connection.createStruct(p0, p1);
	}
	public String getCatalog() throws SQLException {
		return connection.getCatalog();
	}
	public Properties getClientInfo() throws SQLException {
		return connection.getClientInfo();
	}
	public String getClientInfo(String p0) throws SQLException {
		return connection.getClientInfo(p0);
	}
	public int getHoldability() throws SQLException {
		return connection.getHoldability();
	}
	public DatabaseMetaData getMetaData() throws SQLException {
		return connection.getMetaData();
	}
	public int getNetworkTimeout() throws SQLException {
		return connection.getNetworkTimeout();
	}
	public String getSchema() throws SQLException {
		return connection.getSchema();
	}
	public int getTransactionIsolation() throws SQLException {
		return connection.getTransactionIsolation();
	}
	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return connection.getTypeMap();
	}
	public SQLWarning getWarnings() throws SQLException {
		return connection.getWarnings();
	}
	public boolean isClosed() throws SQLException {
		return connection.isClosed();
	}
	public boolean isReadOnly() throws SQLException {
		return connection.isReadOnly();
	}
	public boolean isValid(int p0) throws SQLException {
		return connection.isValid(p0);
	}
	public boolean isWrapperFor(Class<?> p0) throws SQLException {
		return connection.isWrapperFor(p0);
	}
	public String nativeSQL(String p0) throws SQLException {
		return connection.nativeSQL(p0);
	}
	public CallableStatement prepareCall(String p0) throws SQLException {
		return connection.prepareCall(p0);
	}
	public CallableStatement prepareCall(String p0, int p1, int p2) throws SQLException {
		return connection.prepareCall(p0, p1, p2);
	}
	public CallableStatement prepareCall(String p0, int p1, int p2, int p3) throws SQLException {
		return connection.prepareCall(p0, p1, p2, p3);
	}
	public PreparedStatement prepareStatement(String p0) throws SQLException {
		return connection.prepareStatement(p0);
	}
	public PreparedStatement prepareStatement(String p0, String[] p1) throws SQLException {
		return connection.prepareStatement(p0, p1);
	}
	public PreparedStatement prepareStatement(String p0, int p1) throws SQLException {
		return connection.prepareStatement(p0, p1);
	}
	public PreparedStatement prepareStatement(String p0, int[] p1) throws SQLException {
		return connection.prepareStatement(p0, p1);
	}
	public PreparedStatement prepareStatement(String p0, int p1, int p2) throws SQLException {
		return connection.prepareStatement(p0, p1, p2);
	}
	public PreparedStatement prepareStatement(String p0, int p1, int p2, int p3) throws SQLException {
		return connection.prepareStatement(p0, p1, p2, p3);
	}
	public void releaseSavepoint(Savepoint p0) throws SQLException {
		connection.releaseSavepoint(p0);
	}
	public void rollback() throws SQLException {
		connection.rollback();
	}
	public void rollback(Savepoint p0) throws SQLException {
		connection.rollback(p0);
	}
	public void setCatalog(String p0) throws SQLException {
		connection.setCatalog(p0);
	}
	/**
	 * Declares SQLClientInfoException, as the Connection interface does, so the narrower exception
	 * from the driver reaches the caller.
	 */
	public void setClientInfo(Properties p0) throws SQLClientInfoException {
		connection.setClientInfo(p0);
	}
	public void setClientInfo(String p0, String p1) throws SQLClientInfoException {
		connection.setClientInfo(p0, p1);
	}
	public void setHoldability(int p0) throws SQLException {
		connection.setHoldability(p0);
	}
	public void setNetworkTimeout(java.util.concurrent.Executor p0, int p1) throws SQLException {
		connection.setNetworkTimeout(p0, p1);
	}
	public void setReadOnly(boolean p0) throws SQLException {
		connection.setReadOnly(p0);
	}
	public Savepoint setSavepoint() throws SQLException {
		return connection.setSavepoint();
	}
	public Savepoint setSavepoint(String p0) throws SQLException {
		return connection.setSavepoint(p0);
	}
	public void setSchema(String p0) throws SQLException {
		connection.setSchema(p0);
	}
	public void setTransactionIsolation(int p0) throws SQLException {
		connection.setTransactionIsolation(p0);
	}
	public void setTypeMap(Map<String, Class<?>> p0) throws SQLException {
		connection.setTypeMap(p0);
	}
	/**
	 * Both unwrap and isWrapperFor ask only the inner connection, so they describe what that
	 * connection wraps, not this wrapper.
	 */
	public <T> T unwrap(Class<T> p0) throws SQLException {
		return connection.unwrap(p0);
	}
}
