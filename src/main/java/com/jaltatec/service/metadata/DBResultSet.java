/*
 * A serializable StubObject meant to carry query results in three forms; every accessor here
 * returns null, so callers get null unless a subclass overrides it.
 */
package com.jaltatec.service.metadata;

import com.borland.dx.dataset.DataSetData;
import com.core.xml.StubObject;

import java.io.Serializable;
import java.sql.ResultSet;

public class DBResultSet extends StubObject implements Serializable{
    public DataSetData getDataSetData(){
        return null;
    }
    
    public ResultSet getResultSet(){
        return null;
    }
    
    public DBMetaData getDBMetaData(){
        return null;
    }
    
}
