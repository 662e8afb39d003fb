/*
 * Calls one SOAP operation through Apache Axis as a service plugin step. It builds a Call from the
 * configured endpoint, namespace and operation name, with the result typed as xsd:string. It then
 * runs the script function "beforeAxisCall" and sends the context's data object (an Object[] or
 * null) as the argument array. The result is stored in the context under "axisReturn", and
 * "afterAxisCall" runs last. Scripts reach the live objects through names that are bound only
 * while each function runs.
 */
package com.jaltatec.eai.service.axis;

import com.jaltatec.builder.base.util.ESPServerContext;
import com.jaltatec.bz.service.ServiceException;
import com.jaltatec.datamodel.server.service.plugin.GeneralServicePlugin;
import com.jaltatec.service.script.ScriptManager;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;

/**
 * 
 * <p>Title:Axis调用 </p>
 *
 */
public class WebServiceInvokePlugin extends GeneralServicePlugin {

	/**
	 * Endpoint address, namespace and operation name are read on every execution to build a fresh
	 * Call.
	 */
	private String serviceURL;
	private String nameSpaceURL;
	private String operationName;

	/**
	 * 调用脚本方法
	 * @param methodName
	 * @param espContext
	 * @param responseObject
	 * @param axisCall
	 */
	protected void invokeAxisCall(String methodName,
			ESPServerContext espContext, Object responseObject, Call axisCall) throws Exception {
		// Prefers the context's own script manager and falls back to the shared instance when the
		// context has none.
		ScriptManager scriptManager = espContext.getScriptManager();
		if (scriptManager == null) {
			scriptManager = ScriptManager.getInstance();
		}
		// The four bindings are removed in finally, so they never outlive this one function run,
		// even when the script throws.
		try {
			scriptManager.setObject("espContext", espContext);
			scriptManager.setObject("responseObject", responseObject);
			scriptManager.setObject("axisCall", axisCall);
			scriptManager.setObject("axisPlugin", this);

			scriptManager.runFunction(this, methodName);
		} finally {
			scriptManager.removeObject("espContext");
			scriptManager.removeObject("responseObject");
			scriptManager.removeObject("axisCall");
			scriptManager.removeObject("axisPlugin");
		}
	}

	@Override
	public Object executeProcessService(ESPServerContext espContext,
			Object responseObject) throws Exception {

		Object dataObject = espContext.getDataObject();
		// Null passes through as a null argument array; any other non-array type is rejected
		// before any Axis object is created.
		if (dataObject != null && !(dataObject instanceof Object[])) {
			throw new ServiceException(
					"Invoke object is illegal, it should be Object[].");
		}
		Service axisService = new  Service();
		Call axisCall = (Call) axisService.createCall();

		axisCall.setTargetEndpointAddress(this.serviceURL);
		axisCall.setOperationName(new QName(this.nameSpaceURL, this.operationName));
		axisCall.setReturnType(XMLType.XSD_STRING);
		
		// Runs after the call is configured but before it is sent, so the script sees the call and
		// can still change it.
		invokeAxisCall("beforeAxisCall",espContext, responseObject, axisCall);
		
		Object[] invokeObjs = (Object[])dataObject;
		
		Object returnObject = axisCall.invoke(invokeObjs );
		// Stored before afterAxisCall so that script can read the reply through espContext.
		espContext.setValue("axisReturn", returnObject);
		
		invokeAxisCall("afterAxisCall",espContext, responseObject, axisCall);
		
		// The plugin's output is only what it put in the context and what the scripts did.
		return null;
	}

	public void setServiceURL(String serviceURL) {
		this.serviceURL = serviceURL;
	}

	public void setNameSpaceURL(String nameSpaceURL) {
		this.nameSpaceURL = nameSpaceURL;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	public String getServiceURL() {
		return serviceURL;
	}

	public String getNameSpaceURL() {
		return nameSpaceURL;
	}

	public String getOperationName() {
		return operationName;
	}
}
