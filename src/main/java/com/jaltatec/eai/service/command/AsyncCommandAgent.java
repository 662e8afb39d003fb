package com.jaltatec.eai.service.command;

import com.core.servlet.JVMStub;
import com.jaltatec.eai.service.ParameterManager;

import java.util.List;

import org.openide.util.Lookup;

/**
 * 
 * <p>Title:命令执行代理 </p>
 *
 */
public abstract class AsyncCommandAgent {

	public static final String _AC_AGENT_MEMCACHE_ = "MEMCACHE";
	public static final String _AC_AGENT_DATABASE_ = "DATABASE";
	protected AsyncCommandManager asyncCommandManager;
	protected String acAgentType;

	public static final AsyncCommandAgent getDefault() {
		String acAgentType = ParameterManager.getDefault().getSystemParam(
				"CommandAgentType");
		// A missing or blank parameter falls back to the memcache agent.
		if (acAgentType == null || acAgentType.trim().length() == 0) {
			acAgentType = _AC_AGENT_MEMCACHE_;
		}
		// 根据LOOK返回执行器
		AsyncCommandAgent commandAgent = (AsyncCommandAgent) Lookup.getDefault().lookup(
				AsyncCommandAgent.class, acAgentType.toUpperCase());
		if (commandAgent != null) {
			commandAgent.acAgentType = acAgentType;
		}
		// May return null when no agent is registered under that name; callers that dereference
		// the result will fail.
		return commandAgent;
	}

	/**
	 * 设置异步命令执行器管理集合
	 * 
	 * @param asyncCommandManager
	 */
	public void setAsyncCommandManager(
			AsyncCommandManager asyncCommandManager) {
		this.asyncCommandManager = asyncCommandManager;
	}

	/**
	 * 获取异步命令执行器管理集合
	 * 
	 * @return
	 */
	public AsyncCommandManager getAsyncCommandManager() {
		return asyncCommandManager;
	}

	/**
	 * 注册JVM
	 * 
	 * @param jvmStub
	 * @return error message
	 * @throws Exception
	 *             exception
	 */
	public abstract Object registerJVM(JVMStub jvmStub) throws Exception;

	/**
	 * 注销JVM
	 * 
	 * @param jvmStub
	 * @return error message
	 * @throws Exception
	 *             exception
	 */
	public abstract Object unregisterJVM(JVMStub jvmStub) throws Exception;
	
	/**
	 * 获取JVM集合
	 * 
	 * @return
	 * @throws Exception
	 */
	public abstract List getJVMs() throws Exception;

	/**
	 * 获取命令集
	 * 
	 * @param jvmStub
	 * @return
	 * @throws Exception
	 *             exception
	 */
	public abstract List getCommandStubs(JVMStub jvmStub, String serverName)
			throws Exception;

	/**
	 * 执行器注册命令
	 * 
	 * @param commandStub
	 * @return error message
	 * @throws Exception
	 *             exception
	 */
	public abstract Object putCommand(CommandStub commandStub, JVMStub jvmStub,
			String serverName) throws Exception;

	/**
	 * 执行器注销命令
	 * 
	 * @param commandStub
	 * @return error message
	 * @throws Exception
	 *             exception
	 */
	public abstract Object destroyCommand(CommandStub commandStub,
			JVMStub jvmStub, String serverName) throws Exception;

	/**
	 * 注销JVM的全部命令
	 * 
	 * @param jvmStub
	 * @return error message
	 * @throws Exception
	 *             exception
	 */
	public abstract Object unregisterCommand(JVMStub jvmStub) throws Exception;

}
