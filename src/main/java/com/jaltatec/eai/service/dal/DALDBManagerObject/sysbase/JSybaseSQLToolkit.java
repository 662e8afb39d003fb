/*
 * Sybase-specific SQL helpers used through the JSQLToolkit base type: copying a table's structure
 * into a temp table, writing and reading binary columns through prepared statements, switching the
 * session user, and reading catalog metadata for tables, columns and indexes from the sysobjects,
 * sysusers, syscolumns and sysindexes tables. Most methods take a JConnection and hand their
 * statement and result set back to it through BackStatement or BackPreparedStatement rather than
 * closing them directly. Metadata rows come back as StubObject entries in a List, keyed by
 * upper-case names such as TABLE_NAME, COLUMN_NAME and INDEX_NAME. Paged queries are served by
 * copying up to the last wanted row into a temp table and then selecting from that.
 */
package com.jaltatec.eai.service.dal.DALDBManagerObject.sysbase;

import com.core.xml.StubObject;
import com.jaltatec.db.DBTools;
import com.jaltatec.sql.EAIResultSet;
import com.jaltatec.sql.JConnection;
import com.jaltatec.sql.JSQLToolkit;
import com.landalin.pub.util.StringFunction;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class JSybaseSQLToolkit extends JSQLToolkit
{
  public JSybaseSQLToolkit()
  {
  }
/**
   * 创建临时表
   * @param conn
   * @param TableName
   * @param TempTableName
   * @return
   */
    public int CreateTempTable(JConnection conn,String TableName, String TempTableName) {
      Statement st=conn.GetStatement(conn);
      try {
          // The condition 2<1 is never true, so the select-into creates the temp table with the
          // source's columns but copies no rows.
          String SQL="select * into "+TempTableName+" from "+TableName+" where 2<1";
          st.execute(SQL);

          st.close();
      } catch (Exception e) {
          e.printStackTrace();
      }

      return 0;
    }
    @Override
    public void insertBlobData(JConnection conn, String Table, String Fields,
                               String[] BlobField, String Values, String Where,
                               Object[] BlobValue) throws Exception {
        // BlobField must hold at least one name; one placeholder is built per name, so {"A","B"}
        // gives "A,B" and "?,?".
        String bfields = BlobField[0];
        String bvalues = "?";
        for (int i = 1; i < BlobField.length; i++) {
            bfields = bfields + "," + BlobField[i];
            bvalues = bvalues + ",?";
        }
        // Fields and Values are pasted in as given, so Values must already be SQL literals
        // matching Fields in count and order, with the binary placeholders appended after them.
        String vsSql = "INSERT INTO " + Table + " (" + Fields + "," + bfields + ") values (";
        vsSql = vsSql + Values + "," + bvalues + ")";
        PreparedStatement pstmt = conn.prepareStatement(vsSql);
        // Each BlobValue entry must be a byte[] and is bound to the placeholder at the same
        // position, so the array's order must follow BlobField's.
        for (int i = 0; i < BlobValue.length; i++) {
            pstmt.setBytes(i + 1, (byte[]) BlobValue[i]);
        }
        pstmt.execute();
        conn.BackStatement(pstmt,null);
    }
    /**
     * 更新BLOB字段
     */
    public void updateBlobData(JConnection conn,String Table, String BlobField, String Where, byte[] BlobValue) throws
        Exception {
      // Where is inserted as raw SQL, so every row it matches receives the same bytes.
      String vsSql="update "+Table +" set "+BlobField +" = ?  WHERE " +Where;
      PreparedStatement pstmt = conn.prepareStatement(vsSql);
      pstmt.setBytes(1, BlobValue);
      pstmt.execute();
      conn.BackStatement(pstmt,null);
    }

    public void insertBlobData(JConnection conn,String Table, String Fields,String BlobField, String Values, String Where,
                               byte[] BlobValue) throws Exception
    {
    String vsSql="INSERT INTO " +Table +" ("+Fields +","+BlobField +") values (";
    // Only the single binary value goes through a parameter; everything in Values is literal SQL
    // text.
    vsSql = vsSql + Values + ",? )";
    PreparedStatement pstmt = conn.prepareStatement(vsSql);
    pstmt.setBytes(1, BlobValue);
    pstmt.execute();
    conn.BackStatement(pstmt,null);
    }
    /**
     * Returns the column as bytes: an empty array for an empty value, null for NULL.
     */
    public Object getBlogData(ResultSet rs, String BlobField) throws Exception {
        ByteArrayOutputStream bout = null;
        InputStream is = rs.getBinaryStream(BlobField);
        if (is == null) return null;
        byte[] data = new byte[1024 * 1024];
        int readLength = 0;
        // Data is read in 1 MiB chunks; the loop ends once read returns 0 or -1, and the buffer is
        // only created when the first chunk arrives.
        while ( (readLength = is.read(data)) > 0) {
            if (null == bout) {
                bout = new ByteArrayOutputStream();
            }
            bout.write(data, 0, readLength);
        }
        is.close();
        if (null != bout) {
            data = bout.toByteArray();
            bout.close();
        } else {
          data = new byte[0];
        }
        return data;
    }

  public void SetUser(JConnection conn,String UserName)throws Exception{
    Statement st =null;
    try{
      st=conn.connection.createStatement();
      // Single quotes in the user name are doubled so it stays one literal, e.g. ab'c becomes
      // 'ab''c'; a null name becomes the text null.
      String SQL="setuser '"+ String.valueOf(UserName).replace("'", "''")+"'";
      st.execute(SQL);
      // Runs on the same statement right after setuser, so the session switch and this setting
      // apply together on the raw connection.
      SQL="set quoted_identifier off";
      st.execute(SQL);
    }finally{
      try{
        st.close();
      }catch(Exception ex){
      }
    }
  }
  /**
   * 读取BLOB字段
   */
    public Object selectBlobData(JConnection conn,String Table, String BlobField, String Where) throws Exception {
        // Only the first row the Where clause selects is read; any others are ignored.
        String vsSql = "SELECT " + BlobField + " FROM " + Table + " WHERE " + Where;
        Statement stmt = conn.GetStatement(conn);
        ResultSet rs = conn.executeQuery(stmt, vsSql);
        ByteArrayOutputStream bout = null;
        try {
        if (rs.next()) {
            InputStream is = rs.getBinaryStream(BlobField);
            // Returning here still runs the finally block, so the statement and result set go back
            // to the connection on every path.
            if (is == null) return null;
            byte[] data = new byte[1024 * 1024];
            int readLength = 0;
            while ( (readLength = is.read(data)) > 0) {
                if (null == bout) {
                    bout = new ByteArrayOutputStream();
                }
                bout.write(data, 0, readLength);
            }
            is.close();
            if (null != bout) {
                data = bout.toByteArray();
                bout.close();
            } else {
              data = new byte[0];
            }
            return data;
        }
        return null;
        } finally {
            conn.BackStatement(stmt, rs);
        }
    }

    public java.util.List getObjectMetaData(JConnection conn,String tablename,String owner) throws Exception
  {
    // Matches on the object name alone, so one StubObject with TABLE_NAME is added for every
    // object of that name in sysobjects.
    String strsql =" select name TABLE_NAME from sysobjects where name = ?";
    PreparedStatement st=null;
    ResultSet rs=null;
    java.util.List presults= new ArrayList();
    try{
          st=conn.connection.prepareStatement(strsql);
          st.setString(1,tablename);
          rs=st.executeQuery();
          while(rs.next()){
            StubObject so=new  StubObject();
            DBTools.ResultSetToStubObject(rs,so);
            presults.add(so);
          }
    }catch(Exception ex){
      throw ex;
    }finally{
        conn.BackStatement(st,rs);
      }
      return presults;
  }
  public java.util.List getTableMetaData(JConnection conn,String tablename,String owner)throws Exception
  {
    // LIKE lets tablename carry % or _ wildcards; the owner is bound first and must equal the
    // sysusers name exactly.
    String strsql = " select O.name TABLE_NAME from sysobjects O, sysusers U WHERE O.uid = U.uid and U.name = ? and O.name LIKE ?";
    PreparedStatement st=null;
    ResultSet rs=null;
    java.util.List presults= new ArrayList();
    try{
          st=conn.connection.prepareStatement(strsql);
          st.setString(1,owner);
          st.setString(2,tablename);
          rs=st.executeQuery();
          while(rs.next()){
            StubObject so=new  StubObject();
            DBTools.ResultSetToStubObject(rs,so);
            presults.add(so);
          }
    }catch(Exception ex){
      throw ex;
    }finally{
        conn.BackStatement(st,rs);
      }
    return presults;
  }
  public java.util.List getColumnMetaData(JConnection conn,String tablename,String owner)throws Exception{
    // The *= joins are Sybase outer joins, so a column keeps its row even with no systypes or
    // sysxtypes match, and DATA_TYPE falls back from the extended type name to the base type name;
    // results follow column order.
    String strsql =   "select C.name COLUMN_NAME, "+
                      "isnull(X.xtname, isnull(get_xtypename(C.xtype,C.xdbid), T.name)) DATA_TYPE, "+
                      "C.length DATA_LENGTH, "+
                      "C.prec DATA_PRECISION, "+
                      "C.scale DATA_SCALE, "+
                      "C.colid COLUMN_ID, "+
                      "C.status NULLABLE, "+
                      "T.usertype , "+
                      "(select text FROM syscomments D,sysprocedures P WHERE D.id = C.cdefault AND P.id = D.id AND P.sequence = 0 AND P.status & 4096 = 4096) DATA_DEFAULT "+
                      "FROM syscolumns C, systypes T, sysxtypes X, sysobjects O , sysusers U WHERE "+
                      "C.usertype *= T.usertype "+
                      "AND C.xtype *= X.xtid "+
                      "AND C.id = O.id AND O.name = ? "+
                      "AND O.type = 'U' and O.uid = U.uid and U.name = ? "+
                      "ORDER BY C.colid ";
    PreparedStatement st = null;
    ResultSet rs = null;
    java.util.List pcolumns= new ArrayList();
    try{
      st=conn.connection.prepareStatement(strsql);
      st.setString(1,tablename);
      st.setString(2,owner);
      rs=st.executeQuery();
      while(rs.next()){
        String  column_name   = rs.getString("COLUMN_NAME");
        String  data_type     = rs.getString("DATA_TYPE");
		int     data_length   = rs.getInt("DATA_LENGTH");
		int    	data_precision = rs.getInt("DATA_PRECISION");
        int     data_scale   = rs.getInt("DATA_SCALE");
		int     column_id     = rs.getInt("COLUMN_ID");
        int     nullable      = rs.getInt("NULLABLE");
        String  defaultVal    = rs.getString("DATA_DEFAULT");
        if(defaultVal!=null)
        	defaultVal=defaultVal.replaceAll("DEFAULT","").trim();
        data_type = data_type.toUpperCase();
        // Types are folded into a generic set, with the order of the tests deciding overlaps: any
        // name containing INT becomes NUMBER, so a name such as INTERVAL would too.
        if(data_type.indexOf("INT")>=0||data_type.indexOf("NUM")>=0||data_type.indexOf("DECIMAL")>=0||data_type.indexOf("FLOAT")>=0)
          data_type = "NUMBER";
        else
        	if(data_type.indexOf("TIME")>=0||data_type.indexOf("DATE")>=0)
        		data_type = "TIMESTAMP";
        	else
        		if(data_type.indexOf("IMAGE")>=0)
        			data_type = "BLOB";
        		else
        			if(data_type.indexOf("TEXT")>=0)
        				data_type = "CLOB";
        String  vsNullable = "Y";
        // A status of 0 is reported as not nullable ("N"); any other value yields "Y".
        if(nullable==0)
          vsNullable = "N";
        else
          vsNullable = "Y";
        StubObject so =new StubObject();
        so.setString("COLUMN_NAME",column_name);
        so.setString("DATA_TYPE",data_type);
        so.setObject("DATA_LENGTH",data_length);
        so.setObject("DATA_PRECISION",data_precision);
        so.setObject("DATA_SCALE",data_scale);
        so.setObject("COLUMN_ID",column_id);
        so.setString("NULLABLE",vsNullable);
        so.setString("DATA_DEFAULT",defaultVal);
        pcolumns.add(so);
      }
    }catch(Exception ex){
      throw ex;
    }
    finally{
        conn.BackStatement(st,rs);
      }
      return pcolumns;
    }
	
    public List getIndexMetaData(JConnection conn, String tablename,String owner) throws Exception{
		// Sixteen 32-character key units are read from keys1 before reading moves on to keys2.
		int maxColumnCount = 16;
	    int strUnitLength = 32;      //每部分索引字符串的长度
		int startInitCount = 8;		//初始匹配位置，跳过前8位
		PreparedStatement PSybaseStat =null;
		PreparedStatement PSybaseStat2 =null;
		ResultSet resultset = null;
		java.util.List indexList = new ArrayList();
		Connection SybaseConn = conn.connection;
		int dboUid = -1;
		String sql = null;
		try{
			// A null or empty owner falls back to dbo.
			if(owner == null || "".equals(owner))
				owner = "dbo";
			sql = "select uid from sysusers  where name = ?";
			PSybaseStat = SybaseConn.prepareStatement(sql);
			PSybaseStat.setString(1,owner);
			resultset = PSybaseStat.executeQuery();
			// If several users match, the last uid wins; with no match dboUid stays -1 and the
			// index query finds nothing.
			while(resultset.next()){
			  dboUid = resultset.getInt(1);
			}
			resultset.close();
			PSybaseStat.close();
		// The uid is concatenated as a number while the table name is bound; indexes with no key
		// columns are skipped and rows come back ordered by index name.
		sql = " select o.name name,i.name indName,o.id id,i.keys1 keys1,i.keys2 keys2,i.keycnt keycnt,i.status status "
		                 + " from sysindexes i,sysobjects o "
		                 +  " where keycnt>0  and i.id=o.id  and o.type='U' and o.name= ? "
		                 +  " and o.uid="+dboUid+" order by indName";
			PSybaseStat = SybaseConn.prepareStatement(sql);
			// Prepared once and reused for every key column of every index to turn a column id
			// into a column name.
			sql = "select c.name as name from syscolumns c "
			+ " where c.id=? and c.colid =? ";

			PSybaseStat2 = SybaseConn.prepareStatement(sql);
			PSybaseStat.clearParameters();
			PSybaseStat.setString(1,tablename);
			resultset = PSybaseStat.executeQuery();
			while(resultset.next()){
			  StubObject so = new StubObject();
			  // The StubObject is added to the list first and filled in afterwards, so it still
			  // appears even if later steps for it stop early.
			  indexList.add(so);
			  String indName = resultset.getString("indName");
			  String objectId  = resultset.getString("id");	
			  String key = resultset.getString("keys1");
			  String key2 = resultset.getString("keys2");
			  int count= resultset.getInt("keycnt");
				
			  int status= resultset.getInt("status");
			  String type = "";
				// Only these exact status values mark an index as UNIQUE; any other value leaves
				// UNIQUENESS empty.
				if(status == 2
						|| status == 18
						|| status ==130
						|| status == 146
						|| status == 147)
					type = "UNIQUE";
			  so.setString("TABLE_NAME", resultset.getString("name"));
			  so.setString("INDEX_NAME", resultset.getString("indName"));
			  so.setString("UNIQUENESS",type);

			  boolean flag1 = true;
			  boolean flag2 = true;
			  boolean isZero = true;
			  int startCount = startInitCount;
			  String restKey = "";
			  java.util.List cols = new ArrayList();
			  // Each pass takes the next 32-character slice of the key text (shorter if less
			  // remains) and reads a two-digit hex column id from it, starting at offset 8.
			  for(int j = 0;j<count;j++ ){
				  int length = strUnitLength;
				  String k ="";
				  if(flag1){
					restKey = key;
					flag1 = false;
				  }
				  // From the seventeenth column on, reading switches to keys2 with its first two
				  // characters dropped, and stops entirely when keys2 is the text null in any
				  // case.
				  if(j>=maxColumnCount){
					if(key2.toLowerCase().equals("null"))
						break;
					if(flag2){
						restKey = key2.substring(2);
						flag2 = false;
					}
				  }
				  if(restKey.length()<strUnitLength)
					  length = restKey.length();
				  k = restKey.substring(0,length);
				  if(restKey.length()>=strUnitLength)
					restKey = restKey.substring(strUnitLength);
				  int col =Integer.parseInt(Integer.valueOf(k.substring(startCount,startCount+2),16).toString());
				  // Offsets holding 00 are skipped two characters at a time until a non-zero id
				  // appears, e.g. a slice with 00 at 8-9 and 0A at 10-11 gives column 10; isZero
				  // then stays false, so later slices are read at that same advanced offset.
				  while(isZero){
					if(col ==0){
						startCount+=2;
						col =Integer.parseInt(Integer.valueOf(k.substring(startCount,startCount+2),16).toString());
					}else{
						isZero = false;
					}
				  }
				  if(col!=0)
					  cols.add(new Integer(col));
				}
				java.util.List colNames = new ArrayList();
				// Ids with no matching syscolumns row are dropped, so COLUMN can hold fewer names
				// than keycnt.
				for(int j = 0;j<cols.size();j++ ){
					PSybaseStat2.clearParameters();
					PSybaseStat2.setInt(1,Integer.parseInt(objectId));
					PSybaseStat2.setInt(2,Integer.parseInt(cols.get(j).toString()));
					ResultSet colResult = PSybaseStat2.executeQuery();
					if(colResult.next()){
						colNames.add(colResult.getString("name"));
					}
					colResult.close();
				}
			  so.setObject("COLUMN",colNames);
			}
		}finally{
			conn.BackPreparedStatement(PSybaseStat2,resultset);			
			conn.BackPreparedStatement(PSybaseStat,null);
		}

	    return indexList;
	}
  public java.util.List getConstraintMetaData(JConnection conn,String tablename,String owner) throws Exception {
    // No constraint lookup is done; callers always receive null, not an empty list.
    return null;
  }
 public java.sql.Timestamp getSystemTimestamp(JConnection conn) throws Exception{
   Statement st=null;
   ResultSet rs=null;
   java.sql.Timestamp time =  null;
   try{
      st=conn.connection.createStatement();
      // Reads the database server's clock, not the JVM's; time stays null if no row comes back.
      rs=st.executeQuery("select getdate()");
      if(rs.next())
        time = rs.getTimestamp(1);
   }finally{
  	  conn.BackStatement(st,rs);
    }
   return time;
 }
       public java.sql.ResultSet queryResultSetByRange(JConnection conn, String sql,  ArrayList preparedValues,
                                                 int startRowNum, int endRowNum)
      throws Exception {
       Statement stmt = conn.createStatement();
       // The rowcount cap means the select into the temp table stops after endRowNum rows, e.g.
       // start 11 and end 20 copies at most 20 rows.
       String vsSql = "set rowcount " + endRowNum;
       vsSql = JConnection.setSQLNoConvert(vsSql);
       stmt.execute(vsSql);
       String tmpTable = "#TEMP"+StringFunction.getTempStr();
       // The temp table name is cut to at most 20 characters.
       if(tmpTable.length()>20) tmpTable = tmpTable.substring(0,20);
       com.jaltatec.sql.SQLContext context = new com.jaltatec.sql.SQLContext();
       context.setValue("ConvertType","PageSelect");
       context.setValue("DbType",conn.getDataBaseType());
       context.setValue("IntoTableName",tmpTable);

       // The query is rewritten with the PageSelect conversion, with the context naming the temp
       // table to select into.
       vsSql = com.jaltatec.sql.SQLManager.getDefault().convertSQL(sql,context);
       // The query's own parameters are bound to the select into the temp table.
       PreparedStatement into = conn.prepareStatement(JConnection.setSQLNoConvert(vsSql));
       com.jaltatec.db.DBTools.setPreparedValue(into, preparedValues);
       into.execute();
       into.close();

       // The rowcount cap is reset to 0 before the final select so that select is not also
       // limited.
       vsSql = "set rowcount " + 0;
       vsSql = JConnection.setSQLNoConvert(vsSql);
       stmt.execute(vsSql);
       stmt.close();
       // Rows below startRowNum are filtered out here by their ROWNUM value, so with start 11 and
       // end 20 rows 11 to 20 remain.
       vsSql =   "SELECT * FROM "+ tmpTable +" where ROWNUM >=" + startRowNum;

       PreparedStatement pst = conn.prepareStatement(vsSql);
       EAIResultSet rs = (EAIResultSet) (pst.executeQuery());
       // The caller owns the returned result set; closing it also closes the prepared statement
       // behind it.
       rs.setCloseStatement(true);
       return rs;
 }

}
