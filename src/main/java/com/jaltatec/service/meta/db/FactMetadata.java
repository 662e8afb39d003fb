/*
 * Fact node holding one protected table reference, null on creation, which other packages read
 * only through the getter.
 */
package com.jaltatec.service.meta.db;

import com.jaltatec.service.meta.base.MetaObject;

public class FactMetadata extends MetaObject {
	protected FactMetadata() {
		super();
		
	}

	public static FactMetadata getInstance() {
		return new FactMetadata();
	}

	protected TableMetadata tableMetadata = null;

	public TableMetadata getTableMetadata() {
		return tableMetadata;
	}

	
	
}
