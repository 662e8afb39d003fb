/*
 * Index node built through getInstance, adding nothing to its base.
 */
package com.jaltatec.service.meta.db;

import com.jaltatec.service.meta.base.MetaObject;

public class IndexMetadata extends MetaObject {
	protected IndexMetadata() {
		super();

	}

	public static IndexMetadata getInstance() {
		return new IndexMetadata();
	}
}
