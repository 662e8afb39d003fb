/*
 * Service plugin that runs this JVM's pending asynchronous commands. It copies the "commands"
 * request parameter into the context, where AsyncCommandManager.executeCommands reads it as a
 * comma-separated filter. It then prints each command's result with the run time and this JVM's
 * GUID.
 */
package com.jaltatec.eai.service.command;

import com.core.servlet.JVMStub;
import com.jaltatec.builder.base.util.ESPServerContext;
import com.jaltatec.datamodel.server.service.plugin.GeneralServicePlugin;

import java.text.SimpleDateFormat;
import java.util.Map;

/**
 * 
 * <p>Title:异步执行命令 </p>
 *
 */
public class AsyncCommandExecutor extends GeneralServicePlugin {

	@Override
	public Object executeProcessService(ESPServerContext espContext,
			Object responseObject) throws Exception {
		if (AsyncCommandManager.getDefault() == null) {
			return null;
		}
		// 命令执行时间
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(System.currentTimeMillis());
		// 根据 命令CODE 取值
		String comm = espContext.getParamObject().GetValueByParamName(
				"commands", "");
		// The empty-string default makes executeCommands run every pending command, because a
		// blank filter is ignored there.
		espContext.putString("commands", comm);
		//执行命令
		Map result = AsyncCommandManager.getDefault().executeCommands(
				espContext);

		JVMStub jvmStub = AsyncCommandManager.getDefault().getJVMStub();
		// 输出执行结果
		Object[] keys = result.keySet().toArray();

		// Keys are command names, so when two commands share a name only the last result is
		// printed.
		for (int i = 0; keys != null && i < keys.length; i++) {
			String command = (String)keys[i];
			Object mess = result.get(command);
			System.out.println("- |||| command result: " + time + "["
					+ command + "@" + jvmStub.getGUID() + ":" + mess + "]");
		}
		return null;
	}
}
