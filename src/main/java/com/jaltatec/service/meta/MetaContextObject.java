package com.jaltatec.service.meta;

import com.jaltatec.eai.EAI;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.sql.JConnection;

import java.sql.SQLException;
import java.sql.Statement;

import org.openide.util.Lookup;

/**
 * What a metadata reading works with: the parameter object, the connection with one statement
 * at a time, and a user object. Readings nest (startStyle / stopStyle); the statement is closed
 * when handed back.
 */
public class MetaContextObject {

	protected JParamObject paramObject = null;

	protected JConnection connection = null;

	protected Object userObject = null;

	protected Statement statement = null;

	protected int styleDepth = 0;

	public MetaContextObject() {
	}

	/**
	 * A new context of the kind registered for the key as "&lt;tier&gt;_&lt;key&gt;_Context"
	 * (this class when none).
	 */
	public static MetaContextObject getInstance(JParamObject PO, JConnection conn, Object userObject, String metaKey) {
		MetaContextObject context = null;
		// The tier is lower-cased and the key is not: tier "SERVER" and key "DICT" look up
		// "server_DICT_Context". The registered object is used only for its class, and each call
		// builds a new instance through its no-argument constructor.
		Object registered = Lookup.getDefault().lookup(MetaContextObject.class, EAI.Tier.toLowerCase() + "_" + metaKey + "_Context");
		try {
			context = registered == null ? new MetaContextObject() : (MetaContextObject) registered.getClass().getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		context.paramObject = PO;
		context.connection = conn;
		context.userObject = userObject;
		// Runs after the fields are set, so a subclass can use them.
		context.initContext();
		return context;
	}

	protected void initContext() {
	}

	public JParamObject getParamObject() {
		return paramObject;
	}

	public JConnection getConnection() {
		return connection;
	}

	public Object getUserObject() {
		return userObject;
	}

	public Statement getStatement() throws SQLException {
		// Made on first use and shared by every reading of this context until backStatement.
		if (statement == null) statement = connection.createStatement();
		return statement;
	}

	public void backStatement() {
		JConnection.BackStatement(statement, null);
		// Cleared so that the next getStatement creates a new statement.
		statement = null;
	}

	public void startStyle() {
		styleDepth++;
	}

	/**
	 * Ends a reading; the outermost one hands the statement back.
	 */
	public void stopStyle() {
		// Extra stopStyle calls keep the depth at zero and hand the statement back again.
		if (--styleDepth <= 0) {
			styleDepth = 0;
			backStatement();
		}
	}
}
