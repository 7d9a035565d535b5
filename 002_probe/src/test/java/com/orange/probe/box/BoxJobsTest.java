/*
 * Runs the probe's box jobs through BoxRun's probe helper against a LiveboxStub of the Fast2604
 * model, which is built and started before each test, and checks the lines each job prints. The
 * constructor supplies the stub's login and password to the probe runs, and a test replaces the
 * password by passing PASSW again. Tests chain several runs: a connection made by BoxConnect in
 * one run serves the later runs, and box.set and box.get change or read the stub's state directly
 * between runs.
 */
package com.orange.probe.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import livebox.LiveboxStub;

import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The box jobs as Main runs them, against the F@ST2604 stand-in on a free port. */
public class BoxJobsTest extends BoxRun {

	public BoxJobsTest() {
		// These match the credentials the stub is built with in startBox.
		super("LOGIN=admin", "PASSW=s3cret");
	}

	@Before
	public void startBox() throws IOException {
		box = new LiveboxStub("Fast2604", 0, "admin", "s3cret");
		box.start();
	}

	@Test
	public void connectWithModelGivenOrDetected() {
		// MODEL names the kind outright; the second run gives no MODEL and must still report the
		// same kind.
		assertHas(probe("MODEL=Sagem Spanish Modem", "BoxConnect", "BoxDisconnect"), "BoxConnect: Verdict=pass (pass)");
		assertHas(probe("PROPERTY=kindOfLivebox", "BoxConnect", "BoxGetProperties"),
				"BoxConnect: Verdict=pass (pass)", "BoxGetProperties: kindOfLivebox=Sagem Spanish Modem");
	}

	/** On a box this JVM never logged in to (the JDK keeps the credentials a box accepted). */
	@Test
	public void connectFailsOnWrongPassword() throws IOException {
		// Collects every message logged through the root logger during the three runs, so the
		// rejected password can be searched for afterwards.
		final StringBuilder logged = new StringBuilder();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				logged.append(record.getMessage()).append('\n');
			}

			public void flush() {
			}

