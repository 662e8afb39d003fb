/*
 * A json-lib value processor that writes Date values as text, whether they sit in arrays or in
 * object properties, using the default time zone. Any other value is passed through unchanged.
 */
package com.jaltatec.builder.base.json;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

/**
 * Writes dates as "yyyy-MM-dd HH:mm:ss" text.
 */
public class JsonDateValueProcessor implements JsonValueProcessor {

	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	public Object processArrayValue(Object value, JsonConfig jsonConfig) {
		return format(value);
	}

	public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
		return format(value);
	}

	private Object format(Object value) {
		// A formatter is built on each call because SimpleDateFormat keeps mutable state, and one
		// instance shared between threads can garble its output.
		return value instanceof Date ? new SimpleDateFormat(FORMAT).format((Date) value) : value;
	}
}
