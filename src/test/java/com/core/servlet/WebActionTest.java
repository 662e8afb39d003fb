/*
 * Drives the running web application through TestServer, whose get returns the status code, a
 * space and the body: checks what boot set up in EAI, then sends requests to CtrlService and
 * WebService and checks menus turned into JSON, switches of the log file, steps recorded by
 * plugins in RecordingPlugins.STEPS, and generic JSON calls of a named object.
 */
package com.core.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatec.eai.EAI;
import com.jaltatec.test.RecordingPlugins;
import com.jaltatec.test.TestServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.openide.TopLogging;

/**
 * The HTTP actions of the running web application.
 */
public class WebActionTest {

	@Test
	public void bootRegistersAndStartsTheObjects() throws Exception {
		TestServer.url();
		// Boot sets the tier to DAL and the local user home with a trailing separator.
		assertEquals("DAL", EAI.Tier);
		assertTrue(InitBootObject.LocalUserHome.endsWith(File.separator));
		assertEquals("AbstractDataActiveFramework", EAI.DAL.getObjectName());
		assertNotNull(EAI.DAL.findActiveObjectStubByName("EAIWebService").iActiveObject, "init=1 objects start at boot");
		// DOF holds no objects of its own and hands the call to DAL
		assertEquals(null, EAI.DOF.findActiveObjectStubByName("TestObject"));
		// The call still yields a result although the DOF stub lookup above gave null.
		assertNotNull(EAI.DOF.IOM("TestObject", "echo", com.jaltatec.eai.data.JParamObject.Create()));
	}

