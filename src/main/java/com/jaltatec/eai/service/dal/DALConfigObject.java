/*
 * Serves configuration actions for the application server: saving and loading keyed settings
 * through ConfigManager, building and saving the database account list, testing database
 * connections, managing system parameters through ParameterManager, and listing registered
 * database drivers. Database settings live in two web-inf lists, "AccountSet" of AccountStub and
 * "StorageService" of DataStorageStub, linked by data storage id. loadDBConfigDataSet joins them
 * into one flat "DBConfig" row per account. saveDBConfigDataSet splits each row back into one stub
 * of each kind through getStorageAndAccount. The loaders catch failures and return a
 * JResponseObject carrying the exception instead of throwing it.
 */
package com.jaltatec.eai.service.dal;

import com.core.servlet.JVMStub;
import com.core.xml.StubObject;
import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.builder.base.data.EFRowSet;
import com.jaltatec.dbservice.data.AccountStub;
import com.jaltatec.dbservice.data.DataStorageStub;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.eai.framework.JActiveObject;
import com.jaltatec.eai.service.ParameterManager;
import com.jaltatec.eai.service.dal.DALDBManagerObject.JDataSourceStub;
import com.jaltatec.service.config.ConfigManager;
import com.jaltatec.service.jdbc.DatabaseDriver;
import com.jaltatec.service.jdbc.DatabaseDriverManager;
import com.jaltatec.sql.JConnection;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 后台配置动作对象
 * <p>
 * 应用服务器运行环境
 */
public class DALConfigObject extends JActiveObject {

    /**
     * Fixed identifier handed to setObjectGUID when the object is constructed.
     */
    private static final String GUID = "00000000-0003-0001-0000000000000009";

    public DALConfigObject() {
        this
                .setObjectGUID(GUID);
    }

    /**
     * Stores configParam under the key through ConfigManager; keyObject must be a String or the
     * cast throws ClassCastException. Always returns null, and a failing save propagates to the
     * caller.
     */
    public Object saveConfig(Object param, Object keyObject,
                             Object configParam, Object AdditiveObject) throws Exception {
        String key = (String) keyObject;
        ConfigManager.getDefault().saveConfig(key, configParam);
        return null;
    }

