/*
 * Interface holding one shared string constant for implementers.
 */
package com.jaltatec.eai;

public interface WebInvoke {
	final static String _NO_LOGIN_ = "WebLogin";
}
