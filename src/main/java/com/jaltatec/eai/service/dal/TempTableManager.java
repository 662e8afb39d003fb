/*
 * Creates and removes scratch tables on a JConnection in one of two ways, chosen by CW_TMPTBLCTRL.
 * Plain tables are dropped and recreated each call. Cached tables are kept in a shared
 * tempdb-style database and only emptied when their stored definition is unchanged. createTmpTable
 * queues its create, truncate, PSTMPS registration and index statements into one batch, running
 * them with auto-commit forced on and restoring the caller's setting afterwards. For cached
 * tables, getTempDB ties each client key to one tempdb database through PSUSTMDB, balancing the
 * counts held in the static tempDB array and minCount, and isSameTable compares against the
 * definition saved in PSTMPS.
 */
package com.jaltatec.eai.service.dal;

import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.service.JConvertSql;
import com.jaltatec.pub.util.StringFunction;
import com.jaltatec.sql.JConnection;
import com.landalin.pub.util.Debug;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.StringTokenizer;

public final class TempTableManager {
  /**
   * Filled once by getTempDB with one row per database whose name starts with "tempdb": column 0
   * holds its name and column 1 its PSUSTMDB allocation count as text. It is shared by all callers
   * and only touched inside the synchronized getTempDB.
   */
  private static String[][] tempDB = null;
  /**
   * Lowest allocation count across the tempdb databases, seeded with the PSUSTMDB row total. It
   * stays -1 until getTempDB first runs.
   */
  private static int minCount = -1;

