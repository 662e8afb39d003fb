/*
 * Keeps system parameters in one id-to-value map, which getDefault builds once and setSystemParam
 * writes back as a whole.
 */
package com.jaltatec.eai.service;

import com.core.xml.PackageStub;
import com.core.xml.StubObject;
import com.jaltatec.service.config.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The system parameters: the items (id, value) of the package block "SystemParameter", then of
 * the WEB-INF configuration "SystemParameter", where setSystemParam saves them.
 */
public class ParameterManager {

	public static final String SYSTEM_PARAMETER = "SystemParameter";

	private static ParameterManager defaultManager = null;

	protected Map sysMap = new HashMap();

	/**
	 * The package block loads before the WEB-INF configuration, so a saved value overrides the
	 * packaged one. The field is set only after both loads, so a load that throws leaves it null
	 * and the next call retries.
	 */
	public static synchronized ParameterManager getDefault() {
		if (defaultManager == null) {
			ParameterManager manager = new ParameterManager();
			manager.put(PackageStub.getContentVector(SYSTEM_PARAMETER));
			manager.put((List) ConfigManager.getDefault().loadWebInfCfg(SYSTEM_PARAMETER));
			defaultManager = manager;
		}
		return defaultManager;
	}

	private void put(List stubs) {
		// A null list adds nothing, and an item without a value is stored as "".
		for (int i = 0; stubs != null && i < stubs.size(); i++) {
			StubObject stub = (StubObject) stubs.get(i);
			sysMap.put(stub.getID(), stub.getString("value", ""));
		}
	}

	/**
	 * The parameter's value; "" when it is not set.
	 */
	public String getSystemParam(String name) {
		Object value = sysMap.get(name);
		return value == null ? "" : value.toString();
	}

	/**
	 * The map changes before the save, so a failing save still leaves the new value in memory.
	 * Every entry, packaged ones too, is written to the configuration.
	 */
	public synchronized void setSystemParam(String name, String value) throws Exception {
		sysMap.put(name, value == null ? "" : value);
		List stubs = new ArrayList();
		for (Iterator it = sysMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			StubObject stub = new StubObject();
			stub.setString("id", (String) entry.getKey());
			stub.setString("value", (String) entry.getValue());
			stubs.add(stub);
		}
		ConfigManager.getDefault().saveWebInfCfg(SYSTEM_PARAMETER, stubs);
	}

	/**
	 * A copy of all parameters.
	 */
	public Map getSysMap() {
		return new HashMap(sysMap);
	}

	public String getStandardServer() {
		return getSystemParam("StandardServer");
	}

	/**
	 * Only the exact value "1" counts as on.
	 */
	public boolean isUseLimitAudit() {
		return "1".equals(getSystemParam("UseLimitAudit"));
	}
}
