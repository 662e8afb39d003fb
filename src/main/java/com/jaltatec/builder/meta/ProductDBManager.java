/*
 * Caches ProductDB configuration stubs keyed by their "id", filled once by the static initializer.
 * The cache is used to switch a JParamObject's DBNO and DataBaseName to those configured for its
 * "Product" environment value. initProductDB returns early once the map holds entries, so later
 * calls do not reload changed configuration. If the configuration was empty at class load, a later
 * call can still fill the map.
 */
package com.jaltatec.builder.meta;

import com.core.xml.PackageStub;
import com.core.xml.StubObject;
import com.jaltatec.eai.data.JParamObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * DBNO管理
 */
public final class ProductDBManager {
    /**
     * 产品ID（ProductDB配置中的id）到对应配置的映射
     */
    private static Map<String, StubObject> productDBMap = new HashMap<String, StubObject>();

    static {
        //初始化
        initProductDB();
    }

    /**
     * 初始化服务
     */
    public static void initProductDB() {
        if (null != productDBMap && productDBMap.size() > 0)
            return;
        //获取产品类型、DBNO
        Vector productDBs = PackageStub.getContentVector("ProductDB");
        if (productDBs == null || productDBs.isEmpty()) {
            return;
        } else {
            for (int i = 0; i < productDBs.size(); i++) {
                StubObject productDBStub = (StubObject) productDBs.get(i);
                if (null == productDBStub) {
                    continue;
                }
                // Stubs without an id are stored under "". With duplicate ids, the later stub
                // replaces the earlier one.
                String productID = productDBStub.getString("id", "");
                productDBMap.put(productID, productDBStub);
            }
        }
    }

    /**
     * 重置到数据库的DBNO和DataBaseName
     *
     * @param paramObject
     */
    public static void resetToProductDB(JParamObject paramObject) {
        if (null == productDBMap || null == paramObject)
            return;
        //获取产品类型
        String product = paramObject.GetValueByEnvName("Product", null);
        StubObject productStub = productDBMap.get(product);
        // An unknown or missing product leaves paramObject untouched.
        if (null == productStub)
            return;
        String dbNO = productStub.getString("DBNO", "");
        String dataBaseName = productStub.getString("DataBaseName", "");
        // Both values are always overwritten, so a matched entry lacking DBNO or DataBaseName sets
        // that value to "".
        paramObject.setEnvValue("DBNO", dbNO);
        paramObject.setEnvValue("DataBaseName", dataBaseName);
        return;
    }

    /**
     * 获取当前产品的DBNO
     */
    public static String getDBNOByProduct(JParamObject paramObject) {
        // A null paramObject yields "", while a missing DBNO environment value can yield null.
        if (null == productDBMap || null == paramObject)
            return "";
        //获取产品类型、DBNO
        String product = paramObject.GetValueByEnvName("Product", null);
        String dbNO = paramObject.GetValueByEnvName("DBNO", null);
        if (product == null || product.trim().length() == 0) {
            return dbNO;
        } else {
            StubObject productStub = productDBMap.get(product);
            if (null == productStub)
                return dbNO;
            // The configured DBNO wins, and the environment value is the fallback. For example,
            // Product "A" configured with DBNO "02" and env DBNO "01" gives "02". Unlike
            // resetToProductDB, nothing is written back.
            dbNO = productStub.getString("DBNO", dbNO);
        }
        return dbNO;
    }


}
