/*
 * Reads a whole file into memory at once and decodes its bytes as UTF-8, so malformed bytes become
 * replacement characters rather than an error.
 */
package com.jaltatec.pub.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File helpers.
 */
public class FileUtil {

	public static String readTextFromFile(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
