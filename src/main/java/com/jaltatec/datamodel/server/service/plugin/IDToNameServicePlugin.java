/*
 * Resolves ID references in the request. The data object must be a List of Maps whose keys look
 * like table.column=value. For each key, the plugin checks the column against database metadata
 * and reads the first matching row with a parameterized query. It then replaces that entry's value
 * with the row as an EFRowSet. When the response is an EFDataModel, the updated list is stored in
 * it under ID2NAME.
 */
package com.jaltatec.datamodel.server.service.plugin;

import com.jaltatec.builder.base.data.DataSetUtils;
import com.jaltatec.builder.base.data.EFRowSet;
import com.jaltatec.builder.base.data.ESPRowSet;
import com.jaltatec.builder.base.util.ESPServerContext;
import com.jaltatec.bz.service.ServicePluginAdapter;
import com.jaltatec.datamodel.EFDataModel;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * 取ID关联字段名称服务
 */
public class IDToNameServicePlugin extends ServicePluginAdapter {
	public Object executeProcessService(ESPServerContext espContext,Object responseObject) throws Exception {
		Object obj =espContext.getDataObject();
		List dataList = null;
		// A null or non-List data object ends the service with no change.
		if(!(obj instanceof List)) return null;
		dataList = (List) obj;
		if(dataList==null||dataList.size()==0){
			return null;
		}
		Statement st = espContext.getStatement();
		ResultSet res =null;
		for(int i=0;i<dataList.size();i++){
			Map rowMap = (Map) dataList.get(i);
			Set keys = rowMap.keySet();
			Iterator it = keys.iterator();
			while(it.hasNext()){
				// 键形如 表名.字段名=值
				String key = (String) it.next();
				ESPRowSet rowSet =EFRowSet.getInstance();
				// For key T_USER.F_ID=42, keyValue is [T_USER.F_ID, 42] and mKey is [T_USER,
				// F_ID]. A key without '=' or '.' raises ArrayIndexOutOfBoundsException.
				String[] keyValue = key.split("=");
				String[] mKey = keyValue[0].split("\\.");
				// Only a table and column found in the metadata reach createSql, which puts both
				// names directly into the SQL text; the value itself is bound as a parameter.
				if(!isColumnOf(st.getConnection().getMetaData(), mKey[0], mKey[1])){
					throw new SQLException("Unknown column: " + keyValue[0]);
				}
				String sql=createSql(key);
				String[] columns = DataSetUtils.getColNames(espContext, mKey[0]);
				PreparedStatement ps = st.getConnection().prepareStatement(sql);
				try {
					ps.setString(1, keyValue[1]);
					res=ps.executeQuery();
					// Only the first matching row is copied; with no match, rowSet stays as newly
					// created.
					if(res.next()){
						//行转对象;
						DataSetUtils.resultSet2RowSet(res, rowSet,columns);
					}
				} finally {
					ps.close();
				}
				// Putting to an existing key only replaces its value, so the keySet iterator stays
				// valid.
				rowMap.put(key,rowSet);
			}
		}
		if(responseObject instanceof EFDataModel){
			((EFDataModel)responseObject).put("ID2NAME", dataList);
		}
		return null;
	}
	
	
	//构建sql语句
	private String createSql(String expression){
		// For T_USER.F_ID=42 this returns select * from T_USER where F_ID=?.
		String[] keyValue = expression.split("=");
		String[] key = keyValue[0].split("\\.");	
		return "select * from "+key[0] + " where "+key[1]+"=?";
	}
	
	//判断字段是否属于数据库中的表
	private static boolean isColumnOf(DatabaseMetaData meta, String table, String column) throws SQLException {
		// The table name is tried as given, upper-cased and lower-cased, because metadata may
		// store names in one case. A match still needs both table and column to agree ignoring
		// case.
		String[] tableNames = {table, table.toUpperCase(), table.toLowerCase()};
		for (String t : tableNames) {
			ResultSet rs = meta.getColumns(null, null, t, null);
			try {
				while (rs.next()) {
					if (table.equalsIgnoreCase(rs.getString("TABLE_NAME"))
							&& column.equalsIgnoreCase(rs.getString("COLUMN_NAME"))) {
						return true;
					}
				}
			} finally {
				rs.close();
			}
		}
		return false;
	}
	
}
