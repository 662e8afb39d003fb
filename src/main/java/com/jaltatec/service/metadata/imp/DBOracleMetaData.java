package com.jaltatec.service.metadata.imp;

import com.jaltatec.service.metadata.DBMetaDataAdapter;

/**
 * $DBOracleMetaData Description: oracle元数据
 */
public class DBOracleMetaData extends DBMetaDataAdapter {    
}
