/*
 * Drives JRemoteInvokeService and EAI.DAL.IOM against the embedded server's RemoteObject endpoint.
 * It calls the test object registered as TestObject, checks the response codes and data, and reads
 * the hook steps that RecordingPlugins logs on the server side.
 */
package com.landalin.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import callevo.bridge.classes.JResponseObject;
import callevo.dataobject.classes.JParamObject;

import com.jaltatec.eai.EAI;
import com.jaltatec.eai.EAIServer;
import com.jaltatec.test.RecordingPlugins;
import com.jaltatec.test.TestServer;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Remote object calls through the endpoint /RemoteObject of the running server.
 */
public class JRemoteInvokeServiceTest {

	@Test
	public void remoteCallRunsTheObjectBetweenTheHooks() throws Exception {
		String url = TestServer.url() + "/RemoteObject";
		JParamObject PO = new JParamObject();
		// UserName is set as a parameter, not an environment value, so echo returns it in its map.
		// The non-ASCII text checks that it survives the transport unchanged.
		PO.SetValueByParamName("UserName", "张三");
		PO.SetValueByEnvName("DBNO", "01");
		// STEPS is static and shared, so it is cleared before each call. Otherwise the steps of
		// earlier requests would land in the comparison.
		RecordingPlugins.STEPS.clear();
		JResponseObject RO = (JResponseObject) JRemoteInvokeService.RemoteObjectMethod(url, "TestObject", "echo", PO, "payload");
		assertEquals(0, RO.ErrorCode);
		Map map = (Map) RO.ResponseObject;
		assertEquals("张三", map.get("UserName"));
		assertEquals("payload", map.get("data"));
		assertEquals("[hook.start:echo, hook.end:echo]", RecordingPlugins.STEPS.toString());

		RecordingPlugins.STEPS.clear();
		RO = (JResponseObject) JRemoteInvokeService.RemoteObjectMethod(url, "TestObject", "fail", PO, null);
		// A method that throws gives ErrorCode -1 with the exception's message as ErrorString, and
		// the error hook runs in place of the end hook.
		assertEquals(-1, RO.ErrorCode);
		assertEquals("failed on purpose", RO.ErrorString);
		assertEquals("[hook.start:fail, hook.error:fail]", RecordingPlugins.STEPS.toString());
	}

	@Test
	public void serverQualifiedNamesGoToThatServer() throws Exception {
		// The part before the dot in LOOP.TestObject picks the server. Pointing LOOP at the
		// embedded port and path makes that name reach this server.
		EAIServer.getEAIServer("LOOP").setString("port", TestServer.url().substring(TestServer.url().lastIndexOf(':') + 1));
		EAIServer.getEAIServer("LOOP").setString("path", "RemoteObject");
		com.jaltatec.eai.data.JParamObject PO = com.jaltatec.eai.data.JParamObject.Create();
		PO.SetValueByParamName("K", "v");
		Map map = (Map) ((JResponseObject) EAI.DAL.IOM("LOOP.TestObject", "echo", PO)).ResponseObject;
		assertEquals("v", map.get("K"));
		map = (Map) ((JResponseObject) EAI.DAL.IOM("TESTSVR.TestObject", "echo", PO)).ResponseObject;
		assertEquals("v", map.get("K"), "a server without an address is this one");
	}

	@Test
	public void noAddressOrNoServerIsAnError() throws Exception {
		// An empty address and a port with nothing listening both come back as an error response
		// with ErrorCode -1, not as a thrown exception.
		JResponseObject RO = (JResponseObject) JRemoteInvokeService.RemoteObjectMethod("", "TestObject", "echo", new JParamObject(), null);
		assertEquals(-1, RO.ErrorCode);
		RO = (JResponseObject) JRemoteInvokeService.RemoteObjectMethod("http://127.0.0.1:1/RemoteObject", "TestObject", "echo", new JParamObject(), null);
		assertEquals(-1, RO.ErrorCode);
		assertTrue(RO.ErrorString != null);
	}
}
