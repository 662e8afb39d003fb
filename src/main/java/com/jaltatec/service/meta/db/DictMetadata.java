/*
 * Dictionary node with three public fields, all null on creation;
 * DBMetadataManager.getDictMetadata attaches a table, a Dctbmgz object and a Dctrlgl list to it.
 */
package com.jaltatec.service.meta.db;

import com.jaltatec.service.meta.base.MetaObject;

import java.util.List;

public class DictMetadata extends MetaObject {


	protected DictMetadata() {
		super();
	}

	public static DictMetadata getInstance() {
		return new DictMetadata();
	}

	//字典相关的表元数据
	public TableMetadata tableMetadata = null;

	public TableMetadata getTableMetadata() {
		return tableMetadata;
	}
	//字典扩展表元数据
	public DctbmgzMetadata dctbmgzMetadata =null;

	public DctbmgzMetadata getDctbmgzMetadata() {
		return dctbmgzMetadata;
	}
	//字典对应的表间关联元数据
	public List dctrlglList = null;

	public List getDctrlglList() {
		return dctrlglList;
	}
	
	
	
	
	
}
