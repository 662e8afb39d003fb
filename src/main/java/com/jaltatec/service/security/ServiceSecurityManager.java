package com.jaltatec.service.security;

import com.jaltatec.service.command.Command;
import com.jaltatec.service.command.CommandException;

import java.util.List;
import java.util.Vector;

/**
 * The functions of the registered commands, and the check before a command runs: its function
 * must be registered and, when the caller gives the functions the user holds (a List of
 * function stubs or ids, or a SecurityContext's list), held by the user.
 */
public class ServiceSecurityManager {

	private static final ServiceSecurityManager DEFAULT = new ServiceSecurityManager();

	/**
	 * Registration skips a function already present by equals, so each function is listed once.
	 */
	protected List functionList = new Vector();

	public static ServiceSecurityManager getDefault() {
		return DEFAULT;
	}

	public void registryFunction(FunctionStubObject function) {
		if (function != null && !functionList.contains(function)) functionList.add(function);
	}

	public void checkPermission(Object userFunctions, Command command) throws CommandException {
		FunctionStubObject function = command.getFunction();
		// A command without a function is refused as unregistered.
		if (function == null || !functionList.contains(function)) {
			throw new CommandException("功能未注册: " + (function == null ? null : function.getID()));
		}
		// The user may hold the function stub itself or its id. A userFunctions that is not a
		// List, null included, skips this check, so only registration is enforced.
		if (userFunctions instanceof List && !((List) userFunctions).contains(function)
				&& !((List) userFunctions).contains(function.getID())) {
			throw new CommandException("没有功能权限: " + function.getID());
		}
	}
}
