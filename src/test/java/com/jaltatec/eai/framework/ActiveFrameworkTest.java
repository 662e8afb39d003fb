/*
 * Checks how EAI.DAL dispatches calls by object and method name on the booted server, what it adds
 * to responses, and how EAIWebService parses parameter strings.
 */
package com.jaltatec.eai.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.core.xml.StubObject;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.eai.service.dal.EAIWebService;
import com.jaltatec.test.TestServer;

import org.junit.jupiter.api.Test;

/**
 * Calls by name through EAI.DAL, as the booted server holds it.
 */
public class ActiveFrameworkTest {

	@Test
	public void dispatchByNameArityAndArgumentTypes() throws Exception {
		TestServer.url();
		// The overload is chosen by the runtime type of the argument: a String reaches one method,
		// a StubObject another.
		assertEquals("text", EAI.DAL.IOM("TestObject", "kind", "a"));
		assertEquals("stub", EAI.DAL.IOM("TestObject", "kind", new StubObject()));
		assertThrows(NoSuchMethodException.class, () -> EAI.DAL.IOM("TestObject", "pair", "a", "b"),
				"objects are called with four arguments");
		// A first argument that is not a parameter object is rejected.
		assertThrows(IllegalArgumentException.class, () -> EAI.DAL.IOM("TestObject", "echo", "not a PO"));
		// An unknown object name yields null rather than an exception.
		assertNull(EAI.DAL.IOM("NoSuchObject", "echo", JParamObject.Create()));
	}

	@Test
	public void responsesGetTheLicenceStampAndAsyncCallsReturnNull() throws Exception {
		TestServer.url();
		JParamObject PO = JParamObject.Create();
		JResponseObject RO = (JResponseObject) EAI.DAL.IOM("TestObject", "echo", PO);
		assertEquals("TRUE", RO.getResponseObject("osplicense"));
		// The asynchronous call returns null at once.
		assertNull(EAI.DAL.MIOM("TestObject", "echo", PO, null, null, null));
		PO.SetValueByParamName("ServiceKey", "x");
		assertEquals(-1, ((JResponseObject) EAI.DAL.SVR("SomeService", PO)).getErrorCode(), "no such service");
		// SVR writes the service name into the environment's ServiceKey, whatever the parameter
		// held.
		assertEquals("SomeService", PO.GetValueByEnvName("ServiceKey"));
	}

	@Test
	public void poStringsAreKeyEqualsValuePairs() throws Exception {
		// Pairs split on ";" and at the first "=", so B keeps "x=y"; the empty segment is skipped,
		// C without "=" gets "", and blank input gives null.
		JParamObject PO = EAIWebService.buildeParamObject("A=1;B=x=y;;C", "P=2;");
		assertEquals("1", PO.GetValueByEnvName("A"));
		assertEquals("x=y", PO.GetValueByEnvName("B"));
		assertEquals("", PO.GetValueByEnvName("C"));
		assertEquals("2", PO.GetValueByParamName("P"));
		assertNull(EAIWebService.buildeParamObject(" ", null));
	}
}
