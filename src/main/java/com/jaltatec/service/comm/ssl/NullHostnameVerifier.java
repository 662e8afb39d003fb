/*
 * Hostname check that defers to the platform default verifier, captured once at class load, and
 * rejects every host when that default is null or is this class.
 */
package com.jaltatec.service.comm.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 按平台默认规则校验主机名
 */
public class NullHostnameVerifier implements HostnameVerifier
{
	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	public boolean verify(String urlHostname, SSLSession session)
	{
		// The instanceof test stops verify from delegating to itself, which would recurse without
		// end.
		if (PLATFORM_VERIFIER == null || PLATFORM_VERIFIER instanceof NullHostnameVerifier)
			return false;
		return PLATFORM_VERIFIER.verify(urlHostname, session);
	}
}