  /**
   * Returns the table name to use afterwards, taken from JConvertSql's info[1] and, for cached
   * tables, prefixed with the database and "..". sql is appended directly after the name as the
   * column definition, unique sits between "create" and "index", and a blank index means no index
   * is built.
   */
  public static final String createTmpTable(JConnection con,JParamObject PO,
                                      String tabnName,
                                      String sql,String unique,String index) throws Exception {
    con.getConnection();
    String indexName = null;
    boolean isAutoCommit = con.getAutoCommit();
    // Auto-commit is switched on so each DDL statement in the batch commits on its own; the
    // finally block puts back a false setting.
    if(!isAutoCommit){
        con.setAutoCommit(true);
    }
    //获取控制参数 0 创建非缓冲数据表 1 缓冲数据表 默认为 0
    String tmpCtrl = PO.GetValueByEnvName("CW_TMPTBLCTRL","0");
    //获取临表模式 Preserve Create 默认为Preserve
    String model = PO.GetValueByEnvName("TEMPTABLE_MODEL","Preserve");
    Statement st = con.createStatement();
    try{
    StringBuffer sb = new StringBuffer();
    String mac = PO.GetValueByEnvName("MAC","");
    if(mac == null || mac.trim().length() == 0){
          mac = PO.GetValueByEnvName("HostAddress","").replace(".", "");
    }

    // The index name is the text after the first dot with any further dots removed, e.g.
    // "db.own.tmp" gives "owntmp"; since the test is indexOf > 0, a name starting with a dot is
    // used whole.
    if(index.trim().length() > 0){
      if(tabnName.indexOf(".") > 0){
        indexName = tabnName.substring( tabnName.indexOf(".") + 1 );
		indexName = StringFunction.replaceString(indexName, ".", "");
      }else{
        indexName = tabnName;
      }
    }
    String tempDB = null;
    // Runs exactly once because of the break at the end; it only brackets the two branches.
    for(;;){
        if(tmpCtrl.equals("1")){   // 0 删除已有数据表,创建新数据表  1 创建缓存数据表
            // Spaces and tabs are stripped and single quotes become double quotes, so the
            // definition compares the same way each time and fits inside the quoted literal of the
            // PSTMPS insert.
            String realsql = StringFunction.replaceString( sql," ","");
            realsql = StringFunction.replaceString(realsql,"\t","");
            realsql = StringFunction.replaceString(realsql,"'","\"");
            // Trace for "#TMPABC123456": the last six characters are cut to give "#TMPABC", then
            // the # is dropped to give "TMPABC", which is within ten characters; mac and
            // DataBaseName are then appended.
            if(tabnName.length() > 6){
                tabnName = tabnName.substring(0,tabnName.length() - 6);
            }
            if(tabnName.startsWith("#")){//去掉表名首部的#
                tabnName = tabnName.substring(1);
            }
            if(tabnName.length() > 10){
                tabnName = tabnName.substring(0,10);
            }

            tabnName = tabnName + mac + PO.GetValueByEnvName("DataBaseName","");
            //分配临时数据库
            tempDB = getTempDB(st,mac);
            // The table is rebuilt when it is missing from the chosen database's sysobjects or its
            // PSTMPS definition differs from realsql; otherwise it is only truncated, keeping its
            // structure.
            if( !existsTmpDB(st,tempDB,tabnName) || !isSameTable(st,tabnName,realsql) ){//如果数据表不存在 或 不是同一个数据表
                dropTable(st,tempDB + ".." + tabnName);
                sb.append("create table ");
                sb.append(tempDB);
                sb.append("..");
                sb.append(tabnName);
                sb.append(sql);
                // With true, convertSql returns the converted statement in info[0] and the
                // converted table name in info[1]; that name is used for the PSTMPS row, the index
                // and the return value.
                String[] info = JConvertSql.convertSql(con,sb.toString(),true);
                tabnName = info[1];
                st.addBatch( info[0] );
                sb.setLength(0);
                // Records the compacted definition so that isSameTable can match it on later
                // calls.
                sb.append("insert into PSTMPS(F_NAME,F_SYNX) values('");
                sb.append(tabnName);
                sb.append("','");
                sb.append(realsql);
                sb.append("')");
                st.addBatch( JConvertSql.convertSql(con,sb.toString()) );
            } else {
                sb.append("truncate table ");
                sb.append(tempDB);
                sb.append("..");
                sb.append(tabnName);
                String[] info = JConvertSql.convertSql(con,sb.toString(),true);
                tabnName = info[1];
                st.addBatch( info[0] );
            }
            // Qualifies the name with the database so that the index statement and the caller
            // address the table inside the temporary database.
            tabnName = tempDB + ".." + tabnName;
        } else { // 0 删除已有数据表,创建新数据表  1 创建缓存数据表
            // In the plain branch the name is capped at 20 characters and any existing table is
            // dropped immediately, ignoring errors, before the create is queued.
            if(tabnName.length() > 20){
                tabnName = tabnName.substring(0,20);
            }
            dropTable(st,tabnName);

            sb.append("create table ");
            sb.append(tabnName);
            sb.append(sql);
            String[] info = JConvertSql.convertSql(con,sb.toString(),true);
            tabnName = info[1];
            st.addBatch( info[0] );
        }
        break;
    }
    //如果建立索引的话
    if(index.trim().length() > 0){
        sb.setLength( 0 );
        sb.append("create ");
        sb.append(unique);
        sb.append(" index ");
        sb.append(indexName);
        sb.append(" on ");
        sb.append(tabnName);
        sb.append("(");
        sb.append(index);
        sb.append(")");
        st.addBatch( JConvertSql.convertSql(con,sb.toString()) );
    }
    st.executeBatch();
    }finally{
    try{
        // Failures while releasing the statement or restoring auto-commit are swallowed, so they
        // cannot replace an exception thrown by the batch.
        JConnection.BackStatement(st,null);
        if(!isAutoCommit){
            con.setAutoCommit( isAutoCommit );
        }
    }catch(Exception ex){
        //ignore
    }
    }
    return tabnName;
  }

