/*
 * Turns a driver type and connection settings held in a StubObject into an EnterpriseDatabase
 * configured with a connection descriptor. getDatabase(StubObject) reads the ${type} entry, finds
 * the matching driver through DatabaseDriverManager, and returns null when none matches. The
 * two-argument form fills the driver's URL template from the stub and sets the driver class. A
 * single default instance is created on the first getDefault call and reused afterwards.
 */
package com.jaltatec.service.edb;

import com.borland.dx.sql.dataset.ConnectionDescriptor;
import com.core.xml.StubObject;
import com.jaltatec.service.jdbc.DatabaseDriver;
import com.jaltatec.service.jdbc.DatabaseDriverManager;

public class DatabaseManager {
	protected static DatabaseManager defaultDatabaseManager = null;

	public static DatabaseManager getDefault() {
		if (defaultDatabaseManager == null) {
			defaultDatabaseManager = new DatabaseManager();
		}
		return defaultDatabaseManager;
	}

	// 根据类型 获得数据库实例
	public EnterpriseDatabase getDatabase(StubObject stubObject) {
		EnterpriseDatabase ed = null;
		String type = null;
		DatabaseDriver databaseDriver = null;
		type = stubObject.getString("${type}", null);
		databaseDriver = DatabaseDriverManager.getDefault()
				.findDatabaseDriver(type);
		if (databaseDriver != null) {
			ed = getDatabase(databaseDriver, stubObject);
		}
		return ed;
	}

	// 根据数据库的驱动和 连接的结构
	public EnterpriseDatabase getDatabase(DatabaseDriver databaseDriver,
			StubObject stubObject) {
		EnterpriseDatabase ed = null;
		ConnectionDescriptor cd = null;
		String jdbcUrl = databaseDriver.getJdbcUrl();
		jdbcUrl = getJdbcUrl(jdbcUrl, stubObject);
		cd = new ConnectionDescriptor(jdbcUrl);
		String jdbcDriver = databaseDriver.getJdbcClass();
		cd.setDriver(jdbcDriver);
		ed = new EnterpriseDatabase();
		ed.setConnection(cd);
		return ed;
	}

	/**
	 * 得到 jdbcUrl地址
	 * 
	 * @param jdbcUrl
	 *            含有 ${host}、${port}、${database} 占位符的地址模板
	 * @param stubObject
	 *            提供占位符取值的参数
	 */
	private static String getJdbcUrl(String jdbcUrl, StubObject stubObject) {
		String result = jdbcUrl;
		String oldString = null;
		String newString = null;
		oldString = "${host}";
		newString = stubObject.getString(oldString, null);
		result = result.replace(oldString, newString);
		oldString = "${port}";
		newString = stubObject.getString(oldString, null);
		result = result.replace(oldString, newString);
		oldString = "${database}";
		newString = stubObject.getString(oldString, null);
		result = result.replace(oldString, newString);
		return result;
	}
}
