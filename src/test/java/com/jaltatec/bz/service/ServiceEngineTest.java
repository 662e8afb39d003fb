/*
 * Drives the service layer of the booted test server: services looked up by name through
 * EAI.DAL.SVR, the error-code table, the BeanShell script manager and remote script calls, a SOAP
 * plugin aimed at a local HTTP stub, the server-list rewrite through EAIServerConfig, request and
 * response transforms, data-checker chains, the command manager and the input pipeline. The nested
 * classes implement the transform, command-factory, command and input interfaces, and the tests
 * reach them only through the managers' default instances. Most tests call TestServer.url() or
 * dbPO() first so the server and its package are loaded before any manager is read.
 */
package com.jaltatec.bz.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.core.xml.PackageStub;
import com.core.xml.StubObject;
import com.jaltatec.bz.dbform.datamodel.DataChecker;
import com.jaltatec.datamodel.EFDataModel;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JRequestObject;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.eai.data.Transform;
import com.jaltatec.eai.data.TransformManager;
import com.jaltatec.eai.service.ErrcodeManager;
import com.jaltatec.service.command.AbstractCommand;
import com.jaltatec.service.command.Command;
import com.jaltatec.service.command.CommandException;
import com.jaltatec.service.command.CommandFactory;
import com.jaltatec.service.command.CommandManager;
import com.jaltatec.service.input.InputContext;
import com.jaltatec.service.input.InputControl;
import com.jaltatec.service.input.InputService;
import com.jaltatec.service.script.ScriptManager;
import com.jaltatec.service.security.FunctionStubObject;
import com.jaltatec.test.TestServer;
import com.landalin.service.JRemoteInvokeService;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Services by key, scripts, the SOAP plugin, transforms, error codes, commands and input.
 */
public class ServiceEngineTest {

	@Test
	public void serviceByKeyOnTheRunningServer() throws Exception {
		// The gener action runs ScriptService with parameter X set to abc; the JSON answer must
		// hold a NAME of abc and ROWS as a quoted string.
		String json = TestServer.get("/CtrlService?action=gener&ServiceName=ScriptService&DataBaseName=EAI&DBNO=01&Params=X:abc&selfJson=2");
		assertTrue(json.contains("\"NAME\":\"abc\"") && json.contains("\"ROWS\":\""), json);
		JParamObject PO = TestServer.dbPO();
		// An unknown name does not throw; SVR answers with code -1 and a message naming the
		// service.
		JResponseObject RO = (JResponseObject) EAI.DAL.SVR("NoSuchService", PO);
		assertEquals("-1 没有找到服务: NoSuchService", RO.getErrorCode() + " " + RO.getErrorString());

		Map row = new HashMap();
		// Each key has the form TABLE.COLUMN=value; IDToName answers a model holding an ID2NAME
		// entry.
		row.put("BSCONF.F_VKEY=SVC_KEY", null);
		JResponseObject conf = (JResponseObject) EAI.DAL.SVR("IDToName", PO, Arrays.asList(row));
		assertEquals(0, conf.getErrorCode());
		assertTrue(((EFDataModel) conf.getResponseObject()).get("ID2NAME") != null);
		// The same map is reused, so this call sends the valid key and one naming a missing
		// column, and the whole call fails with -1.
		row.put("BSCONF.NO_COLUMN=x", null);
		conf = (JResponseObject) EAI.DAL.SVR("IDToName", PO, Arrays.asList(row));
		assertEquals("-1 Unknown column: BSCONF.NO_COLUMN", conf.getErrorCode() + " " + conf.getErrorString());
	}

	@Test
	public void aLevelMinusOneErrorStopsTheChain() throws Exception {
		JParamObject PO = TestServer.dbPO();
		JResponseObject RO = (JResponseObject) EAI.DAL.SVR("BreakService", PO);
		// 4097 is 0x1001, the code whose level is -1 in the table checked below; the response is
		// neither a model nor the later plugin's "ran", so that plugin did not set its result.
		assertEquals(4097, RO.getErrorCode());
		assertTrue(RO.getResponseObject() instanceof EFDataModel == false && !"ran".equals(RO.getResponseObject()), "the plugin after the break did not run");
		ErrcodeManager codes = ErrcodeManager.getDefault();
		assertEquals("停止 -1 模块一 错误", codes.getErrMessage("0x1001") + " " + codes.getErrLevel("0x1001") + " "
				+ codes.getErrModuleCaption("0x1001") + " " + codes.getErrtypeCaption("0x1001"));
		assertEquals("0", codes.getErrLevel("10"));
		// For a code absent from the table every caption getter returns an empty string, so the
		// concatenation is empty.
		assertEquals("", codes.getErrModuleCaption("0x7fff") + codes.getErrLevelCaption("0x7fff") + codes.getErrtypeCaption("0x7fff"), "an unknown code");
	}

