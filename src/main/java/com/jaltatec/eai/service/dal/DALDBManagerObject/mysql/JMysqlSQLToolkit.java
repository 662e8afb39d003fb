/*
 * MySQL versions of the JSQLToolkit operations: copying a table's structure, writing and reading
 * binary columns, switching the default database, reading table, column and index metadata from
 * INFORMATION_SCHEMA into StubObject lists, fetching server time, and building row-range, ALTER
 * and DROP INDEX SQL. Statements come from the JConnection, and most are handed back through
 * JConnection.BackStatement together with their result sets. The metadata readers first resolve an
 * empty owner with select database(). They then compare upper-cased names, so matching ignores
 * case. SQL text is built by joining caller strings, so table, field, value and where fragments
 * must already be valid MySQL.
 */
package com.jaltatec.eai.service.dal.DALDBManagerObject.mysql;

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

/**
 * MYSQL support.
 * 
 */

public class JMysqlSQLToolkit  extends JSQLToolkit{
	
	/**
	 * Per Connection Creation temporary table
	 * @param conn Connection object
	 * @param TableName Through the dynamic table
	 * @param TempTableName Dynamically generated table names, usually : table name + orgcode
	 * @return always 0
	 */
	@Override
	public int CreateTempTable(JConnection conn, String TableName, String TempTableName){
		Statement st = conn.GetStatement(conn);
		try {
			// The condition 2<1 is never true, so CREATE TABLE ... AS SELECT copies the column
			// layout of TableName with no rows. Any exception is printed and swallowed, and the
			// method returns 0 whether or not the table was created.
			String SQL = "create table " + TempTableName + " as select * from "+ TableName +" where 2<1";
			
			st.execute(SQL);
			st.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Per Connection insertedBlob Field data
	 * @param Table Table Name
	 * @param Fields Field Name ,Field Name
	 * @param BlobField Large field names, multiple fields to address
	 * @param Values Field value, in the format value1,value2,value3 ( fields and values Are the corresponding,, intervals)
	 * @param Where WHERE Condition
	 * @param BlobValue Large field Data, multiple fields consistent with the position
	 */
	@Override
	public void insertBlobData(JConnection conn, String Table, String Fields, String[] BlobField, String Values, String Where, Object[] BlobValue) throws Exception {
		// BlobField needs at least one element. The loop builds two parallel lists: for {"A","B"},
		// bfields becomes "A,B" and bvalues becomes "?,?".
		String bfields = BlobField[0];
		String bvalues = "?";
		for (int i = 1; i < BlobField.length; i++) {
			bfields += "," + BlobField[i];
			bvalues += ",?";
		}
		// Example: Table T, Fields "ID,NAME" and Values "1,'x'" give INSERT INTO T (ID,NAME,A,B)
		// values (1,'x',?,?). Plain values are inlined and only the blob columns are parameters.
		String vsSql = "INSERT INTO " + Table + " ("	+ Fields + "," + bfields + ") values (";
		vsSql += Values + "," + bvalues + ")";
		
		Statement stmt = conn.GetStatement(conn);
		// Rows matching Where are deleted before the insert, so the call acts as a replace. Where
		// must be a non-empty condition, or the statement ends in a bare WHERE.
		conn.executeUpdate(stmt,"delete from " + Table + " WHERE " + Where);

		PreparedStatement pstmt = conn.prepareStatement(vsSql);
		
		// The blob placeholders are the only parameters, so BlobValue[i] binds to index i+1. Each
		// element must be a byte[], and BlobValue must be at least as long as BlobField.
		for (int i = 0; i < BlobField.length; i++) {
			pstmt.setBytes(i + 1, (byte[]) BlobValue[i]);
		}

		pstmt.execute();
		JConnection.BackStatement(stmt, null);
		JConnection.BackStatement(pstmt, null);
	}

	@Override
	public void updateBlobData(JConnection conn, String Table, String BlobField, String Where, byte[] BlobValue) throws Exception{
		// Overwrites the blob column in every row matching Where with the same byte array, bound
		// as parameter 1.
		String vsSql = "update " + Table + " set " + BlobField + " = ?  WHERE "	+ Where;
		PreparedStatement pstmt = conn.prepareStatement(vsSql);
		pstmt.setBytes(1, BlobValue);
		pstmt.execute();
		JConnection.BackStatement(pstmt, null);
		
	}
	
	/**
	 * Per Connection insertedBlob Field data
	 * @param Table Table Name
	 * @param Fields Field Name ,Field Name
	 * @param BlobField Large field names
	 * @param Values Field value, in the format value1,value2,value3 ( fields and values Are the corresponding,, intervals)
	 * @param Where WHERE Condition
	 * @param BlobValue Large field Data
	 */
	@Override
	public void insertBlobData(JConnection conn, String Table, String Fields, String BlobField, String Values, String Where, byte[] BlobValue) throws Exception {
		// Single-blob form of the insert. Unlike the array form it deletes nothing first, so an
		// existing row with the same key stays in place and the new row is added beside it.
		String vsSql = "INSERT INTO " + Table + " ("	+ Fields + "," + BlobField + ") values (";
		vsSql += Values + "," + "? )";

		PreparedStatement pstmt = conn.prepareStatement(vsSql);
		pstmt.setBytes(1, BlobValue);
		pstmt.execute();
		
		JConnection.BackStatement(pstmt, null);
	}

	/**
	 * From the per resultsetRead insert intoBLOB data
	 * @param rs To query resultSet
	 * @param BlobField Large field names
	 * @return 读取的Binary Object
	 */
	@Override
	public Object getBlogData(ResultSet rs, String BlobField) throws Exception{
        // bout is created only on the first read that returns bytes. A NULL column returns null,
        // while a non-NULL column with no bytes returns an empty array.
        ByteArrayOutputStream bout = null;
        InputStream is = rs.getBinaryStream(BlobField);
        if (is == null) return null;
        // A 1 MB buffer is reused for every read, so a 2.5 MB value takes at least three reads
        // before read stops returning a positive count.
        byte data[] = new byte[1024 * 1024];
        int readLength = 0;
        while ((readLength = is.read(data)) > 0) {
            if (bout == null) bout = new ByteArrayOutputStream();
            bout.write(data, 0, readLength);
        }
        is.close();
        if (bout != null) {
          // data is replaced by an exact-length copy, so the caller never sees the 1 MB buffer or
          // its unused tail.
          data = bout.toByteArray();
          bout.close();
         } else {
           data = new byte[0];
         }
        return data;
    }
	
	@Override
	public void SetUser(JConnection conn,String UserName) throws Exception{
		Statement st = null;
		try {
			st = conn.connection.createStatement();
		    // USE switches the connection's default database to UserName, so later unqualified
		    // table names and database() resolve against it.
		    String SQL = "use " + UserName + "";
		    st.execute(SQL);
		}finally{
			// The close runs in finally, and a failure while closing is ignored so it cannot hide
			// an error from execute.
			try{st.close();}catch(Exception e){}
		}
	}
	
	/**
	 * Per Connection read BLOB Field data
	 * @param Table Table Name
	 * @param BlobField Large field names
	 * @param Where WHERE Condition
	 */
	@Override
	public Object selectBlobData(JConnection conn, String Table, String BlobField, String Where) throws Exception {
		// Only the first row matching Where is read. No row and a NULL value both return null, and
		// a zero-length value returns byte[0].
		String vsSql = "SELECT " + BlobField + " FROM " + Table + " WHERE "	+ Where;
		Statement stmt = conn.GetStatement(conn);
		ResultSet rs = conn.executeQuery(stmt,vsSql);
		ByteArrayOutputStream bout = null;
		if (rs.next() == true) {
			InputStream is = rs.getBinaryStream(BlobField);
			if (is == null) {
				JConnection.BackStatement(stmt, rs);
				return null;
			}
			byte data[] = new byte[1024 * 1024];
			int readLength = 0;
			while ((readLength = is.read(data)) > 0) {
				if (bout == null)
					bout = new ByteArrayOutputStream();
				bout.write(data, 0, readLength);
			}
			is.close();
			// The statement and result set are handed back once the stream is drained, before the
			// byte array is built.
			JConnection.BackStatement(stmt, rs);
			if (bout != null) {
				data = bout.toByteArray();
				bout.close();
			} else {
			  data = new byte[0];
			}
			return data;
		} else {
			JConnection.BackStatement(stmt, rs);
			return null;
		}

	}

	@Override
	public  List getObjectMetaData(JConnection conn,String tablename,String owner) throws Exception{
		// A null or empty owner is replaced with the connection's current database from select
		// database().
		if(owner == null || "".equals(owner)){
			Statement st = null;
			ResultSet rs = null;
			try{
				st = conn.connection.createStatement();
				rs = st.executeQuery("select  database()");
				if(rs.next()){
					owner = rs.getString(1);
				}
			}finally{
				JConnection.BackStatement(st, rs);
			}
		}
		if(owner != null){
			// Upper-cased because the query compares it against UPPER(TABLE_SCHEMA).
			owner = owner.toUpperCase();
		}
	    // Equality match, so at most one table per schema comes back. Each row holds only the
	    // upper-cased TABLE_NAME column.
	    String strsql = " SELECT upper(TABLE_NAME) TABLE_NAME FROM INFORMATION_SCHEMA.TABLES where UPPER(TABLE_NAME)= ? and UPPER(TABLE_SCHEMA) = ?";
	    PreparedStatement st = null;
	    ResultSet rs = null;
	    List presults = new ArrayList();
	    try{
	    	st = conn.connection.prepareStatement(strsql);
	    	st.setString(1, tablename.toUpperCase());
	    	st.setString(2, owner);
	    	rs = st.executeQuery();
	    	while(rs.next()){
	    		StubObject so = new StubObject();
	    		// Each matching row becomes a StubObject through DBTools.ResultSetToStubObject.
	    		DBTools.ResultSetToStubObject(rs, so);
	    		presults.add(so);
	    	}
	    }catch(Exception ex){
	    	throw ex;
	    }finally{
	    	JConnection.BackStatement(st, rs);
	    }
		return presults;
	}
	
	@Override
	public  List getTableMetaData(JConnection conn,String tablename,String owner) throws Exception{
		if(owner == null || "".equals(owner)){
			Statement st = null;
			ResultSet rs = null;
			try{
				st = conn.connection.createStatement();
				rs = st.executeQuery("select  database()");
				if(rs.next()){
					owner = rs.getString(1);
				}
			}finally{
				JConnection.BackStatement(st, rs);
			}
		}
		if(owner != null){
			owner = owner.toUpperCase();
		}
	    // LIKE instead of =, so tablename may carry SQL wildcards: "ORD%" matches both ORDERS and
	    // ORDER_ITEM.
	    String strsql = " SELECT upper(TABLE_NAME) TABLE_NAME FROM INFORMATION_SCHEMA.TABLES where UPPER(TABLE_NAME) LIKE ? and UPPER(TABLE_SCHEMA) = ?";
	    PreparedStatement st = null;
	    ResultSet rs = null;
	    List presults = new ArrayList();
	    try{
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
	    	JConnection.BackStatement(st, rs);
	    }
		return presults;
	}

	@Override
	public  List getColumnMetaData(JConnection conn,String tablename,String owner) throws Exception{
		if(owner == null || "".equals(owner)){
			Statement st = null;
			ResultSet rs = null;
			try{
				st = conn.connection.createStatement();
				rs = st.executeQuery("select  database()");
				if(rs.next()){
					owner = rs.getString(1);
				}
			}finally{
				JConnection.BackStatement(st, rs);
			}
		}
		if(owner != null){
			owner = owner.toUpperCase();
		}
	    // The aliases rename INFORMATION_SCHEMA columns to DATA_LENGTH, DATA_PRECISION, COLUMN_ID
	    // and so on, which the loop below reads back by name. Rows come ordered by column
	    // position.
	    String strsql = 
	    "SELECT upper(COLUMN_NAME) COLUMN_NAME,upper(DATA_TYPE) DATA_TYPE,IS_NULLABLE NULLABLE,COLUMN_DEFAULT DATA_DEFAULT,CHARACTER_MAXIMUM_LENGTH DATA_LENGTH, NUMERIC_PRECISION DATA_PRECISION, NUMERIC_SCALE DATA_SCALE,ORDINAL_POSITION COLUMN_ID " +
	    "FROM INFORMATION_SCHEMA.COLUMNS where UPPER(TABLE_NAME) LIKE ? and UPPER(TABLE_SCHEMA) = ? " +
	    "ORDER BY ORDINAL_POSITION";
	    PreparedStatement st = null;
	    ResultSet rs = null;
	    List pcolumns = new ArrayList();
	    try{
	    	st = conn.connection.prepareStatement(strsql);
	    	st.setString(1, tablename.toUpperCase());
	    	st.setString(2, owner);
	    	rs = st.executeQuery();
	    	while(rs.next()){
	    	    String column_name   = rs.getString("COLUMN_NAME"); //字段名称
	    	    String data_type     = rs.getString("DATA_TYPE");//字段类型
	    	    // getLong and getInt return 0 for SQL NULL. A numeric column therefore gets
	    	    // DATA_LENGTH 0, and a character column gets precision and scale 0.
	    	    long data_length      = rs.getLong("DATA_LENGTH");//数据长度
	    	    int data_precision   = rs.getInt("DATA_PRECISION");//数据精度
	    	    int data_scale       = rs.getInt("DATA_SCALE");//小数位数
	    	    int column_id        = rs.getInt("COLUMN_ID");//字段顺序号
	    	    String nullable      = rs.getString("NULLABLE");//是否允许为空
	    	    String defaultVal = rs.getString("DATA_DEFAULT");
	    	    if(defaultVal != null){
	    	    	// Removes any literal DEFAULT word and surrounding spaces from the stored
	    	    	// default.
	    	    	defaultVal = defaultVal.replaceAll("DEFAULT", "").trim();
	    	    }
	    	    data_type = data_type.toUpperCase();
	    	    // Types are mapped by substring, so BIGINT, DECIMAL and also POINT (which contains
	    	    // INT) become NUMBER. DATETIME and DATE become TIMESTAMP, IMAGE becomes BLOB, and
	    	    // any type containing TEXT becomes CLOB. Other types such as VARCHAR keep their
	    	    // own name.
	    	    if(data_type.indexOf("INT") >= 0  || data_type.indexOf("NUM") >= 0  || data_type.indexOf("DECIMAL") >= 0  || data_type.indexOf("FLOAT") >= 0 ){
	    	    	data_type = "NUMBER";//数字类型
	    	    }else if(data_type.indexOf("TIME") >= 0  || data_type.indexOf("DATE") >= 0 ){
		    	    data_type = "TIMESTAMP";//时间类型
		    	}else if(data_type.indexOf("IMAGE") >= 0){
		    		data_type = "BLOB";
		    	}else if(data_type.indexOf("TEXT") >= 0){
		    		data_type = "CLOB";
		    	}
	    	    String vsNullable = "Y";
	    	    // Only the exact value NO gives N. Anything else, including null, gives Y.
	    	    if("NO".equals(nullable)){
	    	    	vsNullable = "N";
	    	    }else{
	    	    	vsNullable = "Y";
	    	    }
	    	    StubObject so = new StubObject();
	    	    so.setString("COLUMN_NAME", column_name);
	    	    so.setString("DATA_TYPE", data_type);
	    	    so.setObject("DATA_LENGTH", data_length);
	    	    so.setObject("DATA_PRECISION", data_precision);
	    	    so.setObject("DATA_SCALE", data_scale);
	    	    so.setObject("COLUMN_ID", column_id);
	    	    so.setString("NULLABLE", vsNullable);
	    	    so.setString("DATA_DEFAULT", defaultVal);
	    	    pcolumns.add(so);
	    	}
	    }catch(Exception ex){
	    	throw ex;
	    }finally{
	    	JConnection.BackStatement(st, rs);
	    }
		return pcolumns;
	}

	@Override
	public  List getIndexMetaData(JConnection conn,String tablename,String owner) throws Exception{
		if(owner == null || "".equals(owner)){
			Statement st = null;
			ResultSet rs = null;
			try{
				st = conn.connection.createStatement();
				rs = st.executeQuery("select  database()");
				if(rs.next()){
					owner = rs.getString(1);
				}
			}finally{
				JConnection.BackStatement(st, rs);
			}
		}
	    // DISTINCT is needed because STATISTICS has one row per indexed column. Without it, a
	    // two-column index would appear twice.
	    String strsql = 
	    	" select DISTINCT upper(TABLE_NAME) TABLE_NAME, upper(INDEX_NAME) INDEX_NAME, NON_UNIQUE from INFORMATION_SCHEMA.STATISTICS  where upper(TABLE_NAME) = ? and UPPER(TABLE_SCHEMA) = ?";
	    PreparedStatement st = null;
	    ResultSet rs = null;
	    PreparedStatement st2 = null;
	    ResultSet rs2 = null;
	    List pindexs = new ArrayList();
	    try{
	    	st = conn.prepareStatement(strsql);
	    	st.setString(1, tablename.toUpperCase());
	    	// owner is upper-cased here rather than above, since this method has no upper-casing
	    	// step of its own.
	    	st.setString(2, owner.toUpperCase());
	    	// The column query is prepared once and rerun for each index. SEQ_IN_INDEX ordering
	    	// keeps the columns in index order.
	    	strsql = " select upper(COLUMN_NAME) COLUMN_NAME  from INFORMATION_SCHEMA.STATISTICS " +
	    			 "where UPPER(TABLE_SCHEMA) = ? and upper(TABLE_NAME) = ? and upper(INDEX_NAME) = ? " +
	    			 		"order by SEQ_IN_INDEX";
	    	st2 = conn.prepareStatement(strsql);
	    	rs = st.executeQuery();
	    	while(rs.next()){
	    	    StubObject so = new StubObject();
	    	    pindexs.add(so);
	    	    int status = rs.getInt("NON_UNIQUE");
	    	    String type = "";
	    	    // NON_UNIQUE 0 marks a unique index. Other indexes get an empty UNIQUENESS string.
	    	    if(status == 0){
	    	    	type = "UNIQUE";
	    	    }
	    	    so.setString("TABLE_NAME", rs.getString("TABLE_NAME")); //表名
	    	    so.setString("INDEX_NAME", rs.getString("INDEX_NAME")); //索引名
	    	    so.setString("UNIQUENESS", type);//索引类型
	    	    String indexname = rs.getString("INDEX_NAME");	
	    	    st2.setString(1, owner.toUpperCase());
	    	    st2.setString(2, tablename.toUpperCase());
	    	    st2.setString(3, indexname.toUpperCase());
	    	    // rs2 is replaced on each pass of the outer loop.
	    	    rs2 = st2.executeQuery();
	    	    List columns = new ArrayList();
	    	    while(rs2.next()){
	    	    	columns.add(rs2.getString("COLUMN_NAME"));
	    	    }
	    	    // COLUMN holds the upper-cased column names in index order, e.g. [A, B] for a
	    	    // composite index on (A,B).
	    	    so.setObject("COLUMN", columns);
	    	}
	    }catch(Exception ex){
	    	throw ex;
	    }finally{
	    	JConnection.BackStatement(st, rs);
	    	JConnection.BackStatement(st2, rs2);
	    }
		return pindexs;
	}

	@Override
	public  List getConstraintMetaData(JConnection conn,String tablename,String owner) throws Exception{
		// Returns null rather than an empty list, so callers must handle null for MySQL.
		return null;
	}

	@Override
	public Timestamp getSystemTimestamp(JConnection conn) throws Exception{
		Statement st = null;
		ResultSet rs = null;
		Timestamp time = null;
		try{
			st = conn.connection.createStatement();
			// sysdate() gives the server time at the moment of execution. The result is null if no
			// row comes back.
			rs = st.executeQuery("select sysdate()");
			if(rs.next())
				time = rs.getTimestamp(1);
		}finally{
			JConnection.BackStatement(st, rs);
		}
		return time;
	}

	@Override
	public ResultSet queryResultSetByRange(JConnection conn,String sql, ArrayList preparedValues,int startRowNum, int endRowNum)
			throws Exception {
		// LIMIT takes an offset and a count, bound after the caller's own parameters. For
		// startRowNum 11 and endRowNum 20 the offset is 10 and the count is 10, which returns rows
		// 11 through 20 counting from 1.
		sql += " limit ?,?";
		if (preparedValues==null) {
			preparedValues = new ArrayList();
		}
		PreparedStatement pst = conn.prepareStatement(sql);
		DBTools.setPreparedValue(pst, preparedValues);
		pst.setInt(preparedValues.size() + 1, startRowNum-1);
		pst.setInt(preparedValues.size()+2, endRowNum - startRowNum+1);
		// The cast assumes the prepared statement from JConnection yields an EAIResultSet. Closing
		// rs is the caller's job, since the statement stays open with it.
		EAIResultSet rs = (EAIResultSet) pst.executeQuery();
		//关闭rs后自动关闭pst
		rs.setCloseStatement(true);
		return rs;
	}

	@Override
	public String getRangeSql(String sql, int startRowNum, int endRowNum) {
		// Uses the same offset and count arithmetic, inlined into the text and wrapped as a
		// derived table, which MySQL requires to have an alias. The trailing WHERE 1=1 lets more
		// AND conditions be appended directly.
		sql ="SELECT * FROM ("+sql+" limit "+(startRowNum-1)+","+(endRowNum-startRowNum+1)+") AS TABLE_ALIAS WHERE 1=1 ";
	    return sql;
	}
	@Override
	public String getAlterSql(String colid,int len,int scale,String colDefault,String type,String isnull){
		String altersql = "";
		if(type.equals("C")){//字符类型   
    		//alter table test modify column_name1 Varchar(50) default'123'null，添加默认值123  
			if(colDefault.trim().length() == 0){
				if(!isnull.equals("1")){
					altersql = " modify "+colid+" varchar("+len+") not null";
				}else
					altersql = " modify "+colid+" varchar("+len+") null";    
			}else{
				if(!isnull.equals("1")){
					altersql = " modify "+colid+" varchar("+len+") default '"+colDefault+"' not null";
				}else
					altersql = " modify "+colid+" varchar("+len+") default '"+colDefault+"' null";    
			}
    	
    	}															
		else if(type.equals("N")){//数字类型 alter table test modify column_name1 Decimal(10,2) default1900 not null  
			// Non-character defaults are inserted unquoted, so colDefault must already be a valid
			// numeric literal or expression.
			if(colDefault.trim().length() == 0){
				if(!isnull.equals("1")){
					altersql = " modify "+colid+" decimal("+len+","+scale+") not null";
				}else
					altersql = " modify "+colid+" decimal("+len+","+scale+") null";    
			}else{
				if(!isnull.equals("1")){
					altersql = " modify "+colid+" decimal("+len+","+scale+") default "+colDefault+" not null";
				}else
					altersql = " modify "+colid+" decimal("+len+","+scale+") default "+colDefault+" null";    
			}
			
    	}else if(type.equals("I")){//整数类型   
    		//alter table atest modify buyer int(11) default 12    
    		//alter table atest modify buyer int(11) not null    
    		//alter table atest modify buyer int(11) default 12 not null    
    		if(colDefault.trim().length() == 0){
				if(!isnull.equals("1")){
					altersql = " modify "+colid+" int("+len+") not null";
				}else
					altersql = " modify "+colid+" int("+len+") null";    
			}else{
				if(!isnull.equals("1")){
					altersql = " modify "+colid+" int("+len+") default "+colDefault+" not null";
				}else
					altersql = " modify "+colid+" int("+len+") default "+colDefault+" null";    
			}
    	}else if(type.equals("D")){//日期类型  alter table test modify dataTime dateTime  NULL default sysdate  
    		// D and T build the same datetime clause, so the two codes are interchangeable here.
    		if(colDefault.trim().length() == 0){
				if(!isnull.equals("1")){
					altersql = " modify "+colid+" datetime not null";
				}else
					altersql = " modify "+colid+" datetime null";    
			}else{
				if(!isnull.equals("1")){
					altersql = " modify "+colid+" datetime default "+colDefault+" not null";
				}else
					altersql = " modify "+colid+" datetime default "+colDefault+" null";    
			}
    	}else if(type.equals("T")){//日期时间类型  
    		if(colDefault.trim().length() == 0){
				if(!isnull.equals("1")){
					altersql = " modify "+colid+" datetime not null";
				}else
					altersql = " modify "+colid+" datetime null";    
			}else{
				if(!isnull.equals("1")){
					altersql = " modify "+colid+" datetime default "+colDefault+" not null";
				}else
					altersql = " modify "+colid+" datetime default "+colDefault+" null";    
			}
    	}else 
    		return null;    		
		return altersql;
	}
	
	@Override
	public String getDropIndexSql(String table,String indexName){
		// Returns two lines joined by CRLF: a marker line, then the MySQL form DROP INDEX name ON
		// table, which needs the table name as well as the index name.
		return "--_NO_CONVERT_"+"\r\n"+
				"DROP INDEX "+indexName+" on "+table;
	}
}
