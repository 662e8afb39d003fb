/*
 * Declares one string constant, BLMX_BH, whose value equals its own name.
 */
package com.jaltatec.builder.meta.bizmodel;

public interface A_FZITEM_DATA_SET
{

	public static final String BLMX_BH = "BLMX_BH";
}
