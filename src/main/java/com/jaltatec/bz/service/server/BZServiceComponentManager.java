/*
 * Entry point of a service call: it finds the ServiceContainer for the key and runs it, turning a
 * missing service or any exception into a JResponseObject with code -1 instead of throwing.
 */
package com.jaltatec.bz.service.server;

import com.jaltatec.bz.service.ServiceContainer;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.eai.framework.JActiveObject;

/**
 * The object "BZServiceComponentManager": runs the service named by the PO's ServiceKey
 * (parameter, else environment), as JActiveFramework.SVR sends it.
 */
public class BZServiceComponentManager extends JActiveObject {

	public Object syncRunService(JParamObject PO, Object dataObject, Object customObject, Object addinObject) {
		// The parameter wins over the environment; with neither set the key is the empty string.
		String serviceKey = PO.GetValueByParamName("ServiceKey", PO.GetValueByEnvName("ServiceKey", ""));
		try {
			ServiceContainer service = ServiceContainer.getInstance(serviceKey);
			if (service == null) return new JResponseObject(null, -1, "没有找到服务: " + serviceKey);
			return service.runService(PO, dataObject, customObject, addinObject);
		} catch (Exception e) {
			e.printStackTrace();
			return new JResponseObject(null, -1, e);
		}
	}
}
