package com.jaltatec.builder.base.data;

/**
 * A row of an EFDataSet.
 */
public class EFRowSet extends ESPRowSet {

	private static final long serialVersionUID = 1L;

	/** The name of the child data set of a tree row. */
	public static final String CHILD_DATASET = "_CDS_";

	public EFRowSet() {
	}

	public static EFRowSet getInstance() {
		return new EFRowSet();
	}

	public void setChildDataSet(EFDataSet dataSet) {
		setDataSet(CHILD_DATASET, dataSet);
	}
}
