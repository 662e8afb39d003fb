/*
 * Turns the entries of a container stub, fetched with PackageStub.getContentVector, into plugin
 * records: each entry's "clazz" value is loaded as a class and stored back on the same StubObject
 * under "pluginClass", with an instance under "pluginObject". The returned lists hold those
 * StubObjects, not the plugins, and getPluginStubObject, getPluginObject and createPluginObject
 * work on lists and entries built by the two loaders. Entries with no class name, or whose class
 * fails to load or build, are left out.
 */
package com.jaltatec.plugin;

import com.core.xml.JBOFClass;
import com.core.xml.PackageStub;
import com.core.xml.StubObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供对容器内插件类实例进行创建及管理的方法。
 * 
 */

public class PluginManager {

	/**
	 * 
	 * 在插件容器中，返回所有插件类的实例列表。 
	 * 
	 * @param stubId
	 *            容器stubId。
	 * 
	 * @return 插件类的实例List对象。
	 */
	public static List loadPlugins(String stubId) {
		// Defaults to creating an instance for every entry.
		return loadPlugins(stubId, true);
	}

	/**
	 * Like loadPlugins, but the instance comes from the plugin class's static
	 * getInstance(stubObject, class), called by name through JBOFClass, and a non-null result is
	 * then handed its stub through setStubObject; a null result is still stored and the entry
	 * kept.
	 */
	public static List loadSingleInstance(String stubId) {
		List pluginList = new ArrayList();
		String Clazz = null;
		StubObject stubObject = null;
		Class processClass = null;
		List paintProcessList = PackageStub.getContentVector(stubId);
		if (paintProcessList == null) {
			return pluginList;
		}
		for (int i = 0; i < paintProcessList.size(); i++) {
			stubObject = (StubObject) paintProcessList.get(i);
			Clazz = stubObject.getString("clazz", null);
			if (Clazz == null || "".equals(Clazz)) {
				continue;
			}
			try {
				processClass = Class.forName(Clazz);
				stubObject.setObject("pluginClass", processClass);
				Object[] args = { stubObject, processClass };
				Object pluginObject = JBOFClass.CallClassMethod(processClass,
						"getInstance", args);
				if (pluginObject != null) {
					Object[] arg = { stubObject };
					JBOFClass.CallObjectMethod(pluginObject, "setStubObject",
							arg);

				}
				stubObject.setObject("pluginObject", pluginObject);
				pluginList.add(stubObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return pluginList;
	}

	/**
	 * 在插件容器中，返回所有插件类的实例列表。
	 * 
	 * @param stubId
	 *            容器stubId。
	 * @param initObject
	 *            是否初始化插件类实例化对象。
	 * 
	 * @return 插件类的实例List对象。
	 */
	public static List loadPlugins(String stubId, boolean initObject) {
		List pluginList = new ArrayList();
		String Clazz = null;
		StubObject stubObject = null;
		Class processClass = null;
		List paintProcessList = PackageStub.getContentVector(stubId);
		if (paintProcessList == null) {
			return pluginList;
		}
		for (int i = 0; i < paintProcessList.size(); i++) {
			stubObject = (StubObject) paintProcessList.get(i);
			Clazz = stubObject.getString("clazz", null);
			if (Clazz == null || "".equals(Clazz)) {
				continue;
			}
			try {
				processClass = Class.forName(Clazz);
				stubObject.setObject("pluginClass", processClass);
				if (initObject) {
					// newInstance needs an accessible no-argument constructor; any failure lands
					// in the catch, so the entry is skipped although pluginClass was already set
					// on it.
					Object pluginObject = processClass.newInstance();
					stubObject.setObject("pluginObject", pluginObject);
				}
				pluginList.add(stubObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return pluginList;
	}

	/**
	 * 根据插件ID,返回插件配置信息对象。
	 * 
	 * @param stubList
	 *            容器插件列表vector
	 * @param pluginKey
	 *            插件ID
	 * @return 插件配置信息对象
	 */
	public static StubObject getPluginStubObject(List stubList, String pluginKey) {
		StubObject stub = null;
		if (stubList == null) {
			return null;
		}
		for (int i = 0; i < stubList.size(); i++) {
			stub = (StubObject)stubList.get(i);
			// pluginKey must not be null; the first entry whose ID matches wins.
			if (pluginKey.equals(stub.getID())) {
				return stub;
			}
		}
		return null;
	}
	/**
     * 返回plugin的插件实例
     * 
     * @param stubObject
     *            stubObject
     * @return javaclass
     */
    public static Object getPluginObject(StubObject stubObject) {
        return stubObject.getObject("pluginObject", null);
    }
    /**
     * 创建plugin的插件实例
     * 
     * @param stubObject
     *            stubObject
     * @return javaclass
     */
    public static Object createPluginObject(StubObject stubObject) {
        Object javaObject = null;
        // pluginClass is present only on entries that went through a loader; each call builds a
        // fresh instance, separate from the stored pluginObject.
        Class processClass = (Class) stubObject.getObject("pluginClass", null);
        if (processClass != null) {
            try {
            	javaObject = processClass.newInstance();
            } catch (Exception e) {
            	// 实例化失败时返回null
            }
        }
        return javaObject;
    }

}
