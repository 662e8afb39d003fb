/*
 * Empty metadata node built through getInstance, adding nothing to its base.
 */
package com.jaltatec.service.meta.db;

import com.jaltatec.service.meta.base.MetaObject;

public class DctrlglMetadata extends MetaObject {
	protected DctrlglMetadata() {
		super();
		
	}

	public static DctrlglMetadata getInstance() {
		return new DctrlglMetadata();
	}
}
