package com.jaltatec.eai.service;

import com.core.properties.PropertiesManager;
import com.danga.MemCached.MemCachedClient;
import com.whalin.MemCached.SockIOPool;

import java.util.Properties;

/**
 * The memcached client of the server, on the servers of "memcached.servers" (host:port,...) in
 * the classpath file Config/memcached.properties.
 */
public class MemCachedManager {

	/**
	 * SockIOPool.getInstance and the client share this pool name; the client finds its pool by it.
	 */
	private static final String POOL = "EAI";

	private static MemCachedManager defaultManager = null;

	protected MemCachedClient memCached = null;

	public static synchronized MemCachedManager getDefault() {
		if (defaultManager == null) defaultManager = new MemCachedManager();
		return defaultManager;
	}

	protected MemCachedManager() {
		Properties properties = PropertiesManager.loadProperties("Config/memcached.properties");
		String servers = properties == null ? null : properties.getProperty("memcached.servers");
		// With no servers configured, no pool is created and memCached stays null.
		if (servers == null || servers.trim().length() == 0) return;
		SockIOPool pool = SockIOPool.getInstance(POOL);
		// Commas with any surrounding spaces separate the servers. For example, "h1:11211 ,
		// h2:11211" gives two entries.
		pool.setServers(servers.trim().split("\\s*,\\s*"));
		pool.initialize();
		memCached = new MemCachedClient(POOL);
	}

	/**
	 * The client; null when no servers are set.
	 */
	public MemCachedClient getMemCached() {
		return memCached;
	}
}
