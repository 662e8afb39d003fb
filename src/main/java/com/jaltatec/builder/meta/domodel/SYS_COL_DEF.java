/*
 * Exposes one constant, the COL_ID field name, also declared in SYS_OBJCOLS.
 */
package com.jaltatec.builder.meta.domodel;

public interface SYS_COL_DEF {
    /**
     * 字段所在的表ID
     */
    public final static String _COL_ID_ = "COL_ID";
}
