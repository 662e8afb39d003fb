/*
 * Exercises FastDFSManager end to end against FastDFSServer, which listens on the fixed tracker
 * port 22122 and storage port 23000 with its files in a temporary folder. TestServer.url() runs
 * first, so the package whose fastdfs block names the trackers is loaded before newInstance reads
 * it. The returned arrays hold the group, then the remote name, and for stream uploads also an MD5
 * hex and a length. One test stops the shared server and must start it again on the same folder
 * and ports, because JUnit does not fix the order of the tests.
 */
package com.prilaria.fdfs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatec.test.TestServer;

import fastdfs.standin.FastDFSServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The file store through FastDFSManager, with the trackers of the package block "fastdfs", against
 * the stand-in FastDFS server.
 */
public class FastDFSManagerTest {

	static File folder;
	static FastDFSServer server;

	@BeforeAll
	public static void start() throws Exception {
		TestServer.url();
		folder = Files.createTempDirectory("fastdfs").toFile();
		server = new FastDFSServer(folder, 22122, 23000);
	}

	@AfterAll
	public static void stop() throws Exception {
		// The last test replaces server with a new one, so this closes whichever instance is
		// current.
		server.close();
	}

	static String text(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	@Test
	public void uploadModifyReadAndDeleteFiles() throws Exception {
		FastDFSManager manager = FastDFSManager.newInstance();
		try {
			// "你好 fastdfs" is 14 bytes in UTF-8: two three-byte characters, a space and seven
			// letters. That is the length expected below.
			String[] bytes = manager.upLoadFile("你好 fastdfs".getBytes(StandardCharsets.UTF_8), "txt");
			assertEquals("group1", bytes[0]);
			// Remote names take the server's M00/... form and keep the extension given.
			assertTrue(bytes[1].startsWith("M00/") && bytes[1].endsWith(".txt"), bytes[1]);
			assertEquals("你好 fastdfs", text(manager.downLoadFile(bytes[0], bytes[1])));
			assertTrue(manager.exists(bytes[0], bytes[1]));
			assertEquals(14, manager.getRemoteFileLength(bytes[0], bytes[1]));

			Path local = Files.createTempFile("upload", ".dat");
			Files.write(local, "from a file".getBytes(StandardCharsets.UTF_8));
			String[] file = manager.upLoadFile(local.toString(), "dat");
			// Uploads into the named group, with a null extension.
			String[] grouped = manager.upLoadFile("group1", "grouped".getBytes(StandardCharsets.UTF_8), null);
			// The SequenceInputStream joins "stream" and "ed", so the manager has to read to the
			// end of both parts. The stored content is the 8 bytes of "streamed".
			String[] stream = manager.upLoadFile(new java.io.SequenceInputStream(new ByteArrayInputStream("stream".getBytes(StandardCharsets.UTF_8)),
					new ByteArrayInputStream("ed".getBytes(StandardCharsets.UTF_8))), "bin");
			assertEquals("from a file|grouped|streamed", text(manager.downLoadFile(file[0], file[1])) + "|"
					+ text(manager.downLoadFile(grouped[0], grouped[1])) + "|" + text(manager.downLoadFile(stream[0], stream[1])));
			// For a stream upload, index 3 holds the byte count as text and index 2 the MD5 hex of
			// the content.
			assertEquals("8", stream[3]);
			assertEquals(com.prilaria.util.MD5Util.byteToHexString(java.security.MessageDigest.getInstance("MD5").digest("streamed".getBytes(StandardCharsets.UTF_8))), stream[2]);

			String[] appender = manager.createNewFile("log");
			assertEquals(0, manager.modifyFile(appender[0], appender[1], 0, "abcdef".getBytes(StandardCharsets.UTF_8)));
			// Writing "XY" at offset 2 of "abcdef" overwrites in place, giving "abXYef", which is
			// still 6 bytes.
			assertEquals(0, manager.modifyFile(appender[0], appender[1], 2, "XY".getBytes(StandardCharsets.UTF_8)));
			assertEquals(6, manager.getRemoteFileLength(appender[0], appender[1]));
			ByteArrayOutputStream range = new ByteArrayOutputStream();
			// Reads 3 bytes from offset 1 of "abXYef", which gives "bXY".
			manager.downLoadFile(range, appender[0], appender[1], 1, 3);
			assertEquals("bXY", range.toString("UTF-8"));
			ByteArrayOutputStream whole = new ByteArrayOutputStream();
			manager.downLoadFile(whole, appender[0], appender[1]);
			assertEquals("abXYef", whole.toString("UTF-8"));
			String[] more = manager.upload_appender_file("12".getBytes(StandardCharsets.UTF_8));
			// Writing "34" at offset 2, the end of "12", extends the appender file to "1234".
			assertEquals(0, manager.modifyFile(more[0], more[1], 2, "34".getBytes(StandardCharsets.UTF_8)));
			assertEquals("1234", text(manager.downLoadFile(more[0], more[1])));

			// The copy gets a new remote name but the same content.
			String[] copy = manager.copyFileOnRemote(bytes[0], bytes[1]);
			assertFalse(copy[1].equals(bytes[1]));
			assertEquals("你好 fastdfs", text(manager.downLoadFile(copy[0], copy[1])));

			assertEquals(0, manager.deleteFile(appender[0], appender[1]));
			assertFalse(manager.exists(appender[0], appender[1]));
		} finally {
			manager.close();
		}
	}

	@Test
	public void aMissingFileIsReported() throws Exception {
		FastDFSManager manager = FastDFSManager.newInstance();
		try {
			String[] file = manager.upLoadFile("gone".getBytes(StandardCharsets.UTF_8), "txt");
			assertEquals(0, manager.deleteFile(file[0], file[1]));
			// After a delete, a download gives null and leaves error code 2, ENOENT, and a second
			// delete returns that same code.
			assertNull(manager.downLoadFile(file[0], file[1]));
			assertEquals(2, manager.getErrorCode());
			assertEquals(2, manager.deleteFile(file[0], file[1]));
			assertFalse(manager.exists("group1", "M00/00/00/none.txt"));
			// A missing file's length reads as 0 rather than as an error.
			assertEquals(0, manager.getRemoteFileLength("group1", "M00/00/00/none.txt"));
			String[] normal = manager.upLoadFile("fixed".getBytes(StandardCharsets.UTF_8), "txt");
			// 22 is EINVAL, which the server returns when the target is a normal file, not an
			// appender file.
			assertEquals(22, manager.modifyFile(normal[0], normal[1], 0, new byte[1]), "only appender files change");
		} finally {
			manager.close();
		}
	}

	@Test
	public void aClosedConnectionIsOpenedAgainAndAStoppedServerFails() throws Exception {
		FastDFSManager manager = FastDFSManager.newInstance();
		// Uploading after close shows that the manager opens its connection again on demand.
		manager.close();
		String[] file = manager.upLoadFile("again".getBytes(StandardCharsets.UTF_8), "txt");
		assertEquals("again", text(manager.downLoadFile(file[0], file[1])));
		manager.close();
		server.close();
		try {
			// With the server closed, no tracker answers, so building a manager must throw.
			assertThrows(Exception.class, () -> FastDFSManager.newInstance());
		} finally {
			// Restarted in finally on the same folder and ports, so tests that run after this one
			// still find a server and the files stored earlier.
			server = new FastDFSServer(folder, 22122, 23000);
		}
	}
}
