package com.jaltatec.builder.meta.domodel;

import com.core.xml.StubObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The metadata of a data object (table): its SYS_OBJECTS row and its columns (SYS_OBJCOLS rows,
 * in order).
 */
public class DOMetaData extends StubObject {

	private static final long serialVersionUID = 1L;

	protected List columnDefines = new ArrayList();

	public List getColumnDefines() {
		return columnDefines;
	}

	public void setColumnDefines(List columnDefines) {
		this.columnDefines = columnDefines;
	}

	public String getObjID() {
		return getString("OBJ_ID", null);
	}

	public String[] getColumns() {
		String[] columns = new String[columnDefines.size()];
		for (int i = 0; i < columns.length; i++) columns[i] = (String) ((StubObject) columnDefines.get(i)).getID();
		return columns;
	}
}
