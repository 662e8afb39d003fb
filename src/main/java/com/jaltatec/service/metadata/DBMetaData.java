/*
 * Gives read access to one database object's metadata, identified by an int type and a string id,
 * with every detail returned as StubObject records or arrays of them.
 */
package com.jaltatec.service.metadata;

import com.core.xml.StubObject;

/*
 *$DBMetaData Description: 用来存储数据库对象元数据信息，包括表结构信息、主键信息、DCT信息、存储过程信息、触发器信息等
 */
public interface DBMetaData {
    public int getObjectType();
    public String getObjectID();
    public StubObject getObjectInfo();
    public StubObject[] getObjectColumns();
    public StubObject[] getObjectTriggers();
    public StubObject[] getObjectIndexs();
    public StubObject[] getObjectKeys();
    public StubObject getDCTInfo() ;
    public StubObject getFCTInfo() ;
    
}
