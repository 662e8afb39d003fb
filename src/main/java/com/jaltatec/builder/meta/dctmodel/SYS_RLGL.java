/*
 * Interface constants give shared spellings for the RLGL field names.
 */
package com.jaltatec.builder.meta.dctmodel;

public interface SYS_RLGL {
    public final static String _RLGL_YEAR_ = "RLGL_YEAR";
    /**
     * 填报单位
     */
    public final static String _RLGL_UNIT_ = "RLGL_UNIT";
    /**
     * 主项目编号
     */
    public final static String _MAIN_BM_ = "ZDXM_BH1";
    /**
     * 子项目编号
     */
    public final static String _SUB_BM_ = "ZDXM_BH2";
    /**
     * 标识ID
     */
    public final static String _RLGL_ID_ = "RLGL_ID";
}
