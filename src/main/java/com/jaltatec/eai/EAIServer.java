package com.jaltatec.eai;

import com.core.xml.PackageStub;
import com.core.xml.StubObject;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The other EAI servers this one knows, from the package block "com.jaltatec.eai.EAIServer"
 * (items id, protocol, host, port, path, service, DataBaseName, DBNO, ...).
 */
public class EAIServer {

	protected static Hashtable serverTable = null;

	/**
	 * Loads once per process. The table is built aside and published at the end, so a failed load
	 * leaves it unset and the next call tries again.
	 */
	public static synchronized void initEAIServer() {
		if (serverTable != null) return;
		Hashtable table = new Hashtable();
		Vector list = PackageStub.getContentVector(EAIServer.class.getName());
		for (int i = 0; list != null && i < list.size(); i++) {
			StubObject stub = (StubObject) list.get(i);
			// Items without an id are left out, and a repeated id keeps the last item.
			if (stub.getID() != null) table.put(stub.getID(), stub);
		}
		serverTable = table;
	}

	public static StubObject getEAIServer(String serverID) {
		initEAIServer();
		return serverID == null ? null : (StubObject) serverTable.get(serverID);
	}

	/**
	 * protocol://host:port/path/service of the server; null without a host.
	 */
	public static String getEAIServerURI(StubObject server) {
		String host = server.getString("host", null);
		if (host == null) return null;
		String uri = server.getString("protocol", "http") + "://" + host;
		String port = server.getString("port", "");
		if (port.length() > 0) uri += ":" + port;
		String path = server.getString("path", "");
		if (path.length() > 0) uri += "/" + path;
		String service = server.getString("service", "");
		if (service.length() > 0) uri += "/" + service;
		return uri;
	}
}
