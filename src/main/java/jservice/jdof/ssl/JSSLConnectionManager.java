package jservice.jdof.ssl;

import java.net.URL;
import java.net.URLConnection;

/**
 * Opens HTTPS connections, checked with the JVM's trust store.
 */
public class JSSLConnectionManager {

	/**
	 * Nothing is connected here; the caller can still set options before it connects.
	 */
	public static URLConnection getSSLConnection(URL url) throws Exception {
		return url.openConnection();
	}
}