	@Test
	public void menuXmlBecomesJson() throws Exception {
		String body = TestServer.get("/CtrlService?action=menu&FilePath=menu&FileName=menu.xml");
		// The menu action answers with JSON whose package holds a RootNode array of nodes with
		// children.
		assertTrue(body.startsWith("200 {\"package\":{\"RootNode\":[{\"children\":[{"), body);
		assertTrue(body.contains("\"id\":\"USER\"") && body.contains("\"caption\":\"查询\""), body);
		// An empty file name and a missing file both give status 200 with the body null.
		assertEquals("200 null", TestServer.get("/CtrlService?action=menu&FilePath=menu&FileName="));
		assertEquals("200 null", TestServer.get("/CtrlService?action=menu&FilePath=menu&FileName=none.xml"));
		// Copying the real menu makes the outside file exist, so the null answer below cannot come
		// from a missing file.
		java.nio.file.Files.copy(new java.io.File("src/main/webapp/menu/menu.xml").toPath(), new java.io.File("target/menu-outside.xml").toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		assertEquals("200 null", TestServer.get("/CtrlService?action=menu&FilePath=menu&FileName=../../../../target/menu-outside.xml"), "a file outside the web folder");
	}

	@Test
	public void logSwitches() throws Exception {
		File log = TopLogging.getLogFile();
		// Truncation empties the log so the checks below only see output written during this test.
		TestServer.get("/CtrlService?action=log&Command=truncation");
		TestServer.get("/CtrlService?action=log&Command=startout");
		System.out.println("out-while-on");
		System.err.println("err-while-off");
		// This form passes action and Command as separate name and value arguments rather than in
		// the query string, and the switch still takes effect.
		TestServer.get("/CtrlService", "action", "log", "Command", "stopout");
		System.out.println("out-while-off");
		String text = Files.readString(log.toPath());
		assertTrue(text.contains("out-while-on"), text);
		// stdout written after stopout and stderr written before starterr are both absent from the
		// log.
		assertFalse(text.contains("out-while-off") || text.contains("err-while-off"), text);
		TestServer.get("/CtrlService?action=log&Command=starterr");
		System.err.println("err-while-on");
		TestServer.get("/CtrlService?action=log&Command=stoperr");
		assertTrue(Files.readString(log.toPath()).contains("err-while-on"));
		TestServer.get("/CtrlService?action=log&Command=truncation");
		// A truncated log is zero bytes long.
		assertEquals(0, log.length());
	}

	@Test
	public void ctrlStepsRunForTheActionOfParameterOrHeader() throws Exception {
		RecordingPlugins.STEPS.clear();
		// EnvRoot and ParamRoot are URL-encoded lists of name=value pairs separated by semicolons;
		// the do step records the user name and parameter X, here admin and 1.
		TestServer.get("/CtrlService?action=rec&EnvRoot=UserName%3Dadmin%3BProduct%3D&ParamRoot=X%3D1");
		assertEquals("[ctrl.start, ctrl.any, ctrl.do:admin/1, ctrl.end]", RecordingPlugins.STEPS.toString());
		RecordingPlugins.STEPS.clear();
		// PO supplies the environment and no ParamRoot is given, so the part after the slash is
		// empty.
		TestServer.get("/CtrlService?PO=UserName%3Dbob", "action", "rec");
		assertEquals("[ctrl.start, ctrl.any, ctrl.do:bob/, ctrl.end]", RecordingPlugins.STEPS.toString());
		RecordingPlugins.STEPS.clear();
		// An unknown action gives an empty body, and the start and end steps do not run.
		assertEquals("200 ", TestServer.get("/CtrlService?action=nosuch"));
		assertEquals("[ctrl.any]", RecordingPlugins.STEPS.toString(), "an unknown action runs only the doAny steps");
	}

	@Test
	public void webServicePluginsRun() throws Exception {
		// A call with another action runs first, and its steps are cleared before the call that is
		// checked.
		TestServer.get("/WebService?action=other");
		RecordingPlugins.STEPS.clear();
		TestServer.get("/WebService?action=rec");
		assertEquals("[web.start, web.any, web.do:true, web.end]", RecordingPlugins.STEPS.toString());
	}

	@Test
	public void genericJsonCallOfANamedObject() throws Exception {
		String base = "/CtrlService?action=gener&ObjectName=TestObject";
		// Params is a semicolon-separated list split at the first colon only, so P:x:y gives P the
		// value x:y; selfJson=0 returns the result as a flat JSON object.
		assertEquals("200 {\"P\":\"x:y\",\"Q\":\"2\"}", TestServer.get(base + "&MethodName=echo&selfJson=0&Params=P:x:y;Q:2"));
		String one = TestServer.get(base + "&MethodName=env&selfJson=1&EAIServer=TESTSVR");
		// With selfJson=1 the body is an envelope holding the environment, a responseMap and an
		// errorCode; EAIServer=TESTSVR gives DataBaseName testdb and DBNO 07.
		assertTrue(one.contains("\"DataBaseName\":\"testdb\"") && one.contains("\"DBNO\":\"07\""), one);
		assertTrue(one.contains("\"responseMap\":{\"osplicense\":\"TRUE\"}") && one.contains("\"errorCode\":0"), one);
		// With selfJson=2 a row comes back as a JSON object and a table as a JSON array of rows.
		assertEquals("200 {\"NAME\":\"a\"}", TestServer.get(base + "&MethodName=row&selfJson=2&Params=NAME:a"));
		assertEquals("200 [{\"NAME\":\"b\"}]", TestServer.get(base + "&MethodName=table&selfJson=2&Params=NAME:b"));
		// Both EnvRoot pairs and a plain DataBaseName request parameter end up in the returned
		// environment map.
		String map = TestServer.get(base + "&MethodName=env&selfJson=2&EnvRoot=A%3D1&DataBaseName=db");
		assertTrue(map.contains("\"A\":\"1\"") && map.contains("\"DataBaseName\":\"db\"") && map.contains("\"osplicense\":\"TRUE\""), map);
		assertEquals("200 ", TestServer.get("/CtrlService?action=gener&ObjectName=NoSuchObject&MethodName=echo&selfJson=0"),
				"an unregistered name answers nothing");
	}
}
