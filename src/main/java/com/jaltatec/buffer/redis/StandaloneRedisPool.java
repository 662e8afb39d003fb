/*
 * Serves every cache call from one Redis server through a JedisPool shared by all instances, built
 * from the settings RedisCachedManager loaded. The constructor builds the pool only while it is
 * null. Missing or malformed settings leave it null, and each method then does nothing or returns
 * null or false. Every method borrows a Jedis connection and closes it in finally, which returns
 * it to the pool even when the command throws.
 */
package com.jaltatec.buffer.redis;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * 
 * redis单机连接池
 * */
public class StandaloneRedisPool implements IRedisPool {
	/**
	 * Stays null until a build succeeds, and each later constructor call tries the build again.
	 */
	private static JedisPool jedisPool = null;

	public StandaloneRedisPool() {
		if(jedisPool == null){
			initJedisPool();
		}
	}

	// 初始化单机型连接池
	private static synchronized void initJedisPool() {
		try {
			Properties props = RedisCachedManager.redisProperties;
			if (props == null) {
				return;
			}
			String hostports = props.getProperty("redis.hostports", "");
			if (hostports == null || hostports.trim().length() == 0) {
				return;
			}
			String[] hostportArr = hostports.split(",");
			if (hostportArr == null || hostportArr.length == 0) {
				return;
			}
			// Only the first redis.hostports entry is used, so "a:6379,b:6380" connects to a:6379
			// alone. A first entry without a colon leaves no pool.
			String hostport = hostportArr[0];
			if (hostport.indexOf(":") == -1) {
				return;
			}
			String[] hostAndPort = hostport.split(":");
			String host = hostAndPort[0];
			String port = hostAndPort[1];

			// Same pool limits and defaults as the other pool types; minIdle is fixed at 10.
			JedisPoolConfig config = new JedisPoolConfig();
			config.setMaxTotal(Integer.valueOf(props.getProperty(
					"jedis.pool.maxTotal", "1000")));
			config.setMinIdle(10);
			config.setMaxIdle(Integer.valueOf(props.getProperty(
					"jedis.pool.maxIdle", "100")));
			config.setMaxWaitMillis(Long.valueOf(props.getProperty(
					"jedis.pool.maxWaitMillis", "1500")));// 超过xx ms
															// 没拿到资源抛出超时异常
			config.setTestOnBorrow(Boolean.valueOf(props.getProperty(
					"jedis.pool.testOnBorrow", "true")));
			config.setTestOnReturn(Boolean.valueOf(props.getProperty(
					"jedis.pool.testOnReturn", "true")));
			// A non-numeric port throws here into the catch, so the field stays null.
			jedisPool = new JedisPool(config, host, Integer.valueOf(port));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void set(byte[] key, byte[] value) {
		if (jedisPool == null) {
			return;
		}
		Jedis jedis = jedisPool.getResource();
		if (jedis == null) {
			return;
		}
		try {
			jedis.set(key, value);
		} finally {
			jedis.close();
		}
	}
	@Override
	public void set(byte[] key, byte[] value, int seconds) {
		if (jedisPool == null) {
			return;
		}
		Jedis jedis = jedisPool.getResource();
		if (jedis == null) {
			return;
		}
		try {
			// setex replaces the value and sets its expiry in seconds in one command.
			jedis.setex(key, seconds, value);
		} finally {
			jedis.close();
		}
	}

	@Override
	public void hset(byte[] key, byte[] field, byte[] value) {
		if (jedisPool == null) {
			return;
		}
		Jedis jedis = jedisPool.getResource();
		if (jedis == null) {
			return;
		}
		try {
			jedis.hset(key, field, value);
		} finally {
			jedis.close();
		}
	}

	@Override
	public void del(byte[] key) {
		if (jedisPool == null) {
			return;
		}
		Jedis jedis = jedisPool.getResource();
		if (jedis == null) {
			return;
		}
		try {
			// The key is decoded with the platform default charset to look for '*'. With one, KEYS
			// lists the matches on this server and each is deleted with its own call. Without one,
			// the raw bytes are deleted in a single call.
			String sKey = new String(key);
			if (sKey.indexOf("*") != -1) {
				Set<String> set = jedis.keys(sKey);
				Iterator<String> it = set.iterator();
				while (it.hasNext()) {
					String keyStr = it.next();
					jedis.del(keyStr);
				}
			} else {
				jedis.del(key);
			}
		} finally {
			jedis.close();
		}
	}

	@Override
	public void hdel(byte[] key, byte[] field) {
		if (jedisPool == null) {
			return;
		}
		Jedis jedis = jedisPool.getResource();
		if (jedis == null) {
			return;
		}
		try {
			jedis.hdel(key, field);
		} finally {
			jedis.close();
		}
	}

	@Override
	public byte[] get(byte[] key) {
		if (jedisPool == null) {
			return null;
		}
		Jedis jedis = jedisPool.getResource();
		if (jedis == null) {
			return null;
		}
		try {
			return jedis.get(key);
		} finally {
			jedis.close();
		}
	}

	@Override
	public boolean exists(byte[] key) {
		if (jedisPool == null) {
			return false;
		}
		Jedis jedis = jedisPool.getResource();
		if (jedis == null) {
			return false;
		}
		try {
			return jedis.exists(key);
		} finally {
			jedis.close();
		}
	}

	@Override
	public Map<byte[], byte[]> hgetAll(byte[] key) {
		if (jedisPool == null) {
			return null;
		}
		Jedis jedis = jedisPool.getResource();
		if (jedis == null) {
			return null;
		}
		try {
			return jedis.hgetAll(key);
		} finally {
			jedis.close();
		}
	}

	@Override
	public void hmset(byte[] key, Map<byte[], byte[]> hash) {
		if (jedisPool == null) {
			return;
		}
		Jedis jedis = jedisPool.getResource();
		if (jedis == null) {
			return;
		}
		try {
			jedis.hmset(key, hash);
		} finally {
			jedis.close();
		}
	}

}
