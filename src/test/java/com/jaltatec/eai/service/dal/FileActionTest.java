/*
 * Drives the CtrlService download, upload and uploadImage actions over HTTP on the running test
 * server. It then checks the outcome on disk under the web folder, in the database, or in
 * TestActiveObject. TestServer replies are compared whole as status code, a space and the body.
 * Files and folders each test creates are removed in finally blocks.
 */
package com.jaltatec.eai.service.dal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatec.sql.JConnection;
import com.jaltatec.test.TestActiveObject;
import com.jaltatec.test.TestServer;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/**
 * Download, upload and image upload over HTTP on the running server.
 */
public class FileActionTest {

	/**
	 * Appended to actions that write to the database, this passes the URL-encoded parameter object
	 * DataBaseName=EAI;DBNO=01.
	 */
	private static final String DB = "&PO=DataBaseName%3DEAI%3BDBNO%3D01";

	/**
	 * Opens a fresh connection for each call and returns column 1 of the first row, or null when
	 * there is no row. The connection is closed before returning.
	 */
	private static String query(String sql) throws Exception {
		JConnection conn = JConnection.getInstance(TestServer.dbPO());
		try {
			ResultSet rs = conn.createStatement().executeQuery(sql);
			return rs.next() ? rs.getString(1) : null;
		} finally {
			conn.close();
		}
	}

	/**
	 * Download draws from three sources: a folder under the web root, a registered service chosen
	 * by ServiceKey, or an object and method chosen by fwk and iom. For the last two, the test
	 * doubles answer with a prefix plus the file name.
	 */
	@Test
	public void downloadByFileServiceOrObject() throws Exception {
		String menu = Files.readString(new File(TestServer.webInf().getParentFile(), "menu/menu.xml").toPath());
		assertEquals("200 " + menu, TestServer.get("/CtrlService?action=download&FilePath=menu&FileName=menu.xml"));
		assertEquals("200 service:a.txt", TestServer.get("/CtrlService?action=download&ServiceKey=FileService&FileName=a.txt"));
		assertEquals("200 object:b.txt", TestServer.get("/CtrlService?action=download&fwk=TestObject&iom=bytes&FileName=b.txt"));
		assertTrue(TestServer.get("/CtrlService?action=download&FilePath=menu&FileName=none.xml").startsWith("500"), "a missing file");
		// A FileName that climbs out with ../ must be refused with a 500 rather than read.
		assertTrue(TestServer.get("/CtrlService?action=download&FilePath=menu&FileName=../../../../pom.xml").startsWith("500"), "a path that leaves the web folder");
	}

	/**
	 * Upload stores the raw request body, either as a file, through a service, or through an
	 * object method.
	 */
	@Test
	public void uploadToFileServiceOrObject() throws Exception {
		File dir = new File(TestServer.webInf().getParentFile(), "uploadtest");
		dir.mkdirs();
		try {
			byte[] body = "内容".getBytes(StandardCharsets.UTF_8);
			// The body is written as the file byte for byte, so the UTF-8 content must read back
			// identical.
			assertEquals("200 上传成功", TestServer.post("/CtrlService?action=upload&FilePath=uploadtest&FileName=u.txt", "application/octet-stream", body));
			assertArrayEquals(body, Files.readAllBytes(new File(dir, "u.txt").toPath()));
			TestServer.post("/CtrlService?action=upload&FilePath=uploadtest&FileName=empty.txt", "application/octet-stream", new byte[0]);
			assertEquals(0, new File(dir, "empty.txt").length(), "an empty body stores an empty file");
			// A ../ name must be refused, and no x.txt may appear two levels above the upload
			// folder.
			assertTrue(TestServer.post("/CtrlService?action=upload&FilePath=uploadtest&FileName=../../x.txt", "application/octet-stream", body).startsWith("500"));
			assertFalse(new File(dir.getParentFile().getParentFile(), "x.txt").exists(), "a path that leaves the web folder");
		} finally {
			for (File f : dir.listFiles()) f.delete();
			dir.delete();
		}
		// With ServiceKey the body goes to UploadService, which the next query finds in BSCONF
		// under UPLOADED. With fwk and iom it reaches TestActiveObject's store method, which keeps
		// it in the static field stored.
		TestServer.post("/CtrlService?action=upload&ServiceKey=UploadService" + DB, "application/octet-stream", "by service".getBytes(StandardCharsets.UTF_8));
		assertEquals("by service", query("select F_VAL from BSCONF where F_VKEY = 'UPLOADED'"));
		TestServer.post("/CtrlService?action=upload&fwk=TestObject&iom=store", "application/octet-stream", "by object".getBytes(StandardCharsets.UTF_8));
		assertEquals("by object", new String(TestActiveObject.stored, StandardCharsets.UTF_8));
	}

