package com.jaltatec.sql;

/**
 * Contract for SQL plugins that rewrite a source SQL string for a given database type, in two
 * forms: convert and dialect.
 */
public interface SQLPlugin {
  public String convertSQL(String sqlSource,Object dbtype);
  public String dialectSQL(String sqlSource,Object dbtype);
}
