/*
 * Plain holder for a data source's database type, class names and two Class references.
 */
package com.jaltatec.eai.service.dal.DALDBManagerObject;

public class JDataSourceStub
{
    public String DataBaseType; //数据库类型cacheDB，ORDB，JDBC,AQDBORDB,AQDBJDBC
    public String dbclass; //类
    public String classname;

    public Class DBClass = null;
    public Class NAClass = null;

}
