/*
 * Creates, reuses, empties and drops scratch tables on Oracle and Sybase connections through
 * JConnection. It builds the DDL as strings and passes most of it through JConvertSql before
 * running it. createTmpTable has two modes, chosen by the CW_TMPTBLCTRL setting. By default it
 * drops and recreates the table on every call. With "1" it builds a persistent per-machine name,
 * places the table in a Sybase tempdb picked by getTempDB, and truncates instead of recreating
 * when PSTMPS records the same column text. The two static fields are read and written only inside
 * the synchronized getTempDB, and each public method switches the connection to auto-commit for
 * its work and restores it afterwards.
 */
package com.landalin.pub.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;

import callevo.dataobject.classes.JParamObject;
import callevo.sql.classes.JConnection;

public final class TempTableManager {
    /**
     * Cached list of databases whose name starts with tempdb. Each row holds the name and, as a
     * string, how many machines PSUSTMDB maps to it. It stays null until the first getTempDB call.
     */
    private static String[][] tempDB = null;
    /**
     * Target load that getTempDB uses when assigning a machine to a database; it rises by one each
     * time no database is below it.
     */
    private static int minCount = -1;
    /**
     * 创建和获取临时表.
     *
     * @param con      JConnection
     * @param PO       JParamObject
     * @param tabnName String
     * @param sql      String
     * @param unique   String
     * @param index    String
     * @throws Exception
     * @return String
     */
    public final static String createTmpTable(JConnection con, JParamObject PO,
                                               String tabnName, String sql,
                                               String unique, String index) throws Exception {
        String indexName = null;
        boolean makeIndex = true;
        // The DDL runs with auto-commit on. The original mode is remembered so the finally block
        // can put back a false setting.
        boolean isAutoCommit = con.getAutoCommit();
        if(! isAutoCommit)
            con.setAutoCommit(true);
        String tmpCtrl = PO.GetValueByEnvName("CW_TMPTBLCTRL", "0"); // 1:表示创建时是否自动更新删除
        Statement st = con.createStatement();
        try {
        StringBuffer sb = new StringBuffer();
        String mac = PO.GetValueByEnvName("MAC", "");
        if (mac == null || mac.trim().length() == 0) {
            mac = PO.GetValueByEnvName("HostAddress", "").replace(".", "");
        }
        // The index name is the table name after its first dot with any further dots removed, so
        // dbo.TMPX gives TMPX. A name with no dot, or only a leading dot, is used as is. It is
        // computed before the table name is shortened below.
        if (index.trim().length() > 0) {
            if (tabnName.indexOf(".") > 0) {
                indexName = StringFunction.replaceString(tabnName.substring(
                    tabnName.indexOf(".") + 1), ".", "");
            } else {
                indexName = tabnName;
            }
        }
        // Default mode: the table is dropped and created afresh on every call, with the name cut
        // to 20 characters.
        if (! tmpCtrl.equals("1")) {
            if (tabnName.length() > 20)
                tabnName = tabnName.substring(0, 20);
            // 每个线程都自去删除自已的临时表
            TempTableManager.dropTable(st, tabnName);
            sb.append("create table ");
            sb.append(tabnName);
            sb.append(sql);
            // Element 0 is the converted statement; element 1 is the table name that is returned
            // and indexed.
            String[] info = JConvertSql.convertSql(con, sb.toString(), true);
            tabnName = info[1];
            st.addBatch(info[0]);    // 创建临时表
        } else {
            // Normalized column text that is stored in PSTMPS and compared by isSameTable. Spaces
            // and tabs are removed and single quotes become double quotes, so formatting changes
            // alone do not force a rebuild.
            String realsql = StringFunction.replaceString(sql, " ", "");
            realsql = StringFunction.replaceString(realsql, "\t", "");
            realsql = StringFunction.replaceString(realsql, "\'", "\"");

            // Example: #TMP_ACCOUNT_123456 loses its last six characters to become #TMP_ACCOUNT_,
            // then loses the # to become TMP_ACCOUNT_, then is cut to TMP_ACCOUN. With machine key
            // 10005 and DataBaseName ACC it becomes TMP_ACCOUN10005ACC.
            if (tabnName.length() > 6)  // 去掉表名的后六位
                tabnName = tabnName.substring(0, tabnName.length() - 6);
            // 1.tabnName-mac-dateBaseName,把#去掉-----Sybase
            if (tabnName.startsWith("#"))
                tabnName = tabnName.substring(1);
            if (tabnName.length() > 10)
                tabnName = tabnName.substring(0, 10);
            tabnName = tabnName + mac +
                       PO.GetValueByEnvName("DataBaseName", ""); // 表名最长30位
            if (tabnName.length() > 30)
                tabnName = tabnName.substring(0, 30);
            // 2.得到数据库的名
            String tempDB = con.isOracle() ? "" : getTempDB(st, mac);

            // 3.判断临时表是否存在，并且判断与库中的是否一至
            String[] info;

            // The table is reused only when it exists and its recorded column text matches. It is
            // then only truncated, and the index is not created again because the kept table still
            // has it.
            if (existsTmpDB(con, tempDB, tabnName) &&
                isSameTable(st, tabnName, realsql)) {
                sb.append("truncate table ");
                if(! con.isOracle()){
                  sb.append(tempDB);
                  sb.append("..");
                }
                sb.append(tabnName);
                info = JConvertSql.convertSql(con, sb.toString(), true);
                st.addBatch(info[0]); // 清空
                makeIndex = false;
            } else {
                // 否者删除表---->创建表并且记录SYNX ----->>创建临时表
                dropTable(st, (con.isOracle() ? "" : tempDB + "..") + tabnName);
                sb.append("create table ");
                if(! con.isOracle()){
                  sb.append(tempDB);
                  sb.append("..");
                }
                sb.append(tabnName);
                sb.append(sql);
                info = JConvertSql.convertSql(con, sb.toString(), true);
                st.addBatch(info[0]); // 创建
                // 记录
                sb.setLength(0);
                sb.append("delete from PSTMPS where F_NAME = '");
                // quoteLiteral doubles embedded single quotes so the name and column text stay
                // inside the SQL string literals.
                sb.append(quoteLiteral(tabnName));
                sb.append("' ");
                st.addBatch(JConvertSql.convertSql(con, sb.
                    toString()));
                sb.setLength(0);
                sb.append("insert into PSTMPS(F_NAME,F_SYNX) values('");
                sb.append(quoteLiteral(tabnName));
                sb.append("','");
                sb.append(quoteLiteral(realsql));
                sb.append("')");
                st.addBatch(JConvertSql.convertSql(con,
                    sb.toString())); // 创建
            }
            tabnName = info[1];
        }
        // unique is inserted as given, for example "unique" or an empty string, before the word
        // index.
        if (makeIndex && index.trim().length() > 0) { // 清空已有的临时表时不再加索引
            sb.setLength(0);
            // 创建索引
            sb.append("create ");
            sb.append(unique);
            sb.append(" index ");
            sb.append(indexName);
            sb.append(" on ");
            sb.append(tabnName);
            sb.append("(");
            sb.append(index);
            sb.append(")");
            st.addBatch(JConvertSql.convertSql(con, sb.toString())); // 创建
        }
        // All statements queued above run as one batch, in the order they were added.
        st.executeBatch();
        } finally {
        try {
            // Cleanup failures are ignored so they do not replace an exception thrown by the
            // batch.
            JConnection.BackStatement(st, null);
            if(! isAutoCommit)
                con.setAutoCommit(isAutoCommit);
        } catch (Exception e1) {
        }
        }
        return tabnName;
    }


