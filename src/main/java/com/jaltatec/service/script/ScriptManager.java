package com.jaltatec.service.script;

import bsh.Interpreter;

/**
 * Runs BeanShell scripts with named objects bound, and the script functions of Scriptable
 * objects.
 */
public class ScriptManager {

	/**
	 * Each manager has its own interpreter, and getInstance always makes a new one, so bindings
	 * set on one manager are not seen by another.
	 */
	protected Interpreter interpreter = new Interpreter();

	public static ScriptManager getInstance() {
		return new ScriptManager();
	}

	public void setObject(String name, Object value) throws Exception {
		interpreter.set(name, value);
	}

	public void removeObject(String name) throws Exception {
		interpreter.unset(name);
	}

	/**
	 * The value of the script's last statement.
	 */
	public Object runScriptText(String script) throws Exception {
		return interpreter.eval(script);
	}

	/**
	 * Runs the script of scriptable's function; null when it has none.
	 */
	public Object runFunction(Object scriptable, String functionName) throws Exception {
		// scriptable must implement Scriptable. The function runs in this manager's interpreter
		// with its current bindings.
		ScriptObject scripts = ((Scriptable) scriptable).getScriptObject();
		String script = scripts == null ? null : scripts.getFunction(functionName);
		return script == null ? null : runScriptText(script);
	}
}
