/*
 * Loads relationship rows that link codes of two dictionaries and hangs them under the rows of an
 * already loaded master dictionary dataset, optionally also wiring each link to its row in the
 * second dictionary's dataset. processRLGLOBJLoader gets its SELECT and bind list from
 * getRLGLOBJSQL. That method ANDs one EXISTS clause per dictionary, built by getDCTWhere and
 * getDICTSQL, which dispatch by query style to one of the getDICT* builders. Every builder appends
 * bind values to one shared list in the same order as the placeholders it writes, so SQL text and
 * list must be built in step. Builders read the context value "LoadDict" and the
 * "<id>_MDMSelfWhere" parameters, which callers set just before and reset just after, so call
 * order matters. When enabled, foreign-key dictionaries are also loaded, restricted to codes the
 * link rows use.
 */
package com.jaltatec.mdm.server.provider.util;

import com.jaltatec.builder.base.data.DataSetUtils;
import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.builder.base.data.EFRowSet;
import com.jaltatec.builder.base.data.ESPRowSet;
import com.jaltatec.builder.meta.MetaDataManager;
import com.jaltatec.builder.meta.dctmodel.DCTMetaData;
import com.jaltatec.builder.meta.domodel.DOMetaData;
import com.jaltatec.db.DBTools;
import com.jaltatec.eai.service.ParameterManager;
import com.jaltatec.mdm.EFMDMDataModel;
import com.jaltatec.mdm.server.MDMContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>
 * 描述: 关联关系Provider通用类
 * </p>
 */

public class RLGLProviderUtils {

    /**
     * All members are static, so no instance is needed; the protected constructor still allows
     * subclasses.
     */
    protected RLGLProviderUtils() {
    }

