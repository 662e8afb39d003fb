package com.jaltatec.eai.service;

import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.sql.JConnection;

import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * The base of the connection objects of each database type.
 */
public class EAIConnection extends JConnection {

	/** The parameter object the connection was opened for. */
	protected JParamObject ParamObject = null;

	/**
	 * Only records the parameter object; nothing else changes.
	 */
	public void setThreshold(JParamObject PO) {
		ParamObject = PO;
	}

	/**
	 * The JNDI context data sources are looked up in.
	 */
	public Context getDBContext() throws Exception {
		// A new InitialContext on every call, built from the environment's default JNDI settings.
		return new InitialContext();
	}

	public int ExecuteUpdate(String sql) throws SQLException {
		Statement st = createStatement();
		try {
			return executeUpdate(st, sql);
		} finally {
			// The statement goes back to the connection even when the update throws.
			BackStatement(st, null);
		}
	}

	/**
	 * Changes the database password of the PO's user; the connection objects of each database
	 * type do it.
	 */
	public void changePassword(Object PO) throws Exception {
	}
}
