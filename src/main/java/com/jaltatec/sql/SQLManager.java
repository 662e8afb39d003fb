package com.jaltatec.sql;

import com.core.xml.StubObject;
import com.jaltatec.plugin.PluginManager;

import java.util.List;

/**
 * Converts SQL for a database type: a page select (ConvertType PageSelect) into a numbered
 * temporary table, then the SQLPlugin plugins of the package block "com.jaltatec.sql.SQLPlugin":
 * each plugin's conversion, then its dialect, replaces the SQL when it gives one.
 */
public class SQLManager {

	private static SQLManager defaultManager = null;

	protected List pluginList;

	/**
	 * Synchronized, so the plugins are loaded once and never reloaded.
	 */
	public static synchronized SQLManager getDefault() {
		if (defaultManager == null) {
			defaultManager = new SQLManager();
			defaultManager.pluginList = PluginManager.loadPlugins(SQLPlugin.class.getName());
		}
		return defaultManager;
	}

	public String convertSQL(String sql, SQLContext context) {
		Object dbType = context.getValue("DbType", null);
		// The page select runs before the plugins, so they also convert the select into the table.
		if ("PageSelect".equals(context.getValue("ConvertType", null))) sql = pageSelect(sql, (String) context.getValue("IntoTableName", null));
		for (int i = 0; i < pluginList.size(); i++) {
			// Plugins run in list order, each on the output of the one before. A null result
			// leaves the SQL as it was.
			SQLPlugin plugin = (SQLPlugin) PluginManager.getPluginObject((StubObject) pluginList.get(i));
			String converted = plugin.convertSQL(sql, dbType);
			if (converted != null) sql = converted;
			converted = plugin.dialectSQL(sql, dbType);
			if (converted != null) sql = converted;
		}
		return sql;
	}

	/**
	 * The query as a select into the table into, its rows numbered by the identity column ROWNUM:
	 * "select ROWNUM = identity(10), &lt;columns&gt; into &lt;into&gt; from ...".
	 */
	protected String pageSelect(String sql, String into) {
		String upper = sql.toUpperCase();
		// Finds the first FROM after the first SELECT that is outside parentheses and preceded by
		// whitespace; the query needs one. "select a, (select max(b) from t) c from u" into T
		// gives "select ROWNUM = identity(10), a, (select max(b) from t) c into T from u".
		int select = upper.indexOf("SELECT") + 6, from = -1, depth = 0;
		for (int i = select; i < upper.length() && from < 0; i++) {
			char c = upper.charAt(i);
			if (c == '(') depth++;
			else if (c == ')') depth--;
			else if (depth == 0 && upper.startsWith("FROM", i) && Character.isWhitespace(upper.charAt(i - 1))) from = i;
		}
		return sql.substring(0, select) + " ROWNUM = identity(10)," + sql.substring(select, from) + "into " + into + " " + sql.substring(from);
	}
}