    /**
     * @param con JConnection
     * @param PO JParamObject
     * @param tabnName String
     * @param sql String
     * @throws Exception
     * @return String
     */
    public final static String createTmpTableAsSelect(JConnection con,
        JParamObject PO, String tabnName, String sql) throws Exception {
        boolean isAutoCommit = con.getAutoCommit();
        if(! isAutoCommit)
            con.setAutoCommit(true);
        Statement st = con.createStatement();
        try {
        StringBuffer sb = new StringBuffer();
        // Names are cut to 12 characters. Only the ORACLE and SYBASE database types run any SQL;
        // other types just get the shortened name back.
        if (tabnName.length() > 12)
            tabnName = tabnName.substring(0, 12);
        if (con.getDbtype().equals("ORACLE")) {
            // Oracle has no # temporary-table prefix, so the # is removed and the name uppercased
            // before CREATE TABLE ... AS SELECT.
            tabnName = StringFunction.replaceString(tabnName, "#", "");
            tabnName = tabnName.toUpperCase();
                dropTable(st, tabnName);
                sb.append("create table ");
                sb.append(tabnName + " as ");
                sb.append(sql);
                JConvertSql.setSQLHeadTagOfNoConvert(sb.toString());
                st.executeUpdate(sb.toString());
        } else if (con.getDbtype().equals("SYBASE")) {
                TempTableManager.dropTable(st, tabnName);
                //sybase入库的方法
                int index = sql.toUpperCase().indexOf("FROM");
                sql = sql.substring(0, index) +
                    " into " + tabnName +
                    " " + sql.substring(index);
                st.executeUpdate(sql);
        }
        } finally {
        try {
          JConnection.BackStatement(st, null);
          if(! isAutoCommit)
              con.setAutoCommit(isAutoCommit);
        } catch (Exception e1) {
        }
        }
        return tabnName;
    }


