/*
 * Builds and runs the query that loads a system relation object, a table pairing codes of two
 * dictionaries, and turns its rows into data sets. processRLGLOBJLoader asks getRLGLOBJSQL for the
 * SQL and bind list. That method calls getDCTWhere, which picks one getDICT* builder by query
 * style; each builder appends an EXISTS clause and pushes its ? values onto the same shared
 * valList in placeholder order. Rows then either go into one flat data set through
 * resultSet2DataSet, or are hung under the master dictionary rows by processRLGLFDICTLoader. State
 * passes through mdmContext: "LoadDict" chooses whose "_MDMSelfWhere" parameter a builder reads,
 * and the optional foreign-key preload rewrites those parameters for the referenced dictionaries.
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
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 系统关联关系(RLGL_ID)辅助类
 */
public class RLGLProvider2Utils {
    /**
     * Every method is static; the constructor holds no state.
     */
    protected RLGLProvider2Utils() {
    }

    /**
     * 构建系统关联关系对象
     *
     * @return
     * @throws Exception
     */
    public static EFDataSet processRLGLOBJLoader(ESPRowSet rlglRowSet, DCTMetaData dctMetaData,
                                                 DCTMetaData rlglDCTMetaData, DOMetaData doMetaData, MDMContext mdmContext, EFMDMDataModel mdmDataModel)
            throws Exception {
        // A value of "1" in parameter <dict>_LOAD (default "0") selects the path that attaches
        // relation rows to already loaded master dictionary rows instead of returning them flat.
        String isLoad = mdmContext.getParamObject().GetValueByParamName(
                dctMetaData.getObjID() + "_LOAD", "0");
        // The data set type comes from parameter <obj>_dataSetType and must parse as an int; a
        // non-numeric value throws NumberFormatException before any SQL is built.
        int dataSetType = Integer.parseInt(mdmContext
                .getParamObject().GetValueByParamName(
                        doMetaData.getObjID() + "_dataSetType", "0"));
        EFDataSet dataSet = EFDataSet.getInstance(doMetaData.getObjID(),
                dataSetType);
        // o[0] is the SQL text and o[1] the ArrayList of bind values in the order of the ? marks
        // in that text.
        Object[] o = getRLGLOBJSQL(rlglRowSet, doMetaData, mdmContext);
        String SQL = (String) o[0];
        // With no SQL there is nothing to query, so the caller gets null rather than an empty data
        // set.
        if (SQL == null) {
            return null;
        }
        PreparedStatement pst = null;
        ArrayList valList = (ArrayList) o[1];
        // RLGLFKEY_DATASET_LOAD = "1" preloads, for each foreign-key column of the relation
        // object, the referenced dictionary rows limited to codes that occur in this relation
        // query, so rows can later be linked to them in setFKey2RowSet.
        String isFkeyLoad = mdmContext.getParamObject()
                .GetValueByParamName("RLGLFKEY_DATASET_LOAD", "0");
        Map<String, EFDataSet> dataSetMap = new HashMap();
        if ("1".equals(isFkeyLoad)) {
            // Keyword positions are searched in an upper-cased copy so case does not matter; the
            // positions are then used to cut the original SQL.
            String sqlStr = SQL.toUpperCase();

            String where = " ";

            String[] columns = doMetaData.getFKeyColIDs();
            if (columns != null) {

                // The FROM ... WHERE body ends before the trailing ORDER BY, or before GROUP BY
                // when that comes first. Example: "SELECT * FROM T WHERE X=? ORDER BY A,B" gives
                // "FROM T WHERE X=?", whose ? marks are why valList is handed on below.
                int ORDER = sqlStr.lastIndexOf("ORDER BY");
                int GROUP = sqlStr.lastIndexOf("GROUP BY");
                int endIndex = ORDER;
                if (ORDER > GROUP && GROUP > -1)
                    endIndex = GROUP;
                // The link joins the foreign-key column, qualified by the relation object id, to
                // the dictionary code inside the existing WHERE; when the SQL selects from a
                // derived table, "FROM (", the link opens with WHERE instead and the column is
                // left unqualified.
                String linkStr = " AND " + doMetaData.getObjID() + ".";
                if (sqlStr.indexOf("FROM (") > -1) { // 查询数据集表含有表连接的情况
                    linkStr = " WHERE ";
                }
                for (int i = 0; i < columns.length; i++) {
                    String column = columns[i];
                    // Columns flagged by parameters as not to be preloaded get no subquery and no
                    // entry in dataSetMap, so setFKey2RowSet leaves them unlinked.
                    if (DICTProviderUtils.checkFkeyNotLoadDataCol(mdmContext.getParamObject(), column))
                        continue;
                    String objId = doMetaData.getFKeyMetaData(column)
                            .getObjID();
                    DCTMetaData fKeyDCTMetaData = (DCTMetaData) MetaDataManager
                            .getInstance("DCTObject").getMetaData(mdmContext, objId);
                    // An optional extra condition from parameter
                    // FKEY_<obj>.<column>_<fkObj>_CONDITION is ANDed just before the EXISTS
                    // closes.
                    String fkeyWhere = mdmContext.getParamObject()
                            .GetValueByParamName(
                                    "FKEY_" + doMetaData.getObjID() + "." + column
                                            + "_" + objId + "_CONDITION", "");
                    // Example: relation R, column F_DW pointing to dictionary DW whose code column
                    // is F_BH, and body "FROM T WHERE X=?" give " exists(select 1 FROM T WHERE X=?
                    // AND R.F_DW=DW.F_BH)", which keeps only DW rows referenced by some relation
                    // row.
                    if (!"".equals(fkeyWhere))
                        fkeyWhere = " AND " + fkeyWhere;
                    where = " exists(select 1 "
                            + SQL.substring(sqlStr.indexOf("FROM"), endIndex)
                            + linkStr + column + "=" + objId + "."
                            + fKeyDCTMetaData.getDCT_BMCOLID() + fkeyWhere
                            + ")";
                    // The dictionary's current self-condition is kept under
                    // <fkObj>_MDMSelfWhere_OLD before being replaced by the subquery above, and
                    // the bind list for its ? marks is stored beside it under
                    // <fkObj>_MDMSelfWhere_ValList.
                    mdmContext.getParamObject().SetValueByParamName(
                            objId + "_MDMSelfWhere_OLD",
                            mdmContext.getParamObject().GetValueByParamName(
                                    objId + "_MDMSelfWhere", ""));
                    mdmContext.getParamObject().SetValueByParamName(
                            objId + "_MDMSelfWhere", where);
                    mdmContext.getParamObject().setValue(
                            objId + "_MDMSelfWhere_ValList", valList); // 查询场景条件对应的值列表
                    // The key <fkObj>_<column> is the same key setFKey2RowSet uses to find the
                    // preloaded set, so two columns pointing at one dictionary get separate
                    // entries.
                    dataSetMap.put(
                            objId + "_" + column,
                            RLGLProviderUtils.getFKeyDICTData(fKeyDCTMetaData,
                                    mdmContext,
                                    DICTProviderUtils.isMultiPrimeKey_Fkey(doMetaData, column))); // 加载外键档案数据
                }
            }

        }
        try {
            // The statement is closed in the finally block; its ResultSet is read by exactly one
            // of the two branches below.
            pst = mdmContext.getConnection().prepareStatement(SQL);
            DBTools.setPreparedValue(pst, valList);
            ResultSet resultSet = pst.executeQuery();

            // The two code columns of the relation default to ZDXM_BH1 and ZDXM_BH2; they are
            // published on mdmDataModel and form the two-part prime key, so a master code paired
            // with a second code identifies a row.
            String MColID = rlglRowSet.getString("DCT_BMCOL1", "ZDXM_BH1");
            String FColID = rlglRowSet.getString("DCT_BMCOL2", "ZDXM_BH2");
            mdmDataModel.putString("DCT_BMCOL1", MColID);
            mdmDataModel.putString("DCT_BMCOL2", FColID);
            dataSet.setPrimeKey(new String[]{MColID, FColID});
            // When loading is on and the relation's dictionary differs from dctMetaData, rows go
            // under the master rows held in mdmDataModel, and the returned dataSet keeps its key
            // but receives no rows.
            if ("1".equals(isLoad) && !dctMetaData.getObjID().equals(rlglDCTMetaData.getObjID())) {
                processRLGLFDICTLoader(rlglRowSet, dctMetaData, rlglDCTMetaData, doMetaData, mdmContext, mdmDataModel, resultSet, dataSetMap);
            } else {
                // The preload map is attached first because setFKey2RowSet reads it back through
                // dataSet.getDataSetMap().
                dataSet.setDataSetMap(dataSetMap);
                resultSet2DataSet(resultSet, dataSet, doMetaData, dataSetMap, mdmContext);
            }
            resultSet.close();

        } finally {
            if (pst != null)
                pst.close();
        }

        return dataSet;
    }

