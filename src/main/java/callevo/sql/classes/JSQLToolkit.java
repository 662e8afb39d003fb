/*
 * Database helpers over a JConnection; of these, only DropTable sends SQL, and the other methods
 * return fixed values.
 */
package callevo.sql.classes;

import java.sql.Statement;

import callevo.dataobject.classes.JParamObject;

/**
 * 提供SQL相关的数据库操作
 * */
public class JSQLToolkit {
    public int CreateTempTable(JConnection conn, String TableName, String TempTableName) {

        return 0;
    }

    public int DropTable(JConnection conn, String TableName) {
        Statement st = conn.GetStatement(conn);
        String SQL = "";

        try {
            // The table name is appended as given; an exception from execute is caught and
            // ignored, so the method returns 0 either way.
            SQL = "drop table " + TableName;
            st.execute(SQL);
        } catch (Exception ex) {
        }
        return 0;
    }

    public String GetUser(JConnection conn, JParamObject PO) {
        return null;
    }

    public void SetUser(JConnection conn, String UserName) {

    }
}
