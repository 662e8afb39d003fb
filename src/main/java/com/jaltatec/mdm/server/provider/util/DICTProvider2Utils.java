/*
 * Loads dictionary (master-data) tables from the database into EFDataSet objects for the MDM
 * server. getDICTData, getDICTGnDataSet and getFKeyDICTData each pick a query style and call
 * getDICTSQL, which sends the style to one SQL builder; every builder returns the SQL text plus
 * the list of bind values. The caller runs the SQL and turns each row into a row set through
 * resultSet2DataSet or resultSet2DataSet2, which add hierarchy, usage-flag subsets, foreign-key
 * links and per-row permission data. All the state they share sits on the context's JParamObject,
 * where keys such as <OBJ>_MDMSelfWhere, its _ValList, ISADDLEVELLIMIT, IsFkey and FOBJ_SELF carry
 * conditions from a main load into the nested foreign-key loads. A dictionary that sets the
 * MemCached property can also have its result served from, and stored in, the master-data buffer.
 */
package com.jaltatec.mdm.server.provider.util;

import com.core.xml.PackageStub;
import com.core.xml.StubObject;
import com.jaltatec.builder.base.data.DataSetUtils;
import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.builder.base.data.EFRowSet;
import com.jaltatec.builder.base.data.ESPRowSet;
import com.jaltatec.builder.meta.dctmodel.DCTMetaData;
import com.jaltatec.builder.meta.domodel.DOMetaData;
import com.jaltatec.db.DBTools;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.eai.service.JConvertSql;
import com.jaltatec.mdm.EFMDMDataModel;
import com.jaltatec.mdm.MasterDataBufferManager;
import com.jaltatec.mdm.server.MDMContext;
import com.jaltatec.pub.util.MD5Tool;
import com.jaltatec.sql.JConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * <p>Title: DICTProvider2Utils</p>
 * <p>Description:字典提供 辅助类</p>
 */
public class DICTProvider2Utils {
    // 无数据权限
    public static final int QS_NULL = 0;

    // 数据权限
    public static final int QS_SJQX = 1;

    // 组织机构
    public static final int QS_ZZJG = 2;

    /**
     * Query style that getDICTSQL sends to getDICTZZJG_FKEY, which does a prefix match on the
     * column that refers to the unit dictionary.
     */
    public static final int QS_ZZJG_FKEY = 18;

    // 使用单位
    public static final int QS_SYDW = 4;

    // 基字典数据
    public static final int QS_FDICT_SJQX = 5;

    /**
     * Count of usage-flag subsets built by getDICTGnDataSet; processGnDataSet reads the flags F_G0
     * to F_G9 against it, and loadQxMetaData reads the same ten columns.
     */
    public static final int F_GN_LEN = 10;

    public static final String NOLIMIT = "_NoLimit";

    /**
     * loadHelpData writes this into the ServiceKey environment value before it calls the service
     * component manager.
     */
    public static final String serviceKey = "LargeDICTService";

    /**
     * Every member is static, so no instance is needed; the constructor is protected, which still
     * leaves subclassing open.
     */
    protected DICTProvider2Utils() {
    }

