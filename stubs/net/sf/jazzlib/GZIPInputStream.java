package net.sf.jazzlib;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for jazzlib's GZIPInputStream: reads standard gzip through java.util.zip.
 */
public class GZIPInputStream extends java.util.zip.GZIPInputStream {

	public GZIPInputStream(InputStream in) throws IOException {
		super(in);
	}
}