    /**
     * 根据查询条件装载关联关系
     *
     * @param rlglRowSet ESPRowSet
     * @param dctMetaData RLGL关联对象(MDICT)
     * @param rlglDCTMetaData RLGL关联DICT
     * @param doMetaData 关联关系对象
     * @param mdmContext MDMContext
     * @param mdmDataModel EFMDMDataModel
     * @throws Exception
     */
    public static void processRLGLOBJLoader(ESPRowSet rlglRowSet, DCTMetaData dctMetaData, DCTMetaData rlglDCTMetaData, DOMetaData doMetaData, MDMContext mdmContext, EFMDMDataModel mdmDataModel) throws Exception {
        //主键值是否备份
        boolean isPrimaryKeyBak = "1".equals(mdmContext.getParamObject().GetValueByParamName("BAK_PrimaryKeyValue", "1"));
        // Key columns of the relationship object; used only when key values are backed up on each
        // link row.
        String keyColumns[] = doMetaData.getKEYColumnIDs();
        //是否装载F表
        String isLoad =
            mdmContext.getParamObject().GetValueByParamName(dctMetaData.getObjID() + "_LOAD", "1");
        // Prefix of the ext key put on each second-dictionary row; combined with the master code
        // it lets one such row point back to links under several masters.
        String RLGL_ID = rlglRowSet.getString("RLGL_ID", "RLGL");
        // Element 0 is the SELECT text and element 1 the bind values in placeholder order; without
        // SQL nothing is loaded.
        Object o[] = getRLGLOBJSQL(rlglRowSet, doMetaData, mdmContext);
        String SQL = (String) o[0];
        if (SQL == null) {
            return;
        }
        ArrayList valList = (ArrayList)o[1];
        //对应的M表
        String M_DCT_ID = rlglDCTMetaData.getObjID();
        // When both sides use the same dictionary, the master dataset is kept under a separate
        // name, e.g. both "DEPT" gives master "M_DEPT" and second dataset "DEPT"; getRLGLOBJSQL
        // uses the same "M_" name for LoadDict.
        if(M_DCT_ID.equals(dctMetaData.getObjID())){
            M_DCT_ID = "M_" + M_DCT_ID;
        }
        // The master rows must already be loaded in the data model; links are only attached to
        // them, never create them.
        EFDataSet MDataSet = mdmDataModel.getDataSet(M_DCT_ID);
        EFDataSet FDataSet = null;

        // Fetched before the early return but only read when loading of the second dictionary is
        // enabled.
        FDataSet = mdmDataModel.getDataSet(dctMetaData.getObjID());
        // Without master rows no link could attach, so the query is not run at all.
        if (MDataSet == null || MDataSet.getRowCount() == 0) {
            return;
        }
        //如果存在外键,不但需要填写外键数据集，且要保留DS
        String isFkeyLoad = mdmContext.getParamObject().GetValueByParamName("RLGLFKEY_DATASET_LOAD", "0");
        // Stays empty unless foreign-key loading is on; it is still attached to the master dataset
        // below.
        Map<String, EFDataSet> dataSetMap = new HashMap<String, EFDataSet>();
        if ("1".equals(isFkeyLoad)) {//0表示不装  1代表要装
            // 获取rlgl中关联外键的数据
            String sqlStr = SQL.toUpperCase();
            String where = "";
            // 获取FKEY列的字段名
            String columns[] = doMetaData.getFKeyColIDs();
            // 根据此字段是否在排除装载的字段中，再装载
            if (columns != null) {
                // endIndex drops the trailing ORDER BY, or the GROUP BY when it comes first, so
                // only FROM ... WHERE ... is reused; e.g. "select * from R where (...) order by
                // A,B" gives "from R where (...)".
                int ORDER = sqlStr.lastIndexOf("ORDER BY");
                int GROUP = sqlStr.lastIndexOf("GROUP BY");
                int endIndex = ORDER;
                if (ORDER > GROUP && GROUP > -1) {
                    endIndex = GROUP;
                }

                // Joins the foreign-key column test onto the reused WHERE, qualified by the
                // relationship object id; a subquery source uses WHERE instead.
                String linkStr = " AND " + doMetaData.getObjID() + "."; //拼接sql语句
                if (sqlStr.indexOf("FROM (") > -1) { //sql是子查询时用WHERE连接
                    linkStr = " WHERE ";
                }
                for (int i = 0; i < columns.length; i++) {
                    String column = columns[i];
                    // Columns listed as not-to-load in the parameters are skipped, so no dataset
                    // is built for them.
                    if (!DICTProviderUtils.checkFkeyNotLoadDataCol(mdmContext.getParamObject(),
                                                                  column)) {
                        // 外键对象
                        String objId =
                                doMetaData.getFKeyMetaData(column).getObjID();
                        // Metadata of the referenced dictionary; its code column is the right side
                        // of the EXISTS join.
                        DCTMetaData fKeyDCTMetaData = (DCTMetaData)MetaDataManager.
                                getInstance("DCTObject").
                                getMetaData(mdmContext, objId);
                        // 获取该外键表的查询条件,例如：外键按公司装载
                        String fkeyWhere =
                                mdmContext.getParamObject().GetValueByParamName("FKEY_" +
                                        doMetaData.getObjID() + "." +
                                        column + "_" + objId + "_CONDITION",
                                        "");
                        // Optional per-column extra filter from parameter
                        // "FKEY_<obj>.<column>_<fkObj>_CONDITION", e.g. to load by company; it is
                        // ANDed inside the EXISTS when non-empty.
                        if (!"".equals(fkeyWhere)) {
                            fkeyWhere = " AND " + fkeyWhere;
                        }
                          where = " exists (select 1 " +
                                   SQL.substring(sqlStr.indexOf("FROM"), endIndex) +
                                   linkStr + column + "=" +
                                  objId + "." +
                                  fKeyDCTMetaData.getDCT_BMCOLID() + fkeyWhere +
                                  ")";
                        // The EXISTS built above keeps only referenced dictionary rows whose code
                        // appears in the relationship's column. The old self-where is saved under
                        // "_OLD" first so it can be restored after the load. The relationship bind
                        // list is stored with it, since the EXISTS carries the same placeholders
                        // as the link query.
                        mdmContext.getParamObject().SetValueByParamName(objId + "_MDMSelfWhere_OLD", mdmContext.getParamObject().GetValueByParamName(objId + "_MDMSelfWhere", ""));
                        mdmContext.getParamObject().SetValueByParamName(objId + "_MDMSelfWhere" , where);
                        mdmContext.getParamObject().setValue(objId + "_MDMSelfWhere_ValList" , valList);
                        // Keyed by "<fkObj>_<column>", so two columns referencing the same
                        // dictionary get separate datasets.
                        dataSetMap.put(objId + "_" + column,
                                       getFKeyDICTData(fKeyDCTMetaData,
                                mdmContext,
                                DICTProviderUtils.isMultiPrimeKey_Fkey(doMetaData,
                                column)));
                        // With the default "1" the previous self-where is put back and the bind
                        // list removed, so the restriction does not carry over to later loads of
                        // that dictionary; "0" leaves it in place.
                        if(mdmContext.getParamObject().GetValueByParamName("CLEAR_FKEY_WHERE", "1").equals("1")){
                            mdmContext.getParamObject().SetValueByParamName(objId + "_MDMSelfWhere", mdmContext.getParamObject().GetValueByParamName(objId + "_MDMSelfWhere_OLD", null));
                            mdmContext.getParamObject().setValue(objId + "_MDMSelfWhere_ValList", null);

                        }
                    }
                }
            }
        }

        // The statement is closed in finally; the result set is closed only when the loop finishes
        // normally.
        PreparedStatement pst = null;
        try {
            pst = mdmContext.getConnection().prepareStatement(SQL);
            DBTools.setPreparedValue(pst, valList);
            ResultSet resultSet = pst.executeQuery();
            // Same defaults as getRLGLOBJSQL, so these names match the columns it orders by.
            String MColID = rlglRowSet.getString("DCT_BMCOL1", "ZDXM_BH1");
            String FColID = rlglRowSet.getString("DCT_BMCOL2", "ZDXM_BH2");
            // Publishes the two code column names on the data model for other code reading the
            // loaded links.
            mdmDataModel.putString("DCT_BMCOL1",MColID);
            mdmDataModel.putString("DCT_BMCOL2",FColID);
            while (resultSet.next()) {
                //M表
                String MBH = resultSet.getString(MColID).trim();
                // Link rows whose master code is not among the loaded master rows are dropped.
                ESPRowSet MRowSet = MDataSet.getRowSet(new String[]{MBH});
                if (MRowSet == null) {
                    continue;
                }
                ESPRowSet MFRowSet = EFRowSet.getInstance();
                // Copies the relationship object's columns of the current result row into a fresh
                // link row.
                DataSetUtils.resultSet2RowSet(resultSet, MFRowSet, doMetaData.getColumns());
                if (isPrimaryKeyBak) {
                    DataSetUtils.resultSet2RowSetBak( (EFRowSet) MFRowSet, keyColumns);
                }
                // Each master row holds its own dataset of links, keyed by the pair (master code,
                // second code), created on its first link.
                EFDataSet MFDataSet = MRowSet.getDataSet(doMetaData.getObjID());
                if (MFDataSet == null) {
                    // Dataset type comes from parameter "<obj>_dataSetType", default 0; a
                    // non-numeric value makes parseInt throw.
                    int dataSetType = Integer.parseInt( mdmContext.getParamObject().GetValueByParamName(doMetaData.getObjID()+"_dataSetType", "0"));
                    MFDataSet = EFDataSet.getInstance(doMetaData.getObjID(),dataSetType);
                    MFDataSet.setPrimeKey(new String[]{MColID, FColID});
                    //FKey数据集
                    MDataSet.setDataSetMap(dataSetMap);
                    MRowSet.setDataSet(doMetaData.getObjID(), MFDataSet);

                }
                //FKEY
                //必须在组合成EXT之前
                RLGLProvider2Utils.setFKey2RowSet(doMetaData, resultSet, MDataSet,
                                                  MFRowSet, mdmContext);

                if (MFDataSet != null) {
                    MFDataSet.addRowSet(MFRowSet);
                }

                // Second-dictionary wiring runs only when parameter "<dictId>_LOAD" is "1", its
                // default.
                ESPRowSet FRowSet = null;
                //可选的
                if ("1".equals(isLoad)) {
                    //F表
                    String FBH = resultSet.getString(FColID).trim();
                    FRowSet = FDataSet.getRowSet(new String[]{FBH});

                    // A second code missing from its dataset skips the ext wiring, but the link
                    // row was already added to the master's link dataset above.
                    if (FRowSet == null) {
                        continue;
                    }
                    // Second-dictionary rows are also grouped under each master row by dictionary
                    // id; one such row may be added under several masters.
                    EFDataSet dctFDataSet = MRowSet.getDataSet(dctMetaData.getObjID());
                    if (dctFDataSet == null) {
                        dctFDataSet = EFDataSet.getInstance(dctMetaData.getObjID());
                        dctFDataSet.setPrimeKey(new String[]{MColID, FColID});
                        MRowSet.setDataSet(dctMetaData.getObjID(), dctFDataSet);
                    }
                    if(dctFDataSet != null){
                        dctFDataSet.addRowSet(FRowSet);
                    }

                    // Ext key is RLGL_ID plus master code, e.g. "R1" and "001" give "R1.001".
                    FRowSet.setExtRowSet(RLGL_ID + "." + MBH, MFRowSet);
                    // When both dictionary ids are equal, the later put under the second id
                    // replaces this entry, and the master stays reachable through
                    // "_dependMDCT_ITEM_".
                    MFRowSet.setExtRowSet(rlglDCTMetaData.getObjID(), MRowSet);
                    // 主从表关联
                    MFRowSet.setExtRowSet("_dependMDCT_ITEM_", MRowSet);
                    MFRowSet.setExtRowSet(dctMetaData.getObjID(), FRowSet);
                    // 主从表关联
                    MFRowSet.setExtRowSet("_dependDCT_ITEM_", FRowSet);

                    // 将F表的编码和名称写入关联行
                    String FMC_COL_ID = dctMetaData.getDCT_MCCOLID();
                    String FBM_COL_ID = dctMetaData.getDCT_BMCOLID();
                    String FMC = FRowSet.getString(FMC_COL_ID, null);

                    String FBM = FRowSet.getString(FBM_COL_ID, null);

                    MFRowSet.putString(FBM_COL_ID, FBM);
                    MFRowSet.putString(FMC_COL_ID, FMC);

                }
            }
            resultSet.close();
        } finally {
            if (pst != null) {

                pst.close();

            }
        }
    }
    /**
     * Loads the referenced dictionary with query style 0 through DICTProviderUtils and returns it.
     * It returns null when no SQL is built or no result set comes back. When the provider type
     * does not match, it prints a warning with the environment and parameters and returns an empty
     * dataset instead.
     */
    public static EFDataSet getFKeyDICTData(DCTMetaData fKeyDCTMetaData,
                                            MDMContext mdmContext,
                                            boolean isMultiPrimeKey) throws Exception {
        EFDataSet hierarchyDataSet = null;
        EFDataSet dctDataSet = null;
        String SQL = null;
        // Query style passed unchanged to the type check, the SQL builder and the conversion.
        int QS = 0;
        if (DICTProviderUtils.isMDMProviderTypeMatch(fKeyDCTMetaData.getDCT_ID(),
                                                     QS)) {
            //全部装载 SQL
            Object o[] = DICTProviderUtils.getDICTSQL(fKeyDCTMetaData,
                    mdmContext,
                    QS);
            SQL = (String) o[0];
            if (SQL == null) {
                return null;
            }
            ArrayList valList = (ArrayList)o[1];
            //字典查询
            PreparedStatement pst = null;
            try {
                pst = mdmContext.getConnection().prepareStatement(SQL);
                DBTools.setPreparedValue(pst, valList);
                ResultSet resultSet = pst.executeQuery();
                if (resultSet == null) {
                    return null;
                }
                dctDataSet = EFDataSet.getInstance(fKeyDCTMetaData.getObjID());
                // With several key columns the dataset is keyed by the object's full key;
                // otherwise by the single code column.
                if (isMultiPrimeKey) {
                    dctDataSet.setPrimeKey( fKeyDCTMetaData.getDoMetaData().
                                           getKEYColumnIDs());
                } else {
                    dctDataSet.setPrimeKey(new String[] {fKeyDCTMetaData.getDCT_BMCOLID()});
                }
                String USER = null;

                String js = fKeyDCTMetaData.getDCT_JSCOLID();
                // A hierarchy dataset is created only when a level column is configured; otherwise
                // null is set.
                if (js != null && js.trim().length() > 0) {
                    hierarchyDataSet = EFDataSet.getInstance(fKeyDCTMetaData.getObjID() +
                            "_Hierarchy");

                    hierarchyDataSet.setPrimeKey(new String[]{fKeyDCTMetaData.getDCT_BMCOLID()});
                }
                dctDataSet.setHierarchyDataSet(hierarchyDataSet);
                // "FKEY_LOAD" is "1" only while the rows are converted, telling the conversion
                // this is a foreign-key load.
                mdmContext.putString("FKEY_LOAD", "1");
                DICTProviderUtils.convertRS2DS(mdmContext,
                                          fKeyDCTMetaData,
                                          USER,
                                          resultSet,
                                          dctDataSet,
                                          null,
                                          QS);
                mdmContext.putString("FKEY_LOAD", "0");
                closeResultSet(resultSet);
            } finally {
                if (pst != null) {

                    pst.close();

                }
            }

        } else {
            // DICT未装载
            System.out.println("ESP MDM LOAD WARNING!" +
                               fKeyDCTMetaData.getDCT_ID() + "{ENV:" +
                               toString(mdmContext.getParamObject().getEnvRoot()) +
                               "}" + "{PAM:" +
                               toString(mdmContext.getParamObject().getParamRoot()) +
                               "}");
            // Returns an empty dataset rather than null, so the caller still gets a map entry.
            return EFDataSet.getInstance("");
        }
        return dctDataSet;
    }

