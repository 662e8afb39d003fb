/*
 * Points a parameter object or a registered EAI server stub at the address configured for one
 * organizational unit. getUnitDataSet fetches the unit table through a remote SecurityObject call,
 * and getUnitRowSet picks the row for a unit. getUnitUrl parses that row's F_URL into the address
 * fields for one server ID, and setUnitUrl copies the non-blank fields onto a stub. Each
 * setUnitEAIServer variant returns silently when the unit ID is blank or any of those lookups
 * yields nothing.
 */
package com.jaltatec.eai.service;

import com.core.xml.StubObject;
import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.builder.base.data.EFRowSet;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.EAIServer;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;
import com.landalin.pub.util.ESPKeyValueUtil;

import java.util.Map;

/**
 * 集团公司，多组织单元的服务器管理器
 */
public class UnitServer {

    /**
     * 设置客户端EAI的服务器连接参数。集团公司，客户端专用！
     *
     * @param serverID
     */
    public static void setUnitEAIServer(String serverID, String unitID) {
        if (unitID == null || unitID.trim().length() == 0) {
            return;
        }
        // The client variant takes no parameter object from its caller, so it creates a fresh one
        // for the unit lookup.
        JParamObject PO = JParamObject.Create();
        Map unitUrl = UnitServer.getUnitUrl(PO, serverID, unitID);
        if (unitUrl == null) {
            return;
        }
        StubObject stub = EAIServer.getEAIServer(serverID);
        if (stub == null) {
            return;
        }

        // The overrides are written into the stub object that EAIServer.getEAIServer returned, not
        // into a new stub as the three-argument variant does.
        UnitServer.setUnitUrl(stub, unitUrl);
    }

    /**
     * 设置服务器参数。集团公司，服务端专用！
     *
     * @param PO
     * @param serverID
     */
    public static void setUnitEAIServer(JParamObject PO, String serverID) {
        // The unit ID comes from the UNIT_ID environment value of the parameter object.
        String UNIT_ID = PO.GetValueByEnvName("UNIT_ID");
        UnitServer.setUnitEAIServer(PO, serverID, UNIT_ID);
    }

    public static void setUnitEAIServer(JParamObject PO, String serverID,
            String unitID) {
        if (unitID == null || unitID.trim().length() == 0) {
            return;
        }
        Map unitUrl = UnitServer.getUnitUrl(PO, serverID, unitID);
        if (unitUrl == null) {
            return;
        }
        StubObject serverStub = EAIServer.getEAIServer(serverID);
        if (serverStub == null) {
            return;
        }
        // The overrides go into a new stub seeded with the server stub's entries, so setUnitUrl
        // never writes into the stub that getEAIServer returned.
        StubObject stub = new StubObject();
        stub.getStubTable().putAll(serverStub.getStubTable());
        UnitServer.setUnitUrl(stub, unitUrl);
        // Database name and DBNO come from the unit's entry when non-blank, otherwise from the
        // server stub, defaulting to an empty string.
        String dbid = (String) unitUrl.get("DataBaseName");
        if (dbid == null || dbid.trim().length() == 0) {
            dbid = serverStub.getString("DataBaseName", "");
        }
        String ztid = (String) unitUrl.get("DBNO");
        if (ztid == null || ztid.trim().length() == 0) {
            ztid = serverStub.getString("DBNO", "");
        }
        // The service URL is rebuilt from the merged stub, so PO carries the unit's address
        // together with its database name and DBNO.
        PO.setServiceURL(EAIServer.getEAIServerURI(stub));
        PO.SetValueByEnvName("DataBaseName", dbid);
        PO.SetValueByEnvName("DBNO", ztid);
        System.out.println("- ==== set unit server success.[" +
                           PO.getServiceURL() + "," + dbid + "," + ztid + "]");
    }

    /**
     * Only non-blank values are copied, so a unit entry that gives just a host keeps the stub's
     * existing protocol, port, path and service.
     */
    private static void setUnitUrl(StubObject stub, Map unitUrl) {
        String protocol = (String) unitUrl.get("protocol");
        if (protocol != null && protocol.trim().length() > 0) {
            stub.setString("protocol", protocol);
        }
        String host = (String) unitUrl.get("host");
        if (host != null && host.trim().length() > 0) {
            stub.setString("host", host);
        }
        String port = (String) unitUrl.get("port");
        if (port != null && port.trim().length() > 0) {
            stub.setString("port", port);
        }
        String path = (String) unitUrl.get("path");
        if (path != null && path.trim().length() > 0) {
            stub.setString("path", path);
        }
        String service = (String) unitUrl.get("service");
        if (service != null && service.trim().length() > 0) {
            stub.setString("service", service);
        }
    }

    public static Map getUnitUrl(JParamObject PO, String serverID,
                                  String unitID) {
        // The unit table is always read from the standard server; serverID only selects which
        // entry of F_URL applies.
        String standardServer = ParameterManager.getDefault().
                                getStandardServer();
        EFRowSet unitRowSet = getUnitRowSet(PO, standardServer, unitID);
        if (unitRowSet == null) {
            return null;
        }
        String URL = unitRowSet.getString("F_URL", "");
        // The substring test rejects rows whose F_URL cannot name this server before any parsing
        // is done.
        if (URL == null || URL.trim().length() == 0 || URL.indexOf(serverID) < 0) {
            return null;
        }
        // F_URL is split with ":" and ";" into a map keyed by server ID, and the chosen entry is
        // split again with "=" and "," into the address fields read by setUnitUrl and
        // setUnitEAIServer.
        Map serverUrls = ESPKeyValueUtil.getKeyValue(":", ";", URL);
        if (serverUrls == null || (!serverUrls.containsKey(serverID))) {
            return null;
        }
        String serverUrl = (String) serverUrls.get(serverID);

        return ESPKeyValueUtil.getKeyValue("=", ",", serverUrl);
    }

    public static EFRowSet getUnitRowSet(JParamObject paramObject, String serverID,
            String unitID) {
        EFDataSet ds = getUnitDataSet(paramObject, serverID);
        if(ds != null){
        	// The row is looked up with the unit ID as its only key value; null is returned when
        	// no data set came back.
        	return ds.getRowSet(new String[]{unitID});
        }else{
        	return null;
        }
    }

    public static EFDataSet getUnitDataSet(JParamObject paramObject, String serverID) {
        EFDataSet eds = null;
        if(eds == null){
	        JResponseObject RO = null;
	        try {
	        	String object = serverID + ".SecurityObject";
	        	// A null or blank server ID targets the plain SecurityObject; otherwise the server
	        	// ID is prefixed, so "S1" gives "S1.SecurityObject".
	        	if(serverID == null || serverID.trim().length() == 0){
	        		object = "SecurityObject";
	        	}
				RO = (JResponseObject) EAI.DAL.IOM(object, "getUnitDataSet", paramObject);
				if(RO!=null){
					// Null is returned on a null response, a non-zero error code or an exception,
					// which is only printed.
					if(RO.getErrorCode()==0){
				        eds =  (EFDataSet) RO.getResponseObject();
					}
				}
			}catch (Exception ex) {
				ex.printStackTrace();
			}
        }
        return eds;
    }

}
