package com.jaltatec.dataobject;

import com.borland.dx.dataset.DataSetData;
import com.jaltatec.dbc.ClientDataSet;

import java.io.Serializable;

/**
 * The information of a data object: its SYS_OBJECTS row and its SYS_OBJCOLS rows.
 */
public class INFObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Filled by TABObject.getTabObject; null until then.
	 */
	protected ClientDataSet SYS_OBJECTS = null;

	protected ClientDataSet SYS_OBJCOLS = null;

	public ClientDataSet getSYS_OBJECTS() {
		return SYS_OBJECTS;
	}

	public ClientDataSet getSYS_OBJCOLS() {
		return SYS_OBJCOLS;
	}

	/**
	 * dataSet (a new one when null) holding the rows of data.
	 */
	public static ClientDataSet createClientDataSet(ClientDataSet dataSet, DataSetData data) {
		// data must not be null. Its rows are copied into the data set's own list, replacing any
		// rows it held.
		if (dataSet == null) dataSet = new ClientDataSet();
		dataSet.load(data.getColumnNames(), data.getRows());
		return dataSet;
	}
}
