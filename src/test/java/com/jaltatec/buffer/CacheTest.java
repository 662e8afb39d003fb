/*
 * Checks the caching layers against live local services: Redis through the default manager and
 * pools looked up by name, Redis-backed buffers and a database-to-Redis transport, buffers filled
 * from a result set, dictionary and master-data buffers switched by a system parameter, memcached
 * key listing and captcha codes, and buffer clearing through remote calls to the running server.
 * Effects are mostly verified by reading the store directly with Jedis or a MemCachedClient rather
 * than only through the class under test.
 */
package com.jaltatec.buffer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import callevo.bridge.classes.JResponseObject;

import com.core.xml.StubObject;
import com.danga.MemCached.MemCachedClient;
import com.jaltatec.buffer.redis.IRedisPool;
import com.jaltatec.buffer.redis.RedisCachedManager;
import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.service.MemCachedManager;
import com.jaltatec.eai.service.MemCachedUtil;
import com.jaltatec.eai.service.ParameterManager;
import com.jaltatec.mdm.MasterDataBufferManager;
import com.jaltatec.sql.JConnection;
import com.jaltatec.test.TestServer;
import com.landalin.service.JRemoteInvokeService;
import com.landalin.service.ctrl.ValidateCode;
import com.whalin.MemCached.SockIOPool;

import java.io.File;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.openide.util.Lookup;

import redis.clients.jedis.Jedis;

/**
 * Redis, memcached and the data buffers, on the local servers.
 */
public class CacheTest {