	@Test
	public void imageUploadAndDelete() throws Exception {
		// Seven bytes beginning with the PNG signature are enough for the image type, and this
		// length is the F_SIZE expected below.
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		// The bytes travel as a base64 data URL, which is URL-encoded because the form body is
		// x-www-form-urlencoded.
		String image = URLEncoder.encode("data:image/png;base64," + Base64.getEncoder().encodeToString(png), "UTF-8");
		// CCFS=FILE together with PATH and FILE_NAME makes the image a file under the web folder.
		// G2 below omits these fields, and its bytes are expected in the F_DATA column instead.
		String form = "&GUID=G1&ORDER=1&CCFS=FILE&FILE_NAME=g1.png&PATH=uploadimg&WJLX=png&itemBH=B1";
		File dir = new File(TestServer.webInf().getParentFile(), "uploadimg");
		dir.mkdirs();
		try {
			assertEquals("200 OK", TestServer.post("/CtrlService?action=uploadImage" + DB + form, "application/x-www-form-urlencoded",
					("IMAGEDATA=" + image).getBytes(StandardCharsets.UTF_8)));
			assertArrayEquals(png, Files.readAllBytes(new File(dir, "g1.png").toPath()));
			assertEquals("png B1 7", query("select concat_ws(' ', F_WJLX, F_ITEMBH, F_SIZE) from SYS_FORM_AFFIX where F_GUID = 'G1'"));
			TestServer.post("/CtrlService?action=uploadImage" + DB + "&GUID=G2&ORDER=1", "application/x-www-form-urlencoded",
					("IMAGEDATA=" + image).getBytes(StandardCharsets.UTF_8));
			assertEquals("7", query("select length(F_DATA) from SYS_FORM_AFFIX where F_GUID = 'G2'"), "stored in the row");

			// DELETELIST separates entries with ; and fields with a comma. The G1 entry repeats
			// its path and file name so the file goes along with the row.
			String delete = URLEncoder.encode("GUID=G1,ORDER=1,CCFS=FILE,FILE_NAME=g1.png,PATH=uploadimg;GUID=G2,ORDER=1", "UTF-8");
			assertEquals("200 OK", TestServer.get("/CtrlService?action=uploadImage&UPLOAD_TYPE=1" + DB + "&DELETELIST=" + delete));
			assertEquals("0", query("select count(*) from SYS_FORM_AFFIX where F_GUID in ('G1', 'G2')"));
			assertFalse(new File(dir, "g1.png").exists());

			// A request without IMAGEDATA is answered with 501 and the no-attachment-data message.
			String noImage = TestServer.get("/CtrlService?action=uploadImage" + DB + "&GUID=G3");
			assertEquals("501 没有附件数据", noImage);
			// A base64 payload of a single character cannot be decoded, so the server must answer
			// with 500.
			assertTrue(TestServer.post("/CtrlService?action=uploadImage" + DB + "&GUID=G4", "application/x-www-form-urlencoded",
					"IMAGEDATA=data%3Aimage%2Fpng%3Bbase64%2CQ".getBytes(StandardCharsets.UTF_8)).startsWith("500"), "a bad data URL");
		} finally {
			for (File f : dir.listFiles()) f.delete();
			dir.delete();
		}
	}
}