    /**
     * RESULTSET2DATASET 结果集转换成数据集
     *
     * @param resultSet
     * @param dataSet
     * @param doMetaData
     * @throws Exception
     */
    public static void resultSet2DataSet(ResultSet resultSet, EFDataSet dataSet,
                                         DOMetaData doMetaData, Map<String, EFDataSet> dataSetMap, MDMContext mdmContext)
            throws Exception {
        // BAK_PrimaryKeyValue defaults to "1", so the key-column backup runs unless the parameter
        // is set to something else.
        boolean isPrimaryKeyBak = ("1".equals(mdmContext
                .getParamObject().GetValueByParamName(
                        "BAK_PrimaryKeyValue", "1")));
        String[] keyColumns = doMetaData.getKEYColumnIDs();
        ESPRowSet rowSet = null;
        // Each result row becomes a new row set; it is inserted before foreign keys are linked and
        // indexed last, after its columns are filled.
        while (resultSet.next()) {
            rowSet = EFRowSet.getInstance();
            // Only the columns described by doMetaData are copied from the current result row.
            rowSet = DataSetUtils.resultSet2RowSet(resultSet, rowSet, true,
                    doMetaData.getColumns());
            if (isPrimaryKeyBak) {
                DataSetUtils.resultSet2RowSetBak((EFRowSet) rowSet,
                        keyColumns);
            }
            dataSet.insertRowSet(rowSet);
            setFKey2RowSet(doMetaData, resultSet, dataSet, rowSet, mdmContext);
            dataSet.buildPrimeKeyIndex(rowSet); // 建立主键值索引以加快检索效率

        }
    }

    /**
     * SETFKEY2ROWSET 设置外键到RowSet对象中
     *
     * @param doMetaData
     * @param resultSet
     * @param rowSet
     * @param mdmContext
     * @throws Exception
     */
    static void setFKey2RowSet(DOMetaData doMetaData, ResultSet resultSet,
                               EFDataSet dataSet, ESPRowSet rowSet, MDMContext mdmContext)
            throws Exception {
        // 处理外键关系
        String[] columns = doMetaData.getFKeyColIDs();
        // With no foreign-key columns there is nothing to link.
        if (columns != null) {
            for (int i = 0; i < columns.length; i++) {
                String column = columns[i];
                resultSet.getString(column);
                // Each foreign-key column names a dictionary object; that dictionary's name column
                // (DCT_MCCOLID) supplies the display name copied below.
                String objId = doMetaData.getFKeyMetaData(column).getObjID();
                DCTMetaData FKeyDCTMetaData = (DCTMetaData) MetaDataManager
                        .getInstance("DCTObject").getMetaData(mdmContext, objId);
                String MCCOLID = FKeyDCTMetaData.getDCT_MCCOLID();

                // Linking happens only when dataSet carries a preloaded set under
                // <fkObj>_<column>; otherwise the row is left untouched.
                if (dataSet != null) {
                    Map<String, EFDataSet> fkeyDs = dataSet.getDataSetMap();
                    if (fkeyDs != null && fkeyDs.get(objId + "_" + column) != null) {
                        // The lookup key is built from the current result row and returned as an
                        // array, so a key with several parts can be matched.
                        String[] fkeyPrimeValues = DICTProviderUtils.getFKEY_PRIME_VALUES(doMetaData, resultSet, column);
                        ESPRowSet fkeyRowSet = fkeyDs.get(objId + "_" + column)
                                .getRowSet(fkeyPrimeValues);

                        // The row link is set even when no dictionary row matches (a null link),
                        // but the name is set only on a match, read from the name column with ""
                        // as default.
                        rowSet.setID2RowSet(objId, column, fkeyRowSet); // 设置外键行对象
                        if (fkeyRowSet != null) {
                            String MCCOLValue = fkeyRowSet.getString(MCCOLID,
                                    "");
                            rowSet.setID2Name(objId, column, MCCOLValue); // 设置外键名称
                        }
                    } // 到这里逻辑属于外键单独加载
                }
            }
        }
    }


