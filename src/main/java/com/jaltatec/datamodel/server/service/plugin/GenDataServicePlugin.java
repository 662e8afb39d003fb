/*
 * Plugin side of the generated data service. Each phase method names its two arguments dmContext
 * and dataModel. It then passes them, with its own method name, to
 * ServiceScriptUtil.runComponentFunction and returns null whatever that call produces. Among the
 * Scriptable methods, only getScriptObject returns something: an object that
 * ServiceScriptUtil.getFormFunctionObject builds from this plugin.
 */
package com.jaltatec.datamodel.server.service.plugin;

import com.jaltatec.bz.service.ServicePluginAdapter;
import com.jaltatec.bz.service.server.ServiceScriptUtil;
import com.jaltatec.datamodel.EFDataModel;
import com.jaltatec.datamodel.server.DMContext;
import com.jaltatec.service.script.ScriptManager;
import com.jaltatec.service.script.ScriptObject;
import com.jaltatec.service.script.Scriptable;

public class GenDataServicePlugin extends ServicePluginAdapter implements
		Scriptable {

	public Object dataServieFinishFunction(DMContext dmContext,
			EFDataModel dataModel) throws Exception{
		// paramNames and paramValues pair by index, so both arrays must keep the same order and
		// length.
		String [] paramNames = {"dmContext","dataModel"};
		Object [] paramValues = {dmContext,dataModel};
		// The function name passed here matches the name DataServiceComponent forwards under for
		// the finish phase.
		ServiceScriptUtil.runComponentFunction(dmContext, this, "dataServieFinishFunction", paramNames, paramValues);
		return null;
	}

	public Object dataServiePrepareFunction(DMContext dmContext,
			EFDataModel dataModel) throws Exception {
		String [] paramNames = {"dmContext","dataModel"};
		Object [] paramValues = {dmContext,dataModel};
		ServiceScriptUtil.runComponentFunction(dmContext, this, "dataServiePrepareFunction", paramNames, paramValues);
		return null;
	}
	
	public Object dataServieRunFunction(DMContext dmContext, EFDataModel dataModel) throws Exception {
		String [] paramNames = {"dmContext","dataModel"};
		Object [] paramValues = {dmContext,dataModel};
		ServiceScriptUtil.runComponentFunction(dmContext, this, "dataServieRunFunction", paramNames, paramValues);
		return null;
	}
	
	/**
	 * No per-manager setup or teardown is done.
	 */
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
	/**
	 * The key, instance and manager are all reported as null.
	 */
	@Override
	public Object getScriptKey() {
		return null;
	}
	@Override
	public Object getScriptInstance() {
		return null;
	}
	@Override
	public ScriptManager getScriptManager() {
		return null;
	}

}
