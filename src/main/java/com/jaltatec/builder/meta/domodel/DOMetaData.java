package com.jaltatec.builder.meta.domodel;

import com.core.xml.StubObject;

/**
 * The metadata of a data object (table): its columns.
 */
public class DOMetaData extends StubObject {

	private static final long serialVersionUID = 1L;

	protected String[] columns = new String[0];

	public String[] getColumns() {
		return columns;
	}
}
