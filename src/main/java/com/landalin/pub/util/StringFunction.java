package com.landalin.pub.util;

/**
 * String helpers of the legacy code; the same as com.jaltatec.pub.util.StringFunction, and code
 * padding.
 */
public class StringFunction extends com.jaltatec.pub.util.StringFunction {

	/**
	 * code left-padded with zeros to length (a number as text); code itself when it is as long.
	 */
	public static String FillZeroForBM(String code, String length) {
		// FillZeroForBM("12", "4") gives "0012". A longer code is not cut.
		StringBuilder padded = new StringBuilder(code);
		while (padded.length() < Integer.parseInt(length.trim())) padded.insert(0, '0');
		return padded.toString();
	}

	private static final java.util.concurrent.atomic.AtomicLong TEMP_COUNTER = new java.util.concurrent.atomic.AtomicLong();

	/**
	 * A short text not given out before in this JVM, for names of temporary tables.
	 */
	public static String getTempStr() {
		// Base-36 time plus a counter for this JVM, so two calls in the same millisecond still
		// differ.
		return Long.toString(System.currentTimeMillis(), 36).toUpperCase() + TEMP_COUNTER.incrementAndGet();
	}
}
