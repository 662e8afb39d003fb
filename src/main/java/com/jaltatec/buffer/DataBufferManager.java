/*
 * A static Hashtable maps each owner key to its manager, and each manager maps buffer keys to
 * DataBuffer instances. Creating a manager does not register it; the owner calls
 * putDataBufferManager itself, as DictDataBuffer does. Removal clears data: removing a manager
 * removes and clears each of its buffers, and removing a buffer calls its clearAll.
 */
package com.jaltatec.buffer;

import java.util.Hashtable;
import java.util.Map;

/**
 * The buffers of one owner (a class or a name), and the managers of all owners.
 */
public class DataBufferManager {

	private static final Map dataBufferManagerMap = new Hashtable();

	protected Object managerKey;

	protected Map dataBufferMap = new Hashtable();

	protected DataBufferManager(Object managerKey) {
		this.managerKey = managerKey;
	}

	public static DataBufferManager createDataBufferManager(Object managerKey) {
		return new DataBufferManager(managerKey);
	}

	public static Map getDataBufferManagerMap() {
		return dataBufferManagerMap;
	}

	public static DataBufferManager getDataBufferManager(Object managerKey) {
		// A null key returns null instead of reaching Hashtable.get, which rejects null.
		return managerKey == null ? null : (DataBufferManager) dataBufferManagerMap.get(managerKey);
	}

	public static void putDataBufferManager(Object managerKey, DataBufferManager manager) {
		dataBufferManagerMap.put(managerKey, manager);
	}

	/**
	 * Removes the manager and clears its buffers.
	 */
	public static void removeDataBufferManager(Object managerKey) {
		DataBufferManager manager = managerKey == null ? null : (DataBufferManager) dataBufferManagerMap.remove(managerKey);
		if (manager != null) manager.removeAllDataBuffer();
	}

	public Map getDataBufferMap() {
		return dataBufferMap;
	}

	public DataBuffer getDataBuffer(Object key) {
		return key == null ? null : (DataBuffer) dataBufferMap.get(key);
	}

	public void putDataBuffer(Object key, DataBuffer buffer) {
		dataBufferMap.put(key, buffer);
	}

	/**
	 * Removes the buffer and clears it.
	 */
	public void removeDataBuffer(Object key) {
		DataBuffer buffer = key == null ? null : (DataBuffer) dataBufferMap.remove(key);
		if (buffer != null) buffer.clearAll();
	}

	public void removeAllDataBuffer() {
		// Iterates over a copy of the keys because removeDataBuffer changes the map inside the
		// loop.
		for (Object key : dataBufferMap.keySet().toArray()) removeDataBuffer(key);
	}

	public DataBuffer createStubObjectBuffer(Object key) {
		return register(key, StubObjectBuffer.getInstance(key));
	}

	public DataBuffer createRedisCached(String key) {
		return register(key, RedisCachedBuffer.getInstance(key));
	}

	public DataBuffer createMemCached(String key) {
		return register(key, new MemCachedBuffer(key));
	}

	/**
	 * A buffer already under that key is replaced without clearAll being called on it.
	 */
	private DataBuffer register(Object key, DataBuffer buffer) {
		dataBufferMap.put(key, buffer);
		return buffer;
	}
}
