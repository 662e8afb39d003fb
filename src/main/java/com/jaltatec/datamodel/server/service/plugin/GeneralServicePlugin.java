/*
 * Runs the prepare, process and finish phases of a general service as script functions. Each phase
 * first makes sure the server context has a ScriptManager. It then passes the context and response
 * object, named serverContext and webResponse, together with its own method name to
 * ServiceScriptUtil.runComponentFunction, and returns null. The Scriptable methods mirror
 * GenDataServicePlugin: only getScriptObject returns a value.
 */
package com.jaltatec.datamodel.server.service.plugin;

import com.jaltatec.builder.base.util.ESPServerContext;
import com.jaltatec.bz.service.ServicePluginAdapter;
import com.jaltatec.bz.service.server.ServiceScriptUtil;
import com.jaltatec.service.script.ScriptManager;
import com.jaltatec.service.script.ScriptObject;
import com.jaltatec.service.script.Scriptable;

public class GeneralServicePlugin extends ServicePluginAdapter implements Scriptable {
	public Object executePrepareService(ESPServerContext espContext,Object responseObject) throws Exception{
		ScriptManager scriptManager = espContext.getScriptManager();
		// A context with no ScriptManager gets one from ScriptManager.getInstance before the
		// script runs; an existing manager is kept as is.
		if(scriptManager == null){
			espContext.setScriptManager(ScriptManager.getInstance());	
		}
		// These arguments pass the whole server context and the response, unlike the DMContext and
		// data model used by GenDataServicePlugin.
		String [] paramNames = {"serverContext","webResponse"};
		Object [] paramValues = {espContext,responseObject};
		ServiceScriptUtil.runComponentFunction(espContext, this, "executePrepareService", paramNames, paramValues);
		return null;
	}
	
	/**
	 * Same steps as the prepare phase, under the process method name.
	 */
	public Object executeProcessService(ESPServerContext espContext,Object responseObject) throws Exception{
		ScriptManager scriptManager = espContext.getScriptManager();
		if(scriptManager == null){
			espContext.setScriptManager(ScriptManager.getInstance());	
		}
		String [] paramNames = {"serverContext","webResponse"};
		Object [] paramValues = {espContext,responseObject};
		ServiceScriptUtil.runComponentFunction(espContext, this, "executeProcessService", paramNames, paramValues);
		return null;
	}
	
	/**
	 * Same steps as the prepare phase, under the finish method name.
	 */
	public Object executeFinishService(ESPServerContext espContext,Object responseObject) throws Exception{
		ScriptManager scriptManager = espContext.getScriptManager();
		if(scriptManager == null){
			espContext.setScriptManager(ScriptManager.getInstance());	
		}
		String [] paramNames = {"serverContext","webResponse"};
		Object [] paramValues = {espContext,responseObject};
		ServiceScriptUtil.runComponentFunction(espContext, this, "executeFinishService", paramNames, paramValues);
		return null;
	}
	
	@Override
	public void initScript(ScriptManager scriptManager) {
	}
	@Override
	public void finishScript(ScriptManager scriptManager) {
	}
	@Override
	public ScriptObject getScriptObject() {
		return ServiceScriptUtil.getFormFunctionObject(this);
	}
	@Override
	public Object getScriptKey() {
		return null;
	}
	@Override
	public Object getScriptInstance() {
		return null;
	}
	/**
	 * Returns null; the manager is stored on the context instead.
	 */
	@Override
	public ScriptManager getScriptManager() {
		return null;
	}
	
}
