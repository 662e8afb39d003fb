/*
 * Writes trace messages to standard output, one line each.
 */
package com.landalin.pub.util;

/**
 * Trace output.
 */
public class Debug {

	public static void PrintlnMessageToSystem(String message) {
		System.out.println(message);
	}
}
