package com.danga.MemCached;

/**
 * Stand-in for the Danga memcached client under its old package name: hands every call on to the
 * served com.whalin.MemCached client, and adds storeCounter for a primitive long, stored as text
 * (the served client's storeCounter stores a serialized Long, which memcached cannot incr/decr).
 */
public class MemCachedClient extends com.whalin.MemCached.MemCachedClient {

	public MemCachedClient(String poolName) {
		super(poolName);
	}

	public boolean storeCounter(String key, long counter) {
		return set(key, String.valueOf(counter));
	}
}
