/*
 * Static helpers for data-permission lookups and for finding which users hold a given function or
 * data permission, all run over a caller-supplied JConnection. getDataLimitTableName reads one
 * control row from the table named by LIMIT_TABLE_NAME, and getDataLimit and getDataLimits both go
 * through it. The two getOperUser methods build SQL by string concatenation, quoting caller values
 * with escapeSqlValue, and load matching users into a data set keyed on F_ZGBH. They then replace
 * each role entry with the users assigned to that role. They create and close their own Statement,
 * while the control-row lookup uses the Statement it is given.
 */
package com.jaltatec.eai.service.security;

import com.core.xml.StubObject;
import com.jaltatec.builder.base.data.DataSetUtils;
import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.builder.base.data.EFRowSet;
import com.jaltatec.builder.base.util.ESPServerContext;
import com.jaltatec.db.DBSQL;
import com.jaltatec.db.DBTools;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.service.ParameterManager;
import com.jaltatec.sql.JConnection;

import java.sql.ResultSet;
import java.sql.Statement;

public class DataAccessUtils implements DBSQL {

    /**
     * Shared by every caller through getLimitTablename; it is neither final nor private, so a
     * subclass or same-package code can reassign it and change the table all later lookups read.
     */
    protected static String LIMIT_TABLE_NAME = "BSGRAN";

    public DataAccessUtils() {
    }

    public static String getLimitTablename() {
        return LIMIT_TABLE_NAME;
    }

