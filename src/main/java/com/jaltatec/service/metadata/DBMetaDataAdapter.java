package com.jaltatec.service.metadata;

import com.core.xml.StubObject;

/**
 * The metadata of one database object; a database kind overrides what it can read.
 */
public class DBMetaDataAdapter implements DBMetaData {

	/**
	 * Defaults are type 0 and null for everything else, so callers must treat null as nothing
	 * read.
	 */
	public int getObjectType() {
		return 0;
	}

	public String getObjectID() {
		return null;
	}

	public StubObject getObjectInfo() {
		return null;
	}

	public StubObject[] getObjectColumns() {
		return null;
	}

	public StubObject[] getObjectTriggers() {
		return null;
	}

	public StubObject[] getObjectIndexs() {
		return null;
	}

	public StubObject[] getObjectKeys() {
		return null;
	}

	public StubObject getDCTInfo() {
		return null;
	}

	public StubObject getFCTInfo() {
		return null;
	}
}