    /**
   * 释放临时表的所有资源
   * @param con JConnection
   * @param PO JParamObject
   * @param tabnNames String 以逗号分隔的要删除的表名
   */
    public final static void dropTable(JConnection con, JParamObject PO,
                                        String tabnNames) {
        Statement st = null;
        int count = 0;
        StringBuffer sql = new StringBuffer();
        // tmpctrl为1时只清空表，否则删除表
        String tmpctrl = PO.GetValueByEnvName("CW_TMPTBLCTRL", "0");
        // With CW_TMPTBLCTRL set to 1, createTmpTable keeps tables for reuse, so here they are
        // only emptied.
        String command = tmpctrl.equals("1") ? "truncate" : "drop";
        boolean isAutoCommit = con.getAutoCommit();
        try {
            if(! isAutoCommit)
                con.setAutoCommit(true);
            st = con.createStatement();
            // A list with no comma, or whose only comma is first, runs as a single statement.
            // Otherwise each comma-separated name gets its own statement in one batch, so "A,B"
            // queues two. StringTokenizer skips empty names between adjacent commas.
            if (tabnNames.indexOf(",") <= 0) {
                sql.append(command);
                sql.append(" table ");
                sql.append(tabnNames);
                st.executeUpdate(JConvertSql.convertSql(con,sql.toString()));
            } else {
                StringTokenizer stk = new StringTokenizer(tabnNames, ",");
                while (stk.hasMoreTokens()) {
                    sql.setLength(0);
                    sql.append(command);
                    sql.append(" table ");
                    sql.append(stk.nextToken());
                    st.addBatch(JConvertSql.convertSql(con,sql.toString()));
                    count++;
                }
                if (count > 0)
                    st.executeBatch();
            }
        } catch (Exception ex) {
            // Errors are only logged, so callers are not told when a table could not be dropped or
            // emptied.
            Debug.PrintlnMessageToSystem(ex.getMessage());
        } finally {
            JConnection.BackStatement(st, null);
            if(! isAutoCommit)
                con.setAutoCommit(isAutoCommit);
        }
    }



    /**
     * ORACLE下去掉临时表名前的#
     * @param con JConnection
     * @param name String
     * @throws Exception
     * @return String
     */
    public static String getTempTableName(JConnection con, String name) throws
        Exception {
        // Only Oracle names change: they are trimmed and stripped of one leading #. A bare "#" is
        // rejected because nothing would remain.
        if ("ORACLE".equals(con.getDbtype())) {
            name = name.trim();
            if (name.startsWith("#")) {
                if (name.length() <= 1)
                    throw new Exception("临时表名:" + name + "长度不足!");
                name = name.substring(1);
            }
        }
        return name;
    }

    /**
     * 编码和数据库是绑定的
     * @param st Statement
     * @param mac String
     * @throws Exception
     * @return String
     */
    private synchronized final static String getTempDB(Statement st, String mac) throws
        Exception {
        String dbname = null;
        StringBuffer sql = new StringBuffer();
        ResultSet rs = null;
        int count = 0;
        // On the first call only, this lists the tempdb databases, counts PSUSTMDB rows per
        // database, and sets minCount to the smallest count, starting from the total row count.
        // Later calls reuse these cached figures.
        if (tempDB == null) {
            // 取tempdb
            sql.append(
                " select count(1) from master..sysdatabases where name like 'tempdb%'");
            rs = st.executeQuery(sql.toString());
            if (rs.next())
                count = rs.getInt(1);
            tempDB = new String[count][2];
            count = 0;
            sql.setLength(0);
            sql.append(
                "select name from master..sysdatabases where name like 'tempdb%'");
            rs = st.executeQuery(sql.toString());
            while (rs.next()) {
                tempDB[count++][0] = rs.getString(1).trim(); // 得到数据库名
            }
            sql.setLength(0);
            sql.append("select count(1) from PSUSTMDB");
            rs = st.executeQuery(sql.toString());
            if (rs.next())
                minCount = rs.getInt(1);
            count = -1;
            // 取每一个数据库中的个数
            for (int i = 0; i < tempDB.length; i++) {
                sql.setLength(0);
                sql.append(
                    "select count(1) from PSUSTMDB where F_TMDB = '");
                sql.append(tempDB[i][0]);
                sql.append("'");
                rs = st.executeQuery(sql.toString());
                if (rs.next()) {
                    tempDB[i][1] = rs.getString(1);
                    if (minCount > rs.getInt(1)) // 找到最小的数据库
                        minCount = rs.getInt(1);
                }
            }
        }
        // A machine key already mapped to a non-blank database keeps that database.
        sql.setLength(0);
        sql.append("select F_TMDB from PSUSTMDB where F_MAC = ?");
        PreparedStatement ps = st.getConnection().prepareStatement(sql.toString());
        try {
            ps.setString(1, mac);
            rs = ps.executeQuery();
            if (rs.next()) {
                dbname = rs.getString(1);
                if (dbname != null && ! dbname.trim().equals(""))
                    return dbname.trim();
            }
        } finally {
            ps.close();
        }
        // 得到数据库名字
        for (int i = 0; i < tempDB.length; i++) { // 找不到个数小于最小个数的数据库时，
            // 提高最小个数后重新循环
            count = Integer.parseInt(tempDB[i][1]);
            if (count >= minCount) {
                if (i == (tempDB.length - 1)) { // 重新循环
                    i = -1;
                    minCount++;
                }
                continue;
            }
            // 得到数据库名
            dbname = tempDB[i][0];
            sql.setLength(0);
            sql.append(
                "insert into PSUSTMDB(F_MAC,F_TMDB)values(?,?)");
            PreparedStatement ins = st.getConnection().prepareStatement(sql.toString());
            try {
                ins.setString(1, mac);
                ins.setString(2, dbname);
                ins.executeUpdate();
            } finally {
                ins.close();
            }
            tempDB[i][1] = String.valueOf(minCount);
            break;
        }
        return dbname;
    }

