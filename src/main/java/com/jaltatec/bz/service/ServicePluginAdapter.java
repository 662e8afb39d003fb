package com.jaltatec.bz.service;

import com.core.xml.StubObject;
import com.jaltatec.builder.base.util.ESPServerContext;

/**
 * A plugin of a service component: a step of the service, configured by its package item
 * (stubObject), whose attributes also set the plugin's String properties.
 */
public class ServicePluginAdapter {

	protected StubObject stubObject = null;

	public StubObject getStubObject() {
		return stubObject;
	}

	public void setStubObject(StubObject stubObject) {
		this.stubObject = stubObject;
	}

	/**
	 * All three steps do nothing by default, so a plugin overrides only the steps it takes part
	 * in. ServiceComponentAdapter calls these names unless a component picks others.
	 */
	public Object executePrepareService(ESPServerContext espContext, Object responseObject) throws Exception {
		return null;
	}

	public Object executeProcessService(ESPServerContext espContext, Object responseObject) throws Exception {
		return null;
	}

	public Object executeFinishService(ESPServerContext espContext, Object responseObject) throws Exception {
		return null;
	}
}
