package com.jaltatec.mdm.server.provider.util;

import com.jaltatec.builder.meta.dctmodel.DCTMetaData;
import com.jaltatec.builder.meta.domodel.DOMetaData;
import com.jaltatec.db.DBTools;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.mdm.server.MDMContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Dictionary reading rules besides those of DICTProvider2Utils, whose members it shares.
 */
public class DICTProviderUtils extends DICTProvider2Utils {

	/**
	 * How the dictionary is read (QS_NULL, QS_SJQX, QS_ZZJG, QS_SYDW, QS_FDICT_SJQX,
	 * QS_ZZJG_FKEY): the parameter &lt;OBJ_ID&gt;_QueryStyle, else the dictionary's extended
	 * property QueryStyle, else QS_NULL.
	 */
	public static int getQueryStype(DCTMetaData dctMetaData, MDMContext mdmContext) {
		// The parameter wins over the property: object "X" reads parameter "X_QueryStyle".
		String style = mdmContext.getParamObject().GetValueByParamName(dctMetaData.getObjID() + "_QueryStyle",
				dctMetaData.getExtPropertyValue("QueryStyle", String.valueOf(QS_NULL)));
		// Surrounding whitespace is allowed; a non-number throws NumberFormatException.
		return Integer.parseInt(style.trim());
	}

	/**
	 * Whether the foreign key column is in the parameter FKEY_NOTLOAD_COLS (comma separated), whose
	 * dictionaries are not read.
	 */
	public static boolean checkFkeyNotLoadDataCol(JParamObject PO, String column) {
		// Exact match without trimming: "A, B" matches "A" and " B" but not "B". An empty
		// parameter matches only an empty column.
		return Arrays.asList(PO.GetValueByParamName("FKEY_NOTLOAD_COLS", "").split(",")).contains(column);
	}

	/**
	 * Whether the object the foreign key names has a key of more than one column.
	 */
	public static boolean isMultiPrimeKey_Fkey(DOMetaData doMetaData, String column) {
		DOMetaData fkey = doMetaData.getFKeyMetaData(column);
		// A foreign key without metadata counts as single-column.
		return fkey != null && fkey.getKEYColumnIDs().length > 1;
	}

	/**
	 * The key of the row the foreign key names: for a key of several columns, the row's columns
	 * of those names (the foreign key column for the code column); else the foreign key's value.
	 */
	public static String[] getFKEY_PRIME_VALUES(DOMetaData doMetaData, ResultSet rs, String column) throws SQLException {
		if (!isMultiPrimeKey_Fkey(doMetaData, column)) return new String[] { rs.getString(column) };
		String[] keys = doMetaData.getFKeyMetaData(column).getKEYColumnIDs();
		String[] values = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			// For a referenced key (F_YEAR, F_CODE) where only F_YEAR is a column here, this gives
			// {F_YEAR value, value of column}.
			values[i] = rs.getString(doMetaData.getColumnDefineRow(keys[i]) != null ? keys[i] : column);
		}
		return values;
	}

	/**
	 * The reading of a dictionary whose rows are granted through its base dictionary (the
	 * extended property FDICT): the rows whose key to the base dictionary the user holds the
	 * base dictionary's right (SYS_DCT_CST SJQXBH) for.
	 */
	public static Object[] getFDICTSJQX(DCTMetaData dctMetaData, MDMContext mdmContext) throws Exception {
		JParamObject PO = mdmContext.getParamObject();
		String table = dctMetaData.getObjID();
		String base = dctMetaData.getExtPropertyValue("FDICT", "");
		DCTMetaData baseMeta = dctMetaData.getFKeyDCTMetaData(base);
		// These parameters stay set on the shared PO after the call.
		PO.SetValueByParamName("pszgbh", PO.GetValueByEnvName("UserName", ""));
		PO.SetValueByParamName("psqxbh", baseMeta == null ? "" : baseMeta.getSYS_DCT_CST("SJQXBH", baseMeta.getObjID()));
		PO.SetValueByParamName("pscol", table + "." + dctMetaData.getDoMetaData().getColIDByFKEYObj(base));
		PO.SetValueByParamName("pibzw", PO.GetValueByParamName("BZW", "1"));
		JResponseObject RO = (JResponseObject) EAI.DAL.IOM("SecurityService", "CheckDataLimit3", PO);
		ArrayList valList = new ArrayList();
		String where = (String) RO.getResponseObject();
		String selfWhere = PO.GetValueByParamName(table + "_MDMSelfWhere", "");
		// The self-where's values go into valList first and the sync time follows, matching
		// placeholder order. No values are collected for the CheckDataLimit3 condition.
		if (selfWhere.trim().length() > 0) where += " and " + selfWhere;
		valList.addAll((ArrayList) PO.getValue(table + "_MDMSelfWhere_ValList", new ArrayList()));
		where += getDataIncrementSyncCon(mdmContext, valList);
		// The table is aliased by its object id so that the table-qualified columns resolve.
		String sql = DBTools.selectAllSql(getDBAObject(PO, dctMetaData) + " " + table, where) + " ORDER BY " + table + "." + dctMetaData.getDCT_BMCOLID();
		return new Object[] { sql, valList };
	}

	/**
	 * The condition of an incremental reading: with the parameter DataIncrementSyncTime, the rows
	 * whose change column (extended property SyncColumn, F_CHDATE) is not older; "" without it.
	 */
	public static String getDataIncrementSyncCon(MDMContext mdmContext, ArrayList valList) {
		String since = mdmContext.getParamObject().GetValueByParamName("DataIncrementSyncTime", "");
		// Without a sync time there is no condition and no value is added.
		if (since.length() == 0) return "";
		// The context's dictionary must be set.
		DCTMetaData dct = mdmContext.getDCTMetaData();
		valList.add(since);
		// The leading " and " needs a non-empty where before it.
		return " and " + dct.getObjID() + "." + dct.getExtPropertyValue("SyncColumn", "F_CHDATE") + " >= ?";
	}
}