    /**
     * 加载系统关系中的档案关系数据
     *
     * @param rlglRowSet
     * @param dctMetaData
     * @param rlglDCTMetaData
     * @param doMetaData
     * @param mdmContext
     * @param mdmDataModel
     * @param resultSet
     * @throws SQLException
     * @throws Exception
     */
    private static void processRLGLFDICTLoader(ESPRowSet rlglRowSet, DCTMetaData dctMetaData, DCTMetaData rlglDCTMetaData, DOMetaData doMetaData, MDMContext mdmContext, EFMDMDataModel mdmDataModel, ResultSet resultSet, Map dataSetMap) throws SQLException, Exception {
        // Same backup switch and default as in resultSet2DataSet.
        boolean isPrimaryKeyBak = ("1".equals(mdmContext
                .getParamObject().GetValueByParamName(
                        "BAK_PrimaryKeyValue", "1")));
        String[] keyColumns = doMetaData.getKEYColumnIDs();
        // The same column defaults as processRLGLOBJLoader are used, so the sub data sets get the
        // same key; RLGL_ID defaults to "RLGL" and prefixes the back-links on second-dictionary
        // rows.
        String MColID = rlglRowSet
                .getString("DCT_BMCOL1", "ZDXM_BH1");
        String FColID = rlglRowSet
                .getString("DCT_BMCOL2", "ZDXM_BH2");
        String RLGL_ID = rlglRowSet
                .getString("RLGL_ID", "RLGL");
        // When both sides are the same dictionary, the master rows are taken from mdmDataModel
        // under "M_" + id, mirroring the "M_" prefix getRLGLOBJSQL gives LoadDict for a
        // self-relation.
        String M_DCT_ID = rlglDCTMetaData.getObjID();
        if (M_DCT_ID.equals(dctMetaData.getObjID())) {
            M_DCT_ID = "M_" + M_DCT_ID;
        }
        // Both data sets must already be loaded in mdmDataModel and indexed by a single code,
        // since rows are looked up with one-element keys.
        EFDataSet MDataSet = mdmDataModel.getDataSet(M_DCT_ID);
        EFDataSet FDataSet = mdmDataModel.getDataSet(dctMetaData.getObjID());

        ESPRowSet MFRowSet;
        EFDataSet MFDataSet;
        EFDataSet dctFDataSet;

        while (resultSet.next()) {
            // The master code is trimmed before lookup; relation rows whose master row is not
            // loaded are dropped.
            String MBH = resultSet.getString(MColID).trim();
            ESPRowSet MRowSet = MDataSet.getRowSet(new String[]{MBH});
            if (MRowSet == null) {
                continue;
            }
            MFRowSet = EFRowSet.getInstance();
            DataSetUtils.resultSet2RowSet(resultSet,
                    MFRowSet, doMetaData.getColumns());
            if (isPrimaryKeyBak) {
                DataSetUtils.resultSet2RowSetBak((EFRowSet) MFRowSet,
                        keyColumns);
            }

            // Each master row keeps its own relation rows in a sub data set named after the
            // relation object, created on first use with the same two-column key.
            MFDataSet = MRowSet.getDataSet(doMetaData.getObjID());
            if (MFDataSet == null) { // 关联关系中的M子表
                MFDataSet = EFDataSet.getInstance(doMetaData.getObjID());
                MFDataSet
                        .setPrimeKey(new String[]{MColID, FColID});
                // The preload map is put on MDataSet because that is the set passed to
                // setFKey2RowSet just below; MDataSet is the same for every row, so setting it on
                // first creation is enough.
                MDataSet.setDataSetMap(dataSetMap);
                MRowSet.setDataSet(doMetaData.getObjID(), MFDataSet);
            }

            setFKey2RowSet(doMetaData, resultSet, MDataSet, MFRowSet, mdmContext);

            if (MFDataSet != null) {
                // The relation row is added to the master's sub set before the second code is
                // checked, so it stays there even when the second dictionary row is missing.
                MFDataSet.addRowSet(MFRowSet);
            }
            ESPRowSet FRowSet = null;

            // Rows whose second code is not in FDataSet stop here: no second row is attached, and
            // no cross-links or copied code and name are set.
            String FBH = resultSet.getString(FColID).trim();
            FRowSet = FDataSet.getRowSet(new String[]{FBH});
            if (FRowSet == null) {
                continue;
            }

            // The master row also collects the matched second-dictionary rows in a sub data set
            // named after dctMetaData's object.
            dctFDataSet = MRowSet.getDataSet(dctMetaData.getObjID());
            if (dctFDataSet == null) {
                dctFDataSet = EFDataSet.getInstance(dctMetaData
                        .getObjID());
                dctFDataSet.setPrimeKey(new String[]{MColID,
                        FColID});
                MRowSet.setDataSet(dctMetaData.getObjID(),
                        dctFDataSet);
            }
            if (dctFDataSet != null) {
                dctFDataSet.addRowSet(FRowSet);
            }
            // The second row reaches this relation row under RLGL_ID.<master code>, e.g.
            // "RLGL.0101", so it can hold one link per master; the relation row reaches both ends
            // under each dictionary id and under the fixed keys _dependMDCT_ITEM_ and
            // _dependDCT_ITEM_.
            FRowSet.setExtRowSet(RLGL_ID + "." + MBH, MFRowSet);

            MFRowSet.setExtRowSet(rlglDCTMetaData.getObjID(), MRowSet);
            MFRowSet.setExtRowSet("_dependMDCT_ITEM_", MRowSet);
            MFRowSet.setExtRowSet(dctMetaData.getObjID(), FRowSet);
            MFRowSet.setExtRowSet("_dependDCT_ITEM_", FRowSet);
            String FMC_COL_ID = dctMetaData.getDCT_MCCOLID();
            String FBM_COL_ID = dctMetaData.getDCT_BMCOLID();

            // The second row's code and name are copied onto the relation row under the
            // dictionary's own column ids; a missing value is stored as null.
            String FMC = FRowSet.getString(FMC_COL_ID, null);
            String FBM = FRowSet.getString(FBM_COL_ID, null);
            MFRowSet.putString(FBM_COL_ID, FBM);
            MFRowSet.putString(FMC_COL_ID, FMC);
        }
    }

