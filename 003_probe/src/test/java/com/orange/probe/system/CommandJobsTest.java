/*
 * Runs the Windows command jobs and the jobs that need no host, mostly through ProbeRun.run and
 * sometimes through a Probe directly, and checks both what is printed and the log file named by
 * PROBE_COMMAND_LOG, which the tests read back as the list of commands that ran. Before each test
 * the host state file named by PROBE_HOST_STATE is replaced with one connected Ethernet adapter
 * using DHCP and one disconnected Wi-Fi adapter, and the log is deleted, so each test sees only
 * its own commands. After each test the earlier state file is put back, or deleted if there was
 * none.
 */
package com.orange.probe.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.orange.probe.Probe;
import com.orange.probe.parameter.Parameter;
import com.orange.probe.system.action.SysCreateProfileWifi;
import com.orange.probe.system.action.SysSetWifiProfile;
import com.orange.probe.system.measure.SysGetMailClientList;
import com.sun.net.httpserver.HttpServer;

/** The Windows command jobs against stubs/bin, and the jobs with no host, as Main runs them. */
public class CommandJobsTest extends ProbeRun {

	/**
	 * Both environment variables must be set: if one is missing, new File(null) throws
	 * NullPointerException while the class loads, and every test in the class fails.
	 */
	public static final File STATE = new File(System.getenv("PROBE_HOST_STATE"));
	private static final File LOG = new File(System.getenv("PROBE_COMMAND_LOG"));
	/**
	 * Absolute path of ../stubs/bin, resolved against the working directory and ending in a slash;
	 * jobs that take a ROOT parameter receive it.
	 */
	private static final String ROOT = new File("../stubs/bin").getAbsolutePath() + "/";
	/**
	 * Holds only one saved copy, so each writeState must be followed by restoreState before the
	 * next writeState; otherwise the copy saved is the file the previous call wrote.
	 */
	private static byte[] savedState;

	/** Writes the adapters of the stand-in state; restoreState puts the former file back. */
	public static void writeState(String adapters) throws IOException {
		// A null value tells restoreState that no file existed, so it deletes the file instead of
		// writing one back.
		savedState = STATE.exists() ? Files.readAllBytes(STATE.toPath()) : null;
		// Creates the parent directories on a clean tree; the result of mkdirs is ignored, so
		// Files.write reports the error if the directory still cannot be made.
		STATE.getParentFile().mkdirs();
		Files.write(STATE.toPath(), adapters.getBytes(StandardCharsets.UTF_8));
	}

	public static void restoreState() throws IOException {
		if (savedState == null)
			STATE.delete();
		else
			Files.write(STATE.toPath(), savedState);
	}

	@Before
	public void adapters() throws IOException {
		// dhcpRenewResultIsTheAdaptersShownByTheCommand relies on these keys: the Ethernet adapter
		// named LAN with its IP address, and the Wi-Fi adapter with connected=0, which produces
		// the message about its disconnected media.
		writeState("eth.name=LAN\neth.status=2\neth.connected=1\neth.dhcp=1\neth.ip=192.168.1.10\n"
				+ "eth.mask=255.255.255.0\neth.gateway=192.168.1.1\neth.dns=192.168.1.1\n"
				+ "wifi.name=Wi-Fi\nwifi.status=2\nwifi.connected=0\n");
		// Because the log is deleted here, log() returns only the commands of the current test,
		// and an empty string when none ran.
		LOG.delete();
	}

	@After
	public void restore() throws IOException {
		restoreState();
	}

