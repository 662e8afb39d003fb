package com.jaltatec.buffer;

import com.danga.MemCached.MemCachedClient;
import com.jaltatec.eai.service.MemCachedManager;

/**
 * A buffer in memcached: item key k is the memcached key "&lt;buffer key&gt;_k"; the buffer map
 * remembers the keys written through it. Without a memcached client it holds nothing.
 */
public class MemCachedBuffer extends DataBuffer {

	protected MemCachedBuffer(String key) {
		this.dataBufferKey = key;
	}

	protected String cacheKey(Object key) {
		return dataBufferKey + "_" + key;
	}

	protected MemCachedClient client() {
		return MemCachedManager.getDefault().getMemCached();
	}

	public void addData(Object key, Object data) {
		MemCachedClient mc = client();
		// The key is recorded only after memcached accepts the value, so clearAll deletes only
		// entries that were stored.
		if (mc != null && mc.set(cacheKey(key), data)) super.addData(key, key);
	}

	public Object getData(Object key) {
		MemCachedClient mc = client();
		return mc == null ? null : mc.get(cacheKey(key));
	}

	public void removeData(Object key) {
		MemCachedClient mc = client();
		if (mc != null) mc.delete(cacheKey(key));
		// The key leaves the buffer map even without a client, so the map never keeps keys it can
		// no longer reach.
		super.removeData(key);
	}

	public boolean exists(Object key) {
		MemCachedClient mc = client();
		return mc != null && mc.keyExists(cacheKey(key));
	}

	public void clearAll() {
		String[] keys = getDataKey();
		// A null key array clears nothing.
		for (int i = 0; keys != null && i < keys.length; i++) removeData(keys[i]);
	}
}
