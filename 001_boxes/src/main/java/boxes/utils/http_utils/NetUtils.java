package boxes.utils.http_utils;

import boxes.utils.HTMLDecoder;
import boxes.utils.MultiPartFormOutputStream;
import boxes.utils.RegExpUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * A class for miscellaneous HTTP-related utilities.
 */
public class NetUtils {

	private static String CR = "";
	static {
		CR = CR + CR;
		CR = CR.substring(0, CR.length() / 2);
	}

	private static Logger logger = Logger.getLogger(NetUtils.class.getName());

	/**
	 * Default charset for text obtained from HTTP servers. This can be set
	 * directly. Most of the functions in this class use header and meta
	 * information to detect the actual charset, but some do not.
	 */
	public static String default_charset = "ISO-8859-1";

	/**
	 * HTTP proxy host.
	 */
	public static String proxy_host = null;

	/**
	 * HTTP proxy port.
	 */
	public static int proxy_port = 80;

	/**
	 * Whether to use an HTTP proxy. If true, the proxy_host and proxy_port
	 * variables must be set, and every request built through addressToURL
	 * (all methods here except uploadFile) will route through this proxy.
	 */
	public static boolean use_proxy = false;

	/*****************************************************
	 * Sends "Hello" to the echo port of the specified host and returns true if
	 * it is echoed back.
	 */
	public static boolean ping(String host) {
		Socket pingsocket = null;
		boolean result = false;
		BufferedReader from_host = null;
		try {
			pingsocket = new Socket(host, 7);
			from_host = new BufferedReader(new InputStreamReader(pingsocket.getInputStream()));
			PrintStream to_host = new PrintStream(pingsocket.getOutputStream());
			String line = "Hello";
			to_host.println(line);
			line = from_host.readLine();
			if (line == null)
				result = false;
			else if (line.equals("Hello"))
				result = true;
			from_host.close();
			pingsocket.close();
		} catch (ConnectException cx) {
			result = false;
		} catch (UnknownHostException u) {
			result = false;
		} catch (IOException i) {
			try {
				if (pingsocket != null)
					pingsocket.close();
			} catch (IOException k) {
			}
			try {
				if (from_host != null)
					from_host.close();
			} catch (IOException k) {
			}
		}
		return result;
	}

	/** Convert an address string into a <code>URL</code>. */
	protected static URL addressToURL(String addr) throws MalformedURLException {
		if (!addr.startsWith("http://"))
			addr = "http://" + addr;
		if (use_proxy)
			return new URL("http", proxy_host, proxy_port, addr);
		else
			return new URL(addr);
	}

	/**
	 * Pings the given address via HTTP and returns the resultant HTML page's
	 * HTTP response code, or -1 if there is an exception.
	 * 
	 * @param prefix
	 *            the prefix of an IP address of the server to ping
	 */
	public static int pingHttp(String prefix) {
		String get_getnetworkconf_url = prefix + "/get_getnetworkconf.cgi";
		String get_whoareyou_url = prefix + "/get_whoareyou.cgi";
		String adslinfo_url = prefix + "/adslinfo.html";
		String default_url = prefix;

		int get_getnetworkconf_url_http_code = pingHttpSpecificUrl(get_getnetworkconf_url);
		int get_whoareyou_url_http_code;
		int adslinfo_url_http_code;
		int default_url_http_code;

		if (get_getnetworkconf_url_http_code == HttpURLConnection.HTTP_NOT_FOUND)
			get_whoareyou_url_http_code = pingHttpSpecificUrl(get_whoareyou_url);
		else
			return get_getnetworkconf_url_http_code;

		if (get_whoareyou_url_http_code == HttpURLConnection.HTTP_NOT_FOUND)
			adslinfo_url_http_code = pingHttpSpecificUrl(adslinfo_url);
		else
			return get_whoareyou_url_http_code;

		if (adslinfo_url_http_code == HttpURLConnection.HTTP_NOT_FOUND)
			default_url_http_code = pingHttpSpecificUrl(default_url);
		else
			return adslinfo_url_http_code;

		return default_url_http_code;
	}

