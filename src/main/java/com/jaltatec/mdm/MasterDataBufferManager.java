/*
 * Gives keyed access to data buffers held by a single class-wide DataBufferManager registered
 * under this class. Each instance carries a type key that selects its buffer. Buffers are created
 * on demand only when Redis caching for metadata is enabled; otherwise lookups end in null, and
 * reads and writes are skipped. Static helpers store a dataset in the buffer named by its table
 * and clear the buffer for an object id.
 */
package com.jaltatec.mdm;

import com.jaltatec.buffer.CacheEnableManager;
import com.jaltatec.buffer.DataBuffer;
import com.jaltatec.buffer.DataBufferManager;
import com.jaltatec.builder.base.data.EFDataSet;

public class MasterDataBufferManager {
    private static DataBufferManager dataBufferManger = null;
    private String masterTypeKey;//OBJECTID,TableName

    static {
        // Created and registered once at class load; getInstance registers it again if the
        // registry lookup returns null.
        dataBufferManger = DataBufferManager.createDataBufferManager(MasterDataBufferManager.class);
        DataBufferManager.putDataBufferManager(MasterDataBufferManager.class, dataBufferManger);
    }


    public static void removeAllDatabuffer() {
        if (dataBufferManger != null) {
            dataBufferManger.removeAllDataBuffer();
        }
    }


    protected MasterDataBufferManager() {
    }


    public String getMasterTypeKey() {
        return masterTypeKey;
    }

    public void setMasterTypeKey(String masterTypeKey) {
        this.masterTypeKey = masterTypeKey;
    }

    /**
     * Returns a new instance on every call. Instances share only the static manager, so any two
     * with the same key reach the buffer kept under that key.
     */
    public static final MasterDataBufferManager getInstance(String TypeKey) {
        MasterDataBufferManager DataManager = new MasterDataBufferManager();
        DataManager.masterTypeKey = TypeKey;
        //如果dataBufferManger为空,赋值
        if (DataBufferManager.getDataBufferManager(MasterDataBufferManager.class) == null) {
            DataBufferManager.putDataBufferManager(MasterDataBufferManager.class, dataBufferManger);
        }
        //初始化DataBuffer
        DataManager.initMasterDataBuffer();
        return DataManager;
    }

    /**
     * Reuses an existing buffer or asks createMasterDataBuffer for one, so a null result means
     * Redis metadata caching is off.
     */
    protected DataBuffer initMasterDataBuffer() {
        DataBuffer flowDataBuffer = getDataBuffer();
        if (flowDataBuffer != null) {
            return flowDataBuffer;
        }
        return createMasterDataBuffer(masterTypeKey);
    }

    private static DataBuffer createMasterDataBuffer(String typeKey) {
        if (CacheEnableManager.enableRedisForMetaData()) {
            return dataBufferManger.createRedisCached(typeKey);
        } else {
            return null;
        }
    }


    protected DataBuffer getDataBuffer() {
        return getDataBuffer(null);
    }

    /**
     * A null key stands for this instance's type key, and a missing buffer triggers creation
     * through createMasterDataBuffer.
     */
    protected DataBuffer getDataBuffer(String key) {
        if (key == null) {
            key=masterTypeKey;
        }

        DataBuffer db =dataBufferManger.getDataBuffer(key);
        if (db == null) {
            //创建新的实例
            db = createMasterDataBuffer(key);
        }
        return db;
    }

    //添加字典
    public void addMasterData(String key,Object dictData){
        // With no buffer, the entry is dropped without any error.
        DataBuffer db=this.getDataBuffer();
        if(db != null){
            db.addData(key,dictData);
        }
    }

    //获取字典
    public Object getMasterData(String key){
        DataBuffer db=this.getDataBuffer();
        if(db != null){
            return db.getData(key);
        }
        return null;
    }



    /**
     * Keyed by the dataset's table name rather than an instance's type key, so each table gets its
     * own buffer; masterKey names the entry inside it.
     */
    public static void putMasterData2MemCached(String masterKey, EFDataSet dctDataSet) {
        if (dctDataSet == null) {
            return;
        }
        String tableName = dctDataSet.getTableName();
        DataBuffer db = dataBufferManger.getDataBuffer(tableName);
        if (db == null) {
            db = createMasterDataBuffer(tableName);
        }
        if (db != null) {
            db.addData(masterKey, dctDataSet);
        }
    }

    public static void removeDataObjectMasterData(String OBJ_ID){
        // With Redis enabled, a missing buffer is obtained through createMasterDataBuffer and then
        // cleared like an existing one.
        DataBuffer db = dataBufferManger.getDataBuffer(OBJ_ID);
        if (db == null) {
            db = createMasterDataBuffer(OBJ_ID);
        }
        if (db != null) {
            db.clearAll();
        }
    }
}
