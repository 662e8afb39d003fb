/*
 * Converts between JSON text and Java beans, lists, maps and the EFDataSet/EFRowSet tree using
 * json-lib, most calls passing the one JsonConfig built by getJsonConfig. A row set that owns
 * child data sets is written as an object whose "_Self_RowSet" key holds the row's own fields and
 * whose other keys are data set types, each mapped to an array of rows. RowSet2JSONMap and
 * DataSet2JSONList call each other to build that nesting, and JSON2RowSet and JSON2DataSet read it
 * back by recursing the same way.
 */
package com.jaltatec.builder.base.json;

import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.builder.base.data.EFRowSet;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;
import net.sf.json.JsonConfig;
import net.sf.json.processors.DefaultValueProcessor;
import net.sf.json.util.CycleDetectionStrategy;

import org.apache.commons.lang.StringUtils;

public class JSONUtil {

	protected JSONUtil() {

	}

	public static String obj2json(Object obj) throws Exception {

		return null;
	}

	/**
	 * Created once by getJsonConfig and then shared by every caller, always reached through that
	 * synchronized method.
	 */
	private static JsonConfig jsonConfig = null;

	/**
	 * LENIENT cycle detection makes json-lib emit an empty value for a reference cycle instead of
	 * throwing.
	 */
	public synchronized static JsonConfig getJsonConfig() {
		if (jsonConfig == null) {
			jsonConfig = new JsonConfig();
			jsonConfig.setIgnoreDefaultExcludes(false);
			jsonConfig
					.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		}

		// The registrations below run on every call, not only at creation; these three make a null
		// Integer, Double or Long come out as JSON null rather than json-lib's default of zero.
		jsonConfig.registerDefaultValueProcessor(Integer.class,
				new DefaultValueProcessor() {
					@Override
					public Object getDefaultValue(Class type) {
						return null;
					}
				});

		jsonConfig.registerDefaultValueProcessor(Double.class,
				new DefaultValueProcessor() {
					@Override
					public Object getDefaultValue(Class type) {
						return null;
					}
				});

		jsonConfig.registerDefaultValueProcessor(Long.class,
				new DefaultValueProcessor() {
					@Override
					public Object getDefaultValue(Class type) {
						return null;
					}
				});
		jsonConfig.registerJsonValueProcessor(Date.class,
				new JsonDateValueProcessor());
		jsonConfig.registerJsonValueProcessor(java.sql.Date.class,
				new JsonDateValueProcessor());
		jsonConfig.registerJsonValueProcessor(Timestamp.class,
				new JsonDateValueProcessor());

		return jsonConfig;
	}

	/**
	 * 
	 * 将JSON字符串转换成javabean *
	 */

	public static Object JSON2Bean(String jsonStr, Class clazz) {
		clazz.getSimpleName();

		JSONObject jsonObject = JSONObject.fromObject(jsonStr,
				getJsonConfig());
		Object object = JSONObject.toBean(jsonObject, clazz); // 将json字符串转换为相应的javaBean对象
		return object;

	}

	/**
	 * 
	 * 将JavaBean转换成JSON字符串
	 */

	public static String bean2JSON(Object object) {
		return JSONSerializer.toJSON(object, getJsonConfig()).toString();
	}
	
	public static JSONObject JSON2Object(String json){
		return JSONObject.fromObject(json,getJsonConfig());
	}
	
	public static JSONArray JSON2Array(String json){
		return JSONArray.fromObject(json, getJsonConfig());
	}

	/**
	 * 将List<T>转换成json字符串
	 * @param list
	 * @return
	 */
	public static <T> String list2Json(List<T> list) {
		// A null or empty list gives an empty string, not "[]"; the array is built with json-lib
		// defaults, so the shared config's date and number handling does not apply here.
		if (null != list && list.size() > 0) {
			JSONArray jsonArray = JSONArray.fromObject(list);
			return jsonArray.toString();
		}
		return "";
	}

	/**
	 * 将json字符串转换成List<T>
	 * @param jsonStr
	 * @param objectClass
	 * @return
	 */
	public static <T> List<T> json2List(String jsonStr,Class<T> objectClass) {
		if (StringUtils.isNotBlank(jsonStr)) {
			JSONArray jsonArray = JSONArray.fromObject(jsonStr,getJsonConfig());
			return (List<T>) JSONArray.toCollection(jsonArray, objectClass);
		}
		return null;
	}