	/**
	 * Pings the specified address via HTTP and returns the resulting HTTP
	 * response code/error code, or -1 if there is an exception.
	 */
	public static int pingHttpSpecificUrl(String url) {
		HttpURLConnection hpcon = null;
		BufferedReader r = null;
		int code = -1;
		try {
			URL u = addressToURL(url);
			String doc = "";
			try {
				hpcon = (HttpURLConnection) u.openConnection();
				hpcon.setUseCaches(false); // I want a fresh document each time
				hpcon.setDefaultUseCaches(false);
				hpcon.connect();
				code = hpcon.getResponseCode();
				InputStream is = hpcon.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				r = new BufferedReader(isr);
				String line = "";
				while (null != (line = r.readLine())) {
					doc += line + "\n";
					// Stop reading when we reach the closing HTML tag
					if (line.matches(".*(?i:</HTML>|i:</html>).*"))
						break;
				}
			} catch (IOException io) {
			} finally { // Make sure that the socket gets closed
				try {
					r.close();
				} catch (IOException io) {
					logger.info("pingHttp is unable to open url " + url + " (http code " + code + ")"
							+ ". Check IP address");
					logger.info("Reason: " + io.getMessage());
				} catch (NullPointerException e) {
					logger.info("pingHttp is unable to open url " + url + " (http code " + code + ")"
							+ ". Check IP address");
					logger.info("Reason: " + e.getMessage());
				}
				hpcon.disconnect();
			}
		} catch (MalformedURLException m) {
		}
		return code;
	}

	private static String detectCharSet(HttpURLConnection httpConnection) {
		String charset = null;
		String contentTypeHeader = httpConnection.getContentType();
		if (contentTypeHeader != null) {
			charset = RegExpUtils.extract(".*charset=\"?([^\";]*).*", contentTypeHeader, 1);
			if (charset != null) {
				charset = charset.trim();
			}
		}
		String contentEncoding = httpConnection.getContentEncoding();
		if (contentEncoding != null) {
			charset = contentEncoding;
		}
		return charset;
	}

	/**
	 * Fetch the specified web page using a plain GET and freshly obtained
	 * connection. If wait_msec &gt; 0, we take a nap of that
	 * many milliseconds to avoid bombarding remote servers with simultaneous
	 * connection requests. Returns the HTML text of the requested URL as a
	 * String.
	 * <p>
	 * If the HTTP response charset is set either in the header or in a meta tag
	 * in the HTML, we try to decode accordingly.
	 * <p>
	 * The default_charset variable may also be updated for a future call.
	 */
	public static String getDoc(String url, int wait_msec) {
		return getDoc(url, wait_msec, null);
	}