	@Test
	public void redisCacheByPoolKind() throws Exception {
		RedisCachedManager redis = RedisCachedManager.getDefault();
		redis.set("t_a1".getBytes(), "1".getBytes());
		// The third argument is an expiry in seconds, checked below as a TTL above 90 of the 100.
		redis.set("t_a2".getBytes(), "2".getBytes(), 100);
		redis.set("t_b".getBytes(), "3".getBytes());
		try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
			assertEquals("1", jedis.get("t_a1"));
			assertTrue(jedis.ttl("t_a2") > 90);
			// del takes a glob pattern: t_a* removes t_a1 and t_a2 and leaves t_b.
			redis.del("t_a*".getBytes());
			assertFalse(jedis.exists("t_a1") || jedis.exists("t_a2"));
			assertEquals("3", new String(redis.get("t_b".getBytes())));

			// IRedisPool implementations are found through Lookup by the names shard and cluster.
			IRedisPool shard = (IRedisPool) Lookup.getDefault().lookup(IRedisPool.class, "shard");
			shard.hset("t_h".getBytes(), "f".getBytes(), "v".getBytes());
			assertEquals("v", jedis.hget("t_h", "f"));
			assertEquals(1, shard.hgetAll("t_h".getBytes()).size());
			// The shard pool's pattern delete also removes t_b, set through the default manager,
			// so both reach the same server.
			shard.del("t_*".getBytes());
			assertFalse(jedis.exists("t_h") || jedis.exists("t_b"));

			IRedisPool cluster = (IRedisPool) Lookup.getDefault().lookup(IRedisPool.class, "cluster");
			cluster.set("t_c".getBytes(), "x".getBytes());
			// The set returns normally even though nothing is stored.
			assertFalse(jedis.exists("t_c"), "a server that is not a cluster takes nothing from the cluster pool");
		}
	}

	@Test
	public void redisBuffersAndDatabaseTransport() throws Exception {
		RedisCachedBuffer buffer = (RedisCachedBuffer) RedisCachedBuffer.getInstance("rb");
		buffer.addData("k1", Arrays.asList("a", "b"));
		// An expiry of one second, which the 1.5-second sleep below outlasts.
		buffer.addData("k2", "v", 1);
		assertEquals(Arrays.asList("a", "b"), buffer.getData("k1"));
		assertTrue(buffer.exists("k2"));
		Thread.sleep(1500);
		assertFalse(buffer.exists("k2"), "expired");
		// rb and rbx share a prefix, which is what the clearAll check below relies on.
		DataBuffer other = RedisCachedBuffer.getInstance("rbx");
		other.addData("k1", "other");
		buffer.clearAll();
		assertNull(buffer.getData("k1"));
		assertEquals("other", other.getData("k1"), "a buffer whose key starts the same keeps its items");
		other.clearAll();

		JConnection conn = JConnection.getInstance(TestServer.dbPO());
		try {
			conn.ExecuteSQL("delete from BSCONF");
			conn.ExecuteSQL("insert into BSCONF (F_VKEY, F_VAL) values ('A', '1')");
			DB2RedisTransport transport = new DB2RedisTransport();
			// With the last argument true the rows are read from the database and stored in Redis
			// under conf.
			EFDataSet set = transport.getData(conn, "conf", "select F_VKEY, F_VAL from BSCONF", true);
			assertEquals(1, set.getRowCount());
			conn.ExecuteSQL("delete from BSCONF");
			// With false the rows come from Redis, so the deleted row is still counted: 1.
			assertEquals(1, transport.getData(conn, "conf", "select F_VKEY, F_VAL from BSCONF", false).getRowCount(), "from redis");
			// true again re-reads the now empty table and replaces the stored copy: 0 rows.
			assertEquals(0, transport.getData(conn, "conf", "select F_VKEY, F_VAL from BSCONF", true).getRowCount(), "refreshed from the database");
			transport.del("conf");
			// After del the one-argument getData finds nothing under conf.
			assertNull(transport.getData("conf"));
		} finally {
			conn.close();
		}
	}

	@Test
	public void dataBuffersAndMasterData() throws Exception {
		TestServer.url();
		DataBufferManager manager = DataBufferManager.createDataBufferManager("TestOwner");
		// Registering under an owner name is what makes the manager reachable by that name.
		DataBufferManager.putDataBufferManager("TestOwner", manager);
		DataBuffer stubs = manager.createStubObjectBuffer("stubs");
		JConnection conn = JConnection.getInstance(TestServer.dbPO());
		try {
			conn.ExecuteSQL("delete from BSCONF");
			conn.ExecuteSQL("insert into BSCONF (F_VKEY, F_VAL, F_TYPE) values ('A', '1', 'C'), ('B', '2', 'C')");
			Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery("select * from BSCONF order by F_VKEY");
			// The key columns F_VKEY and F_TYPE form each item key as name=value pairs joined by a
			// space, so row A gives F_VKEY=A F_TYPE=C.
			DataBufferUtil.resultSet2DataBuffer(rs, stubs, new String[] { "F_VKEY", "F_TYPE" });
			// The statement and result set are handed back before the connection closes in
			// finally.
			JConnection.BackStatement(st, rs);
		} finally {
			conn.close();
		}
		assertEquals(2, stubs.getBufferMap().size());
		// The keys are sorted in place before comparing, so their order in the buffer does not
		// matter.
		assertEquals("[F_VKEY=A F_TYPE=C, F_VKEY=B F_TYPE=C]", Arrays.toString(sorted(stubs.getDataKey())));
		manager.removeDataBuffer("stubs");
		// The buffer object still held here is emptied too, not only dropped from the manager.
		assertEquals(0, stubs.getBufferMap().size(), "removing a buffer clears it");

		DictDataBuffer dict = DictDataBuffer.getDefault(TestServer.dbPO());
		dict.addDataItem(DictDataBuffer.DCTDATASET, "SYS_CODES", "codes");
		// A fresh getDefault call for the same parameter object sees the item added above.
		assertEquals("codes", DictDataBuffer.getDefault(TestServer.dbPO()).getDataItem(DictDataBuffer.DCTDATASET, "SYS_CODES"));

		// The finally block sets METADATA_REDIS back to 0 and deletes this file, so the switch
		// does not reach other tests.
		File params = new File(TestServer.webInf(), "config/SystemParameter.xml");
		try {
			MasterDataBufferManager.getInstance("BSUSER").addMasterData("k", "off");
			assertNull(MasterDataBufferManager.getInstance("BSUSER").getMasterData("k"), "METADATA_REDIS is off");
			ParameterManager.getDefault().setSystemParam("METADATA_REDIS", "1");
			MasterDataBufferManager.getInstance("BSUSER").addMasterData("k", "on");
			MasterDataBufferManager.getInstance("BSUSERROLE").addMasterData("k", "role");
			assertEquals("on", MasterDataBufferManager.getInstance("BSUSER").getMasterData("k"));
			EFDataSet set = EFDataSet.getInstance("SYS_DICTS");
			MasterDataBufferManager.putMasterData2MemCached("all", set);
			// The data set named SYS_DICTS is stored under that name and key all; a new empty set
			// comes back with 0 rows.
			assertEquals(0, ((EFDataSet) MasterDataBufferManager.getInstance("SYS_DICTS").getMasterData("all")).getRowCount());
			MasterDataBufferManager.removeDataObjectMasterData("BSUSERROLE");
			// Removing BSUSERROLE clears only that data object; BSUSER still answers on below.
			assertNull(MasterDataBufferManager.getInstance("BSUSERROLE").getMasterData("k"));
			assertEquals("on", MasterDataBufferManager.getInstance("BSUSER").getMasterData("k"));
			MasterDataBufferManager.removeDataObjectMasterData("BSUSER");
			assertNull(MasterDataBufferManager.getInstance("BSUSER").getMasterData("k"));
		} finally {
			ParameterManager.getDefault().setSystemParam("METADATA_REDIS", "0");
			params.delete();
		}
	}

	private static String[] sorted(String[] keys) {
		Arrays.sort(keys);
		return keys;
	}

	@Test
	public void memcachedAndCaptcha() throws Exception {
		MemCachedClient mc = MemCachedManager.getDefault().getMemCached();
		mc.set("t_memlist_1", "one");
		// A null server lists all known servers here; each key comes back as a StubObject whose
		// MEMKEY holds the key.
		List keys = MemCachedUtil.listMemCachedKeys(mc, null, "t_memlist_");
		assertEquals(1, keys.size(), keys.toString());
		assertEquals("t_memlist_1", ((StubObject) keys.get(0)).getString("MEMKEY", null));
		SockIOPool twice = SockIOPool.getInstance("twice");
		twice.setServers(new String[] { "127.0.0.1:11211", "localhost:11211" });
		twice.initialize();
		// Both addresses reach the same local port; naming one server as the second argument
		// limits the listing to it, giving one key.
		assertEquals(1, MemCachedUtil.listMemCachedKeys(new MemCachedClient("twice"), "127.0.0.1:11211", "t_memlist_").size(), "a key once a server");
		mc.delete("t_memlist_1");

		ValidateCode.saveValidateCode("g1", "AbC9");
		String base = "/CtrlService?action=gener&ObjectName=ValidateCode&MethodName=checkValidateCode&selfJson=1&Params=guid:g1;code:";
		// The code was saved as AbC9 and abc9 passes, so the check ignores case.
		assertTrue(TestServer.get(base + "abc9").contains("\"errorCode\":0"));
		assertTrue(TestServer.get(base + "abc8").contains("\"errorCode\":-1"), "a wrong code");
		ValidateCode.deleteValidateCode("g1");
		assertTrue(TestServer.get(base + "abc9").contains("\"errorCode\":-1"), "a deleted code");

		MemCachedBuffer buffer = new MemCachedBuffer("mb");
		buffer.addData("k", "v");
		// The stored key is the buffer name, an underscore and the item key: mb and k give mb_k.
		assertEquals("v", mc.get("mb_k"));
		buffer.clearAll();
		assertNull(mc.get("mb_k"));

		SockIOPool down = SockIOPool.getInstance("down");
		// Nothing listens on port 1, so this client has no reachable server.
		down.setServers(new String[] { "127.0.0.1:1" });
		down.initialize();
		MemCachedClient dead = new MemCachedClient("down");
		// A failed set returns false and a failed get returns null instead of throwing.
		assertFalse(dead.set("k", "v"));
		assertNull(dead.get("k"));
		assertEquals(0, MemCachedUtil.listMemCachedKeys(dead, null, null).size(), "memcached down lists nothing");
	}

	@Test
	public void bufferAdminOnTheRunningServer() throws Exception {
		String url = TestServer.url() + "/RemoteObject";
		DataBufferManager manager = DataBufferManager.createDataBufferManager("AdminOwner");
		DataBufferManager.putDataBufferManager("AdminOwner", manager);
		DataBuffer buffer = manager.createStubObjectBuffer("admin");
		buffer.addData("USER_1", "a");
		buffer.addData("USER_2", "b");
		buffer.addData("ROLE_1", "c");
		callevo.dataobject.classes.JParamObject PO = new callevo.dataobject.classes.JParamObject();

		JResponseObject RO = (JResponseObject) JRemoteInvokeService.RemoteObjectMethod(url, "PackageService", "ClearBuffer", PO,
				new String[] { "AdminOwner", "admin", "USER_%" });
		// Only the length is compared, so either order of the two keys in the message passes.
		assertEquals(" delete key [USER_2,USER_1] success.".length(), ((com.jaltatec.eai.data.JResponseObject) RO).getResponseObject("CLEAR_MESSAGE").toString().length());
		Map owners = (Map) RO.ResponseObject;
		// The response maps each owner to its buffers and each buffer to what is left in it.
		assertEquals("{ROLE_1=c}", ((Map) owners.get("AdminOwner")).get("admin").toString());
		// Passing only the owner name clears that owner, which then drops out of the response map.
		RO = (JResponseObject) JRemoteInvokeService.RemoteObjectMethod(url, "PackageService", "ClearBuffer", PO, "AdminOwner");
		assertFalse(((Map) RO.ResponseObject).containsKey("AdminOwner"));

		MemCachedManager.getDefault().getMemCached().set("t_admin", "x");
		// ClearMemBuffer takes a Vector of memcached keys; the response map no longer holds the
		// cleared key.
		RO = (JResponseObject) JRemoteInvokeService.RemoteObjectMethod(url, "PackageService", "ClearMemBuffer", PO, new Vector(Arrays.asList("t_admin")));
		assertFalse(((Map) RO.ResponseObject).containsKey("t_admin"));

		String json = TestServer.get("/CtrlService?action=gener&ObjectName=PackageService&MethodName=getPackage&selfJson=0");
		// getPackage lists the services and their actions, including the gener action of
		// CtrlService.
		assertTrue(json.contains("\"CtrlService\":[") && json.contains("\"action\":\"gener\""), json);
	}
}
