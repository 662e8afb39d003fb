package com.jaltatec.builder.meta;

import com.core.xml.StubObject;
import com.jaltatec.builder.base.util.ESPServerContext;
import com.jaltatec.builder.meta.dctmodel.DCTMetaData;
import com.jaltatec.builder.meta.domodel.DOMetaData;
import com.jaltatec.db.DBTools;
import com.jaltatec.eai.data.JParamObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Reads metadata from the application database: "DCTObject" gives a dictionary (SYS_DICTS) with
 * its data object (SYS_OBJECTS, columns SYS_OBJCOLS), "DOObject" a data object.
 */
public class MetaDataManager {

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

	public Object getMetaData(ESPServerContext context, String id) throws Exception {
		if ("DOObject".equals(metaType)) return loadDOMetaData(context, id);
		StubObject dict = row(context, "SYS_DICTS", "DCT_ID", id);
		if (dict == null) return null;
		DCTMetaData dct = new DCTMetaData();
		dct.getStubTable().putAll(dict.getStubTable());
		dct.setID(id);
		dct.setDoMetaData(loadDOMetaData(context, dct.getObjID()));
		return dct;
	}

	protected DOMetaData loadDOMetaData(ESPServerContext context, String objId) throws Exception {
		StubObject object = row(context, "SYS_OBJECTS", "OBJ_ID", objId);
		if (object == null) return null;
		DOMetaData meta = new DOMetaData();
		meta.getStubTable().putAll(object.getStubTable());
		meta.setID(objId);
		JParamObject PO = context.getParamObject();
		List columns = new ArrayList();
		try (PreparedStatement pst = context.getConnection().prepareStatement("select * from "
				+ DBTools.getDBAObject(PO, "SYS_OBJCOLS") + " where OBJ_ID = ? order by COL_ORDER, COL_ID")) {
			pst.setString(1, objId);
			try (ResultSet rs = pst.executeQuery()) {
				while (rs.next()) {
					StubObject column = new StubObject(rs.getString("COL_ID"));
					DBTools.ResultSetToStubObject(rs, column);
					columns.add(column);
				}
			}
		}
		meta.setColumnDefines(columns);
		return meta;
	}

	protected StubObject row(ESPServerContext context, String table, String keyColumn, String key) throws Exception {
		try (PreparedStatement pst = context.getConnection().prepareStatement("select * from "
				+ DBTools.getDBAObject(context.getParamObject(), table) + " where " + keyColumn + " = ?")) {
			pst.setString(1, key);
			try (ResultSet rs = pst.executeQuery()) {
				if (!rs.next()) return null;
				StubObject stub = new StubObject();
				DBTools.ResultSetToStubObject(rs, stub);
				return stub;
			}
		}
	}
}
