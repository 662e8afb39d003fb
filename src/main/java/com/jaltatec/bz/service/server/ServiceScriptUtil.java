package com.jaltatec.bz.service.server;

import com.core.xml.StubObject;
import com.jaltatec.builder.base.util.ESPServerContext;
import com.jaltatec.bz.service.ServicePluginAdapter;
import com.jaltatec.service.script.ScriptManager;
import com.jaltatec.service.script.ScriptObject;
import com.jaltatec.service.script.ScriptObjectAdapter;

import java.util.Iterator;
import java.util.Map;

/**
 * Script functions of service plugins: a plugin's package item holds the script of a function
 * under the function's name.
 */
public class ServiceScriptUtil {

	/**
	 * Runs the plugin's script function fn with the values bound to the names, on the context's
	 * script manager.
	 */
	public static Object runComponentFunction(ESPServerContext espContext, Object plugin, String fn, String[] names,
			Object[] values) throws Exception {
		ScriptManager scriptManager = espContext.getScriptManager();
		// The first call on a context creates its script manager and keeps it there, so later
		// calls on the same context share it.
		if (scriptManager == null) {
			scriptManager = ScriptManager.getInstance();
			espContext.setScriptManager(scriptManager);
		}
		// names and values pair by index, so values needs at least as many entries as names.
		for (int i = 0; i < names.length; i++) scriptManager.setObject(names[i], values[i]);
		try {
			return scriptManager.runFunction(plugin, fn);
		} finally {
			// Removed even when the function throws, so these bindings do not carry into the next
			// call on this manager.
			for (int i = 0; i < names.length; i++) scriptManager.removeObject(names[i]);
		}
	}

	/**
	 * Every String attribute of the plugin's item becomes a METHOD script under the attribute's
	 * name. A plugin without an item gives the script object with nothing added.
	 */
	public static ScriptObject getFormFunctionObject(Object plugin) {
		ScriptObject scripts = ScriptObjectAdapter.getScriptObject();
		StubObject stub = plugin instanceof ServicePluginAdapter ? ((ServicePluginAdapter) plugin).getStubObject() : null;
		for (Iterator it = stub == null ? null : stub.getStubTable().entrySet().iterator(); it != null && it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (entry.getValue() instanceof String) scripts.setScript("METHOD", entry.getKey().toString(), (String) entry.getValue());
		}
		return scripts;
	}
}
