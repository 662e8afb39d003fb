/*
 * Five static switches each read one system parameter from the default ParameterManager and report
 * whether Redis caching is on for one category of data. Only the exact string "1" turns a category
 * on, so a missing or null parameter, "true" or " 1" all mean off. Each call queries the parameter
 * again rather than keeping it in a field.
 */
package com.jaltatec.buffer;

import com.jaltatec.eai.service.ParameterManager;

/**
 * 管理是否开启redis缓存
 */
public final class CacheEnableManager {
    //是否缓存元数据数据到redis
    public static boolean enableRedisForMetaData(){
        String enableRedis = ParameterManager.getDefault().getSystemParam("METADATA_REDIS");
        // Calling equals on the literal means a null parameter gives false instead of throwing.
        if("1".equals(enableRedis))
            return true;
        return false;
    }
    //是否缓存主数据到redis
    public static boolean enableRedisForMDMData(){
        String enableRedis = ParameterManager.getDefault().getSystemParam("MDMDATA_REDIS");
        if("1".equals(enableRedis))
            return true;
        return false;
    }
    //是否缓存KeySet数据到redis
    public static boolean enableRedisForKeySet(){
        String enableRedis = ParameterManager.getDefault().getSystemParam("KEYSET_DATA_REDIS");
        if("1".equals(enableRedis))
            return true;
        return false;
    }
    //是否缓存流程用户实例和数据权限
    public static boolean enableRedisForFlowUserSJQX(){
        String enableRedis = ParameterManager.getDefault().getSystemParam("FLOWUSERSJQX_REDIS");
        if("1".equals(enableRedis))
            return true;
        return false;
    }
    //是否缓存流程数据到redis
    public static boolean enableRedisForFlowData(){
        String enableRedis = ParameterManager.getDefault().getSystemParam("FLOWDATA_REDIS");
        if("1".equals(enableRedis))
            return true;
        return false;
    }
}
