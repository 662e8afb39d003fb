/*
 * A DataBuffer backed by Redis through the shared RedisCachedManager. Each entry is stored under
 * the bytes of "<buffer key>_<item key>", with the value serialized by SerializeUtil. As a result,
 * every instance created with the same buffer key reads and writes the same entries. getInstance
 * builds a new object on each call, and main is a small demonstration that writes keys with and
 * without an expiry.
 */
package com.jaltatec.buffer;

import com.jaltatec.buffer.redis.RedisCachedManager;

/**
 * redis 统一缓存
 */
public class RedisCachedBuffer extends DataBuffer{
	private RedisCachedManager redisCachedManager=null;
	protected RedisCachedBuffer(String bkey){
		this.dataBufferKey = bkey;
		this.redisCachedManager= RedisCachedManager.getDefault();
	}
	public static DataBuffer getInstance(String bkey){
		return new RedisCachedBuffer(bkey);
	}
	@Override
	public void clearAll() {
		// Deletes the pattern "key_*", this buffer's items only; the pools expand the pattern.
		String uKey= dataBufferKey.toString()+"_*";
		redisCachedManager.del(uKey.getBytes());
	}

	@Override
	public void addData(Object key, Object data) {
		// With buffer key "db2redis" and item key "k1", the Redis key is "db2redis_k1". A null
		// item key throws a NullPointerException here. getBytes uses the JVM's default charset, so
		// non-ASCII keys depend on that setting.
		String uKey= dataBufferKey.toString()+"_"+key.toString();
		redisCachedManager.set(uKey.getBytes(),SerializeUtil.serialize(data));
	}
	//seconds 秒
	public void addData(Object key, Object data,int seconds) {
		String uKey= dataBufferKey.toString()+"_"+key.toString();
		// The same key scheme as addData, with an expiry in seconds handed to the manager.
		redisCachedManager.set(uKey.getBytes(),SerializeUtil.serialize(data),seconds);
	}

	@Override
	public void removeData(Object key) {
		String uKey= dataBufferKey.toString()+"_"+key.toString();
		redisCachedManager.del(uKey.getBytes());
	}

	@Override
	public Object getData(Object key) {
		String uKey= dataBufferKey.toString()+"_"+key.toString();
		return SerializeUtil.unserialize(redisCachedManager.get(uKey.getBytes()));
	}

	@Override
	public boolean exists(Object key) {
		String uKey= dataBufferKey.toString()+"_"+key.toString();
		return redisCachedManager.exists(uKey.getBytes());	}

	public static void main(String[] args){
		String bkey="testuser";
		String key1="X_key",key2="Y_key";
		int seconds=10;
		String key="Y*";
		RedisCachedBuffer redisCachedBuffer=new RedisCachedBuffer(bkey);

		// Nine X keys are written with a 10-second expiry and nine Y keys with none.
		for(int i=1;i<10;i++){
			redisCachedBuffer.addData(key1+i, i, seconds);
			redisCachedBuffer.addData(key2+i, i);
		}
		redisCachedBuffer.removeData(key);

	}
}