    /**
     * GETRLGLOBJ
     *
     * @param rlglRowSet
     * @param mdmContext
     * @return
     * @throws Exception
     */
    protected static Object[] getRLGLOBJSQL(ESPRowSet rlglRowSet,
                                            DOMetaData doMetaData, MDMContext mdmContext) throws Exception {
        String SQL = null;

        // The DBA object name of the relation object is both the FROM table and the table that the
        // builders' EXISTS subqueries correlate to.
        String tableName = DBTools.getDBAObject(mdmContext.getParamObject(),
                doMetaData.getObjID());

        // RLGL_YEAR "01" marks a relation kept per fiscal year; the year used is the first four
        // characters of the LoginDate environment value.
        String RLGL_YEAR = rlglRowSet.getString("RLGL_YEAR", "00");
        String UNIT_ID = mdmContext.getParamObject().GetValueByEnvName(
                "UNIT_ID", " ");
        // A non-empty DCT_BMCOL1_BH parameter pins the query to one master code.
        String DCT_BMCOL1_BH = mdmContext.getParamObject()
                .GetValueByParamName("DCT_BMCOL1_BH", "");
        String dictId1 = rlglRowSet.getString("DCT_ID1", "");
        String dictId2 = rlglRowSet.getString("DCT_ID2", "");
        // Values are appended in the same order as their ? marks. Example: UNIT_ID U1, no year,
        // DCT_BMCOL1_BH A01 give " (UNIT_ID=' ' or UNIT_ID=? or UNIT_ID is null) and ZDXM_BH1 = ?"
        // with [U1, A01], and the builders' values follow.
        ArrayList valList = new ArrayList();
        String where = " 1=1 ";
        // The unit filter is skipped when either dictionary is SYS_UNITS; otherwise rows shared by
        // all units (blank or null UNIT_ID) or owned by the login unit pass.
        if (!(dictId1.equals("SYS_UNITS") || dictId2.equals("SYS_UNITS"))) {
            where = " (UNIT_ID=' ' or UNIT_ID=? or UNIT_ID is null)";
            valList.add(UNIT_ID);
        }
        if ("01".equals(RLGL_YEAR)) {
            String F_KJND = mdmContext.getParamObject()
                    .GetValueByEnvName("LoginDate").substring(0, 4);
            where += " and F_KJND=?";
            valList.add(F_KJND);
        }

        String MColID = rlglRowSet
                .getString("DCT_BMCOL1", "ZDXM_BH1");
        String FColID = rlglRowSet
                .getString("DCT_BMCOL2", "ZDXM_BH2");
        if (!"".equals(DCT_BMCOL1_BH)) {
            where = where + " and " + MColID + " = ?";
            valList.add(DCT_BMCOL1_BH);
        }
        // Editing mode is set by DCT_ID_MASTER "1" (master) or a non-blank DCT2_ID (detail); in it
        // only the first dictionary restricts the rows.
        boolean isEditRLGL = "1".equals(mdmContext.getParamObject()
                .GetValueByParamName("DCT_ID_MASTER", "0"))// 主表
                || mdmContext.getParamObject().GetValueByParamName("DCT2_ID", "")
                .trim().length() > 0;// 从表
        // LoadDict tells the builders whose <id>_MDMSelfWhere to read; for a self-relation outside
        // editing the master side reads "M_<id>_MDMSelfWhere", because the builders accept any
        // LoadDict that ends with the dictionary id.
        if (!isEditRLGL && dictId1.equals(dictId2)) {
            mdmContext.setValue("LoadDict", "M_" + dictId1);
        } else {
            mdmContext.setValue("LoadDict", dictId1);
        }
        // getDCTWhere appends its own values to valList, so this call must come after the fixed
        // conditions above and before the second dictionary's.
        String dctWhere = getDCTWhere(mdmContext, dictId1, tableName, MColID,
                valList);
        where = where + " AND " + dctWhere;
        if (!isEditRLGL) {
            mdmContext.setValue("LoadDict", dictId2);
            dctWhere = getDCTWhere(mdmContext, dictId2, tableName, FColID,
                    valList);
            // LoadDict is cleared after the second dictionary; in editing mode it is left at
            // dictId1.
            mdmContext.setValue("LoadDict", "");
            where = where + " AND " + dctWhere;
        }

        // A self-condition for the relation object itself is appended as raw SQL with no bind
        // values.
        String selfWhere = mdmContext.getParamObject().GetValueByParamName(
                doMetaData.getObjID() + "_MDMSelfWhere", "");
        if (!"".equals(selfWhere.trim())) {
            where = where + " AND " + selfWhere;
        }
        String fields = "*";
        String selfOrder = mdmContext.getParamObject().GetValueByParamName(
                doMetaData.getObjID() + "_MDMSelfOrder", "");
        // A custom order replaces the default ORDER BY master code, second code;
        // processRLGLOBJLoader locates this ORDER BY text when it cuts the FROM body.
        if (!"".equals(selfOrder.trim())) {
            where = where + " order by " + selfOrder;
        } else {
            where = where + " order by " + MColID + "," + FColID;
        }
        SQL = DBTools.selectSql(tableName, fields, where);
        Object[] o = new Object[2];
        o[0] = SQL;
        o[1] = valList;
        return o;
    }

