/*
 * Common byte-array key operations for plain values, values with an expiry in seconds, and hash
 * fields, implemented by each pool type and by the manager that picks one.
 */
package com.jaltatec.buffer.redis;

import java.util.Map;

public interface IRedisPool {
	
	
	public void set(byte[] key, byte[] value);
	
	public void set(byte[] key, byte[] value, int seconds);
	
	public void hset(byte[] key, byte[] field, byte[] value);
	
	public void del(byte[] key);
	
	public void hdel(byte[] key, byte[] field);
	
	public byte[] get(byte[] key);
	
	public boolean exists(byte[] key);
	
	public Map<byte[], byte[]> hgetAll(byte[] key);
	
	void hmset(byte[] key, Map<byte[], byte[]> hash);
	
}
