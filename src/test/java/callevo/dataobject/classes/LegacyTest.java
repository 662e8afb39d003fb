/*
 * Exercises the legacy classes: parameter objects written to XML, read back and bridged to the eai
 * parameter object, an XML result set read by column name and index, resource strings loaded for
 * one language, a legacy data framework calling its objects by id or guid in synchronous and
 * asynchronous form, and a request that leaves its manager once its thread ends.
 */
package callevo.dataobject.classes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.core.xml.JOpenXMLResultSet;
import com.core.xml.JXMLResourceReadObject;
import com.jaltatec.eai.resource.JEnterpriseResource;
import com.jaltatec.eai.framework.JActiveObjectStub;
import com.jaltatec.test.TestServer;

import java.util.ArrayList;
import java.util.List;

import jdal.foundation.classes.JAbstractDataActiveFramework;

import org.junit.jupiter.api.Test;

import zaltanor.foundation.classes.JFwkActiveObjectStub;
import zaltanor.foundation.classes.JManagerActiveObject;
import zaltanor.foundation.classes.JManagerRequestObject;
import zaltanor.foundation.classes.JRequestObject;

/**
 * The legacy side: XML parameter objects, XML result sets, resource strings, the legacy data
 * framework and request threads.
 */
public class LegacyTest {

	@Test
	public void paramXmlRoundTripAndBridge() throws Exception {
		JParamObject PO = new JParamObject();
		PO.SetValueByEnvName("UserName", "管理员");
		PO.SetIntByParamName("Page", 3);
		String xml = PO.GetParamString();
		// The assertion pins the serialized form: a paramstack root with the environments section
		// first, and each environment value as an E_-prefixed element holding a value attribute.
		assertTrue(xml.contains("<paramstack><environments><E_UserName value=\"管理员\" />"), xml);
		JParamObject back = new JParamObject(xml);
		assertEquals("管理员", back.GetValueByEnvName("UserName"));
		assertEquals(3, back.GetIntByParamName("Page"));
		// A missing parameter yields the given default instead of null.
		assertEquals("d", back.GetValueByParamName("None", "d"));
		assertEquals("管理员", ((JParamObject) back.clone()).GetValueByEnvName("UserName"));
		// After DeleteParam the check is only that the parameter name no longer appears in the
		// XML.
		back.DeleteParam();
		assertFalse(back.GetParamString().contains("Page"), "params deleted");
		// setEnvString stores a parameter string under a server name that Create then parses;
		// ClearServerEvn is called afterwards to drop what was stored here.
		JParamObject.setEnvString("S9", xml);
		assertEquals("管理员", JParamObject.Create("S9").GetValueByEnvName("UserName"), "the server's own string");
		JParamObject.ClearServerEvn();

		// Called only for its effect on the test server; the returned URL is ignored.
		TestServer.url();
		com.jaltatec.eai.data.JParamObject eaiPO = com.jaltatec.eai.data.JParamObject.Create();
		eaiPO.SetValueByEnvName("DBNO", "01");
		eaiPO.SetValueByParamName("Q", "x");
		JParamObject legacy = JParamObject.getParamObject(eaiPO);
		assertEquals("01", legacy.GetValueByEnvName("DBNO"));
		assertEquals("x", legacy.GetValueByParamName("Q"));
		// An identity check, so getParamObject wraps the eai object rather than copying it.
		assertTrue(legacy.getEAIParamObject() == eaiPO);
	}

	@Test
	public void xmlResultSetReadsRowsByColumnAlias() {
		// Each column n has its name in c_n, its row attribute in a_n and its type in t_n; rows
		// hold values under the aliases ID and NAME.
		JOpenXMLResultSet rs = new JOpenXMLResultSet("<ResultSet ColCount=\"2\" c_1=\"F_ID\" a_1=\"ID\" t_1=\"int\" "
				+ "c_2=\"F_NAME\" a_2=\"NAME\" t_2=\"char\" RowCount=\"2\"><R ID=\"1\" NAME=\"a\"/><R ID=\"2\" NAME=\"b\"/></ResultSet>");
		List names = new ArrayList();
		int sum = 0;
		while (rs.next()) {
			names.add(rs.getString("F_NAME"));
			// getString finds the column by its name F_NAME, while getInt takes a zero-based
			// index, so 0 is the ID column: 1 plus 2 gives the sum 3.
			sum += rs.getInt(0);
		}
		assertEquals("[a, b]", names.toString());
		assertEquals(3, sum);
		// Once next returns false the set reports end of file.
		assertTrue(rs.isEof());
	}

