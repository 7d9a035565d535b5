package com.orange.probe.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import livebox.LiveboxStub;

import org.junit.Test;

/**
 * The box jobs that need a model implementing their command, as Main runs them, against the
 * Inventel, Sagem Pro V2 A7 and Arcadyan stand-ins on a free port.
 */
public class BoxModelJobsTest extends BoxRun {

	private static final String INVENTEL = "Livebox INVENTEL";
	private static final String PRO_A7 = "Livebox SAGEM PRO V2 A7";
	private static final String ARCADYAN = "Arcadyan Spanish LiveBox";

	/** Starts the stand-in of the model; then connects to it (BoxConnect) with the kind's name. */
	private String connect(String stubModel, String kind, String... args) throws IOException {
		start(stubModel);
		return connectTo(kind, args);
	}

	private void start(String stubModel) throws IOException {
		box = new LiveboxStub(stubModel, 0, "admin", "s3cret");
		box.start();
	}

	/** Connects to the running stand-in (BoxConnect) with the kind's name, then runs args. */
	private String connectTo(String kind, String... args) {
		List<String> all = new ArrayList<String>(Arrays.asList("LOGIN=admin", "PASSW=s3cret", "MODEL=" + kind, "BoxConnect"));
		all.addAll(Arrays.asList(args));
		String out = probe(all.toArray(new String[0]));
		assertHas(out, "BoxConnect: Verdict=pass (pass)");
		return out;
	}

	@Test
	public void setTvThenGetTv() throws IOException {
		assertHas(connect("InventelLiveBox", INVENTEL, "BoxGetTV"), "BoxGetTV: STATE_TV=false");
		assertHas(probe("STATE=true", "BoxSetTV", "BoxGetTV"), "BoxSetTV: ResultBox=true", "BoxGetTV: STATE_TV=true");
		assertEquals("1", box.get("TVService"));
	}

	@Test
	public void setInternetThenGetInternet() throws IOException {
		assertHas(connect("InventelLiveBox", INVENTEL, "BoxGetINTERNET"), "BoxGetINTERNET: STATE_INTERNET=true");
		assertHas(probe("STATE=false", "BoxSetINTERNET", "BoxGetINTERNET"), "BoxSetINTERNET: ResultBox=true",
				"BoxGetINTERNET: STATE_INTERNET=false");
	}

	@Test
	public void voipStateAndNumber() throws IOException {
		assertHas(connect("InventelLiveBox", INVENTEL, "BoxGetVOIP"), "BoxGetVOIP: STATE_VOIP=true", "BoxGetVOIP: ND=912345678");
		box.set("voipStatus", "Down");
		box.set("telephoneNumber", "934000000");
		assertHas(probe("BoxGetVOIP"), "BoxGetVOIP: STATE_VOIP=false", "BoxGetVOIP: ND=934000000");
	}

	@Test
	public void phoneRingingAndDectTestsReachTheBox() throws IOException {
		connect("InventelLiveBox", INVENTEL, "BoxPhoneRinging");
		assertEquals("1", box.get("ringTests"));
		assertEquals("1", box.get("dectTests"));
	}

	@Test
	public void accessModeChangesWithFtiAndPhysicalLayer() throws IOException {
		assertHas(connect("SagemLiveBoxProV2A7", PRO_A7, "FTIUSER=u", "FTIPASS=p", "PHYSICALLAYER=FTTH", "BoxSetFTI"),
				"BoxSetFTI: ResultBox=true");
		assertEquals("2", box.get("wanmode"));
		assertHas(probe("PHYSICALLAYER=ADSL", "PROPERTY=PhysicalLayer", "BoxSetPhysicalLayer", "BoxGetProperties"),
				"BoxGetProperties: PhysicalLayer=ADSL");
		assertEquals("1", box.get("wanmode"));
	}

	@Test
	public void usbNamesFromTheLongerOfTheShareAndTheBoxList() throws IOException {
		connect("SagemLiveBoxProV2A7", PRO_A7);
		// the box's disk share, as the job names it (a relative name on this system)
		File share = new File("\\\\Livebox\\DisquesUSB");
		new File(share, "DISK_A").mkdirs();
		new File(share, "DISK_B").mkdirs();
		try {
			box.set("usbDisks", "USBDISK1,PHOTOS,MUSIC");
			assertHas(probe("BoxGetUsbNames"), "BoxGetUsbNames: arg=[USBDISK1, PHOTOS, MUSIC]");
			box.set("usbDisks", "USBDISK1");
			String out = probe("BoxGetUsbNames");
			assertTrue(out, out.contains("DISK_A") && out.contains("DISK_B") && !out.contains("USBDISK1"));
		} finally {
			new File(share, "DISK_A").delete();
			new File(share, "DISK_B").delete();
			share.delete();
		}
	}

