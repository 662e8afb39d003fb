/*
 * Keeps counters in two Hashtables keyed by name: the current value and the highest value reached.
 * incr and decr are synchronized on the stub, so concurrent updates to one counter do not lose
 * steps. GUID, host and server names are kept as string values in the inherited stub table.
 */
package com.core.servlet;

import com.core.xml.StubObject;

import java.util.Hashtable;

/**
 * One JVM of the server: its GUID, host and server names, and counters that keep their highest
 * value.
 */
public class JVMStub extends StubObject {

	private static final long serialVersionUID = 1L;

	protected Hashtable counters = new Hashtable();

	protected Hashtable counterMax = new Hashtable();

	public String getGUID() {
		return getString("GUID", null);
	}

	public void setGUID(String guid) {
		setString("GUID", guid);
	}

	public String getHOST() {
		return getString("HOST", null);
	}

	public void setHOST(String host) {
		setString("HOST", host);
	}

	/**
	 * names is a comma separated list.
	 */
	public void setServerName(String names) {
		setString("ServerName", names);
	}

	public String[] getServerName() {
		String names = getString("ServerName", null);
		// Splits on commas with no trimming: "a,b" gives [a, b], and an unset name gives an empty
		// array.
		return names == null ? new String[0] : names.split(",");
	}

	/**
	 * Example: incr("req", 1) twice returns 2 and sets the max to 2. A following decr("req", 1)
	 * returns 1, and the max stays 2.
	 */
	public synchronized long incr(String counter, int by) {
		long value = getCounter(counter) + by;
		counters.put(counter, value);
		if (value > getCounterMax(counter)) counterMax.put(counter, value);
		return value;
	}

	/**
	 * Lowers only the current value, so the max never drops; the value may go below zero.
	 */
	public synchronized long decr(String counter, int by) {
		long value = getCounter(counter) - by;
		counters.put(counter, value);
		return value;
	}

	public long getCounter(String counter) {
		Long value = (Long) counters.get(counter);
		// A counter never touched reads as 0.
		return value == null ? 0 : value;
	}

	public long getCounterMax(String counter) {
		Long value = (Long) counterMax.get(counter);
		return value == null ? 0 : value;
	}
}
