/*
 * Holds only constants: string keys whose values match their names, except ZZJG_ID, and five
 * distinct int codes numbered 0 to 4.
 */
package com.jaltatec.builder.meta.bizmodel;

public interface A_BILL_DATA_SET
{
	public static final String BHTYPE = "BHTYPE";
	public final static int NORMAL=0;
	public final static int NEW = 1;
	public final static int RAND = 2;
	public final static int UP   = 3;
	public final static int DOWN   = 4;

	/**
	 * Unlike the other keys, this constant's value differs from its name, so the string actually
	 * used is F_CODE.
	 */
	public static final String ZZJG_ID = "F_CODE";
	public static final String DATE_YEAR = "DATE_YEAR";
	public static final String DATE_MONTH = "DATE_MONTH";
	public static final String DATE_DAY = "DATE_DAY";
	public static final String BILL_BH = "BILL_BH";
	public static final String BILL_TYBH = "BILL_TYBH";
	public static final String BILL_GUID = "BILL_GUID";
	public static final String BILL_TYPE = "BILL_TYPE";

}
