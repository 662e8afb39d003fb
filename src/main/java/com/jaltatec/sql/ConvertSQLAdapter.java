/*
 * SQLPlugin base for plugins that only supply convertSQL; dialectSQL is final here and always
 * returns null.
 */
package com.jaltatec.sql;

public abstract class ConvertSQLAdapter implements SQLPlugin{
  public abstract String convertSQL(String sqlSource,Object dbtype);
  public final String dialectSQL(String sqlSource,Object dbtype){return null;};
}
