package org.openide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Stand-in for the NetBeans platform's log control: routes System.out and System.err to the
 * console and to a log file, each switched on or off. The file is the system property
 * "TopLogging.file", else eai-server.log in the temporary folder.
 */
public class TopLogging {

	private static final PrintStream CONSOLE_OUT = System.out;

	private static final PrintStream CONSOLE_ERR = System.err;

	private static boolean disabledConsole = false;

	private static boolean disableErrLog = true;

	private static boolean disableOutLog = true;

	private static FileOutputStream logFile = null;

	public static File getLogFile() {
		return new File(System.getProperty("TopLogging.file", new File(System.getProperty("java.io.tmpdir"), "eai-server.log").getPath()));
	}

	public static synchronized void setDisabledConsole(boolean disabled) {
		disabledConsole = disabled;
		apply();
	}

	public static synchronized void setDisableErrLog(boolean disabled) {
		disableErrLog = disabled;
		apply();
	}

	public static synchronized void setDisableOutLog(boolean disabled) {
		disableOutLog = disabled;
		apply();
	}

	/**
	 * Empties the log file.
	 */
	public static synchronized void truncationLog() {
		try {
			if (logFile != null) logFile.getChannel().truncate(0);
			else new FileOutputStream(getLogFile()).close();
		} catch (IOException e) {
			e.printStackTrace(CONSOLE_ERR);
		}
	}

	private static void apply() {
		try {
			if (logFile == null && !(disableErrLog && disableOutLog)) {
				logFile = new FileOutputStream(getLogFile(), true);
			}
		} catch (IOException e) {
			e.printStackTrace(CONSOLE_ERR);
		}
		System.setOut(new PrintStream(new Tee(disabledConsole ? null : CONSOLE_OUT, disableOutLog ? null : logFile), true));
		System.setErr(new PrintStream(new Tee(disabledConsole ? null : CONSOLE_ERR, disableErrLog ? null : logFile), true));
	}

	private static class Tee extends OutputStream {

		private final OutputStream first;

		private final OutputStream second;

		Tee(OutputStream first, OutputStream second) {
			this.first = first;
			this.second = second;
		}

		public void write(int b) throws IOException {
			if (first != null) first.write(b);
			if (second != null) second.write(b);
		}

		public void write(byte[] b, int off, int len) throws IOException {
			if (first != null) first.write(b, off, len);
			if (second != null) second.write(b, off, len);
		}

		public void flush() throws IOException {
			if (first != null) first.flush();
			if (second != null) second.flush();
		}
	}
}