	/**
	 * Fetch the web page associated with the specified URL, sending the cookies
	 * given in the cookies_to_send parameter (if any), and returning a String
	 * containing the complete text of the web page (or null if there's an
	 * IOException or a malformed URL).
	 * <p>
	 * If wait_msec &gt; 0, this method waits that many milliseconds before
	 * returning, in order to avoid bombarding a server with connection
	 * requests.
	 * <p>
	 * If the HTTP response charset is set in the header, we try to decode
	 * accordingly.
	 * <p>
	 * The default_charset variable may be updated for future calls from a
	 * meta tag in the HTML.
	 */
	public static String getDoc(String url, int wait_msec, Map<String, String> cookies_to_send) {
		BufferedReader r = null;
		HttpURLConnection hpcon = null;
		String doc = null;
		String charset = default_charset;
		try { // Open URL and read in doc lines within a try block
			URL u = addressToURL(url);
			InputStream is = null;
			try {
				hpcon = (HttpURLConnection) u.openConnection();

				// Send cookies, if requested
				if (cookies_to_send != null && !cookies_to_send.isEmpty()) {

					// Loop through requested cookies to send
					StringBuffer buff = new StringBuffer();
					for (String key : cookies_to_send.keySet()) {

						// Build a line of cookies for this entry
						String cval = cookies_to_send.get(key);
						buff.append(key);
						if (cval != null)
							buff.append("=" + cval);
						buff.append("; ");
					}

					// Add the cookies to the HTTP request
					String cvals = buff.toString();
					String request_cookie_line = cvals.substring(0, cvals.length() - 2);
					hpcon.setRequestProperty("Cookie", request_cookie_line);
				}
				hpcon.setUseCaches(false); // I want a fresh doc each time
				hpcon.setDefaultUseCaches(false);
				hpcon.connect();
				int code = hpcon.getResponseCode();
				String detectedCharset = detectCharSet(hpcon);
				if (detectedCharset != null) {
					charset = detectedCharset;
				}

				// Extract any cookies
				cookies = new HashMap<>();
				String set_cookie_line = null;

				// Loop through the doc's headers
				int index = 1;
				while ((set_cookie_line = hpcon.getHeaderFieldKey(index)) != null) {
					// Get each set_cookie line
					if (set_cookie_line.equals("Set-Cookie")) {
						String[] cookies_and_crap = hpcon.getHeaderField(index).split("; ");

						// Extract all cookies for this header
						for (int cookie_index = 0; cookie_index < cookies_and_crap.length; cookie_index++) {
							String cookie_and_crap = cookies_and_crap[cookie_index];
							if (cookie_and_crap.contains("=")) {
								String[] crap = cookie_and_crap.split("=", 2);
								String key = crap[0];
								String value = "";
								if (crap.length > 1)
									value = crap[1];
								cookies.put(key, value);
							} else {
								cookies.put(cookie_and_crap, null);
							}
						}
					}
					index++;
				}
				is = hpcon.getInputStream();
				InputStreamReader isr = new InputStreamReader(is, charset);
				r = new BufferedReader(isr);
				StringBuffer sb = new StringBuffer();
				String line = "";
				while (null != (line = r.readLine())) {
					sb.append(line);
					sb.append("\n");
					if (line.matches(".*(?i:</HTML>).*")) { // Found end of HTML tag
						break;
					}
				}
				doc = sb.toString();
				String meta_charset = RegExpUtils.extract(
						".*?content=\".*?; charset=\\p{Space}*(.*?)\".*", doc, 1);
				String meta_charset_alt = RegExpUtils
						.extract(".*?content='.*?charset=([^']+)'.*", doc, 1);
				meta_charset = meta_charset_alt != null ? meta_charset_alt : meta_charset;
				if (meta_charset != null && !meta_charset.equalsIgnoreCase(default_charset)) {
					default_charset = meta_charset;
				}
				doc = HTMLDecoder.decode(doc);
			} catch (IOException io) {
				doc = null;
			} finally {
				try {
					r.close(); // Make sure that the socket gets closed
				} catch (IOException _io) {
				} catch (NullPointerException _npe) {
					logger.info("Unable to get document at " + url + " (" + _npe.getMessage() + ")");
				}
				hpcon.disconnect();
			}
			if (wait_msec > 0) {
				try {
					Thread.sleep(wait_msec);
				} catch (InterruptedException ztk) {
				}
			}
		} catch (MalformedURLException m) {
			doc = null;
		}
		return doc;
	}

	/**
	 * Get a document via GET; save results to the given <code>File</code>.
	 * The GET params should be specified in the <code>params</code>Map
	 * (superfluous trailing question marks are OK). Leading bytes of the
	 * response that match the <code>skip</code> values in order are not
	 * written. Returns true on success.
	 */
	public static boolean downloadFileGET(String url, Map headers, Map params, File outFile,
			int[] skip) {
		boolean result = false;
		try { // Try to send, encoded, GET params; give up on exception
			if (params != null) {
				if (!url.endsWith("?")) { // Make sure there's a ? before using params
					url += "?";
				}
				for (Iterator i = params.keySet().iterator(); i.hasNext();) {
					String name = (String) i.next();
					String value = (String) params.get(name);
					url += URLEncoder.encode(name, default_charset) + "="
							+ URLEncoder.encode(value, default_charset) + "&";
				}
				// Lose last ampersand
				url = url.substring(0, url.length() - 1);
			}
			URL u = addressToURL(url);
			HttpURLConnection hpcon = (HttpURLConnection) u.openConnection();
			hpcon.setUseCaches(false); // I want a fresh document every time
			hpcon.setDefaultUseCaches(false);
			if (headers != null) {
				for (Iterator h = headers.keySet().iterator(); h.hasNext();) {
					String hname = (String) h.next();
					String hval = (String) headers.get(hname);
					hpcon.setRequestProperty(hname, hval);
				}
			}
			hpcon.connect();
			int code = hpcon.getResponseCode();
			InputStream is = hpcon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			PrintStream ps = new PrintStream(new FileOutputStream(outFile));
			int c = bis.read();
			for (int i = 0; i < skip.length; i++) {
				if ((c != -1) && (c == skip[i]))
					c = bis.read();
			}
			while (c != -1) {
				ps.write(c);
				c = bis.read();
			}
			bis.close();
			ps.close();
			result = true;
		} catch (UnsupportedEncodingException enc) {
		} catch (MalformedURLException m) {
		} catch (IOException io) {
		}
		return result;
	}

