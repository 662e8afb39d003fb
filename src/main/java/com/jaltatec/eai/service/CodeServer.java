/*
 * Maps an organisation code to an EAIServer address and, optionally, to a database name and DBNO.
 * The SYS_CODES code table comes either from local package content or from a SecurityObject call,
 * which is cached in DictDataBuffer. A code's row is found by dropping its trailing characters one
 * by one. The row's F_URL is then parsed into per-server address parts. Those parts overwrite the
 * matching fields of the server stub. One overload edits the stub returned by
 * EAIServer.getEAIServer in place. The other works on a copy and writes the resulting URL,
 * database name and DBNO into the caller's JParamObject.
 */
package com.jaltatec.eai.service;

import com.core.xml.PackageStub;
import com.core.xml.StubObject;
import com.jaltatec.buffer.DictDataBuffer;
import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.builder.base.data.EFRowSet;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.EAIServer;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;
import com.landalin.pub.util.ESPKeyValueUtil;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/** 可以根据编码(CODE)设置EAIServer，格式为&lt;CODE&gt;=protocol,host,port,path,service&lt;/CODE&gt;;\n\t
 * 同时修改DataBase name数据库名，或者下级机构的NO值
 */
public class CodeServer {
	/**
	 * 设置编码到EAIServer的地址
	 * 
	 * @param serverID	EAIServer别名
	 * @param codeID	编码，多个","拼在一起
	 */
	public static void setCodeEAIServer(String serverID, String codeID){
		// A blank code stops here, before any table lookup.
		if(codeID == null || codeID.trim().length()==0){
			return;
		}
		JParamObject PO = JParamObject.Create();
		Map codeUrl = CodeServer.getCodeUrl(PO, serverID, codeID);
		if(codeUrl == null){
			return;
		}
		StubObject serverStub = EAIServer.getEAIServer(serverID);
		if(serverStub == null){
			return;
		}
		// Writes into the stub returned by EAIServer.getEAIServer itself rather than into a copy.
		setUnitUrl(serverStub, codeUrl);
	}
	/**
	 * 设置编码到EAIServer的地址，并将DataBaseName，DBNO的值修改相应的值
	 * @param serverID	EAIServer别名
	 * @param codeID	编码，多个","拼在一起
	 */
	public static void setCodeEAIServer(JParamObject PO, String serverID, String codeID){
		if(codeID == null || codeID.trim().length()==0){
			return;
		}
		Map codeUrl = CodeServer.getCodeUrl(PO, serverID, codeID);
		if(codeUrl == null){
			return;
		}
		StubObject serverStub = EAIServer.getEAIServer(serverID);
		if(serverStub == null){
			return;
		}
		// Copies the stub table into a new Hashtable so the registered server stub keeps its own
		// address; only PO receives the new URL.
		StubObject set = new StubObject();
		set.setStubTable(new Hashtable());
		set.getStubTable().putAll(serverStub.getStubTable());
		setUnitUrl(set, codeUrl);
		
		// A non-blank DataBaseName or DBNO in the code's entry wins; otherwise the server stub's
		// value is used, or "" if it has none.
		String dbid = (String) codeUrl.get("DataBaseName");
		if(dbid == null || dbid.trim().length()==0){
			dbid = serverStub.getString("DataBaseName", "");
		}
		String ztid = (String) codeUrl.get("DBNO");
		if(ztid == null || ztid.trim().length()==0){
			ztid = serverStub.getString("DBNO", "");
		}
		PO.setServiceURL(EAIServer.getEAIServerURI(set));
		PO.SetValueByEnvName("DataBaseName",dbid);
		PO.SetValueByEnvName("DBNO",ztid);
		System.out.println("- |||| set EAIServer by code:"+codeID+"=" +PO.getServiceURL() +"," +dbid+"," +ztid);
	}
	/**
	 * Only non-blank parts overwrite the stub; missing or blank ones leave the existing protocol,
	 * host, port, path or service in place.
	 */
	private static void setUnitUrl(StubObject stub, Map codeUrl){
		String protocol = (String)codeUrl.get("protocol");
		if(protocol != null && protocol.trim().length()>0){
			stub.setString("protocol", protocol);
		}
		String host = (String)codeUrl.get("host");
		if(host != null && host.trim().length()>0){
			stub.setString("host", host);
		}
		String port = (String)codeUrl.get("port");
		if(port != null && port.trim().length()>0){
			stub.setString("port", port);
		}
		String path = (String)codeUrl.get("path");
		if(path != null && path.trim().length()>0){
			stub.setString("path", path);
		}
		String service = (String)codeUrl.get("service");
		if(service != null && service.trim().length()>0){
			stub.setString("service", service);
		}
	}
	
