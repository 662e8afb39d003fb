package com.jaltatec.db;

/**
 * Marks classes that build SQL text.
 */
public interface DBSQL {
}
