/*
 * Opens SQL Server JDBC connections for the data access layer, fixes the schema the session works
 * in, and lets callers change a database account password. A product-specific handler gets the
 * first chance. Otherwise settings come from parameter-object environment values or from the
 * account and data storage stubs. The connection is taken from a JNDI DataSource when a data
 * source name is set, or from DriverManager otherwise. The chosen schema is stored in the
 * parameter object as dbOwner and handed to the shared SQL toolkit's SetUser.
 */
package com.jaltatec.eai.service.dal.DALDBManagerObject.sqlserver;

import com.core.xml.JBOFClass;
import com.jaltatec.db.DBTools;
import com.jaltatec.dbservice.data.AccountStub;
import com.jaltatec.dbservice.data.DataStorageStub;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.service.EAIConnection;
import com.jaltatec.eai.service.dal.DALDBManagerObject.JDataSourceStub;
import com.jaltatec.pub.util.JCommonFunction;
import com.jaltatec.sql.JSQLToolkit;
import com.landalin.pub.util.StringFunction;

import java.sql.Connection;
import java.sql.DriverManager;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class JDALSqlServerDBObject extends EAIConnection {

    /**
     * Target of the reflective getUser and getPass calls in changePassword; nothing in this class
     * assigns it.
     */
    protected Object CustomDBManager = null;

    @Override
    public Object InitConnection(Object ParamObject, Object DataObject,
                                 Object CustomObject, Object AdditiveObject) throws Exception {
        JParamObject PO = (JParamObject) ParamObject;
        String Product = PO.GetValueByEnvName("Product", null);
        setThreshold(PO);

        JDataSourceStub dataSourceStub = (JDataSourceStub) DataObject;
        AccountStub accountStub = (AccountStub) CustomObject;
        DataStorageStub dataStorageStub = (DataStorageStub) AdditiveObject;
        // 指定了Product时由该产品自行初始化连接
        if (Product != null) {
            connection = (Connection)EAI.DAL.IOM(Product, "initConnection", PO, dataSourceStub, accountStub, dataStorageStub);
        }

        // Returning here, for a product-supplied or already-held connection, also skips the schema
        // setup at the end.
        if (connection != null) {
            return connection;
        }

        // 以下是标准的JNDI连接数据库和直接连接数据库
        // javax.sql.DataSource
        DataSource ds = null;
        //是否通过DBPARAM获取参数
        boolean isDBParam = "1".equals(PO.GetValueByEnvName("ESP_DBParam","0"));
        // 登录的数据库用户名
        String user = "";
        // 登录的数据库用户密码
        String pass = "";
        // 数据库schema
        String schema = null;
        // Web.xml中配置的数据库源的逻辑名称，用于查找DataSource
        String dataSource = "";
        // 配置在dataSource中的实际的数据库连接用户名,用于获取连接
        String dataDBUser = "";
        // 数据库服务器名
        String DBName = "";
        // 物理主机IP或名字
        String Host = "";
        // 服务器端口号
        String Port = "";
        // 数据库驱动或URL
        String jdbcURL = "";
        // 字符集
        String charset = "";

        if(isDBParam){
            //通过DBPARAM获取参数 isDBParam为true，
            //通过PO获取可动态设置数据库用户名和密码，以满足不同用户访问数据库的需要

            user = PO.GetValueByEnvName("DbUser", (accountStub == null) ? "" : accountStub.getUserId()  );
            pass = PO.GetValueByEnvName("DbPass", (accountStub == null) ? "" : accountStub.getUserpass());
            dataSource = PO.GetValueByEnvName("DataSource", (dataStorageStub == null) ? "" : dataStorageStub.getDataSource());
            dataDBUser = PO.GetValueByEnvName("DbUser", (dataStorageStub == null) ? "" : dataStorageStub.getDBUser());
            Host = PO.GetValueByEnvName("DbHost", (dataStorageStub == null) ? "" : dataStorageStub.getDBHost());
            Port = PO.GetValueByEnvName("DbPort", (dataStorageStub == null) ? "" : dataStorageStub.getDBPort());
            DBName = PO.GetValueByEnvName("DataBaseName", (dataStorageStub == null) ? "" : dataStorageStub.getDataBaseName());
            // Charset defaults to GBK when the account stub is null or the value found is blank.
            charset = PO.GetValueByEnvName("charset",(accountStub == null) ? "GBK":accountStub.getDataStorageCharset());

            if (charset == null || "".equals(charset.trim())) {
                charset = "GBK";
            }

            jdbcURL = "jdbc:sqlserver://" + Host + ":" + Port + "; DatabaseName=" + DBName ;

        }else{
            // Both stubs are dereferenced directly here, so they must be non-null. Only this
            // branch reads a schema, first from the account stub's table and then from the data
            // storage stub's.
            user = accountStub.getUserId();
            pass = accountStub.getUserpass();
            schema = (String) accountStub.getStubTable().get("schema");
            dataSource = dataStorageStub.getDataSource();
            dataDBUser = dataStorageStub.getDBUser();
            Host = dataStorageStub.getDBHost();
            Port = dataStorageStub.getDBPort();
            DBName = dataStorageStub.getDataBaseName();
            charset = accountStub.getDataStorageCharset();


            if (schema == null || "".equals(schema)) {
                schema = (String) dataStorageStub.getStubTable().get("schema");
            }

            if (charset == null || "".equals(charset.trim())) {
                charset = "GBK";
            }

            // The URL template comes from the account stub. A missing, blank or non-SQL Server one
            // is replaced by a default, and its placeholders, including ${dataStorageCharset} when
            // present, are filled below.
            jdbcURL = accountStub.getDBURL();
            if (jdbcURL == null || "".equals(jdbcURL.trim())|| !jdbcURL.startsWith("jdbc:sqlserver")) {
                jdbcURL = "jdbc:sqlserver://${host}:${port}; DatabaseName=${database}";
            }
            jdbcURL = StringFunction.replaceString(jdbcURL, "${host}", Host);
            jdbcURL = StringFunction.replaceString(jdbcURL, "${port}", Port);
            jdbcURL = StringFunction.replaceString(jdbcURL, "${database}", DBName);
            jdbcURL = StringFunction.replaceString(jdbcURL, "${dataStorageCharset}", charset);

        }

        if (dataSource != null && !"".equals(dataSource)) {// 使用JNDI连接数据库
            try {
                // Looks up jdbc/<name> via getDBContext first, falling back to java:/comp/env on a
                // new InitialContext; a failure of that second lookup propagates.
                ds = (DataSource) getDBContext().lookup(
                        "jdbc/" + dataSource);
            } catch (Exception e) {
                Context context = new InitialContext();
                Context envContext = (Context) context.lookup("java:/comp/env");
                ds = (DataSource) envContext.lookup("jdbc/" + dataSource);
            }
            if (ds != null) {
                // Explicit login depends on whether the data storage configures a database user,
                // not on whether user and password are set; without one, the DataSource's default
                // user is used.
                if (dataDBUser != null && dataDBUser.trim().length() > 0
                ) {// 配置了数据库用户时使用指定的用户名和密码获取连接
                    connection = ds.getConnection(user,
                            pass); // 获取与此DataSource对象所表示的数据相源的连接
                } else {// 否则使用DataSource的默认用户
                    connection = ds.getConnection(); // 获取与此DataSource对象所表示的数据相源的连接
                }
            }
        } else {// 直接连接数据库
            connection = DriverManager.getConnection(jdbcURL, user, pass);
        }

        // Schema resolution takes the stub value, else dbo, and a non-empty DBO environment value
        // overrides both, e.g. schema sales with DBO admin ends as admin.
        if ((schema == null) || ("".equals(schema))) {
            schema = "dbo";
        }
        String DBO = PO.GetValueByEnvName("DBO", "");
        if (!"".equals(DBO)) {
            schema = DBO;
        }
        System.out.println("InitConnection schema = " + schema);
        // Recorded as dbOwner in the parameter object, then applied through the toolkit, which
        // receives this object rather than the raw connection.
        PO.SetValueByEnvName("dbOwner",schema);
        this.getSQLToolkit().SetUser(this, schema);
        return connection;
    }

    /**
     * With a non-blank AccountOun, the derived password is written directly into the user table
     * named by DBTools, with single quotes in the user doubled. Otherwise user and password are
     * mapped through CustomDBManager by name, and the toolkit performs the change.
     */
    @Override
    public void changePassword(Object po) throws Exception {
        JParamObject PO = (JParamObject) po;
        String AccountOun = PO.GetValueByEnvName("AccountOun", null);

        String User = PO.GetValueByEnvName("UserName");
        String Pass = PO.GetValueByEnvName("changeUserPass");

        String tmpUser = null;
        String tmpPass = null;
        if (AccountOun != null && !"".equals(AccountOun.trim())) {
            String BSUSER = DBTools.getDBAObject(PO, "BSUSER");
            tmpPass = JCommonFunction.makeCNPCDarkPass(User,
                    Pass);
            // 转义单引号，防止SQL注入
            String safeUser = User == null ? null : User.replace("'", "''");
            String SQL = "update " + BSUSER + " set F_PASS='"
                    + tmpPass + "' where F_ZGBH='" + safeUser
                    + "'";
            ExecuteUpdate(SQL);
        } else {
            tmpUser = (String) JBOFClass.CallObjectMethod(CustomDBManager,
                    "getUser", PO, User);
            Pass = PO.GetValueByEnvName("changeUserPass");
            tmpPass = (String) JBOFClass.CallObjectMethod(CustomDBManager,
                    "getPass", PO, Pass);

            this.getSQLToolkit().changePassword(this, tmpUser, tmpPass);
        }
    }

    /**
     * Static and created on first use, so every instance of this class shares one SQL Server
     * toolkit.
     */
    static protected JSQLToolkit SQLToolkit = null;

    @Override
    public JSQLToolkit getSQLToolkit() {
        if (SQLToolkit == null) {
            SQLToolkit = new JSqlServerSQLToolkit();
        }

        return SQLToolkit;
    }

}
