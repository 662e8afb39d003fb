package fastdfs.standin;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;

import org.csource.common.Base64;
import org.csource.fastdfs.ProtoCommon;

/**
 * Stand-in for a FastDFS tracker and storage server (no FastDFS server is served): one group
 * whose files are kept in a folder, speaking the FastDFS protocol for what FastDFSManager asks
 * of the fastdfs-client-java client - storage queries of the tracker, active tests, upload of
 * normal and appender files, modify, download (whole or a range), delete, file info and quit.
 * File names follow the FastDFS form M00/xx/yy/&lt;base64 of ip, time, size, crc32&gt;&lt;number&gt;.ext;
 * the client reads the info of a file without extension from its name and asks the server for
 * the others'.
 * Start: java -cp target/classes:&lt;the fastdfs-client-java jar&gt; fastdfs.standin.FastDFSServer
 * [folder [tracker port [storage port]]] (defaults: java.io.tmpdir/fastdfs, 22122, 23000).
 */
public class FastDFSServer {

	private static final Base64 BASE64 = new Base64('-', '_', '.', 0);

	private final File folder;
	private final String group = "group1";
	private final String host = "127.0.0.1";
	private final int storagePort;
	private final ServerSocket[] servers;
	private final Thread[] acceptors = new Thread[2];
	private final AtomicInteger counter = new AtomicInteger();

	public FastDFSServer(File folder, int trackerPort, int storagePort) throws IOException {
		this.folder = folder;
		this.storagePort = storagePort;
		this.servers = new ServerSocket[] { new ServerSocket(trackerPort), new ServerSocket(storagePort) };
		for (int i = 0; i < servers.length; i++) {
			ServerSocket server = servers[i];
			acceptors[i] = daemon(() -> accept(server));
		}
	}

	public static void main(String[] args) throws Exception {
		File folder = new File(args.length > 0 ? args[0] : System.getProperty("java.io.tmpdir") + "/fastdfs");
		new FastDFSServer(folder, args.length > 1 ? Integer.parseInt(args[1]) : 22122, args.length > 2 ? Integer.parseInt(args[2]) : 23000);
		System.out.println("FastDFS stand-in: files in " + folder);
		Thread.currentThread().join();
	}

	/**
	 * Stops listening; the ports are free when it returns.
	 */
	public void close() throws IOException, InterruptedException {
		for (ServerSocket server : servers) server.close();
		for (Thread acceptor : acceptors) acceptor.join();
	}

