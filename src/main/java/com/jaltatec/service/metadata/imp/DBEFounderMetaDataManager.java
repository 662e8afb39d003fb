/*
 * Metadata manager whose batch lookup by object ids is overridden to return null for any input.
 */
package com.jaltatec.service.metadata.imp;

import com.jaltatec.service.metadata.DBMetaData;
import com.jaltatec.service.metadata.DBMetaDataManagerAdapter;

public class DBEFounderMetaDataManager extends DBMetaDataManagerAdapter {
    @Override
    public DBMetaData[] getDBMetaData(Object[] OBJ_IDS){
        return null;
    }
}