    /**
     * 转义 SQL 字符串字面量中的单引号
     */
    private static String escapeSqlValue(String value) {
        // For example O'Neil becomes O''Neil; a null value stays null and then appears in the SQL
        // as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 根据权限编号判断数据权限，目前始终返回 true
     * @param Key String  权限编号
     * @param Value String  数据编号
     */
    public static boolean getDataLimit(JConnection conn,Statement stmt,JParamObject PO, String Key, String Value) {
        // The lookup still runs, but Value is never read and the found or missing record does not
        // change the result.
        StubObject stubObject = getDataLimitTableName(conn,stmt,PO, Key);
        boolean res = true;
        if (stubObject == null) {
            return res;
        } else {
            return res;
        }

    }

    /**
     * 取得权限编号对应的数据权限控制记录
     * @param Key String  权限编号
     * @return StubObject 控制记录，不存在时为 null
     */

    public static StubObject getDataLimits(JConnection conn,Statement stmt,JParamObject PO,
                                                String Key,
                                                String Value) {
        StubObject stubObject = getDataLimitTableName(conn,stmt,PO, Key);
        if (stubObject != null) {
            // The F_SFSY value read here, defaulting to "0", is not kept, so the record goes back
            // exactly as loaded.
            stubObject.getString("F_SFSY", "0");
        }

        return stubObject;
    }

    /**
     * 从数据权限控制表中按权限编号读取记录
     * @param Key String  权限编号
     * @return StubObject 控制记录，不存在时为 null
     */
    public static StubObject getDataLimitTableName(
                   JConnection conn,Statement stmt,JParamObject PO,String Key) {
        StubObject stubObject = null;
        String SQL = null;
        String limitTableName = null;
        String Condition = null;

        limitTableName = getLimitTablename();
        // For Key ABC the condition is F_QXBH='ABC', which DBTools.selectAllSql combines with the
        // table name.
        Condition = "F_QXBH='" + escapeSqlValue(Key) + "'";
        SQL = DBTools.selectAllSql(limitTableName, Condition);
        try {
            ResultSet rs = conn.executeQuery(stmt,SQL);
            // Only the first matching row is copied; any further rows for the same key are
            // ignored.
            if (rs.next()) {
                stubObject = new StubObject();

                DBTools.ResultSetToStubObject(rs,stubObject);
            }
            rs.close();
        } catch (Exception e) {
            // Query errors are printed and swallowed, so a failure looks the same as no matching
            // row: a null return.
            e.printStackTrace();
        }

        return stubObject;
    }

	   /**
	     * 根据功能编号取得操作人员编号
	     * @param PO JParamObject值对象
	     * @param gnbh 功能编号
	     * @return 结果集
	     * @throws Exception
	     */
	    public static EFDataSet getOperUserByGNBH(JParamObject PO,JConnection conn, String gnbh) throws
	            Exception {
	        Statement st=conn.createStatement();
	        try {
	        // A null gnbh throws here, inside the try, so the Statement is still closed; an empty
	        // string splits to one empty code and matches F_GNBH=''.
	        String[] gnbhs = gnbh.split(",");
	        String strSql = " select F_ZGBH,F_NAME,F_ISROLE,UNIT_ID from " +
	                         DBTools.getDBAObject(PO,"BSUSER") +
	                         " BSUSER where F_MANA <> '9'  and exists(select 1 from " +
	                         DBTools.getDBAObject(PO,"BSUSGN") + " BSUSGN where F_ZGBH = BSUSER.F_ZGBH ";
	        // When the audit parameter is on, only permission rows with F_SH = '1' count.
	        if (ParameterManager.getDefault().isUseLimitAudit())
	            strSql += " and F_SH = '1'";

	        strSql += " and (";
	        // For gnbh "A,B" this appends F_GNBH='A' or F_GNBH='B'; the "))" below closes this
	        // group and the exists subquery.
	        for (int i=0; i<gnbhs.length; i++) {
	            if (i==0)
	                strSql += "F_GNBH='" + escapeSqlValue(gnbhs[i]) + "'";
	            else
	                strSql += " or F_GNBH='" + escapeSqlValue(gnbhs[i]) + "'";
	        }

	        strSql += "))";

	        ResultSet rs = st.executeQuery(strSql);
	        EFDataSet ds = EFDataSet.getInstance("");
	        ds.setPrimeKey(new String[]{"F_ZGBH"});
	        String[] columns={"F_ZGBH","F_NAME","F_ISROLE","UNIT_ID"};
	        DataSetUtils.resultSet2DataSet(rs,ds,columns);
	        rs.close();
	        EFDataSet roleds = EFDataSet.getInstance("");
	        roleds.setPrimeKey(new String[]{"F_ZGBH"});

	        ESPServerContext serverContext = ESPServerContext.getInstance(PO, conn);
	        String[] BSUSERcolumns = DataSetUtils.getColNames(serverContext,
	                "BSUSER");
	        
	        // Walks backwards so removing row i does not shift rows not yet visited; a row whose
	        // trimmed F_ISROLE is "1" stands for a role, not a user.
	        for (int i=ds.getRowCount()-1; i>=0; i--) {
	            EFRowSet rowSet = ds.getRowSet(i);
	            if (rowSet.getStringByTrim("F_ISROLE","0").equals("1")) {
		            	strSql = "select * from " + DBTools.getDBAObject(PO,"BSUSER") +
		                    " BSUSER where exists(select 1 from " +
		                    DBTools.getDBAObject(PO,"BSUSERROLE") +
		                    " where F_ZGBH = BSUSER.F_ZGBH and F_ROLECODE = '" + rowSet.getString("F_ZGBH","") + "')";
		            
		            	rs = st.executeQuery(strSql);
		            	// Members of every role are appended to the same roleds, read with the
		            	// full BSUSER column list from ESPServerContext.
		            	DataSetUtils.resultSet2DataSet(rs,roleds,BSUSERcolumns);
		            	rs.close();
		            	ds.removeRowSet(i);
	            }
	            
	        }
	        
	        // Adds a role member only when ds has no row for that F_ZGBH, so a user granted both
	        // directly and through a role, or through two roles, is not added twice.
	        for (int i=0; i<roleds.getRowCount(); i++) {
	        	EFRowSet ers = roleds.getRowSet(i);
	        	String zgbh = ers.getString("F_ZGBH", "");
	        	if (ds.getRowSet(zgbh) == null)
	        		ds.addRowSet(ers);
	        	
	        }
	        
	        return ds;
	        } finally {
	            // Runs on both success and failure, so the Statement created above never outlives
	            // the call.
	            st.close();
	        }
	    }

	    /**
	     * 根据数据编号取得操作人员编号
	     * @param PO JParamObject值对象
	     * @param qxbh 权限编号
	     * @param sjbh 数据编号
	     * @param bitwhere 附加的 SQL 条件
	     * @return 结果集
	     * @throws Exception
	     */
	    public static EFDataSet getOperUserBySJBH(JParamObject PO,JConnection conn,
	                                               String qxbh, String sjbh,
	                                               String bitwhere) throws Exception {
	        Statement st=conn.createStatement();
	        try {
	        // Unlike the function lookup, this excludes F_MANA = '1' and draws the grants from
	        // BSUSSJ.
	        String strSql = " select F_ZGBH,F_NAME,F_ISROLE,UNIT_ID from " +
	                         DBTools.getDBAObject(PO,"BSUSER") +
	                         " BSUSER where F_MANA <> '1'  and exists(select 1 from " +
	                         DBTools.getDBAObject(PO,"BSUSSJ") +
	                         " BSUSSJ where F_ZGBH = BSUSER.F_ZGBH ";
	        if (ParameterManager.getDefault().isUseLimitAudit()) {
	            strSql += " and F_SH = '1'";
	        }

	        // The like test matches when sjbh starts with the granted F_SJBH: a grant of 01 covers
	        // data 0102, not 0201. bitwhere is appended unquoted right after "and", so it must be
	        // a complete SQL condition.
	        strSql += " and F_QXBH='" + escapeSqlValue(qxbh) + "'" +
	        " and '" + escapeSqlValue(sjbh) + "' like F_SJBH||'%' and " + bitwhere + ")";

	        ResultSet rs = st.executeQuery(strSql);
	        EFDataSet ds = EFDataSet.getInstance("");
	        ds.setPrimeKey(new String[]{"F_ZGBH"});
	        String[] columns={"F_ZGBH","F_NAME","F_ISROLE","UNIT_ID"};
	        DataSetUtils.resultSet2DataSet(rs,ds,columns);
	        rs.close();
	        EFDataSet roleds = EFDataSet.getInstance("");
	        roleds.setPrimeKey(new String[]{"F_ZGBH"});

	        ESPServerContext serverContext = ESPServerContext.getInstance(PO, conn);
	        String[] BSUSERcolumns = DataSetUtils.getColNames(serverContext,
	                "BSUSER");

	        // Same role expansion and merge as getOperUserByGNBH.
	        for (int i=ds.getRowCount()-1; i>=0; i--) {
	            EFRowSet rowSet = ds.getRowSet(i);
	            if (rowSet.getStringByTrim("F_ISROLE","0").equals("1")) {
		            	strSql = "select * from " + DBTools.getDBAObject(PO,"BSUSER") +
		                    " BSUSER where exists(select 1 from " +
		                    DBTools.getDBAObject(PO,"BSUSERROLE") +
		                    " where F_ZGBH = BSUSER.F_ZGBH and F_ROLECODE = '" + rowSet.getString("F_ZGBH","") + "')";
		            	
		            	rs = st.executeQuery(strSql);
		            	DataSetUtils.resultSet2DataSet(rs,roleds,BSUSERcolumns);
		            	rs.close();
		            	ds.removeRowSet(i);
	            }
	        }

	        for (int i=0; i<roleds.getRowCount(); i++) {
	            	EFRowSet ers = roleds.getRowSet(i);
	            	String zgbh = ers.getString("F_ZGBH", "");
	            	if (ds.getRowSet(zgbh) == null)
	            		ds.addRowSet(ers);
	            	
	        }

	        return ds;
	        } finally {
	            st.close();
	        }
	    }


}
