/*
 * Keeps one manager per metadata type, created on first request and shared from then on.
 * getMetaData builds a fresh Loader for every call, so nothing read is kept between calls. The
 * Loader runs prepared queries on the context's connection, copies each row into a StubObject, and
 * assembles dictionary and data-object metadata from those rows, following foreign keys and
 * relations recursively. Each result is put in the Loader's maps before its links are followed, so
 * a cycle of references ends at the half-built object instead of recursing without end.
 */
package com.jaltatec.builder.meta;

import com.core.xml.StubObject;
import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.builder.base.data.EFRowSet;
import com.jaltatec.builder.base.util.ESPServerContext;
import com.jaltatec.builder.meta.dctmodel.DCTMetaData;
import com.jaltatec.builder.meta.domodel.DOMetaData;
import com.jaltatec.db.DBTools;
import com.jaltatec.eai.data.JParamObject;
import com.landalin.pub.util.ESPKeyValueUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Reads metadata from the application database of a context. "DCTObject" gives a dictionary: its
 * SYS_DICTS row (found by DCT_ID, else by OBJ_ID), its data object, constants (SYS_DCT_CST),
 * organisation settings (ACJGSZ), relations (SYS_RLGL rows whose DCT_ID1 is the dictionary) and
 * the dictionaries its foreign keys name. "DOObject" gives a data object: its SYS_OBJECTS row and
 * columns (SYS_OBJCOLS in COL_ORDER), with the objects its foreign keys (COL_FOBJ) name. Each
 * call reads anew.
 */
public class MetaDataManager {

	/**
	 * A synchronized Hashtable. getInstance also locks the class, so the lookup and the put happen
	 * as one step.
	 */
	private static final Map managers = new Hashtable();

	protected String metaType;

	protected MetaDataManager(String metaType) {
		this.metaType = metaType;
	}

	public static synchronized MetaDataManager getInstance(String metaType) {
		MetaDataManager manager = (MetaDataManager) managers.get(metaType);
		if (manager == null) {
			manager = new MetaDataManager(metaType);
			managers.put(metaType, manager);
		}
		return manager;
	}

	public static MetaDataManager getDCTMetaDataManager() {
		return getInstance("DCTObject");
	}

	public Object getMetaData(ESPServerContext context, String id) throws Exception {
		Loader loader = new Loader(context);
		// Any type other than DOObject, including DCTObject, is read as a dictionary.
		return "DOObject".equals(metaType) ? loader.object(id) : loader.dictionary(id);
	}

	/**
	 * One reading: what it has read, by id, so that objects that name each other are read once.
	 */
	protected static class Loader {

		final ESPServerContext context;

		final JParamObject PO;

		/**
		 * Results are keyed by the id that was asked for. A dictionary is stored under that id,
		 * which may be an OBJ_ID rather than its DCT_ID.
		 */
		final Map dictionaries = new HashMap();

		final Map objects = new HashMap();

		Loader(ESPServerContext context) {
			this.context = context;
			this.PO = context.getParamObject();
		}

		List rows(String table, String where, String order, String... values) throws Exception {
			List rows = new ArrayList();
			// The where and order text are pasted into the SQL as given, and only values are bound
			// as parameters. Each ? in where must therefore match one entry of values, in order.
			String sql = "select * from " + DBTools.getDBAObject(PO, table) + " where " + where + (order == null ? "" : " order by " + order);
			try (PreparedStatement pst = context.getConnection().prepareStatement(sql)) {
				for (int i = 0; i < values.length; i++) pst.setString(i + 1, values[i]);
				try (ResultSet rs = pst.executeQuery()) {
					while (rs.next()) {
						StubObject row = new StubObject();
						DBTools.ResultSetToStubObject(rs, row);
						rows.add(row);
					}
				}
			}
			return rows;
		}