	private static String log() throws IOException {
		return LOG.exists() ? new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8) : "";
	}

	@Test
	public void flushAndCardJobsRunTheirCommands() throws IOException {
		// A single Main run executes the four jobs in argument order; PNPDEVICEID_short and
		// ACTIONDEVICE are used only by SysSetCardStatus, whose command puts asterisks around the
		// device id.
		String out = run("ROOT=" + ROOT, "PNPDEVICEID_short=PCI\\VEN_10EC", "ACTIONDEVICE=Disable", "SysSetFlushDNSCache",
				"SysSetFlushARPCache", "SysSetFlushCacheTemporaryInternetFiles", "SysSetCardStatus");
		assertEquals("SysSetFlushDNSCache: Result=1\nSysSetFlushARPCache: Result=1\n"
				+ "SysSetFlushCacheTemporaryInternetFiles: Result=1\nSysSetCardStatus: Result=1\n", out);
		// Each job adds one line to the log, in the same order as the jobs and their printed
		// results.
		assertEquals("ipconfig /flushdns\nnetsh interface ip delete arpcache\nSupprimeCacheIE.exe\n"
				+ "ActionInterface.exe Disable *PCI\\VEN_10EC*\n", log());
	}

	@Test
	public void dhcpRenewResultIsTheAdaptersShownByTheCommand() throws IOException {
		String out = run("SysSetDHCPRenew");
		// Result is the command's own multi-line output, so it starts on the line after "Result=",
		// which is left empty.
		assertTrue(out, out.startsWith("SysSetDHCPRenew: Result=\nConfiguration IP de Windows\n"));
		assertTrue(out, out.contains("Carte Ethernet LAN:\n\n") && out.contains("Adresse IP. . . . . . . . . . . . : 192.168.1.10\n"));
		assertTrue(out, out.contains("\nAucune operation ne peut etre effectuee sur Wi-Fi tant que son media est deconnecte.\n"));
		assertEquals("ipconfig /renew\n", log());
	}

	@Test
	public void createdWifiProfileIsAddedThenConnected() throws IOException {
		// A Probe is used directly so its parameters persist between the two run calls: the Result
		// of the first call is passed as XMLFILE to the second.
		Probe probe = new Probe();
		// Each pair is split on '=', so a value that contained '=' would be cut short; the space
		// in "cle secrete" is kept.
		for (String p : new String[] { "SSID=MaBox", "WIFIKEY=cle secrete", "ENCRYPTION=WPA2PSK", "CHIFFREMENT=AES",
				"PROFILENAME=MaBox" })
			probe.addParameter(new Parameter<String>(p.split("=")[0], p.split("=")[1]));
		// The Result of SysCreateProfileWifi is the path of the profile XML file it wrote, and the
		// test reads that file back.
		String xml = probe.run(new SysCreateProfileWifi()).getValue("Result").getValue().toString();
		String profile = new String(Files.readAllBytes(new File(xml).toPath()), StandardCharsets.UTF_8);
		assertTrue(profile, profile.contains("<name>MaBox</name><SSIDConfig><SSID><name>MaBox</name></SSID></SSIDConfig>"));
		assertTrue(profile, profile.contains("<authentication>WPA2PSK</authentication><encryption>AES</encryption>"));
		assertTrue(profile, profile.contains("<keyType>passPhrase</keyType><protected>false</protected><keyMaterial>cle secrete<"));
		probe.addParameter(new Parameter<String>("XMLFILE", xml));
		assertEquals("Le profil MaBox est ajoute sur l'interface Wi-Fi.\n",
				probe.run(new SysSetWifiProfile()).getValue("Result").getValue());
		assertEquals("SysConnectWifiProfile: Result=1\n", run("SSID=MaBox", "PROFILENAME=Profil", "SysConnectWifiProfile"));
		// The log contains only the add and the connect commands, so creating the profile runs no
		// logged command.
		assertEquals("netsh wlan add profile filename=\"" + xml + "\"\nnetsh wlan connect name=\"Profil\" ssid=\"MaBox\"\n", log());
	}

	@Test
	public void wifiProfileActionsRunOnlyOnXpSp3VistaAnd7() throws IOException {
		// The property is saved because System.setProperty changes it for the whole JVM, and the
		// finally block has to restore it.
		String patchLevel = System.getProperty("sun.os.patch.level");
		// args[1] is the GUID and args[4] is the XMLFILE; later runs reuse these two entries on
		// their own.
		String[] args = { "ROOT=" + ROOT, "GUID={1A2B-3C4D}", "SSID=MaBox", "PROFILENAME=Profil", "XMLFILE=/absent.xml",
				"SysConnectWifiProfile" };
		try {
			System.setProperty("os.name", "Windows XP");
			System.setProperty("sun.os.patch.level", "Service Pack 3");
			assertEquals("SysConnectWifiProfile: Result=1\n", run(args));
			// On XP SP3 the connect succeeds, but adding a profile fails with an invalid GUID, and
			// no add line appears in the log.
			assertEquals("SysSetWifiProfile: Result=-1\n", run("GUID=not a guid", "XMLFILE=/absent.xml", "SysSetWifiProfile"));
			System.setProperty("sun.os.patch.level", "Service Pack 2");
			assertEquals("SysConnectWifiProfile: Result=-1\n", run(args));
			assertEquals("SysSetWifiProfile: Result=-1\n", run(args[1], args[4], "SysSetWifiProfile"));
			System.setProperty("os.name", "Linux");
			assertEquals("SysConnectWifiProfile: Result=-1\n", run(args));
			assertEquals("SysSetWifiProfile: Result=-1\n", run(args[4], "SysSetWifiProfile"));
			// On Vista the add command runs even though the file is absent, and Result is the
			// command's error text followed by an empty line.
			System.setProperty("os.name", "Windows Vista");
			assertEquals("SysSetWifiProfile: Result=Le systeme ne trouve pas le fichier specifie.\n\n",
					run(args[4], "SysSetWifiProfile"));
		} finally {
			// Resets os.name to "Windows 7", the value ProbeRun's class setup chose, rather than
			// the value held before this test.
			System.setProperty("os.name", "Windows 7");
			if (patchLevel == null)
				System.clearProperty("sun.os.patch.level");
			else
				System.setProperty("sun.os.patch.level", patchLevel);
		}
		// Across all these runs, only two commands reached the log: the XP SP3 connect and the
		// Vista add. Every run that returned -1 left no line.
		assertEquals("wlanhlp.exe conn {1A2B-3C4D} \"MaBox\" i \"Profil\"\nnetsh wlan add profile filename=\"/absent.xml\"\n", log());
	}

	@Test
	public void mailServerTestsConnectOnlyToAListeningPort() throws IOException {
		int port;
		// Port 0 asks for a free port on loopback; while this socket is open, each of the three
		// jobs can connect and reports Result=0.
		try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
			port = server.getLocalPort();
			assertEquals("SysDoTestSMTP: Result=0\nSysDoTestPOP: Result=0\nSysDoTestIMAP: Result=0\n",
					run("SERVER_NAME=127.0.0.1", "PORT=" + port, "SysDoTestSMTP", "SysDoTestPOP", "SysDoTestIMAP"));
		}
		// The socket was closed when the try block ended, so the same port now refuses the
		// connection and each job reports -1.
		assertEquals("SysDoTestSMTP: Result=-1\nSysDoTestPOP: Result=-1\nSysDoTestIMAP: Result=-1\n",
				run("SERVER_NAME=127.0.0.1", "PORT=" + port, "SysDoTestSMTP", "SysDoTestPOP", "SysDoTestIMAP"));
	}

	@Test
	public void httpReportsThePageOrTheRefusal() throws IOException {
		// Only /page has a handler, so a request to /autre gets HttpServer's 404.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/page", exchange -> {
			byte[] body = "<html>bonjour</html>\n".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		String address = "127.0.0.1:" + server.getAddress().getPort();
		try {
			assertEquals("SysDoHTTP: HTTPTest=true\nSysDoHTTP: HTTPRequest=http://" + address + "/page\nSysDoHTTP: HTTPResponse=OK\n"
					+ "SysDoHTTP: HTTPResponseCode=200\nSysDoHTTP: HTTPResponseContent=<html>bonjour</html>\n",
					run("ADDRESS=" + address + "/page", "SysDoHTTP"));
			String out = run("ADDRESS=" + address + "/autre", "SysDoHTTP");
			assertTrue(out, out.startsWith("SysDoHTTP: HTTPTest=false\n") && out.contains("HTTPResponseCode=404\n"));
			// Port 1 is used here; the test checks only that the request line is printed, not the
			// outcome.
			out = run("ADDRESS=https://127.0.0.1:1", "SysDoHTTP");
			assertTrue(out, out.contains("SysDoHTTP: HTTPRequest=https://127.0.0.1:1\n"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void noHostMeasures() throws IOException {
		// The expected address is computed from InetAddress.getLocalHost, so the test follows
		// whichever machine runs it.
		assertEquals("SysGetIPAdress: AdresseIP=" + InetAddress.getLocalHost().getHostAddress() + "\n", run("SysGetIPAdress"));
		String networks = "SSID 1 : MaBox\n    Authentification : WPA2-Personnel\n    Chiffrement : CCMP\n"
				+ "SSID 2 : Voisin\n    Authentification : WPA-Personnel\n    Chiffrement : TKIP\n";
		// WPA2-Personnel with CCMP maps to WPA2PSK with AES; WPA-Personnel with TKIP maps to
		// WPAPSK with TKIP.
		assertEquals("SysGetDataNetworkFromSSID: encryption=WPA2PSK\nSysGetDataNetworkFromSSID: chiffrement=AES\n",
				run("SSID=MaBox", "NETWORKS=" + networks, "SysGetDataNetworkFromSSID"));
		assertEquals("SysGetDataNetworkFromSSID: encryption=WPAPSK\nSysGetDataNetworkFromSSID: chiffrement=TKIP\n",
				run("SSID=Voisin", "NETWORKS=" + networks, "SysGetDataNetworkFromSSID"));
		// A network named MaBox2 is listed first with TKIP, but the answer still comes from the
		// MaBox block, so the SSID must match as a whole and not as a prefix.
		assertEquals("SysGetDataNetworkFromSSID: encryption=WPA2PSK\nSysGetDataNetworkFromSSID: chiffrement=AES\n",
				run("SSID=MaBox", "NETWORKS=SSID 1 : MaBox2\n    Chiffrement : TKIP\n" + networks, "SysGetDataNetworkFromSSID"));
		Probe probe = new Probe();
		// SysGetMailClientList stores its list as the DefaultMailClients parameter; the test
		// checks all five entries in order through the list's toString.
		probe.run(new SysGetMailClientList());
		assertEquals("[THUNDERBIRD, WINDOWS_MAIL, WINDOWS_LIVE_MAIL, OUTLOOK_EXPRESS, UNKNOWN_MAILER]",
				probe.getParameter("DefaultMailClients").toString());
	}
}
