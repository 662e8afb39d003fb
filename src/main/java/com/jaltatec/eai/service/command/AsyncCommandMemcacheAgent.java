/*
 * Keeps async command state in memcached. Each JVM's stub is stored under ASYNC_JVMSTUB_<GUID> and
 * its pending CommandStub list under ASYNC_COMMAND_<GUID>. A shared counter ASYNC_JVM_COUNTER
 * gives each registering JVM the next number, and the JVM's GUID is recorded under
 * ASYNC_JVM_COUNTER<n>. putCommand and destroyCommand read the whole list, change it and write it
 * back with a two-hour expiry through updateMemcache. The serverName argument does not enter the
 * key, so each JVM has a single list.
 */
package com.jaltatec.eai.service.command;

import com.core.servlet.JVMStub;
import com.danga.MemCached.MemCachedClient;
import com.jaltatec.eai.service.MemCachedManager;
import com.jaltatec.eai.service.MemCachedUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * <p>Title:基于MEMCACHE的异步命令执行器 </p>
 * <p>Description: 当前JVM服务只支持一个serverName。</p>
 *
 */
public class AsyncCommandMemcacheAgent extends AsyncCommandAgent {

	public static final String _COMMAND_KEY_ = "ASYNC_COMMAND";
	public static final String _JVMSTUB_KEY_ = "ASYNC_JVMSTUB";
	public static final String _ASYNC_JVM_COUNTER_ = "ASYNC_JVM_COUNTER";
	/**
	 * 2*60*60*1000 = 7,200,000 ms, two hours, which getExpiredDate adds to the current time.
	 */
	public static final int _EXPIRED_TIME_ = 2 * 60 * 60 * 1000;

	/**
	 * Stays -1 until this instance takes a number, so the first check looks up the key
	 * ASYNC_JVM_COUNTER-1.
	 */
	protected long jvmCounter = -1;

	@Override
	public Object destroyCommand(CommandStub commandStub, JVMStub jvmStub,
			String serverName) throws Exception {
		List commandStubs = getCommandStubs(jvmStub, serverName);
		int index = AsyncCommandUtil.containCommandStub(commandStubs,
				commandStub);
		// A negative index means the command is absent; the list is then written back unchanged
		// and its expiry renewed.
		if (index >= 0) {
			commandStubs.remove(index);
		}
		// 更新MEMCACHE
		if (!updateMemcache(getCommandStubKey(jvmStub, serverName),
				commandStubs, true)) {
			return "删除COMMAND失败,欲知详情请查看应用日志.";
		}
		return null;
	}

	@Override
	public Object putCommand(CommandStub commandStub, JVMStub jvmStub,
			String serverName) throws Exception {
		List commandStubs = getCommandStubs(jvmStub, serverName);
		int index = AsyncCommandUtil.containCommandStub(commandStubs,
				commandStub);
		// Only an absent command is appended, so calling this twice with the same stub keeps one
		// copy.
		if (index == -1) {
			commandStubs.add(commandStub);
		}
		// 更新MEMCACHE
		if (!updateMemcache(getCommandStubKey(jvmStub, serverName),
				commandStubs, true)) {
			return "增加COMMAND失败,欲知详情请查看应用日志.";
		}
		return null;
	}

	@Override
	public Object registerJVM(JVMStub jvmStub) throws Exception {
		String jvmStubKey = AsyncCommandMemcacheAgent._JVMSTUB_KEY_ + "_"
				+ jvmStub.getGUID();
		MemCachedClient memcacheClient = MemCachedManager.getDefault()
				.getMemCached();
		if (memcacheClient != null) {
			// 如果JVM没变化,不更新.
			if (memcacheClient.keyExists(jvmStubKey)) {
				return null;
			}
			boolean success = memcacheClient.set(jvmStubKey, jvmStub);
			if (!success) {
				return "注册JVM失败,欲知详情请查看应用日志.";
			}

			//新JVM生成加入自己的计数器
			if(memcacheClient.keyExists(AsyncCommandMemcacheAgent._ASYNC_JVM_COUNTER_ + jvmCounter)){
				String guid = (String)memcacheClient.get(AsyncCommandMemcacheAgent._ASYNC_JVM_COUNTER_ + jvmCounter);
				if(jvmStub.getGUID().equals(guid)){
					//已有计数器
					return null;
				}
			}
			
			long counter = memcacheClient.getCounter(
					AsyncCommandMemcacheAgent._ASYNC_JVM_COUNTER_);
			// Covers a missing counter: it is stored as 0, so the first JVM's incr returns 1. If
			// the counter is at 2, the next JVM gets 3 and writes its GUID under
			// ASYNC_JVM_COUNTER3.
			if (counter <= 0) {
				// 初始化计数器
				memcacheClient.storeCounter(
						AsyncCommandMemcacheAgent._ASYNC_JVM_COUNTER_, 0);
			}
			//自增计数器
			jvmCounter =  memcacheClient.incr(
					AsyncCommandMemcacheAgent._ASYNC_JVM_COUNTER_);
			memcacheClient.set(AsyncCommandMemcacheAgent._ASYNC_JVM_COUNTER_ + jvmCounter, jvmStub.getGUID());
		}
		return null;
	}

