/*
 * Default context builder, used by ServiceContainer when the service item names no contextBuilder:
 * it wraps the call's objects in an ESPServerContext, makes no response object and does nothing
 * when the run ends.
 */
package com.jaltatec.bz.service;

import com.jaltatec.builder.base.util.ESPServerContext;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.sql.JConnection;

/**
 * Makes the context and the response object of a service run, and ends the context.
 */
public class ServiceContextBuilder {

	public Object createResponse(ESPServerContext espContext) throws Exception {
		// Null here, so ServiceContainer's fallback of setting the response leaves whatever the
		// components put on the context.
		return null;
	}

	/**
	 * ServiceContainer calls this in a finally block, so it runs even when a step throws.
	 */
	protected void finishContext(ESPServerContext espContext, Object response) {
	}

	protected ESPServerContext newContext(JParamObject paramObject, JConnection connection, Object dataObject,
			Object customObject, Object addinObject, int runType) throws Exception {
		// runType is not used here; connection is null when the service item sets connection to
		// "0".
		ESPServerContext context = ESPServerContext.getInstance(paramObject, connection);
		context.setDataObject(dataObject);
		context.setCustomObject(customObject);
		context.setAddinObject(addinObject);
		return context;
	}
}
