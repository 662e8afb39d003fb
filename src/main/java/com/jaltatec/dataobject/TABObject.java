package com.jaltatec.dataobject;

import com.jaltatec.dbc.ClientDataSet;

import java.io.Serializable;

/**
 * A table on the client: its data object's information and its rows.
 */
public class TABObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public String TAB_ID = null;

	protected INFObject infObject = null;

	protected ClientDataSet TAB_DATA = null;

	public INFObject getInfObject() {
		return infObject;
	}

	public ClientDataSet getTAB_DATA() {
		return TAB_DATA;
	}

	/**
	 * tabObject (a new one when null) of the table id with these rows and information.
	 */
	public static TABObject getTabObject(String id, TABObject tabObject, ClientDataSet TAB_DATA, ClientDataSet SYS_OBJECTS,
			ClientDataSet SYS_OBJCOLS) {
		// An existing tabObject is updated in place and returned, keeping its INFObject. Each call
		// overwrites the id, the rows and both information sets, with null too.
		if (tabObject == null) tabObject = new TABObject();
		if (tabObject.infObject == null) tabObject.infObject = new INFObject();
		tabObject.TAB_ID = id;
		tabObject.TAB_DATA = TAB_DATA;
		tabObject.infObject.SYS_OBJECTS = SYS_OBJECTS;
		tabObject.infObject.SYS_OBJCOLS = SYS_OBJCOLS;
		return tabObject;
	}
}
