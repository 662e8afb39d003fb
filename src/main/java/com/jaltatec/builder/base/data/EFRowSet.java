package com.jaltatec.builder.base.data;

/**
 * A row of an EFDataSet.
 */
public class EFRowSet extends ESPRowSet {

	private static final long serialVersionUID = 1L;

	/** The name of the child data set of a tree row. */
	public static final String CHILD_DATASET = "_CDS_";

	protected Object masterKey = null;

	public EFRowSet() {
	}

	/**
	 * The key of the parent object the row belongs to.
	 */
	public Object getMasterKey() {
		return masterKey;
	}

	public void setMasterKey(Object masterKey) {
		this.masterKey = masterKey;
	}

	/**
	 * A new, empty row on each call.
	 */
	public static EFRowSet getInstance() {
		return new EFRowSet();
	}

	public void setChildDataSet(EFDataSet dataSet) {
		// Stored among the row's child data sets, so getDataSet(CHILD_DATASET) returns it.
		setDataSet(CHILD_DATASET, dataSet);
	}
}
