/*
 * Opens a MySQL JDBC connection from a parameter object plus account and storage stubs, and
 * changes a user's password. InitConnection first lets a product-specific handler supply the
 * connection through EAI.DAL.IOM. Otherwise it reads host, port, database, credentials and charset
 * from environment values or from the stubs, builds a URL, and connects through DriverManager or a
 * JNDI DataSource. changePassword either updates the user table with SQL or hands the change to
 * CustomDBManager and the SQL toolkit. The toolkit is created lazily and held in a static field
 * shared by every instance.
 */
package com.jaltatec.eai.service.dal.DALDBManagerObject.mysql;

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

public class JDALMysqlDBObject extends EAIConnection
{

    /**
     * Receives the reflective getUser and getPass calls in changePassword; nothing in this class
     * assigns it.
     */
    protected Object CustomDBManager = null;

    public Object InitConnection(Object ParamObject,
                                 Object DataObject,
                                 Object CustomObject,
                                 Object AdditiveObject) throws
                                                        Exception
    {
        JParamObject PO = (JParamObject) ParamObject;
        String Product = PO.GetValueByEnvName("Product", null);

        setThreshold(PO);
        JDataSourceStub dataSourceStub = (JDataSourceStub) DataObject;
        AccountStub accountStub = (AccountStub) CustomObject;
        DataStorageStub dataStorageStub = (DataStorageStub) AdditiveObject;
        if (Product != null)
        {
            // If the product handler returns null, the code falls through to the direct connection
            // below.
            connection = (Connection) EAI.DAL.IOM(Product,
                    "initConnection", PO, dataSourceStub,
                    accountStub, dataStorageStub);
        }
        // The inherited connection field is also returned here when no Product is set but an
        // earlier call already left a connection.
        if (connection != null)
        {
            return connection;
        }
        String user = null;
        String pass = null;
        String dataSource = null;
        String dataDBUser = null;
        String Host = null;
        String Port = null;
        String DBName = null;
        String jdbcURL = null;

        // Only the value "1" selects environment parameters; a missing value defaults to "0",
        // which reads the stubs directly.
        boolean isDBParam = "1".equals(PO.GetValueByEnvName("ESP_DBParam", "0")); //是否支持多数据库
        if (isDBParam){
            // Environment values win and stub values are only fallbacks, so a null stub yields an
            // empty default instead of an exception.
            user = PO.GetValueByEnvName("DbUser", accountStub == null ? "" : accountStub.getUserId());
            pass = PO.GetValueByEnvName("DbPass", accountStub == null ? "" : accountStub.getUserpass());
            dataSource = PO.GetValueByEnvName("DataSource", dataStorageStub == null ? "" : dataStorageStub.getDataSource());
            // This reads the same "DbUser" key as user, so when that key is set, both hold the
            // same value.
            dataDBUser = PO.GetValueByEnvName("DbUser", dataStorageStub == null ? "" : dataStorageStub.getDBUser());
            Host = PO.GetValueByEnvName("DbHost", dataStorageStub == null ? "" : dataStorageStub.getDBHost());
            Port = PO.GetValueByEnvName("DbPort", dataStorageStub == null ? "" : dataStorageStub.getDBPort());
            DBName = PO.GetValueByEnvName("DataBaseName", dataStorageStub == null ? "" : dataStorageStub.getDataBaseName());
            String charset = PO.GetValueByEnvName("charset", accountStub == null ? "GBK" : accountStub.getDataStorageCharset());
            if (charset == null || "".equals(charset.trim())) {
            	charset = "GBK";
            }
            jdbcURL = "jdbc:mysql://" + Host + ":" + Port + "/" + DBName
                    + "?characterEncoding=" + charset
                    + "&useOldAliasMetadataBehavior=true";
        }else{
            // This branch dereferences both stubs, so a null accountStub or dataStorageStub throws
            // NullPointerException.
            user = accountStub.getUserId();
            pass = accountStub.getUserpass();
            dataSource = dataStorageStub.getDataSource();
            dataDBUser = dataStorageStub.getDBUser();
            Host = dataStorageStub.getDBHost();
            Port = dataStorageStub.getDBPort();
            DBName = dataStorageStub.getDataBaseName();
            String charset = accountStub.getDataStorageCharset();
            if (charset == null || "".equals(charset.trim())) {
            	charset = "GBK";
            }
            jdbcURL = accountStub.getDBURL();
            // An account URL that is empty or not a MySQL URL is replaced by the placeholder
            // template.
            if(jdbcURL ==null||"".equals(jdbcURL.trim())||!jdbcURL.startsWith("jdbc:mysql")){
            	jdbcURL = "jdbc:mysql://${host}:${port}/${database}?characterEncoding=${dataStorageCharset}";
            }
            
            // Each placeholder is replaced only if the URL contains it, so an account URL without
            // placeholders stays as it is.
            jdbcURL = StringFunction.replaceString(jdbcURL,"${host}", Host);
            jdbcURL = StringFunction.replaceString(jdbcURL,"${port}", Port);
            jdbcURL = StringFunction.replaceString(jdbcURL,"${database}", DBName);
            jdbcURL = StringFunction.replaceString(jdbcURL,"${dataStorageCharset}", charset);
            // Appended as the first query parameter when the URL has none.
            jdbcURL = jdbcURL + (jdbcURL.indexOf('?') < 0 ? "?" : "&") + "useOldAliasMetadataBehavior=true";
        }

        // An empty data source name means a plain driver connection built from jdbcURL.
        if (dataSource == null || "".equals(dataSource))
        { //普通连接
            connection = DriverManager.getConnection(jdbcURL, user, pass);
        }
        else
        {
            DataSource ds = null;
            try{
             // The name is looked up under "jdbc/" in getDBContext first, and any failure there
             // retries under java:/comp/env.
             ds = (DataSource) getDBContext().lookup("jdbc/" +
                                                        dataSource);
            }catch (Exception e){
                Context context = new InitialContext();
                Context envContext = (Context) context.lookup("java:/comp/env");
                ds = (DataSource) envContext.lookup("jdbc/" +
                                                        dataSource);
            }
            if (ds != null)
            {
                // A non-blank storage DB user selects the credentialed call, but that call passes
                // user and pass, not dataDBUser.
                if (dataDBUser != null
                    && dataDBUser.trim().length()
                    > 0)
                {
                    connection = ds.getConnection(
                        user, pass);
                }
                else
                {
                    connection = ds.getConnection();
                }
            }
        }

        // dbOwner is recorded even when connection is null, but a connection returned by the
        // product handler skips this step.
        PO.SetValueByEnvName("dbOwner", DBName);
        return connection;
    }

