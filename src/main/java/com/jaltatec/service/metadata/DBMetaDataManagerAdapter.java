package com.jaltatec.service.metadata;

/**
 * Reads the metadata of database objects; a database kind overrides it.
 */
public class DBMetaDataManagerAdapter {

	public DBMetaData[] getDBMetaData(Object[] OBJ_IDS) {
		// Null rather than an empty array when a database kind does not override this.
		return null;
	}
}
