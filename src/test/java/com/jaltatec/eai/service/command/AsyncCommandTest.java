/*
 * Queues an async command through the remote CommandManager object, runs it with AsyncCommandTimer
 * and reads its result back; also checks JVM registration kept in memcached and the rules that
 * decide which server or JVM may run a command. Every remote call goes through call(), which sends
 * a fresh bridge parameter object to the running server.
 */
package com.jaltatec.eai.service.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import callevo.bridge.classes.JResponseObject;
import callevo.dataobject.classes.JParamObject;

import com.core.servlet.JVMStub;
import com.jaltatec.bz.task.timer.TimerUtil;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.service.MemCachedManager;
import com.jaltatec.eai.service.MemCachedUtil;
import com.jaltatec.test.TestServer;
import com.landalin.service.JRemoteInvokeService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Async commands in memcached through the object "CommandManager" of the running server, run by the
 * shipped timer AsyncCommandTimer.
 */
public class AsyncCommandTest {

	/**
	 * The object and method are resolved on the server; data is the single payload.
	 */
	static Object call(String object, String method, Object data) throws Exception {
		return JRemoteInvokeService.RemoteObjectMethod(TestServer.url() + "/RemoteObject", object, method, new JParamObject(), data);
	}

	static boolean listed(String guid) throws Exception {
		// Lists the JVM stubs the server reports and matches on GUID.
		List jvms = (List) ((JResponseObject) call("CommandManager", "getJVMStubs", null)).ResponseObject;
		for (Object jvm : jvms) if (guid.equals(((JVMStub) jvm).getGUID())) return true;
		return false;
	}

	@Test
	public void commandQueuedRunByTheServiceAndItsResultReadBack() throws Exception {
		TestServer.url();
		JVMStub self = (JVMStub) EAI.getEnv("JVMStub", null);
		// The command runs PackageService.testScript through the DAL; PARAM_NAME names the entry,
		// here X, that reaches the script's parameters, so the script yields "hello7".
		Map command = new HashMap();
		command.put("COMMAND", "DalIOMCommand");
		command.put("EXECUTEOBJECT", "EAI");
		command.put("DAL_OBJ", "PackageService");
		command.put("DAL_MTD", "testScript");
		command.put("PARAM_NAME", "X");
		command.put("X", "hello");
		command.put("DataObject", "rs = st.executeQuery(\"select 7\"); rs.next(); PO.GetValueByParamName(\"X\") + rs.getInt(1)");
		com.jaltatec.eai.data.JResponseObject RO = (com.jaltatec.eai.data.JResponseObject) call("CommandManager", "createCommand", command);
		assertEquals("命令添加成功", RO.ResponseObject);
		// Target names have the form host_server_GUID, so this JVM is among the chosen servers.
		assertTrue(((List) RO.getResponseObject("ExecuteCommandServer")).contains("eai-test-host_EAI_" + self.getGUID()));

		TimerUtil.runTimerTaskNow("AsyncCommandTimer", null);
		String results = "";
		// The sleep sits in the loop's update part; results are concatenated over up to 100 polls
		// of 100 ms because each read returns only results not read before.
		for (int i = 0; i < 100 && !results.contains("result:"); i++, Thread.sleep(100))
			results += ((JResponseObject) call("CommandManager", "getDALIOMResults", null)).ResponseObject;
		assertTrue(results.contains("obj:PackageService med:testScript result:hello7"), "run with the timer item's account: " + results);
		// The result line names the JVM's process and server.
		assertTrue(results.contains("@jetty/"), "the JVM's process and server: " + results);
		assertEquals("", ((JResponseObject) call("CommandManager", "getDALIOMResults", null)).ResponseObject, "results are read once");
	}

	@Test
	public void jvmsListedAndADeadJvmOfTheHostRemoved() throws Exception {
		TestServer.url();
		JVMStub self = (JVMStub) EAI.getEnv("JVMStub", null);
		assertTrue(listed(self.getGUID()));
		JVMStub dead = new JVMStub();
		dead.setGUID("dead-jvm");
		dead.setHOST(self.getHOST());
		dead.setServerName("EAI");
		// A process id far beyond any real one gives a stub of this host whose process is not
		// running.
		dead.setString("PID", String.valueOf(Long.MAX_VALUE - 1));
		// Written straight into memcached under the key prefix registration uses, so the listing
		// picks it up.
		MemCachedManager.getDefault().getMemCached().set("ASYNC_JVMSTUB_dead-jvm", dead);
		assertTrue(listed("dead-jvm"));

		// Registering this JVM removes the stub of the same host whose process is gone while
		// keeping its own.
		call("CommandManager", "registerJVMStub", null);
		assertFalse(listed("dead-jvm"));
		assertTrue(listed(self.getGUID()));
		assertTrue(Arrays.asList(MemCachedUtil.getJVMGuidKey(MemCachedManager.getDefault().getMemCached(), "ASYNC_JVMSTUB"))
				.contains("ASYNC_JVMSTUB_" + self.getGUID()), "the live JVM keeps its counter slot");
	}

	@Test
	public void executeTypesMatchServersOrJvms() {
		JVMStub jvm = new JVMStub();
		jvm.setGUID("G1");
		CommandStub command = new CommandStub();
		command.setString("EXECUTEOBJECT", "EAI,OTHER");
		// Without an execute type, EXECUTEOBJECT is a comma list of server names.
		assertTrue(AsyncCommandUtil.canExecuteCommand(command, "EAI", jvm), "SVR by default");
		assertFalse(AsyncCommandUtil.canExecuteCommand(command, "THIRD", jvm));
		// The JVM type matches EXECUTEOBJECT against the JVM's GUID instead, ignoring the server
		// name.
		command.setExecuteType("JVM");
		assertFalse(AsyncCommandUtil.canExecuteCommand(command, "EAI", jvm));
		command.setString("EXECUTEOBJECT", "G0,G1");
		assertTrue(AsyncCommandUtil.canExecuteCommand(command, "THIRD", jvm));
		// ALL accepts any server even with an empty list; NONE refuses even a listed one.
		command.setExecuteType("ALL");
		command.setString("EXECUTEOBJECT", "");
		assertTrue(AsyncCommandUtil.canExecuteCommand(command, "ANY", jvm));
		command.setExecuteType("NONE");
		assertFalse(AsyncCommandUtil.canExecuteCommand(command, "EAI", jvm));
	}
}
