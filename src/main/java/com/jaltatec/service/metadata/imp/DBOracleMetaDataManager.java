/*
 * Metadata manager that adds nothing and inherits all behaviour from DBMetaDataManagerAdapter.
 */
package com.jaltatec.service.metadata.imp;

import com.jaltatec.service.metadata.DBMetaDataManagerAdapter;

public class DBOracleMetaDataManager extends DBMetaDataManagerAdapter {
    
}