    /**
     * getDCTWhere 获取档案条件
     *
     * @param mdmContext
     * @param dctId
     * @param rlglObjId
     * @param rlglDctBhId
     * @return
     * @throws Exception
     */
    protected static String getDCTWhere(MDMContext mdmContext, String dctId, String rlglObjId, String rlglDctBhId, ArrayList valList)
            throws Exception {
        // Loads the dictionary metadata for dctId and lets DICTProviderUtils decide its query
        // style.
        DCTMetaData dctMetaData = (DCTMetaData) MetaDataManager
                .getInstance("DCTObject").getMetaData(mdmContext, dctId);
        int queryStyle = DICTProviderUtils.getQueryStype(dctMetaData, mdmContext);
        return getDICTSQL(dctMetaData, mdmContext, queryStyle, rlglObjId, rlglDctBhId, valList);

    }

    /**
     * GETDICTSQL 根据不同的场景,设置基础档案的SQL条件语句
     *
     * @param dctMetaData
     * @param mdmContext
     * @param queryStyle
     * @param rlglObjId
     * @param rlglDctCol
     * @param valList
     * @return
     * @throws Exception
     */
    protected static String getDICTSQL(DCTMetaData dctMetaData,
                                       MDMContext mdmContext, int queryStyle, String rlglObjId,
                                       String rlglDctCol, ArrayList valList) throws Exception {
        String SQLWhere = null;
        // Style picks the visibility rule: 0 none, 1 level permission, 2 organisation, 18
        // organisation foreign key, 4 applicable unit; any other style returns null. Each builder
        // returns " EXISTS ( select ... AND <dict>.<code> = <rlglObjId>.<rlglDctCol> ) ",
        // correlating the dictionary row to the relation column.
        switch (queryStyle) {
            case 0: // 无权限
                SQLWhere = getDICTNULL(dctMetaData, mdmContext, rlglObjId,
                        rlglDctCol, valList);
                break;
            case 1: // 级权限 既满足上级权限，也满足数据类型权限，也满足按人分权
                // SJQX_STYLE defaults to "1", choosing getDICTSJQX2; any other value uses
                // getDICTSJQX.
                if ("1".equals(mdmContext.getParamObject()
                        .GetValueByParamName("SJQX_STYLE", "1"))) {
                    // 用来控制关联关系,显示哪个档案.是根据conf表中的权限,还是根据管控授权表中的权限进行控制的
                    SQLWhere = getDICTSJQX2(dctMetaData, mdmContext, rlglObjId,
                            rlglDctCol, valList);
                } else {
                    SQLWhere = getDICTSJQX(dctMetaData, mdmContext, rlglObjId,
                            rlglDctCol, valList);
                }
                break;
            case 2: // 组织机构
                SQLWhere = getDICTZZJG(dctMetaData, mdmContext, rlglObjId,
                        rlglDctCol, valList);
                break;
            case 18: // 组织机构fkey档案
                SQLWhere = getDICTZZJG_FKEY(dctMetaData, mdmContext, rlglObjId,
                        rlglDctCol, valList);
                break;
            case 4: // 适用档案
                SQLWhere = getDICTSYDW(dctMetaData, mdmContext, rlglObjId,
                        rlglDctCol, valList);
                break;
        }
        return SQLWhere;
    }

