package com.jaltatec.eai.service.security;

import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.service.security.AccessAttrib;
import com.jaltatec.service.security.AccessController;
import com.jaltatec.sql.JConnection;
import com.landalin.security.jdal.dbo.DBOSecurityObject;

import java.sql.Statement;
import java.util.List;
import java.util.Map;

/**
 *<p>Title: EAI平台安全控制（产品化控制)</p>
 */

public class EAIAccessService extends AccessController {
    /**
     * 注册数据权限(产品化控制)
     * @param PO JParamObject参数对象
     * @param Key String 权限编号
     * @param Value String 数据编号
     */
    public void regAccessAttrib(JConnection conn,Statement stmt,JParamObject PO, String Key,
                                String Value)throws Exception {

        // RegDataLimit gets Key and Value only through PO, so they are set on it first. These
        // writes stay in the caller's PO after the call.
        String temp = PO.GetValueByEnvName("UserName");
        PO.SetValueByParamName("pszgbh", temp);
        PO.SetValueByParamName("psqxbh", Key);
        PO.SetValueByParamName("pssjbh", Value);
        // Overwrites any Suffixyear already in PO with an empty value.
        PO.SetValueByEnvName("Suffixyear", "");

        DBOSecurityObject.RegDataLimit(conn,PO);
    }

    /**
     * 取消注册(产品化控制)，本实现不做任何处理
     * @param PO JParamObject参数对象
     * @param Key String 类型
     * @param Value String 类型
     */
    public void unregAccessAttrib(JConnection conn,Statement stmt,JParamObject PO,String Key,
                                  String Value)throws Exception {
    }

    /**
     * 取得属性配置(产品化控制)，本实现始终返回 null
     * @param PO JParamObject参数对象
     * @param Key String 类型
     * @param Value String 类型
     * @return AccessAttrib 类型
     */
    public AccessAttrib getAccessAttrib(JConnection conn,Statement stmt,JParamObject PO, String Key,
                                        String Value)throws Exception {
        return null;
    }

    /**
     * 取得数据权限
     * @param PO JParamObject参数对象
     * @param F_ZGBH String 类型
     * @param F_QXBH String 类型
     * @return Map 类型
     * @throws Exception
     */
    public Map getAccessController(JConnection conn,Statement stmt,JParamObject PO, String F_ZGBH,
                                   String F_QXBH) throws Exception {
        // Unlike the methods that set up PO, this passes stmt and the caller's F_ZGBH, not the
        // environment user.
        return DBOSecurityObject.CheckDataLimitNew(stmt,PO, F_ZGBH, F_QXBH);
    }
    /**
     * 取得数据权限
     * @param PO JParamObject参数对象
     * @param F_ZGBH String 类型
     * @param F_QXBH String 类型
     * @return List 类型
     * @throws Exception
     */
    public List getAccessController0(JConnection conn,Statement stmt,JParamObject PO,
                                     String F_ZGBH,
                                     String F_QXBH) throws Exception {
        return DBOSecurityObject.CheckDataLimit0(stmt,PO, F_ZGBH, F_QXBH);
    }

    /**
     * 执行数据权限控制
     * @param PO JParamObject 参数对象
     * @param Key String  权限编号
     * @param Value String  数据编号
     * @param index int  标志位
     * @throws Exception      e
     */
    public boolean getAccessController1(JConnection conn,Statement stmt,JParamObject PO, String Key,
                                     String Value,int index)throws Exception {

        String temp = PO.GetValueByEnvName("UserName");
        PO.SetValueByParamName("pszgbh", temp);
        PO.SetValueByParamName("psqxbh", Key);
        PO.SetValueByParamName("pssjbh", Value);
        // index is passed as its decimal string in pibzw.
        PO.SetValueByParamName("pibzw", String.valueOf(index));
        PO.SetValueByEnvName("Suffixyear", "");

        return DBOSecurityObject.CheckDataLimit1(conn,PO);
    }

    /**
     * 执行数据权限控制补充
     * @param PO JParamObject 参数对象
     * @param Key String  权限编号
     * @param index int  标志位
     * @throws Exception      e
     */
    public String getAccessController2(JConnection conn,Statement stmt,JParamObject PO, String Key,
                                     int index)throws Exception {

        // Same setup as getAccessController1 but without pssjbh, so any pssjbh already in PO is
        // left as it was.
        String temp = PO.GetValueByEnvName("UserName");
        PO.SetValueByParamName("pszgbh", temp);
        PO.SetValueByParamName("psqxbh", Key);
        PO.SetValueByParamName("pibzw", String.valueOf(index));
        PO.SetValueByEnvName("Suffixyear", "");

        return DBOSecurityObject.CheckDataLimit2(conn,PO);
    }
    /**
     * 取得数据权限控制结果
     * @param PO JParamObject 参数对象
     * @param Key String  权限编号
     * @param index int  标志位
     * @throws Exception      e
     */
    public String getAccessController3(JConnection conn,Statement stmt,JParamObject PO, String Key,
                                     int index)throws Exception {

        // Same PO setup as getAccessController2; only the final check differs.
        String temp = PO.GetValueByEnvName("UserName");
        PO.SetValueByParamName("pszgbh", temp);
        PO.SetValueByParamName("psqxbh", Key);
        PO.SetValueByParamName("pibzw", String.valueOf(index));
        PO.SetValueByEnvName("Suffixyear", "");

        return DBOSecurityObject.CheckDataLimit3(conn,PO);
    }
}
