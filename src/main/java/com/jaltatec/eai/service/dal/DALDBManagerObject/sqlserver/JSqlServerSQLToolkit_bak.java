/*
 * Gives SQL Server versions of the JSQLToolkit operations. Insert, update and select statements
 * are built by joining caller-supplied table, field and condition text, and binary values are
 * bound as parameters. Binary columns are read in 1 MB chunks, table, column and index metadata
 * come from the INFORMATION_SCHEMA and sys catalog views, and queries are rewritten into
 * row_number() pages. Each metadata method first resolves an empty owner to the session's
 * SCHEMA_NAME() and then returns a list of StubObject rows.
 */
package com.jaltatec.eai.service.dal.DALDBManagerObject.sqlserver;

import com.core.xml.StubObject;
import com.jaltatec.db.DBTools;
import com.jaltatec.sql.EAIResultSet;
import com.jaltatec.sql.JConnection;
import com.jaltatec.sql.JSQLToolkit;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class JSqlServerSQLToolkit_bak extends JSQLToolkit {

   /**
    * The condition 2<1 is never true, so SELECT INTO creates TempTableName with TableName's
    * columns and copies no rows. The method returns 0 in every case, and any exception is only
    * printed, so callers cannot tell whether the table was created.
    */
   public int CreateTempTable(JConnection conn, String TableName,
										String TempTableName) {

    Statement st = conn.GetStatement(conn);

    try {
      String SQL = "select * into "+TempTableName+" from "+TableName+" where 2<1";
      st.execute(SQL);
      st.close();

    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;
   }


	public void insertBlobData(JConnection conn, String Table, String Fields,
									   String[] BlobField, String Values, String Where,
									   Object[] BlobValue) throws
		Exception {

	  // BlobField must have at least one element, and BlobValue must hold one byte[] per field in
	  // the same order. Example: BlobField {"A","B"} yields bfields "A,B" and bvalues "?,?".
	  String bfields = BlobField[0];
	  String bvalues = "?";
	  for (int i = 1; i < BlobField.length; i++) {
		bfields = bfields + "," + BlobField[i];
		bvalues = bvalues + "," + "?";
	  }
	  // Fields and Values are pasted in as raw SQL text, so Values must already be literals.
	  // Example: Table T, Fields "ID,NAME", Values "1,'x'" gives "INSERT INTO T (ID,NAME,A,B)
	  // values (1,'x',?,?)".
	  String vsSql = "INSERT INTO " + Table + " (" + Fields + "," + bfields +
		  ") values (";
	  vsSql = vsSql + Values + "," + bvalues + ")";
	  PreparedStatement pstmt = conn.prepareStatement(vsSql);
	  for (int i = 0; i < BlobField.length; i++) {
		// Placeholder i+1 receives BlobValue[i], because the placeholders come after all of the
		// literal Values.
		pstmt.setBytes(i + 1, (byte[]) BlobValue[i]);
	  }
	  pstmt.execute();
	  conn.BackStatement(pstmt, null);
	}

	public void updateBlobData(JConnection conn, String Table,
									   String BlobField, String Where,
									   byte[] BlobValue) throws Exception {
	  // Only the binary value is a bound parameter. Where is inserted as raw SQL and picks the
	  // rows that get the new bytes.
	  String vsSql = "update " + Table + " set " + BlobField + " = ?  WHERE " +
		  Where;
	  PreparedStatement pstmt = conn.prepareStatement(vsSql);
	  pstmt.setBytes(1, BlobValue);
	  pstmt.execute();
	  conn.BackStatement(pstmt, null);
	}

	public void insertBlobData(JConnection conn, String Table, String Fields,
									   String BlobField, String Values, String Where,
									   byte[] BlobValue) throws Exception {

	  String vsSql = "INSERT INTO " + Table + " (" + Fields + "," + BlobField +
		  ") values (";
	  // The single placeholder is last in the list, so it is parameter 1 even though it follows
	  // the other values.
	  vsSql = vsSql + Values + ",? )";
	  PreparedStatement pstmt = conn.prepareStatement(vsSql);
	  pstmt.setBytes(1, BlobValue);
	  pstmt.execute();
	  conn.BackStatement(pstmt, null);
	}

	/**
	 * Reads the named binary column of the row the caller has already positioned rs on. It returns
	 * null when the column gives no stream and an empty array when the stream has no bytes.
	 */
	public Object getBlogData(ResultSet rs, String BlobField) throws Exception {
	  ByteArrayOutputStream bout = null;
	  InputStream is = rs.getBinaryStream(BlobField);
	  if (is == null) return null;
	  byte[] data = new byte[1024 * 1024];
	  int readLength = 0;
	  // The loop ends when read returns 0 or -1. A 2.5 MB value is read as 1 MB, 1 MB and 0.5 MB
	  // and then appended into one array.
	  while ( (readLength = is.read(data)) > 0) {
		if (bout == null) {
		  bout = new ByteArrayOutputStream();
		}
		bout.write(data, 0, readLength);
	  }
	  is.close();
	  if (bout != null) {
		// data is reused to hold the result, replacing the 1 MB read buffer.
		data = bout.toByteArray();
		bout.close();
	  } else {
	    data = new byte[0];
	  }
	  return data;
	}

        public void SetUser(JConnection conn, String UserName) throws Exception {
          Statement st = null;
         try{
          st = conn.connection.createStatement();
          // In SQL Server, USE switches this connection's current database to the one named by
          // UserName.
          String SQL = "use "+UserName+"";
          st.execute(SQL);
         }finally{
          // Any close failure is swallowed, including the case where createStatement threw and st
          // is still null.
          try{ st.close(); }catch(Exception e){}
         }
	}

        public Object selectBlobData(JConnection conn,String Table, String BlobField, String Where) throws Exception{
            // Only the first row returned is read, so Where should select a single row.
            String vsSql = "SELECT "+BlobField+" FROM "+ Table +" WHERE "+Where;
            Statement stmt = conn.GetStatement(conn);
            ResultSet rs = conn.executeQuery(stmt,vsSql);
        			ByteArrayOutputStream bout = null;
        			try {
        			if (rs.next()) {
        			  //默认每次读取1兆
        			  InputStream is = rs.getBinaryStream(BlobField);
        			  if (is == null) return null;
        			  byte[] data = new byte[1024 * 1024];
        			  int readLength = 0;
        			  while ( (readLength = is.read(data)) > 0) {
        				if (bout == null) {
        				  bout = new ByteArrayOutputStream();
        				}
        				bout.write(data, 0, readLength);
        			  }
        			  is.close();
        			  if (bout != null) {
        				data = bout.toByteArray();
        				bout.close();
        			  } else {
        			    data = new byte[0];
        			  }
        			  return data;
        			}else{
        			  return null;
        			}
        			} finally {
        			  // The statement and result set are passed to BackStatement on every exit
        			  // path, including the early null and data returns inside the try.
        			  conn.BackStatement(stmt, rs);
        			}

        }

    public List getObjectMetaData(JConnection conn,String tablename,String owner)throws Exception{
      // An empty or null owner is replaced by the schema name the server reports for the session.
      // It is then uppercased to match the UPPER(TABLE_SCHEMA) comparison.
      if (owner == null || "".equals(owner)) {
        Statement st = null;
        ResultSet rs=null;
        try {
          st = conn.connection.createStatement();
          rs = st.executeQuery("select SCHEMA_NAME()");
          if (rs.next()) {
		  owner = rs.getString(1);
          }
        }finally{
          conn.BackStatement(st,rs);
        }
	  }
	  if(owner!=null){
        owner = owner.toUpperCase();
      }
      // The match is exact, so each returned StubObject holds one TABLE_NAME, uppercased by the
      // query. An unknown table gives an empty list.
      String strsql =" SELECT upper(TABLE_NAME) TABLE_NAME FROM INFORMATION_SCHEMA.TABLES where UPPER(TABLE_NAME)= ? and UPPER(TABLE_SCHEMA) = ?";
      PreparedStatement st = null;
      ResultSet rs = null;
      java.util.List presults = new ArrayList();;
      try {
        st = conn.connection.prepareStatement(strsql);
        st.setString(1, tablename.toUpperCase());
        st.setString(2, owner);
        rs = st.executeQuery();
        while(rs.next()){
          StubObject so = new StubObject();
          DBTools.ResultSetToStubObject(rs, so);
          presults.add(so);
        }
      }catch(Exception ex){
        // The exception is rethrown unchanged; the finally block still passes the statement and
        // result set to BackStatement.
        throw ex;
      }finally{
        conn.BackStatement(st,rs);
      }
      return presults;
    }

    public java.util.List getTableMetaData(JConnection conn,String tablename,String owner)throws Exception{
      if (owner == null || "".equals(owner)) {
        Statement st = null;
        ResultSet rs=null;
        try {
          st = conn.connection.createStatement();
          rs = st.executeQuery("select SCHEMA_NAME()");
          if (rs.next()) {
		  owner = rs.getString(1);
          }
        }finally{
          conn.BackStatement(st,rs);
        }
	  }
	  if(owner!=null){
        owner = owner.toUpperCase();
      }
      // Unlike the exact match in getObjectMetaData, LIKE lets tablename carry % or _ wildcards.
      // For example, "ord%" becomes "ORD%" and can match ORDERS and ORDER_ITEMS.
      String strsql =" SELECT upper(TABLE_NAME) TABLE_NAME FROM INFORMATION_SCHEMA.TABLES where UPPER(TABLE_NAME) LIKE ? and UPPER(TABLE_SCHEMA) = ?";
      PreparedStatement st = null;
      ResultSet rs = null;
      java.util.List presults = new ArrayList();;
      try {
        st = conn.connection.prepareStatement(strsql);
        st.setString(1, tablename.toUpperCase());
        st.setString(2, owner);
        rs = st.executeQuery();
        while(rs.next()){
          StubObject so = new StubObject();
          DBTools.ResultSetToStubObject(rs, so);
          presults.add(so);
        }
      }catch(Exception ex){
        throw ex;
      }finally{
        conn.BackStatement(st,rs);
      }
      return presults;
    }

    public java.util.List getColumnMetaData(JConnection conn,String tablename,
                                            String owner)throws Exception{
      if (owner == null || "".equals(owner)) {
        Statement st = null;
        ResultSet rs=null;
        try {
          st = conn.connection.createStatement();
          rs = st.executeQuery("select SCHEMA_NAME()");
          if (rs.next()) {
		  owner = rs.getString(1);
          }
        }finally{
          conn.BackStatement(st,rs);
        }
	  }
	  if(owner!=null){
        owner = owner.toUpperCase();
      }

      // The aliases rename the INFORMATION_SCHEMA columns to the keys read below. Because of LIKE,
      // a wildcard tablename can return columns from several tables, each sorted by ordinal
      // position.
      String strsql =
           "SELECT upper(COLUMN_NAME) COLUMN_NAME,upper(DATA_TYPE) DATA_TYPE,IS_NULLABLE NULLABLE,COLUMN_DEFAULT DATA_DEFAULT,CHARACTER_MAXIMUM_LENGTH DATA_LENGTH, NUMERIC_PRECISION DATA_PRECISION, NUMERIC_SCALE DATA_SCALE,ORDINAL_POSITION COLUMN_ID FROM INFORMATION_SCHEMA.COLUMNS where UPPER(TABLE_NAME) LIKE ? and UPPER(TABLE_SCHEMA) = ? ORDER BY ORDINAL_POSITION";
      PreparedStatement st = null;
      ResultSet rs = null;
      java.util.List pcolumns = new ArrayList();;
      try {
        st = conn.connection.prepareStatement(strsql);
        st.setString(1, tablename.toUpperCase());
        st.setString(2, owner);
        rs = st.executeQuery();
        while(rs.next()){
          String column_name =  rs.getString("COLUMN_NAME");
          String data_type = rs.getString("DATA_TYPE");
          // JDBC getInt returns 0 for SQL NULL, so for example a numeric column reports
          // DATA_LENGTH 0 and a character column reports DATA_PRECISION 0.
          int data_length = rs.getInt("DATA_LENGTH");
          int data_precision = rs.getInt("DATA_PRECISION");
          int data_scale = rs.getInt("DATA_SCALE");
          int column_id = rs.getInt("COLUMN_ID");
          String nullable = rs.getString("NULLABLE");
          String defaultVal = rs.getString("DATA_DEFAULT");
          // Every occurrence of the word DEFAULT is removed from the stored default expression
          // before trimming.
          if(defaultVal !=null)
            defaultVal = defaultVal.replaceAll("DEFAULT","").trim();

          data_type = data_type.toUpperCase();
          // The checks run top to bottom and the first match wins. BIGINT and DECIMAL become
          // NUMBER, DATETIME becomes TIMESTAMP, IMAGE becomes BLOB and NTEXT becomes CLOB; a type
          // such as VARCHAR is kept as reported.
          if(data_type.indexOf("INT")>=0||
             data_type.indexOf("NUM")>=0||
             data_type.indexOf("DECIMAL")>=0||
             data_type.indexOf("FLOAT")>=0
             ){
            data_type = "NUMBER";
          }else if(data_type.indexOf("TIME")>=0||
                   data_type.indexOf("DATE")>=0
                   ){
            data_type ="TIMESTAMP";
          }else if(data_type.indexOf("IMAGE")>=0){
            data_type ="BLOB";
          }else if(data_type.indexOf("TEXT")>=0){
            data_type ="CLOB";
          }
          String vsNullable = "Y";
          // Only the exact value "NO" gives N. "YES", null or any other value gives Y.
          if("NO".equals(nullable)){
            vsNullable = "N";
          }else{
            vsNullable = "Y";
          }

	  // Each column becomes a StubObject with the eight keys below; the numeric keys hold Integer
	  // objects.
	  StubObject so = new StubObject();
          so.setString("COLUMN_NAME",column_name);
          so.setString("DATA_TYPE",data_type);
          so.setObject("DATA_LENGTH",Integer.valueOf(data_length));
          so.setObject("DATA_PRECISION",Integer.valueOf(data_precision));
          so.setObject("DATA_SCALE",Integer.valueOf(data_scale));
          so.setObject("COLUMN_ID",Integer.valueOf(column_id));
          so.setString("NULLABLE",vsNullable);
          so.setString("DATA_DEFAULT",defaultVal);
          pcolumns.add(so);
        }
      }catch(Exception ex){
        throw ex;
      }finally{
        conn.BackStatement(st,rs);
      }
      return pcolumns;
    }

    public java.util.List getIndexMetaData(JConnection conn,String tablename,
                                           String owner)throws Exception {
      // Owner is resolved here but not uppercased yet; the bindings below uppercase it.
      if (owner == null || "".equals(owner)) {
        Statement st = null;
        ResultSet rs = null;
        try{
          st = conn.connection.createStatement();
          rs = st.executeQuery("select  SCHEMA_NAME()");
          if (rs.next()) {
		  owner = rs.getString(1);
          }
        }finally{
          conn.BackStatement(st,rs);
        }
	  }
	  // NON_UNIQUE is 1 minus is_unique, so a unique index gives 0. Catalog rows with a null index
	  // name are skipped, and DISTINCT removes duplicate rows.
	  String strsql =
		  " select DISTINCT upper(D.name) TABLE_NAME, upper(C.name) INDEX_NAME, 1 - CAST(C.is_unique AS int) NON_UNIQUE from sys.indexes C, sys.tables D, sys.schemas E where C.object_id = D.object_id and D.schema_id = E.schema_id and C.name is not null and upper(D.name) = ? and UPPER(E.name) = ?";
      PreparedStatement st = null;
      ResultSet rs = null;
      PreparedStatement st2 = null;
      ResultSet rs2 = null;
      java.util.List pindexs = new ArrayList();;
      try {
        st = conn.prepareStatement(strsql);
        st.setString(1, tablename.toUpperCase());
        st.setString(2, owner.toUpperCase());
        // The column query is prepared once before the loop and rebound for each index. Its
        // parameter order is owner, table, index, which differs from the first query. key_ordinal
        // returns the columns in index key order.
        strsql =
            " select upper(A.name) COLUMN_NAME from sys.columns A, sys.index_columns B, sys.indexes C, sys.tables D, sys.schemas E where A.object_id = B.object_id and A.column_id = B.column_id and B.object_id = C.object_id and B.index_id = C.index_id and C.object_id = D.object_id and D.schema_id = E.schema_id and UPPER(E.name) = ? and upper(D.name) = ? and upper(C.name) = ? order by B.key_ordinal";
        st2 = conn.prepareStatement(strsql);
        rs = st.executeQuery();
        while (rs.next()) {
	  StubObject so = new StubObject();
          pindexs.add(so);

          int status = rs.getInt("NON_UNIQUE");
	  String type = "";
          // UNIQUENESS is "UNIQUE" only when NON_UNIQUE is 0; otherwise it is an empty string.
          if(status == 0) type = "UNIQUE";
	  so.setString("TABLE_NAME",rs.getString("TABLE_NAME"));
	  so.setString("INDEX_NAME",rs.getString("INDEX_NAME"));
	  so.setString("UNIQUENESS",type);
          String indexname = rs.getString("INDEX_NAME");
          st2.setString(1, owner.toUpperCase());
          st2.setString(2, tablename.toUpperCase());
          st2.setString(3, indexname.toUpperCase());
          rs2 = st2.executeQuery();
          java.util.List columns = new ArrayList();
          while (rs2.next()) {
            columns.add(rs2.getString("COLUMN_NAME"));
          }
          // COLUMN holds a List of uppercase column-name Strings in key order, for example [ID,
          // NAME] for a two-column index.
          so.setObject("COLUMN",columns);
        }
      }catch(Exception ex){
        throw ex;
      }finally{
        conn.BackStatement(st,rs);
        conn.BackStatement(st2,rs2);
      }
      return pindexs;
    }

    public List getConstraintMetaData(JConnection conn,String tablename,
                                      String owner)throws Exception{
      // The method always returns null rather than a list, so callers must check for null before
      // iterating.
      return null;
    }

    public java.sql.Timestamp getSystemTimestamp(JConnection conn) throws
        Exception {
      Statement st = null;
      ResultSet rs = null;
      Timestamp time = null;
      try {
        st = conn.connection.createStatement();
        // getdate() returns the server's current date and time. time stays null if no row comes
        // back.
        rs = st.executeQuery("select getdate()");
        if (rs.next()) {
          time = rs.getTimestamp(1);
        }
      } finally {
        conn.BackStatement(st, rs);
      }
      return time;
    }

    /**
     * Rewrites sql into the paged form described on getRangeSql, binds preparedValues in order and
     * returns the open result set. A null preparedValues is treated as no parameters.
     */
    public ResultSet queryResultSetByRange(JConnection conn,String sql,ArrayList preparedValues, int startRowNum,int endRowNum) throws Exception{
      if(preparedValues==null)
      preparedValues = new ArrayList();
      String vsUpSql = sql.toUpperCase().trim();
      // Adding 6 skips the letters of SELECT, so the rest of the original sql becomes the inner
      // select list. The offsets come from the trimmed uppercase copy but cut the untrimmed sql,
      // so they line up only when sql has no leading whitespace.
      int viSelectIndex = vsUpSql.indexOf("SELECT") + 6;
      // Everything from the last ORDER to the end becomes the OVER clause, so sql must contain an
      // ORDER BY. The inner query may keep its ORDER BY because SQL Server allows it in a derived
      // table when TOP is present.
      int viOrderIndex = vsUpSql.lastIndexOf("ORDER");
      String vsOrderby = sql.substring(viOrderIndex);
      // Both bounds are inclusive. Example: "select a from t order by a" with start 11 and end 20
      // becomes "SELECT * FROM (SELECT TOP 20 row_number() OVER (order by a) ROWNUM,  a from t
      // order by a) TABLE_ALIAS WHERE TABLE_ALIAS.ROWNUM>=11", which returns rows 11 to 20.
      sql = "SELECT * FROM (SELECT TOP " +endRowNum +" row_number() OVER ("+vsOrderby+") ROWNUM, " +sql.substring(viSelectIndex) +") TABLE_ALIAS WHERE TABLE_ALIAS.ROWNUM>=" +startRowNum;
      PreparedStatement pst = conn.prepareStatement(sql);
      //为预编译Sql赋值
      DBTools.setPreparedValue(pst,preparedValues);
      // The cast requires this connection's statements to produce EAIResultSet. The statement is
      // not passed to BackStatement here; instead the result set is flagged with
      // setCloseStatement(true) and returned open to the caller.
      EAIResultSet rs = (EAIResultSet)pst.executeQuery();
      rs.setCloseStatement(true);
      return rs;
    }

    /**
     * 获得分页的查询sql
     * 假如源sql="select * from table1 t where (sql条件) order by name"
     * 则转换后为：
     * SELECT * FROM (
     SELECT TOP endRowNum row_number() OVER (order by name) ROWNUM,  * from table1 t where (sql条件) order by name
    ) TABLE_ALIAS WHERE TABLE_ALIAS.ROWNUM>=startRowNum
     */
    public String getRangeSql(String sql,int startRowNum,int endRowNum){
      // Builds the same text as queryResultSetByRange without running it, so it has the same
      // needs: a leading SELECT with no leading whitespace and a final ORDER BY.
      String vsUpSql = sql.toUpperCase().trim();
      int viSelectIndex = vsUpSql.indexOf("SELECT") + 6;
      int viOrderIndex = vsUpSql.lastIndexOf("ORDER");
      String vsOrderby = sql.substring(viOrderIndex);
      sql = "SELECT * FROM (SELECT TOP " +endRowNum +" row_number() OVER ("+vsOrderby+") ROWNUM, " +sql.substring(viSelectIndex) +") TABLE_ALIAS WHERE TABLE_ALIAS.ROWNUM>=" +startRowNum;
      return sql;
    }
}