    /**
     * A non-blank AccountOun updates the user table directly; otherwise the change goes through
     * CustomDBManager and the toolkit.
     */
    public void changePassword(Object po) throws Exception
    {
        JParamObject PO = (JParamObject) po;
        String AccountOun = PO.GetValueByEnvName("AccountOun", null);
        String User = PO.GetValueByEnvName("UserName");
        String Pass = PO.GetValueByEnvName("changeUserPass");

        String tmpUser = null;
        String tmpPass = null;
        if (AccountOun != null
            && !"".equals(AccountOun.trim()))
        {
            String BSUSER = DBTools.getDBAObject(PO, "BSUSER"); //用户表;
            // The stored value is derived from both the user name and the new password.
            tmpPass = JCommonFunction.makeCNPCDarkPass(User, Pass);
            // Both values pass through escapeSQL because they are concatenated into the statement.
            String SQL = "update " + BSUSER + " set F_PASS='" + escapeSQL(tmpPass) +
                "' where F_ZGBH='" + escapeSQL(User) + "'"; //更新 特殊用户的密码
            ExecuteUpdate(SQL);
        }
        else
        {

            // Reflection maps the login user and the new password to their database-side forms
            // before the toolkit applies them.
            tmpUser = (String) JBOFClass.CallObjectMethod(
                this.CustomDBManager, "getUser", PO, User);
            Pass = PO.GetValueByEnvName("changeUserPass");
            tmpPass = (String) JBOFClass.CallObjectMethod(
                this.CustomDBManager, "getPass", PO, Pass);
            // The toolkit runs the change on this connection object.
            getSQLToolkit().changePassword(this, tmpUser,
                tmpPass);
        }
    }

    // 转义SQL字符串字面量中的反斜杠和单引号
    private static String escapeSQL(String value)
    {
        // Null passes through; otherwise O'Brien becomes O''Brien and a\b becomes a\\b.
        if (value == null)
        {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Static, so one toolkit is shared across all instances.
     */
    protected static JSQLToolkit SQLToolkit = null;

    public JSQLToolkit getSQLToolkit()
    {
        // The toolkit is built on the first call, and later calls return that same object.
        if (SQLToolkit == null)
        {
            SQLToolkit = new JMysqlSQLToolkit();
        }
        return SQLToolkit;
    }

}