    /**
     * GETSQLWHERE 新的数据权限处理
     *
     * @param dctMetaData
     * @param mdmContext
     * @param rlglObjId
     * @param rlglDctCol
     * @return
     */
    protected static String getDICTSJQX2(DCTMetaData dctMetaData,
                                         MDMContext mdmContext, String rlglObjId, String rlglDctCol,
                                         ArrayList valList) throws Exception {
        // Permission rows come from the table named by DCT_QXCOLID, joined as QX; a code is
        // visible when QX grants it to the user directly or to a role listed for the user in
        // BSUSERROLE.
        String tableName = dctMetaData.getObjID();
        // 新的权限管控表授权根据档案SYS_DCT_CONF->字段QXBH(权限分类代码),关联SYS_DCT_QX(权限)
        String sjqxName = dctMetaData.getDCT_QXCOLID();
        String BSUSERROLE = DBTools.getDBAObject(
                mdmContext.getParamObject(), "BSUSERROLE");

        String F_BH = dctMetaData.getDCT_BMCOLID();
        String F_ZGBH = mdmContext.getParamObject().GetValueByEnvName(
                "UserName");// 成员编号
        String UserUNIT_ID = mdmContext.getParamObject().GetValueByEnvName(
                "UserUNIT_ID");

        // The permission category comes from parameter <table>_QXBH, falling back to the
        // dictionary's QXBH setting when blank.
        String QXBH = (String) (mdmContext.getParamObject().getValue(
                tableName + "_QXBH", ""));
        if (QXBH == null || "".equals(QXBH.trim())) { // 参数中未指定时从档案配置中获取权限类别
            QXBH = dctMetaData.getSYS_DCT_CST("QXBH", tableName);
        }

        String field = dctMetaData.getDCT_ID() + "."
                + dctMetaData.getDCT_BMCOLID();
        String table = DICTProvider2Utils.getDBAObject(
                mdmContext.getParamObject(), dctMetaData) + " " + tableName
                + "," + sjqxName + " QX";

        boolean useAudit = ParameterManager.getDefault().isUseLimitAudit();

        String where = "QX.F_QXBH = ? and " + tableName + "." + F_BH
                + " = QX.F_SJBH";
        // Graded dictionaries match by prefix, so a grant on code 01 also covers 0101 and 010203.
        if (dctMetaData.isGradDCT()) {
            where = "QX.F_QXBH = ? and " + tableName + "." + F_BH
                    + " like QX.F_SJBH ||'%'";
        }
        // Binds in placeholder order: category, user, user again, then the unit or user for the
        // SYS_UNITS and BSUSER cases.
        valList.add(QXBH);
        // Audit adds only literal F_SH = '1' checks, no bind values.
        if (useAudit) {
            where += " and QX.F_SH = '1'";
        }
        where += " and ( QX.F_ZGBH = ? ";
        valList.add(F_ZGBH);
        where += " OR exists(select 1 from " + BSUSERROLE + " where F_ZGBH = ?"
                + " and QX.F_ZGBH = F_ROLECODE";
        valList.add(F_ZGBH);
        if (useAudit) {
            where += " and F_SH = '1'";
        }
        where += " ) )";
        // The login unit's own row stays visible in the units dictionary, and the user's own row
        // in the user dictionary, whatever the grants.
        if ("SYS_UNITS".equals(dctMetaData.getDCT_ID())) {
            where = "(" + where + ") or SYS_UNITS.UNIT_ID = ? ";
            valList.add(UserUNIT_ID);
        }
        if ("BSUSER".equals(dctMetaData.getDCT_ID())) {
            where = "(" + where + ") or BSUSER.F_ZGBH = ? ";
            valList.add(F_ZGBH);
        }
        // A LoadDict ending with this dictionary id, such as M_<id> for a self-relation, redirects
        // the self-condition lookup to that name.
        String LoadDict = (String) mdmContext.getValue("LoadDict", "");
        String dctId = dctMetaData.getObjID();
        if (LoadDict != null && LoadDict.length() > 0
                && LoadDict.endsWith(dctId))
            dctId = LoadDict;
        String selfWhere = mdmContext.getParamObject().GetValueByParamName(
                dctId + "_MDMSelfWhere", "");
        if (selfWhere.trim().length() > 0) {
            where = "(" + where + ") and " + selfWhere;
        }
        // The permission query becomes a correlated EXISTS on the relation column.
        String SQL = "select " + field + " from " + table + " where (" + where + ")";
        String sqlWhere = " EXISTS ( " + SQL + " AND "
                + dctMetaData.getDCT_ID() + "." + dctMetaData.getDCT_BMCOLID()
                + " = " + rlglObjId + "." + rlglDctCol + " ) ";
        return sqlWhere;
    }

    /**
     * GETDICTSJQX 设置按档案的级权限条件
     *
     * @param dctMetaData
     * @param mdmContext
     * @param rlglObjId
     * @param rlglDctCol
     * @return
     * @throws Exception
     */
    protected static String getDICTSJQX(DCTMetaData dctMetaData,
                                        MDMContext mdmContext, String rlglObjId, String rlglDctCol,
                                        ArrayList valList) throws Exception {
        // Same rule as getDICTSJQX2 with the category test after the code match; bind order is
        // again category, user, user, then unit or user.
        String tableName = dctMetaData.getObjID();
        String sjqxName = dctMetaData.getDCT_QXCOLID();
        String BSUSERROLE = DBTools.getDBAObject(
                mdmContext.getParamObject(), "BSUSERROLE");

        String F_BH = dctMetaData.getDCT_BMCOLID();
        String F_ZGBH = mdmContext.getParamObject().GetValueByEnvName(
                "UserName");// 成员编号
        String UserUNIT_ID = mdmContext.getParamObject().GetValueByEnvName(
                "UserUNIT_ID");

        String QXBH = (String) (mdmContext.getParamObject().getValue(
                tableName + "_QXBH", ""));
        if (QXBH == null || "".equals(QXBH.trim())) {
            QXBH = dctMetaData.getSYS_DCT_CST("QXBH", tableName);
        }

        String field = dctMetaData.getDCT_ID() + "."
                + dctMetaData.getDCT_BMCOLID();
        String table = DICTProviderUtils.getDBAObject(
                mdmContext.getParamObject(), dctMetaData) + " " + tableName
                + "," + sjqxName + " QX";

        boolean useAudit = ParameterManager.getDefault().isUseLimitAudit();

        String where = "(" + tableName + "." + F_BH
                + " = QX.F_SJBH and QX.F_QXBH=? ";
        // Graded dictionaries match by code prefix here too.
        if (dctMetaData.isGradDCT()) {// 有级次
            where = "(" + tableName + "." + F_BH
                    + " like QX.F_SJBH ||'%' and QX.F_QXBH=?";
        }
        valList.add(QXBH);
        if (useAudit) {
            where += " and QX.F_SH = '1'";
        }
        where += " and (QX.F_ZGBH=? or EXISTS (select 1 from ";
        valList.add(F_ZGBH);
        where += BSUSERROLE + " where F_ZGBH=? and QX.F_ZGBH=F_ROLECODE";
        valList.add(F_ZGBH);
        where += " AND F_ROLECODE = QX.F_ZGBH ";
        if (useAudit) {
            where += " and F_SH = '1'";
        }
        where += " ) ";
        where += "  ))";
        // The unit's own row and the user's own row are ORed in after the grant test.
        if ("SYS_UNITS".equals(dctMetaData.getDCT_ID())) {
            where += " or SYS_UNITS.UNIT_ID =? ";
            valList.add(UserUNIT_ID);
        }
        if ("BSUSER".equals(dctMetaData.getDCT_ID())) {
            where += " or BSUSER.F_ZGBH = ? ";
            valList.add(F_ZGBH);
        }
        String LoadDict = (String) mdmContext.getValue("LoadDict", "");
        String dctId = dctMetaData.getObjID();
        if (LoadDict != null && LoadDict.length() > 0
                && LoadDict.endsWith(dctId))
            dctId = LoadDict;
        String selfWhere = mdmContext.getParamObject().GetValueByParamName(
                dctId + "_MDMSelfWhere", "");
        if (selfWhere.trim().length() > 0) {
            where = "(" + where + ") and " + selfWhere;
        }
        String SQL = "select " + field + " from " + table + " where (" + where + ")";
        String sqlWhere = " EXISTS ( " + SQL + " AND "
                + dctMetaData.getDCT_ID() + "." + dctMetaData.getDCT_BMCOLID()
                + " = " + rlglObjId + "." + rlglDctCol + " ) ";
        return sqlWhere;
    }

