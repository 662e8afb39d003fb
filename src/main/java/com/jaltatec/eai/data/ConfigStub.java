/*
 * Loads key/value configuration tables from a database into EFDataSet objects and caches them in
 * one static map keyed by table name, shared by all callers. getConfigData reads the cache first
 * and queries the database only on a miss. The remove methods drop entries so the next read
 * reloads them. configData2ParamObject copies every key/value row into a parameter object.
 */
package com.jaltatec.eai.data;

import com.core.xml.StubObject;
import com.jaltatec.builder.base.data.DataSetUtils;
import com.jaltatec.builder.base.data.EFDataSet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * 按表名缓存配置数据表的内容。
 */
public class ConfigStub extends StubObject {
	/**
	 * Hashtable synchronizes each get and put, but a cache miss followed by its put is not atomic,
	 * so two threads may both load the same table.
	 */
	static Hashtable configDataMap = new Hashtable();
public ConfigStub() {
	super();
}
public static void setConfigData(String configTable,EFDataSet ds){
    configDataMap.put(configTable,ds);
}
public static EFDataSet getConfigData(Connection con,String configTable){
   EFDataSet cds = (EFDataSet)configDataMap.get(configTable);
   // Only a cache miss reaches the database; a hit returns the stored dataset as is.
   if(cds == null){
       PreparedStatement pst = null;
       ResultSet rs = null;
       cds = EFDataSet.getInstance("LSCONF");
		// Making F_VKEY the prime key lets getConfigValue look up a row directly by its key
		// string.
		cds.setPrimeKey(new String[]{"F_VKEY"});
        try {
            pst = con.prepareStatement("SELECT F_VKEY,F_VAL,F_NOTE,F_TYPE FROM " + configTable);
            rs = pst.executeQuery();
			DataSetUtils.resultSet2DataSet(rs,cds,new String[]{"F_VKEY","F_VAL","F_NOTE","F_TYPE"});
            // Caching happens only after the query succeeds. On an exception, the new dataset is
            // returned uncached, so a later call queries again.
            setConfigData(configTable,cds);
        } catch (SQLException e){
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (rs != null)
                    rs.close();
                if (pst != null)
                    pst.close();
            } catch (SQLException ex) {}
        }
   }
   return cds;
}
/**
 * 根据标识获取配置参数的值<br>
 * @param ds com.jaltatec.builder.base.data.EFDataSet
 * @param key java.lang.String
 */
public static String getConfigValue(EFDataSet ds,String key){
   return ds.getRowSet(key).getStringByTrim("F_VAL","");
}
public static String getConfigValue(EFDataSet ds,String key,String valueKey){
     return ds.getRowSet(key).getStringByTrim(valueKey,"");
}

/**
 * 删除此配置数据表的缓存<br>
 * @param key java.lang.String
 */
public static void removeConfigData(
	String key) {
		configDataMap.remove(key);
	}

/**
 * 删除所有配置数据表的缓存<br>
 */
public static void removeAllConfigData() {
		// A fresh map replaces the old one, and every cached table is loaded again on its next
		// read.
		configDataMap = new Hashtable();
	}

/**
 * 根据表名字和数据库连接,获得参数并且设置到ParamObject中<br>
 * @param PO Object,可以是JParamObject或者jfoundation的JParamObject
 * @param con java.sql.Connection
 */
public static void configData2ParamObject(Object PO,Connection con,String configTable){
    // If PO is neither parameter-object type, the table is still loaded and cached but no values
    // are set.
    EFDataSet cds = getConfigData(con, configTable);
    if(PO instanceof JParamObject)
		configData2ParamObject(cds,(JParamObject)PO);
	else if(PO instanceof callevo.dataobject.classes.JParamObject)
		configData2ParamObject(cds,(callevo.dataobject.classes.JParamObject)PO);
}

/**
 * Each row sets one environment value, with F_VKEY as the name and F_VAL as the value, both
 * trimmed and defaulting to "".
 */
private static void configData2ParamObject(EFDataSet cds,callevo.dataobject.classes.JParamObject po){
	int count = cds.getRowCount();
	for(int i = 0;i < count ; i++)
		po.SetValueByEnvName(cds.getRowSet(i).getStringByTrim("F_VKEY",""),cds.getRowSet(i).getStringByTrim("F_VAL",""));
}
private static void configData2ParamObject(EFDataSet cds,JParamObject po){
	int count = cds.getRowCount();
	for(int i = 0;i < count ; i++)
		po.SetValueByEnvName(cds.getRowSet(i).getStringByTrim("F_VKEY",""),cds.getRowSet(i).getStringByTrim("F_VAL",""));
}


}
