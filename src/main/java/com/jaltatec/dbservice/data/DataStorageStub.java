package com.jaltatec.dbservice.data;

import com.core.xml.StubObject;

/**
 * A data storage: a database server and database.
 */
public class DataStorageStub extends StubObject {

	private static final long serialVersionUID = 1L;

	public String getDataStorageId() {
		return getString("DataStorageId", null);
	}

	public String getDBType() {
		return getString("DBType", null);
	}

	public String getDBHost() {
		return getString("DBHost", null);
	}

	public String getDBPort() {
		return getString("DBPort", null);
	}

	public String getDataBaseName() {
		return getString("DataBaseName", null);
	}

	public String getDBUser() {
		return getString("DBUser", null);
	}

	public String getDataSource() {
		return getString("DataSource", null);
	}
}