  /**
   * The name is cut to 12 characters. On Oracle, # is removed, the name is uppercased and CREATE
   * TABLE … AS is used; on Sybase, SELECT … INTO is used. For any other database type nothing
   * runs, but the cut name is still returned.
   */
  public final static String createTmpTableAsSelect(JConnection con,
   JParamObject PO,String tabnName,String sql) throws Exception {
    boolean isAutoCommit = con.getAutoCommit();
    if(!isAutoCommit){
        con.setAutoCommit(true);
    }
    Statement st = con.createStatement();
    try{
    StringBuffer sb = new StringBuffer();
    if(tabnName.length() > 12){
        tabnName = tabnName.substring(0,12);
    }
    if (con.getDataBaseType().toUpperCase().equals("ORACLE")) {
      tabnName = StringFunction.replaceString(tabnName, "#", "");
      tabnName = tabnName.toUpperCase();
      dropTable(st, tabnName);
      sb.append("create table ");
      sb.append(tabnName+" as ");
      sb.append(sql);
      JConvertSql.setSQLHeadTagOfNoConvert(sb.toString());
      st.executeUpdate(sb.toString());
    }
    else if (con.getDataBaseType().toUpperCase().equals("SYBASE")) {
      dropTable(st, tabnName);
      // INTO is placed before the first FROM in the uppercased query, e.g. "select a from t"
      // becomes "select a  into #x from t". A query without FROM gives -1, and substring throws
      // StringIndexOutOfBoundsException.
      int index = sql.toUpperCase().indexOf("FROM");
      sql = sql.substring(0, index) + " into " + tabnName + " " +
          sql.substring(index);
      st.executeUpdate(sql);

    }
    }finally{
    try{
        JConnection.BackStatement(st,null);
        if(!isAutoCommit){
            con.setAutoCommit( isAutoCommit );
        }
    }catch(Exception ex){
        //ignore
    }
    }
    return tabnName;
  }

  /**
   * With CW_TMPTBLCTRL "1" each name is truncated, otherwise it is dropped. Any error is printed
   * and swallowed, so the caller never sees a failure.
   */
  public final static void dropTable(JConnection con, JParamObject PO, String tabnNames) {
    Statement st = null;
    int count = 0;
    StringBuffer sql = new StringBuffer();
    String tmpctrl = PO.GetValueByEnvName("CW_TMPTBLCTRL","0");   //0 drop 1 truncate
    String command = tmpctrl.equals("1") ? "truncate" : "drop";

    boolean isAutoCommit = con.getAutoCommit();
    try{
        if(!isAutoCommit){
            con.setAutoCommit(true);
        }
        st = con.createStatement();
        // A single name runs at once, while a comma list is queued and batched; since the test is
        // <= 0, a string starting with a comma takes the single-name path.
        if (tabnNames.indexOf(",") <= 0) {
            // In drop mode each table is first truncated with a direct statement that runs
            // immediately, before its drop.
            if(command.equals("drop")){
                st.executeUpdate(" truncate table " + tabnNames);
            }

            sql.append(command);
            sql.append(" table ");
            sql.append(tabnNames);
            st.executeUpdate(JConvertSql.convertSql(con,sql.toString()));
        }
        else {
            StringTokenizer stk = new StringTokenizer(tabnNames, ",");
            while (stk.hasMoreTokens()) {
                String tabnName = stk.nextToken();
                if(command.equals("drop")){
                    st.executeUpdate(" truncate table " + tabnName);
                }
                sql.setLength(0);
                sql.append(command);
                sql.append(" table ");
                sql.append(tabnName);
                st.addBatch(JConvertSql.convertSql(con,sql.toString()));
                count++;
            }
            if (count > 0) {
                st.executeBatch();
            }
        }
    }catch(Exception sqlex){
        Debug.PrintlnMessageToSystem( sqlex.getMessage() );
    }finally{
        JConnection.BackStatement(st,null);
        if(!isAutoCommit){
            con.setAutoCommit( isAutoCommit );
        }
    }
  }

