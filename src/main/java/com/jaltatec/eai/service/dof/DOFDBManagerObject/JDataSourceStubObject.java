/*
 * Holds one data source's connection settings as public string fields, plus an extra-attribute
 * stub that is created when it is first read. The fields are read and written directly, with no
 * validation. toString returns the name field, so a list of these objects displays by name.
 */
package com.jaltatec.eai.service.dof.DOFDBManagerObject;

import com.core.xml.JStubObject;
import com.core.xml.StubObject;

public class JDataSourceStubObject extends JStubObject {
    public String no;
    public String name;
    public String ds;
    public String db;
    public String type;
    public String host;
    public String port;
    public String offline = null;
    public String username = null;  //数据库用户名
    public String userpass = null;  //数据库密码
    public String url = null;           //连接URL
    public String charset = null;       //字符集
    public String AccountOun = null;    //帐套 用户名
    public String AccountOup = null;    //帐套 密码
    public String sysName = null;
    public String dbuser = null;       //数据库名

    private StubObject extendAttr = null;

    public JDataSourceStubObject() {
    }

    /**
     * Never returns null: if no stub is held, this creates an empty StubObject once and keeps it,
     * so later reads share that same stub.
     */
    public StubObject getExtAttrStub() {
        if (this.extendAttr == null)
            extendAttr = new StubObject("");
        return extendAttr;
    }

    public void setExtAttrStub(StubObject extStub) {
        this.extendAttr = extStub;
    }

    public String toString() {
        return this.name;
    }
}
