/*
 * Runs SQL queries and caches the resulting EFDataSet in a Redis-backed DataBuffer, so later calls
 * with the same key can skip the database. Both query overloads try the cache first unless refresh
 * is set. On a miss or a refresh they query, convert the rows, store the result under the caller's
 * key and return it. The key comes from the caller and is not derived from the SQL, so two
 * different queries given the same key share one entry. The remaining methods pass straight
 * through to the buffer.
 */
package com.jaltatec.buffer;

import com.jaltatec.builder.base.data.DataSetUtils;
import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.builder.base.data.EFDataSetUtil;
import com.jaltatec.db.DBTools;
import com.jaltatec.sql.JConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

public class DB2RedisTransport {
    private DataBuffer dataBuff = null;

    public DB2RedisTransport() {
        // RedisCachedBuffer prefixes every key with "db2redis_", so entries from this class sit
        // apart from other buffers' keys.
        this.dataBuff = RedisCachedBuffer.getInstance("db2redis");
    }
    /**.
     * exec sql
     * 并缓存在redis
     * @param conn
     * @param sql
     * @return
     */
    public EFDataSet getData(Connection conn, String key, String sql,boolean refresh) throws Exception{
        EFDataSet dataSet=null;
        if(!refresh){
            dataSet= (EFDataSet)dataBuff.getData(key);
            // An entry that is absent, or that comes back null, falls through to a fresh query. An
            // empty but non-null data set counts as a hit.
            if(dataSet!=null)
                return dataSet;
        }

        dataSet = EFDataSet.getInstance("");
        Statement stmt=null;
        ResultSet rs=null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            DataSetUtils.resultSet2DataSet(rs, dataSet);
            // The data set is stored only after conversion succeeds. If the query or the
            // conversion throws, nothing is cached and the exception propagates once the finally
            // block has released the statement and the result set.
            dataBuff.addData(key, dataSet);
        }
        finally {
            // Only the statement and result set are handed back here. The connection stays open
            // and belongs to the caller.
            JConnection.BackStatement(stmt,rs);
        }
        return dataSet;
    }
    /*.
     * exec sql
     * 并缓存在redis
     * @param conn
     * @param sql
     * @return
     */
    public EFDataSet getData(Connection conn, String key, String sql,ArrayList parameters, boolean refresh) throws Exception{
        EFDataSet dataSet=null;
        if(!refresh){
            dataSet= (EFDataSet)dataBuff.getData(key);
            if(dataSet!=null)
                return dataSet;
        }

        dataSet = EFDataSet.getInstance("");
        PreparedStatement stmt=null;
        ResultSet rs=null;
        try {
            stmt = conn.prepareStatement(sql);
            // The values in parameters are bound to the statement's placeholders through DBTools
            // before execution.
            DBTools.setPreparedValue(stmt, parameters);
            rs = stmt.executeQuery();
            EFDataSetUtil.result2Dataset(rs, dataSet);
            // 添加数据到缓存
            dataBuff.addData(key, dataSet);
        }
        finally {
            JConnection.BackStatement(stmt,rs);
        }
        return dataSet;
    }
    public Object getData(String key){
        return dataBuff.getData(key);
    }

    public void addData(String key, Object dataObject) {
        dataBuff.addData(key, dataObject);
    }
    public void del(String key) {
        dataBuff.removeData(key);
    }
    public void exists(String key) {
        dataBuff.exists(key);
    }
    public void close(){
        dataBuff.disconnect(false);
    }
    public void brokenClose(){
        dataBuff.disconnect(true);
    }
}