	/**
	 * Get a document via POST; save results to the given <code>File</code>.
	 * The POST params should be specified in the <code>params</code> Map.
	 * Returns true on success.
	 */
	public static boolean downloadFilePOST(String url, Map params, File outFile) {
		boolean result = false;
		try { // Try to send, encoded, POST params; give up on exception
			URL u = addressToURL(url);
			URLConnection hpcon = u.openConnection();
			String postline = "";
			if (params != null) { // Read and process the passed-in Map
				for (Iterator i = params.keySet().iterator(); i.hasNext();) {
					String name = (String) i.next();
					String value = (String) params.get(name);
					if (name.length() > 0) {
						postline += URLEncoder.encode(name, default_charset) + "="
								+ URLEncoder.encode(value, default_charset) + "&";
					}
				}
				if (postline.length() > 0) {
					postline = postline.substring(0, postline.length() - 1);
				}
				hpcon.setDoOutput(true);
				OutputStreamWriter os = new OutputStreamWriter(hpcon.getOutputStream());
				os.write(postline);
				os.flush(); // Send request
			}
			InputStream is = hpcon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			PrintStream ps = new PrintStream(new FileOutputStream(outFile));
			int c = bis.read();
			while (c != -1) {
				ps.write(c);
				c = bis.read();
			}
			bis.close();
			ps.close();
			result = true;
		} catch (UnsupportedEncodingException enc) {
		} catch (MalformedURLException m) {
		} catch (IOException io) {
		}
		return result;
	}

	/**
	 * Uploads a file via HTTP POST and returns the received response, or null
	 * on error.
	 * 
	 * @param urlString
	 *            The address to which to send the file.
	 * @param value
	 *            The file to upload.
	 */
	public static String uploadFile(String urlString, String name, String filename, File value) {
		return uploadFile(urlString, null, name, filename, value);
	}

	/**
	 * Uploads a file via POST; first adds the fields (and their values) from
	 * the given Map. Returns any data that the server sends back, or null on
	 * error.
	 */
	public static String uploadFile(String urlString, Map fields, String name, String filename,
			File value) {
		try {
			URL url = new URL(urlString);
			String boundary = MultiPartFormOutputStream.createBoundary();
			URLConnection urlConn = MultiPartFormOutputStream.createConnection(url);
			urlConn.setRequestProperty("Accept", "*/*");
			urlConn.setRequestProperty("Content-Type", MultiPartFormOutputStream
					.getContentType(boundary));
			urlConn.setRequestProperty("Connection", "Keep-Alive");
			urlConn.setRequestProperty("Cache-Control", "no-cache");
			MultiPartFormOutputStream outStream = new MultiPartFormOutputStream(
					urlConn.getOutputStream(), boundary);
			// Write all fields first
			if (fields != null) {
				for (Iterator i = fields.keySet().iterator(); i.hasNext();) {
					String fieldName = (String) i.next();
					String fieldValue = (String) fields.get(fieldName);
					outStream.writeField(fieldName, fieldValue);
				}
			}
			outStream.writeFile(name, filename, value);
			outStream.close();
			// Get the response
			BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn
					.getInputStream()));
			String line = "";
			StringBuffer feedback = new StringBuffer();
			while ((line = reader.readLine()) != null) {
				feedback.append(line + "\n");
			}
			reader.close();
			return feedback.toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** Send an HTML GET request with the given params. */
	public static String sendGETRequest(String url, Map params) {
		return sendGETRequest(url, params, null);
	}

	/**
	 * Send an HTML GET request with the given params. Returns null if the
	 * given URL contains a '%' character or does not start with http://.
	 * 
	 * @param cookies_to_send
	 *            Currently unused.
	 */
	public static String sendGETRequest(String url_string, Map params, List<String> cookies_to_send) {
		String html = null;
		try { // Try to send, encoded, GET params; give up on exception
			// Reject URLs containing '%' characters, before the encoded params are added
			int pstart_pos = url_string.indexOf('%');
			if (pstart_pos != -1) {
				return null;
			}

			if (params != null) {
				// Make sure there's a ? before using params
				if (!url_string.endsWith("?")) {
					url_string += "?";
				}
				for (Iterator i = params.keySet().iterator(); i.hasNext();) {
					String name = (String) i.next();
					String value = (String) params.get(name);
					url_string += URLEncoder.encode(name, default_charset) + "="
							+ URLEncoder.encode(value, default_charset) + "&";
				}
				// Lose last ampersand
				url_string = url_string.substring(0, url_string.length() - 1);
			}

			// If the string does not start with http:// then there is nothing
			// we can do with it
			if (!url_string.startsWith("http://")) {
				return null;
			}
			html = NetUtils.getDoc(url_string, 200);
		} catch (UnsupportedEncodingException enc) {
		}
		return html;
	}

