package com.borland.dx.sql.dataset;

/**
 * Stand-in for Borland DataExpress's ConnectionDescriptor (dx.jar, not served): a JDBC URL and
 * driver class.
 */
public class ConnectionDescriptor {

	protected String url;

	protected String driver;

	public ConnectionDescriptor(String url) {
		this.url = url;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}
}
