/*
 * Tells whether a string has text: null, "" and "  " give false, while " a " gives true.
 */
package com.jaltatec.kit;

/**
 * String checks.
 */
public class StrKit {

	public static boolean notBlank(String str) {
		return str != null && str.trim().length() > 0;
	}
}
