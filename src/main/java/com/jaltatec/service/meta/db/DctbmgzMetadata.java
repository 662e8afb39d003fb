/*
 * Empty metadata node built through getInstance; DBMetadataManager passes one to a hook to fill.
 */
package com.jaltatec.service.meta.db;

import com.jaltatec.service.meta.base.MetaObject;

public class DctbmgzMetadata extends MetaObject {
	protected DctbmgzMetadata() {
		super();
		
	}

	public static DctbmgzMetadata getInstance() {
		return new DctbmgzMetadata();
	}
}