    /**
     * Joins the map into "key=value;" pairs in key-set iteration order, for example {A=1} becomes
     * "A=1;". A null map gives null, not an empty string.
     */
    protected static String toString(Map map) {
        if (map == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        Object nextobj=null;
        for (Iterator it = map.keySet().iterator(); it.hasNext();) {
            nextobj=it.next();
            sb.append(nextobj).append("=").append(map.get(nextobj)).append(";");

        }
        return sb.toString();
    }

    /**
     * 此表是否定义在MDMProviderType表中,如果定义,查看服务类型字段
     *
     * @return
     */
    public static boolean isMDMProviderTypeMatch(String dctid, int type) {
        // Returns false only when an MDMProviderType entry has the same dctid (compared
        // case-insensitively) and a non-blank providerType list that lacks the given style. No
        // entry, a blank list, or a list naming the style gives true.
        Vector v = PackageStub.getContentVector("MDMProviderType");

        StubObject s = null;
        String providerType = null;
        String[] providerTypes = null;
        for (int i = 0; v != null && i < v.size(); i++) {
            s = (StubObject) v.get(i);
            if (s != null && s.getString("dctid", "").toUpperCase().equals(dctid.toUpperCase())) {
                providerType = s.getString("providerType", null);
                // A blank providerType on a matching entry puts no limit on the style, so the loop
                // goes on to the next entry.
                if (providerType == null || providerType.trim().length() == 0) {
                    continue;
                }
                providerTypes = providerType.split(",");
                // The list is split on commas and compared as exact strings without trimming. With
                // "0,1" and type 2 the result is false; with "0, 1" and type 1 it is also false,
                // because the second element is " 1".
                if (!Arrays.asList(providerTypes).contains(String.valueOf(type))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 填充字典数据
     *
     * @param dctMetaData
     * @param mdmContext
     * @return
     * @throws Exception
     */
    public static EFDataSet getDICTData(DCTMetaData dctMetaData, MDMContext mdmContext) throws Exception {
        // Main dictionary load. The order is: check the style, build the SQL, check the cache,
        // optionally load the foreign-key dictionaries restricted to this query's rows, then run
        // the query and convert it.
        EFDataSet hierarchyDataSet = null;
        ResultSet resultSet = null;
        EFDataSet dctDataSet = null;
        String SQL = null;
        // The style comes from DICTProviderUtils and picks which builder in getDICTSQL writes the
        // SQL.
        int QS = DICTProviderUtils.getQueryStype(dctMetaData, mdmContext);
        //是否定义在MDMProviderType表中,如果定义,查看服务类型字段
        if (!isMDMProviderTypeMatch(dctMetaData.getDCT_ID(), QS)) {
            // When the style is not allowed, the env and param maps are printed so the rejected
            // request can be traced, and an empty dataset is returned in place of null.
            System.out.println("ESP MDM LOAD WARNING!" + dctMetaData.getDCT_ID() + "{ENV:" + toString(mdmContext.getParamObject().getEnvRoot()) + "}{PAM:" + toString(mdmContext.getParamObject().getParamRoot()) + "}");
            //生成空数据集,以便模板加载
            return EFDataSet.getInstance("");
        }
        // Set to "1" so that getDICTSJQX and getDICTNULL add the <DCT_ID>_LEVELWHERE condition;
        // getFKeyDICTData sets it to "0" for nested loads.
        mdmContext.getParamObject().SetValueByParamName("ISADDLEVELLIMIT", "1");
        // Slot 0 of the result holds the SQL string and slot 1 the ArrayList of bind values, in
        // placeholder order.
        Object[] o = getDICTSQL(dctMetaData, mdmContext, QS);
        SQL = (String) o[0];
        // A null SQL means no builder produced a query, and the method returns before it touches
        // the connection.
        if (SQL == null) {
            return null;
        }

        ArrayList valList = (ArrayList) o[1];

        String masterKey = "";

        // The cache key is the object id, then "@", then the MD5 of DBNO followed by the final
        // SQL. The same dictionary with different filters or paging, or on another database
        // number, therefore gets a separate entry.
        if ("1".equals(dctMetaData.getExtPropertyValue("MemCached", "0"))) {// 使用
            //                                                                缓存
            masterKey = dctMetaData.getObjID() + "@" + MD5Tool.getDefault().toMD5(mdmContext.getParamObject().GetValueByEnvName("DBNO", "") + SQL);
            dctDataSet = (EFDataSet) MasterDataBufferManager.getInstance(dctMetaData.getObjID()).getMasterData(masterKey);
        }

        // On a cache hit the cached dataset is returned before any foreign-key datasets are loaded
        // or any param keys are set.
        if (dctDataSet != null) {
            return dctDataSet;
        }

        // "1" makes this load fill the referenced dictionaries as well and link each row to its
        // foreign-key rows through resultSet2DataSet2.
        String isFkeyLoad = mdmContext.getParamObject().GetValueByParamName("FKEY_DATASET_LOAD", "0");
        //是否忽略外键过滤,[true,全量获取，例如修复数据],[false,正常过滤走]
        String isIngoreFkeyFilter = mdmContext.getParamObject().GetValueByParamName("isIngoreFkeyFilter", "0");

        // Keyed as <fkeyObjId>_<column>; setFKey2RowSet later looks up the referenced rows under
        // this same key.
        Map<String, EFDataSet> dataSetMap = new HashMap<String, EFDataSet>();
        /*-------------------------------------------------------------
         * 外键加载DATASET操作
         */
        if ("1".equals(isFkeyLoad)) {
            // Keywords are searched in an upper-case copy, and the matching positions are used to
            // cut the original SQL.
            String sqlStr = SQL.toUpperCase();
            String where = " ";
            String[] columns = dctMetaData.getDoMetaData().getFKeyColIDs();
            if (columns != null) {
                // endIndex marks where the copied FROM/WHERE part ends. For "select * from T where
                // x order by T.F_BH" ORDER is found and GROUP is -1, so the copy is "from T where
                // x " without the ordering. When GROUP BY comes before ORDER BY, the copy stops at
                // GROUP BY.
                int ORDER = sqlStr.lastIndexOf("ORDER BY");
                int GROUP = sqlStr.lastIndexOf("GROUP BY");
                int endIndex = ORDER;
                if (ORDER == -1 && GROUP == -1) {
                    endIndex = SQL.length();
                }
                if (ORDER > GROUP && GROUP > -1) {
                    endIndex = GROUP;
                }
                // 子查询的特殊处理
                String linkStr = " AND " + dctMetaData.getObjID() + ".";
                // When the main SQL selects from a subquery, the table alias is not available, so
                // the link column is appended after " WHERE " without a prefix.
                if (sqlStr.indexOf("FROM (") > -1) {
                    linkStr = " WHERE ";
                }
                // 分页查询时强制使用过滤器
                String paging = mdmContext.getParamObject().GetValueByParamName("IS_PAGING", "0");
                String zdmc = mdmContext.getParamObject().GetValueByParamName("PAGING_DICT", "");
                // For the dictionary being paged, the copy runs to the end of the SQL and the link
                // uses a bare " AND ", so the foreign-key rows follow only the rows on the current
                // page.
                if (paging.equals("1") && dctMetaData.getObjID().equals(zdmc)) {
                    endIndex = SQL.length();
                    linkStr = " AND ";
                }
                for (int i = 0; i < columns.length; i++) {
                    String column = columns[i];
                    // 跳过指定不加载数据的外键列
                    if (DICTProviderUtils.checkFkeyNotLoadDataCol(mdmContext.getParamObject(), column)) {
                        continue;
                    }
                    // Resolves the dictionary that this foreign-key column refers to; its code
                    // column becomes the right-hand side of the join.
                    String fkeyObjId = dctMetaData.getDoMetaData().getFKeyMetaData(column).getObjID();
                    DCTMetaData fkeyDCTMetaData = dctMetaData.getFKeyDCTMetaData(fkeyObjId);

                    // FOBJ_SELF marks a column that refers back to the same dictionary. getAlias
                    // reads it during the nested load to alias that table as F_<id>.
                    if (dctMetaData.getDCT_ID().equals(fkeyObjId)) {
                        mdmContext.getParamObject().SetValueByParamName("FOBJ_SELF", "1");
                    } else {
                        mdmContext.getParamObject().SetValueByParamName("FOBJ_SELF", "0");
                    }
                    //外键获取WHERE条件
                    String fkeyWhere = mdmContext.getParamObject().GetValueByParamName("FKEY_" + dctMetaData.getObjID() + "." + column + "_" + fkeyObjId + "_CONDITION", "");

                    // An optional extra condition given in the param key
                    // FKEY_<obj>.<column>_<fkObj>_CONDITION is appended after the closing bracket
                    // of the exists clause.
                    if (!"".equals(fkeyWhere)) {
                        fkeyWhere = " AND " + fkeyWhere;
                    }
                    // When the filter is ignored, the exists clause covers the whole main table
                    // rather than the main query's FROM/WHERE part, so all referenced rows load,
                    // and an empty bind list is used further down.
                    if ("1".equals(isIngoreFkeyFilter)) {
                        where = " exists(select 1 from " + getDBAObject(mdmContext.getParamObject(), dctMetaData) + " where 1=1 and ";
                    } else {
                        where = " exists(select 1 " + SQL.substring(sqlStr.indexOf("FROM"), endIndex) + linkStr;
                    }
                    // Example result: " exists(select 1 from T where x AND T.F_DW=DW.F_BH)". In
                    // the self-referencing case the right side becomes F_T.F_BH, so the inner T is
                    // told apart from the outer aliased table.
                    if (dctMetaData.getDCT_ID().equals(fkeyObjId)) {
                        where += column + "=F_" + fkeyObjId + "." + fkeyDCTMetaData.getDCT_BMCOLID() + ")" + fkeyWhere;
                    } else {
                        where += column + "=" + fkeyObjId + "." + fkeyDCTMetaData.getDCT_BMCOLID() + ")" + fkeyWhere;
                    }

                    //设置外键where到ParamObject数据
                    mdmContext.getParamObject().SetValueByParamName(fkeyObjId + "_MDMSelfWhere_OLD", mdmContext.getParamObject().GetValueByParamName(fkeyObjId + "_MDMSelfWhere", ""));
                    // The builders read <id>_MDMSelfWhere while they write the foreign
                    // dictionary's SQL. The earlier value was saved just above so that it can be
                    // put back afterwards.
                    mdmContext.getParamObject().SetValueByParamName(fkeyObjId + "_MDMSelfWhere", where);
                    // The exists clause reuses the main query's placeholders, so the main query's
                    // values must be bound again in the nested query.
                    mdmContext.getParamObject().setValue(fkeyObjId + "_MDMSelfWhere_ValList", "1".equals(isIngoreFkeyFilter) ? new ArrayList() : valList);

                    // Nested load; the multi-key flag decides whether the referenced dataset is
                    // keyed by all of its key columns or only by its code column.
                    dataSetMap.put(fkeyObjId + "_" + column, getFKeyDICTData(fkeyDCTMetaData, mdmContext, DICTProviderUtils.isMultiPrimeKey_Fkey(dctMetaData.getDoMetaData(), column)));
                    //设置使用,清空外键where到ParamObject数据,生成完数据后清空,防止递归
                    if (mdmContext.getParamObject().GetValueByParamName("CLEAR_FKEY_WHERE", "1").equals("1")) {
                        // By default the saved value is put back and the bind list is cleared, so
                        // this condition does not leak into later loads of the same dictionary.
                        mdmContext.getParamObject().SetValueByParamName(fkeyObjId + "_MDMSelfWhere", mdmContext.getParamObject().GetValueByParamName(fkeyObjId + "_MDMSelfWhere_OLD", null));
                        mdmContext.getParamObject().setValue(fkeyObjId + "_MDMSelfWhere_ValList", null);
                    }

                }

            }

        }
        /*--------------------------------------------------------------------------*/
        PreparedStatement pst = null;
        try {
            mdmContext.getParamObject().GetValueByParamName("IS_PAGING", "");
            // The query is prepared only after the foreign-key loads, which ran their own
            // statements on the same connection.
            pst = mdmContext.getConnection().prepareStatement(SQL);

            // valList is handed to DBTools.setPreparedValue for the '?' placeholders, so its order
            // must match the order in which the builder appended them.
            DBTools.setPreparedValue(pst, valList);
            resultSet = pst.executeQuery();
            if (resultSet == null) {
                return null;
            }
            // An optional <OBJ>_dataSetType param picks the dataset variant; it defaults to 0, and
            // a value that is not numeric throws NumberFormatException.
            int dataSetType = Integer.parseInt(mdmContext.getParamObject().GetValueByParamName(dctMetaData.getObjID() + "_dataSetType", "0"));
            dctDataSet = EFDataSet.getInstance(dctMetaData.getObjID(), dataSetType);
            dctDataSet.setPrimeKey(dctMetaData.getDoMetaData().getKEYColumnIDs());
            dctDataSet.setDataSetMap(dataSetMap);
            String USER = null;

            String IS_LOADMX = (String) mdmContext.getParamObject().getValue("IS_LOADMX", "");
            // A hierarchy dataset is attached only when IS_LOADMX is not "1" and IS_LEVEL (default
            // "1") is on. A dictionary that is not graded gets null set as its hierarchy.
            boolean isLevel = "1".equals((String) mdmContext.getParamObject().getValue("IS_LEVEL", "1"));
            if (!IS_LOADMX.equals("1") && isLevel) {
                if (dctMetaData.isGradDCT()) {
                    hierarchyDataSet = EFDataSet.getInstance(dctMetaData.getObjID() + "_Hierarchy");
                    hierarchyDataSet.setPrimeKey(dctMetaData.getDoMetaData().getKEYColumnIDs());
                }
                dctDataSet.setHierarchyDataSet(hierarchyDataSet);
            }

            // The "2" converter is used only with foreign-key loading, because only then does
            // dataSetMap hold referenced rows to link.
            if ("1".equals(isFkeyLoad)) {
                convertRS2DS2(mdmContext, dctMetaData, USER, resultSet, dctDataSet, null, QS);
            }else{
                convertRS2DS(mdmContext, dctMetaData, USER, resultSet, dctDataSet, null, QS);
            }
            closeResultSet(resultSet);
        } finally {
            if (pst != null) {
                pst.close();
            }
        }
        // Stores the result under the masterKey worked out before the query, so the next call with
        // the same DBNO and SQL gets a hit.
        if ("1".equals(dctMetaData.getExtPropertyValue("MemCached", "0"))) {// 使用缓存
            MasterDataBufferManager.putMasterData2MemCached(masterKey, dctDataSet);
        }
        return dctDataSet;
    }

    /**
     * 填充字典数据,分使用依据
     *
     * @param dctMetaData
     * @param mdmContext
     * @return
     * @throws Exception
     */
    public static EFDataSet getDICTGnDataSet(DCTMetaData dctMetaData, MDMContext mdmContext) throws Exception {
        // Same flow as getDICTData, but it also splits the rows into F_GN_LEN usage-flag subsets.
        // It has no provider-type check, no dataSetType and no ignore-filter option.
        EFDataSet hierarchyDataSet = null;
        ResultSet resultSet = null;
        EFDataSet dctDataSet = null;
        String SQL = null;
        int QS = DICTProviderUtils.getQueryStype(dctMetaData, mdmContext);
        mdmContext.getParamObject().SetValueByParamName("ISADDLEVELLIMIT", "1");
        Object[] o = getDICTSQL(dctMetaData, mdmContext, QS);
        SQL = (String) o[0];
        if (SQL == null) {
            return null;
        }

        ArrayList valList = (ArrayList) o[1];

        String masterKey = "";

        if ("1".equals(dctMetaData.getExtPropertyValue("MemCached", "0"))) {// 使用
            //                                                                缓存
            masterKey = dctMetaData.getObjID() + "@" + MD5Tool.getDefault().toMD5(mdmContext.getParamObject().GetValueByEnvName("DBNO", "") + SQL);
            dctDataSet = (EFDataSet) MasterDataBufferManager.getInstance(dctMetaData.getObjID()).getMasterData(masterKey);
        }

        if (dctDataSet != null) {
            return dctDataSet;
        }

        // When foreign keys are loaded here, the exists clause is always built from the main
        // query, with no self alias and no extra condition.
        String isFkeyLoad = mdmContext.getParamObject().GetValueByParamName("FKEY_DATASET_LOAD", "0");
        Map<String, EFDataSet> dataSetMap = new HashMap<String, EFDataSet>();
        /*-------------------------------------------------------------
         * 外键加载DATASET操作
         */
        if ("1".equals(isFkeyLoad)) {
            String sqlStr = SQL.toUpperCase();
            String where = null;
            String[] columns = dctMetaData.getDoMetaData().getFKeyColIDs();
            if (columns != null) {
                int ORDER = sqlStr.lastIndexOf("ORDER BY");
                int GROUP = sqlStr.lastIndexOf("GROUP BY");
                int endIndex = ORDER;
                if (ORDER == -1 && GROUP == -1) {
                    endIndex = SQL.length();
                }
                if (ORDER > GROUP && GROUP > -1) {
                    endIndex = GROUP;
                }
                // 子查询的特殊处理
                String linkStr = " AND " + dctMetaData.getObjID() + ".";
                if (sqlStr.indexOf("FROM (") > -1) {
                    linkStr = " WHERE ";
                }
                // 分页查询时强制使用过滤器
                String paging = mdmContext.getParamObject().GetValueByParamName("IS_PAGING", "0");
                String zdmc = mdmContext.getParamObject().GetValueByParamName("PAGING_DICT", "");
                if (paging.equals("1") && dctMetaData.getObjID().equals(zdmc)) {
                    endIndex = SQL.length();
                    linkStr = " AND ";
                }

                for (int i = 0; i < columns.length; i++) {
                    String column = columns[i];
                    // 跳过指定不加载数据的外键列
                    if (DICTProviderUtils.checkFkeyNotLoadDataCol(mdmContext.getParamObject(), column)) {
                        continue;
                    }
                    String objId = dctMetaData.getDoMetaData().getFKeyMetaData(column).getObjID();
                    DCTMetaData FKeyDCTMetaData = dctMetaData.getFKeyDCTMetaData(objId);
                    // 前台分页时也从主查询的第一个 FROM 起,只显示连接上的数据即可
                    where = " exists(select 1 " + SQL.substring(sqlStr.indexOf("FROM"), endIndex) + linkStr + column + "=" + objId + "." + FKeyDCTMetaData.getDCT_BMCOLID() + ")";
                    //设置外键where到ParamObject数据
                    mdmContext.getParamObject().SetValueByParamName(objId + "_MDMSelfWhere_OLD", mdmContext.getParamObject().GetValueByParamName(objId + "_MDMSelfWhere", ""));
                    mdmContext.getParamObject().SetValueByParamName(objId + "_MDMSelfWhere", where);
                    mdmContext.getParamObject().setValue(objId + "_MDMSelfWhere_ValList", valList);
                    dataSetMap.put(objId + "_" + column, getFKeyDICTData(FKeyDCTMetaData, mdmContext, DICTProviderUtils.isMultiPrimeKey_Fkey(dctMetaData.getDoMetaData(), column)));
                    //设置使用,清空外键where到ParamObject数据,生成完数据后清空,防止递归
                    if (mdmContext.getParamObject().GetValueByParamName("CLEAR_FKEY_WHERE", "1").equals("1")) {
                        mdmContext.getParamObject().SetValueByParamName(objId + "_MDMSelfWhere", mdmContext.getParamObject().GetValueByParamName(objId + "_MDMSelfWhere_OLD", null));
                        mdmContext.getParamObject().setValue(objId + "_MDMSelfWhere_ValList", null);
                    }

                }

            }

        }
        /*--------------------------------------------------------------------------*/
        PreparedStatement pst = null;
        try {
            pst = mdmContext.getConnection().prepareStatement(SQL);
            DBTools.setPreparedValue(pst, valList);
            resultSet = pst.executeQuery();
            if (resultSet == null) {
                return null;
            }
            dctDataSet = EFDataSet.getInstance(dctMetaData.getObjID());
            dctDataSet.setPrimeKey(dctMetaData.getDoMetaData().getKEYColumnIDs());
            dctDataSet.setDataSetMap(dataSetMap);
            String USER = null;

            String IS_LOADMX = (String) mdmContext.getParamObject().getValue("IS_LOADMX", "");
            boolean isLevel = "1".equals((String) mdmContext.getParamObject().getValue("IS_LEVEL", "1"));
            if (!IS_LOADMX.equals("1") && isLevel) {
                if (dctMetaData.isGradDCT()) {
                    hierarchyDataSet = EFDataSet.getInstance(dctMetaData.getObjID() + "_Hierarchy");
                    hierarchyDataSet.setPrimeKey(dctMetaData.getDoMetaData().getKEYColumnIDs());
                }
                dctDataSet.setHierarchyDataSet(hierarchyDataSet);
            }

/*-------------------------------CASE UseFlag-----------------------------
 */
            EFDataSet[] gItemDataSet = new EFDataSet[F_GN_LEN];
            // Each subset has the same table name and key as the main dataset, so a row set added
            // to it can be found by the same key.
            for (int i = 0; i < gItemDataSet.length; i++) {
                gItemDataSet[i] = EFDataSet.getInstance(dctDataSet.getTableName());
                gItemDataSet[i].setPrimeKey(dctDataSet.getPrimeKey());
            }
            if ("1".equals(isFkeyLoad)) {
                convertRS2DS2(mdmContext, dctMetaData, USER, resultSet, dctDataSet, gItemDataSet, QS);
            }else{
                convertRS2DS(mdmContext, dctMetaData, USER, resultSet, dctDataSet, gItemDataSet, QS);
            }
            closeResultSet(resultSet);
// Subset i holds the rows whose F_G<i> is "1"; it is attached only after all rows have been
// converted.
for (int i = 0; i < F_GN_LEN; i++) {
                dctDataSet.setLimitDataSet(i, gItemDataSet[i]);
            }
        } finally {
            if (pst != null) {
                pst.close();
            }
        }
        if ("1".equals(dctMetaData.getExtPropertyValue("MemCached", "0"))) {// 使用缓存
            MasterDataBufferManager.putMasterData2MemCached(masterKey, dctDataSet);
        }
        return dctDataSet;
    }

    /**
     * 填充字典数据
     *
     * @param dctMetaData
     * @param mdmContext
     * @return
     * @throws Exception
     */
    public static EFDataSet getFKeyDICTData(DCTMetaData dctMetaData, MDMContext mdmContext, boolean isMultiPrimeKey) throws Exception {
        // Loads a referenced dictionary for a foreign-key column. It always uses style 0, so the
        // SQL comes from getDICTNULL, which picks up the <id>_MDMSelfWhere condition set by the
        // caller.
        EFDataSet hierarchyDataSet = null;
        ResultSet resultSet = null;
        EFDataSet dctDataSet = null;
        String SQL = null;
        int QS = 0;
        //是否定义在MDMProviderType表中,如果定义,查看服务类型字段
        if (!isMDMProviderTypeMatch(dctMetaData.getDCT_ID(), QS)) {
            System.out.println("ESP MDM LOAD WARNING!" + dctMetaData.getDCT_ID() + "{ENV:" + toString(mdmContext.getParamObject().getEnvRoot()) + "}{PAM:" + toString(mdmContext.getParamObject().getParamRoot()) + "}");
            //生成空数据集,以便模板加载
            return EFDataSet.getInstance("");
        }
        // "0" keeps the level-limit condition out of the nested SQL, and IsFkey "1" makes
        // getDICTNULL skip paging and allows getAlias to apply the F_ alias.
        mdmContext.getParamObject().SetValueByParamName("ISADDLEVELLIMIT", "0");
        mdmContext.getParamObject().SetValueByParamName("IsFkey", "1");
        Object[] o = getDICTSQL(dctMetaData, mdmContext, QS);
        SQL = (String) o[0];
        if (SQL == null) {
            return null;
        }

        ArrayList valList = (ArrayList) o[1];
        PreparedStatement pst = null;
        try {
            pst = mdmContext.getConnection().prepareStatement(SQL);
            DBTools.setPreparedValue(pst, valList);
            resultSet = pst.executeQuery();
            if (resultSet == null) {
                return null;
            }
            dctDataSet = EFDataSet.getInstance(dctMetaData.getObjID());
            // A single-key column is matched on the referenced code column alone, so the dataset
            // is keyed by DCT_BMCOLID. setFKey2RowSet looks rows up with the same shape of key.
            if (isMultiPrimeKey) {
                dctDataSet.setPrimeKey(dctMetaData.getDoMetaData().getKEYColumnIDs());
            } else {
                dctDataSet.setPrimeKey(new String[]{dctMetaData.getDCT_BMCOLID()});
            }
            String USER = null;

            // A hierarchy is built whenever the dictionary has a level column, with no IS_LEVEL or
            // IS_LOADMX check as in the main load.
            String js = dctMetaData.getDCT_JSCOLID();
            if (js != null && js.trim().length() > 0) {
                hierarchyDataSet = EFDataSet.getInstance(dctMetaData.getObjID() + "_Hierarchy");
                hierarchyDataSet.setPrimeKey(new String[]{dctMetaData.getDCT_BMCOLID()});
            }
            dctDataSet.setHierarchyDataSet(hierarchyDataSet);
            // FKEY_LOAD "1" turns off per-row permission loading in resultSet2DataSet while the
            // referenced rows are converted.
            mdmContext.putString("FKEY_LOAD", "1");
            convertRS2DS(mdmContext, dctMetaData, USER, resultSet, dctDataSet, null, QS);
            mdmContext.putString("FKEY_LOAD", "0");
            closeResultSet(resultSet);
        } finally {
            if (pst != null) {
                pst.close();
            }
        }

        return dctDataSet;
    }

    /**
     * Both branches call resultSet2DataSet with trimming on, so the query style does not change
     * the result.
     */
    protected static void convertRS2DS(MDMContext mdmContext, DCTMetaData dctMetaData, String USER, ResultSet resultSet, EFDataSet dataSet, EFDataSet[] gItemDataSet, int queryStyle) throws Exception {
        if (queryStyle == QS_SJQX)
            resultSet2DataSet(mdmContext, dctMetaData, resultSet, dataSet, gItemDataSet, true);
        else
            resultSet2DataSet(mdmContext, dctMetaData, resultSet, dataSet, gItemDataSet, true);
    }
/**
 * Both branches call resultSet2DataSet2 with trimming on, so the query style does not change the
 * result.
 */
protected static void convertRS2DS2(MDMContext mdmContext, DCTMetaData dctMetaData, String USER, ResultSet resultSet, EFDataSet dataSet, EFDataSet[] gItemDataSet, int queryStyle) throws Exception {
        if (queryStyle == QS_SJQX)
            resultSet2DataSet2(mdmContext, dctMetaData, resultSet, dataSet, gItemDataSet, true);
        else
            resultSet2DataSet2(mdmContext, dctMetaData, resultSet, dataSet, gItemDataSet, true);
}

    /**
     * Turns each result row into a row set, inserts it, adds it to the hierarchy and the
     * usage-flag subsets, and can attach permission metadata. The hierarchy is finished once all
     * rows are in.
     */
    public static EFDataSet resultSet2DataSet(MDMContext mdmContext, DCTMetaData dctMetaData, ResultSet resultSet, EFDataSet dataSet,

                                              EFDataSet[] gItemDataSet, boolean btrim) throws Exception {
        JParamObject PO = mdmContext.getParamObject();
        // Permission metadata loads only when METADATAQX_LOAD is "1" and the call is not inside a
        // foreign-key load, because it runs one extra query per row.
        boolean isMetaDataQxFilter = "1".equals(PO.GetValueByParamName("METADATAQX_LOAD", "0")) && "0".equals(mdmContext.getString("FKEY_LOAD", "0"));
        // Key values are copied to a backup by default, and the whole data map only when
        // BAK_DataValue is "1".
        boolean isPrimaryKeyBak = "1".equals(PO.GetValueByParamName("BAK_PrimaryKeyValue", "1"));
        boolean isDataBak = "1".equals(PO.GetValueByParamName("BAK_DataValue", "0"));
        String[] keyColumns = dctMetaData.getDoMetaData().getKEYColumnIDs();
        ESPRowSet rowSet = null;
        while (resultSet.next()) {
            rowSet = EFRowSet.getInstance();
            // The row set returned by resultSet2RowSet is the one used from here on; only the
            // dictionary's defined columns are read.
            rowSet = DataSetUtils.resultSet2RowSet(resultSet, rowSet, btrim, dctMetaData.getDoMetaData().getColumns());

            if (isPrimaryKeyBak) {
                DataSetUtils.resultSet2RowSetBak((EFRowSet) rowSet, keyColumns);
            }
            if (isDataBak) {
                rowSet.setDataMapBak(((EFRowSet) rowSet).getDataMap());
            }
            // The row is inserted before the hierarchy step, which receives the dataset and the
            // row together.
            dataSet.insertRowSet(rowSet);
            // 加入层树结构
            LevelDataSetUtils.resultSet2HierarchyRowSet(dctMetaData, resultSet, dataSet, rowSet);
            if (gItemDataSet != null) {
                processGnDataSet(gItemDataSet, rowSet);
            }
            if (isMetaDataQxFilter) {
                loadQxMetaData(mdmContext, rowSet);
            }
        }
        // Runs once after the loop, when every row is in the dataset, to finish the hierarchy.
        LevelDataSetUtils.resultSet2HierarchyRowSet2(PO, dctMetaData, dataSet);
        return dataSet;
    }

    /**
     * 查询当前zgbh，具备的权限。
     *
     * @param mdmContext
     * @param parentRowSet
     * @throws Exception
     */
    public static void loadQxMetaData(MDMContext mdmContext, ESPRowSet parentRowSet) throws Exception {
        // Adds to parentRowSet a "BSUSCOL" dataset keyed by COL_ID, with the column-permission
        // rows that match this row's code, the permission number and the current user.
        JConnection con = mdmContext.getConnection();
        EFDataSet qxMetaDataDataSet = EFDataSet.getInstance("BSUSCOL");
        qxMetaDataDataSet.setPrimeKey(new String[]{"COL_ID"});
        // The table and code column come from the context's dictionary metadata, not from the row,
        // so the context must point at the dictionary being converted.
        DCTMetaData dctMetaData = mdmContext.getDCTMetaData();
        String tableName = dctMetaData.getDCT_ID();
        //编码字段
        String BMCOLID = dctMetaData.getDCT_BMCOLID();
        String bm = parentRowSet.getString(BMCOLID, "");
        String F_ZGBH = mdmContext.getParamObject().GetValueByEnvName("UserName");
        // A <table>_QXBH param overrides the permission number; if it is blank, the dictionary's
        // SJQXBH constant is used.
        String QXBH = (String) mdmContext.getParamObject().getValue(tableName + "_QXBH", "");
        if (QXBH == null || "".equals(QXBH.trim())) {
            QXBH = dctMetaData.getSYS_DCT_CST("SJQXBH", tableName);
        }
        String BSUSERROLE = DBTools.getDBAObject(mdmContext.getParamObject(), "BSUSERROLE");
        String BSUSCOL = DBTools.getDBAObject(mdmContext.getParamObject(), "BSUSCOL");

        // A row matches when it is granted to the user directly or to a role code that BSUSERROLE
        // lists for the user, so the user name is bound twice.
        String sql = "select * from "
                + BSUSCOL
                + " BSUSCOL where F_QXBH = ? AND F_SJBH = ? AND ( F_ZGBH = ? OR exists(select 1 from "
                + BSUSERROLE
                + " BSUSERROLE where BSUSERROLE.F_ZGBH = ? and BSUSCOL.F_ZGBH = F_ROLECODE))";
        String BZW = (String) mdmContext.getParamObject().getValue("BSUSCOL_BZW", "");
        if (BZW.length() > 0) {
            // BSUSCOL_BZW is concatenated into the SQL, so only digits are accepted; "3" adds "
            // AND F_G3= '1'", and anything else throws SQLException.
            if (!Pattern.matches("\\d+", BZW)) {
                throw new SQLException("Invalid BSUSCOL_BZW: " + BZW);
            }
            sql += " AND F_G" + BZW + "= '1'";
        }

        PreparedStatement pst = null;
        ResultSet rs = null;
        ESPRowSet rowSet = null;
        try {
            pst = con.prepareStatement(sql);
            // The four values follow the placeholders in order: permission number, row code, user,
            // user.
            pst.setString(1, QXBH);
            pst.setString(2, bm);
            pst.setString(3, F_ZGBH);
            pst.setString(4, F_ZGBH);

            rs = pst.executeQuery();
            while (rs.next()) {
                rowSet = EFRowSet.getInstance();
                // Only COL_ID and the ten flag columns F_G0 to F_G9 are copied into each
                // permission row.
                DataSetUtils.resultSet2RowSet(rs, rowSet, new String[]{"COL_ID", "F_G0", "F_G1", "F_G2", "F_G3", "F_G4", "F_G5", "F_G6", "F_G7", "F_G8", "F_G9"});
                qxMetaDataDataSet.insertRowSet(rowSet);
            }

            //将数据集放入行
            parentRowSet.setDataSet("BSUSCOL", qxMetaDataDataSet);

        } catch (SQLException e) {
            throw e;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (pst != null) {
                pst.close();
            }
        }

    }

    /**
     * 按 F_G0..F_Gn 使用标志把行分到各使用依据数据集
     *
     * @param gItemDataSet
     * @param rowSet
     */
    protected static void processGnDataSet(EFDataSet[] gItemDataSet, ESPRowSet rowSet) {

        // Example: a row with F_G0="1" and F_G3="1" is added to subsets 0 and 3. A flag that is
        // missing or not "1" leaves the row out of that subset.
        for (int k = 0; k < gItemDataSet.length; k++) {
            String gk = rowSet.getString("F_G" + k, "0");
            if ("1".equals(gk)) {
                gItemDataSet[k].addRowSet(rowSet);
            }
        }
    }

    /**
     * Like resultSet2DataSet, but each row is also linked to its foreign-key rows, and the
     * metadata filter depends on METADATAQX_LOAD alone.
     */
    public static EFDataSet resultSet2DataSet2(MDMContext mdmContext, DCTMetaData dctMetaData, ResultSet resultSet, EFDataSet dataSet,
                                               EFDataSet[] gItemDataSet, boolean btrim) throws Exception {
        JParamObject PO = mdmContext.getParamObject();
        boolean isMetaDataQxFilter = "1".equals(PO.GetValueByParamName("METADATAQX_LOAD", "0")) ;
        boolean isPrimaryKeyBak = "1".equals(PO.GetValueByParamName("BAK_PrimaryKeyValue", "1"));
        boolean isDataBak = "1".equals(PO.GetValueByParamName("BAK_DataValue", "0"));
        String[] keyColumns = dctMetaData.getDoMetaData().getKEYColumnIDs();
        ESPRowSet rowSet = null;
        while (resultSet.next()) {
            rowSet = EFRowSet.getInstance();
            rowSet = DataSetUtils.resultSet2RowSet(resultSet, rowSet, btrim, dctMetaData.getDoMetaData().getColumns());
            if (isPrimaryKeyBak) {
                DataSetUtils.resultSet2RowSetBak((EFRowSet) rowSet, keyColumns);
            }
            if (isDataBak) {
                rowSet.setDataMapBak(((EFRowSet) rowSet).getDataMap());
            }
            dataSet.insertRowSet(rowSet);
            // Linking runs while the result set is still on this row, because the foreign-key key
            // values are read from it.
            setFKey2RowSet(dctMetaData, resultSet, dataSet, rowSet);
            // 加入层树结构
            LevelDataSetUtils.resultSet2HierarchyRowSet(dctMetaData, resultSet, dataSet, rowSet);
            if (gItemDataSet != null) {
                processGnDataSet(gItemDataSet, rowSet);
            }
            if (isMetaDataQxFilter) {
                loadQxMetaData(mdmContext, rowSet);
            }
        }
        LevelDataSetUtils.resultSet2HierarchyRowSet2(PO, dctMetaData, dataSet);
        return dataSet;
    }

    /**
     * 设置外键数据
    * @param dctMetaData
     * @param resultSet
     * @param dataSet
     * @param rowSet
     * @throws SQLException
     */
    private static void setFKey2RowSet(DCTMetaData dctMetaData,
                                       ResultSet resultSet, EFDataSet dataSet,
                                       ESPRowSet rowSet) throws SQLException {
        // For each foreign-key column, finds the referenced row in the dataset that getDICTData
        // loaded and records it and its name column on this row.
        String[] columns = dctMetaData.getDoMetaData().getFKeyColIDs();
        if (columns != null) {
            for (int i = 0; i < columns.length; i++) {
                String column = columns[i];
                resultSet.getString(column);
                String objId = dctMetaData.getDoMetaData().getFKeyMetaData(column).getObjID();
                DCTMetaData FKeyDCTMetaData = dctMetaData.getFKeyDCTMetaData(objId);
                String MCCOLID = FKeyDCTMetaData.getDCT_MCCOLID();

                // 按外键主键值在对应外键数据集中查找外键行
                if (dataSet != null) {
                    Map<String, EFDataSet> fkeyDs = dataSet.getDataSetMap();
                    // The lookup key <objId>_<column> must match the key getDICTData used; columns
                    // that were skipped or not loaded are passed over.
                    if (fkeyDs != null && fkeyDs.get(objId + "_" + column) != null) {
                        // The key values are read from the current result-set row in the key shape
                        // used to build the referenced dataset.
                        String[] primeKeyValues = DICTProviderUtils.getFKEY_PRIME_VALUES(dctMetaData.getDoMetaData(), resultSet, column);
                        ESPRowSet fkeyRowSet = fkeyDs.get(objId + "_" + column).getRowSet(primeKeyValues);

                        // The link is recorded even when no referenced row matched, in which case
                        // the linked row is null.
                        rowSet.setID2RowSet(objId,column,fkeyRowSet);
                        if (fkeyRowSet != null) {
                            // The display name comes from the referenced dictionary's name column,
                            // with "" when the column is empty; it is set only when a row was
                            // found.
                            String MCCOLValue = fkeyRowSet.getString(MCCOLID, "");
                            rowSet.setID2Name(objId, column, MCCOLValue);
                        }
                    }
                }
            }
        }
    }

    protected static void convertRS2DS_SJQX(String USER, ResultSet resultSet, EFDataSet dataSet) throws Exception {

    }


    /**
     * 判断某个表是否需要进行控制
     *
     * @param table
     * @return
     */

    protected static boolean isUseDatalimit(String table) {
        // Returns true when an entry in the UseDatalimitTable stub has exactly this DCT_ID, with
        // case-sensitive comparison; a missing list gives false.
        List dicts = PackageStub.getContentVector("UseDatalimitTable");

        for (int i = 0; dicts != null && i < dicts.size(); i++) {
            StubObject so = (StubObject) dicts.get(i);
            if (so.getString("DCT_ID", "").equals(table)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取数据获得、返回数据获得SQL
     *
     * @param dctMetaData
     * @param mdmContext
     * @param queryStyle
     * @return
     * @throws Exception
     */
    protected static Object[] getDICTSQL(DCTMetaData dctMetaData, MDMContext mdmContext, int queryStyle) throws Exception {
        Object[] o = null;

        // Sends the query style to its builder. Any style not listed, for example 3, leaves the
        // result null.
        switch (queryStyle) {
            case QS_NULL:
                o = getDICTNULL(dctMetaData, mdmContext);
                break;
            case QS_SJQX:
                o = getDICTSJQX(dctMetaData, mdmContext);
                break;
            case QS_ZZJG:
                o = getDICTZZJG(dctMetaData, mdmContext);
                break;
            case QS_SYDW:
                o = getDICTSYDW(dctMetaData, mdmContext);
                break;
            case QS_FDICT_SJQX:
                o = DICTProviderUtils.getFDICTSJQX(dctMetaData, mdmContext);
                break;
            case QS_ZZJG_FKEY:
                o = getDICTZZJG_FKEY(dctMetaData, mdmContext);
                break;
            default:
                break;
        }
        return o;
    }

    /**
     * 获取ResultSet
     *
     * @param SQL
     * @param mdmContext
     * @return
     * @throws Exception
     */
    public static ResultSet getDICTResultSet(String SQL, MDMContext mdmContext) throws Exception {
        // Runs unparameterized SQL on the context's shared statement; on failure the SQL is
        // printed and the exception is thrown again.
        try {
            return mdmContext.getStatement().executeQuery(SQL);
        } catch (SQLException ex) {
            System.out.println("error sql:" + SQL);
            throw ex;
        }
    }

    protected static void closeResultSet(ResultSet resultSet) throws Exception {
        // Accepts null, so callers can pass a result set that was never opened.
        if (resultSet != null)
            resultSet.close();
    }

    /**
     * 获取字段列表
     *
     * @param dctMetaData
     * @param mdmContext
     * @param function    是否取得数据列Max值
     * @return
     * @throws Exception
     */
    protected static String getDICTFields(DCTMetaData dctMetaData, MDMContext mdmContext, String function, boolean prefix) throws Exception {
        // Builds a select list that leaves out the blob columns. For columns F_BH and F_MC with
        // prefix on and a non-null function, the result is "max(T.F_BH) as F_BH,max(T.F_MC) as
        // F_MC"; the function text itself is never used.
        String[] columns = dctMetaData.getDoMetaData().getColumns();
        String[] blobcol = dctMetaData.getDoMetaData().getBlobColumns();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; columns != null && i < columns.length; i++) {
            if (Arrays.asList(blobcol).contains(columns[i])) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            if (function != null)
                sb.append("max(");
            if (prefix) {
                sb.append(dctMetaData.getObjID() + ".");
            }
            sb.append(columns[i]);
            if (function != null) {
                sb.append(")");
            }
            sb.append(" as ");
            sb.append(columns[i]);
        }
        return sb.toString();
    }

    /**
     * 权限查询SQL
     *
     * @return
     */
    protected static Object[] getDICTSJQX(DCTMetaData dctMetaData,
                                          MDMContext mdmContext) throws Exception {
        // Data-permission style: asks SecurityService for a permission condition and puts it first
        // in the WHERE clause, then adds the level limit, the self-where, the increment-sync,
        // detail and language conditions, and can add paging.
        String levelLimitedSql = mdmContext.getParamObject().GetValueByParamName(dctMetaData.getDCT_ID() +"_LEVELWHERE", null);
        String isAddLevelLimit = mdmContext.getParamObject().GetValueByParamName(
            "ISADDLEVELLIMIT", "1");
        String tableName = dctMetaData.getObjID();
        String F_BH = dctMetaData.getDCT_BMCOLID();

        String QXBH = (String) mdmContext.getParamObject().getValue(tableName + "_QXBH", "");
        if (QXBH == null || "".equals(QXBH.trim())) {
            QXBH = dctMetaData.getSYS_DCT_CST("SJQXBH", tableName);
        }

        // These four params are the inputs to the security call: user, permission number,
        // qualified code column, and the BZW flag (default "1").
        mdmContext.getParamObject().SetValueByParamName("pszgbh",
                                                        mdmContext.getParamObject().GetValueByEnvName("UserName",""));
        mdmContext.getParamObject().SetValueByParamName("psqxbh", QXBH);
        mdmContext.getParamObject().SetValueByParamName("pscol", tableName + "." + F_BH);
        mdmContext.getParamObject().SetValueByParamName("pibzw", mdmContext.getParamObject().GetValueByParamName("BZW","1"));

        String functionKey = "";
        // A dictionary with a level column uses the tree permission function, and any other
        // dictionary uses the plain one.
        String js = dctMetaData.getDCT_JSCOLID();
        if (js != null && js.trim().length() > 0){
            functionKey = "CheckDataLimit3";  //树权限
        }
        else{
            functionKey = "CheckDataLimit4";   //普通权限
        }

        JResponseObject RO = (JResponseObject) EAI.DAL.IOM("SecurityService", functionKey,mdmContext.getParamObject());
        String QXSQL = (String) RO.getResponseObject();


        Pattern p = Pattern.compile("\\s*|\r|\n");

        p.matcher(QXSQL);

        // The level-limit SQL is appended only while ISADDLEVELLIMIT is "1", which foreign-key
        // loads turn off.
        if (levelLimitedSql != null && "1".equals(isAddLevelLimit)) {
            QXSQL += levelLimitedSql;
        }

        ArrayList valList = new ArrayList();

        // 自定义SQL
        String where = " and 1 = 1 ";
        // LoadDict lets a caller give a longer key. With LoadDict "X_T" and object id "T", the
        // self-where is read from "X_T_MDMSelfWhere".
        String LoadDict = (String) mdmContext.getValue("LoadDict", "");

        String dctId = dctMetaData.getObjID();
        if (LoadDict != null && LoadDict.length() > 0 && LoadDict.endsWith(dctId)) {
            dctId = LoadDict;
        }

        // A non-blank self-where replaces the default " and 1 = 1 " rather than adding to it.
        String selfWhere = mdmContext.getParamObject().GetValueByParamName(dctId + "_MDMSelfWhere", "");
        if (selfWhere.trim().length() > 0) {
            where = " and " + selfWhere;
        }
        // The values are always read under the object id, even when the self-where came from the
        // LoadDict key.
        valList.addAll((ArrayList) mdmContext.getParamObject().getValue(dctMetaData.getObjID() + "_MDMSelfWhere_ValList", new ArrayList()));


        where += DICTProviderUtils.getDataIncrementSyncCon(mdmContext, valList);


        // With IS_LOADMX "1" a graded dictionary returns only rows whose detail column is '1'.
        String IS_LOADMX = (String) mdmContext.getParamObject().getValue("IS_LOADMX", "0");
        String mxCol = dctMetaData.getDCT_MXCOLID();
        if (dctMetaData.isGradDCT() && IS_LOADMX.equals("1")) {

            where += " and " + tableName + "." + mxCol + "='1'";
        }

        //自定义ORDER
        String order = mdmContext.getParamObject().GetValueByParamName(dctMetaData.getObjID() + "_MDMSelfOrder", "");
        // Without <OBJ>_MDMSelfOrder, the rows are ordered by the qualified code column.
        if (order.trim().length() == 0) {
            order = tableName + "." + F_BH;
        }

        // The table is referenced through its DBA-qualified name and aliased with the object id,
        // which the permission and order conditions use.
        tableName = getDBAObject(mdmContext.getParamObject(), dctMetaData) + " " + tableName;


        String mLangWhere = getMLangWhere(mdmContext.getParamObject(), dctMetaData.getDoMetaData());

        where += mLangWhere;

        // The shape is "select * from <dba> T where <perm> and ... order by ...". The "select *"
        // matters, because the count query below replaces the asterisk.
        String SQL = "select * from " + tableName + " where " + QXSQL + where + " order by " + order;

        //前台分页加了语句去掉分页
        mdmContext.getParamObject().SetValueByParamName("ISADDLEVELLIMIT", "1");
        // Paging applies only to the dictionary named in PAGING_DICT, and never inside a
        // foreign-key load.
        String paging = mdmContext.getParamObject().GetValueByParamName("IS_PAGING", "0");
        String zdmc = mdmContext.getParamObject().GetValueByParamName("PAGING_DICT", "");
        String IsFkey =  mdmContext.getParamObject().GetValueByParamName("IsFkey", "0");
       if (paging.equals("1") && dctMetaData.getObjID().equals(zdmc) && !"1".equals(IsFkey)) {
            int all = 0;
            // 查询SQL
            PreparedStatement pst = null;
            ResultSet rs = null;
            try {
                // On SQL Server the count query is cut before the last " ORDER ".
                if(JConvertSql.isSQLServer(mdmContext.getConnection())){
                    //SQL Server 下去掉 ORDER BY 后再统计总数
                    String countSql = SQL.substring(0, SQL.toUpperCase().lastIndexOf(" ORDER ")).replace("*", " COUNT(1) ");
                    pst = mdmContext.getConnection().prepareStatement(countSql);
                }else{
                    // Every "*" in the SQL becomes " COUNT(1) ", so the count query gets the same
                    // WHERE and bind values as the data query.
                    pst = mdmContext.getConnection().prepareStatement(SQL.replace("*", " COUNT(1) "));
                }
                // 有参使用
                DBTools.setPreparedValue(pst, valList);
                rs = pst.executeQuery();

                // The total is taken from the last row read and stays 0 when there are no rows.
                while (rs.next()) {
                    all = rs.getInt(1);
                }
            } finally {
                if (rs != null) {
                    rs.close();
                }
                if (pst != null) {
                    pst.close();
                }
            }
            // 计算分页范围
            int showPage = (Integer) mdmContext.getParamObject().getValue("PAGING_START", new Integer(1));
            int showNum = (Integer) mdmContext.getParamObject().getValue("PAGING_SHOWNUM", new Integer(15));
            // PAGING_START is used as a zero-based page index; with the defaults 1 and 15 the
            // range is rows 16 to 30. PAGING_SHOWNUM must not be 0, because it is used as a
            // divisor below.
            int startRowNum = showPage*showNum+1;
            int endRowNum = (showPage+1)*showNum;

            // The SQL that is returned now holds only the requested row range.
            SQL = mdmContext.getConnection().getSQLToolkit().getRangeSql(SQL, startRowNum, endRowNum);

            Map map = new HashMap();
            map.put("ALLCOUNT", all);
            // Ceiling division: 31 rows at 15 per page gives 31/15 = 2 with remainder 1, so 3
            // pages.
            int i = all % showNum;
            int pagecount = 0;
            if (i == 0) {
                pagecount = all / showNum;
            } else {
                pagecount = (all / showNum) + 1;
            }
            map.put("ALLPAGE", pagecount);
            // ALLCOUNT and ALLPAGE are put on the context's response object for the caller to
            // read.
            JResponseObject RO1 = mdmContext.getResponseObject();
            RO1.setResponseMap(map);
        }
// The bind values are the same for the paged SQL and the count query.
Object[] o = new Object[2];
        o[0] = SQL;
        o[1] = valList;
        return o;
    }

    /**
     * 组织结构查询SQL
     *
     * @return
     */
    protected static Object[] getDICTZZJG(DCTMetaData dctMetaData,
                                          MDMContext mdmContext) throws Exception {
        // Organization style: keeps the rows whose code is mapped, in a cross-reference table, to
        // the current organization or to its ancestors and descendants.
        String tableName = getDBAObject(mdmContext.getParamObject(), dctMetaData) + " " + dctMetaData.getObjID();

        String UNIT_ID = mdmContext.getParamObject().GetValueByEnvName("UNIT_ID","");

        EFDataSet dataSet = dctMetaData.getACJGSZ();
        // The cross-reference table name is taken from the ACJGSZ row keyed by unit, unit
        // dictionary and object id; if that name is blank, the default is <OBJ>_XY_<UNIT_ID>.
        ESPRowSet rowSet = dataSet.getRowSet(new String[]{UNIT_ID, mdmContext.getBIZMetaData().getUNIT_DCT(), dctMetaData.getObjID()});
        String xyTable = rowSet == null ? "" : rowSet.getString("XY_DCT", "");
        if (xyTable.trim().length() == 0) {
            xyTable = dctMetaData.getObjID() + "_XY_" + UNIT_ID;
        }
        xyTable = DBTools.getDBAObject(mdmContext.getParamObject(), xyTable);

        String ZZJG = mdmContext.getBIZMetaData().getUNIT_DCT();
        // The organization code comes from a param named after the unit dictionary, or from the
        // env value of that name when the param is blank.
        String ZZJG_BH = mdmContext.getParamObject().GetValueByParamName(ZZJG, null);
        if (ZZJG_BH == null || ZZJG_BH.trim().length() == 0) {
            ZZJG_BH = mdmContext.getParamObject().GetValueByEnvName(ZZJG);
        }

        String F_BH = dctMetaData.getObjID() + "." + dctMetaData.getDCT_BMCOLID();

        ArrayList valList = new ArrayList();

        // The prefix match works both ways. With code "0101", ZX_BM "010105" matches the first
        // test and ZX_BM "01" matches the second.
        String where = "exists(select 1 from " + xyTable + " where (ZX_BM like ? or ? like ZX_BM||'%') and XY_BM=" + F_BH + ")";

        // The values are added in the same order their '?' appear: the descendant pattern first,
        // then the plain code.
        valList.add(ZZJG_BH + "%");
        valList.add(ZZJG_BH);
        // Only one extra filter applies: the code filter for multi-code objects, otherwise the
        // unit filter for multi-unit objects or where UNIT_ID is a foreign key. Blank and null
        // values also match.
        if(dctMetaData.getDoMetaData().isOBJ_MCODE()){
            where += " and (CODE_ID = ' ' or CODE_ID = ? or CODE_ID is null)";
            valList.add(ZZJG_BH);
        }else if (dctMetaData.getDoMetaData().isOBJ_MUNIT()) {
            where += " and (UNIT_ID = ' ' or UNIT_ID = ? or UNIT_ID is null)";
            valList.add(UNIT_ID);
        }
        else if (isColumnFKey("UNIT_ID", dctMetaData, mdmContext)) {
            where += " and (UNIT_ID = ' ' or UNIT_ID = ? or UNIT_ID is null)";
            valList.add(UNIT_ID);
        }


        String IS_LOADMX = (String) mdmContext.getParamObject().getValue("IS_LOADMX", "0");
        if (dctMetaData.isGradDCT() && "1".equals(IS_LOADMX)) {
            String mxCol = dctMetaData.getDCT_MXCOLID();
            where += " and " + dctMetaData.getObjID() + "." + mxCol + "='1'";
        }

        String LoadDict = (String) mdmContext.getValue("LoadDict", "");

        String dctId = dctMetaData.getObjID();
        if (LoadDict != null && LoadDict.length() > 0 && LoadDict.endsWith(dctId)) {
            dctId = LoadDict;
        }

        String selfWhere = mdmContext.getParamObject().GetValueByParamName(dctId + "_MDMSelfWhere", "");
        if (selfWhere.trim().length() > 0) {
            where += " and " + selfWhere;
        }
        valList.addAll((ArrayList) mdmContext.getParamObject().getValue(dctMetaData.getObjID() + "_MDMSelfWhere_ValList", new ArrayList()));


        where += DICTProviderUtils.getDataIncrementSyncCon(mdmContext, valList);


        // DBTools.selectAllSql builds the select from the table and this WHERE text.
        String SQL = DBTools.selectAllSql(tableName, where);

        // A custom order replaces the default code order; the code order is left out when the
        // dictionary has no code column.
        String selfOrder = mdmContext.getParamObject().GetValueByParamName(dctMetaData.getObjID() + "_MDMSelfOrder", "");
        if (selfOrder.trim().length() > 0) {
            SQL += " ORDER BY " + selfOrder;
        } else {
            String bhc = dctMetaData.getDCT_BMCOLID();
            if (bhc != null && bhc.trim().length() > 0) {
                SQL += " ORDER BY " + dctMetaData.getDCT_BMCOLID();
            }
        }

        Object[] o = new Object[2];
        o[0] = SQL;
        o[1] = valList;
        return o;
    }

    /**
     * 组织结构查询SQL
     *
     * @return
     */
    protected static Object[] getDICTZZJG_FKEY(DCTMetaData dctMetaData,
                                               MDMContext mdmContext) throws Exception {
        // Keeps the rows whose column that refers to the unit dictionary starts with the current
        // organization code; with code "01", "0102" matches.
        String tableName = getDBAObject(mdmContext.getParamObject(), dctMetaData) + " " + dctMetaData.getObjID();
        String UNIT_DCT = mdmContext.getBIZMetaData().getUNIT_DCT();
        String COL_ID = dctMetaData.getDoMetaData().getColIDByFKEYObj(UNIT_DCT);

        String ZZJG_BH = mdmContext.getParamObject().GetValueByParamName(UNIT_DCT, null);
        if (ZZJG_BH == null || ZZJG_BH.trim().length() == 0) {
            ZZJG_BH = mdmContext.getParamObject().GetValueByEnvName(UNIT_DCT);
        }

        ArrayList valList = new ArrayList();

        String where = "(" + COL_ID + " like ?)";
        valList.add(ZZJG_BH + "%");

        String LoadDict = (String) mdmContext.getValue("LoadDict", "");

        String dctId = dctMetaData.getObjID();
        if (LoadDict != null && LoadDict.length() > 0 && LoadDict.endsWith(dctId)) {
            dctId = LoadDict;
        }

        String selfWhere = mdmContext.getParamObject().GetValueByParamName(dctId + "_MDMSelfWhere", "");
        if (selfWhere.trim().length() > 0) {
            where += " and " + selfWhere;
        }
        valList.addAll((ArrayList) mdmContext.getParamObject().getValue(dctMetaData.getObjID() + "_MDMSelfWhere_ValList", new ArrayList()));


        where += DICTProviderUtils.getDataIncrementSyncCon(mdmContext, valList);


        String SQL = DBTools.selectAllSql(tableName, where);

        String selfOrder = mdmContext.getParamObject().GetValueByParamName(dctMetaData.getObjID() + "_MDMSelfOrder", "");
        if (selfOrder.trim().length() > 0) {
            SQL += " ORDER BY " + selfOrder;
        } else {
            String bhc = dctMetaData.getDCT_BMCOLID();
            if (bhc != null && bhc.trim().length() > 0) {
                SQL += " ORDER BY " + dctMetaData.getDCT_BMCOLID();
            }

        }

        Object[] o = new Object[2];
        o[0] = SQL;
        o[1] = valList;
        return o;
    }

    /**
     * 使用单位查询SQL
     *
     * @return
     */
    protected static Object[] getDICTSYDW(DCTMetaData dctMetaData,
                                          MDMContext mdmContext) throws Exception {
        String tableName = dctMetaData.getObjID();
        String SYS_UNIT_SELECT = DBTools.getDBAObject(mdmContext.getParamObject(), "SYS_UNIT_SELECT");
        // The code column is read through getString, defaulting to F_BH, and is used without a
        // table prefix.
        String F_BH = dctMetaData.getString("DCT_BMCOLID", "F_BH");
        // When there is no unit in the env, a single space is bound as the unit, not an empty
        // string.
        String UNIT_ID = mdmContext.getParamObject().GetValueByEnvName("UNIT_ID"," ");

        ArrayList valList = new ArrayList();

        // A row is kept when SYS_UNIT_SELECT lists its code for this object id and the current
        // unit.
        String where = "exists( select 1 from " + SYS_UNIT_SELECT + " where OBJ_ID='" + tableName + "' and ZD_BH=" + F_BH + " and UNIT_ID=?)";
        valList.add(UNIT_ID);

        if (dctMetaData != null) {
            // For multi-unit objects the dictionary's own UNIT_ID must also equal the current
            // unit, so the unit is bound a second time.
            String munit = dctMetaData.getDoMetaData().getString("OBJ_MUNIT", "");
            if(munit.equals("1")){
                where += " and UNIT_ID = ?";
                valList.add(UNIT_ID);
            }
        }

        String LoadDict = (String) mdmContext.getValue("LoadDict", "");

        String dctId = dctMetaData.getObjID();
        if (LoadDict != null && LoadDict.length() > 0 && LoadDict.endsWith(dctId)) {
            dctId = LoadDict;
        }

        String selfWhere = mdmContext.getParamObject().GetValueByParamName(dctId + "_MDMSelfWhere", "");
        if (selfWhere.trim().length() > 0) {
            where += " and " + selfWhere;
        }
        valList.addAll((ArrayList) mdmContext.getParamObject().getValue(dctMetaData.getObjID() + "_MDMSelfWhere_ValList", new ArrayList()));


        where += DICTProviderUtils.getDataIncrementSyncCon(mdmContext, valList);


        tableName = getDBAObject(mdmContext.getParamObject(), dctMetaData) + " " + tableName;
        String SQL = DBTools.selectAllSql(tableName, where);

        String selfOrder = mdmContext.getParamObject().GetValueByParamName(dctMetaData.getObjID() + "_MDMSelfOrder", "");
        if (selfOrder.trim().length() > 0) {
            SQL += " ORDER BY " + selfOrder;
        } else {
            String bhc = dctMetaData.getDCT_BMCOLID();
            if (bhc != null && bhc.trim().length() > 0) {
                SQL += " ORDER BY " + dctMetaData.getDCT_BMCOLID();
            }

        }

        Object[] o = new Object[2];
        o[0] = SQL;
        o[1] = valList;
        return o;
    }

    /**
     * 无数据权限、工号查询SQL
     *
     * @return
     */
    protected static Object[] getDICTNULL(DCTMetaData dctMetaData,
                                          MDMContext mdmContext) throws Exception {
        // Default style, also used by every foreign-key load: it adds a unit filter when one
        // applies, the detail, level, self-where, increment-sync and language conditions, and can
        // add paging.
        JParamObject paramObject = mdmContext.getParamObject();
        String levelLimitedSql = paramObject.GetValueByParamName(dctMetaData.getDCT_ID() +"_LEVELWHERE" ,null);
        String isAddLevelLimit = paramObject.GetValueByParamName(
            "ISADDLEVELLIMIT", "1");
        String tableName = dctMetaData.getObjID();

        String UNIT_ID = paramObject.GetValueByEnvName("UNIT_ID","");
        String where = " (1=1) ";

        ArrayList valList = new ArrayList();
        // With no unit in the env, the WHERE starts as " (1=1) " and no value is bound.
        if (UNIT_ID != null && UNIT_ID.trim().length() > 0) {
            // The defaults differ. A UNIT_ID foreign-key column is filtered unless UNIT_FILTER is
            // set to something other than "1", while an F_UNITID column is filtered only when
            // UNIT_FILTER is "1".
            if (isColumnFKey("UNIT_ID", dctMetaData, mdmContext) && "1".equals(paramObject.GetValueByParamName("UNIT_FILTER","1"))) {
                where = "(UNIT_ID=' ' or UNIT_ID=? or UNIT_ID is null)";
                valList.add(UNIT_ID);
            } else if (isColumnDefined("F_UNITID", dctMetaData) &&
                       "1".equals(paramObject.GetValueByParamName("UNIT_FILTER","0"))) {
                where = "(F_UNITID=' ' or F_UNITID=? or F_UNITID is null)";
                valList.add(UNIT_ID);
            }
        }

        String IS_LOADMX = (String) paramObject.getValue("IS_LOADMX", "0");
        if (dctMetaData.isGradDCT() && "1".equals(IS_LOADMX)) {
            String mxCol = dctMetaData.getDCT_MXCOLID();
            where += " and " + tableName + "." + mxCol + "='1'";
        }

        // Foreign-key loads set ISADDLEVELLIMIT to "0", so this level condition is not added to
        // them.
        if (levelLimitedSql != null && "1".equals(isAddLevelLimit)) {
            where += levelLimitedSql;
        }



String LoadDict = (String) mdmContext.getValue("LoadDict", "");

        String dctId = dctMetaData.getObjID();
        if (LoadDict != null && LoadDict.length() > 0 && LoadDict.endsWith(dctId)) {
            dctId = LoadDict;
        }

        String selfWhere = paramObject.GetValueByParamName(dctId + "_MDMSelfWhere", "");
        if (selfWhere.trim().length() > 0) {
            where += " and " + selfWhere;
        }
        valList.addAll((ArrayList) paramObject.getValue(dctMetaData.getObjID() + "_MDMSelfWhere_ValList", new ArrayList()));


        where += DICTProviderUtils.getDataIncrementSyncCon(mdmContext, valList);


        // getAlias may give the table the alias F_<OBJ>, so an exists clause from a
        // self-referencing foreign key can refer to the outer table.
        tableName = getDBAObject(mdmContext.getParamObject(), dctMetaData) + " " + getAlias(paramObject,tableName);

        String mLangWhere = getMLangWhere(mdmContext.getParamObject(), dctMetaData.getDoMetaData());

        where += mLangWhere;

        String SQL = DBTools.selectAllSql(tableName, where);

        String selfOrder = paramObject.GetValueByParamName(dctMetaData.getObjID() + "_MDMSelfOrder", "");
        if (selfOrder.trim().length() > 0) {
            SQL += " ORDER BY " + selfOrder;
        } else {
            String bhc = dctMetaData.getDCT_BMCOLID();
            if (bhc != null && bhc.trim().length() > 0) {
                SQL += " ORDER BY " + dctMetaData.getDCT_BMCOLID();
            }
        }

        //前台分页加了语句去掉分页
        paramObject.SetValueByParamName("ISADDLEVELLIMIT", "1");
        // Same paging as getDICTSJQX: a count query with the same bind values, a zero-based row
        // range, and ALLCOUNT/ALLPAGE on the response object.
        String paging = paramObject.GetValueByParamName("IS_PAGING", "0");
        String zdmc = paramObject.GetValueByParamName("PAGING_DICT", "");
        String IsFkey =  paramObject.GetValueByParamName("IsFkey", "0");
        if (paging.equals("1") && dctMetaData.getObjID().equals(zdmc) && !"1".equals(IsFkey)) {
            int all = 0;
            // 查询SQL
            PreparedStatement pst = null;
            ResultSet rs = null;
            try {
                if(JConvertSql.isSQLServer(mdmContext.getConnection())){
                    //SQL Server 下去掉 ORDER BY 后再统计总数
                    String countSql = SQL.substring(0, SQL.toUpperCase().lastIndexOf(" ORDER ")).replace("*", " COUNT(1) ");
                    pst = mdmContext.getConnection().prepareStatement(countSql);
                }else{
                    pst = mdmContext.getConnection().prepareStatement(SQL.replace("*", " COUNT(1) "));
                }
                // 有参使用
                DBTools.setPreparedValue(pst, valList);
                rs = pst.executeQuery();

                while (rs.next()) {
                    all = rs.getInt(1);
                }
            } finally {
                if (rs != null) {
                    rs.close();
                }
                if (pst != null) {
                    pst.close();
                }
            }
            // 计算分页范围
            int showPage = (Integer) paramObject.getValue("PAGING_START", new Integer(1));
            int showNum = (Integer) paramObject.getValue("PAGING_SHOWNUM", new Integer(15));

            // With the defaults (page 1, 15 rows) the range is 16 to 30.
            int startRowNum = showPage*showNum+1;
            int endRowNum = (showPage+1)*showNum;

            SQL = mdmContext.getConnection().getSQLToolkit().getRangeSql(SQL, startRowNum, endRowNum);

            Map map = new HashMap();
            map.put("ALLCOUNT", all);
            // Ceiling division: 30 rows at 15 per page gives 2 pages, and 31 rows gives 3.
            int i = all % showNum;
            int pagecount = 0;
            if (i == 0) {
                pagecount = all / showNum;
            } else {
                pagecount = (all / showNum) + 1;
            }
            map.put("ALLPAGE", pagecount);
            JResponseObject RO = mdmContext.getResponseObject();
            RO.setResponseMap(map);
        }

        Object[] o = new Object[2];
        o[0] = SQL;
        o[1] = valList;
        return o;
    }

    /**
     * 列是否外键
     */
    public static boolean isColumnFKey(String column,
                                       DCTMetaData dctMetaData, MDMContext mdmContext) throws Exception {
        // A column counts as a foreign key when its definition row has a non-blank COL_FOBJ; an
        // undefined column gives false.
        ESPRowSet rowSet = dctMetaData.getDoMetaData().getColumnDefineRow
                (column);
        if (rowSet == null) {
            return false;
        }
        return rowSet.getStringByTrim("COL_FOBJ", "").length() > 0;
    }

    /**
     * 列是否定义
     */
    public static boolean isColumnDefined(String column,
                                          DCTMetaData dctMetaData) throws
        Exception {
        // True whenever the dictionary's object metadata has a definition row for the column.
        ESPRowSet rowSet = dctMetaData.getDoMetaData().getColumnDefineRow
                (column);
        if (rowSet != null) {
            return true;
        }
        return false;
    }

    /**
     * 将表名称封装为包<br>
     *
     * @param PO
     * @param meta
     * @return
     */
    public static String getDBAObject(JParamObject PO, DCTMetaData meta) {
        // Delegates to DBTools, which works out the name under which the dictionary's table is
        // queried.
        return DBTools.getDBAObject(PO, meta);
    }

    /**
     * 加载帮助数据
     */
    public static EFDataSet loadHelpData(JParamObject PO) throws Exception {
        // Runs the large-dictionary service synchronously for the DCT_ID in the params; without
        // DCT_ID it returns null without any call.
        String dctId = PO.GetValueByParamName("DCT_ID", null);
        if (dctId == null) {
            return null;
        }
        JResponseObject RO = null;

        PO.SetValueByEnvName("ServiceKey", serviceKey);
        PO.SetValueByParamName("DCT_ID", dctId);
        RO = (JResponseObject) EAI.DAL.IOM("BZServiceComponentManager",
                                           "syncRunService", PO);

        // FIND and ISACCURATE are cleared after the call so they do not carry over to later
        // requests that use the same param object.
        PO.SetValueByParamName("FIND", null);
        PO.SetValueByParamName("ISACCURATE", null);

        // The response must be an EFMDMDataModel; only its dictionary dataset is returned.
        EFMDMDataModel obj = (EFMDMDataModel) RO.getResponseObject();
        return obj.getDCTDataSet();
    }

    /**
     * 多语言过滤条件
     *
     * @param PO
     * @param meta
     * @return
     */
    public static String getMLangWhere(JParamObject PO,DOMetaData meta) {
    	// Adds a language filter only for objects whose OBJ_LANG is "1". With no env values the
    	// filter is " and F_LANG = 'zh_CN' ", and single quotes in the env values are doubled.
    	String where = "";
    	String mlang = "0";
        if (meta != null) {
        	mlang = meta.getString("OBJ_LANG", "");
        }
        if (mlang.equals("1")) {
        	String International = PO.GetValueByEnvName("International","zh");
        	String Country = PO.GetValueByEnvName("Country","CN");
        	where = " and F_LANG = '" + (International +"_"+ Country).replace("'", "''") +"' ";
        }
    	return where;
    }

    private static String getAlias(JParamObject PO,String tableName) {
        // F_<table> is returned only during a foreign-key load of a self-referencing column, when
        // FOBJ_SELF and IsFkey are both "1"; otherwise the plain name is used.
        if ("1".equals(PO.GetValueByParamName("FOBJ_SELF", "0"))&& "1".equals(PO.GetValueByParamName("IsFkey", "0"))) {
            return "F_" + tableName;
        }
        return tableName;
    }
}
