/*
 * Static helpers that wire metadata objects together by assigning fields directly: a dictionary
 * gets its table, DctbmgzMetadata and rlgl list, a fact its table, a table its columns, keys and
 * indexes, a column its referenced dictionary.
 */
package com.jaltatec.service.meta.db;

import java.util.List;

/**
 * Links metadata objects to the metadata they own.
 */
public class Metadatautil {

	public static void attachDictTable(DictMetadata dict, TableMetadata table) {
		dict.tableMetadata = table;
	}

	public static void attachDictTableBmgz(DictMetadata dict, DctbmgzMetadata bmgz) {
		dict.dctbmgzMetadata = bmgz;
	}

	/**
	 * The list reference is stored as given, replacing any earlier one; null clears it.
	 */
	public static void attachDictTableRlgl(DictMetadata dict, List rlglList) {
		dict.dctrlglList = rlglList;
	}

	public static void attachFactTable(FactMetadata fact, TableMetadata table) {
		fact.tableMetadata = table;
	}

	public static void attachTableColumn(TableMetadata table, List columns) {
		table.colList = columns;
	}

	public static void attachTableKey(TableMetadata table, List keys) {
		table.keyList = keys;
	}

	public static void attachTableIndex(TableMetadata table, List indexes) {
		table.indexList = indexes;
	}

	public static void attachColmetadataRefDict(ColMetadata column, DictMetadata dict) {
		column.refDictmetadata = dict;
	}
}
