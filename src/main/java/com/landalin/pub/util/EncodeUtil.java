package com.landalin.pub.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;

/**
 * Request parameters that the client URL-encoded once more.
 */
public class EncodeUtil {

	/**
	 * The parameter, URL-decoded as UTF-8; "" when absent.
	 */
	public static String decode(HttpServletRequest request, String name) throws UnsupportedEncodingException {
		String value = request.getParameter(name);
		// The container has already decoded the parameter once. This second decode also turns '+'
		// into a space.
		return value == null ? "" : URLDecoder.decode(value, "UTF-8");
	}
}
