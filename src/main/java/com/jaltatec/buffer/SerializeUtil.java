/*
 * Turns a value into bytes with Java object serialization and back. Either direction reports a
 * failure as an IllegalArgumentException, so callers need not catch checked exceptions.
 */
package com.jaltatec.buffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization of cached values.
 */
public class SerializeUtil {

	public static byte[] serialize(Object object) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		} catch (IOException e) {
			throw new IllegalArgumentException("not serializable: " + object, e);
		}
		// The bytes are taken only after the try block has closed the object stream, so everything
		// that stream buffered has been flushed into them.
		return bytes.toByteArray();
	}

	/**
	 * The object of bytes; null for null.
	 */
	public static Object unserialize(byte[] bytes) {
		if (bytes == null) return null;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalArgumentException("cannot read cached value", e);
		}
	}
}