	/**获取编码到EAIServer的地址<br>
	 * F_URL格式：serverID:protocol=http,host=dfjdfid,port=3,path=/fjdifjdf/fjd,service=jfdkjf;...
	 * 
	 * @param serverID	EAIServer别名
	 * @param unitID	编码
	 * @return	map{"protocol":"http","host":"203.0.113.5","port":"3","path":"/fjdifjdf/fjd","service":"jfdkjf"}
	 */
	public static Map getCodeUrl(JParamObject PO, String serverID, String unitID){
		// Passes a null serverID, so a remote fetch of the table goes to plain "SecurityObject"
		// rather than a server-prefixed one.
		EFRowSet unitRowSet = CodeServer.getCodeRowSet(PO, null, unitID);
		if(unitRowSet == null){
			return null;
		}
		String URL = unitRowSet.getString("F_URL","");
		// indexOf is only a cheap substring pre-check; with serverID "S1" and an F_URL holding
		// only "S10:...", it passes here but fails the containsKey test below.
		if(URL == null || URL.trim().length() ==0 || URL.indexOf(serverID)<0){
			return null;
		}
		// Following the F_URL format above, "S1:protocol=http,port=80;S2:..." first yields S1
		// mapped to "protocol=http,port=80", which is then split into protocol http and port 80.
		Map map = ESPKeyValueUtil.getKeyValue(":", ";", URL);
		if(map == null || !map.containsKey(serverID)){
			return null;
		}
		URL = (String)map.get(serverID);
		return ESPKeyValueUtil.getKeyValue("=", ",", URL);
	}
	
	public static EFRowSet getCodeRowSet(JParamObject paramObject, String serverID, String codeID){
		EFDataSet ds = getCodeDataSet(paramObject, serverID);
		if(ds == null || codeID == null){
			return null;
		}
		// Example: codeID "1203" tries "1203", then "120", then "12"; a single-character code is
		// never tried, and a miss on all of them returns null.
		String code = codeID;
		EFRowSet rs = null;
		// 逐级截短编码，向上查找匹配的记录
		while(code.length()>1){
			// A code that contains commas becomes a multi-part key, and the trimming then cuts the
			// whole comma-joined string.
			rs = ds.getRowSet(code.split(","));
			if(rs != null){
				return rs; 
			}
			code = code.substring(0,code.length()-1);
		}
		return null;
	}
	
	/**
	 * Builds a dataset keyed on CODE_ID by copying each SYS_CODES stub's table into a new row;
	 * with no such content it returns an empty dataset.
	 */
	public static EFDataSet getCodeDataSet(){
		EFDataSet ds = EFDataSet.getInstance("");
		ds.setPrimeKey(new String[]{"CODE_ID"});
		
		Vector vector=PackageStub.getContentVector("SYS_CODES");
		for(int i=0;vector!=null&&i<vector.size();i++)
		{
			StubObject so=(StubObject)vector.get(i);
			EFRowSet rows = EFRowSet.getInstance();
			rows.getDataMap().putAll(so.getStubTable());
			ds.addRowSet(rows);
		}
		return ds;
	}
	
	public static EFDataSet getCodeDataSet(JParamObject paramObject, String serverID){
		// The local package table is used unless DirectSYS_CODES is set to something other than
		// "1".
		String direct = paramObject.GetValueByParamName("DirectSYS_CODES", "1");
		if("1".equals(direct))	{
			return CodeServer.getCodeDataSet();
		}

		// Only a response with error code 0 is cached. A failed call returns null, and exceptions
		// are printed, not thrown, so the next call tries again.
		EFDataSet eds = (EFDataSet)DictDataBuffer.getDefault(paramObject).getDataItem(DictDataBuffer.DCTDATASET,"SYS_CODES");
		if(eds == null){
			JResponseObject RO = null;
			try {
				String SO = serverID+".SecurityObject"; 
				if(serverID==null || serverID.trim().length()==0){
					SO = "SecurityObject";		
				}
				RO=(JResponseObject)EAI.DAL.IOM(SO,"getCodeDataSet",paramObject);
				if(RO!=null&&RO.getErrorCode()==0) {
					eds=(EFDataSet)RO.getResponseObject(); 
					DictDataBuffer.getDefault(paramObject).addDataItem(DictDataBuffer.DCTDATASET,"SYS_CODES",eds);
				}
			} catch (Exception ex) {
				 ex.printStackTrace();
			}
		}
		return eds;
	
	}
}
