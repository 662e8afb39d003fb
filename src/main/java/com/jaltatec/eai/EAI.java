package com.jaltatec.eai;

import com.jaltatec.eai.framework.JActiveFramework;
import com.jaltatec.eai.registry.IRegistry;

import java.util.Hashtable;
import java.util.Map;

import zaltanor.foundation.classes.JActiveDComDM;

/**
 * The server's globals: the registry, the DAL and DOF frameworks, the tier, the web root and the
 * environment shared by every call. The boot sets them.
 */
public class EAI {

	public static IRegistry Registry = null;

	public static JActiveFramework DAL = null;

	public static JActiveFramework DOF = null;

	public static String Tier = null;

	public static String LocalUserHome = null;

	/**
	 * Hashtable takes no null keys or values, so setEnv removes the key on null instead of storing
	 * it.
	 */
	protected static Map EnvMap = new Hashtable();

	public static Map getEnvMap() {
		return EnvMap;
	}

	public static Object getEnv(String key, Object def) {
		// def when the key is absent.
		Object value = EnvMap.get(key);
		return value != null ? value : def;
	}

	public static void setEnv(String key, Object value) {
		if (value == null) EnvMap.remove(key);
		else EnvMap.put(key, value);
	}

	public static String getLanguage() {
		return JActiveDComDM.International;
	}
}
