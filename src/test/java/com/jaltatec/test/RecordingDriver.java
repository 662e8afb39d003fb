/*
 * Lets code that opens SQL Server, Oracle or Sybase connections run without those databases. The
 * class registers itself with DriverManager when it loads. Connections, statements and prepared
 * statements are dynamic proxies that log each SQL text and each indexed setter into SQL, and
 * answer executeQuery from the queued ROWS. The static fields are shared by every connection, so a
 * test calls reset before its run and reads url, info and SQL afterwards. Nothing is executed, and
 * updates report 0 rows.
 */
package com.jaltatec.test;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * A JDBC driver for the URLs of the databases no server runs here (SQL Server, Oracle, Sybase):
 * it records the URL, the properties and each statement with its bound values, and answers
 * queries with the rows put in ROWS (one list of rows a query, empty when none is left).
 */
public class RecordingDriver implements Driver {

	public static String url;
	public static Properties info;
	public static final List<String> SQL = new ArrayList<String>();
	public static final List<List<Map<String, Object>>> ROWS = new ArrayList<List<Map<String, Object>>>();

	static {
		// Registration happens only when the class is initialised, so the class must be loaded
		// before DriverManager looks up one of these URLs.
		try {
			DriverManager.registerDriver(new RecordingDriver());
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public static void reset() {
		url = null;
		info = null;
		SQL.clear();
		ROWS.clear();
	}

	public boolean acceptsURL(String url) {
		return url.startsWith("jdbc:sqlserver:") || url.startsWith("jdbc:oracle:") || url.startsWith("jdbc:sybase:");
	}

	public Connection connect(String url, Properties info) {
		// Returning null for a foreign URL is how a JDBC driver declines, so DriverManager moves
		// on to the next registered driver.
		if (!acceptsURL(url)) return null;
		RecordingDriver.url = url;
		RecordingDriver.info = info;
		return (Connection) proxy(Connection.class, null);
	}

	static Object proxy(Class type, String sql) {
		// One handler serves every proxied interface, and it tells methods apart by name only, not
		// by signature.
		return Proxy.newProxyInstance(RecordingDriver.class.getClassLoader(), new Class[] { type }, (p, m, args) -> {
			String name = m.getName();
			if (name.equals("createStatement")) return proxy(java.sql.Statement.class, null);
			if (name.equals("prepareStatement")) {
				SQL.add((String) args[0]);
				return proxy(java.sql.PreparedStatement.class, (String) args[0]);
			}
			// Only two-argument setters with an int index are logged, as "?index=value". For
			// example, setString(1, "x") adds "?1=x", and setNull(1, type) also matches and logs
			// the type code as the value.
			if (name.startsWith("set") && args != null && args.length == 2 && args[0] instanceof Integer) {
				SQL.add("?" + args[0] + "=" + args[1]);
				return null;
			}
			if (name.startsWith("execute")) {
				// A Statement passes its SQL to execute*, which is logged here. A
				// PreparedStatement passes none, because its SQL was already logged by
				// prepareStatement.
				if (args != null && args.length > 0 && args[0] instanceof String) SQL.add((String) args[0]);
				// Queries take the queued row lists in FIFO order, one list per executeQuery. Once
				// the queue runs out, a query sees an empty result.
				if (name.equals("executeQuery")) return rows(ROWS.isEmpty() ? new ArrayList<Map<String, Object>>() : ROWS.remove(0));
				return name.equals("execute") ? Boolean.FALSE : Integer.valueOf(0);
			}
			// Any other method returning boolean or int answers false or 0, and every other method
			// answers null, so calls such as close or setAutoCommit pass silently.
			if (m.getReturnType() == boolean.class) return Boolean.FALSE;
			if (m.getReturnType() == int.class) return Integer.valueOf(0);
			return null;
		});
	}

	static ResultSet rows(List<Map<String, Object>> rows) {
		// The cursor lives in a one-element array because the lambda can only capture effectively
		// final locals. It starts at -1, before the first row.
		int[] at = { -1 };
		return (ResultSet) Proxy.newProxyInstance(RecordingDriver.class.getClassLoader(), new Class[] { ResultSet.class }, (p, m, args) -> {
			String name = m.getName();
			if (name.equals("next")) return ++at[0] < rows.size();
			if (name.equals("getMetaData")) return null;
			if (name.startsWith("get") && args != null && args.length == 1 && args[0] instanceof String) {
				// Only getters by column label are answered. The label is upper-cased before the
				// lookup, so the maps queued in ROWS need upper-case keys.
				Object value = rows.get(at[0]).get(((String) args[0]).toUpperCase());
				// An int getter gives 0 for a missing value and otherwise parses the value's text,
				// so a stored Long 7 reads as 7.
				if (m.getReturnType() == int.class) return value == null ? 0 : Integer.valueOf(value.toString());
				return value == null ? null : m.getReturnType() == String.class ? value.toString() : value;
			}
			if (m.getReturnType() == boolean.class) return Boolean.FALSE;
			return null;
		});
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() {
		return Logger.getGlobal();
	}
}
