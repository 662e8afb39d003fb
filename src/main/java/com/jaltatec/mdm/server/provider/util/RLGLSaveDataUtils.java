/*
 * Writes changes for the relation named by the RLGL_ID request parameter directly through the
 * context's connection. deleteDICTData and insertDICTData read the relation definition row and the
 * relation object's metadata, and build a DELETE or INSERT over that object. They run it once per
 * row of a nested data set carried by each master row. updateDICTData builds an UPDATE from the
 * relation's dictionary metadata and runs it once per row of dataSet. Each public method returns
 * null on every path, and skips its work when the generated SQL is null.
 */
package com.jaltatec.mdm.server.provider.util;

import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.builder.base.data.ESPRowSet;
import com.jaltatec.builder.meta.dctmodel.DCTMetaData;
import com.jaltatec.builder.meta.domodel.DOMetaData;
import com.jaltatec.db.DBTools;
import com.jaltatec.mdm.server.MDMContext;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;

public class RLGLSaveDataUtils {

    public static Object deleteDICTData(EFDataSet dataSet, MDMContext mdmContext) throws Exception {
        // Without a definition row there are no code column names to bind, so nothing is deleted.
        String RLGL_ID = (String) mdmContext.getParamObject().getValue("RLGL_ID", "");
        DOMetaData RLGLDoMetaData = mdmContext.getDCTMetaData().getRLGLObjMetaData(RLGL_ID);
        ESPRowSet rlglRowSet = mdmContext.getDCTMetaData().getRLGLDefine(RLGL_ID);
        if (rlglRowSet == null) return null;
        String SQL = getDelSQL(RLGLDoMetaData, mdmContext);
        if (SQL == null) return null;
        deleteExecuteUpdate(rlglRowSet, RLGLDoMetaData, dataSet, mdmContext, SQL);
        return null;
    }

    public static Object insertDICTData(EFDataSet dataSet, MDMContext mdmContext) throws Exception {
        String RLGL_ID = (String) mdmContext.getParamObject().getValue("RLGL_ID", "");
        DOMetaData RLGLDoMetaData = mdmContext.getDCTMetaData().getRLGLObjMetaData(RLGL_ID);
        ESPRowSet rlglRowSet = mdmContext.getDCTMetaData().getRLGLDefine(RLGL_ID);
        if (rlglRowSet == null) return null;
        String SQL = getInsSQL(RLGLDoMetaData, mdmContext);
        if (SQL == null) return null;
        insertExecuteUpdate(rlglRowSet, RLGLDoMetaData, dataSet, mdmContext, SQL);
        return null;
    }

    public static Object updateDICTData(EFDataSet dataSet, MDMContext mdmContext) throws Exception {
        String RLGL_ID = (String) mdmContext.getParamObject().getValue("RLGL_ID", "");
        // Unlike delete and insert, this path does not check a definition row, and it binds the
        // rows of dataSet itself rather than nested sets.
        DCTMetaData dctMetaData = mdmContext.getDCTMetaData().getRLGLDCTMetaData(RLGL_ID);
        String SQL = getUpdSQL(dctMetaData, mdmContext);
        if (SQL == null) return null;
        updateExecuteUpdate(dctMetaData, dataSet, mdmContext, SQL);
        return null;
    }


    /**
     * For each master row, the rows of its nested set named DCT_ID plus "_DELETE" are removed.
     * Three parameters are bound in a fixed order: relation id, master code from the DCT_BMCOL1
     * column (default ZDXM_BH1), then detail code from the DCT_BMCOL2 column (default ZDXM_BH2).
     * The object's key columns must therefore be exactly these three, in this order.
     */
    private static void deleteExecuteUpdate(ESPRowSet rlglRowSet, DOMetaData RLGLDoMetaData, EFDataSet dataSet, MDMContext mdmContext, String SQL) throws Exception {
        int count = dataSet.getRowCount();
        String dct_id = (String) mdmContext.getParamObject().getValue("DCT_ID", "");
        String rlgl_id = (String) mdmContext.getParamObject().getValue("RLGL_ID", "");
        String MColID = rlglRowSet.getString("DCT_BMCOL1", "ZDXM_BH1");
        String FColID = rlglRowSet.getString("DCT_BMCOL2", "ZDXM_BH2");
        String mcolValue;
        EFDataSet dataSetTmp;
        // One prepared statement serves every row. An exception stops the loop after earlier rows
        // were already executed on the connection.
        PreparedStatement perstmt = mdmContext.getConnection().prepareStatement(SQL);
        try {
            for (int i = 0; i < count; i++) {
                mcolValue = dataSet.getRowSet(i).getString(MColID, "");
                dataSetTmp = dataSet.getRowSet(i).getDataSet(dct_id + "_DELETE");
                if (dataSetTmp == null) continue;
                for (int k = 0; k < dataSetTmp.getRowCount(); k++) {
                    perstmt.setString(1, rlgl_id);
                    perstmt.setString(2, mcolValue);
                    perstmt.setString(3, dataSetTmp.getRowSet(k).getString(FColID, ""));
                    perstmt.executeUpdate();
                }
            }
        } finally {
            if (perstmt != null)
                perstmt.close();
        }
    }


