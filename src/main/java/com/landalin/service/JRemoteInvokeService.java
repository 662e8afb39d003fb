/*
 * Calls a method on a remote object over HTTP or HTTPS. It builds a JRequestObject, writes it into
 * the connection body with gzip-compressed Java serialization, and reads back a gzip-compressed
 * serialized JResponseObject. Exceptions become a JResponseObject with code -1.
 */
package com.landalin.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import callevo.bridge.classes.JRequestObject;
import callevo.bridge.classes.JResponseObject;
import callevo.dataobject.classes.JParamObject;

import jservice.jdof.ssl.JSSLConnectionManager;

import net.sf.jazzlib.GZIPInputStream;
import net.sf.jazzlib.GZIPOutputStream;

public class JRemoteInvokeService {

	public static Object RemoteObjectMethod(String strCommBase,
			String OName, String MName, JParamObject PO,
			Object Data) throws Exception {
		JRequestObject RequestObject = null;
		JResponseObject ResponseObject = null;
		try {
			// 1, 建立 RequestObject
			RequestObject = new JRequestObject();
			// The param object is passed as its root XML string, so InitRequestObject stores it
			// through the String cast. A null PO throws here and lands in the outer catch.
			RequestObject.InitRequestObject(OName, MName, PO
					.GetRootXMLString(), Data, null, null);

			// A blank address returns error -1 with an empty message before any connection is
			// opened.
			if (strCommBase == null || strCommBase.trim().equals("")) {
				return new JResponseObject(null, -1,
						"");
			}

			URLConnection urlc = createConnection(strCommBase);
			// 4, 把 RequestObject 写出去
			OutputStream os = urlc.getOutputStream();
			GZIPOutputStream gzipout = new GZIPOutputStream(os);
			ObjectOutputStream out = new ObjectOutputStream(gzipout);
			out.writeObject(RequestObject);
			gzipout.finish();
			out.flush();
			os.close();

			// 5, 读入 ResponseObject
			InputStream is = urlc.getInputStream();
			try {
				GZIPInputStream gzipin = new GZIPInputStream(is);
				ObjectInputStream ois = new ObjectInputStream(gzipin);
				// A reply that is not a JResponseObject throws ClassCastException, which the outer
				// catch also maps to code -1.
				ResponseObject = (JResponseObject) ois
						.readObject();
			} catch (IOException e) {
				e.printStackTrace();
				throw new Exception(""
						+ e.getMessage());
			}

		} catch (Exception e) {
			e.printStackTrace();
			return new JResponseObject(null, -1,
					e.getMessage());
		}

		return ResponseObject;
	}

	private static URLConnection createConnection(String strCommBase)
			throws Exception {
		URL url = null;
		URLConnection urlc = null;
		url = new URL(strCommBase);

		// Any address that contains "https" in any letter case goes through JSSLConnectionManager,
		// and all others use the plain URL connection. Input and output are both enabled so that
		// one connection carries the request and the reply.
		if (strCommBase.toLowerCase().indexOf("https") >= 0) {
			urlc = JSSLConnectionManager.getSSLConnection(url);
		} else {
			urlc = url.openConnection();
		}
		urlc.setRequestProperty("content-type",
				" application/x-www-form-urlencoded");
		urlc.setDoOutput(true);
		urlc.setDoInput(true);
		return urlc;
	}
}