	/**
	 * The cookies sent by the server for the most recent doc requested by getDoc() or sendPOSTRequest().
	 */
	public static Map<String, String> cookies = null;

	/**
	 * Send an HTML Post request with the given params. Returns the server's
	 * response.
	 */
	public static String sendPOSTRequest(String url, Map params) {
		return sendPOSTRequest(url, params, null);
	}

	/**
	 * Send an HTML Post request with the given params and cookies from a
	 * previous server response. Returns the server's response.
	 */
	public static String sendPOSTRequest(String url, Map params, Map<String, String> cookies_to_send) {
		String html = "";

		try { // Try to send, encoded, POST params; give up on exception
			String postline = "";
			if (params != null) { // Read and process the Map
				for (Iterator i = params.keySet().iterator(); i.hasNext();) {
					String key = (String) i.next();
					String value = (String) params.get(key);
					if (value == null) {
						value = "null";
					}
					if (key.length() > 0) {
						postline += URLEncoder.encode(key, default_charset) + "="
								+ URLEncoder.encode(value, default_charset) + "&";
					}
				}
				if (postline.length() > 0) {
					postline = postline.substring(0, postline.length() - 1);
				}
			}
			URL u = addressToURL(url);
			URLConnection hpcon = u.openConnection();

			// Send cookies, if requested
			if (cookies_to_send != null && !cookies_to_send.isEmpty()) {

				// Loop through requested cookies to send
				StringBuffer buff = new StringBuffer();
				for (String key : cookies_to_send.keySet()) {

					// Build a line of cookies for this entry
					String cval = cookies_to_send.get(key);
					buff.append(key);
					if (cval != null)
						buff.append("=" + cval);
					buff.append("; ");
				}

				// Add the cookies to the HTTP request
				String cvals = buff.toString();
				String post_cookie_line = cvals.substring(0, cvals.length() - 2);
				hpcon.setRequestProperty("Cookie", post_cookie_line);
			}

			// get url content
			hpcon.setDoOutput(true);
			OutputStreamWriter os = new OutputStreamWriter(hpcon.getOutputStream());
			os.write(postline);
			os.flush(); // Send request

			// Extract any cookies
			cookies = new HashMap<>();
			String set_cookie_line = null;

			// Loop through the doc's headers
			int i = 1;
			while ((set_cookie_line = hpcon.getHeaderFieldKey(i)) != null) {

				// Get each set_cookie line
				if (set_cookie_line.equals("Set-Cookie")) {
					String[] cookies_and_crap = hpcon.getHeaderField(i).split("; ");

					// Extract all cookies for this header
					for (int cookie_index = 0; cookie_index < cookies_and_crap.length; cookie_index++) {
						String cookie_and_crap = cookies_and_crap[cookie_index];
						if (cookie_and_crap.contains("=")) {
							String[] crap = cookie_and_crap.split("=", 2);
							String key = crap[0];
							String value = "";
							if (crap.length > 1)
								value = crap[1];
							cookies.put(key, value);
						} else {
							cookies.put(cookie_and_crap, null);
						}
					}
				}
				i++;
			}
			BufferedReader r = new BufferedReader(new InputStreamReader(hpcon.getInputStream(),
					default_charset));

			// line of html
			String line = r.readLine();
			while (line != null) {
				html += line + "\n";
				line = r.readLine();
			}
			os.close();
			r.close();
			html = HTMLDecoder.decode(html);
		} catch (UnsupportedEncodingException enc) {
			html = null;
		} catch (MalformedURLException m) {
			html = null;
		} catch (IOException io) {
			html = null;
		}

		return html;
	}

	/**
	 * Fetches the doc as a List of Lines (each line is a String), read with
	 * default_charset.
	 */
	public static List getDocList(String url) {
		List doc = new ArrayList();
		String doc_line = "";
		try {
			URL u = addressToURL(url);
			InputStream is = null;
			is = u.openStream();
			InputStreamReader isr = new InputStreamReader(is, default_charset);
			BufferedReader r = new BufferedReader(isr);
			while (null != (doc_line = r.readLine())) {
				doc.add(doc_line);
			}
			r.close();
		} catch (MalformedURLException m) {
		} catch (IOException io) {
			doc = null;
		}
		return doc;
	}

}
