package com.jaltatec.bz.service;

import com.core.xml.JBOFClass;
import com.core.xml.StubObject;
import com.jaltatec.builder.base.util.ESPServerContext;
import com.jaltatec.eai.service.ErrcodeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A component of a service: at each step (prepare, process, finish) it runs the method of its
 * plugins named for that step, the plugins in order, until one leaves an error code whose level
 * is -1 (ErrcodeManager.isBreak). A component that has a public method of the step's name taking
 * the context and the response runs that method instead, which hands on to its plugins.
 */
public class ServiceComponentAdapter {

	/**
	 * Step numbers for executeService. ServiceContainer runs them from PREPARE up to FINISH, so
	 * their order is the run order.
	 */
	public static final int PREPARE = 0;

	public static final int PROCESS = 1;

	public static final int FINISH = 2;

	protected StubObject stubObject = null;

	/**
	 * Plugins in the order they were added, which is their order in the package block.
	 * executePluginService calls them in this order.
	 */
	protected List pluginList = new ArrayList();

	protected ESPServerContext context = null;

	public StubObject getStubObject() {
		return stubObject;
	}

	public void setStubObject(StubObject stubObject) {
		this.stubObject = stubObject;
	}

	public void addPlugin(ServicePluginAdapter plugin) {
		pluginList.add(plugin);
	}

	/**
	 * The plugin method name for the prepare step. A subclass can pick another name from the
	 * context or response.
	 */
	protected String getPreparePluginServiceName(ESPServerContext espContext, Object responseObject) {
		return "executePrepareService";
	}

	protected String getRunPluginServiceName(ESPServerContext espContext, Object responseObject) {
		return "executeProcessService";
	}

	protected String getFinishPluginServiceName(ESPServerContext espContext, Object responseObject) {
		return "executeFinishService";
	}

	public Object executeService(int step, ESPServerContext espContext, Object responseObject) throws Exception {
		// Kept so that a later isBreak() reads the error code of this run's context.
		context = espContext;
		// Any step other than PREPARE or PROCESS is taken as FINISH.
		String name = step == PREPARE ? getPreparePluginServiceName(espContext, responseObject)
				: step == PROCESS ? getRunPluginServiceName(espContext, responseObject) : getFinishPluginServiceName(espContext, responseObject);
		Object[] args = { espContext, responseObject };
		// A component's own method of that name takes over the step. It must call
		// executePluginService itself for its plugins to run.
		if (JBOFClass.findMethod(getClass(), name, args) != null) return JBOFClass.CallObjectMethod(this, name, args);
		return executePluginService(name, args);
	}

	/**
	 * Runs the method name of each plugin that has it, with args; the last plugin's result.
	 */
	public Object executePluginService(String name, Object[] args) throws Exception {
		Object result = null;
		for (int i = 0; i < pluginList.size(); i++) {
			Object plugin = pluginList.get(i);
			if (JBOFClass.findMethod(plugin.getClass(), name, args) == null) continue;
			result = JBOFClass.CallObjectMethod(plugin, name, args);
			// Stops at the first plugin that leaves a breaking error code, so the later plugins do
			// not run.
			if (isBreak()) break;
		}
		return result;
	}

	public boolean isBreak() {
		// false before the first executeService call, because no context is kept until then.
		return context != null && ErrcodeManager.getDefault().isBreak(context);
	}
}