    /**
     * Wraps the value loaded for the key in a JResponseObject with code 0; on failure the response
     * has a null object and carries the exception, so callers must inspect the response rather
     * than catch.
     */
    public Object loadConfig(Object param, Object keyObject,
                             Object CustomObject, Object AdditiveObject) throws Exception {
        JResponseObject RO = null;
        String key = (String) keyObject;
        Object res = null;
        try {
            res = ConfigManager.getDefault().loadConfig(key);
            RO = new JResponseObject(res, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
            RO = new JResponseObject(null, 0, e);
        }
        return RO;
    }

    /**
     * Same as saveConfig but writes to the web-inf store, the store that also holds the
     * "AccountSet" and "StorageService" lists read and written below.
     */
    public Object saveWebInfConfig(Object param, Object keyObject,
                                   Object configParam, Object AdditiveObject) throws Exception {
        String key = (String) keyObject;
        ConfigManager.getDefault().saveWebInfCfg(key, configParam);
        return null;
    }

    /**
     * Web-inf counterpart of loadConfig, with errors returned inside the response in the same way.
     */
    public Object loadWebInfConfig(Object param, Object keyObject,
                                   Object CustomObject, Object AdditiveObject) throws Exception {
        JResponseObject RO = null;
        String key = (String) keyObject;
        Object res = null;
        try {
            res = ConfigManager.getDefault().loadWebInfCfg(key);
            RO = new JResponseObject(res, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
            RO = new JResponseObject(null, 0, e);
        }
        return RO;
    }


    /**
     * 读取数据库配置信息
     *
     * @param po            JParamObject
     * @param attachObject1
     * @param CustomObject
     * @param AdditiveObject
     * @return Object JResponseObject
     * @throws Exception
     */
    public Object loadDBConfigDataSet(JParamObject po, Object attachObject1,
                                      Object CustomObject, Object AdditiveObject) throws Exception {
        JResponseObject RO = null;
        List accountList = null;
        // The dataset is created before the try so that rows added before a failure are still
        // returned together with the exception.
        EFDataSet dbConfigDataSet = new EFDataSet();
        dbConfigDataSet.setTableName("DBConfig");
        try {
            // If no AccountSet is stored, size() on the null list throws NullPointerException,
            // which the catch turns into an error response holding the empty dataset.
            accountList = (List) ConfigManager.getDefault().loadWebInfCfg(
                    "AccountSet");
            AccountStub accountStub = null;
            DataStorageStub dataStorageStub = null;
            for (int i = 0; i < accountList.size(); i++) {
                accountStub = (AccountStub) accountList.get(i);

                EFRowSet dbConfigRowSet = new EFRowSet();
                String DBCaption = accountStub.getAccountName();
                String DBNO = accountStub.getAccountId();
                String DataBaseName = accountStub.getDataStorageId();
                String DBUser = accountStub.getUserId();
                String DBPass = accountStub.getUserpass();
                dbConfigRowSet.putString("DBCaption", DBCaption);
                dbConfigRowSet.putString("DBNO", DBNO);
                dbConfigRowSet.putString("DataBaseName", DataBaseName);
                dbConfigRowSet.putString("DBUser", DBUser);
                dbConfigRowSet.putString("DBPass", DBPass);
                // Joins the account to its storage entry by data storage id; when no match exists
                // the row keeps only the five account columns, so readers of DBType, DBHost and
                // the rest must allow them to be absent.
                dataStorageStub = getDataStorageStubByID(DataBaseName);
                if (dataStorageStub != null) {
                    String DBType = dataStorageStub.getDBType();
                    String DBHost = dataStorageStub.getDBHost();
                    String DBPort = dataStorageStub.getDBPort();
                    String DataBase = dataStorageStub.getDataBaseName();
                    // 字符集属于 accountStub
                    String DBCharset = accountStub.getDataStorageCharset();
                    String DataSource = dataStorageStub.getDataSource();
                    dbConfigRowSet.putString("DBType", DBType);
                    dbConfigRowSet.putString("DBHost", DBHost);
                    dbConfigRowSet.putString("DBPort", DBPort);
                    dbConfigRowSet.putString("DataBase", DataBase);
                    dbConfigRowSet.putString("DBCharset", DBCharset);
                    dbConfigRowSet.putString("DataSource", DataSource);
                }
                // Rows follow AccountSet order, one per account, and several accounts sharing a
                // storage id repeat the same storage columns.
                dbConfigDataSet.insertRowSet(dbConfigRowSet);

            }
            RO = new JResponseObject(dbConfigDataSet, 0, null);

        } catch (Exception e) {
            e.printStackTrace();
            RO = new JResponseObject(dbConfigDataSet, 0, e);
        }
        return RO;
    }

    /**
     * @param dataStorageID String
     * @return DataStorageStub
     */
    private DataStorageStub getDataStorageStubByID(String dataStorageID) {
        // Linear scan of StorageService for the first stub whose id equals dataStorageID; returns
        // null when the list is missing or empty, loading fails, or nothing matches. The list is
        // reloaded on every call, so loadDBConfigDataSet reloads it once per account.
        List dataStorageList = null;
        try {
            dataStorageList = (List) ConfigManager.getDefault().loadWebInfCfg("StorageService");
            if (dataStorageList == null || dataStorageList.size() == 0) return null;
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }
        DataStorageStub dataStorageStub = null;
        for (int i = 0; i < dataStorageList.size(); i++) {
            dataStorageStub = (DataStorageStub) dataStorageList.get(i);
            String tmpID = dataStorageStub.getDataStorageId();
            // A null dataStorageID never matches, since equals returns false for null.
            if (tmpID != null && tmpID.equals(dataStorageID)) {
                return dataStorageStub;
            }
        }
        return null;
    }


    /**
     * 更新保存数据库配置信息
     *
     * @param po
     * @param dbConfigDataSet
     * @param CustomObject
     * @param AdditiveObject
     * @return
     * @throws Exception
     */
    public Object saveDBConfigDataSet(JParamObject po,
                                      EFDataSet dbConfigDataSet, Object CustomObject, Object AdditiveObject)
            throws Exception {
        // A null or empty dataset returns early with a message and leaves both stored lists
        // untouched.
        if (dbConfigDataSet == null || dbConfigDataSet.getRowCount() == 0)
            return new JResponseObject("have no content to save", 0);
        int dbCount = dbConfigDataSet.getRowCount();
        List dataStorageStubList = new ArrayList();
        List accountStubList = new ArrayList();
        // Each row becomes one storage stub and one account stub at the same index in the two
        // lists; only a null row yields null from getStorageAndAccount and is skipped.
        for (int i = 0; i < dbCount; i++) {
            EFRowSet dbConfigRowSet = dbConfigDataSet.getRowSet(i);
            StubObject[] storageAndAccount = getStorageAndAccount(dbConfigRowSet);
            if (storageAndAccount != null && storageAndAccount.length != 0) {
                dataStorageStubList.add((DataStorageStub) storageAndAccount[0]);
                accountStubList.add((AccountStub) storageAndAccount[1]);
            }
        }
        // Both lists are replaced as a whole, so entries missing from the dataset are dropped.
        // Storage is written before accounts; if the second save throws, the first call has
        // already completed.
        ConfigManager.getDefault().saveWebInfCfg("StorageService",
                dataStorageStubList);
        ConfigManager.getDefault().saveWebInfCfg("AccountSet", accountStubList);
        return new JResponseObject("save successful", 0);
    }


    /**
     * Splits one DBConfig row into a DataStorageStub at index 0 and an AccountStub at index 1,
     * which callers cast by position; any missing column becomes the empty string.
     */
    private StubObject[] getStorageAndAccount(EFRowSet dbConfigRowSet) {
        if (dbConfigRowSet == null) return null;
        StubObject[] storageAndAccount = new StubObject[2];
        DataStorageStub dataStorageStub = null;
        AccountStub accountStub = null;
        String DBCaption = dbConfigRowSet.getString("DBCaption",
                "");
        String DBNO = dbConfigRowSet.getString("DBNO", "");
        String DataBaseName = dbConfigRowSet.getString("DataBaseName",
                "");
        String DBUser = dbConfigRowSet.getString("DBUser", "");
        String DBPass = dbConfigRowSet.getString("DBPass", "");
        String DBType = dbConfigRowSet.getString("DBType", "");
        String DBHost = dbConfigRowSet.getString("DBHost", "");
        String DBPort = dbConfigRowSet.getString("DBPort", "");
        String DBCharset = dbConfigRowSet.getString("DBCharset", "");
        String DataBase = dbConfigRowSet.getString("DataBase", "");
        String DataSource = dbConfigRowSet.getString("DataSource", "");
        // 配置信息既保存在 DataStorageStub 中，也保存在 AccountStub 中
        dataStorageStub = new DataStorageStub();
        // DataBaseName becomes the storage id here and on the account stub, which is the key
        // loadDBConfigDataSet joins on; DBCaption serves as both storage name and account name.
        dataStorageStub.setDataStorageId(DataBaseName);
        dataStorageStub.setDataStorageName(DBCaption);
        dataStorageStub.setDBType(DBType);
        dataStorageStub.setDBHost(DBHost);
        dataStorageStub.setDBPort(DBPort);
        dataStorageStub.setDataBaseName(DataBase);
        dataStorageStub.setDataSource(DataSource);
        accountStub = new AccountStub();
        accountStub.setAccountId(DBNO);
        accountStub.setAccountName(DBCaption);
        accountStub.setUserId(DBUser);
        accountStub.setUserpass(DBPass);
        accountStub.setDataStorageId(DataBaseName);
        accountStub.setDataStorageType(DBType);
        accountStub.setDataStorageName(DBCaption);
        accountStub.setDataStorageHost(DBHost);
        accountStub.setDataStoragePort(DBPort);
        // Charset is set only on the account stub, matching where loadDBConfigDataSet reads it
        // back.
        accountStub.setDataStorageCharset(DBCharset);
        accountStub.setDataSource(DataSource);
        storageAndAccount[0] = dataStorageStub;
        storageAndAccount[1] = accountStub;
        return storageAndAccount;
    }


    /**
     * 测试数据库链接
     *
     * @return Object JResponseObject
     * @throws Exception
     */
    public Object testDBConnection(JParamObject po, EFRowSet dbConfigRowSet,
                                   Object attachObject2, Object attachObject3) throws Exception {
        // The incoming po is replaced by a fresh JParamObject, so the caller's parameters do not
        // reach InitConnection.
        po = JParamObject.Create();
        // The response starts with code -1; only a non-null result from InitConnection sets it to
        // 0, and a thrown exception keeps -1 with the message "connect fail".
        JResponseObject RO = new JResponseObject(null, -1);
        if (dbConfigRowSet == null) {
            RO.setErrorString("database info is null");
            return RO;
        }
        StubObject[] storageAndAccount = getStorageAndAccount(dbConfigRowSet);
        if (storageAndAccount == null || storageAndAccount.length != 2) {
            RO.setErrorString("database info is incomplete");
        } else {
            try {
                DataStorageStub dataStorageStub = (DataStorageStub) storageAndAccount[0];
                AccountStub accountStub = (AccountStub) storageAndAccount[1];
                // The DB list is initialised before the data source stub is looked up for this
                // storage; the connection is created from that stub and then initialised with the
                // account and storage stubs.
                JDALDBManagerObject.initDBList();
                JDataSourceStub dataSourceStub = JDALDBManagerObject.getDataSourceStub(dataStorageStub);
                JConnection conn = JDALDBManagerObject.createConnection(dataSourceStub);
                // 创建连接
                Object connObj = conn.InitConnection(po, dataSourceStub, accountStub, dataStorageStub);
                if (connObj != null) {
                    RO.setErrorCode(0);
                    RO.setErrorString("connect successful");
                } else {
                    RO.setErrorCode(-1);
                    RO.setErrorString("connect fail");
                }
            } catch (Exception e) {
                e.printStackTrace();
                RO.setErrorString("connect fail");
            }
        }
        return RO;
    }


    public Object uploadFiles(JParamObject PO, Map fileList, Object CustomObject,
                              Object AdditiveObject) throws Exception {
        return null;
    }

    /**
     * 向服务器端保存系统参数
     */
    public Object saveSysVariableConfig(Object param, Object mapObject,
                                        Object CustomObject, Object AdditiveObject) throws Exception {
        // A non-null map stores each entry as a system parameter; otherwise one VAR_NAME/VAR_VAL
        // pair is read from the parameter object. param is cast before the branch, so a param of
        // another type throws ClassCastException in either case.
        JParamObject PO = (JParamObject) param;
        if (mapObject != null) {
            Map map = (Map) mapObject;
            // Removes the "JVM" entry that loadSysVariableConfig adds as a host:GUID display
            // value, so it is not written back as a parameter; this changes the caller's map.
            map.remove("JVM");
            Iterator it = map.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                // Every value must be a String or the cast throws, leaving the parameters already
                // set in place.
                ParameterManager.getDefault().setSystemParam(key, (String) map.get(key));
            }
        } else {
            String key = PO.GetValueByParamName("VAR_NAME");
            String val = PO.GetValueByParamName("VAR_VAL");
            ParameterManager.getDefault().setSystemParam(key, val);
        }
        return null;
    }


    /**
     * 加载系统参数
     */
    public Object loadSysVariableConfig(Object Param, Object Data, Object CustomObject,
                                        Object AdditiveObject) throws Exception {
        JResponseObject RO = null;
        try {
            Map map = ParameterManager.getDefault().getSysMap();
            JVMStub jvm = (JVMStub) EAI.getEnv("JVMStub", null);
            if (jvm != null) {
                // Adds a "JVM" entry only when a JVMStub is registered in the EAI environment;
                // host "app1" and GUID "g1" give "app1:g1".
                String mess = jvm.getHOST() + ":" + jvm.getGUID();
                map.put("JVM", mess);
            }
            RO = new JResponseObject(map, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
            RO = new JResponseObject(null, 0, e);
        }
        return RO;
    }


    /**
     * 加载存储参数
     *
     * @throws Exception
     */
    public Object loadStorageItems(Object Param, Object Data, Object CustomObject,
                                   Object AdditiveObject) throws Exception {
        JResponseObject RO = null;
        Object res = null;
        try {
            // Returns the raw StorageService list, the same list getDataStorageStubByID searches,
            // with errors carried in the response.
            res = ConfigManager.getDefault().loadWebInfCfg("StorageService");
            RO = new JResponseObject(res, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
            RO = new JResponseObject(null, 0, e);
        }
        return RO;
    }


    public Object saveDataStorageStub(Object param, Object attachObject1,
                                      Object CustomObject, Object AdditiveObject) throws Exception {
        return null;
    }


    public Object initDatabaseTypeList(Object Param, Object Data, Object CustomObject,
                                       Object AdditiveObject) throws Exception {
        JResponseObject RO = null;
        List list = new ArrayList();
        try {
            // A null iterator from Enumerate yields an empty list rather than an error.
            Iterator it = DatabaseDriverManager.getDefault().Enumerate();
            while (it != null && it.hasNext()) {
                DatabaseDriver dd = (DatabaseDriver) it.next();
                list.add(dd);
            }
            // Success uses code 1 here, unlike the 0 returned by the config loaders.
            RO = new JResponseObject(list, 1, null);
        } catch (Exception e) {
            e.printStackTrace();
            RO = new JResponseObject(null, 0, e);
        }
        return RO;
    }


    /**
     * Same driver enumeration as initDatabaseTypeList, flattened into StubObjects with string
     * fields; id repeats driverType and caption repeats the driver name.
     */
    public Object initDatabaseTypeListNew(Object Param, Object Data,
                                          Object CustomObject, Object AdditiveObject) throws Exception {
        JResponseObject RO = null;
        List list = new ArrayList();
        try {
            Iterator it = DatabaseDriverManager.getDefault().Enumerate();
            while (it != null && it.hasNext()) {
                DatabaseDriver dd = (DatabaseDriver) it.next();
                StubObject so = new StubObject();
                so.setString("id", dd.getDriverType());
                so.setString("caption", dd.getDirverName());
                so.setString("driverType", dd.getDriverType());
                so.setString("dirverName", dd.getDirverName());
                so.setString("jdbcClass", dd.getJdbcClass());
                so.setString("jdbcUrl", dd.getJdbcUrl());
                list.add(so);
            }
            RO = new JResponseObject(list, 1, null);
        } catch (Exception e) {
            e.printStackTrace();
            RO = new JResponseObject(null, 0, e);
        }
        return RO;
    }


    /**
     * Tests a raw connection from the fields of a StubObject and returns the open Connection with
     * code 1; any failure gives code 0 with no exception attached. The driver may arrive as a
     * DatabaseDriver or as a StubObject from initDatabaseTypeListNew, but only its driverType is
     * used in the end, since url and jdbcClass are reloaded from the registered driver of that
     * type.
     */
    public Object testDataBaseConnect(Object Param, Object Data, Object CustomObject,
                                      Object AdditiveObject) throws Exception {
        JResponseObject RO = null;
        // A null Data makes the first getObject call throw NullPointerException inside the try,
        // which ends in code 0.
        StubObject so = (StubObject) Data;
        try {
            DatabaseDriver dd = null;
            StubObject dbSo = null;
            String dbHost = (String) so.getObject("dbHost", "");
            String dbPort = (String) so.getObject("dbPort", "");
            String dbSid = (String) so.getObject("dbSid", "");
            String sysUser = (String) so.getObject("sysUser", "");
            String sysPass = (String) so.getObject("sysPass", "");
            String dataSource = (String) so.getObject("dataSource", "");
            Object o = so.getObject("driver", null);
            String type = "", url = "", jdbcClass = "";
            if (o instanceof DatabaseDriver) {
                dd = (DatabaseDriver) so.getObject("driver", null);
                type = dd.getDriverType();
                url = dd.getJdbcUrl();
                jdbcClass = dd.getJdbcClass();
            } else if (o instanceof StubObject) {
                dbSo = (StubObject) so.getObject("driver", null);
                type = dbSo.getString("driverType", "");
                url = dbSo.getString("jdbcUrl", "");
                jdbcClass = dbSo.getString("jdbcClass", "");
            }
            Connection conn = null;
            // 指定了数据源时先通过数据源检测连接
            if (dataSource != null && !"".equals(dataSource.trim())) {
                JParamObject PO = JParamObject.Create();
                PO.SetValueByEnvName("DataSource", dataSource);
                PO.SetValueByEnvName("DataBaseType", type);
                // A connection from the data source check is returned at once; a null result falls
                // through to the direct JDBC test.
                conn = (JConnection) EAI.DAL.IOM("DBManagerObject",
                        "CheckDBDataSource", PO);
                if (conn != null) {
                    return new JResponseObject(conn, 1, null);
                }
            }
            // An unregistered type ends with code 0 before any URL is built.
            DatabaseDriver registered = findDatabaseDriver(type);
            if (registered == null) {
                return new JResponseObject(null, 0, null);
            }
            url = registered.getJdbcUrl();
            jdbcClass = registered.getJdbcClass();
            // 用主机、端口、数据库替换 URL 模板中的占位符
            if (type != null && url != null && !"".equals(url)) {
                // For oracle the character just before ${host} is dropped as well, so host db1
                // turns "@:${host}:" into "@db1:". Each placeholder must be present, or indexOf
                // gives -1, substring throws and the method returns code 0.
                if (type.equals("oracle")) {
                    url = url.substring(0, url.indexOf(":${host}"))
                            + dbHost
                            + url.substring(url.indexOf("${host}") + 7);
                } else {
                    url = url.substring(0, url.indexOf("${host}"))
                            + dbHost
                            + url.substring(url.indexOf("${host}") + 7);
                }
                url = url.substring(0, url.indexOf("${port}"))
                        + dbPort
                        + url.substring(url.indexOf("${port}") + 7);
                url = url.substring(0, url.indexOf("${database}"))
                        + dbSid
                        + url.substring(url.indexOf("${database}") + 11);
            }
            // The driver class named by the registered driver is loaded and registered again on
            // every test call, before connecting.
            DriverManager.registerDriver((Driver) Class.forName(jdbcClass).newInstance());
            conn = DriverManager.getConnection(url, sysUser,
                    sysPass);
            // The connection is not closed here; it is handed back to the caller inside the
            // response.
            if (conn != null) {
                RO = new JResponseObject(conn, 1, null);
            } else {
                RO = new JResponseObject(null, 0, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            RO = new JResponseObject(null, 0, null);
        }
        return RO;
    }

    /**
     * Returns the first registered driver whose type equals driverType exactly, with case
     * counting, or null for a null type or no match.
     */
    private DatabaseDriver findDatabaseDriver(String driverType) throws Exception {
        if (driverType == null) return null;
        Iterator it = DatabaseDriverManager.getDefault().Enumerate();
        while (it != null && it.hasNext()) {
            DatabaseDriver dd = (DatabaseDriver) it.next();
            if (driverType.equals(dd.getDriverType())) {
                return dd;
            }
        }
        return null;
    }

}