		DCTMetaData dictionary(String id) throws Exception {
			if (id == null) return null;
			if (dictionaries.containsKey(id)) return (DCTMetaData) dictionaries.get(id);
			List found = rows("SYS_DICTS", "DCT_ID = ?", null, id);
			// An id that matches no DCT_ID is tried as an OBJ_ID. When several rows match, the
			// first one is used.
			if (found.isEmpty()) found = rows("SYS_DICTS", "OBJ_ID = ?", null, id);
			if (found.isEmpty()) return null;
			DCTMetaData dct = new DCTMetaData();
			// The dictionary is registered before its data object, foreign keys and relations are
			// read, so a dictionary reached again through them resolves to this same instance.
			dictionaries.put(id, dct);
			dct.getStubTable().putAll(((StubObject) found.get(0)).getStubTable());
			// The id is reset to the DCT_ID taken from the row, whichever id was asked for.
			dct.setID(dct.getDCT_ID());
			dct.setExtProperties(ESPKeyValueUtil.getKeyValue(dct.getString("DCT_EXTPROP", "")));
			DOMetaData object = object(dct.getObjID());
			dct.setDoMetaData(object);
			for (Object row : rows("SYS_DCT_CST", "OBJ_ID = ?", null, dct.getObjID())) {
				StubObject cst = (StubObject) row;
				dct.putSYS_DCT_CST(cst.getString("CST_KEY", ""), cst.getString("OBJ_ID", ""), cst.getString("CST_VAL", null));
			}
			EFDataSet acjgsz = EFDataSet.getInstance("ACJGSZ");
			acjgsz.setPrimeKey(new String[] { "UNIT_ID", "UNIT_DCT", "OBJ_ID" });
			for (Object row : rows("ACJGSZ", "OBJ_ID = ?", null, dct.getObjID())) acjgsz.insertRowSet(rowSet((StubObject) row));
			dct.setACJGSZ(acjgsz);
			// getFKeyColIDs gives null when there are no foreign keys, and then the loop does not
			// run. Each foreign-key target is read as a dictionary, and a null result is stored
			// under its object id too.
			String[] fkeys = object == null ? null : object.getFKeyColIDs();
			for (int i = 0; fkeys != null && i < fkeys.length; i++) {
				String fobj = object.getColumnDefineRow(fkeys[i]).getStringByTrim("COL_FOBJ", "");
				dct.putFKeyDCTMetaData(fobj, dictionary(fobj));
			}
			// Relations are read in RLGL_ID order. Each one keeps its row, the data object named
			// by its OBJ_ID and the dictionary named by DCT_ID2; the last two may be null.
			for (Object row : rows("SYS_RLGL", "DCT_ID1 = ?", "RLGL_ID", dct.getDCT_ID())) {
				StubObject rlgl = (StubObject) row;
				String rlglId = rlgl.getString("RLGL_ID", "");
				dct.putRLGL(rlglId, rowSet(rlgl), object(rlgl.getString("OBJ_ID", null)), dictionary(rlgl.getString("DCT_ID2", null)));
			}
			return dct;
		}

		DOMetaData object(String objId) throws Exception {
			if (objId == null) return null;
			if (objects.containsKey(objId)) return (DOMetaData) objects.get(objId);
			List found = rows("SYS_OBJECTS", "OBJ_ID = ?", null, objId);
			if (found.isEmpty()) return null;
			DOMetaData object = new DOMetaData();
			// The object is registered before its columns' foreign keys are followed, so a column
			// that refers to its own object gets this same instance.
			objects.put(objId, object);
			object.getStubTable().putAll(((StubObject) found.get(0)).getStubTable());
			object.setID(objId);
			List columns = new ArrayList();
			// Columns are sorted by COL_ORDER, with ties broken by COL_ID, and each column takes
			// its COL_ID as its id.
			for (Object row : rows("SYS_OBJCOLS", "OBJ_ID = ?", "COL_ORDER, COL_ID", objId)) {
				StubObject column = (StubObject) row;
				column.setID(column.getString("COL_ID", null));
				columns.add(column);
			}
			object.setColumnDefines(columns);
			for (int i = 0; i < columns.size(); i++) {
				// COL_FOBJ is trimmed, and blank text means the column has no foreign key.
				String fobj = ((StubObject) columns.get(i)).getString("COL_FOBJ", "").trim();
				if (fobj.length() > 0) object.putFKeyMetaData(((StubObject) columns.get(i)).getString("COL_ID", null), object(fobj));
			}
			return object;
		}

		/**
		 * Copies the stub's values into the data map of a new EFRowSet.
		 */
		static EFRowSet rowSet(StubObject row) {
			EFRowSet rowSet = EFRowSet.getInstance();
			rowSet.getDataMap().putAll(row.getStubTable());
			return rowSet;
		}
	}
}