	/**
	 * Returns false both when there is no client and when the key does not exist.
	 */
	protected boolean deleteMemcache(String key, Object dataObj) {
		MemCachedClient memcacheClient = MemCachedManager.getDefault()
				.getMemCached();
		if (memcacheClient == null) {
			return false;
		}
		boolean success = false;
		if (memcacheClient.keyExists(key)) {
			success = memcacheClient.delete(key);
		} else {
			return false;
		}
		return success;
	}

	protected boolean updateMemcache(String key, Object dataObj,
			boolean setExpiredTime) {
		MemCachedClient memcacheClient = MemCachedManager.getDefault()
				.getMemCached();
		if (memcacheClient == null) {
			return false;
		}
		boolean success = false;
		// replace is used only for existing keys and set otherwise, chosen by keyExists.
		if (memcacheClient.keyExists(key)) {
			if (setExpiredTime) {
				// 设置过期时间
				success = memcacheClient.replace(key, dataObj,
						getExpiredDate());
			} else {
				success = memcacheClient.replace(key, dataObj);
			}
		} else {
			if (setExpiredTime) {
				// 设置过期时间
				success = memcacheClient.set(key, dataObj, getExpiredDate());
			} else {
				success = memcacheClient.set(key, dataObj);
			}
		}
		return success;
	}

	protected Date getExpiredDate() {
		return new Date(System.currentTimeMillis()
				+ AsyncCommandMemcacheAgent._EXPIRED_TIME_);
	}

	@Override
	public Object unregisterJVM(JVMStub jvmStub) throws Exception {
		String jvmStubKey = AsyncCommandMemcacheAgent._JVMSTUB_KEY_ + "_"
				+ jvmStub.getGUID();
		MemCachedClient memcacheClient = MemCachedManager.getDefault()
				.getMemCached();
		if (memcacheClient != null) {
			// When the delete fails, the method returns a message and skips the counter cleanup.
			boolean success = memcacheClient.delete(jvmStubKey);
			if (!success) {
				return "注销JVM失败,欲知详情请查看应用日志.";
			}
			
			//移除计数器(本JVM的)
			if (jvmStub.getGUID().equals(memcacheClient.get(AsyncCommandMemcacheAgent._ASYNC_JVM_COUNTER_ + jvmCounter))) {
				memcacheClient.decr(AsyncCommandMemcacheAgent._ASYNC_JVM_COUNTER_);
				memcacheClient.delete(AsyncCommandMemcacheAgent._ASYNC_JVM_COUNTER_ + jvmCounter);
			}
		}
		return null;
	}
	
	@Override
	public List getJVMs() throws Exception{
		List jvmStubs = new ArrayList();
		MemCachedClient memcacheClient = MemCachedManager.getDefault().getMemCached();
		if(memcacheClient == null){
			return jvmStubs;
		}
		jvmStubs = MemCachedUtil.getJVMStubs(memcacheClient,
				AsyncCommandMemcacheAgent._JVMSTUB_KEY_);
		return jvmStubs;
	}

	@Override
	public List getCommandStubs(JVMStub jvmStub, String serverName)
			throws Exception {
		String key = getCommandStubKey(jvmStub, serverName);
		// A missing key yields an empty list, so putCommand can append to it.
		List commands = (List) (MemCachedManager.getDefault().getMemCached())
				.get(key);
		if (commands == null) {
			commands = new ArrayList();
		}
		return commands;
	}

	protected String getCommandStubKey(JVMStub jvmStub, String serverName) {
		// serverName is not part of the key.
		return AsyncCommandMemcacheAgent._COMMAND_KEY_ + "_"
				+ jvmStub.getGUID();
	}

	@Override
	public Object unregisterCommand(JVMStub jvmStub) throws Exception {
		// 命令执行为销毁模式，不做命令存储
		String[] serverName = jvmStub.getServerName();
		// Every server name maps to the same key, so the loop deletes that one key once per name.
		for (int i = 0; serverName != null && i < serverName.length; i++) {
			String key = getCommandStubKey(jvmStub, serverName[i]);
			(MemCachedManager.getDefault().getMemCached()).delete(key);
		}
		return null;
	}

}
