/*
 * Computes the MD5 digest of a string's UTF-8 bytes as upper-case hex, through the shared instance
 * or toMD5, which only delegates.
 */
package com.jaltatec.pub.util;

import com.prilaria.util.MD5Util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as upper-case hex text.
 */
public class MD5Tool {

	private static final MD5Tool DEFAULT = new MD5Tool();

	public static MD5Tool getDefault() {
		return DEFAULT;
	}

	public String getMD5ofStr(String text) {
		try {
			// Fixing UTF-8 keeps digests equal across platforms; null text throws
			// NullPointerException.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return MD5Util.byteToHexString(digest).toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public String toMD5(String text) {
		return getMD5ofStr(text);
	}
}
