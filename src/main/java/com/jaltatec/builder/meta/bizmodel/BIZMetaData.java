package com.jaltatec.builder.meta.bizmodel;

import com.core.xml.StubObject;

/**
 * The metadata of a business model: its settings, as the dictionary of units (UNIT_DCT).
 */
public class BIZMetaData extends StubObject {

	private static final long serialVersionUID = 1L;

	public String getUNIT_DCT() {
		// Null when the setting is absent.
		return getString("UNIT_DCT", null);
	}
}
