package com.prilaria.util;

/**
 * Digest bytes as text.
 */
public class MD5Util {

	/**
	 * The bytes as lower-case hex, two digits a byte.
	 */
	public static String byteToHexString(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		// b & 0xff yields 0 to 255, so byte -1 prints as "ff"; an empty array gives "".
		for (byte b : bytes) hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}
}
