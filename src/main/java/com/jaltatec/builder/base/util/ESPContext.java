package com.jaltatec.builder.base.util;

import com.jaltatec.eai.data.JParamObject;

/**
 * The context a service runs in.
 */
public abstract class ESPContext {

	/**
	 * Identifies the database of this context; null for a context that takes its parent's.
	 */
	public abstract String getDBUniqueID();

	/**
	 * ESPServerContext takes its database id from this object.
	 */
	public abstract JParamObject getParamObject();
}
