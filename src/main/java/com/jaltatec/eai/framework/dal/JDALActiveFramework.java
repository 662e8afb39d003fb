/*
 * Routes DAL calls by a dotted name, server.object. CallObjectMethod prefixes a bare object name
 * with the server named in the parameter object. callOldFwkObject splits such a name and looks up
 * the server's stub and address. It either calls the short name here or sends the call to the
 * remote endpoint, copying env and param values into a callevo parameter object and rewrapping a
 * plain callevo response.
 */
package com.jaltatec.eai.framework.dal;

import com.core.xml.StubObject;
import com.jaltatec.eai.EAIServer;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.eai.framework.JActiveFramework;
import com.landalin.pub.util.Debug;
import com.landalin.service.JRemoteInvokeService;

import java.util.Map;

/**
 * The data-access framework (EAI.DAL). A name "server.object" that no object here has is the
 * object of that EAI server: called over HTTP when the server has an address, else here. A call
 * whose parameter object names an EAI server (setEAIServer) goes to that server's object.
 */
public class JDALActiveFramework extends JActiveFramework implements IAbstractDataActiveFramework {

	public static final String CLSID = "CLSID_AbstractDataActiveObjectCategory";

	public JDALActiveFramework() {
		AcitveFrameworkName = "AbstractDataActiveFramework";
	}

	/**
	 * The category CLSID is set before delegating, so it is already in place while the base
	 * Initialize runs.
	 */
	public Object Initialize(String Param, String Data, Object CustomObject, Object AdditiveObject) {
		setCLSID_Type(CLSID);
		return super.Initialize(Param, Data, CustomObject, AdditiveObject);
	}

	public Object CallObjectMethod(String ActiveObjectName, String ActiveObjectMethodName, Object Param, Object Data,
			Object CustomObject, Object AdditiveObject) throws Exception {
		String server = Param instanceof JParamObject ? ((JParamObject) Param).getEAIServer(null) : null;
		// A blank server, or a name that already has a dot, is left alone, so an explicit server
		// wins. For example, server " HR " with "Users" gives "HR.Users".
		if (server != null && server.trim().length() > 0 && ActiveObjectName.indexOf('.') < 0) {
			ActiveObjectName = server.trim() + "." + ActiveObjectName;
		}
		return super.CallObjectMethod(ActiveObjectName, ActiveObjectMethodName, Param, Data, CustomObject, AdditiveObject);
	}

	public Object callOldFwkObject(String ActiveObjectName, String ActiveObjectMethodName, Object Param,
			Object Data, Object CustomObject, Object AdditiveObject) throws Exception {
		// The last dot splits the name: "a.b.Users" gives server "a.b" and object "Users".
		int dot = ActiveObjectName.lastIndexOf('.');
		if (dot < 0) {
			Debug.PrintlnMessageToSystem("没有找到相应的对象-" + ActiveObjectName + "相应方法-" + ActiveObjectMethodName);
			return null;
		}
		String objectName = ActiveObjectName.substring(dot + 1);
		StubObject server = EAIServer.getEAIServer(ActiveObjectName.substring(0, dot));
		String uri = server == null ? null : EAIServer.getEAIServerURI(server);
		if (uri == null) {
			// Calling super skips this class's prefixing, so the short name is called as it is.
			return super.CallObjectMethod(objectName, ActiveObjectMethodName, Param, Data, CustomObject, AdditiveObject);
		}
		callevo.dataobject.classes.JParamObject PO = new callevo.dataobject.classes.JParamObject();
		if (Param instanceof JParamObject) {
			// Values become strings through String.valueOf, so a null value is sent as "null".
			// CustomObject and AdditiveObject are not sent.
			for (Object e : ((JParamObject) Param).getEnvRoot().entrySet()) {
				PO.SetValueByEnvName((String) ((Map.Entry) e).getKey(), String.valueOf(((Map.Entry) e).getValue()));
			}
			for (Object e : ((JParamObject) Param).getParamRoot().entrySet()) {
				PO.SetValueByParamName((String) ((Map.Entry) e).getKey(), String.valueOf(((Map.Entry) e).getValue()));
			}
		}
		Object RO = JRemoteInvokeService.RemoteObjectMethod(uri, objectName, ActiveObjectMethodName, PO, Data);
		// A plain callevo response is rebuilt as this package's JResponseObject, keeping its
		// object, code and text. Anything else is returned unchanged.
		if (RO instanceof callevo.bridge.classes.JResponseObject && !(RO instanceof JResponseObject)) {
			callevo.bridge.classes.JResponseObject failed = (callevo.bridge.classes.JResponseObject) RO;
			return new JResponseObject(failed.ResponseObject, failed.ErrorCode, failed.ErrorString);
		}
		return RO;
	}
}
