/*
 * Runs the Fast2604 model against a local JDK HttpServer that returns one fixed page at every
 * path, then checks the values its properties take from that page. serve records each requested
 * path in a shared list, so the first test can check the order of page reads. The second test
 * sends a UTF-8 page that declares its charset in the header.
 */
package boxes.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A model reads its configuration file (test resource config_boxes/fast2604_test.properties)
 * into properties: page (pathToFile), regexp or key1/key2, message mapping, aliasOf and pre.
 */
public class ConfigurationReadingTest {

	@Test
	public void propertiesAreReadFromThePagesTheConfigurationNames() throws Exception {
		List<String> requested = new ArrayList<String>();
		// The page is ISO-8859-1 bytes sent as text/html with no charset, and every property reads
		// this same page whatever path it names.
		HttpServer server = serve("<html>\nvar enbl = '1';\nvar ssid = 'MyNet';\n</html>\n".getBytes("ISO-8859-1"), "text/html", requested);
		try {
			// The address carries the port the server was given. The login and password are null.
			LiveBox box = new Fast2604("127.0.0.1:" + server.getAddress().getPort(), null, null, "config_boxes/fast2604_test.properties");
			// The page holds '1' but wifiState must read OK, so the raw value goes through the
			// configured message mapping.
			assertEquals("OK", box.getProperty("wifiState"));
			assertEquals("MyNet", box.getProperty("wifiSSID"));
			// login.html must be requested before the last request for wlcfg.html, so the pre page
			// is fetched ahead of the page holding the value.
			assertTrue("pre page read first", requested.indexOf("/login.html") > -1
					&& requested.indexOf("/login.html") < requested.lastIndexOf("/wlcfg.html"));
			// networkName must give the same value as wifiSSID, read from the same page.
			assertEquals("MyNet", box.getProperty("networkName"));
		} finally {
			// A delay of 0 stops the server at once, without waiting for open exchanges.
			server.stop(0);
		}
	}

	/** A charset in the header, a list repeating a value and an '@' in a value. */
	@Test
	public void valuesAreReadAsTheBoxSendsThem() throws Exception {
		// The é becomes two UTF-8 bytes; the assertion below holds only if the charset in the
		// header is honoured rather than ISO-8859-1.
		HttpServer server = serve(("<html>\nvar ssid = 'Caf\u00e9';\nvar mail = 'me@box.es';\n"
				+ "<td>aa</td><td>bb</td><td>aa</td>\n</html>\n").getBytes("UTF-8"), "text/html; charset=UTF-8", new ArrayList<String>());
		try {
			LiveBox box = new Fast2604("127.0.0.1:" + server.getAddress().getPort(), null, null, "config_boxes/fast2604_test.properties");
			assertEquals("Caf\u00e9", box.getProperty("wifiSSID"));
			// The three cells give aa,bb,aa: the repeated value is kept, in page order, joined by
			// commas.
			assertEquals("aa,bb,aa", box.getProperty("hosts"));
			// resolve replaces %mail% with the property's value, and the '@' in that value must
			// come through unchanged.
			assertEquals("me@box.es", box.resolve("%mail%"));
		} finally {
			server.stop(0);
		}
	}

	/** Serves page at every path, adding each path asked for to requested. */
	private static HttpServer serve(final byte[] page, final String contentType, final List<String> requested) throws IOException {
		// Port 0 lets the system pick a free port; a backlog of 0 uses the default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Only the path is recorded, without any query string, which is what the order check
			// compares.
			requested.add(exchange.getRequestURI().getPath());
			exchange.getResponseHeaders().set("Content-Type", contentType);
			// The length is the byte count of the page, which differs from its character count
			// when a multi-byte é is present.
			exchange.sendResponseHeaders(200, page.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(page);
			}
		});
		server.start();
		return server;
	}
}
