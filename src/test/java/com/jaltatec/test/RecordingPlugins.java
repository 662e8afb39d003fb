/*
 * Three plugins, for the control service, the web service and the EAI hooks, each append one label
 * per callback to the shared STEPS list. A test can clear STEPS, make a request, and compare the
 * list's text with the expected order of calls. STEPS is a synchronized Vector, so appends made on
 * other threads and the test's reads do not interleave within one operation.
 */
package com.jaltatec.test;

import com.core.xml.StubObject;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.service.ctrl.CtrlServiceAdapter;
import com.jaltatec.service.eai.EAIService;
import com.jaltatec.service.web.WebService;

import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Plugins of the test package that write each step they run to STEPS.
 */
public class RecordingPlugins {

	public static final List STEPS = new Vector();

	public static class Ctrl extends CtrlServiceAdapter {
		public Object startCtrlService(StubObject c, JParamObject PO, HttpServletRequest q, HttpServletResponse r) {
			// Each callback returns the Boolean from add instead of a result of its own.
			return STEPS.add("ctrl.start");
		}

		public Object doAnyCtrlService(StubObject c, JParamObject PO, HttpServletRequest q, HttpServletResponse r) {
			return STEPS.add("ctrl.any");
		}

		public Object doCtrlService(StubObject c, JParamObject PO, HttpServletRequest q, HttpServletResponse r) {
			// Logs the UserName environment value and the X parameter, for example "ctrl.do:u/1",
			// so a test sees what reached the parameter object.
			return STEPS.add("ctrl.do:" + PO.GetValueByEnvName("UserName") + "/" + PO.GetValueByParamName("X"));
		}

		public Object endCtrlService(StubObject c, JParamObject PO, HttpServletRequest q, HttpServletResponse r) {
			return STEPS.add("ctrl.end");
		}
	}

	public static class Web implements WebService {
		public void initWebService(Object stub) {
			STEPS.add("web.init");
		}

		public Object startWebService(StubObject c, JParamObject PO, HttpServletRequest q, HttpServletResponse r) {
			return STEPS.add("web.start");
		}

		public Object doAnyWebService(StubObject c, JParamObject PO, HttpServletRequest q, HttpServletResponse r) {
			return STEPS.add("web.any");
		}

		public Object doWebService(StubObject c, JParamObject PO, HttpServletRequest q, HttpServletResponse r) {
			// Logs true only when the parameter object carries the very request object passed in,
			// compared with ==.
			return STEPS.add("web.do:" + (PO.getHttpServletRequest() == q));
		}

		public Object endWebService(StubObject c, JParamObject PO, HttpServletRequest q, HttpServletResponse r) {
			return STEPS.add("web.end");
		}
	}

	public static class Hook implements EAIService {
		/**
		 * Unlike Web's initWebService, this records no step.
		 */
		public void initEAIService(Object context) {
		}

		public Object startEAIService(StubObject c, String name, String method, Object in, Object out, Object p1, Object p2) {
			// The hooks log the method name. A call of echo gives hook.start:echo then
			// hook.end:echo, and a throwing method gives hook.error in place of hook.end.
			return STEPS.add("hook.start:" + method);
		}

		public Object endEAIService(StubObject c, String name, String method, Object in, Object out, Object p1, Object p2) {
			return STEPS.add("hook.end:" + method);
		}

		public Object errorEAIService(StubObject c, String name, String method, Object in, Object out, Object p1, Object p2) {
			return STEPS.add("hook.error:" + method);
		}
	}
}