    /**
     * GETDICTZZJG 设置按组织机构条件
     *
     * @param dctMetaData
     * @param mdmContext
     * @param rlglObjId
     * @param rlglDctCol
     * @return
     * @throws Exception
     */
    protected static String getDICTZZJG(DCTMetaData dctMetaData,
                                        MDMContext mdmContext, String rlglObjId, String rlglDctCol,
                                        ArrayList valList) throws Exception {
        String tableName = DICTProviderUtils.getDBAObject(
                mdmContext.getParamObject(), dctMetaData)
                + " "
                + dctMetaData.getObjID();
        String UNIT_ID = mdmContext.getParamObject().GetValueByEnvName(
                "UNIT_ID", "");
        // The cross-reference table name is looked up in the dictionary's ACJGSZ settings by login
        // unit, unit dictionary and dictionary; without an entry it defaults to <dict>_XY_<unit>.
        EFDataSet dataSet = dctMetaData.getACJGSZ();
        ESPRowSet rowSet = dataSet
                .getRowSet(new String[]{UNIT_ID,
                        mdmContext.getBIZMetaData().getUNIT_DCT(),
                        dctMetaData.getObjID()});
        String xyTable = rowSet == null ? "" : rowSet.getString("XY_DCT", "");
        if (xyTable.trim().length() == 0) {
            xyTable = dctMetaData.getObjID() + "_XY_" + UNIT_ID;
        }
        xyTable = DBTools.getDBAObject(mdmContext.getParamObject(), xyTable);

        String ZZJG = mdmContext.getBIZMetaData().getUNIT_DCT();
        // The organisation code comes from the parameter named after the unit dictionary, else
        // from the environment value of that name.
        String ZZJG_BH = mdmContext.getParamObject().GetValueByParamName(ZZJG,
                null);
        if (ZZJG_BH == null || ZZJG_BH.trim().length() == 0)
            ZZJG_BH = mdmContext.getParamObject().GetValueByEnvName(ZZJG);
        String F_BH = dctMetaData.getObjID()
                + "."
                + dctMetaData.getDCT_BMCOLID();
        // Cross-reference rows map organisation codes ZX_BM to dictionary codes XY_BM; an
        // organisation matches when it is below or above the current one. Example: code 0102 binds
        // "0102%" and "0102", matching ZX_BM 010203 and 01 but not 0201.
        String where = "exists(select 1 from " + xyTable
                + " where (ZX_BM like ? or ? like ZX_BM||'%') and XY_BM="
                + F_BH + ")";
        valList.add(ZZJG_BH + "%");
        valList.add(ZZJG_BH);
        // Only the first applicable scope filter is added: code-split, then unit-split, then a
        // UNIT_ID foreign key; each adds one value.
        if (dctMetaData.getDoMetaData().isOBJ_MCODE()) {
            where += " and (CODE_ID = ' ' or CODE_ID = ? or CODE_ID is null)";
            valList.add(ZZJG_BH);
        } else if (dctMetaData.getDoMetaData().isOBJ_MUNIT()) {
            where += " and (UNIT_ID = ' ' or UNIT_ID = ? or UNIT_ID is null)";
            valList.add(UNIT_ID);
        } else if (DICTProviderUtils.isColumnFKey("UNIT_ID", dctMetaData,
                mdmContext)) {
            where += " and (UNIT_ID = ' ' or UNIT_ID = ? or UNIT_ID is null)";
            valList.add(UNIT_ID);
        }
        String LoadDict = (String) mdmContext.getValue("LoadDict", "");
        String dctId = dctMetaData.getObjID();
        if (LoadDict != null && LoadDict.length() > 0
                && LoadDict.endsWith(dctId)) {
            dctId = LoadDict;
        }
        String selfWhere = mdmContext.getParamObject().GetValueByParamName(
                dctId + "_MDMSelfWhere", "");
        if (selfWhere.trim().length() > 0) {
            where += " and " + selfWhere;
        }
        String SQL = DBTools.selectAllSql(tableName, where);

        String sqlWhere = " EXISTS ( " + SQL + " AND "
                + dctMetaData.getDCT_ID() + "." + dctMetaData.getDCT_BMCOLID()
                + " = " + rlglObjId + "." + rlglDctCol + " ) ";

        return sqlWhere;
    }

    /**
     * 组织机构档案FKEY（组织机构本身FKEY,或档案地部门FKEY）
     *
     * @param dctMetaData
     * @param mdmContext
     * @param rlglObjId
     * @param rlglDctCol
     * @return
     * @throws Exception
     */
    protected static String getDICTZZJG_FKEY(DCTMetaData dctMetaData,
                                              MDMContext mdmContext, String rlglObjId, String rlglDctCol,
                                              ArrayList valList) throws Exception {
        String tableName = DICTProviderUtils.getDBAObject(
                mdmContext.getParamObject(), dctMetaData)
                + " "
                + dctMetaData.getObjID();
        String UNIT_ID = mdmContext.getParamObject().GetValueByEnvName(
                "UNIT_ID");
        DBTools.getDBAObject(mdmContext.getParamObject(),
                dctMetaData.getObjID() + "_XY_" + UNIT_ID);

        // COL_ID is the dictionary column referencing the unit dictionary; rows pass when it
        // starts with the current organisation code, so 01 matches 01 and 0102.
        String UNIT_DCT = mdmContext.getBIZMetaData().getUNIT_DCT();
        dctMetaData.getFKeyDCTMetaData(UNIT_DCT);

        String COL_ID = dctMetaData.getDoMetaData().getColIDByFKEYObj(UNIT_DCT);

        // Same organisation code lookup as getDICTZZJG.
        String ZZJG_BH = mdmContext.getParamObject().GetValueByParamName(UNIT_DCT,
                null);
        if (ZZJG_BH == null || ZZJG_BH.trim().length() == 0)
            ZZJG_BH = mdmContext.getParamObject().GetValueByEnvName(UNIT_DCT);

        String where = "(" + COL_ID + " like ?)";
        valList.add(ZZJG_BH + "%");

        String LoadDict = (String) mdmContext.getValue("LoadDict", "");
        String dctId = dctMetaData.getObjID();
        if (LoadDict != null && LoadDict.length() > 0
                && LoadDict.endsWith(dctId)) {
            dctId = LoadDict;
        }
        // 追加参数中设置的自定义条件
        String selfWhere = mdmContext.getParamObject().GetValueByParamName(
                dctId + "_MDMSelfWhere", "");
        if (selfWhere.trim().length() > 0) {
            where += " and " + selfWhere;
        }
        String SQL = DBTools.selectAllSql(tableName, where);
        String sqlWhere = " EXISTS ( " + SQL + " AND "
                + dctMetaData.getDCT_ID() + "." + dctMetaData.getDCT_BMCOLID()
                + " = " + rlglObjId + "." + rlglDctCol + " ) ";
        return sqlWhere;
    }

