/*
 * getDCTObject opens one connection and resolves each requested dictionary's metadata. It builds
 * the data's where condition from the rights and language options, then reads four data sets per
 * dictionary through read, which runs a parameterized select and copies the rows into a
 * DataSetData.
 */
package com.jaltatec.eai.service.dal;

import com.borland.dx.dataset.DataSetData;
import com.jaltatec.builder.base.util.ESPServerContext;
import com.jaltatec.builder.meta.MetaDataManager;
import com.jaltatec.builder.meta.dctmodel.DCTMetaData;
import com.jaltatec.db.DBTools;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.mdm.server.provider.util.DICTProvider2Utils;
import com.jaltatec.sql.JConnection;
import com.landalin.security.jdal.dbo.DBOSecurityObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads dictionaries for the client: for each id of the PO value DCT_IDS, its SYS_OBJECTS,
 * SYS_OBJCOLS and SYS_DICTS rows and its data; with the parameter ISQX=1 only the data the user
 * (env UserName) holds the dictionary's right (SYS_DCT_CST SJQXBH) for, with ISML=1 only the rows
 * of the env language when the object has several.
 */
public class DBService {

	public Object getDCTObject(JParamObject PO, Object data, Object custom, Object additive) throws Exception {
		// Without DCT_IDS the array is empty and the response holds an empty result, though a
		// connection is still opened and closed.
		String[] ids = (String[]) PO.getValue("DCT_IDS", new String[0]);
		Object[] result = new Object[ids.length];
		JConnection conn = JConnection.getInstance(PO);
		try {
			ESPServerContext context = ESPServerContext.getInstance(PO, conn);
			for (int i = 0; i < ids.length; i++) {
				DCTMetaData dct = (DCTMetaData) MetaDataManager.getDCTMetaDataManager().getMetaData(context, ids[i]);
				String obj = dct.getObjID();
				String where = "1=1";
				String right = dct.getSYS_DCT_CST("SJQXBH", obj);
				// The rights filter applies only when ISQX is "1" and the dictionary names a
				// right. A clone carries pszgbh, psqxbh and pibzw, so the PO used for the reads
				// stays unchanged.
				if ("1".equals(PO.GetValueByParamName("ISQX", "0")) && right != null) {
					JParamObject rightPO = PO.clone();
					rightPO.SetValueByParamName("pszgbh", PO.GetValueByEnvName("UserName", ""));
					rightPO.SetValueByParamName("psqxbh", right);
					rightPO.SetValueByParamName("pibzw", PO.GetValueByParamName("BZW", "1"));
					where = DBOSecurityObject.condition(conn, rightPO, obj + "." + dct.getDCT_BMCOLID(), false);
				}
				// The language condition is appended with no separator added.
				if ("1".equals(PO.GetValueByParamName("ISML", "0"))) where += DICTProvider2Utils.getMLangWhere(PO, dct.getDoMetaData());
				// Per id, the reads are the object row, its columns in COL_ORDER, the dictionary
				// row, then the data ordered by the code column. The data table is aliased to its
				// own name so the obj.column condition resolves.
				result[i] = new DataSetData[] { read(conn, PO, "SYS_OBJECTS", "OBJ_ID = ?", obj), read(conn, PO, "SYS_OBJCOLS", "OBJ_ID = ? order by COL_ORDER", obj),
						read(conn, PO, "SYS_DICTS", "DCT_ID = ?", dct.getDCT_ID()),
						read(conn, PO, obj + " " + obj, where + " order by " + obj + "." + dct.getDCT_BMCOLID()) };
			}
		} finally {
			conn.close();
		}
		return new JResponseObject(result);
	}

	/**
	 * Values bind to the ? placeholders in order, so the data read, which passes none, needs a
	 * where with none. Columns take their labels, and the statement and result set close on exit.
	 */
	protected static DataSetData read(JConnection conn, JParamObject PO, String table, String where, String... values) throws Exception {
		try (PreparedStatement pst = conn.prepareStatement(DBTools.selectAllSql(DBTools.getDBAObject(PO, table), where))) {
			for (int i = 0; i < values.length; i++) pst.setString(i + 1, values[i]);
			try (ResultSet rs = pst.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				String[] columns = new String[md.getColumnCount()];
				for (int i = 0; i < columns.length; i++) columns[i] = md.getColumnLabel(i + 1);
				List rows = new ArrayList();
				while (rs.next()) {
					Object[] row = new Object[columns.length];
					for (int i = 0; i < row.length; i++) row[i] = rs.getObject(i + 1);
					rows.add(row);
				}
				return new DataSetData(columns, rows);
			}
		}
	}
}
