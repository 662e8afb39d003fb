/*
 * Keeps one parameter map per application in a single static map keyed by the JParamObject's app
 * unique ID. setValueMap stores or replaces a whole map, and getValueMap and getValue read from
 * it. Until a map is stored, they return null or the default.
 */
package com.jaltatec.service.config;

import com.jaltatec.eai.data.JParamObject;

import java.util.HashMap;
import java.util.Map;

public class DBConfigManager
{
	protected DBConfigManager()
	{

	}
	//key为appUniqueID
	protected static Map dbValueMap=null;
	
	/**
	 * 获得系统参数
	 * @param param JParamObject
	 * @param key 参数名
	 * @param def 默认值
	 * @return String
	*/
	public static String getValue(JParamObject param,String key,String def)
	{
		Map valueMap = getValueMap(param);
		
		if(valueMap == null) return def;
		
		Object res = valueMap.get(key);
		
		// Non-String values come back through toString, so an Integer 5 yields "5".
		return res == null ? def : res.toString();
	}
	
	/**
	 * 获取所有系统参数Map
	 * @param param JParamObject
	 * @return Map
	 */
	public static Map getValueMap(JParamObject param)
	{
		if(dbValueMap == null) return null;
		
		String appID = param.getAppUniqueID();
		if(appID == null) return null;

		return (Map)dbValueMap.get(appID);
	}
	
	public static void setValueMap(JParamObject param, Map map)
	{
		String appID = param.getAppUniqueID();
		if(dbValueMap == null) dbValueMap = new HashMap();
		
		dbValueMap.put(appID, map);
	}
	
}