	private static Thread daemon(Runnable run) {
		Thread thread = new Thread(run);
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	private void accept(ServerSocket server) {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				daemon(() -> serve(socket));
			} catch (IOException e) {
				return;
			}
		}
	}

	/**
	 * Requests of one connection, one after another, until QUIT or the end of the stream.
	 */
	private void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				byte[] header = new byte[10];
				in.readFully(header);
				byte cmd = header[8];
				if (cmd == ProtoCommon.FDFS_PROTO_CMD_QUIT) return;
				byte[] body = new byte[(int) ProtoCommon.buff2long(header, 0)];
				in.readFully(body);
				byte[] reply;
				try {
					reply = handle(cmd, body);
				} catch (FdfsError e) {
					out.write(ProtoCommon.packHeader(ProtoCommon.TRACKER_PROTO_CMD_RESP, 0, e.errno));
					continue;
				}
				out.write(ProtoCommon.packHeader(ProtoCommon.TRACKER_PROTO_CMD_RESP, reply.length, (byte) 0));
				out.write(reply);
			}
		} catch (EOFException e) {
			// the client went away
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private byte[] handle(byte cmd, byte[] body) throws IOException, FdfsError {
		switch (cmd) {
		case ProtoCommon.FDFS_PROTO_CMD_ACTIVE_TEST:
			return new byte[0];
		case ProtoCommon.TRACKER_PROTO_CMD_SERVICE_QUERY_STORE_WITH_GROUP_ONE:
			if (!group.equals(text(body, 0, 16))) throw new FdfsError(ProtoCommon.ERR_NO_ENOENT);
		case ProtoCommon.TRACKER_PROTO_CMD_SERVICE_QUERY_STORE_WITHOUT_GROUP_ONE:
			return concat(storage(), new byte[1]);
		case ProtoCommon.TRACKER_PROTO_CMD_SERVICE_QUERY_FETCH_ONE:
		case ProtoCommon.TRACKER_PROTO_CMD_SERVICE_QUERY_UPDATE:
			return storage();
		case ProtoCommon.STORAGE_PROTO_CMD_UPLOAD_FILE:
		case ProtoCommon.STORAGE_PROTO_CMD_UPLOAD_APPENDER_FILE:
			return upload(body, cmd == ProtoCommon.STORAGE_PROTO_CMD_UPLOAD_APPENDER_FILE);
		case ProtoCommon.STORAGE_PROTO_CMD_MODIFY_FILE: {
			int nameLength = (int) ProtoCommon.buff2long(body, 0);
			String name = text(body, 24, nameLength);
			if ((fileSizeField(name) & ProtoCommon.APPENDER_FILE_SIZE) == 0) throw new FdfsError(ProtoCommon.ERR_NO_EINVAL);
			try (RandomAccessFile file = new RandomAccessFile(existing(name), "rw")) {
				file.seek(ProtoCommon.buff2long(body, 8));
				file.write(body, 24 + nameLength, (int) ProtoCommon.buff2long(body, 16));
			}
			return new byte[0];
		}
		case ProtoCommon.STORAGE_PROTO_CMD_DOWNLOAD_FILE: {
			byte[] content = Files.readAllBytes(existing(text(body, 32, body.length - 32)).toPath());
			int from = (int) Math.min(ProtoCommon.buff2long(body, 0), content.length);
			long count = ProtoCommon.buff2long(body, 8);
			int to = count == 0 ? content.length : (int) Math.min(content.length, from + count);
			return Arrays.copyOfRange(content, from, to);
		}
		case ProtoCommon.STORAGE_PROTO_CMD_DELETE_FILE:
			if (!existing(text(body, 16, body.length - 16)).delete()) throw new FdfsError(ProtoCommon.ERR_NO_EIO);
			return new byte[0];
		case ProtoCommon.STORAGE_PROTO_CMD_QUERY_FILE_INFO: {
			File file = existing(text(body, 16, body.length - 16));
			byte[] content = Files.readAllBytes(file.toPath());
			byte[] info = new byte[40];
			System.arraycopy(ProtoCommon.long2buff(content.length), 0, info, 0, 8);
			System.arraycopy(ProtoCommon.long2buff(file.lastModified() / 1000), 0, info, 8, 8);
			System.arraycopy(ProtoCommon.long2buff(crc32(content)), 0, info, 16, 8);
			System.arraycopy(host.getBytes(StandardCharsets.UTF_8), 0, info, 24, host.length());
			return info;
		}
		// Any command not handled above is refused with EINVAL, including the metadata, append and
		// truncate commands that a FastDFS storage server supports.
		default:
			throw new FdfsError(ProtoCommon.ERR_NO_EINVAL);
		}
	}

	/**
	 * Group, address and port of the storage server, as the tracker answers a query.
	 */
	private byte[] storage() throws IOException {
		byte[] reply = new byte[16 + 15 + 8];
		System.arraycopy(group.getBytes(StandardCharsets.UTF_8), 0, reply, 0, group.length());
		System.arraycopy(host.getBytes(StandardCharsets.UTF_8), 0, reply, 16, host.length());
		System.arraycopy(ProtoCommon.long2buff(storagePort), 0, reply, 31, 8);
		return reply;
	}

	private byte[] upload(byte[] body, boolean appender) throws IOException {
		long size = ProtoCommon.buff2long(body, 1);
		String ext = text(body, 9, 6);
		byte[] content = Arrays.copyOfRange(body, 15, (int) (15 + size));
		byte[] fields = new byte[20];
		fields[0] = 127;
		fields[3] = 1;
		ByteBuffer.wrap(fields).putInt(4, (int) (System.currentTimeMillis() / 1000))
				.putLong(8, appender ? size | ProtoCommon.APPENDER_FILE_SIZE : size).putInt(16, (int) crc32(content));
		int slot = counter.incrementAndGet();
		String name = String.format("M00/%02X/%02X/", (slot >> 8) & 0xff, slot & 0xff) + BASE64.encode(fields).substring(0, 27)
				+ String.format("%07X", slot) + (ext.length() > 0 ? "." + ext : "");
		File file = new File(folder, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		byte[] reply = new byte[16];
		System.arraycopy(group.getBytes(StandardCharsets.UTF_8), 0, reply, 0, group.length());
		return concat(reply, name.getBytes(StandardCharsets.UTF_8));
	}

	private long fileSizeField(String name) {
		return ProtoCommon.buff2long(BASE64.decodeAuto(name.substring(10, 37)), 8);
	}

	private File existing(String name) throws FdfsError {
		File file = new File(folder, name);
		if (name.contains("..") || !file.isFile()) throw new FdfsError(ProtoCommon.ERR_NO_ENOENT);
		return file;
	}

	private static long crc32(byte[] content) {
		CRC32 crc = new CRC32();
		crc.update(content);
		return crc.getValue();
	}

	private static String text(byte[] bytes, int offset, int length) {
		return new String(bytes, offset, length, StandardCharsets.UTF_8).trim();
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] both = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, both, a.length, b.length);
		return both;
	}

	private static class FdfsError extends Exception {
		final byte errno;

		FdfsError(byte errno) {
			this.errno = errno;
		}
	}
}
