/*
 * Typed view of a data storage's StubObject attributes: getters read the attribute of their own
 * name with null as the default and setters write it. Beside the single-server fields, it reads a
 * cluster flag, a load-balance switch and a comma-separated address list that it parses into one
 * host and port stub per entry.
 */
package com.jaltatec.dbservice.data;

import com.core.xml.StubObject;

/**
 * A data storage: a database server (DBType, DBHost, DBPort), its database and an optional JNDI
 * data source.
 */
public class DataStorageStub extends StubObject {

	private static final long serialVersionUID = 1L;

	public String getDataStorageId() {
		return getString("DataStorageId", null);
	}

	public void setDataStorageId(String value) {
		setString("DataStorageId", value);
	}

	public String getDataStorageName() {
		return getString("DataStorageName", null);
	}

	public void setDataStorageName(String value) {
		setString("DataStorageName", value);
	}

	public String getDBType() {
		return getString("DBType", null);
	}

	public void setDBType(String value) {
		setString("DBType", value);
	}

	public String getDBHost() {
		return getString("DBHost", null);
	}

	public void setDBHost(String value) {
		setString("DBHost", value);
	}

	public String getDBPort() {
		return getString("DBPort", null);
	}

	public void setDBPort(String value) {
		setString("DBPort", value);
	}

	public String getDataBaseName() {
		return getString("DataBaseName", null);
	}

	public void setDataBaseName(String value) {
		setString("DataBaseName", value);
	}

	public String getDBUser() {
		return getString("DBUser", null);
	}

	public void setDBUser(String value) {
		setString("DBUser", value);
	}

	public String getDataSource() {
		return getString("DataSource", null);
	}

	public void setDataSource(String value) {
		setString("DataSource", value);
	}

	public String getJDBCUrl() {
		return getString("JDBCUrl", null);
	}

	public void setJDBCUrl(String value) {
		setString("JDBCUrl", value);
	}

	/**
	 * Whether the database is a cluster (DBCluster "1") reached through getDBAddressList().
	 */
	public boolean isDBCluster() {
		// Only the exact text "1" counts; a missing value, "true" or " 1" all give false.
		return "1".equals(getString("DBCluster", null));
	}

	public String getDBLoadBalance() {
		// "on" when the attribute is missing; no other value is checked here.
		return getString("DBLoadBalance", "on");
	}

	/**
	 * The cluster's addresses, from DBAddressList "host:port,host:port", each a stub of ${host}
	 * and ${port}.
	 */
	public java.util.ArrayList getDBAddressList() {
		java.util.ArrayList list = new java.util.ArrayList();
		// For "db1:5432,,db2:5433" the split gives three parts; the empty middle one is skipped
		// and the others become host db1 port 5432 and host db2 port 5433, while a missing
		// attribute gives an empty list.
		String addresses = getString("DBAddressList", "");
		for (String address : addresses.split(",")) {
			if (address.trim().length() == 0) continue;
			StubObject stub = new StubObject();
			// lastIndexOf leaves earlier colons in the host; an entry with no colon makes the
			// index -1 and substring throws.
			stub.setString("${host}", address.substring(0, address.lastIndexOf(':')).trim());
			stub.setString("${port}", address.substring(address.lastIndexOf(':') + 1).trim());
			list.add(stub);
		}
		return list;
	}
}
