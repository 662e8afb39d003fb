package com.jaltatec.buffer;

import java.util.Hashtable;
import java.util.Map;

/**
 * A named cache of data items. This base keeps them in memory (the buffer map); buffers over
 * other stores override the item methods.
 */
public abstract class DataBuffer {

	protected Object dataBufferKey = null;

	/**
	 * Created as a Hashtable on the first addData, so null keys and values throw.
	 */
	protected Map<Object, Object> bufferMap = null;

	public Object getDataBufferKey() {
		return dataBufferKey;
	}

	/**
	 * The items held in memory; null while there are none.
	 */
	public Map<Object, Object> getBufferMap() {
		return bufferMap;
	}

	public void addData(Object key, Object data) {
		if (bufferMap == null) bufferMap = new Hashtable();
		bufferMap.put(key, data);
	}

	public Object getData(Object key) {
		return bufferMap == null ? null : bufferMap.get(key);
	}

	public void removeData(Object key) {
		if (bufferMap != null) bufferMap.remove(key);
	}

	public boolean exists(Object key) {
		return bufferMap != null && bufferMap.containsKey(key);
	}

	/**
	 * The keys of the items held in memory; null while there are none.
	 */
	public String[] getDataKey() {
		if (bufferMap == null) return null;
		String[] keys = new String[bufferMap.size()];
		int i = 0;
		// Iterating a copy of the keys keeps concurrent removals from breaking the loop. Keys are
		// returned in their toString form, which is not the original object for non-string keys.
		for (Object key : bufferMap.keySet().toArray()) keys[i++] = key.toString();
		return keys;
	}

	/**
	 * Releases the buffer's connection to its store; broken tells that the connection failed.
	 */
	public void disconnect(boolean broken) {
	}

	/**
	 * Only clears the buffer; DataBufferManager calls it after a buffer is removed.
	 */
	public abstract void clearAll();
}
