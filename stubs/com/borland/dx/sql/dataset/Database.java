package com.borland.dx.sql.dataset;

/**
 * Stand-in for Borland DataExpress's Database (dx.jar, not served): a superclass that holds the
 * connection descriptor it is given.
 */
public class Database {

	protected ConnectionDescriptor connection;

	public void setConnection(ConnectionDescriptor connection) {
		this.connection = connection;
	}
}
