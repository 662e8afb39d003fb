/*
 * SQLPlugin base for plugins that only supply dialectSQL; convertSQL is final here and always
 * returns null.
 */
package com.jaltatec.sql;

public abstract class DialectSQLAdapter implements SQLPlugin{
  public final String convertSQL(String sqlSource,Object dbtype){return null;}
  public abstract String dialectSQL(String sqlSource,Object dbtype);
}