	/**
	 * Host 1 may browse on Mondays from 8h to 12h (box time, read in the PC's Paris zone); host 2 has
	 * no time limit.
	 */
	@Test
	public void pcBlockedOutsideItsTimeSlots() throws IOException {
		String host1 = "MACHOST=00:1a:2b:3c:4d:01";
		connect("SagemLiveBoxProV2A7", PRO_A7);
		box.set("localTime", "2026-12-14T11:30:00");
		assertHas(probe(host1, "BoxGetInfosBlocage"), "BoxGetInfosBlocage: PCBLOCAGE=false");
		box.set("localTime", "2026-12-14T07:30:00");
		assertHas(probe(host1, "BoxGetInfosBlocage"), "BoxGetInfosBlocage: PCBLOCAGE=true");
		box.set("localTime", "2026-12-14T15:00:00");
		assertHas(probe(host1, "BoxGetInfosBlocage"), "BoxGetInfosBlocage: PCBLOCAGE=true");
		assertHas(probe("MACHOST=00:1A:2B:3C:4D:02", "BoxGetInfosBlocage"), "BoxGetInfosBlocage: PCBLOCAGE=false");
		box.set("localTime", "2026-12-15T10:30:00");
		assertHas(probe(host1, "BoxGetInfosBlocage"), "BoxGetInfosBlocage: PCBLOCAGE=true");
	}

	/** The schedule holds Monday 8h-12h and 14h-18h, and Saturday 0h-10h. */
	@Test
	public void wifiBlockedInsideAScheduleEntry() throws IOException {
		assertHas(connect("ArcadyanLiveBox", ARCADYAN, "BoxGetWifiScheduler"), "BoxGetWifiScheduler: WIFIBLOCAGE=true");
		box.set("localTime", "2026-12-14T13:00:00");
		assertHas(probe("BoxGetWifiScheduler"), "BoxGetWifiScheduler: WIFIBLOCAGE=false");
		box.set("localTime", "2026-12-14T15:00:00");
		assertHas(probe("BoxGetWifiScheduler"), "BoxGetWifiScheduler: WIFIBLOCAGE=true");
		// the scheduler's state is read once per session
		box.set("wlSchedEnbl", "0");
		assertHas(probe("LOGIN=admin", "PASSW=s3cret", "MODEL=" + ARCADYAN, "BoxDisconnect", "BoxConnect", "BoxGetWifiScheduler"),
				"BoxGetWifiScheduler: WIFIBLOCAGE=false");
	}

	/** Each model's configuration holds what both read; the Arcadyan firmware has no file of its own. */
	@Test
	public void propertiesAndFirmwareOfEachModel() throws IOException {
		assertHas(connect("InventelLiveBox", INVENTEL, "BoxGetProperties", "BoxTestFirmware"), "BoxGetProperties: modeleLB=thomson/v1.1",
				"BoxGetProperties: StatusADSLSynchro=Synchronized", "BoxTestFirmware: FIRMWARE=v5.10.17-sip-es", "BoxTestFirmware: POTS=true",
				"BoxTestFirmware: Verdict=pass ()");
		stopBox();
		assertHas(connect("SagemLiveBoxProV2A7", PRO_A7, "BoxGetProperties", "BoxTestFirmware"), "BoxGetProperties: modeleLB=sagem/v2",
				"BoxTestFirmware: FIRMWARE=xxxxxx.620304", "BoxTestFirmware: CONSTRUCTOR=Sagem", "BoxTestFirmware: Verdict=pass ()");
		stopBox();
		start("ArcadyanLiveBox");
		box.set("firmware", "ESA.2.10.7");
		assertHas(connectTo(ARCADYAN, "BoxGetProperties", "BoxTestFirmware"), "BoxGetProperties: modeleLB=arcadyan",
				"BoxTestFirmware: FIRMWARE=ESA.2.10.7", "BoxTestFirmware: Verdict=pass ()");
	}
}
