package com.jaltatec.eai.data;

import org.openide.util.Lookup;

/**
 * The transforms of requests and responses; getDefault is the registered implementation.
 */
public abstract class TransformManager implements Transform {

	protected static TransformManager defaultManager = null;

	public static synchronized TransformManager getDefault() {
		// Looked up once. If no implementation is registered, this stays null and the lookup
		// repeats on every call.
		if (defaultManager == null) defaultManager = Lookup.getDefault().lookup(TransformManager.class);
		return defaultManager;
	}
}