    /**
     * GETDICTSYDW 设置按适用单位条件
     *
     * @param dctMetaData
     * @param mdmContext
     * @param rlglObjId
     * @param rlglDctCol
     * @return
     * @throws Exception
     */
    protected static String getDICTSYDW(DCTMetaData dctMetaData,
                                        MDMContext mdmContext, String rlglObjId, String rlglDctCol,
                                        ArrayList valList) throws Exception {
        String tableName = dctMetaData.getObjID();
        // SYS_UNIT_SELECT lists, per object id and unit, which dictionary codes the unit may use;
        // the dictionary id is embedded as a literal and only the unit is bound.
        String SYS_UNIT_SELECT = DBTools.getDBAObject(mdmContext.getParamObject(), "SYS_UNIT_SELECT");
        String F_BH = dctMetaData.getString("DCT_BMCOLID", "F_BH");
        String UNIT_ID = mdmContext.getParamObject().GetValueByEnvName(
                "UNIT_ID", " ");
        String where = "exists( select 1 from " + SYS_UNIT_SELECT
                + " where OBJ_ID='" + tableName + "' and ZD_BH=" + F_BH
                + " and UNIT_ID=?)";
        valList.add(UNIT_ID);
        if (dctMetaData != null) {
            // 如果是按单位维护,则需要按当前单位过滤
            String munit = dctMetaData.getDoMetaData().getString("OBJ_MUNIT",
                    "");
            // Dictionaries maintained per unit (OBJ_MUNIT "1") also require the row's UNIT_ID to
            // be the login unit, adding a second UNIT_ID value.
            if (munit.equals("1")) {
                where += " and UNIT_ID = ? ";
                valList.add(UNIT_ID);
            }
        }
        String LoadDict = (String) mdmContext.getValue("LoadDict", "");
        String dctId = dctMetaData.getObjID();
        if (LoadDict != null && LoadDict.length() > 0
                && LoadDict.endsWith(dctId)) {
            dctId = LoadDict;
        }
        String selfWhere = mdmContext.getParamObject().GetValueByParamName(
                dctId + "_MDMSelfWhere", "");
        if (selfWhere.trim().length() > 0) {
            where += " and " + selfWhere;
        }
        // The DBA table name is applied only after the where is built; the object id follows it as
        // alias.
        tableName = DICTProviderUtils.getDBAObject(mdmContext.getParamObject(),
                dctMetaData)
                + " " + tableName;
        String SQL = DBTools.selectAllSql(tableName, where);
        String sqlWhere = " EXISTS ( " + SQL + " AND "
                + dctMetaData.getDCT_ID() + "." + dctMetaData.getDCT_BMCOLID()
                + " = " + rlglObjId + "." + rlglDctCol + " ) ";
        return sqlWhere;
    }

    /**
     * GETDICTNULL 设置无权限条件
     *
     * @param dctMetaData
     * @param mdmContext
     * @param rlglObjId
     * @param rlglDctCol
     * @return
     * @throws Exception
     */
    protected static String getDICTNULL(DCTMetaData dctMetaData,
                                        MDMContext mdmContext, String rlglObjId, String rlglDctCol,
                                        ArrayList valList) throws Exception {
        // No permission rule: only a UNIT_ID foreign-key column narrows the rows to shared ones
        // and those of the login unit.
        String tableName = dctMetaData.getObjID();
        String UNIT_ID = mdmContext.getParamObject().GetValueByEnvName(
                "UNIT_ID", " ");
        String where = " (1=1) ";
        if (DICTProviderUtils.isColumnFKey("UNIT_ID", dctMetaData,
                mdmContext)) {
            where = "(UNIT_ID=' ' or UNIT_ID=? or UNIT_ID is null)";
            valList.add(UNIT_ID);
        }
        String LoadDict = (String) mdmContext.getValue("LoadDict", "");
        String dctId = dctMetaData.getObjID();
        if (LoadDict != null && LoadDict.length() > 0
                && LoadDict.endsWith(dctId)) {
            dctId = LoadDict;
        }
        String selfWhere = mdmContext.getParamObject().GetValueByParamName(
                dctId + "_MDMSelfWhere", "");
        if (selfWhere.trim().length() > 0) {
            where += " and " + selfWhere;
        }
        tableName = DICTProviderUtils.getDBAObject(mdmContext.getParamObject(),
                dctMetaData)
                + " " + tableName;
        String SQL = DBTools.selectAllSql(tableName, where);

        String sqlWhere = " EXISTS ( " + SQL + " AND "
                + dctMetaData.getDCT_ID() + "." + dctMetaData.getDCT_BMCOLID()
                + " = " + rlglObjId + "." + rlglDctCol + " ) ";
        return sqlWhere;
    }

}