	@Test
	public void resourceStringsByLanguage() throws Exception {
		TestServer.url();
		JXMLResourceReadObject res = new JXMLResourceReadObject();
		res.InitXMLString("<res><Title text=\"标题\"/></res>");
		JEnterpriseResource.LoadResource("Main", res, "zh");
		assertEquals("标题", JEnterpriseResource.GetString("Main", "Title", "none"));
		assertEquals("none", JEnterpriseResource.GetString("Main", "Missing", "none"));
		// Nothing was loaded for en, so asking in that language falls back to the default even
		// though Title exists for zh.
		assertEquals("none", JEnterpriseResource.GetString("Main", "Title", "none", "en"));
	}

	@Test
	public void legacyDataFrameworkCallsItsObjectsSyncAndAsync() throws Exception {
		TestServer.url();
		JActiveObjectStub stub = new JActiveObjectStub();
		stub.id = "LegacyObject";
		stub.guid = "LEGACY-GUID";
		stub.objectclass = Recorder.class.getName();
		stub.type = "CLSID_AbstractDataActiveObjectCategory";
		// otherStubList is loaded by legacy frameworks besides their registry entries, so this
		// stub needs no registry entry to be found.
		JManagerActiveObject.otherStubList.add(stub);
		JAbstractDataActiveFramework fwk = new JAbstractDataActiveFramework();
		// All four arguments are null here; the framework still finds the stub added above.
		fwk.Initialize(null, null, null, null);
		assertEquals("got a", fwk.InvokeObjectMethod("LegacyObject", "say", "a"));
		// Lookup matches a stub by either its id or its guid.
		assertEquals("got b", fwk.InvokeObjectMethod("LEGACY-GUID", "say", "b"));
		// An unknown name answers null rather than throwing.
		assertNull(fwk.InvokeObjectMethod("Unknown", "say", "c"));
		// The asynchronous call returns null at once; the loop below waits up to 100 times 20 ms
		// for the object to record its argument.
		assertNull(fwk.MInvokeObjectMethod("LegacyObject", "say", "async", null, null, null));
		// The != compares references, which works here because the literal async is interned and
		// the same string is stored by say.
		for (int i = 0; i < 100 && Recorder.last != "async"; i++) Thread.sleep(20);
		assertEquals("async", Recorder.last);
		JFwkActiveObjectStub fwkStub = fwk.findActiveObjectStubByName("LegacyObject");
		// The framework sets oIActiveFramework on each object it creates.
		assertTrue(((Recorder) fwkStub.oActiveObject).oIActiveFramework == fwk);
		quaravik.foundation.classes.QuaraVikComponent component = new quaravik.foundation.classes.QuaraVikComponent();
		component.setObjectGUID("G-1");
		// A new String is a distinct object, so the match must be by equals and not by reference.
		assertTrue(component.QueryInterface(new String("G-1")) == component, "an equal GUID");
	}

	/**
	 * say takes four Object parameters because InvokeObjectMethod looks up a public method of that
	 * name taking the four call arguments; last is volatile so the polling test thread sees the
	 * write made on the call thread.
	 */
	public static class Recorder extends zaltanor.foundation.classes.JActiveObject {
		static volatile String last;

		public Object say(Object text, Object b, Object c, Object d) {
			last = (String) text;
			return "got " + text;
		}
	}

	@Test
	public void requestRemovesItselfFromItsManagerWhenDone() throws Exception {
		JManagerRequestObject manager = new JManagerRequestObject();
		JRequestObject request = new JRequestObject(true) {
			public void ExecuteRequest(Object p, Object d, Object c, Object a) {
				RequestResult = "done " + p;
			}
		};
		request.TypeName = "T";
		request.RequestName = "R";
		manager.AddRequestObject(request);
		// Start returns the thread it runs on, which the test joins for at most two seconds.
		Thread thread = (Thread) request.Start("x", null, null, null);
		thread.join(2000);
		assertEquals("done x", request.getResult());
		// The request removed its own entry through the manager reference AddRequestObject gave
		// it.
		assertNull(manager.GetRequestObject("T", "R"));
		assertFalse(thread.isAlive());
	}
}
