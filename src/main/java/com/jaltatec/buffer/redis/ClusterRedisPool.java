/*
 * Talks to a Redis Cluster through one JedisCluster shared by every instance of the class, built
 * from the settings RedisCachedManager loaded. The constructor starts the build only while the
 * shared client is null, and the synchronized builder checks again, so concurrent constructors
 * create it once. Each operation forwards to the client. While no client exists, for example when
 * settings are missing or malformed, an operation does nothing or returns null or false. Pattern
 * deletes are the one case that contacts every node directly, through keys.
 */
package com.jaltatec.buffer.redis;

import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/*
 * 
 * Redis集群连接池
 * */
public class ClusterRedisPool implements IRedisPool{

	private static JedisCluster jedisCluster = null;

	public ClusterRedisPool() {
		if(jedisCluster == null){
			initClusterJedisPool();
		}
	}

	// 初始化集群型连接池
	private static synchronized void initClusterJedisPool() {
		if (jedisCluster != null) {
			return;
		}
		try {
			Properties props = RedisCachedManager.redisProperties;
			if (props == null) {
				return;
			}
			String hostport = props.getProperty("redis.hostports", "");
			if (hostport == null || hostport.trim().length() == 0) {
				return;
			}
			// Entries are comma-separated host:port pairs, so "a:7000,b:7001" gives two nodes. An
			// entry without a colon is skipped. A non-numeric port, or an entry like "a:", throws
			// into the catch below and leaves no client.
			String[] hostportArr = hostport.split(",");
			if (hostportArr == null || hostportArr.length == 0) {
				return;
			}

			Set<HostAndPort> clusterNodes = new HashSet<HostAndPort>();
			for (int i = 0; i < hostportArr.length; i++) {
				String hostandport = hostportArr[i];
				if (hostandport.indexOf(":") != -1) {
					String[] hostAndPort = hostandport.split(":");
					String host = hostAndPort[0];
					int port =Integer.parseInt(hostAndPort[1]);
					clusterNodes.add(new HostAndPort(host, port));
				}
			}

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
			String password = props.getProperty("redis.password", "");
			int connectionTimeout = Integer.parseInt(props.getProperty(
					"redis.connectionTimeout", "3000"));
			int soTimeout = Integer.parseInt(props.getProperty(
					"redis.soTimeout", "3000"));
			int maxAttempts = Integer.parseInt(props.getProperty(
					"redis.maxAttempts", "10"));
			// Connection timeout, socket timeout and attempt count are passed only when a password
			// is set; without one the client uses its own defaults.
			if(password==null||password.length()==0){
				jedisCluster = new JedisCluster(clusterNodes, config);
			} else {
				jedisCluster = new JedisCluster(clusterNodes, connectionTimeout,
						soTimeout, maxAttempts, password, config);
			}
	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void set(byte[] key, byte[] value) {
		if (jedisCluster == null) {
			return;
		}
		jedisCluster.set(key, value);
	}
	
	@Override
	public void set(byte[] key, byte[] value, int seconds){
		if (jedisCluster == null) {
			return;
		}
		jedisCluster.setex(key, seconds, value);
	}

	@Override
	public void hset(byte[] key, byte[] field, byte[] value) {
		if (jedisCluster == null) {
			return;
		}
		jedisCluster.hset(key, field, value);
	}

	@Override
	public void del(byte[] key) {
		if (jedisCluster == null) {
			return;
		}
		// The key is decoded with the platform default charset. If it contains '*' it is treated
		// as a pattern, and every match found on any node is deleted with its own call; any other
		// key is deleted directly as raw bytes.
		String sKey = new String(key);
		if (sKey.indexOf("*") != -1) {
			TreeSet<String> keys = keys(sKey);
			if(keys==null){
				return;
			}
			for (String keyStr : keys) {
				jedisCluster.del(keyStr.getBytes());
			}
		} else {
			jedisCluster.del(key);
		}
	}

	@Override
	public void hdel(byte[] key, byte[] field) {
		if (jedisCluster == null) {
			return;
		}
		jedisCluster.hdel(key, field);
	}

	@Override
	public byte[] get(byte[] key) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.get(key);
	}

	@Override
	public boolean exists(byte[] key) {
		if (jedisCluster == null) {
			return false;
		}
		return jedisCluster.exists(key);
	}

	@Override
	public Map<byte[], byte[]> hgetAll(byte[] key) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.hgetAll(key);
	}
	
	@Override
	public void hmset(byte[] key, Map<byte[], byte[]> hash){
		if (jedisCluster == null) {
			return;
		}
		jedisCluster.hmset(key, hash);
	}

	// 在所有集群节点上查找匹配的键
	@SuppressWarnings("resource")
	private static TreeSet<String> keys(String sKey) {
		TreeSet<String> keys = new TreeSet<String>();
		// Runs KEYS against each node's pool, since a pattern can match keys in any slot. The
		// TreeSet merges the results and drops duplicates. A node that fails is printed and
		// skipped, and close hands the connection back to its pool either way.
		Map<String, JedisPool> clusterNodes = jedisCluster.getClusterNodes();
		for (String k : clusterNodes.keySet()) {
			JedisPool jp = clusterNodes.get(k);
			Jedis connection = jp.getResource();
			try {
				keys.addAll(connection.keys(sKey));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				connection.close();
			}
		}
		return keys;
	}
	
}
