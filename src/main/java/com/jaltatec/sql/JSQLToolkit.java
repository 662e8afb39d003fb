/*
 * Database toolkit that extends the callevo JSQLToolkit. Most methods are do-nothing defaults that
 * return null, 0 or the input for subclasses to override. The real work is in dropping a table,
 * turning a page number into a row range, building column "modify" fragments and building a
 * drop-index statement. Paged queries go from queryResultSetByPage to queryResultSetByRange, so a
 * subclass only needs to supply the range query.
 */
package com.jaltatec.sql;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class JSQLToolkit extends callevo.sql.classes.JSQLToolkit {
    public JSQLToolkit() {
    }

    /**
     * Does nothing and returns 0.
     */
    public int CreateTempTable(JConnection conn, String TableName, String TempTableName) {    //对应不同的数据库需改变的函数
        return 0;
    }

    /**
     * Builds the statement by joining strings, with the table name inserted unchanged.
     */
    public int DropTable(JConnection conn, String TableName) {
        Statement st = conn.GetStatement(conn);
        try {
            String SQL = "drop table " + TableName;
            st.execute(SQL);
        }
        catch (Exception e) {
        }
        return 0;
    }

    public String GetUser(JConnection conn, Properties PO) {
        return null;
    }

    public void SetUser(JConnection conn, String UserName) throws Exception {}

    public Object selectBlobData(JConnection conn, String Table, String BlobField,
                                 String Where) throws Exception {
        return null;
    }

    public Object getBlogData(ResultSet rs, String BlobField) throws Exception {
        return null;
    }

    public void updateBlobData(JConnection conn, String Table, String BlobField,
                               String Where, byte[] BlobValue) throws Exception {}

    public void insertBlobData(JConnection conn, String Table, String Fields,
                               String BlobField, String Values, String Where,
                               byte[] BlobValue) throws Exception {}

    public void insertBlobData(JConnection conn, String Table, String Fields,
                               String[] BlobField, String Values, String Where,
                               Object[] BlobValue) throws Exception {}

    public List getObjectMetaData(JConnection conn,String tablename,String owner) throws Exception {
        return null;
    }
    public List getTableMetaData(JConnection conn,String tablename,String owner) throws Exception {
        return null;
    }

    public List getColumnMetaData(JConnection conn,String tablename,String owner) throws Exception {
        return null;
    }

    public List getIndexMetaData(JConnection conn,String tablename,String owner) throws Exception {
        return null;
    }

    public List getConstraintMetaData(JConnection conn,String tablename,String owner) throws Exception {
        return null;
    }

    public Timestamp getSystemTimestamp(JConnection conn) throws Exception {
        return null;
    }

    public void changePassword(JConnection conn, String conUser, String conPass) throws
            Exception {}

    /**
     *
     * @param conn JConnection
     * @param sql String
     * @param params ArrayList
     * @param pageSize int
     * @param pageIndex int
     * @return ResultSet
     * @throws Exception
     */
    public ResultSet queryResultSetByPage(JConnection conn, String sql, ArrayList params,
                                          int pageSize, int pageIndex) throws
            Exception {
        // pageIndex counts from 0 and the resulting rows count from 1, inclusive at both ends; for
        // example, pageSize 20 and pageIndex 2 give rows 41 to 60, and pageIndex 0 gives 1 to 20.
        int startRowNum = pageIndex * pageSize + 1;
        int endRowNum = (pageIndex + 1) * pageSize;

        // The range query here returns null, so paging yields a result only when
        // queryResultSetByRange is overridden.
        return queryResultSetByRange(conn, sql, params, startRowNum, endRowNum);
    }

    public ResultSet queryResultSetByRange(JConnection conn, String sql,
                                           ArrayList params, int startRowNum,
                                           int endRowNum) throws Exception {
        return null;
    }

    public String getRangeSql(String sql, int startRowNum, int endRowNum) {
        // Returns the SQL unchanged and ignores the row bounds.
        return sql;
    }

    /**
     * Builds a column "modify" fragment with a leading space, for appending to an ALTER statement.
     * isnull "1" means nullable, and any other value means not null. A blank colDefault leaves out
     * the default clause. Type codes C, N, I, D and T are handled; any other code returns null. A
     * null type, colDefault or isnull throws NullPointerException.
     */
    public String getAlterSql(String colid, int len, int scale, String colDefault,
                              String type, String isnull) {
        // Every handled branch overwrites this before returning.
        String altersql = "";

        // Character columns quote the default: "name", default "x", isnull "1" gives " modify name
        // default 'x' null".
        if (type.equals("C")) {
            if (colDefault.trim().length() == 0) {
                if (!isnull.equals("1")) {
                    altersql = " modify " + colid + " not null";
                }
                else {
                    altersql = " modify " + colid + " null";
                }
            }
            else {
                if (!isnull.equals("1")) {
                    altersql = " modify " + colid + " default '" + colDefault +
                               "' not null";
                }
                else {
                    altersql = " modify " + colid + " default '" + colDefault +
                               "' null";
                }
            }
            return altersql;
        }
        else if (type.equals("N")) {
            if (colDefault.trim().length() == 0) {
                if (!isnull.equals("1")) {
                    altersql = " modify " + colid + " not null";
                }
                else {
                    altersql = " modify " + colid + " null";
                }
            }
            else {
                if (!isnull.equals("1")) {
                    altersql = " modify " + colid + " default " + colDefault +
                               " not null";
                }
                else {
                    altersql = " modify " + colid + " default " + colDefault +
                               " null";
                }

            }
            return altersql;
        }
        else if (type.equals("I")) {
            if (colDefault.trim().length() == 0) {
                if (!isnull.equals("1")) {
                    altersql = " modify " + colid + " not null";
                }
                else {
                    altersql = " modify " + colid + " null";
                }

            }
            else {
                if (!isnull.equals("1")) {
                    altersql = " modify " + colid + " default " + colDefault +
                               " not null";
                }
                else {
                    altersql = " modify " + colid + " default " + colDefault +
                               " null";
                }

            }
            return altersql;
        }
        else if (type.equals("D")) {
            if (colDefault.trim().length() == 0) {
                if (!isnull.equals("1")) {
                    altersql = " modify " + colid + " not null";
                }
                else {
                    altersql = " modify " + colid + " null";
                }
            }
            else {
                if (!isnull.equals("1")) {
                    altersql = " modify " + colid + " default sysdate not null";
                }
                else {
                    altersql = " modify " + colid + " default sysdate null";
                }

            }
            return altersql;
        }
        else if (type.equals("T")) {
            if (colDefault.trim().length() == 0) {
                if (!isnull.equals("1")) {
                    altersql = " modify " + colid + " not null";
                }
                else {
                    altersql = " modify " + colid + " null";
                }
            }
            else {
                if (!isnull.equals("1")) {
                    altersql = " modify " + colid + " default sysdate not null";
                }
                else {
                    altersql = " modify " + colid + " default sysdate null";
                }

            }
            return altersql;
        }
        // Reached only for a type code outside C, N, I, D and T.
        return null;
    }
    /**
     * The table argument is ignored, and only the index name goes into the statement.
     */
    public String getDropIndexSql(String table, String indexName) {
        return "DROP INDEX " + indexName;
    }
}