  /**
   * Synchronized so the one-time fill of the shared array and later count updates do not
   * interleave between threads. An existing non-blank PSUSTMDB mapping for mac is returned first;
   * otherwise a database is chosen, recorded and returned.
   */
  private static synchronized final String getTempDB(Statement st,String mac) throws Exception {
    String dbname = null;
    StringBuffer sql = new StringBuffer();
    ResultSet rs = null;
    int count = 0;
    if(tempDB == null){
        //use master
        sql.append(" select count(1) from master..sysdatabases where name like 'tempdb%'");
        rs = st.executeQuery( sql.toString() );
        if( rs.next() ){
            count = rs.getInt(1);
        }
        tempDB = new String[count][2];
        count = 0;
        sql.setLength(0);
        sql.append("select name from master..sysdatabases where name like 'tempdb%'");
        rs = st.executeQuery( sql.toString() );
        while( rs.next() ){
            tempDB[count++][0] = rs.getString(1).trim();
        }
        sql.setLength(0);
        // minCount starts at the total row count and is lowered to the smallest per-database
        // count, e.g. counts 3,1,2 with total 6 give 1.
        sql.append("select count(1) from PSUSTMDB");
        rs = st.executeQuery( sql.toString() );
        if( rs.next() ){
            minCount = rs.getInt(1);
        }
        count = -1;
        //统计各临时库已分配数,找出最小值
        for(int i = 0;i < tempDB.length; i++){
            sql.setLength(0);
            sql.append("select count(1) from PSUSTMDB where F_TMDB = '");
            sql.append(tempDB[i][0]);
            sql.append("'");
            rs = st.executeQuery( sql.toString() );
            if( rs.next() ){
                tempDB[i][1] = rs.getString(1);
                if( minCount > rs.getInt(1) ){
                    minCount = rs.getInt(1);
                }
            }
        }
    }
    //判断该MAC是否已经分配了DB
    sql.setLength(0);
    sql.append("select F_TMDB from PSUSTMDB where F_MAC = ?");
    PreparedStatement ps = st.getConnection().prepareStatement( sql.toString() );
    ps.setString(1, mac);
    rs = ps.executeQuery();
    if( rs.next() ){
        dbname = rs.getString(1);
        if(dbname != null && !dbname.trim().equals("")){
            ps.close();
            return dbname.trim();
        }
    }
    ps.close();
    // A database is picked only if its count is below minCount. When the last one fails, i becomes
    // -1 to restart the scan and minCount rises by one. Counts 3,1,2 with minCount 1: the first
    // pass fails, minCount becomes 2, and the second pass picks the database with 1. An empty
    // array skips the loop and returns null.
    for(int i = 0;i < tempDB.length;i++){
        count = Integer.parseInt( tempDB[i][1] );
        if( count >= minCount ){
            if(i == tempDB.length - 1){
                i = -1;
                minCount++;
            }
            continue;
        }
        //找到
        dbname = tempDB[i][0];
        sql.setLength(0);
        sql.append("insert into PSUSTMDB(F_MAC,F_TMDB)values(?,?)");
        ps = st.getConnection().prepareStatement( sql.toString() );
        ps.setString(1, mac);
        ps.setString(2, dbname);
        ps.executeUpdate();
        ps.close();
        // The picked database's cached count becomes minCount (2 in the example), so it is not
        // picked again until minCount rises past it.
        tempDB[i][1] = String.valueOf( minCount );
        break;
    }
    return dbname;
  }

  /**
   * True only when PSTMPS has a row for the name whose non-null F_SYNX equals sql after trimming;
   * only the first row returned is checked.
   */
  private static boolean isSameTable(Statement st,String tabnName,String sql) throws Exception {
    String sqltext = null;
    ResultSet rs = null;
    StringBuffer sb = new StringBuffer();
    sb.append("select F_SYNX from PSTMPS where F_NAME = ?");
    PreparedStatement ps = st.getConnection().prepareStatement( sb.toString() );
    ps.setString(1, tabnName);
    rs = ps.executeQuery();
    try{
    if(rs.next()){
        sqltext = rs.getString(1);
        if(sqltext == null){
                return false;
        }
        if(!( sqltext.trim().equals(sql.trim()) )){
            return false;
        }
        return true;
    }
    }finally{
        ps.close();
    }
    return false;
  }

  /**
   * Looks for a user table (type 'U') of that name in the given database. Any error is printed and
   * reported as absent, which makes the caller rebuild the table.
   */
  private static boolean existsTmpDB(Statement st,String tmpDB,String tabnName){
    ResultSet rs = null;
    StringBuffer sb = new StringBuffer();
    try{
        sb.append("select 1 from ");
        sb.append(tmpDB);
        sb.append("..sysobjects where name = ? and type = 'U' ");
        PreparedStatement ps = st.getConnection().prepareStatement(sb.toString());
        ps.setString(1, tabnName);
        rs = ps.executeQuery();
        if( rs.next() ){
            ps.close();
            return true;
        }
        ps.close();
        return false;
    }catch(Exception ex){
        Debug.PrintlnMessageToSystem( ex.getMessage() );
        return false;
    }
  }

  /**
   * Errors are ignored, so dropping a table that does not exist is not an error.
   */
  private static void dropTable(Statement st,String tabnName){
      try{
        st.executeUpdate("drop table " + tabnName);
      }catch(Exception ex){
        //ignore
      }
  }

}
