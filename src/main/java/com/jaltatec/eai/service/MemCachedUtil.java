/*
 * Lists the keys held in memcached and reads values back by key prefix. The bottom
 * listMemCachedKeys walks each server's item stats, dumps every slab and builds one StubObject per
 * key holding MEMKEY, TIMESTAMP and SERVER. The overloads above it narrow that list by server and
 * then by key prefix. arrayMemCachedKeys turns the list into a key array, and arrayMemCachedValues
 * and getJVMStubs fetch the values for those keys with one getMulti. getJVMGuidKey instead reads a
 * fixed set of numbered keys and prefixes each string value it finds.
 */
package com.jaltatec.eai.service;

import com.core.servlet.JVMStub;
import com.core.xml.StubObject;
import com.danga.MemCached.MemCachedClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MemCachedUtil {

    public static String[] getJVMGuidKey(MemCachedClient memcacheClient,
                                         String jvmStubKeyPrefix) {
        if (memcacheClient == null) {
            return null;
        }
        // Keys ASYNC_JVM_COUNTER1 to ASYNC_JVM_COUNTER99 fill slots 0 to 98, so the loop starts at
        // 1 and writes index i - 1.
        String[] jvmStubKey = new String[99];
        List list = new ArrayList();
        Map jvmStubKeyMap = null;
        for (int i = 1; i < 100; i++) {
            jvmStubKey[i - 1] = "ASYNC_JVM_COUNTER" + i;
        }

        jvmStubKeyMap = memcacheClient.getMulti(jvmStubKey);
        if (jvmStubKeyMap == null) {
            return null;
        }
        Object[] array = jvmStubKeyMap.values().toArray();
        // Only String values are kept, each turned into prefix, underscore and value, so prefix
        // "P" and value "abc" give "P_abc"; keys with no value add nothing, so the result can hold
        // fewer than 99 entries.
        for (int i = 0; array != null && i < array.length; i++) {
            // 判断对象类型
            if (array[i] instanceof String) {
                list.add(jvmStubKeyPrefix + "_" + (String) array[i]);
            }
        }
        String[] jvmGuids = new String[list.size()];
        // list.toArray() yields an Object[], so its elements are copied into a String[] of the
        // same size.
        System.arraycopy(list.toArray(), 0, jvmGuids, 0, jvmGuids.length);
        return jvmGuids;
    }

    /**
     * Returns the JVMStub values stored under every key that starts with the prefix, on all
     * servers since the server argument is null; the result is an empty list, not null, when
     * nothing is found.
     */
    public static List getJVMStubs(MemCachedClient memcacheClient,
                                   String jvmStubKeyPrefix) {
        List jvmStubs = new ArrayList();
        String[] jvmStubKeys = arrayMemCachedKeys(memcacheClient, null, jvmStubKeyPrefix);
        if (jvmStubKeys == null) {
            return jvmStubs;
        }
        Map jvmStubMap = memcacheClient.getMulti(jvmStubKeys);
        if (jvmStubMap == null) {
            return jvmStubs;
        }
        Object[] array = jvmStubMap.values().toArray();
        // Values of any other type stored under a matching key are dropped.
        for(int i = 0; array != null && i < array.length; i++) {
            if(array[i] instanceof JVMStub){
                jvmStubs.add(array[i]);
            }
        }

        return jvmStubs;
    }

    /**
     * 获得所有MemCache的数据
     * arrayMemCachedValues
     *
     * @return Map
     */
    public static Map arrayMemCachedValues(MemCachedClient memcachedClient,
                                           String server, String memKeyPrefix) {
        String[] keys = arrayMemCachedKeys(memcachedClient, server,
                                           memKeyPrefix);
        if (keys == null) {
            return null;
        }
        return memcachedClient.getMulti(keys);
    }

    /**
     * Returns the MEMKEY of each matching entry in the list's order; an entry without MEMKEY gives
     * an empty string.
     */
    public static String[] arrayMemCachedKeys(MemCachedClient memcachedClient,
                                              String server, String memKeyPrefix) {
        List list = listMemCachedKeys(memcachedClient, server,
                                      memKeyPrefix);
        if (list == null) {
            return null;
        }
        String[] keys = new String[list.size()];
        StubObject so = null;
        for (int i = 0; list != null && i < list.size(); i++) {
            so = (StubObject) list.get(i);
            keys[i] = so.getString("MEMKEY", "");
        }
        return keys;
    }

    /**
     * A null prefix is treated as empty, and since every string starts with "", every key is then
     * kept.
     */
    public static List listMemCachedKeys(MemCachedClient memcachedClient,
                                         String server, String memKeyPrefix) {
        List keys = listMemCachedKeys(memcachedClient, server);
        List matchedKeys = new ArrayList();
        StubObject so;
        if (memKeyPrefix == null) {
            memKeyPrefix = "";
        }
        for (int i = 0; keys != null && i < keys.size(); i++) {
            so = (StubObject) keys.get(i);
            if (so.getString("MEMKEY", "").startsWith(memKeyPrefix)) {
                matchedKeys.add(so);
            }
        }
        return matchedKeys;
    }

    /**
     * A null or blank server merges the key lists of all servers; otherwise only the list whose
     * server name equals it exactly is used, so an unknown server gives an empty list. Null is
     * returned only when the per-server map is null.
     */
    public static List listMemCachedKeys(MemCachedClient memcachedClient,
                                         String server) {
        Map serverKeys = listMemCachedKeys(memcachedClient);
        if (serverKeys == null) {
            return null;
        }
        String serverInfo = null;
        List serverKeyList = null;
        List allkeys = new ArrayList();
        for (Iterator it = serverKeys.keySet().iterator(); it.hasNext(); ) {
            serverInfo = (String) it.next();
            serverKeyList = (List) serverKeys.get(serverInfo);
            if (serverKeyList == null) {
                continue;
            }
            if (server == null || server.trim().length() == 0) {
                allkeys.addAll(serverKeyList);
            } else {
                if (serverInfo.equals(server)) {
                    allkeys.addAll(serverKeyList);
                }
            }
        }
        return allkeys;
    }

    /**
     * The result maps each server name to a list of StubObjects, one per key found in the slab
     * dumps; a server with no dumped keys gets no entry.
     */
    public static Map listMemCachedKeys(MemCachedClient memcachedClient) {
        Map serverKeys = new HashMap();
        Map slabs = memcachedClient.statsItems();
        Map itemNames = null;
        Map cacheDump = null;
        String serverInfo = null;
        for (Iterator itemsIterator = slabs.keySet().iterator(); itemsIterator.hasNext(); ) {
            serverInfo = itemsIterator.next().toString();
            itemNames = (Map) slabs.get(serverInfo);

            for (Iterator itemNameIterator = itemNames.keySet().iterator(); itemNameIterator.hasNext(); ) {
                String itemName = itemNameIterator.next().toString();
                // Stat names look like "items:<slab>:number"; the slab id, the second part, is
                // passed to the cache dump of this server only, and a name with fewer than three parts would
                // throw.
                String[] itemAtt = itemName.split(":");
                if (itemAtt[2].equals("number")) {
                    // A limit of 0, which memcached's cachedump treats as no limit, returns every
                    // key in the slab.
                    cacheDump = memcachedClient.statsCacheDump(new String[] { serverInfo }, Integer.parseInt(itemAtt[1]), 0);
                    for (Iterator itr = cacheDump.keySet().iterator();
                         itr.hasNext(); ) {
                        // serverInfo is reassigned here to the server named in the dump, and that
                        // value is what the next statsCacheDump call in this item loop uses.
                        serverInfo = itr.next().toString();
                        Map items = (Map) cacheDump.get(serverInfo);
                        for (Iterator keyItr = items.keySet().iterator();
                             keyItr.hasNext(); ) {
                            String memKey = keyItr.next().toString();
                            String value = (String) items.get(memKey);
                            // A dump value has the form "[<size> b; <expiry> s]"; the text between
                            // "; " and " s" is the expiry in seconds, so "[12 b; 1234567890 s]"
                            // gives "1234567890".
                            value = value.substring(value.indexOf(";") + 2,
                                                    value.indexOf(" s"));
                            StubObject keyso = new StubObject();
                            try {
                                // The dumped key is URL-decoded as UTF-8 before it is stored as
                                // MEMKEY.
                                memKey = URLDecoder.decode(memKey,
                                        "UTF-8");
                                keyso.setString("MEMKEY", memKey);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // Appending "000" turns seconds into the milliseconds Date expects, so
                            // 1234567890 becomes 1234567890000.
                            keyso.setObject("TIMESTAMP",
                                            new Date(Long.valueOf(value +
                                    "000").longValue()));
                            keyso.setString("SERVER", serverInfo);

                            // A list is created on first use for each server, so keys from several
                            // slabs of one server collect in the same list.
                            List serverKey = (List) serverKeys.get(serverInfo);
                            if (serverKey == null) {
                                serverKey = new ArrayList();
                                serverKeys.put(serverInfo, serverKey);
                            }
                            serverKey.add(keyso);
                        }
                    }
                }
            }
        }
        return serverKeys;
    }
}
