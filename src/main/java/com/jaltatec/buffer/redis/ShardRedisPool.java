/*
 * Spreads keys across several independent Redis servers with one ShardedJedisPool shared by all
 * instances, built from the settings RedisCachedManager loaded. The constructor builds it only
 * while it is null. Any missing setting or parse error leaves it null, and every operation then
 * does nothing or returns null or false. Each operation borrows a ShardedJedis, which routes the
 * key to one server, and closes it in finally so the connection goes back to the pool even when
 * the command throws. Pattern deletes alone look at every server.
 */
package com.jaltatec.buffer.redis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPool;

/*
 * 
 * Redis分片连接池
 * */
public class ShardRedisPool implements IRedisPool {

	private static ShardedJedisPool shardedJedisPool = null;

	public ShardRedisPool() {
		if(shardedJedisPool == null){
			initShardedPool();
		}
	}

	private static synchronized void initShardedPool() {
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

			// Each host:port entry becomes one shard, so "a:6379,b:6380" gives two. Entries
			// without a colon are skipped, and a non-numeric port throws into the catch, leaving
			// no pool.
			List<JedisShardInfo> shards = new ArrayList<JedisShardInfo>();
			for (int i = 0; i < hostportArr.length; i++) {
				String hostport = hostportArr[i];
				if (hostport.indexOf(":") != -1) {
					String[] hostAndPort = hostport.split(":");
					String host = hostAndPort[0];
					String port = hostAndPort[1];
					JedisShardInfo info = new JedisShardInfo(host, Integer.parseInt(port));
					shards.add(info);
				}
			}

			// Pool limits come from the jedis.pool settings, with the defaults shown. minIdle is
			// fixed at 10. Any testOnBorrow or testOnReturn value other than "true", ignoring
			// case, reads as false.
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
			// The field is assigned only after the shard list and config are complete, so a parse
			// error earlier leaves it null rather than half built.
			shardedJedisPool = new ShardedJedisPool(config, shards);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void set(byte[] key, byte[] value) {
		if (shardedJedisPool == null) {
			return;
		}
		ShardedJedis shardedJedis = shardedJedisPool.getResource();
		if (shardedJedis == null) {
			return;
		}
		try {
			shardedJedis.set(key, value);
		} finally {
			shardedJedis.close();
		}
	}
	
	@Override
	public void set(byte[] key, byte[] value, int seconds) {
		if (shardedJedisPool == null) {
			return;
		}
		ShardedJedis shardedJedis = shardedJedisPool.getResource();
		if (shardedJedis == null) {
			return;
		}
		try {
			// setex stores the value and its expiry in seconds in one command, replacing any
			// existing value.
			shardedJedis.setex(key, seconds, value);
		} finally {
			shardedJedis.close();
		}
	}

	@Override
	public void hset(byte[] key, byte[] field, byte[] value) {
		if (shardedJedisPool == null) {
			return;
		}
		ShardedJedis shardedJedis = shardedJedisPool.getResource();
		if (shardedJedis == null) {
			return;
		}
		try {
			shardedJedis.hset(key, field, value);
		} finally {
			shardedJedis.close();
		}
	}

	@Override
	public void del(byte[] key) {
		if (shardedJedisPool == null) {
			return;
		}
		ShardedJedis shardedJedis = shardedJedisPool.getResource();
		if (shardedJedis == null) {
			return;
		}
		try {
			String sKey = new String(key);
			// A key with '*' is a pattern. KEYS runs on every shard because matches can live on
			// any of them, and the HashSet drops duplicates. Each match is then deleted through
			// the sharded client, which routes it back to its owning shard. An error from any
			// shard stops the delete and propagates after the connection is closed.
			if (sKey.indexOf("*") != -1) {
				Set<String> set = new HashSet<String>();
				Collection<Jedis> allShards = shardedJedis.getAllShards();
				for (Jedis jedis : allShards) {
					Set<String> keys = jedis.keys(sKey);
					set.addAll(keys);
				}
				Iterator<String> it = set.iterator();
				while (it.hasNext()) {
					String keyStr = it.next();
					shardedJedis.del(keyStr);
				}
			} else {
				shardedJedis.del(key);
			}
		} finally {
			shardedJedis.close();
		}
	}

	@Override
	public void hdel(byte[] key, byte[] field) {
		if (shardedJedisPool == null) {
			return;
		}
		ShardedJedis shardedJedis = shardedJedisPool.getResource();
		if (shardedJedis == null) {
			return;
		}
		try {
			shardedJedis.hdel(key, field);
		} finally {
			shardedJedis.close();
		}
	}

	@Override
	public byte[] get(byte[] key) {
		if (shardedJedisPool == null) {
			return null;
		}
		ShardedJedis shardedJedis = shardedJedisPool.getResource();
		try {
			return shardedJedis.get(key);
		} finally {
			shardedJedis.close();
		}
	}

	@Override
	public boolean exists(byte[] key) {
		if (shardedJedisPool == null) {
			return false;
		}
		ShardedJedis shardedJedis = shardedJedisPool.getResource();
		if (shardedJedis == null) {
			return false;
		}
		try {
			return shardedJedis.exists(key);
		} finally {
			shardedJedis.close();
		}
	}

	@Override
	public Map<byte[], byte[]> hgetAll(byte[] key) {
		if (shardedJedisPool == null) {
			return null;
		}
		ShardedJedis shardedJedis = shardedJedisPool.getResource();
		if (shardedJedis == null) {
			return null;
		}
		try {
			return shardedJedis.hgetAll(key);
		} finally {
			shardedJedis.close();
		}
	}
	
	@Override
	public void hmset(byte[] key, Map<byte[], byte[]> hash){
		if (shardedJedisPool == null) {
			return;
		}
		ShardedJedis shardedJedis = shardedJedisPool.getResource();
		if (shardedJedis == null) {
			return;
		}
		try {
			 shardedJedis.hmset(key, hash);
		} finally {
			shardedJedis.close();
		}
	}
	
}
