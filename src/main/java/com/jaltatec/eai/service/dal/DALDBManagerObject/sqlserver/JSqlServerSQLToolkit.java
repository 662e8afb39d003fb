/*
 * Implements the toolkit's database operations for SQL Server. It creates empty copies of tables,
 * writes and reads binary column values through prepared statements, and lists tables, columns and
 * indexes from INFORMATION_SCHEMA and the sys views as lists of StubObject, with column types
 * renamed to Oracle-style names. It also reads the server clock and rewrites queries for row
 * ranges with row_number(). Most statements come from the JConnection and go back through
 * BackStatement in a finally block. The metadata methods first resolve the current schema with
 * SCHEMA_NAME() when no owner is given.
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

public class JSqlServerSQLToolkit extends JSQLToolkit {

  /**
   * 
   * 创建一个临时表
   * 
   * @param conn
   * @param TableName
   * @param TempTableName
   * @return 0
   */
  @Override
  public int CreateTempTable(JConnection conn, String TableName,
      String TempTableName) {

    Statement st = conn.GetStatement(conn);
    try {
      // The condition 2<1 never holds, so SELECT INTO builds the new table with the source's
      // columns but copies no rows.
      String SQL = "select * into " + TempTableName + " from " + TableName
          + " where 2<1";
      st.execute(SQL);
      st.close();
    } catch (Exception e) {
      // Failures are only printed, so the caller sees 0 whether or not the table was created.
      e.printStackTrace();
    }
    return 0;
  }

  @Override
  public void insertBlobData(JConnection conn, String Table, String Fields,
      String[] BlobField, String Values, String Where, Object[] BlobValue)
      throws Exception {
    // BlobField must hold at least one name, and each BlobValue entry must be a byte[] at the same
    // index. For example, {"A","B"} gives the columns "A,B" and the placeholders "?,?".
    String bfields = BlobField[0];
    String bvalues = "?";
    for (int i = 1; i < BlobField.length; i++) {
      bfields += "," + BlobField[i];
      bvalues += ",?";
    }
    // With Fields "F1", Values "'x'" and blob fields A and B, the statement becomes INSERT INTO T
    // (F1,A,B) values ('x',?,?). Fields and Values are spliced in as raw SQL text.
    String vsSql = "INSERT INTO " + Table + " (" + Fields + "," + bfields
        + ") values (";
    vsSql += Values + "," + bvalues + ")";

    PreparedStatement pstmt = conn.prepareStatement(vsSql);
    // Placeholders are 1-based, so BlobValue[i] binds to parameter i+1, in the same order as the
    // names in bfields.
    for (int i = 0; i < BlobField.length; i++) {
      pstmt.setBytes(i + 1, (byte[]) BlobValue[i]);
    }
    pstmt.execute();
    conn.BackStatement(pstmt, null);
  }

  @Override
  public void updateBlobData(JConnection conn, String Table, String BlobField,
      String Where, byte[] BlobValue) throws Exception {

    // Only the binary value is a bound parameter. Where is appended as raw SQL, so it decides how
    // many rows get the same bytes.
    String vsSql = "update " + Table + " set " + BlobField + " = ?  WHERE "
        + Where;
    PreparedStatement pstmt = conn.prepareStatement(vsSql);
    pstmt.setBytes(1, BlobValue);
    pstmt.execute();
    conn.BackStatement(pstmt, null);
  }

  @Override
  public void insertBlobData(JConnection conn, String Table, String Fields,
      String BlobField, String Values, String Where, byte[] BlobValue)
      throws Exception {
    // Single-value form of the insert above: the one binary column is added after Fields, and its
    // placeholder after Values.
    String vsSql = "INSERT INTO " + Table + " (" + Fields + "," + BlobField
        + ") values (";
    vsSql += Values + ",? )";
    PreparedStatement pstmt = conn.prepareStatement(vsSql);
    pstmt.setBytes(1, BlobValue);
    pstmt.execute();
    conn.BackStatement(pstmt, null);
  }

  @Override
  public Object getBlogData(ResultSet rs, String BlobField) throws Exception {
    ByteArrayOutputStream bout = null;
    // Reads from the row the ResultSet is already on, so the caller must move the cursor first. A
    // NULL column yields a null stream, and the method returns null.
    InputStream is = rs.getBinaryStream(BlobField);
    if (is == null) return null;
    // Reads in 1 MB chunks; an empty value gives an empty array.
    byte[] data = new byte[1024 * 1024];
    int readLength = 0;
    while ((readLength = is.read(data)) > 0) {
      if (bout == null)
        bout = new ByteArrayOutputStream();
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
  }

  @Override
  public void SetUser(JConnection conn, String UserName) throws Exception {
    Statement st = null;
    try {
      st = conn.connection.createStatement();
      // 单引号加倍，防止用户名中断字符串字面量
      String SQL = "setuser '"
          + (UserName == null ? null : UserName.replace("'", "''")) + "'";
      st.execute(SQL);
      SQL = "set quoted_identifier off";
      st.execute(SQL);
    } finally {
      try {
        st.close();
      } catch (Exception e) {
      }
    }

  }

  @Override
  public Object selectBlobData(JConnection conn, String Table,
      String BlobField, String Where) throws Exception {
    // Only the first matching row is read. Any further rows that match Where are ignored.
    String vsSql = "SELECT " + BlobField + " FROM " + Table + " WHERE " + Where;

    Statement stmt = conn.GetStatement(conn);
    ResultSet rs = conn.executeQuery(stmt, vsSql);
    ByteArrayOutputStream bout = null;

    // With no matching row, or a NULL value, this returns null. The statement is handed back on
    // every path.
    try {
    if (rs.next()) {
      InputStream is = rs.getBinaryStream(BlobField);
      if (is == null) return null;
      byte[] data = new byte[1024 * 1024];
      int readLength = 0;
      while ((readLength = is.read(data)) > 0) {
        if (bout == null)
          bout = new ByteArrayOutputStream();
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
    }
    return null;
    } finally {
      conn.BackStatement(stmt, rs);
    }
  }

  @Override
  public List getObjectMetaData(JConnection conn, String tablename, String owner)
      throws Exception {
    // When owner is null or empty, the session's default schema from SCHEMA_NAME() is used
    // instead. That query's statement is handed back before the main query runs.
    if (owner == null || "".equals(owner)) {
      Statement st = null;
      ResultSet rs = null;
      try {
        st = conn.connection.createStatement();
        rs = st.executeQuery("select SCHEMA_NAME()");
        if (rs.next()) {
          owner = rs.getString(1);
        }
      } finally {
        conn.BackStatement(st, rs);
      }

    }
    if (owner != null)
      owner = owner.toUpperCase();
    // This is an exact match on the table name, so the list holds at most the rows the catalog has
    // for that name and schema. tablename must be non-null, because it is upper-cased before
    // binding.
    String strsql = " SELECT upper(TABLE_NAME) TABLE_NAME FROM INFORMATION_SCHEMA.TABLES where UPPER(TABLE_NAME)= ? and UPPER(TABLE_SCHEMA) = ?";
    PreparedStatement st = null;
    ResultSet rs = null;
    List presults = new ArrayList();
    try {
      st = conn.connection.prepareStatement(strsql);
      // Both names are upper-cased to match UPPER(TABLE_NAME) and UPPER(TABLE_SCHEMA).
      st.setString(1, tablename.toUpperCase());
      st.setString(2, owner);
      rs = st.executeQuery();

      while (rs.next()) {
        StubObject so = new StubObject();
        DBTools.ResultSetToStubObject(rs, so);
        presults.add(so);
      }
    } catch (Exception ex) {
      throw ex;
    } finally {
      conn.BackStatement(st, rs);
    }
    return presults;
  }

  @Override
  public List getTableMetaData(JConnection conn, String tablename, String owner)
      throws Exception {
    if (owner == null || "".equals(owner)) {
      Statement st = null;
      ResultSet rs = null;
      try {
        st = conn.connection.createStatement();
        rs = st.executeQuery("select SCHEMA_NAME()");
        if (rs.next()) {
          owner = rs.getString(1);
        }
      } finally {
        conn.BackStatement(st, rs);
      }

    }
    if (owner != null)
      owner = owner.toUpperCase();
    // This compares with LIKE rather than =, so tablename may carry % or _ wildcards and match
    // several tables in the schema.
    String strsql = " SELECT upper(TABLE_NAME) TABLE_NAME FROM INFORMATION_SCHEMA.TABLES where UPPER(TABLE_NAME) LIKE ? and UPPER(TABLE_SCHEMA) = ?";
    PreparedStatement st = null;
    ResultSet rs = null;
    List presults = new ArrayList();
    try {
      st = conn.connection.prepareStatement(strsql);
      st.setString(1, tablename.toUpperCase());
      st.setString(2, owner);
      rs = st.executeQuery();

      while (rs.next()) {
        StubObject so = new StubObject();
        DBTools.ResultSetToStubObject(rs, so);
        presults.add(so);
      }
    } catch (Exception ex) {
      throw ex;
    } finally {
      conn.BackStatement(st, rs);
    }
    return presults;
  }

  @Override
  public List getColumnMetaData(JConnection conn, String tablename, String owner)
      throws Exception {
    if (owner == null || "".equals(owner)) {
      Statement st = null;
      ResultSet rs = null;
      try {
        st = conn.connection.createStatement();
        rs = st.executeQuery("select SCHEMA_NAME()");
        if (rs.next()) {
          owner = rs.getString(1);
        }
      } finally {
        conn.BackStatement(st, rs);
      }

    }
    if (owner != null)
      owner = owner.toUpperCase();
    // Catalog columns are aliased to Oracle dictionary names such as DATA_LENGTH and COLUMN_ID.
    // This lets callers read the same keys as from the Oracle toolkit.
    String strsql = "SELECT upper(COLUMN_NAME) COLUMN_NAME,upper(DATA_TYPE) DATA_TYPE,IS_NULLABLE NULLABLE,COLUMN_DEFAULT DATA_DEFAULT,CHARACTER_MAXIMUM_LENGTH DATA_LENGTH, NUMERIC_PRECISION DATA_PRECISION, NUMERIC_SCALE DATA_SCALE,ORDINAL_POSITION COLUMN_ID FROM INFORMATION_SCHEMA.COLUMNS where UPPER(TABLE_NAME) LIKE ? and UPPER(TABLE_SCHEMA) = ? ORDER BY ORDINAL_POSITION";

    PreparedStatement st = null;
    ResultSet rs = null;
    List pcolumns = new ArrayList();
    try {
      st = conn.connection.prepareStatement(strsql);
      st.setString(1, tablename.toUpperCase());
      st.setString(2, owner);
      rs = st.executeQuery();
      while (rs.next()) {
        String column_name = rs.getString("COLUMN_NAME");
        String data_type = rs.getString("DATA_TYPE");
        // getInt returns 0 for SQL NULL. Non-character columns therefore report DATA_LENGTH 0, and
        // non-numeric columns report precision and scale 0.
        int data_length = rs.getInt("DATA_LENGTH");
        int data_precision = rs.getInt("DATA_PRECISION");
        int data_scale = rs.getInt("DATA_SCALE");
        int column_id = rs.getInt("COLUMN_ID");
        String nullable = rs.getString("NULLABLE");
        String defaultVal = rs.getString("DATA_DEFAULT");
        if (defaultVal != null) {
          // Removes one outer pair of characters after trimming. For example, a stored default of
          // ((0)) becomes (0), and ('abc') becomes 'abc'.
          defaultVal = defaultVal.replaceAll("DEFAULT", "").trim();
          defaultVal = defaultVal.substring(1, defaultVal.length() - 1);
        }
        // 借用Oracle数据类型，统一为大写
        data_type = data_type.toUpperCase();
        // The checks go in order, so the first match wins. For example, BIGINT and TINYINT become
        // NUMBER, DATETIME and SMALLDATETIME become TIMESTAMP, IMAGE becomes BLOB, and NTEXT
        // becomes CLOB. Types that match none of them, such as VARCHAR or REAL, keep their
        // upper-cased SQL Server name.
        if (data_type.indexOf("INT") >= 0 || data_type.indexOf("NUM") >= 0
            || data_type.indexOf("DECIMAL") >= 0
            || data_type.indexOf("FLOAT") >= 0) {
          data_type = "NUMBER";
        } else if (data_type.indexOf("TIME") >= 0
            || data_type.indexOf("DATE") >= 0) {
          data_type = "TIMESTAMP";
        } else if (data_type.indexOf("IMAGE") >= 0) {
          data_type = "BLOB";
        } else if (data_type.indexOf("TEXT") >= 0) {
          data_type = "CLOB";
        }
        String vsNullable = "Y";
        // Any value other than NO, including null, is reported as nullable Y.
        if ("NO".equals(nullable)) {
          vsNullable = "N";// SQL Server中nullable为NO,oracle为N;
        } else {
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
    } catch (Exception ex) {
      throw ex;
    } finally {
      conn.BackStatement(st, rs);
    }

    return pcolumns;
  }

  @Override
  public List getIndexMetaData(JConnection conn, String tablename, String owner)
      throws Exception {
    if (owner == null || "".equals(owner)) {
      Statement st = null;
      ResultSet rs = null;
      try {
        st = conn.connection.createStatement();
        rs = st.executeQuery("select  SCHEMA_NAME()");
        if (rs.next()) {
          owner = rs.getString(1);
        }
      } finally {
        conn.BackStatement(st, rs);
      }

    }
    // Unlike the other metadata methods, owner is bound as given, without upper-casing. Rows with
    // a NULL index name are excluded.
    String strsql = " SELECT C.object_id OBJECT_ID, C.name INDEX_NAME,C.index_id INDEX_ID,C.is_unique IS_UNIQUE FROM sys.indexes C,sys.tables D,sysusers E WHERE C.object_id=D.object_id AND upper(D.name)= ? AND C.NAME IS NOT NULL AND D.schema_id = E.uid and E.name = ?";
    PreparedStatement st = null;
    ResultSet rs = null;
    Statement st2 = null;
    ResultSet rs2 = null;
    List pindexs = new ArrayList();

    try {
      st = conn.prepareStatement(strsql);
      st.setString(1, tablename.toUpperCase());
      st.setString(2, owner);
      // One plain statement is reused for the per-index column query. Each loop pass replaces rs2
      // with that index's result.
      st2 = conn.createStatement();
      rs = st.executeQuery();
      while (rs.next()) {
        StubObject so = new StubObject();
        pindexs.add(so);
        String status = rs.getString("IS_UNIQUE");
        String type = "";
        // UNIQUENESS is UNIQUE only when the driver's text for is_unique equals "true". Otherwise
        // it stays the empty string.
        if ("true".equals(status)) {
          type = "UNIQUE";
        }
        so.setString("TABLE_NAME", tablename.toUpperCase());
        so.setString("INDEX_NAME", rs.getString("INDEX_NAME"));
        so.setString("UNIQUENESS", type);
        int object_id = rs.getInt("OBJECT_ID");
        int index_id = rs.getInt("INDEX_ID");
        // Both ids are integers read from the first query, so they are concatenated into the SQL.
        // Columns are listed in index_column_id order, the key order within the index.
        strsql = "select upper(A.name ) COLUMN_NAME  from sys.columns A ,sys.index_columns B  where A.column_id=B.column_id AND B.index_id = "
            + index_id
            + "  AND A.object_id= B.object_id and   B.object_id= "
            + object_id + " order by B.index_column_id";
        rs2 = st2.executeQuery(strsql);
        List columns = new ArrayList();
        while (rs2.next()) {
          columns.add(rs2.getString("COLUMN_NAME"));
        }
        so.setObject("COLUMN", columns);
      }
    } catch (Exception ex) {
      throw ex;
    } finally {
      conn.BackStatement(st, rs);
      conn.BackStatement(st2, rs2);
    }

    return pindexs;
  }

  @Override
  public List getConstraintMetaData(JConnection conn, String tablename,
      String owner) throws Exception {
    // No constraint lookup is done for SQL Server, so callers receive null rather than a list.
    return null;
  }

  @Override
  public Timestamp getSystemTimestamp(JConnection conn) throws Exception {
    Statement st = null;
    ResultSet rs = null;
    Timestamp time = null;
    try {
      st = conn.connection.createStatement();
      // getdate() gives the database server's clock rather than the JVM's. time stays null if no
      // row comes back.
      rs = st.executeQuery("select getdate()");
      if (rs.next()) {
        time = rs.getTimestamp(1);
      }
    } finally {
      conn.BackStatement(st, rs);
    }
    return time;
  }

  @Override
  public ResultSet queryResultSetByRange(JConnection conn, String sql,
      ArrayList preparedValues, int startRowNum, int endRowNum)
      throws Exception {
    // A null parameter list is treated as empty, so a query with no placeholders still passes
    // through setPreparedValue.
    if (preparedValues == null) {
      preparedValues = new ArrayList();
    }
    sql = getRangeSql(sql, startRowNum, endRowNum);
    PreparedStatement pst = conn.prepareStatement(sql);
    DBTools.setPreparedValue(pst, preparedValues);
    // The cast requires the connection's prepared statements to produce EAIResultSet. The
    // statement is not given back here: the result set is returned open with
    // setCloseStatement(true), and the caller must close it.
    EAIResultSet rs = (EAIResultSet) pst.executeQuery();
    rs.setCloseStatement(true);
    return rs;
  }

  /**
   * 用 row_number() 把查询改写为取第 startRowNum 到 endRowNum 行，
   * 排序取自原语句最后的 ORDER 子句
   * 
   * @param sql
   * @param startRowNum
   * @param endRowNum
   */
  @Override
  public String getRangeSql(String sql, int startRowNum, int endRowNum) {
    // Requires an ORDER clause preceded by a space. Without one, lastIndexOf gives -1 and
    // substring throws. The first SELECT keyword, found case-insensitively, marks where the select
    // list starts.
    sql = sql.trim();
    String vsUpSql = sql.toUpperCase();
    int viSelectIndex = vsUpSql.indexOf("SELECT") + 6;
    int viOrderIndex = vsUpSql.lastIndexOf(" ORDER ");
    String vsOrderby = sql.substring(viOrderIndex);
    // For "select a from t order by a" with 10 and 20, this yields SELECT * FROM (SELECT TOP 20
    // row_number() OVER ( order by a) ROWNUM,  a from t order by a) TABLE_ALIAS WHERE
    // TABLE_ALIAS.ROWNUM>=10. row_number starts at 1, so that is rows 10 to 20, eleven rows, and
    // the inner ORDER BY remains for TOP.
    sql = "SELECT * FROM (SELECT TOP " + endRowNum
        + " row_number() OVER (" + vsOrderby + ") ROWNUM, "
        + sql.substring(viSelectIndex) + ") TABLE_ALIAS WHERE TABLE_ALIAS.ROWNUM>=" + startRowNum;
    return sql;
  }

  public static void main(String[] args) {
    // Sample query with a two-key ORDER BY, so the printed output shows that both sort keys are
    // copied into OVER (...).
    String sql =
        "select *  from dbo.YKT_XT_XTGG YKT_XT_XTGG where  (1=1)  AND 1 = 1"
            + "  and  F_FBSJ <= TO_CHAR(SYSDATE,'YYYYMMDD') AND F_JZSJ >= TO_CHAR(SYSDATE,'YYYYMMDD') ORDER BY  F_SFZD DESC,F_FBSJ DESC";
    JSqlServerSQLToolkit kit = new JSqlServerSQLToolkit();
    // Prints the rewrite for rows 10 through 20 of the sample. This needs no database connection.
    sql = kit.getRangeSql(sql, 10, 20);
    System.out.println(sql);
  }
}
