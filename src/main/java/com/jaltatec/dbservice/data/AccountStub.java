package com.jaltatec.dbservice.data;

import com.core.xml.StubObject;

/**
 * An account: a database login on a data storage.
 */
public class AccountStub extends StubObject {

	private static final long serialVersionUID = 1L;

	public String getAccountId() {
		return getString("AccountId", null);
	}

	public String getAccountName() {
		return getString("AccountName", null);
	}

	public String getUserId() {
		return getString("UserId", null);
	}

	public String getUserpass() {
		return getString("Userpass", null);
	}

	public String getDataStorageId() {
		return getString("DataStorageId", null);
	}
}
