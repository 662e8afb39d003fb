/*
 * Opens a Sybase TDS JDBC connection using parameter-object values alone, then switches the
 * session to a database owner with setuser. Any failure during setup is printed and yields a null
 * connection.
 */
package com.jaltatec.eai.service.dal.DALDBManagerObject.sqlanywhere;

import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.service.EAIConnection;
import com.jaltatec.pub.util.JCommonFunction;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

public class JDALSQLAnywhereDBObject extends EAIConnection {

    /**
     * 初始化数据库连接
     */
    @Override
    public Object InitConnection(Object ParamObject, Object DataObject,
                                 Object CustomObject, Object AdditiveObject) {

        JParamObject PO = (JParamObject) ParamObject;
        setThreshold(PO);
        try {
            String User = PO.GetValueByEnvName("UserName");
            String Pass = PO.GetValueByEnvName("UserPass");
            String DBName = PO.GetValueByEnvName("DataBaseName");
            String Host = PO.GetValueByEnvName("host");
            String Port = PO.GetValueByEnvName("port");
            String DBO = PO.GetValueByEnvName("DBO");

            String tmpUser;
            String tmpPass;

            // A LoginStyle value selects the offline credentials. Otherwise the login user is the
            // database name and user joined by an underscore, e.g. ACC and u01 give ACC_u01, with
            // a derived password.
            if (PO.GetValueByEnvName("LoginStyle", null) != null) {
                tmpUser = PO.GetValueByEnvName("OfflineUserName");
                tmpPass = PO.GetValueByEnvName("OfflineUserPass");
            } else {
                tmpUser = DBName + "_" + User;
                tmpPass = JCommonFunction.makeCNPCDarkPass(User,
                        Pass);

            }

            String URL = "jdbc:sybase:Tds:" + Host + ":" + Port + "/" + DBName;

            connection = DriverManager.getConnection(URL, tmpUser, tmpPass);

            // An absent or empty DBO falls back to dbo; other values are trimmed.
            if ((DBO == null) || (DBO.length() == 0))
                DBO = "dbo";
            else {
                DBO = DBO.trim();
            }

            SetUser(connection, DBO);
        } catch (Exception e) {
            connection = null;
            e.printStackTrace();
        }

        return connection;
    }

    /**
     * Runs setuser before turning quoted_identifier off; an error in either statement is printed
     * and not rethrown.
     */
    public static void SetUser(Connection conn, String UserName) {
        Statement st = null;
        try {
            st = conn.createStatement();

            String SQL = "setuser " + quoteName(UserName);
            st.execute(SQL);

            SQL = "set quoted_identifier off";
            st.execute(SQL);

            st.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the name in double quotes and doubles any inner quote, so a"b becomes "a""b"; a null
     * name throws, which SetUser catches.
     */
    private static String quoteName(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Always returns null; connections come from InitConnection.
     */
    public Object GetDBConnection(Object ParamObject, Object DataObject,
                                  Object CustomObject, Object AdditiveObject) {
        return null;
    }
}