    /**
     * 判断当前的sql语句和临时表中存的sql是否相同
     * @param st Statement
     * @param tabnName String
     * @param sql String
     * @throws Exception
     * @return boolean
     */
    private static boolean isSameTable(Statement st, String tabnName,
                                        String sql) throws Exception {
        // Returns true only when PSTMPS has a row for the name and its stored column text equals
        // sql after both are trimmed. A missing row or null text gives false.
        String sqltext = null;
        ResultSet rs = null;
        StringBuffer sb = new StringBuffer();
        sb.append("select F_SYNX from PSTMPS where F_NAME = ?");
        PreparedStatement ps = st.getConnection().prepareStatement(sb.toString());
        try {
            ps.setString(1, tabnName);
            rs = ps.executeQuery();
            if (rs.next()) {
                sqltext = rs.getString(1);
                if (sqltext == null)
                    return false;
                if (sqltext.trim().equals(sql.trim()))
                    return true;
                else
                    return false;
            }
        } finally {
            ps.close();
        }
        return false;
    }

    private static boolean existsTmpDB(JConnection con, String tmpDB,
                                        String tabnName) {
        // Chooses the catalog lookup by database type; any type other than ORACLE takes the Sybase
        // path.
        if (con.getDbtype().equals("ORACLE"))
            return existsTmpDBOracle(con, tabnName);
        else
            return existsTmpDBSybase(con, tmpDB, tabnName);
    }

    /**
     * Looks for a user table (type U) of that name in the given tempdb's sysobjects. Any error is
     * logged and reported as not found.
     */
    private static boolean existsTmpDBSybase(JConnection con, String tmpDB,
                                              String tabnName) {
        PreparedStatement st = null;
        ResultSet rs = null;
        StringBuffer sb = new StringBuffer();
        try {
            sb.append("select 1 from ");
            sb.append(tmpDB);
            sb.append("..sysobjects where name = ? and type = 'U' ");
            st = con.prepareStatement(sb.toString());
            st.setString(1, tabnName);
            rs = st.executeQuery();
            return rs.next();
        } catch (Exception ex) {
            Debug.PrintlnMessageToSystem(ex.getMessage());
            return false;
        } finally {
            JConnection.BackStatement(st, rs);
        }

    }

    /**
     * Oracle stores unquoted table names in uppercase in user_tables, so the name is uppercased
     * before the lookup. An SQL error counts as not found.
     */
    private static boolean existsTmpDBOracle(JConnection con, String table) {
        String vsSql = "select 1 from user_tables where table_name = ? ";
        vsSql = JConvertSql.setSQLHeadTagOfNoConvert(vsSql);
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = con.prepareStatement(vsSql);
            table = table.toUpperCase();
            pstmt.setString(1, table);
            rs = pstmt.executeQuery();
            if (rs.next())
                return true;
            return false;
        } catch (SQLException ex) {
            return false;
        } finally {
            JConnection.BackPreparedStatement(pstmt, rs);
        }
    }

    private static String quoteLiteral(String value) {
        return StringFunction.replaceString(value, "'", "''");
    }

    /**
     * Errors are ignored because the table often does not exist yet, as on the first call for a
     * name.
     */
    private static void dropTable(Statement st, String tabnName) {
        try {
            st.executeUpdate("drop table " + tabnName);
        } catch (Exception e) {
            //可能没有数据表，他总是报错
        }

    }
}
