/*
 * Collects string constants for object column metadata. It holds one-letter codes for value types
 * (string, real, integer, date-time, date, binary), two-letter codes for other entries, prefixes
 * ending in an underscore, the name SYS_OBJCOLS, and that record's field names. Each is a
 * compile-time constant, so referencing classes inline its value and need recompiling when it
 * changes.
 */
package com.jaltatec.builder.meta.domodel;

/**
 * 定义对象字段的属性
 *
 */

public interface SYS_OBJCOLS {
    /**
     * 字符串类型
     */
    public final static String STRING = "C";
    /**
     * 实数类型
     */
    public final static String DOUBLE = "N";
    /**
     * 整数类型
     */
    public final static String INTEGER = "I";
    /**
     *  日期和时间
     */
    public final static String TIME = "T";// 日期和时间
    /**
     * 日期
     */
    public final static String DATE = "D";// 日期
    /**
     * 二进制数据类型
     */
    public final static String BLOB="B";

    /**
     * These six codes come in three pairs that share a first letter, one ending in Z and one in J.
     */
    public final static String STARTADD = "CZ";

    public final static String STARTDEL = "CJ";

    public final static String ADD = "QZ";

    public final static String DEL = "QJ";

    public final static String COUNTADD = "LZ";

    public final static String COUNTDEL = "LJ";
    /**
     * 共享类型
     */
    public final static String COMMON="XM";
    /**
     * 主键类型
     */
    public final static String KEY="KE";

    /**
     * BWB holds the value BW rather than its own name, so comparisons must use the value.
     */
    public final static String WB="WB";

    public final static String BWB="BW";

    /**
     * Unlike the codes above, these eight values end in an underscore, and each BQ value has a
     * BQLJ counterpart with the same ending.
     */
    public final static String BQQC = "BQQC_";
    public final static String BQZJ = "BQZJ_";
    public final static String BQJS = "BQJS_";
    public final static String BQYE = "BQYE_";
    public final static String BQLJQC = "BQLJQC_";
    public final static String BQLJZJ = "BQLJZJ_";
    public final static String BQLJJS = "BQLJJS_";
    public final static String BQLJYE = "BQLJYE_";
    public final static String HZ = "HZ";

    /**
     * The underscore-wrapped constants from here on hold field names. Two values differ from their
     * constant names: _COL_FKEY_ is COL_ISFKEY and _COL_YELX_ is COL_APPTYPE2.
     */
    public final static String _SYS_OBJCOLS_ = "SYS_OBJCOLS";
    /**
     * 列ID
     */
    public final static String _COL_ID_ = "COL_ID";
    /**
     * 列名
     */
    public final static String _COL_MC_ = "COL_MC";
    /**
     * 列外键
     */
    public final static String _COL_FKEY_ = "COL_ISFKEY";
    /**
     * 列外键对象
     */
    public final static String _COL_FOBJ_ = "COL_FOBJ";
    /**
     * 列类型
     */
    public final static String _COL_TYPE_ = "COL_TYPE";
    /**
     * 列分类
     */
    public final static String _COL_USE_ = "COL_USE";
    /**
     * 列显示
     */
    public final static String _COL_VISIBLE_ = "COL_VISIBLE";
    /**
     * 列显示格式
     */
    public final static String _COL_DISP_ = "COL_DISP";
    /**
     * 列代码表
     */
    public final static String _COL_REF_ = "COL_REF";
    /**
     * 列填报性质
     */
    public final static String _COL_YELX_ = "COL_APPTYPE2";
    /**
     * 列小数位数
     */
    public final static String _COL_SCALE_ = "COL_SCALE";
}
