/*
 * Column node whose public refDictmetadata field is null on creation; built through getInstance.
 */
package com.jaltatec.service.meta.db;

import com.jaltatec.service.meta.base.MetaObject;

public class ColMetadata extends MetaObject {
	protected ColMetadata() {
		super();
		
	}

	public static ColMetadata getInstance() {
		return new ColMetadata();
	}

	//字段对应的字典元数据
	public DictMetadata refDictmetadata = null;

	public DictMetadata getRefDictmetadata() {
		return refDictmetadata;
	}
	
	
}
