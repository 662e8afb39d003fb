/*
 * Key node built through getInstance, adding nothing to its base.
 */
package com.jaltatec.service.meta.db;

import com.jaltatec.service.meta.base.MetaObject;

public class KeyMetadata extends MetaObject {
	protected KeyMetadata() {
		super();

	}

	public static KeyMetadata getInstance() {
		return new KeyMetadata();
	}
}
