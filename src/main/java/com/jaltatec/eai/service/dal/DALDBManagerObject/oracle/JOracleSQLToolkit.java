package com.jaltatec.eai.service.dal.DALDBManagerObject.oracle;

import com.jaltatec.sql.JConnection;
import com.jaltatec.sql.JSQLToolkit;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * Oracle SQL of the connection object: the session's schema, the server's time, a password
 * change and row ranges by ROWNUM; column changes use the base class's Oracle syntax.
 */
public class JOracleSQLToolkit extends JSQLToolkit {

    public void SetUser(JConnection conn, String UserName) throws Exception {
        // Double quotes are stripped before the name is quoted. As a quoted identifier, the schema
        // name is matched case-sensitively.
        execute(conn, "alter session set current_schema = \"" + UserName.replace("\"", "") + "\"");
    }

    public Timestamp getSystemTimestamp(JConnection conn) throws Exception {
        Statement st = conn.connection.createStatement();
        ResultSet rs = null;
        try {
            rs = st.executeQuery("select systimestamp from dual");
            // Null when the query returns no row.
            return rs.next() ? rs.getTimestamp(1) : null;
        } finally {
            // The statement and result set go back to the connection even when the query throws.
            conn.BackStatement(st, rs);
        }
    }

    public void changePassword(JConnection conn, String conUser, String conPass) throws Exception {
        // User and password are handled like the schema name: quotes stripped, then quoted.
        execute(conn, "alter user \"" + conUser.replace("\"", "") + "\" identified by \"" + conPass.replace("\"", "") + "\"");
    }

    /**
     * Rows startRowNum to endRowNum (from 1, inclusive) of the query, in its order.
     */
    public String getRangeSql(String sql, int startRowNum, int endRowNum) {
        // ROWNUM counts rows only as they are returned, so it can bound just the end. The start is
        // filtered on the copied ROWNUM_ one level out. For example, 11 and 20 give rows 11 to 20
        // in the query's order.
        return "SELECT * FROM (SELECT TABLE_ALIAS.*, ROWNUM ROWNUM_ FROM (" + sql + ") TABLE_ALIAS WHERE ROWNUM <= " + endRowNum
                + ") TABLE_ALIAS WHERE TABLE_ALIAS.ROWNUM_ >= " + startRowNum;
    }

    private void execute(JConnection conn, String sql) throws Exception {
        Statement st = conn.connection.createStatement();
        try {
            st.execute(sql);
        } finally {
            st.close();
        }
    }
}