			public void close() {
			}
		};
		Logger.getLogger("").addHandler(handler);
		// Rounded down to the whole second because some file systems keep modification times only
		// to the second; without this, a file written during the test could look older than the
		// start.
		long start = System.currentTimeMillis() / 1000 * 1000;
		try {
			// The first run uses a wrong password on a box this JVM has not logged in to yet.
			assertHas(probe("PASSW=wrong", "BoxConnect"), "BoxConnect: Verdict=fail (fail)");
			// connected, then asked for another password: the password is not logged
			assertHas(probe("BoxConnect"), "BoxConnect: Verdict=pass (pass)");
			// After a good connection, a different wrong password must still fail, and its text is
			// searched for below.
			assertHas(probe("PASSW=n0tTh1s", "BoxConnect"), "BoxConnect: Verdict=fail (fail)");
		} finally {
			Logger.getLogger("").removeHandler(handler);
		}
		assertFalse(logged.toString(), logged.toString().contains("n0tTh1s"));
		// nor written to a file
		for (File file : new File(System.getProperty("java.io.tmpdir")).listFiles()) {
			// Only files changed since the test began are read, so older files in the temporary
			// directory are not checked.
			if (file.isFile() && file.lastModified() >= start) {
				assertFalse(file.getName(), new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("s3cret"));
			}
		}
	}

	@Test
	public void connectWithASlashInThePassword() throws IOException {
		// The stub's password is set when it is built, so a new stub is started. The slash checks
		// that the password reaches the box unaltered.
		box.stop();
		box = new LiveboxStub("Fast2604", 0, "admin", "s3/cret");
		box.start();
		assertHas(probe("PASSW=s3/cret", "BoxConnect"), "BoxConnect: Verdict=pass (pass)");
	}

	/** A server that answers every page but the one the ping reads is no box. */
	@Test
	public void connectFailsOnAServerThatIsNoBox() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Every page but the ping's gets a small HTML answer.
			if (!exchange.getRequestURI().getPath().equals("/get_getnetworkconf.cgi")) {
				byte[] page = "<html>\nhello\n</html>\n".getBytes();
				exchange.sendResponseHeaders(200, page.length);
				exchange.getResponseBody().write(page);
			}
			// Closing without sending headers leaves the ping's request with no answer at all.
			exchange.close();
		});
		server.start();
		try {
			assertHas(probeAt("127.0.0.1:" + server.getAddress().getPort(), "BoxConnect"), "BoxConnect: Verdict=fail (fail)");
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void accessibility() {
		assertHas(probe("NBESS=1", "BoxAccessibility"), "BoxAccessibility: Verdict=pass (pass)");
	}

	@Test
	public void propertiesAreReadFromTheBox() {
		assertHas(probe("BoxConnect", "BoxGetProperties"), "BoxGetProperties: FirmwareVersion=3.43a4G",
				"BoxGetProperties: wifiSSID=WLAN_1234", "BoxGetProperties: DHCPServerStatus=OK",
				"BoxGetProperties: modeleLB=sagem/fast2604", "BoxGetProperties: Verdict=pass ()");
		// Changing the value on the stub shows that the next run reads the box again rather than a
		// copy kept from the previous run.
		box.set("wlSsid", "Other");
		assertHas(probe("PROPERTY=wifiSSID", "BoxGetProperties"), "BoxGetProperties: wifiSSID=Other");
	}

	@Test
	public void setWifiThenGetWifiShowsTheNewValues() {
		assertHas(probe("BoxConnect", "BoxGetWIFI"), "BoxGetWIFI: STATE_WIFI=true", "BoxGetWIFI: SSID=WLAN_1234",
				"BoxGetWIFI: LEVEL=WPA2", "BoxGetWIFI: Key=X0a1b2c3d4e5", "BoxGetWIFI: PAIR=AES");
		assertHas(probe("STATE=false", "SSID=NewNet", "LEVEL=WPA", "Key=newkey123", "ENCRYPTIONMODE=TKIP", "BoxSetWIFI", "BoxGetWIFI"),
				"BoxSetWIFI: ResultBox=true", "BoxGetWIFI: STATE_WIFI=false", "BoxGetWIFI: SSID=NewNet",
				"BoxGetWIFI: LEVEL=WPA", "BoxGetWIFI: Key=newkey123", "BoxGetWIFI: PAIR=TKIP");
		// TKIP+AES is written and read back as TKIP/AES, and the $ in the key must come through
		// unchanged.
		assertHas(probe("STATE=true", "LEVEL=WPA2", "Key=pa$1word99", "ENCRYPTIONMODE=TKIP+AES", "BoxSetWIFI", "BoxGetWIFI"),
				"BoxGetWIFI: Key=pa$1word99", "BoxGetWIFI: PAIR=TKIP/AES");
		// no key given: the box keeps its own
		assertHas(probe("STATE=true", "SSID=Salon", "LEVEL=WPA2", "BoxSetWIFI", "BoxGetWIFI"), "BoxGetWIFI: SSID=Salon",
				"BoxGetWIFI: Key=pa$1word99");
	}

	@Test
	public void setDhcpThenGetDhcp() {
		assertHas(probe("BoxConnect", "BoxGetDHCP"), "BoxGetDHCP: STATE_DHCP=true");
		assertHas(probe("STATE=false", "BoxSetDHCP", "BoxGetDHCP"), "BoxSetDHCP: ResultBox=true", "BoxGetDHCP: STATE_DHCP=false");
	}

	@Test
	public void setFtiThenGetFti() {
		assertHas(probe("BoxConnect", "BoxGetFTI"), "BoxGetFTI: FTIUSER=user1@isp", "BoxGetFTI: FTIPASS=secret1");
		assertHas(probe("FTIUSER=new@isp", "FTIPASS=pw2", "BoxSetFTI", "BoxGetFTI"), "BoxSetFTI: ResultBox=true",
				"BoxGetFTI: FTIUSER=new@isp", "BoxGetFTI: FTIPASS=pw2");
	}

	@Test
	public void firmwareFromTheBoxAndLbFirmware() {
		assertHas(probe("BoxConnect", "BoxGetProperties", "BoxTestFirmware"), "BoxTestFirmware: FIRMWARE=3.43a4G",
				"BoxTestFirmware: VERSION=3.43a4G", "BoxTestFirmware: V1=true", "BoxTestFirmware: CONSTRUCTOR=Sagem",
				"BoxTestFirmware: STATUS=supported", "BoxTestFirmware: Verdict=pass ()");
	}

	@Test
	public void rebootReachesTheBox() {
		probe("BoxConnect", "BoxReboot");
		// The stub counts reboots, so one BoxReboot must show exactly 1.
		assertEquals("1", box.get("reboots"));
	}

	@Test
	public void resetBringsBackTheFactorySettings() {
		// The SSID is changed on the stub first, so reading the default back shows that the reset
		// took place.
		box.set("wlSsid", "Changed");
		assertHas(probe("BoxConnect", "BoxReset", "BoxGetWIFI"), "BoxReset: ResultBox=true", "BoxGetWIFI: SSID=WLAN_1234");
	}

	@Test
	public void afterDisconnectNoBoxIsFound() {
		// After BoxDisconnect the get job finds no box and prints false and empty values.
		assertHas(probe("BoxConnect", "BoxDisconnect", "BoxGetWIFI"), "BoxGetWIFI: STATE_WIFI=false", "BoxGetWIFI: SSID=");
	}
}
