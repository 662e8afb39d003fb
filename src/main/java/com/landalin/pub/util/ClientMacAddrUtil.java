/*
 * Gives the client IP address of a servlet request by delegating to JDALDBManagerObject.getIpAddr.
 */
package com.landalin.pub.util;

import com.jaltatec.eai.service.dal.JDALDBManagerObject;

import javax.servlet.http.HttpServletRequest;

/**
 * The client of a request.
 */
public class ClientMacAddrUtil {

	public static String getIpAddr(HttpServletRequest request) {
		return JDALDBManagerObject.getIpAddr(request);
	}
}
