package com.jaltatec.dataobject;

import com.jaltatec.dbc.ClientDataSet;

import java.io.Serializable;

/**
 * A dictionary on the client: its SYS_DICTS row and its table.
 */
public class DCTObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public String DCT_ID = null;

	public ClientDataSet SYS_DICTS = null;

	/**
	 * null until set, and getTabObject then gives null.
	 */
	public TABObject tabObject = null;

	public TABObject getTabObject() {
		return tabObject;
	}
}
