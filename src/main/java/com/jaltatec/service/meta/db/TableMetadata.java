/*
 * Table node with public column, index and key lists, each null on creation until something
 * assigns it.
 */
package com.jaltatec.service.meta.db;

import com.jaltatec.service.meta.base.MetaObject;

import java.util.List;

public class TableMetadata extends MetaObject {
	protected TableMetadata() {
		super();
		
	}

	public static TableMetadata getInstance() {
		return new TableMetadata();
	}

	public List colList = null;
	public List indexList = null;
	public List keyList = null;

	/**
	 * getColRefDictMetadata iterates this list, so it must be set before that walk.
	 */
	public List getColList() {
		return colList;
	}

	public List getIndexList() {
		return indexList;
	}

	public List getKeyList() {
		return keyList;
	}
	
}
