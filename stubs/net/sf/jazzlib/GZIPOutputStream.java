package net.sf.jazzlib;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for jazzlib's GZIPOutputStream: writes standard gzip through java.util.zip.
 */
public class GZIPOutputStream extends java.util.zip.GZIPOutputStream {

	public GZIPOutputStream(OutputStream out) throws IOException {
		super(out);
	}
}
