package com.jaltatec.mdm;

import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.datamodel.EFDataModel;

/**
 * The data model of a master-data dictionary: its DCT_ID and data sets by name, the
 * dictionary's own under its DCT_ID.
 */
public class EFMDMDataModel extends EFDataModel {

	/**
	 * Keep this value fixed so that serialized models stay readable.
	 */
	private static final long serialVersionUID = 1L;

	public void setDCT_ID(String dctId) {
		putString("DCT_ID", dctId);
	}

	public String getDCT_ID() {
		return getString("DCT_ID", null);
	}

	/**
	 * Set DCT_ID first; the dictionary's own data set is stored under that id.
	 */
	public EFDataSet getDCTDataSet() {
		return getDataSet(getDCT_ID());
	}
}
