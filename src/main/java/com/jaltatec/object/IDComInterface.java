/*
 * Contract for components: look one up by interface ID, get or set its name and GUID, and read an
 * integer interface type.
 */
package com.jaltatec.object;

/**
 * 定义了组件对象在接口查构时的必备方法及关键数据成员，要求所有程序
 * 组件在向程序层提供构体功能时必须实现本类方法。
 */

public interface IDComInterface {

    // 查找组件支持的接口
    public Object QueryInterface(String InterfaceID);

    // 返回或设置组件实体名称

    public void setObjectName(String ObjectName);

    public String getObjectName();

    // 返回或设置组件实体GUID号码

    public void setObjectGUID(String ObjectGUID);

    public String getObjectGUID();

    public int getInterfaceType();
}
