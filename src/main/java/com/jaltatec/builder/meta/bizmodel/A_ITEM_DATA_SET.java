/*
 * Declares two string constants, BLFL_BH and KEY_INDEX, each valued as its own name.
 */
package com.jaltatec.builder.meta.bizmodel;

public interface A_ITEM_DATA_SET
{
	public static final String BLFL_BH = "BLFL_BH";
	public static final String KEY_INDEX = "KEY_INDEX";
}
