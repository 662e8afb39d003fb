/*
 * Entry point for cache calls. At class load it reads Config/redis.properties and looks up the
 * IRedisPool registered under redis.runMode, which defaults to standalone. Every instance then
 * forwards each call to that shared pool. If the file is missing or empty, the load fails, or no
 * pool matches, the pool stays null: writes do nothing and reads return null or false.
 */
package com.jaltatec.buffer.redis;

import com.core.properties.PropertiesManager;

import java.util.Map;
import java.util.Properties;

import org.openide.util.Lookup;

public class RedisCachedManager implements IRedisPool {
	// 配置文件
	public static Properties redisProperties = null;
	private static IRedisPool redisPool = null;

	static {
		initRedisCache();
	}

	private static void initRedisCache() {
		try{
			redisProperties = PropertiesManager
					.loadProperties("Config/redis.properties");
			if (redisProperties == null || redisProperties.isEmpty()) {
				return;
			}
			String runMode = redisProperties.getProperty("redis.runMode",
					"standalone");
			redisPool = (IRedisPool) Lookup.getDefault().lookup(IRedisPool.class,runMode);
		}catch(Exception e){
			System.out.println("redisProperties\u8bfb\u53d6\u5931\u8d25");
		}
	}

	// 返回新的管理器实例
	public static RedisCachedManager getDefault() {
		// Instances hold no state of their own, so a new one per call still reaches the same pool.
		return new RedisCachedManager();
	}

	@Override
	public void set(byte[] key, byte[] value) {
		if (redisPool != null) {
			redisPool.set(key, value);
		}
	}
	@Override
	public void set(byte[] key, byte[] value, int seconds) {
		if (redisPool != null) {
			redisPool.set(key, value,seconds);
		}
	}
	
	@Override
	public void hset(byte[] key, byte[] field, byte[] value) {
		if (redisPool != null) {
			redisPool.hset(key, field, value);
		}
	}

	@Override
	public void del(byte[] key) {
		if (redisPool != null) {
			redisPool.del(key);
		}
	}

	@Override
	public void hdel(byte[] key, byte[] field) {
		if (redisPool != null) {
			redisPool.hdel(key, field);
		}
	}

	@Override
	public byte[] get(byte[] key) {
		if (redisPool != null) {
			return redisPool.get(key);
		}
		return null;
	}

	@Override
	public boolean exists(byte[] key) {
		if (redisPool != null) {
			return redisPool.exists(key);
		}
		return false;
	}

	@Override
	public Map<byte[], byte[]> hgetAll(byte[] key) {
		if (redisPool != null) {
			return redisPool.hgetAll(key);
		}
		return null;
	}
	
	@Override
	public void hmset(byte[] key, Map<byte[], byte[]> hash) {
		if (redisPool != null) {
			redisPool.hmset(key, hash);
		}
		
	}
	
}
