package com.jaltatec.builder.meta.dctmodel;

import com.core.xml.StubObject;
import com.jaltatec.builder.meta.domodel.DOMetaData;

/**
 * A dictionary: its SYS_DICTS row (DCT_ID, OBJ_ID, DCT_BMCOLID, DCT_MCCOLID, ...) and the data
 * object it shows.
 */
public class DCTMetaData extends StubObject {

	private static final long serialVersionUID = 1L;

	protected DOMetaData doMetaData = null;

	public DOMetaData getDoMetaData() {
		return doMetaData;
	}

	public void setDoMetaData(DOMetaData doMetaData) {
		this.doMetaData = doMetaData;
	}

	public String getDCT_ID() {
		return getString("DCT_ID", null);
	}

	public String getObjID() {
		return getString("OBJ_ID", null);
	}
}
