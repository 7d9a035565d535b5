package boxes.utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Writes a multipart/form-data request body (RFC 2388): fields and files,
 * each part opened by the boundary, the whole closed by the last boundary.
 */
public class MultiPartFormOutputStream {

	private static final String NEWLINE = "\r\n";
	private static final String PREFIX = "--";

	private DataOutputStream out;
	private String boundary;

	public MultiPartFormOutputStream(OutputStream os, String boundary) {
		if (os == null) {
			throw new IllegalArgumentException("Output stream is required.");
		}
		if (boundary == null || boundary.length() == 0) {
			throw new IllegalArgumentException("Boundary stream is required.");
		}
		this.out = new DataOutputStream(os);
		this.boundary = boundary;
	}

	/** Writes a form field. */
	public void writeField(String name, String value) throws IOException {
		out.writeBytes(PREFIX + boundary + NEWLINE);
		out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + NEWLINE);
		out.writeBytes(NEWLINE);
		if (value != null) {
			out.write(value.getBytes("UTF-8"));
		}
		out.writeBytes(NEWLINE);
		out.flush();
	}

	/** Writes the content of a file as the form field name, of the given mime type. */
	public void writeFile(String name, String mimeType, File file) throws IOException {
		out.writeBytes(PREFIX + boundary + NEWLINE);
		out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"; filename=\""
				+ file.getName() + "\"" + NEWLINE);
		if (mimeType != null) {
			out.writeBytes("Content-Type: " + mimeType + NEWLINE);
		}
		out.writeBytes(NEWLINE);
		InputStream in = new FileInputStream(file);
		try {
			byte[] data = new byte[4096];
			int r;
			while ((r = in.read(data)) != -1) {
				out.write(data, 0, r);
			}
		} finally {
			in.close();
		}
		out.writeBytes(NEWLINE);
		out.flush();
	}

	/** Writes the closing boundary and closes the stream. */
	public void close() throws IOException {
		out.writeBytes(PREFIX + boundary + PREFIX + NEWLINE);
		out.flush();
		out.close();
	}

	/** A boundary unlikely to appear in the data. */
	public static String createBoundary() {
		return "--------------------" + Long.toString(System.currentTimeMillis(), 16);
	}

	/** Opens a connection ready to send a request body. */
	public static URLConnection createConnection(URL url) throws IOException {
		URLConnection urlConn = url.openConnection();
		urlConn.setDoInput(true);
		urlConn.setDoOutput(true);
		urlConn.setUseCaches(false);
		urlConn.setDefaultUseCaches(false);
		return urlConn;
	}

	/** The Content-Type header value of a request with this boundary. */
	public static String getContentType(String boundary) {
		return "multipart/form-data; boundary=" + boundary;
	}
}
