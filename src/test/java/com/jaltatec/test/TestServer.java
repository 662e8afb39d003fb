package com.jaltatec.test;

import com.core.xml.PackageStub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web application of src/main/webapp in an embedded Jetty on loopback, started once for all
 * tests, with the test package (src/test/resources/Package) loaded before the boot.
 */
public class TestServer {

	/**
	 * Null until the first call, then the base URL of the one running server.
	 */
	private static String base = null;

	/**
	 * This is synchronized so tests running at the same time start only one server.
	 */
	public static synchronized String url() throws Exception {
		if (base == null) {
			PackageStub.loadPackage(new File("src/test/resources/Package"));
			// Port 0 lets the system pick a free port, which is read back after start.
			Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
			WebAppContext context = new WebAppContext("src/main/webapp", "/");
			// Parent-first class loading, so the web application and the tests share the same
			// classes and statics, such as RecordingPlugins.STEPS.
			context.setParentLoaderPriority(true);
			server.setHandler(context);
			server.start();
			base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		}
		return base;
	}

	public static File webInf() {
		return new File("src/main/webapp/WEB-INF");
	}

	/**
	 * A parameter object for the application database of the shipped configuration (EAI, 01).
	 */
	public static com.jaltatec.eai.data.JParamObject dbPO() throws Exception {
		url();
		com.jaltatec.eai.data.JParamObject PO = com.jaltatec.eai.data.JParamObject.Create();
		PO.SetValueByEnvName("DataBaseName", "EAI");
		PO.SetValueByEnvName("DBNO", "01");
		return PO;
	}

	/**
	 * POST of body to url()+path, with the content type; "status body" as get.
	 */
	public static String post(String path, String contentType, byte[] body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url() + path).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", contentType);
		conn.getOutputStream().write(body);
		return read(conn);
	}

	/**
	 * GET of url()+path; headers are name, value pairs. Returns the status and the body: "200 ...".
	 */
	public static String get(String path, String... headers) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url() + path).openConnection();
		// A trailing header name without a value is ignored.
		for (int i = 0; i + 1 < headers.length; i += 2) conn.setRequestProperty(headers[i], headers[i + 1]);
		return read(conn);
	}

	private static String read(HttpURLConnection conn) throws Exception {
		int status = conn.getResponseCode();
		// From status 400 upward the body is in the error stream, which can be null, so an empty
		// error gives e.g. "404 ".
		InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null) in.transferTo(body);
		return status + " " + body.toString(StandardCharsets.UTF_8);
	}
}
