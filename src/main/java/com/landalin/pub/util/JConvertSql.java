package com.landalin.pub.util;

import callevo.sql.classes.JConnection;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts SQL written for Sybase / SQL Server to the connection's database: Oracle and MySQL
 * get their own function names, temporary tables (#name) become plain tables, and db..table
 * names lose or shorten the owner part. SQL that starts with the no-convert head tag is only
 * stripped of it.
 */
public class JConvertSql {

	/**
	 * The same text as JConnection.NO_CONVERT_TAG, so SQL tagged there passes here unconverted.
	 */
	public static final String NO_CONVERT_TAG = "--_NO_CONVERT_\r\n";

	/**
	 * Matches only at the start of the SQL. The name runs up to whitespace or '('.
	 */
	private static final Pattern TABLE_NAME = Pattern.compile("(?i)^\\s*(?:create|truncate|drop)\\s+table\\s+([^\\s(]+)");

	protected boolean Oracle;

	public JConvertSql(boolean Oracle) {
		this.Oracle = Oracle;
	}

	public static String setSQLHeadTagOfNoConvert(String sql) {
		return NO_CONVERT_TAG + sql;
	}

	/**
	 * sql without its leading comment lines.
	 */
	public static String takeOffHeadTag(String sql) {
		// Drops every leading line that starts with "--", the no-convert tag included. SQL made
		// only of such lines gives "".
		while (sql.startsWith("--")) {
			int end = sql.indexOf('\n');
			sql = end < 0 ? "" : sql.substring(end + 1);
		}
		return sql;
	}

	public static String convertSqlToOracle(String sql, String dataBase, JConnection conn) {
		// Tagged SQL keeps its tag here; convertSql takes it off.
		if (sql.startsWith(NO_CONVERT_TAG)) return sql;
		sql = replace(sql, "(?i)\\bisnull\\s*\\(", "nvl(");
		sql = replace(sql, "(?i)\\bgetdate\\s*\\(\\s*\\)", "sysdate");
		sql = replace(sql, "(?i)\\blen\\s*\\(", "length(");
		sql = replace(sql, "(?i)\\bsubstring\\s*\\(", "substr(");
		// The owner part is dropped: "pub..BSUSER" becomes "BSUSER".
		sql = replace(sql, "\\b\\w+\\.\\.(\\w)", "$1");
		// "#tmp" becomes the plain table "tmp".
		return replace(sql, "#(\\w)", "$1");
	}

	protected static String convertSqlToMysql(String sql) {
		if (sql.startsWith(NO_CONVERT_TAG)) return sql;
		sql = replace(sql, "(?i)\\bisnull\\s*\\(", "ifnull(");
		sql = replace(sql, "(?i)\\bgetdate\\s*\\(\\s*\\)", "now()");
		// MySQL keeps the database name: "pub..BSUSER" becomes "pub.BSUSER".
		sql = replace(sql, "\\b(\\w+)\\.\\.(\\w)", "$1.$2");
		return replace(sql, "#(\\w)", "$1");
	}

	private static String replace(String sql, String regex, String replacement) {
		return sql.replaceAll(regex, replacement);
	}

	/**
	 * sql for the database of con.
	 */
	public static String convertSql(JConnection con, String sql) {
		String dbType = con.getDbtype();
		// Other database types keep the SQL as written and only lose the leading comment lines.
		if ("ORACLE".equals(dbType)) sql = convertSqlToOracle(sql, con.getDbName(), con);
		else if ("MYSQL".equals(dbType)) sql = convertSqlToMysql(sql);
		return takeOffHeadTag(sql);
	}

	/**
	 * The converted sql, and the name of the table it creates, truncates or drops (null when none).
	 */
	public static String[] convertSql(JConnection con, String sql, boolean withTableName) {
		String converted = convertSql(con, sql);
		// The name is read from the converted SQL, so a "#tmp" name comes back as "tmp".
		Matcher m = TABLE_NAME.matcher(converted);
		return new String[] { converted, withTableName && m.find() ? m.group(1) : null };
	}
}
