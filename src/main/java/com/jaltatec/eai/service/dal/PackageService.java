/*
 * Serves admin and diagnostic calls over shared runtime state, each answer wrapped in a
 * JResponseObject with code 0. One path runs script text against a new connection and statement.
 * Other paths list or clear the in-process DataBufferManager buffers and memcached entries,
 * summarising each value as text. The two clear methods end by rebuilding the matching listing, so
 * callers get the state left after deletion. getPackage returns the PackageStub content list with
 * every value turned into a string.
 */
package com.jaltatec.eai.service.dal;

import com.core.xml.PackageStub;
import com.core.xml.StubObject;
import com.danga.MemCached.MemCachedClient;
import com.jaltatec.buffer.DataBuffer;
import com.jaltatec.buffer.DataBufferManager;
import com.jaltatec.buffer.MemCachedBuffer;
import com.jaltatec.builder.base.util.ESPServerContext;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.eai.framework.JActiveObject;
import com.jaltatec.eai.service.MemCachedManager;
import com.jaltatec.eai.service.MemCachedUtil;
import com.jaltatec.service.script.ScriptManager;
import com.jaltatec.sql.JConnection;

import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class PackageService extends JActiveObject {

	/**
	 * Passed to setObjectGUID by the constructor as this service's id.
	 */
	private static final String GUID = "00000000-0003-0001-0000000000000009";

	public PackageService() {
		//设置服务ID
		setObjectGUID(GUID);
	}
	/**
	 * Param must be a JParamObject. The script sees four bindings: PO, conn, st and esc. A script
	 * exception comes back as a response holding "ERROR:" plus its message instead of being
	 * thrown. Only a failure while closing st or conn in finally escapes.
	 */
	public Object testScript(Object Param, String script, Object extra3, Object extra4) throws Exception {
		ScriptManager scriptManager = ScriptManager.getInstance();
		JConnection conn = null;
		Statement st = null;
		try{
			JParamObject PO = (JParamObject) Param;
			conn = JConnection.getInstance(PO);
				st = conn.createStatement();
			ESPServerContext esc = ESPServerContext.getInstance(PO, conn);
			// The server context gets the same statement the script sees as "st", so both work on
			// one statement.
			esc.setStatement(st);
			scriptManager.setObject("PO", Param);
            scriptManager.setObject("conn", conn);
           	scriptManager.setObject("st", st);
			scriptManager.setObject("esc", esc);
			Object oo = scriptManager.runScriptText(script);
		
			return new JResponseObject(oo, 0, null);
			
		}catch(Exception e){
			e.printStackTrace();
			return new JResponseObject("ERROR:" + e.getLocalizedMessage(),0,null);
		}finally{
			// The bindings are removed on the shared ScriptManager instance, so a later script run
			// does not see this call's connection after it is closed below.
			scriptManager.removeObject("PO");
			scriptManager.removeObject("conn");
			scriptManager.removeObject("st");
			scriptManager.removeObject("esc");
			if(st != null) st.close();
			if(conn != null) conn.close();
		}
						
	}
	/**
	 * obj must be a List of String memcached keys. Each key is deleted, then the full key listing
	 * from getMemCacheBuffer is returned.
	 */
	public Object ClearMemBuffer(Object Param, Object obj, Object extra3, Object extra4){
		List list = (List) obj;
		MemCachedClient mc = MemCachedManager.getDefault().getMemCached();
		for(int i=0 ;i< list.size() ;i++){
			String key = (String) list.get(i);
			mc.delete(key);
		}
		return getMemCacheBuffer((JParamObject) Param, obj, extra3, extra4);
		
	}

	/**
	 * A String removes the whole manager whose key's toString matches. A String[] clears one
	 * buffer or some of its keys. A List of String[] clears each entry and joins their messages
	 * with ";". Any other type leaves the message empty. The reply is the getBuffer listing plus
	 * CLEAR_MESSAGE.
	 */
	public Object ClearBuffer(Object Param, Object obj, Object extra3, Object extra4) {
		String mess="";
		if(obj instanceof String){
			Object objkey = getKeyObjByStr((String)obj,DataBufferManager.getDataBufferManagerMap());
			DataBufferManager.removeDataBufferManager(objkey);
			mess = " delete buffer manager [" + objkey + "] success.";
		}else if(obj instanceof String[]){
			mess = clear((String[])obj);
		}else if(obj instanceof List){
			List list = (List) obj;
			for(int i=0;i<list.size();i++){
				mess = mess + clear((String[])list.get(i)) + ";";
			}
		}
		JResponseObject RO = (JResponseObject) getBuffer(null,null,null,null);
		RO.setResponseObject("CLEAR_MESSAGE", mess);
		return RO;
	}
	
	/**
	 * parts needs at least two entries: manager name and buffer name. An absent or blank third
	 * entry removes the whole buffer; otherwise it is a key pattern. For example, {"m","b","ab%"}
	 * removes only the keys of buffer b that start with "ab".
	 */
	protected String clear(String[] parts){
		Object objkey = getKeyObjByStr(parts[0],DataBufferManager.getDataBufferManagerMap());
		DataBufferManager dbm = DataBufferManager.getDataBufferManager(objkey);
		if(dbm == null) return " buffer manager [" + objkey + "] is null.";
		objkey = getKeyObjByStr(parts[1],dbm.getDataBufferMap());
		if(parts.length == 2 || (parts.length==3 && (parts[2]==null || parts[2].trim().length()==0))){
			dbm.removeDataBuffer(objkey);
			return " delete buffer [" + objkey + "] success.";
		}else{
			if(dbm.getDataBuffer(objkey)!=null){
				String[] keys = dbm.getDataBuffer(objkey).getDataKey();
				String messKey = "";
				for(int i=0;keys!=null && i< keys.length ;i++){
					if(canRemove(parts[2],keys[i])){
						dbm.getDataBuffer(objkey).removeData(keys[i]);
						if(messKey.trim().length()>0) messKey = messKey + ",";
						messKey = messKey + keys[i];
					}
				}
				return " delete key [" + messKey + "] success.";
			}else{
				return " buffer [" + objkey + "] is null.";
			}
		}
	}
	
	/**
	 * A leading % is checked first and means a suffix match, so "%x%" matches keys ending in "x%".
	 * A trailing % means a prefix match. Otherwise the key must be equal.
	 */
	protected boolean canRemove(String dataKey,String key){
		if(dataKey.startsWith("%")){
			return key.endsWith(dataKey.substring(1));
		}
		if(dataKey.endsWith("%")){
			return key.startsWith(dataKey.substring(0,dataKey.length()-1));
		}
		return key.equals(dataKey);
		
	}

	/**
	 * Map keys may be non-String objects, so each key's toString is compared. The first match in
	 * iteration order is returned, or null if none matches.
	 */
	protected Object getKeyObjByStr(String key,Map map){
		Iterator it = map.keySet().iterator();
		while(it.hasNext()){
			Object o = it.next();
			if(o.toString().equals(key)) return o;
		}
		return null;		
	}
	/**
	 * Keys come from the MEMKEY field of each listed StubObject. A missing value shows as "null",
	 * a Map or List as its size (e.g. "List:3"), and anything else as its toString.
	 */
	public Object getMemCacheBuffer(JParamObject PO, Object Param, Object extra3, Object extra4) {
		MemCachedClient mc = MemCachedManager.getDefault().getMemCached();
		List list = MemCachedUtil.listMemCachedKeys(mc, null);
		Map map = new HashMap();
		for(int i=0;i<list.size();i++){
			StubObject so = (StubObject) list.get(i);
			String key = so.getString("MEMKEY", "");
			Object oo = mc.get(key);
			if(oo==null) oo = "null";
			if (oo instanceof Map) {
				oo = "Map:" + ((Map)oo).size();
			} 
			if(oo instanceof List){
				oo = "List:" + ((List)oo).size();
			}
			oo = (oo==null?"null":oo.toString());
			map.put(key, oo);
		}
		
		return new JResponseObject(map, 0, null);
	}
	/**
	 * Builds manager name → (buffer name → entry summary). A manager with no buffer map still
	 * appears with an empty map. Buffers whose getBufMember result is null are left out.
	 */
	public Object getBuffer(JParamObject PO, Object Param, Object extra3, Object extra4) {
		Map mangerList = new HashMap();
		Map map = DataBufferManager.getDataBufferManagerMap();
		Iterator it = map.keySet().iterator();
		while(it.hasNext()){
			Object o = it.next();
			Map svrmap = new HashMap();
			mangerList.put(o.toString(), svrmap);
			DataBufferManager db = DataBufferManager.getDataBufferManager(o);
			Map bufList = db.getDataBufferMap();
			if(bufList==null || bufList.keySet()==null) continue;
			Iterator bufit = bufList.keySet().iterator();
			while(bufit.hasNext()){
				o = bufit.next();
				DataBuffer buf = (DataBuffer) bufList.get(o);
				Map m = getBufMember(buf);
				if(m==null) continue;
				svrmap.put(o.toString(), m);
				
			}
		}
		return new JResponseObject(mangerList, 0, null);
	}
	
	/**
	 * Summarises values the same way as getMemCacheBuffer. Entries of a MemCachedBuffer get "
	 * (MEMCACHE)" appended, e.g. "Map:2 (MEMCACHE)".
	 */
	protected Map getBufMember(DataBuffer curbuf){
		Map bufmap = curbuf.getBufferMap();
		if(bufmap==null) return null;
		Map map = new HashMap();
		Iterator it = bufmap.keySet().iterator();
		while(it.hasNext()){
			Object o = it.next();
			Object oo = curbuf.getData(o);
			if(oo == null) oo = "null";
			if (oo instanceof Map) {
				oo = "Map:" + ((Map)oo).size();
			} 
			if(oo instanceof List){
				oo = "List:" + ((List)oo).size();
			}
			oo = (oo==null?"null":oo.toString());
			if(curbuf instanceof MemCachedBuffer) oo = oo + " (MEMCACHE)";
			map.put(o.toString(),oo);
		}
		return map;
	}
	/**
	 * Copies each StubObject into a new one whose values are the originals' toString, with a
	 * missing value read as "". The source table is never handed out.
	 */
	public Object getPackage(JParamObject PO, Object Param, Object extra3, Object extra4)  throws Exception{
		
		Hashtable ht=PackageStub.getContenetList();
		Iterator it=ht.keySet().iterator();
		Hashtable table= new Hashtable();
		while(it.hasNext()){
			Vector v=new Vector();
			String key=(String)it.next();
			Vector cv= (Vector)ht.get(key);
			for(int j=0;j<cv.size();j++){
				StubObject nso =new StubObject();
				StubObject so=(StubObject)cv.get(j);
				Iterator iit=so.getStubTable().keySet().iterator();
				while(iit.hasNext()){
					String nk=iit.next().toString();
					nso.setObject(nk,so.getObject(nk,"").toString());
				}
				v.add(nso);
			}
			table.put(key,v);
		}
		return new JResponseObject(table, 0, null);
	}
}
