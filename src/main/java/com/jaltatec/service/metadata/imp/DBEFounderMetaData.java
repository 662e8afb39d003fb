package com.jaltatec.service.metadata.imp;

import com.jaltatec.service.metadata.DBMetaDataAdapter;

/**
 * Metadata adapter for jaltaTec objects; it adds nothing to the base adapter.
 */
public class DBEFounderMetaData extends DBMetaDataAdapter {
    
}
