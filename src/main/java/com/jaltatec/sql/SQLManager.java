package com.jaltatec.sql;

import com.core.xml.StubObject;
import com.jaltatec.plugin.PluginManager;

import java.util.List;

/**
 * Converts SQL for a database type through the SQLPlugin plugins of the package block
 * "com.jaltatec.sql.SQLPlugin": each plugin's conversion, then its dialect, replaces the SQL when
 * it gives one.
 */
public class SQLManager {

	private static SQLManager defaultManager = null;

	protected List pluginList;

	public static synchronized SQLManager getDefault() {
		if (defaultManager == null) {
			defaultManager = new SQLManager();
			defaultManager.pluginList = PluginManager.loadPlugins(SQLPlugin.class.getName());
		}
		return defaultManager;
	}

	public String convertSQL(String sql, SQLContext context) {
		Object dbType = context.getValue("DbType", null);
		for (int i = 0; i < pluginList.size(); i++) {
			SQLPlugin plugin = (SQLPlugin) PluginManager.getPluginObject((StubObject) pluginList.get(i));
			String converted = plugin.convertSQL(sql, dbType);
			if (converted != null) sql = converted;
			converted = plugin.dialectSQL(sql, dbType);
			if (converted != null) sql = converted;
		}
		return sql;
	}
}
