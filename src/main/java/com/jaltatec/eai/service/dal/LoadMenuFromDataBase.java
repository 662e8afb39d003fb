/*
 * Builds a module's menu tree from SYS_VERITY_TREE rows and turns it into nested maps. loadMenu
 * reads the module's rows in VTREE_ORDER and, for each one, finds the deepest VTREE_JS among rows
 * whose VTREE_BH starts with its code. It then calls queryChildMenu, which attaches the level-1
 * rows under that prefix and recurses one level at a time up to that depth. Function nodes whose
 * VTREE_GNBH is not in funcList are dropped along the way. dataSet2MenuMap and addNextMenu then
 * walk the attached child datasets to give package, then RootNode, then children lists. One
 * Statement is shared through the whole recursion.
 */
package com.jaltatec.eai.service.dal;

import com.jaltatec.builder.base.data.DataSetUtils;
import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.builder.base.data.EFRowSet;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.kit.StrKit;
import com.jaltatec.sql.JConnection;
import com.landalin.pub.util.ESPKeyValueUtil;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 *数据库方式获取菜单
 */
public class LoadMenuFromDataBase {
    public static Map loadMenu(JConnection conn,JParamObject paramObject,String moduleId,List funcList)
    {
        Map menuMap=null;
        // CustomWhere is appended verbatim as an extra AND condition to every query here and in
        // queryChildMenu, so it must be a valid predicate on SYS_VERITY_TREE columns.
        String _whereSQL=paramObject.GetValueByParamName("CustomWhere", "");
        String sql="SELECT * FROM SYS_VERITY_TREE WHERE MODULE_ID = '"+moduleId+"'";
        if(StrKit.notBlank(_whereSQL))
            sql+=" AND "+_whereSQL;
        sql+=" ORDER BY VTREE_ORDER";
        ResultSet rs = null;
        Statement st = null;
        try{
            st = conn.createStatement();
            rs = st.executeQuery(sql);
            EFDataSet efDataSet=new EFDataSet();
            // Rows are copied into the dataset before the loop reuses st, because executing a
            // Statement again closes its current ResultSet.
            efDataSet=DataSetUtils.resultSet2DataSet(rs, efDataSet);

            for(int i=0;i<efDataSet.getRowCount();i++)
            {
                String VTREE_BH=efDataSet.getRowSet(i).getString("VTREE_BH", "");
                // max_js bounds the recursion depth: with rows at levels 1, 2 and 3 under this
                // code it is 3, so queryChildMenu loads levels 1 to 3.
                sql="select max(VTREE_JS) from SYS_VERITY_TREE where VTREE_BH like '"+VTREE_BH+"%' AND MODULE_ID = '"+moduleId+"'";
                if(StrKit.notBlank(_whereSQL))
                    sql+=" AND "+_whereSQL;
                rs=st.executeQuery(sql);
                int max_js=0;
                if(rs.next())
                {
                    max_js=Integer.parseInt(rs.getString(1));
                }

                // Recursion starts at level 1 for every row, whatever level the row itself is at.
                queryChildMenu(st,efDataSet.getRowSet(i),1,max_js,moduleId,funcList,_whereSQL);
            }
            menuMap=new HashMap();
            // dataSet2MenuMap builds its own map and ignores the one passed in, so the empty
            // HashMap above is replaced.
            menuMap=dataSet2MenuMap(efDataSet, menuMap, false);
        }
        catch(Exception e)
        {
            // Failures are printed, not thrown. menuMap is then null, or an empty map if
            // dataSet2MenuMap itself failed.
            e.printStackTrace();
        }
        finally{
            try {
                JConnection.BackStatement(st, rs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return menuMap;
    }
    /**
     *    递归查找下一级菜单
     * @param st
     * @param rowSet
     * @param i
     * @param max_js
     */
    public static void queryChildMenu(Statement st,EFRowSet rowSet,int i,int max_js, String moduleId, List funcList, String customWhere)
    {
        int currentJS=i;
        String VTREE_BH=rowSet.getString("VTREE_BH", "");
        EFDataSet dataSet=new EFDataSet();
        ResultSet rs=null;
        try{
            String sql="select * from SYS_VERITY_TREE where VTREE_BH like '"+VTREE_BH+"%' AND VTREE_JS = '"+currentJS+"' AND MODULE_ID = '"+moduleId+"'";
            if(StrKit.notBlank(customWhere))
                sql+=" AND "+customWhere;
            sql+=" ORDER BY VTREE_ORDER";
            rs = st.executeQuery(sql);
            dataSet=DataSetUtils.resultSet2DataSet(rs, dataSet);

            // 去掉无权限的功能节点，倒序遍历以免删除后跳过下一行
            for(int j=dataSet.getRowCount()-1;j>=0;j--)
            {
                String GNBH=dataSet.getRowSet(j).getString("VTREE_GNBH", "");
                // Rows with no function code are kept regardless of rights; only coded rows must
                // appear in funcList.
                if(GNBH!=null&&!"".equals(GNBH))
                {
                    if(!funcList.contains(GNBH))
                    {
                        dataSet.removeRowSet(dataSet.getRowSet(j));
                    }
                }
            }


            // Closed before recursing, since the recursive calls run new queries on the same
            // Statement.
            rs.close();
            rowSet.setChildDataSet(dataSet);
            // Stops once the current level reaches max_js; rows removed above are never descended
            // into.
            if(currentJS<max_js)
            {
                currentJS++;
                for(int j=0;j<dataSet.getRowCount();j++)
                {
                    queryChildMenu(st,dataSet.getRowSet(j), currentJS, max_js, moduleId, funcList, customWhere);
                }
            }

        }
        catch(Exception e)
        {
            // The error is printed and swallowed, so this branch keeps only the children attached
            // before the failure.
            e.printStackTrace();
        }

    }
    /**
     * dataSet 转 MenuMap
     * @param efDataSet
     * @param menuMap
     * @param isChild
     * @return
     */
    private static Map dataSet2MenuMap( EFDataSet efDataSet,Map menuMap,boolean isChild) {

        Map objSelf=null;
        List listSelf=new LinkedList();
        Map objMap=new HashMap();
        for(int i=0;i<efDataSet.getRowCount();i++)
        {
            EFRowSet efRowSet=efDataSet.getRowSet(i);
            // Each row is read through its _Self_RowSet entry, whose data set map holds the
            // attached child dataset under _CDS_. The rows of that child dataset, not the row
            // itself, become RootNode entries.
            EFRowSet rowSet=(EFRowSet)efRowSet.get("_Self_RowSet");
            menuMap=rowSet.getDataSetMap();
            EFDataSet menuDataSet=(EFDataSet)menuMap.get("_CDS_");
            for(int j=0;j<menuDataSet.getRowCount();j++)
            {
                EFRowSet menurowSet=menuDataSet.getRowSet(j);

                objSelf=new HashMap();
                objSelf.put("id", menurowSet.getString("VTREE_BH", ""));
                objSelf.put("caption", menurowSet.getString("VTREE_MC",""));
                objSelf.put("icon", menurowSet.getString("VTREE_ICON", ""));
                objSelf.put("forms", menurowSet.getString("VTREE_FORM",""));
                objSelf.put("contentView", menurowSet.getString("VTREE_CONTENTVIEW",""));
                objSelf.put("prepareView", menurowSet.getString("VTREE_PREPAREVIEW",""));
                // VTREE_ATTR is read as key=value pairs split by ; and merged in last, so a key
                // such as caption there replaces the column value.
                if(!menurowSet.getString("VTREE_ATTR","").equals(""))
                    objSelf.putAll(ESPKeyValueUtil.getKeyValue("=",";", menurowSet.getString("VTREE_ATTR","")));


                listSelf.add(objSelf);

                // A row without a data set map gets no children key.
                if(menurowSet.getDataSetMap()!=null)
                    addNextMenu(menurowSet.getDataSetMap(),objSelf);
            }

        }
        Map mp=new HashMap();
        mp.put("RootNode", listSelf);
        objMap.put("package", mp);
        return objMap;
    }
    /**
     *  递归将下级菜单添加
     * @param dataMap
     * @param objSelf
     */
    private static void addNextMenu(Map dataMap,Map objSelf)
    {
        EFDataSet childDataSet=(EFDataSet)dataMap.get("_CDS_");
        List childListSelf=new LinkedList();
        for(int i=0;i<childDataSet.getRowCount();i++)
        {
            EFRowSet menurowSet=childDataSet.getRowSet(i);
            Map childMap=new HashMap();
            childMap.put("id", menurowSet.getString("VTREE_BH", ""));
            childMap.put("caption", menurowSet.getString("VTREE_MC", ""));
            childMap.put("icon", menurowSet.getString("VTREE_ICON", ""));
            childMap.put("forms", menurowSet.getString("VTREE_FORM", ""));
            childMap.put("contentView", menurowSet.getString("VTREE_CONTENTVIEW", ""));
            childMap.put("prepareView", menurowSet.getString("VTREE_PREPAREVIEW", ""));
            if(!menurowSet.getString("VTREE_ATTR","").equals(""))
                childMap.putAll(ESPKeyValueUtil.getKeyValue("=",";", menurowSet.getString("VTREE_ATTR","")));

            childListSelf.add(childMap);
            // The same list is put again on every pass; a row whose child dataset is empty gets no
            // children key.
            objSelf.put("children", childListSelf);

            if(menurowSet.getDataSetMap()!=null)
                addNextMenu(menurowSet.getDataSetMap(), childMap);
        }
    }
}
