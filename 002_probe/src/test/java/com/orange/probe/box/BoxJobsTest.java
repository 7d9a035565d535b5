package com.orange.probe.box;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import livebox.LiveboxStub;

import org.junit.Before;
import org.junit.Test;

/** The box jobs as Main runs them, against the F@ST2604 stand-in on a free port. */
public class BoxJobsTest extends BoxRun {

	public BoxJobsTest() {
		super("LOGIN=admin", "PASSW=s3cret");
	}

	@Before
	public void startBox() throws IOException {
		box = new LiveboxStub("Fast2604", 0, "admin", "s3cret");
		box.start();
	}

	@Test
	public void connectWithModelGivenOrDetected() {
		assertHas(probe("MODEL=Sagem Spanish Modem", "BoxConnect", "BoxDisconnect"), "BoxConnect: Verdict=pass (pass)");
		assertHas(probe("PROPERTY=kindOfLivebox", "BoxConnect", "BoxGetProperties"),
				"BoxConnect: Verdict=pass (pass)", "BoxGetProperties: kindOfLivebox=Sagem Spanish Modem");
	}

	/** On a box this JVM never logged in to (the JDK keeps the credentials a box accepted). */
	@Test
	public void connectFailsOnWrongPassword() {
		assertHas(probe("PASSW=wrong", "BoxConnect"), "BoxConnect: Verdict=fail (fail)");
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
		assertEquals("1", box.get("reboots"));
	}

	@Test
	public void resetBringsBackTheFactorySettings() {
		box.set("wlSsid", "Changed");
		assertHas(probe("BoxConnect", "BoxReset", "BoxGetWIFI"), "BoxReset: ResultBox=true", "BoxGetWIFI: SSID=WLAN_1234");
	}

	@Test
	public void afterDisconnectNoBoxIsFound() {
		assertHas(probe("BoxConnect", "BoxDisconnect", "BoxGetWIFI"), "BoxGetWIFI: STATE_WIFI=false", "BoxGetWIFI: SSID=");
	}
}
