package com.jaltatec.eai.service;

/**
 * SQL conversion for the connections of com.jaltatec.sql (see com.landalin.pub.util.JConvertSql).
 */
public class JConvertSql extends com.landalin.pub.util.JConvertSql {

	public JConvertSql(boolean Oracle) {
		super(Oracle);
	}

	public static boolean isSQLServer(com.jaltatec.sql.JConnection conn) {
		// An exact, case-sensitive match on the type name. A null type gives false.
		return "SQLSERVER".equals(conn.getDbtype());
	}
}