	@Test
	public void scripts() throws Exception {
		ScriptManager scripts = ScriptManager.getInstance();
		// setObject binds a variable the script text can read; after removeObject the same text
		// fails to evaluate.
		scripts.setObject("a", Integer.valueOf(2));
		assertEquals(5, scripts.runScriptText("a + 3"));
		scripts.removeObject("a");
		assertThrows(Exception.class, () -> scripts.runScriptText("a + 3"), "a removed object");
		// Unparseable text surfaces as BeanShell's own EvalError.
		assertThrows(bsh.EvalError.class, () -> scripts.runScriptText("this is not java"));

		callevo.dataobject.classes.JParamObject PO = new callevo.dataobject.classes.JParamObject();
		PO.SetValueByEnvName("DataBaseName", "EAI");
		PO.SetValueByEnvName("DBNO", "01");
		PO.SetValueByParamName("Q", "q1");
		// The remote testScript call runs the script on the server with a statement st on the EAI
		// database and the PO; "q1" plus the int 7 from the query concatenates to "q17".
		callevo.bridge.classes.JResponseObject RO = (callevo.bridge.classes.JResponseObject) JRemoteInvokeService.RemoteObjectMethod(
				TestServer.url() + "/RemoteObject", "PackageService", "testScript", PO,
				"rs = st.executeQuery(\"select 7\"); rs.next(); PO.GetValueByParamName(\"Q\") + rs.getInt(1)");
		assertEquals("q17", RO.ResponseObject);
		RO = (callevo.bridge.classes.JResponseObject) JRemoteInvokeService.RemoteObjectMethod(TestServer.url() + "/RemoteObject", "PackageService",
				"testScript", PO, "undefinedCall()");
		// A failing script comes back as a response whose text starts with "ERROR:" instead of as
		// an exception.
		assertTrue(RO.ResponseObject.toString().startsWith("ERROR:"), "a script error");
	}