	/* 
     * 将json字符串转换为map对象 
     * */

	public static Map getMapFromJson(String jsonString) {

		// Only top-level keys are copied, so nested values stay JSONObject or JSONArray, and
		// parsing uses json-lib defaults rather than the shared config.
		JSONObject jsonObject = JSONObject.fromObject(jsonString);

		Map map = new HashMap();
		Iterator iter = jsonObject.keys();
		while(iter.hasNext()) {
			String key = (String) iter.next();
			map.put(key, jsonObject.get(key));
		}
		return map;
	}
	
	
	/**
	 * 将EFDataSet直接转换成JSON
	 * 
	 * @param dataset
	 * @return
	 */
	public static String DataSet2JSON(EFDataSet dataset) {
		return DataSet2JSON(dataset, false);
	}
    
	/**
	 * 将EFDataSet转换成json
	 * 
	 * @param dataset
	 * @return
	 */
    public static String DataSet2JSON(EFDataSet dataset, boolean isRecursion) {
    	
        List jsonList = new ArrayList();
        
        if(isRecursion){
        	jsonList = DataSet2JSONList(dataset, isRecursion);
        }else{
        	List<EFRowSet> rowSetList = dataset.getRowSetArray();
        	if (null == rowSetList) {
    			return "";
    		}
    		for (EFRowSet rowSet : rowSetList) {
    			// This removal changes the row's own map, so the row set passed in no longer holds
    			// that key after the call.
    			rowSet.getDataMap().remove("_Self_RowSet");
    			jsonList.add(rowSet.getDataMap());
    		}
        }
        
        return JSONUtil.bean2JSON(jsonList);
    }
    
    /**
     * 处理dataSet的转换
     * 
     * @param dataset
     * @param isRecursion
     * @return List
     */
    public static List DataSet2JSONList(EFDataSet dataset, boolean isRecursion) {
        
        List jsonList = new ArrayList();
        
        // A null row list returns null, and RowSet2JSONMap then leaves that data set type out of
        // its map.
        List<EFRowSet> rowSetList = dataset.getRowSetArray();
        if (null == rowSetList) {
			return null;
		}

        Map rowMap = null;
        for (EFRowSet rowSet:rowSetList) { 
        	rowSet.getDataMap().remove("_Self_RowSet");
        	String[] dsTypes = rowSet.getDSTypes() ;
            // The caller's flag is overwritten per row: a row with data set types {"items"}
            // becomes {"_Self_RowSet": {...}, "items": [...]}, and a row with none is added as its
            // plain data map.
            if(dsTypes==null|| dsTypes.length==0){
            	isRecursion = false;
            }else{
            	isRecursion = true;
            }
    		if(isRecursion){
    			rowMap = RowSet2JSONMap(rowSet,isRecursion);
    			if(rowMap != null)jsonList.add(rowMap);
    		}else{
    			jsonList.add(rowSet.getDataMap());
    		}
    	}
    	return jsonList;
    }

    /**
     * 直接将EFRowSet转换成JSON
     * 
     * @param rowset
     * @return
     */
    public static String RowSet2JSON(EFRowSet rowset) {
        return RowSet2JSON(rowset, false);
   }
    
    /**
     * 将EFRowSet转换成json
     * 
     * @param rowset
     * @return
     */
    public static String RowSet2JSON(EFRowSet rowset, boolean isRecursion) {
        
        return JSONUtil.bean2JSON(RowSet2JSONMap(rowset,isRecursion));
    }

