/*
 * Inserts one SYS_OPLOG row per StubObject in opLogList. Each row is tagged with a session id, the
 * client IP, and the user, product and client values from the environment. Every value is quoted
 * by doubling single quotes before it goes into the INSERT text.
 */
package com.jaltatec.eai.service.dal;

import com.core.xml.StubObject;
import com.jaltatec.db.DBTools;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.eai.framework.JActiveObject;
import com.jaltatec.sql.JConnection;

import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/*
 * 写入后台操作日志
 */
public class OperationLogService extends JActiveObject {

	public JResponseObject writeOperationLog(JParamObject paramObject,
			Object opLogList, Object customObject, Object additiveObject)
			throws Exception {
		JResponseObject ro = new JResponseObject();
		List<StubObject> opLogStubList = (List) opLogList;
		// 数据为空，不做任何操作
		if (opLogStubList == null || opLogStubList.size() == 0) {
			// A null or empty list returns at once with this error string and opens no connection.
			ro.setErrorString("have no log to write");
			return ro;
		}
		// 系统分配sessionID
		String LOG_ID = (String)paramObject.getValue("_sessionID_", null);
        String IP = JDALDBManagerObject.getIpAddr((HttpServletRequest)paramObject.httpServletRequest) ;				
		// Falls back to the id of an existing HTTP session only when _sessionID_ is blank. Since
		// no session is created, LOG_ID can stay null.
		if(( LOG_ID == null|| LOG_ID.trim().isEmpty()) && paramObject.httpServletRequest != null ){
			HttpSession httpSession = (((HttpServletRequest)paramObject.httpServletRequest).getSession(false/*不创建*/))  ;
			if(httpSession != null)
			{
				LOG_ID = httpSession.getId() ;
			}
			
		}
		String UserName = paramObject.GetValueByEnvName("UserName", "");
		String UserCaption = paramObject.GetValueByEnvName("UserCaption", "");
		String Product = paramObject.GetValueByEnvName("Product", "");
		// Client type defaults to web when the environment has none.
		String CLIENT_TYPE = paramObject.GetValueByEnvName("CLIENT_TYPE", "web");

		// Column order must match the Values string below; F_SJ receives SQL null.
		String Fields = "LOG_ID,F_GNBH,F_GNMC,F_STIME,F_ETIME,F_SJ,F_USER,F_NAME,F_PRODUCT,F_CLIENT,F_IP,F_STR01,F_STR02,F_STR03,F_STR04,F_STR05";

		JConnection conn = JConnection.getInstance(paramObject);
		Statement stmt = conn.GetStatement(conn);
		SimpleDateFormat formator = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 写操作日志表
		String tableName = DBTools.getDBAObject(paramObject, "SYS_OPLOG");
		try {
			for (int i = 0; i < opLogStubList.size(); i++) {
				StubObject opLogStub = opLogStubList.get(i);
				// 功能编号
				String F_GNBH = opLogStub.getString("F_GNBH", null);
				// 为空时用空格代替
				if (F_GNBH == null || F_GNBH.length() == 0) {
					F_GNBH = " ";
				}
				// 功能名称
				String F_GNMC = opLogStub.getString("F_GNMC", null);

				// 开始时间
				Date date = new Date();
				// Start and end are both formatted at insert time, so they normally hold the same
				// second.
				String F_STIME = formator.format(date);
				// 结束时间
				date = new Date();
				String F_ETIME = formator.format(date);
				String str01 = opLogStub.getString("F_STR01", "");
				String str02 = opLogStub.getString("F_STR02", "");
				String str03 = opLogStub.getString("F_STR03", "");
				String str04 = opLogStub.getString("F_STR04", "");
				String str05 = opLogStub.getString("F_STR05", "");
			
				// A null value, such as a missing F_GNMC or LOG_ID, is written as the text null,
				// because quote uses String.valueOf.
				String Values = "'" + quote(LOG_ID) + "',"
				+ "'" + quote(F_GNBH) + "',"
				+ "'" + quote(F_GNMC) + "',"
				+ "'" + F_STIME + "',"
				+ "'" + F_ETIME + "',"
				+ "null,"
				+ "'" + quote(UserName) + "',"
				+ "'" + quote(UserCaption) + "',"
				+ "'" + quote(Product) + "',"
				+ "'" + quote(CLIENT_TYPE) + "',"
				+ "'" + quote(IP) + "',"
				+ "'" + quote(str01) + "',"
				+ "'" + quote(str02) + "',"
				+ "'" + quote(str03) + "',"
				+ "'" + quote(str04) + "',"
				+ "'" + quote(str05) + "'";

				String SQL = DBTools.insertSql(tableName, Fields, Values);
				
				// Rows are inserted one statement at a time. The first failure ends the loop and
				// is printed, not rethrown, so the caller still gets ro with no error string.
				stmt.execute(SQL);			
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally
		{
			if (stmt != null) {
				JConnection.BackStatement(stmt, null);
			}
			if(conn != null){
				conn.close();
			}
		}

		return ro;
	}

	// 转义单引号，防止拼接SQL时被注入
	private static String quote(Object value) {
		// For it's the result is it''s, which the surrounding quotes turn into the SQL literal
		// 'it''s'.
		return String.valueOf(value).replace("'", "''");
	}
}