	@Test
	public void soapPluginCallsTheEndpoint() throws Exception {
		// Port 0 lets the OS pick a free port, read back through getAddress when the plugin is
		// configured.
		HttpServer soap = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		soap.createContext("/soap", exchange -> {
			String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Matcher arg = Pattern.compile("<arg0[^>]*>([^<]*)</arg0>").matcher(request);
			// A trailing "!" is added unless the request mentions both urn:test and echo, so the
			// exact match expected below also proves the plugin sent that namespace and operation.
			String value = "hello:" + (arg.find() ? arg.group(1) : "?") + (request.contains("urn:test") && request.contains("echo") ? "" : "!");
			byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
					+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body>"
					+ "<ns1:echoResponse xmlns:ns1=\"urn:test\"><echoReturn xsi:type=\"xsd:string\">" + value
					+ "</echoReturn></ns1:echoResponse></soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		soap.start();
		// Boots the server so the package holding SoapService is loaded before its stubs are read.
		TestServer.url();
		// The second content entry of SoapService is taken as the plugin stub; its serviceURL is
		// redirected at the local stub for the rest of the test.
		StubObject plugin = (StubObject) PackageStub.getContentVector("SoapService").get(1);
		try {
			plugin.setString("serviceURL", "http://127.0.0.1:" + soap.getAddress().getPort() + "/soap");
			// The Object[] elements become the call's arguments; "world" arrives as arg0.
			JResponseObject RO = (JResponseObject) EAI.DAL.SVR("SoapService", TestServer.dbPO(), new Object[] { "world" });
			assertEquals("hello:world", RO.getResponseObject(), RO.getErrorCode() + " " + RO.getErrorString());
			// A non-array argument is rejected with code -1 and a message asking for Object[].
			RO = (JResponseObject) EAI.DAL.SVR("SoapService", TestServer.dbPO(), "not an array");
			assertEquals("-1 Invoke object is illegal, it should be Object[].", RO.getErrorCode() + " " + RO.getErrorString());
		} finally {
			// Stopping with delay 0 frees the port at once, even after a failed assertion.
			soap.stop(0);
		}
	}

	@Test
	public void mdmModelRewritesTheServerList() throws Exception {
		JParamObject PO = TestServer.dbPO();
		// One copy of the server list lives inside the package's server folder, the other in a
		// temp folder outside it.
		File dir = new File(TestServer.webInf(), "classes/Package/server"), outside = Files.createTempDirectory("pkg").toFile();
		String servers = "<package><com.jaltatec.eai.EAIServer><item id=\"A\" host=\"h1\"/><item id=\"B\" host=\"h2\"/></com.jaltatec.eai.EAIServer></package>";
		Files.writeString(new File(dir, "servers-test.xml").toPath(), servers);
		Files.writeString(new File(outside, "package.xml").toPath(), servers);
		PO.SetValueByParamName("PATH", dir.getPath());
		PO.SetValueByParamName("FILENAME", "servers-test.xml");
		com.jaltatec.mdm.EFMDMDataModel model = new com.jaltatec.mdm.EFMDMDataModel();
		com.jaltatec.builder.base.data.EFDataSet deletes = com.jaltatec.builder.base.data.EFDataSet.getInstance("D");
		com.jaltatec.builder.base.data.EFRowSet gone = new com.jaltatec.builder.base.data.EFRowSet();
		// Only the backup value of id is set; with the set named after the XML element plus
		// _DELETE, saving removes item A, as checked below.
		gone.putObjectBak("id", "A");
		deletes.insertRowSet(gone);
		model.setDataSet("com.jaltatec.eai.EAIServer_DELETE", deletes);
		try {
			JResponseObject RO = (JResponseObject) EAI.DAL.SVR("EAIServerConfig", PO, model);
			assertEquals("保存成功", RO.getErrorString());
			String xml = Files.readString(new File(dir, "servers-test.xml").toPath());
			assertTrue(xml.contains("id=\"B\"") && !xml.contains("id=\"A\""), xml);
		} finally {
			// The test file is removed even when the save fails.
			new File(dir, "servers-test.xml").delete();
		}
		PO.SetValueByParamName("PATH", outside.getPath());
		PO.SetValueByParamName("FILENAME", "package.xml");
		// Same model against the outside copy; the call's result is ignored and only the file
		// content is compared.
		EAI.DAL.SVR("EAIServerConfig", PO, model);
		assertEquals(servers, Files.readString(new File(outside, "package.xml").toPath()), "a file outside the package folder is left alone");
	}

	public static class UpperTransform implements Transform {
		/**
		 * Uppercases the object name and keeps the method; the other arguments are ignored.
		 */
		public JRequestObject transformRequestObject(String o, String m, Object p, Object d, Object c, Object a) {
			JRequestObject RO = new JRequestObject();
			RO.ActiveObjectName = o.toUpperCase();
			RO.ActiveObjectMethodName = m;
			return RO;
		}

		public Object transformResponseObject(String o, String m, JRequestObject q, JResponseObject r) {
			// Wraps a successful result as "ok:" plus the response object and yields null for any
			// non-zero error code.
			return r.getErrorCode() == 0 ? "ok:" + r.getResponseObject() : null;
		}
	}

	@Test
	public void transformsAndDataCheckers() throws Exception {
		TestServer.url();
		TransformManager transforms = TransformManager.getDefault();
		// The uppercased name shows the default TransformManager applies a transform that behaves
		// like UpperTransform.
		assertEquals("SECURITYOBJECT", transforms.transformRequestObject("SecurityObject", "Login", null, null, null, null).ActiveObjectName);
		assertEquals("ok:x", transforms.transformResponseObject("o", "m", null, new JResponseObject("x")));
		// A response built with -1 as its second argument makes the response transform return
		// null.
		assertNull(transforms.transformResponseObject("o", "m", null, new JResponseObject("x", -1)));
		DataChecker first = new DataChecker();
		// The anonymous checker always fails and the chain's result follows it; setNextDataChecker
		// also links it back to first as its prior checker.
		first.setNextDataChecker(new DataChecker() {
			public boolean checkFormData() {
				return false;
			}
		});
		assertEquals(false, first.checkFormData());
		assertTrue(first.getNextDataChecker().getProirDataChecker() == first);
	}

	public static class Factory implements CommandFactory {
		public Command[] createCommand(Object manager, Object p) {
			// One command per call, with id echo and function F_echo.
			return new Command[] { new Echo("echo") };
		}
	}

	static class Echo extends AbstractCommand {
		/**
		 * The function stub whose ID the manager checks before running the command.
		 */
		final FunctionStubObject function = new FunctionStubObject();

		Echo(String id) {
			super(id, id, null);
			// Function IDs are F_ followed by the command id.
			function.setID("F_" + id);
		}

		public Object executeCommand(Object p1, Object[] p2) {
			// Ignores the argument array and echoes the first parameter.
			return "echo:" + p1;
		}

		public FunctionStubObject getFunction() {
			return function;
		}
	}

	public static class TestInput extends InputService {
		protected void initObject() {
		}

		protected void initContext(InputContext context, Object param) {
			// Sets up the context with no extra state, so the pipeline runs only the configured
			// controls.
			initInputService(context);
		}
	}

	public static class Trim implements InputControl {
		public void initControl(InputContext context, StubObject stub) {
		}

		public Object inputProcess(Object frame, Object focus, Object user) {
			// Each control appends a marker to the StringBuilder passed as the user object, so the
			// trace records the order the controls ran in.
			return ((StringBuilder) user).append("|trim");
		}
	}

	public static class Upper extends Trim {
		public Object inputProcess(Object frame, Object focus, Object user) {
			return ((StringBuilder) user).append("|upper");
		}
	}

	@Test
	public void commandsAndInputPipeline() throws Exception {
		TestServer.url();
		CommandManager commands = CommandManager.getDefault();
		// Looked up by id, the command comes from the registered factory.
		assertEquals("echo:1", commands.executeCommand("echo", "1", null));
		assertThrows(CommandException.class, () -> commands.executeCommand("none", "1", null));
		// This Echo was never registered, so its F_stranger function is refused although the class
		// is the same.
		assertThrows(CommandException.class, () -> commands.executeCommand(new Echo("stranger"), "1", null), "an unregistered function");

		InputService input = InputService.getDefault("testInput");
		InputContext context = input.getContext(null);
		StringBuilder trace = new StringBuilder();
		// The trace must read "|trim|upper", so Trim runs before Upper.
		input.inputProcess(context, "code", null, null, trace);
		assertEquals("|trim|upper", trace.toString());
	}
}
