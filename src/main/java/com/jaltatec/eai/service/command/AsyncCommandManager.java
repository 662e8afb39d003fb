/*
 * Lazily created singleton that pairs this JVM's identity (a JVMStub) with the AsyncCommandAgent
 * chosen through Lookup, and runs queued commands. initAsyncCommandManager loads the
 * IAsyncCommandCtrl plugins, registers the JVM with the agent and adds a shutdown hook that
 * unregisters the JVM and its commands. executeCommands then fetches the stored CommandStubs for
 * each server name, optionally filters them by name, hands each one to the plugin whose "command"
 * matches, and destroys it. Until init has filled commandCtrlList, every command yields a null
 * result but is still destroyed.
 */
package com.jaltatec.eai.service.command;

import com.core.servlet.JVMStub;
import com.core.xml.StubObject;
import com.jaltatec.builder.base.util.ESPServerContext;
import com.jaltatec.eai.EAI;
import com.jaltatec.plugin.PluginManager;
import com.jaltatec.util.GUID;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * <p>Title:管理异步命令 </p>
 *
 */
public class AsyncCommandManager {

	protected static AsyncCommandManager asyncCommandManager;
	protected AsyncCommandAgent asyncCommandAgent;
	protected List commandCtrlList;
	protected JVMStub jvmStub;

	protected AsyncCommandManager() {
	}

	public static AsyncCommandManager getDefault() {
		if (asyncCommandManager == null) {
			asyncCommandManager = new AsyncCommandManager();
			// The identity is fixed once, when the singleton is created, and reused for every
			// later agent call.
			asyncCommandManager.jvmStub = initJVMStub();
			asyncCommandManager.asyncCommandAgent = AsyncCommandAgent
					.getDefault();
			asyncCommandManager.asyncCommandAgent
					.setAsyncCommandManager(asyncCommandManager);
		}
		return asyncCommandManager;
	}

	public JVMStub getJVMStub() {
		return this.jvmStub;
	}

	/**
	 * 初始化AsyncCommandManager
	 */
	public void initAsyncCommandManager() {

		// 1.加载订阅命令执行器实现类（自定义）
		commandCtrlList = PluginManager
				.loadPlugins(IAsyncCommandCtrl.class.getName());
		// 2.注册JVM
		try {
			// Agent methods report failure by returning a non-null message rather than throwing;
			// turning it into an exception sends it down the same logging path.
			Object mess = getAsyncCommandAgent().registerJVM(jvmStub);
			if (mess != null) {
				throw new Exception(mess.toString());
			}
			System.out.println("- |||| register JVM[" + jvmStub.getGUID()
					+ "] success.");
		} catch (Exception ex) {
			System.out.println("- |||| register JVM[" + jvmStub.getGUID()
					+ "] exceptioned." + ex.getLocalizedMessage());
			ex.printStackTrace();
		}
		// 3.注册JVM钩子
		Runtime.getRuntime().addShutdownHook(new Thread() {
			// Runs at JVM exit; unregisterCommand is reached only when unregisterJVM returned
			// null.
			public void run() {
				try {
					Object mess = getAsyncCommandAgent().unregisterJVM(
							jvmStub);
					if (mess != null) {
						throw new Exception(mess.toString());
					}
					System.out.println("- |||| unregister JVM success.");
					// 注销命令
					getAsyncCommandAgent().unregisterCommand(jvmStub);
				} catch (Exception ex) {
					System.out.println("- |||| unregister JVM exceptioned."
							+ ex.getLocalizedMessage());
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * A JVMStub published in the EAI environment under "JVMStub" wins; otherwise a random GUID is
	 * used, so each start gets a new identity.
	 */
	protected static JVMStub initJVMStub() {
		// 从环境中获取JVMStub
		JVMStub jvmStub = (JVMStub) EAI.getEnv(
				"JVMStub", null);
		if (jvmStub != null) {
			return jvmStub;
		}
		jvmStub = new JVMStub();
		jvmStub.setGUID(GUID.randomGUID().toString());
		jvmStub.setHOST(AsyncCommandUtil.getHostAddress());
		jvmStub.setServerName(AsyncCommandUtil.getServerName());
		return jvmStub;
	}

	public AsyncCommandAgent getAsyncCommandAgent() {
		return asyncCommandAgent;
	}

	/**
	 * 获取命令集
	 * 
	 * @param espContext
	 * @param jvmStub
	 * @param serverName
	 * @return
	 * @throws Exception
	 */
	public List getCommands(ESPServerContext espContext, JVMStub jvmStub,
			String serverName) throws Exception {
		List commandStubs = getAsyncCommandAgent().getCommandStubs(jvmStub,
				serverName);
		return commandStubs;
	}

	/**
	 * 执行异步命令
	 * 
	 * @param espContext
	 * @throws Exception
	 */
	public Map executeCommands(ESPServerContext espContext)
			throws Exception {
		// Example: "sync,flush" becomes the filter ["SYNC","FLUSH"]; command names are upper-cased
		// before comparison, so matching ignores case. Split does not trim, so " flush" keeps its
		// leading space and would not match.
		String commandString = espContext.getString("commands", null);
		boolean limitCommand = commandString != null
				&& commandString.trim().length() > 0;
		String[] commands = null;
		if (limitCommand) {
			commands = commandString.toUpperCase().split(",");
		}

		Map result = new HashMap();
		// 把服务JVM拆分成多个
		String[] serverNames = this.jvmStub.getServerName();
		for (int j = 0; serverNames != null && j < serverNames.length; j++) {
			// 1.获取命令 暂只支持，单一serverName模式，不支持多应用共享JVM
			List dataSet = getCommands(espContext, this.jvmStub,
					serverNames[j]);
			// 2.执行命令
			for (int i = 0; dataSet != null && i < dataSet.size(); i++) {
				CommandStub command = (CommandStub) dataSet.get(i);

				if (commands != null
						&& commands.length > 0
						&& !Arrays.asList(commands).contains(
								command.getCommand().toUpperCase())) {
					// 不在定义范围内
					continue;
				}
				// 3.执行命令
				Object mess = executeCommand(espContext, command);
				// A later command with the same name overwrites the earlier result.
				result.put(command.getCommand(), mess);
				// 4.销毁命令
				getAsyncCommandAgent().destroyCommand(command, this.jvmStub,
						serverNames[j]);
			}
		}
		return result;
	}

	/**
	 * 执行命令
	 * 
	 * @param command
	 * @return
	 * @throws Exception
	 */
	public Object executeCommand(ESPServerContext espContext, CommandStub command)
			throws Exception {
		if (command == null) {
			return null;
		}
		// 循环订阅的命令执行器实现列表
		for (int i = 0; this.commandCtrlList != null
				&& i < this.commandCtrlList.size(); i++) {
			StubObject stubObject = (StubObject) this.commandCtrlList.get(i);
			// The first plugin whose "command" entry matches, ignoring case, handles the command;
			// if none matches, the method returns null.
			if (command.getCommand().equalsIgnoreCase(
					stubObject.getString("command", ""))) {
				// 找到处理器
				IAsyncCommandCtrl commCtrl = (IAsyncCommandCtrl) stubObject
						.getPluginObject();
				return commCtrl.executeCommand(espContext, command);
			}
		}
		return null;
	}

}
