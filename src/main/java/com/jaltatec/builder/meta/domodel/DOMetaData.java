package com.jaltatec.builder.meta.domodel;

import com.core.xml.StubObject;
import com.jaltatec.builder.base.data.EFRowSet;
import com.jaltatec.builder.base.data.ESPRowSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A data object (table): its SYS_OBJECTS row (OBJ_ID, OBJ_MUNIT, OBJ_MCODE, OBJ_LANG ...) and its
 * columns (SYS_OBJCOLS rows in order: COL_ID, COL_TYPE, COL_ISKEY, COL_FOBJ ...), with the objects
 * its foreign keys name.
 */
public class DOMetaData extends StubObject {

	private static final long serialVersionUID = 1L;

	protected List columnDefines = new ArrayList();

	protected Map fkeyObjects = new HashMap();

	public void setColumnDefines(List columnDefines) {
		this.columnDefines = columnDefines;
	}

	public String getObjID() {
		return getString("OBJ_ID", null);
	}

	public boolean isOBJ_MUNIT() {
		// Only exactly "1" counts. A missing value reads as "0", which is false.
		return "1".equals(getString("OBJ_MUNIT", "0"));
	}

	public boolean isOBJ_MCODE() {
		return "1".equals(getString("OBJ_MCODE", "0"));
	}

	protected String[] columns(String attribute, String value) {
		List ids = new ArrayList();
		for (Object column : columnDefines) {
			StubObject stub = (StubObject) column;
			// A null attribute selects every column. Otherwise value must be non-null and is
			// compared with the trimmed attribute.
			if (attribute == null || value.equals(stub.getString(attribute, "").trim())) ids.add(stub.getString("COL_ID", null));
		}
		// In column order; an empty array, not null, when nothing matches.
		return (String[]) ids.toArray(new String[0]);
	}

	public String[] getColumns() {
		return columns(null, null);
	}

	public String[] getKEYColumnIDs() {
		return columns("COL_ISKEY", "1");
	}

	/**
	 * The binary columns (COL_TYPE B); empty when none.
	 */
	public String[] getBlobColumns() {
		return columns("COL_TYPE", "B");
	}

	/**
	 * The foreign-key columns; null when none.
	 */
	public String[] getFKeyColIDs() {
		List ids = new ArrayList();
		for (Object column : columnDefines) {
			StubObject stub = (StubObject) column;
			if (stub.getString("COL_FOBJ", "").trim().length() > 0) ids.add(stub.getString("COL_ID", null));
		}
		// Null, not empty, when there are none, so callers must test for null.
		return ids.isEmpty() ? null : (String[]) ids.toArray(new String[0]);
	}

	public void putFKeyMetaData(String column, DOMetaData object) {
		fkeyObjects.put(column, object);
	}

	/**
	 * The object the foreign-key column names.
	 */
	public DOMetaData getFKeyMetaData(String column) {
		return (DOMetaData) fkeyObjects.get(column);
	}

	/**
	 * The column that is a foreign key to the object fobj; null when none.
	 */
	public String getColIDByFKEYObj(String fobj) {
		for (Object column : columnDefines) {
			StubObject stub = (StubObject) column;
			// The first column in order wins. A null fobj always gives null.
			if (fobj != null && fobj.equals(stub.getString("COL_FOBJ", "").trim())) return stub.getString("COL_ID", null);
		}
		return null;
	}

	/**
	 * The SYS_OBJCOLS row of the column; null when it is not defined.
	 */
	public ESPRowSet getColumnDefineRow(String columnId) {
		for (Object column : columnDefines) {
			StubObject stub = (StubObject) column;
			// COL_ID is compared untrimmed and exactly. A null columnId never matches.
			if (stub.getString("COL_ID", "").equals(columnId)) {
				EFRowSet row = EFRowSet.getInstance();
				// A new row with its own map on each call, so edits to it do not reach the
				// definitions.
				row.getDataMap().putAll(stub.getStubTable());
				return row;
			}
		}
		return null;
	}
}
