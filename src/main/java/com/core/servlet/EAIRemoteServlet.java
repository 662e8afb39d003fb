/*
 * Receives a remote call over HTTP POST, runs it on the server and returns its outcome in the same
 * compressed, serialized form. The bridge request is copied into the framework's own request type,
 * and its parameter XML is turned into a parameter object by toParamObject. One StubObject context
 * and the request are passed to the start hook and to either the end or the error hook. An
 * exception from the start hook, the target or the end hook ends in the error hook and an error
 * response.
 */
package com.core.servlet;

import com.core.xml.StubObject;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JRequestObject;
import com.jaltatec.eai.data.JResponseObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.jazzlib.GZIPInputStream;
import net.sf.jazzlib.GZIPOutputStream;

/**
 * The endpoint of JRemoteInvokeService: reads a gzip-serialized request object, calls the named
 * object through EAI.DAL between the start and end hooks of "EAIDOService" (its error hook when the
 * call throws), and writes back the gzip-serialized response object.
 */
public class EAIRemoteServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		JRequestObject RO = new JRequestObject();
		try {
			// The body must be a gzip stream holding one serialized
			// callevo.bridge.classes.JRequestObject. An unknown class becomes a ServletException,
			// and any other class fails the cast.
			callevo.bridge.classes.JRequestObject in = (callevo.bridge.classes.JRequestObject)
					new ObjectInputStream(new GZIPInputStream(request.getInputStream())).readObject();
			RO.ActiveObjectName = in.ActiveObjectName;
			RO.ActiveObjectMethodName = in.ActiveObjectMethodName;
			RO.ParamObject = in.ParamObject;
			RO.DataObject = in.DataObject;
			RO.CustomObject = in.CustomObject;
			RO.AdditiveObject = in.AdditiveObject;
		} catch (ClassNotFoundException e) {
			throw new ServletException(e);
		}
		StubObject context = new StubObject();
		Object result;
		try {
			EAI.DAL.IOM("EAIDOService", "doStartEAIService", context, RO);
			result = EAI.DAL.IOM(RO.ActiveObjectName, RO.ActiveObjectMethodName, toParamObject(RO.ParamObject),
					RO.DataObject, RO.CustomObject, RO.AdditiveObject);
			EAI.DAL.IOM("EAIDOService", "doEndEAIService", context, RO);
		} catch (Exception e) {
			try {
				EAI.DAL.IOM("EAIDOService", "doErrorEAIService", context, RO);
			} catch (Exception hookError) {
				hookError.printStackTrace();
			}
			// The error response carries the exception itself, with -1 as its middle argument, so
			// the client receives it serialized.
			result = new JResponseObject(null, -1, e);
		}
		response.setContentType("application/octet-stream");
		GZIPOutputStream gzip = new GZIPOutputStream(response.getOutputStream());
		ObjectOutputStream out = new ObjectOutputStream(gzip);
		// Only a result already of the bridge response type is written as it is; any other value
		// is wrapped in a new JResponseObject.
		out.writeObject(result instanceof callevo.bridge.classes.JResponseObject ? result : new JResponseObject(result));
		out.flush();
		// finish writes the gzip trailer without closing the servlet stream. Without it, the
		// client would read an incomplete gzip stream.
		gzip.finish();
	}

	/**
	 * The parameter object of a legacy parameter XML: its E_ values become the environment, its P_
	 * values the parameters.
	 */
	protected static JParamObject toParamObject(String xml) {
		JParamObject PO = JParamObject.Create();
		if (xml == null) return PO;
		Map values = new callevo.dataobject.classes.JParamObject(xml).getPoValuesMap();
		for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = (String) entry.getKey();
			String value = entry.getValue() == null ? null : entry.getValue().toString();
			// Keys with neither prefix are dropped. For example, E_UserID sets the environment
			// value UserID, and P_Year sets the parameter Year.
			if (key.startsWith("E_")) PO.SetValueByEnvName(key.substring(2), value);
			else if (key.startsWith("P_")) PO.SetValueByParamName(key.substring(2), value);
		}
		return PO;
	}
}