    protected static void closeResultSet(ResultSet resultSet) throws Exception {
        if (resultSet != null) {
            resultSet.close();
        }
    }

    // 将Map拼成 key=value; 形式的字符串
    protected static String toString(Map map) {
        // A null map gives null, which string concatenation prints as "null"; e.g. {A=1, B=2}
        // gives "A=1;B=2;" in the map's iteration order.
        if (map == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        Object nextobj = null;
        Iterator it = map.keySet().iterator();
        while (it.hasNext()) {
            nextobj = it.next();
            sb.append(nextobj).append("=").append(map.get(nextobj)).append(";");
        }
        return sb.toString();
    }

    /**
     * Builds "select * from <table> where ..." for the relationship table and returns it with its
     * bind list. The WHERE has a unit filter, an optional year filter, one permission EXISTS per
     * dictionary and an ORDER BY on the two code columns.
     */
    protected static Object[] getRLGLOBJSQL(ESPRowSet rlglRowSet,
                                         DOMetaData doMetaData, MDMContext mdmContext) throws
            Exception {
        String SQL = null;
        String tableName = DBTools.getDBAObject(mdmContext.getParamObject(),
                                                doMetaData.getObjID());
        // Only "01" adds the year filter, using the first four characters of the environment
        // LoginDate; the default "00" does not.
        String RLGL_YEAR = rlglRowSet.getString("RLGL_YEAR", "00");
        String UNIT_ID = mdmContext.getParamObject().GetValueByEnvName("UNIT_ID", " ");

        String F_KJND;
        ArrayList valList = new ArrayList();
        // Rows with blank or null UNIT_ID count as shared across units; the unit defaults to a
        // single space.
        String where = "(UNIT_ID=' ' or UNIT_ID=? or UNIT_ID is null)";
        valList.add(UNIT_ID);
        if ("01".equals(RLGL_YEAR)) {
            F_KJND = mdmContext.getParamObject().GetValueByEnvName("LoginDate").substring(0, 4);
            where += " and F_KJND=?";
           valList.add(F_KJND);
        }
        //获取M与F
        String MColID = rlglRowSet.getString("DCT_BMCOL1", "ZDXM_BH1");
        String FColID = rlglRowSet.getString("DCT_BMCOL2", "ZDXM_BH2");
        String dictId1 = rlglRowSet.getString("DCT_ID1", "");
        String dictId2 = rlglRowSet.getString("DCT_ID2", "");
        // LoadDict tells the builders under which name to look up the self-where. For the
        // same-dictionary case the master side uses "M_<id>", the name processRLGLOBJLoader uses
        // too. It must be set before each builder call and cleared after, and the master clause
        // must come first so the bind values stay in order.
        if(dictId1.equals(dictId2)){
            mdmContext.setValue("LoadDict", "M_" + dictId1);
        }else{
            mdmContext.setValue("LoadDict", dictId1);
        }
        String dctWhere =  getDCTWhere(mdmContext,dictId1,tableName,MColID,valList);
        where += " AND " + dctWhere;
        mdmContext.setValue("LoadDict", dictId2);
        dctWhere =  getDCTWhere(mdmContext,dictId2,tableName,FColID,valList);
        mdmContext.setValue("LoadDict", "");
        where += " AND " + dctWhere;

        // All columns are selected so resultSet2RowSet and the foreign-key step can read any of
        // them; the trailing ORDER BY is what processRLGLOBJLoader cuts off when it reuses the
        // query.
        String fields = "*";
        where += " order by " + MColID + "," + FColID;

        SQL = DBTools.selectSql(tableName, fields, where);
        Object o[] = new Object[2];
        o[0] = SQL;
        o[1] = valList;
        return o;
    }

    /**
     * Resolves the dictionary's metadata and query style, then builds its EXISTS clause correlated
     * to the relationship table column rlglDctBhId.
     */
    protected static String getDCTWhere(MDMContext mdmContext,
                                     String dctId,
                                     String rlglObjId,
                                     String rlglDctBhId,
                                     ArrayList valList
                                     )throws
            Exception{

        DCTMetaData dctMetaData = (DCTMetaData) MetaDataManager.
        getDCTMetaDataManager().getMetaData(mdmContext, dctId);
        int queryStyle = DICTProviderUtils.getQueryStype(dctMetaData, mdmContext);
        return getDICTSQL(dctMetaData, mdmContext, queryStyle,rlglObjId,rlglDctBhId,valList);

    }

    /**
     * Styles 0, 1, 2, 4 and 18 each have a builder; any other style leaves the result null.
     */
    protected static String getDICTSQL(DCTMetaData dctMetaData,
                                       MDMContext mdmContext,
                                       int queryStyle,
                                       String rlglObjId,
                                       String rlglDctCol,ArrayList valList) throws Exception {
        String SQLWhere = null;

        switch (queryStyle) {
            //格式化
            case 0:
                SQLWhere = getDICTNULL(dctMetaData, mdmContext,rlglObjId,rlglDctCol,valList);
                break;

            //数据权限
            case 1:
            	// 按SJQX_STYLE开关选择查询方式
            	if("1".equals(mdmContext.getParamObject().GetValueByParamName("SJQX_STYLE", "1"))){
            		SQLWhere = getDICTSJQX2(dctMetaData, mdmContext,rlglObjId,rlglDctCol,valList);
            	}else{
            		SQLWhere = getDICTSJQX(dctMetaData, mdmContext,rlglObjId,rlglDctCol,valList);
            	}
                
                break;
            //组织机构
            case 2:
                SQLWhere = getDICTZZJG(dctMetaData, mdmContext,rlglObjId,rlglDctCol,valList);
                break;
            // 适用单位
            case 4:
                SQLWhere = getDICTSYDW(dctMetaData, mdmContext,rlglObjId,rlglDctCol,valList);
                break;
            case 18:
                SQLWhere = getDICTZZJG_FKEY(dctMetaData, mdmContext,rlglObjId,rlglDctCol,valList);
                break;
        }
        return SQLWhere;

    }

    // 新的sjqx方式
    protected static String getDICTSJQX2(DCTMetaData dctMetaData,
                                        MDMContext mdmContext,
                                        String rlglObjId,
                                        String rlglDctCol,ArrayList valList
            ) throws Exception {
        String tableName = dctMetaData.getObjID();
        String sjqxName = dctMetaData.getDCT_QXCOLID();
        String BSUSERROLE = DBTools.getDBAObject(mdmContext.getParamObject(),
                "BSUSERROLE");
        String F_BH = dctMetaData.getDCT_BMCOLID();
        String F_ZGBH = mdmContext.getParamObject().GetValueByEnvName("UserName");
        String UserUNIT_ID = mdmContext.getParamObject().GetValueByEnvName("UserUNIT_ID");

        // Permission code comes from parameter "<table>_QXBH", falling back to the dictionary's
        // SYS_DCT_CST setting.
        String QXBH = (String) mdmContext.getParamObject().getValue(tableName + "_QXBH", "");
        if (QXBH == null || "".equals(QXBH.trim())) {
            QXBH = dctMetaData.getSYS_DCT_CST("QXBH", tableName); //取SYS_DCT_CST中的
        }
        String field=dctMetaData.getDCT_ID()+"."+ dctMetaData.getDCT_BMCOLID();
        String table=DICTProviderUtils.getDBAObject(mdmContext.getParamObject(), dctMetaData) + " " +tableName+","+sjqxName+" QX";
        boolean useAudit = ParameterManager.getDefault().isUseLimitAudit();
        String where = "QX.F_QXBH = ? and " + tableName + "." + F_BH + " = QX.F_SJBH";
        // Graded dictionaries match by prefix, e.g. a grant on "01" covers codes "01", "0101" and
        // "010203".
        if(dctMetaData.isGradDCT()){
            where = "QX.F_QXBH = ? and "+ tableName + "." + F_BH + " like QX.F_SJBH ||'%'";
        }
        valList.add(QXBH);
        if(useAudit){
            where+= " and QX.F_SH = '1'";
        }
        where += " and ( QX.F_ZGBH = ? ";
        valList.add(F_ZGBH);
        where += " OR exists(select 1 from " + BSUSERROLE + " where F_ZGBH = ? and QX.F_ZGBH = F_ROLECODE" ;
        valList.add(F_ZGBH);
        if(useAudit){
            where+= " and F_SH = '1'";
        }
        where += " ) )";
        // For these two dictionaries the user's own unit or own user row is ORed in, so it passes
        // even without a grant.
        if("SYS_UNITS".equals(dctMetaData.getDCT_ID())){
            where = "("+where+")"+" or SYS_UNITS.UNIT_ID = ? ";
            valList.add(UserUNIT_ID);
        }
        if("BSUSER".equals(dctMetaData.getDCT_ID())){
            where = "("+where+")"+" or BSUSER.F_ZGBH = ? ";
            valList.add(F_ZGBH);
        }

        // If LoadDict ends with this dictionary's id, e.g. "M_DEPT" for "DEPT", the self-where is
        // read under that name; it is inserted as raw SQL and adds nothing to the bind list.
        String LoadDict = (String)mdmContext.getValue("LoadDict", "");
        String dctId = dctMetaData.getObjID();
        if(LoadDict != null && LoadDict.length() > 0 && LoadDict.endsWith(dctId)){
            dctId = LoadDict;
        }
        String selfWhere = mdmContext.getParamObject().GetValueByParamName(dctId + "_MDMSelfWhere" , "");
        if(selfWhere.trim().length() > 0){
            where = "(" + where + ") and " + selfWhere;
        }
        String SQL1 = "select " + field + " from " + table + " where ("+ where + ")";
        String SQL = SQL1;
        // The final AND ties the subquery to the outer relationship row, so the EXISTS holds only
        // for permitted codes.
        String sqlWhere = " EXISTS ( " + SQL + " AND " + dctMetaData.getDCT_ID()+"."+dctMetaData.getDCT_BMCOLID() + " = " + rlglObjId + "." + rlglDctCol +" ) ";        return sqlWhere;
    }

    /**
     * Same permission test as getDICTSJQX2 with a different nesting. The grant test is wrapped in
     * one parenthesis and the unit or user clauses are ORed after it without extra grouping. The
     * bind values are added in the same order.
     */
    protected static String getDICTSJQX(DCTMetaData dctMetaData,
                                        MDMContext mdmContext,
                                        String rlglObjId,
                                        String rlglDctCol,ArrayList valList
            ) throws Exception {
        String tableName = dctMetaData.getObjID();
        String sjqxName = dctMetaData.getDCT_QXCOLID();
        String BSUSERROLE = DBTools.getDBAObject(mdmContext.getParamObject(),
                "BSUSERROLE");
        String F_BH = dctMetaData.getDCT_BMCOLID();
        String F_ZGBH = mdmContext.getParamObject().GetValueByEnvName("UserName");
        String UserUNIT_ID = mdmContext.getParamObject().GetValueByEnvName(
                "UserUNIT_ID");

        String QXBH = (String) mdmContext.getParamObject().getValue(tableName + "_QXBH", "");
        if (QXBH == null || "".equals(QXBH.trim())) {
            QXBH = dctMetaData.getSYS_DCT_CST("QXBH", tableName); //取SYS_DCT_CST中的
        }
        String field=dctMetaData.getDCT_ID()+"."+ dctMetaData.getDCT_BMCOLID();
        String table=DICTProviderUtils.getDBAObject(mdmContext.getParamObject(), dctMetaData) + " " +tableName+","+sjqxName+" QX";
        boolean useAudit = ParameterManager.getDefault().isUseLimitAudit();
        String where = "(" + tableName + "." + F_BH + " = QX.F_SJBH and QX.F_QXBH=? ";
        if(dctMetaData.isGradDCT()){
            where = "(" + tableName + "." + F_BH + " like QX.F_SJBH ||'%' and QX.F_QXBH=? ";
        }
        valList.add(QXBH);
        if(useAudit){
            where+= " and QX.F_SH = '1'";
        }
        where += " and (QX.F_ZGBH=? or EXISTS (select 1 from ";
        valList.add(F_ZGBH);
        where += BSUSERROLE + " where F_ZGBH=? and QX.F_ZGBH=F_ROLECODE" ;
        valList.add(F_ZGBH);
        where += " AND F_ROLECODE = QX.F_ZGBH ";
        if(useAudit){
            where+= " and F_SH = '1'";
        }
        where += " ) ";
        where += "  ))";
        if("SYS_UNITS".equals(dctMetaData.getDCT_ID())){
        where += " or SYS_UNITS.UNIT_ID =? ";
        valList.add(UserUNIT_ID);
        }
        if("BSUSER".equals(dctMetaData.getDCT_ID())){
        where += " or BSUSER.F_ZGBH = ? ";
        valList.add(F_ZGBH);
        }

        String LoadDict = (String)mdmContext.getValue("LoadDict", "");
        String dctId = dctMetaData.getObjID();
        if(LoadDict != null && LoadDict.length() > 0 && LoadDict.endsWith(dctId)){
             dctId = LoadDict;
        }


       String selfWhere = mdmContext.getParamObject().GetValueByParamName(dctId + "_MDMSelfWhere" , "");
        if(selfWhere.trim().length() > 0){
          where = "(" + where + ") and " + selfWhere;
        }

        String SQL = "select " + field + " from " + table + " where ("+ where + ")";

        String sqlWhere = " EXISTS ( " + SQL + " AND " + dctMetaData.getDCT_ID()+"."+dctMetaData.getDCT_BMCOLID()
                + " = " + rlglObjId + "." + rlglDctCol +" ) ";
        return sqlWhere;
    }
    /**
     * Organization filter: a dictionary row passes if a mapping table links its code to the
     * current organization code, either descendant or ancestor. It then applies a legal-entity or
     * unit filter depending on the object's settings.
     */
    protected static String getDICTZZJG(DCTMetaData dctMetaData,
                                        MDMContext mdmContext,
                                        String rlglObjId,
                                        String rlglDctCol,ArrayList valList) throws Exception {
        // 功能相关的组织机构要严格控制
        String tableName = DICTProviderUtils.getDBAObject(mdmContext.getParamObject(), dctMetaData) + " " + dctMetaData.getObjID();
        String UNIT_ID = mdmContext.getParamObject().GetValueByEnvName("UNIT_ID",
                "");

        EFDataSet dataSet = dctMetaData.getACJGSZ();
        ESPRowSet rowSet = dataSet.getRowSet(new String[] {
                                           UNIT_ID,
                                           mdmContext.getBIZMetaData().getUNIT_DCT(),dctMetaData.getObjID()});
        // Mapping table name comes from the configured row keyed (unit, unit dictionary, object);
        // if none is set it defaults to "<obj>_XY_<unit>", e.g. "DEPT_XY_U1".
        String xyTable = rowSet == null ? "" : rowSet.getString("XY_DCT", "");
        if (xyTable.trim().length() == 0) {
            xyTable = dctMetaData.getObjID() + "_XY_" + UNIT_ID;
        }
        xyTable = DBTools.getDBAObject(mdmContext.getParamObject(), xyTable);

        String ZZJG = mdmContext.getBIZMetaData().getUNIT_DCT();
        // Organization code comes from the parameter named after the unit dictionary, falling back
        // to the environment value.
        String ZZJG_BH = mdmContext.getParamObject().GetValueByParamName(ZZJG, null);
        if (ZZJG_BH == null || ZZJG_BH.trim().length() == 0) {
            ZZJG_BH = mdmContext.getParamObject().GetValueByEnvName(ZZJG);
           }

        String F_BH = dctMetaData.getObjID()+"."+dctMetaData.getDCT_BMCOLID();
        // Two-way prefix match: for code "0102", ZX_BM "010203" passes the first test and "01"
        // passes the second.
        String where= "exists(select 1 from " + xyTable + " where " + "(ZX_BM like ? or ? like ZX_BM||'%') and XY_BM=" + F_BH + ")";
        valList.add(ZZJG_BH+"%");
        valList.add(ZZJG_BH);
        // 按单位装载数据
        if(dctMetaData.getDoMetaData().isOBJ_MCODE()){//按法人装载
            where += " and (CODE_ID = ' ' or CODE_ID = ? or CODE_ID is null)";
            valList.add(ZZJG_BH);//按法人装载 法人编号和组织机构编号一致
        }else if(dctMetaData.getDoMetaData().isOBJ_MUNIT()){//按单位装载--直接写字段 不用再查询确认一遍了
            where += " and (UNIT_ID = ' ' or UNIT_ID = ? or UNIT_ID is null)";
            valList.add(UNIT_ID);
        }else if(DICTProviderUtils.isColumnFKey("UNIT_ID", dctMetaData, mdmContext)){
            where += " and (UNIT_ID = ' ' or UNIT_ID = ? or UNIT_ID is null)";
            valList.add(UNIT_ID);
        }
        String LoadDict = (String)mdmContext.getValue("LoadDict", "");
        String dctId = dctMetaData.getObjID();
        if(LoadDict != null && LoadDict.length() > 0 && LoadDict.endsWith(dctId)){
        dctId = LoadDict;
        }
       String selfWhere = mdmContext.getParamObject().GetValueByParamName(dctId + "_MDMSelfWhere" , "");
        if(selfWhere.trim().length() > 0){
          where += " and " + selfWhere;
        }


        String SQL = DBTools.selectAllSql(tableName,where);

        String sqlWhere = " EXISTS ( " + SQL + " AND " + dctMetaData.getDCT_ID()+"."+dctMetaData.getDCT_BMCOLID()
                + " = " + rlglObjId + "." + rlglDctCol +" ) ";
        return sqlWhere;
    }
    /**
     * Style 18 filters the dictionary by its own column that references the unit dictionary,
     * keeping codes starting with the current organization code; it adds exactly one bind value
     * before any self-where.
     */
    protected static String getDICTZZJG_FKEY(DCTMetaData dctMetaData,
                                             MDMContext mdmContext,
                                             String rlglObjId,
                                             String rlglDctCol,ArrayList valList) throws Exception {
        // 功能相关的组织机构要严格控制
        String tableName = DICTProviderUtils.getDBAObject(mdmContext.getParamObject(), dctMetaData) + " " + dctMetaData.getObjID();
        String UNIT_ID = mdmContext.getParamObject().GetValueByEnvName("UNIT_ID");

        DBTools.getDBAObject(mdmContext.getParamObject(), dctMetaData.getObjID() + "_XY_" + UNIT_ID);

        String UNIT_DCT = mdmContext.getBIZMetaData().getUNIT_DCT();
        dctMetaData.getFKeyDCTMetaData(UNIT_DCT);
        // Column of this dictionary whose foreign key points to the unit dictionary; it is the
        // left side of the LIKE.
        String COL_ID = dctMetaData.getDoMetaData().getColIDByFKEYObj(UNIT_DCT);

        String ZZJG_BH = mdmContext.getParamObject().GetValueByParamName(UNIT_DCT, null);
        if (ZZJG_BH == null || ZZJG_BH.trim().length() == 0) {
            ZZJG_BH = mdmContext.getParamObject().GetValueByEnvName(UNIT_DCT);
           }

        String where= "(" + COL_ID + " like ?)" ;
        valList.add(ZZJG_BH+"%");
        String LoadDict = (String)mdmContext.getValue("LoadDict", "");
        String dctId = dctMetaData.getObjID();
        if(LoadDict != null && LoadDict.length() > 0 && LoadDict.endsWith(dctId)){
        dctId = LoadDict;
        }
       String selfWhere = mdmContext.getParamObject().GetValueByParamName(dctId + "_MDMSelfWhere" , "");
        if(selfWhere.trim().length() > 0){
          where += " and " + selfWhere;
        }


        String SQL = DBTools.selectAllSql(tableName,where);

        String sqlWhere = " EXISTS ( " + SQL + " AND " + dctMetaData.getDCT_ID()+"."+dctMetaData.getDCT_BMCOLID()
                + " = " + rlglObjId + "." + rlglDctCol +" ) ";
        return sqlWhere;
    }

    /**
     * Applicable-unit filter: a dictionary row passes if SYS_UNIT_SELECT lists its code for this
     * object and the current unit. When the object's OBJ_MUNIT is "1", an extra UNIT_ID test adds
     * a second copy of the unit value.
     */
    protected static String getDICTSYDW(DCTMetaData dctMetaData,
                                        MDMContext mdmContext,
                                        String rlglObjId,
                                        String rlglDctCol,ArrayList valList) throws Exception {
        String tableName = dctMetaData.getObjID();
        String SYS_UNIT_SELECT = DBTools.getDBAObject(mdmContext.getParamObject(),
                "SYS_UNIT_SELECT");
        // Code column read from the metadata property, defaulting to "F_BH".
        String F_BH = dctMetaData.getString("DCT_BMCOLID", "F_BH");
        String UNIT_ID = mdmContext.getParamObject().GetValueByEnvName("UNIT_ID",
                " ");

        // The object id is embedded as a literal, not a bind value, so the bind list gets only the
        // unit here.
        String where = "exists(" + " select 1 from " + SYS_UNIT_SELECT + " where OBJ_ID='" +
                       tableName +
                       "' and ZD_BH=" + F_BH + " and UNIT_ID=?)";
        valList.add(UNIT_ID);
        if(dctMetaData != null){
        	String munit = dctMetaData.getDoMetaData().getString("OBJ_MUNIT", "");
        	if(munit.equals("1")){
        		where +=" and UNIT_ID = ? ";
        		valList.add(UNIT_ID);
        	}
        }

        String LoadDict = (String)mdmContext.getValue("LoadDict", "");
        String dctId = dctMetaData.getObjID();
        if(LoadDict != null && LoadDict.length() > 0 && LoadDict.endsWith(dctId)){
              dctId = LoadDict;
        }

        String selfWhere = mdmContext.getParamObject().GetValueByParamName(dctId + "_MDMSelfWhere" , "");
        if(selfWhere.trim().length() > 0){
          where += " and " + selfWhere;
        }


        // The schema-qualified name is formed only after the WHERE is built, since the WHERE needs
        // the bare object id.
        tableName = DICTProviderUtils.getDBAObject(mdmContext.getParamObject(), dctMetaData) + " " + tableName;
        String SQL = DBTools.selectAllSql(tableName,where);
        String sqlWhere = " EXISTS ( " + SQL + " AND " + dctMetaData.getDCT_ID()+"."+dctMetaData.getDCT_BMCOLID()
                + " = " + rlglObjId + "." + rlglDctCol +" ) ";
        return sqlWhere;
    }

    /**
     * Style 0 has no permission test. It is "(1=1)" unless UNIT_ID is a foreign-key column, in
     * which case shared or current-unit rows pass and one bind value is added.
     */
    protected static String getDICTNULL(DCTMetaData dctMetaData,
                                        MDMContext mdmContext,
                                        String rlglObjId,
                                        String rlglDctCol,ArrayList valList) throws Exception {
        String tableName = dctMetaData.getObjID();
        String UNIT_ID = mdmContext.getParamObject().GetValueByEnvName("UNIT_ID",
                " ");

        String where = " (1=1) ";
        if (DICTProviderUtils.isColumnFKey("UNIT_ID", dctMetaData, mdmContext)) {
            where = "(UNIT_ID=' ' or UNIT_ID=? or UNIT_ID is null)";
            valList.add(UNIT_ID);
        }
        String LoadDict = (String)mdmContext.getValue("LoadDict", "");
        String dctId = dctMetaData.getObjID();
        if(LoadDict != null && LoadDict.length() > 0 && LoadDict.endsWith(dctId)){
              dctId = LoadDict;
        }

        String selfWhere = mdmContext.getParamObject().GetValueByParamName(dctId + "_MDMSelfWhere" , "");
        if(selfWhere.trim().length() > 0){
          where += " and " + selfWhere;
        }


        tableName = DICTProviderUtils.getDBAObject(mdmContext.getParamObject(), dctMetaData) + " " + tableName;
        String SQL = DBTools.selectAllSql(tableName,where);

        String sqlWhere = " EXISTS ( " + SQL + " AND " + dctMetaData.getDCT_ID()+"."+dctMetaData.getDCT_BMCOLID()
                + " = " + rlglObjId + "." + rlglDctCol +" ) ";
        return sqlWhere;
    }

}