    /**
     * Works like the delete but reads the nested set named DCT_ID plus "_INSERT". Five parameters
     * are bound, the last two as empty strings, so the object needs five columns, with relation id
     * and the two codes first.
     */
    private static void insertExecuteUpdate(ESPRowSet rlglRowSet, DOMetaData RLGLDoMetaData, EFDataSet dataSet, MDMContext mdmContext, String SQL) throws Exception {
        int count = dataSet.getRowCount();
        String dct_id = (String) mdmContext.getParamObject().getValue("DCT_ID", "");
        String rlgl_id = (String) mdmContext.getParamObject().getValue("RLGL_ID", "");
        String MColID = rlglRowSet.getString("DCT_BMCOL1", "ZDXM_BH1");
        String FColID = rlglRowSet.getString("DCT_BMCOL2", "ZDXM_BH2");
        String mcolValue;
        EFDataSet dataSetTmp;
        PreparedStatement perstmt = mdmContext.getConnection().prepareStatement(SQL);
        try {
            for (int i = 0; i < count; i++) {
                mcolValue = dataSet.getRowSet(i).getString(MColID, "");
                dataSetTmp = dataSet.getRowSet(i).getDataSet(dct_id + "_INSERT");
                if (dataSetTmp == null) continue;
                for (int k = 0; k < dataSetTmp.getRowCount(); k++) {
                    perstmt.setString(1, rlgl_id);
                    perstmt.setString(2, mcolValue);
                    perstmt.setString(3, dataSetTmp.getRowSet(k).getString(FColID, ""));
                    perstmt.setString(4, "");
                    perstmt.setString(5, "");
                    perstmt.executeUpdate();
                }
            }
        } finally {
            if (perstmt != null)
                perstmt.close();
        }
    }

    /**
     * Binds in the order getUpdSQL writes placeholders: non-key columns in column-list order, then
     * key columns. For columns [A,B,C,D] with key [A], B, C and D take parameters 1 to 3 and A
     * takes 4. A null non-key value is written as a single space, and a null key value as an empty
     * string.
     */
    private static void updateExecuteUpdate(DCTMetaData dctMetaData, EFDataSet dataSet, MDMContext mdmContext, String SQL) throws Exception {
        int count = dataSet.getRowCount();
        String[] columns = dctMetaData.getDoMetaData().getColumns();
        String[] keyColumns = dctMetaData.getDoMetaData().getKEYColumnIDs();
        ArrayList keyColumnList = new ArrayList<>(Arrays.asList(keyColumns));
        PreparedStatement perstmt = mdmContext.getConnection().prepareStatement(SQL);
        Object value;
        try {
            int index = 0;
            for (int i = 0; i < count; i++) {
                // parameters are numbered from 1 for every executed row
                index = 0;
                for (int k = 0; k < columns.length; k++) {
                    if (!keyColumnList.contains(columns[k])) {
                        value = dataSet.getRowSet(i).getObject(columns[k], null);
                        if (value == null) value = " ";
                        index++;
                        perstmt.setObject(index, value);
                    }
                }
                for (int k = 0; k < keyColumns.length; k++) {
                    value = dataSet.getRowSet(i).getObject(keyColumns[k], "");
                    if (value == null) value = "";
                    index++;
                    perstmt.setObject(index, value);
                }
                perstmt.executeUpdate();
            }
        } finally {
            if (perstmt != null)
                perstmt.close();
        }
    }


    private static String getDelSQL(DOMetaData RLGLDoMetaData, MDMContext mdmContext) {
        String Condition = "";
        String[] keyColumns = RLGLDoMetaData.getKEYColumnIDs();
        // Builds "K1 = ? AND K2 = ?" over every key column, which fixes how many parameters
        // deleteExecuteUpdate must bind.
        for (int i = 0; i < keyColumns.length; i++) {
            Condition += ((i == 0) ? "" : (" AND ")) + (keyColumns[i] + " = ?");
        }
        return DBTools.deleteSql(RLGLDoMetaData.getObjID(), Condition);
    }


    private static String getInsSQL(DOMetaData RLGLDoMetaData, MDMContext mdmContext) {
        String Fields = "";
        String Values = "";
        String[] columns = RLGLDoMetaData.getColumns();
        // Every column gets one "?" in column order, which fixes the binding order used by
        // insertExecuteUpdate.
        for (int i = 0; i < columns.length; i++) {
            Fields += ((i == 0) ? "" : (",")) + columns[i];
            Values += ((i == 0) ? "" : (",")) + "?";
        }
        return DBTools.insertSql(RLGLDoMetaData.getObjID(), Fields, Values);
    }

    private static String getUpdSQL(DCTMetaData dctMetaData, MDMContext mdmContext) {
        String Condition = "";
        String[] columns = dctMetaData.getDoMetaData().getColumns();
        String[] keyColumns = dctMetaData.getDoMetaData().getKEYColumnIDs();
        // These arrays are sized as column count minus key count, which holds only when every key
        // column also appears in the column list.
        String[] Fields = new String[columns.length - keyColumns.length];
        String[] Values = new String[columns.length - keyColumns.length];
        ArrayList keyColumnList = new ArrayList<>(Arrays.asList(keyColumns));
        int k = 0;
        for (int i = 0; i < columns.length; i++) {
            if (!keyColumnList.contains(columns[i])) {
                Fields[k] = columns[i];
                Values[k] = "?";
                k++;
            }
        }
        for (int i = 0; i < keyColumns.length; i++) {
            Condition += ((i == 0) ? "" : (" AND ")) + (keyColumns[i] + " = ?");
        }
        return DBTools.updateSql(dctMetaData.getObjID(), Fields, Values, Condition);
    }


}
