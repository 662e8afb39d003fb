package com.jaltatec.util;

import java.util.UUID;

/**
 * A globally unique id; toString gives its text.
 */
public class GUID {

	private final String id;

	private GUID(String id) {
		this.id = id;
	}

	public static GUID randomGUID() {
		// The upper-case text of a random UUID: 36 characters with hyphens.
		return new GUID(UUID.randomUUID().toString().toUpperCase());
	}

	public String toString() {
		return id;
	}
}
