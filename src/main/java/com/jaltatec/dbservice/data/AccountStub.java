/*
 * Typed view of an account's StubObject attributes: each getter reads the attribute of its own
 * name with null as the default and each setter writes it, so the values live in the stub rather
 * than in fields and travel with it.
 */
package com.jaltatec.dbservice.data;

import com.core.xml.StubObject;

/**
 * An account: a database login (UserId, Userpass) on a data storage, with a copy of the
 * storage's type, host, port and charset, and an optional JDBC URL (DBURL).
 */
public class AccountStub extends StubObject {

	private static final long serialVersionUID = 1L;

	public String getAccountId() {
		return getString("AccountId", null);
	}

	public void setAccountId(String value) {
		setString("AccountId", value);
	}

	public String getAccountName() {
		return getString("AccountName", null);
	}

	public void setAccountName(String value) {
		setString("AccountName", value);
	}

	public String getUserId() {
		return getString("UserId", null);
	}

	public void setUserId(String value) {
		setString("UserId", value);
	}

	/**
	 * Stored and returned as given, like every other attribute; nothing here transforms the text.
	 */
	public String getUserpass() {
		return getString("Userpass", null);
	}

	public void setUserpass(String value) {
		setString("Userpass", value);
	}

	public String getDataStorageId() {
		return getString("DataStorageId", null);
	}

	public void setDataStorageId(String value) {
		setString("DataStorageId", value);
	}

	/**
	 * The storage type, name, host, port and charset are attributes of the account itself; nothing
	 * here keeps them in step with the DataStorageStub named by DataStorageId.
	 */
	public String getDataStorageType() {
		return getString("DataStorageType", null);
	}

	public void setDataStorageType(String value) {
		setString("DataStorageType", value);
	}

	public String getDataStorageName() {
		return getString("DataStorageName", null);
	}

	public void setDataStorageName(String value) {
		setString("DataStorageName", value);
	}

	public String getDataStorageHost() {
		return getString("DataStorageHost", null);
	}

	public void setDataStorageHost(String value) {
		setString("DataStorageHost", value);
	}

	/**
	 * Kept as text; no check is made that it is a number.
	 */
	public String getDataStoragePort() {
		return getString("DataStoragePort", null);
	}

	public void setDataStoragePort(String value) {
		setString("DataStoragePort", value);
	}

	public String getDataStorageCharset() {
		return getString("DataStorageCharset", null);
	}

	public void setDataStorageCharset(String value) {
		setString("DataStorageCharset", value);
	}

	public String getDataSource() {
		return getString("DataSource", null);
	}

	public void setDataSource(String value) {
		setString("DataSource", value);
	}

	/**
	 * Null when the account carries no URL.
	 */
	public String getDBURL() {
		return getString("DBURL", null);
	}

	public void setDBURL(String value) {
		setString("DBURL", value);
	}

	/**
	 * Untyped and read-only here: it returns whatever object the stub holds under DBAttr, or null.
	 */
	public Object getDBAttr() {
		return getObject("DBAttr", null);
	}
}