    /**
     * 处理rowSet的转换
     * 
     * @param rowset
     * @param isRecursion
     * @return Map
     */
    public static Map RowSet2JSONMap(EFRowSet rowset, boolean isRecursion) {
        Map datasetMap = new HashMap();
        // The key is removed before the data map is stored under it, so the row's fields never
        // carry a "_Self_RowSet" entry of their own.
        rowset.getDataMap().remove("_Self_RowSet");
        datasetMap.put("_Self_RowSet", rowset.getDataMap());
        //获取datasetType
        String[] dsTypes = rowset.getDSTypes() ;
        
        // Without data set types the flat data map is returned and the wrapper built above is
        // discarded.
        if(dsTypes==null|| dsTypes.length==0)return rowset.getDataMap();
        
        for(int i=0;i<dsTypes.length;i++){
        	List rowSetList = DataSet2JSONList(rowset.getDataSet(dsTypes[i]), isRecursion);
        	if(rowSetList!= null)datasetMap.put(dsTypes[i], rowSetList);
        }
    	
    	return datasetMap;
    }
    
    /**
     * 处理带有DS的JSON
     * 
     * @param jsonStr
     * @return
     */
    public static EFRowSet JSON2RowSet(String jsonStr){
    	//初始化一个RowSet
    	EFRowSet rowSet = EFRowSet.getInstance();
		//获取最外层jsonObject
		JSONObject jsonObject = JSON2Object(jsonStr);
		// 如是普通的rowSet没有_Self_RowSet
        if(jsonObject.get("_Self_RowSet")==null){
        	// Without "_Self_RowSet" the object is taken as one flat row, copying each top-level
        	// value unchanged, so nested JSON stays JSONObject or JSONArray.
        	Iterator iter = jsonObject.keys();
    		while(iter.hasNext()) {
    			String key = (String) iter.next();
    			rowSet.put(key, jsonObject.get(key));
    		}
    		return rowSet;
        }else{
        	// getString yields the nested object's JSON text, which a recursive call turns into
        	// the base row set.
        	rowSet = JSON2RowSet(jsonObject.getString("_Self_RowSet"));
    		// Removing the key before iterating keeps it from being read as a data set type below,
    		// where getJSONArray would reject an object value.
    		jsonObject.remove("_Self_RowSet");//移除自身rowSet数据
    		
    		Iterator iter = jsonObject.keys();
    		while(iter.hasNext()) {
    			String key = (String) iter.next();
    			EFDataSet dataSet = EFDataSet.getInstance(key);
    			rowSet.setDataSet(key, dataSet);
    			//获取key对应的JSONArray
    			JSONArray jsonArray = jsonObject.getJSONArray(key);
    			// Every element must be a JSON object and goes through the same recursion, e.g.
    			// {"_Self_RowSet":{"id":1},"items":[{"id":2}]} yields a row with id 1 owning data
    			// set items with one row of id 2.
    			for(int i=0;i<jsonArray.size();i++){
    				dataSet.insertRowSet(JSON2RowSet(((JSONObject)jsonArray.get(i)).toString()));
    			}
    		}
    		return rowSet;
    		
        }
    }
    
    /**
     * 处理带有ds的Json转DataSet
     * @param jsonStr
     * @return
     */
    public static EFDataSet JSON2DataSet(String jsonStr){
    	// The input must be a JSON array of objects; each element goes through JSON2RowSet, and
    	// the resulting data set is named "json".
    	EFDataSet dataSet = EFDataSet.getInstance("json");
    	JSONArray jsonArray = JSON2Array(jsonStr);
    	for(int i=0;i<jsonArray.size();i++){
			dataSet.insertRowSet(JSONUtil.JSON2RowSet(((JSONObject)jsonArray.get(i)).toString()));
		}
    	return dataSet;
    }
    
    
    /**
     * 处理JSONObject数据
     * @param mapObject
     * @return
     */
    public static String Map2JSON(Map mapObject){
		String  str = null;
		Set<String> keySet = mapObject.keySet(); 
		Iterator<String> it = keySet.iterator(); 
		while(it.hasNext()){  
			String key = it.next();  
			Object oo=mapObject.get(key);  
			// EFRowSet and EFDataSet values are replaced in the caller's map by their recursive
			// map or list forms before serializing, so the map passed in is changed.
			if(oo instanceof EFRowSet){
				Map mo = RowSet2JSONMap((EFRowSet)oo,true);
				mapObject.put(key,mo);
			}else if(oo instanceof EFDataSet){
				List l=DataSet2JSONList((EFDataSet)oo,true);
				mapObject.put(key,l);
			}
			
		}
		str = JSONUtil.bean2JSON(mapObject);
		return str;
    }
    
}
