/*
 * Checks the probe's Wi-Fi channel advice. scan builds a netsh-style listing from short "ssid
 * signal channel" strings, and run passes it, with SSID=MyNet, to the jobs
 * SysGetDataNetworkFromSSID and SysGetBestWifiChannel in that order; the first test then matches
 * lines of the output. The second test drives SsidChPow directly, including its static nbCoCanal
 * counter, which it sets to a known value before counting.
 */
package com.orange.probe.system.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.orange.probe.system.ProbeRun;
import com.orange.probe.util.SsidChPow;

public class BestWifiChannelTest {

	/** A netsh wlan show networks mode=bssid listing, one BSSID per "ssid signal% channel" entry. */
	private static String scan(String... aps) {
		// Lines end in CRLF as in a Windows listing, and each access point becomes one SSID block
		// with a single BSSID whose last byte is its index.
		StringBuilder s = new StringBuilder("Interface name : Wi-Fi\r\n");
		for (int i = 0; i < aps.length; i++) {
			// Split on single spaces, so an SSID here cannot hold a space; ap[1] keeps its percent
			// sign and ap[2] is the channel number.
			String[] ap = aps[i].split(" ");
			s.append("SSID ").append(i + 1).append(" : ").append(ap[0]).append("\r\n    Authentication : WPA2-Personal\r\n")
					.append("    BSSID 1 : aa:bb:cc:dd:ee:0").append(i).append("\r\n         Signal : ").append(ap[1])
					.append("\r\n         Radio type : 802.11n\r\n         Channel : ").append(ap[2]).append("\r\n\r\n");
		}
		return s.toString();
	}

	private static String run(String networks) {
		return ProbeRun.run("SSID=MyNet", "NETWORKS=" + networks, "SysGetDataNetworkFromSSID", "SysGetBestWifiChannel");
	}

	@Test
	public void crowdedChannelAdvisesTheBestChannelsAndClearChannelStays() {
		// MyNet at 80% on channel 6 shares it with a stronger neighbour and has neighbours on 5
		// and 7, so the advice lists 13, 1 and 11 and the verdict fails.
		String out = run(scan("MyNet 80% 6", "Voisin1 90% 6", "Voisin1 70% 7", "Voisin2 60% 5"));
		assertTrue(out, out.contains("SysGetBestWifiChannel: MeilleursCanaux=13, 1, 11\n"));
		assertTrue(out, out.contains("SysGetBestWifiChannel: Verdict=fail (il est conseille de changer de canal)"));
		// With channel 1 to itself and the only neighbour on 6, the verdict passes and no channel
		// list is printed.
		out = run(scan("Voisin1 50% 6", "MyNet 80% 1"));
		assertTrue(out, out.contains("SysGetBestWifiChannel: Verdict=pass (Ne rien changer)"));
		assertFalse(out, out.contains("MeilleursCanaux"));
		// A weak signal on a clear channel: the max rate, 1.05 times the rate, stays under 0.7.
		out = run(scan("Voisin1 50% 6", "MyNet 60% 1"));
		assertTrue(out, out.contains("debit_max=0.61"));
		assertTrue(out, out.contains("SysGetBestWifiChannel: Verdict=inconclusif (Pas de meilleur canal trouve)\n"));
		// A strong signal on channel 14 also yields no better channel.
		out = run(scan("MyNet 80% 14", "Voisin1 90% 6", "Voisin2 60% 1"));
		assertTrue(out, out.contains("SysGetBestWifiChannel: Verdict=inconclusif (Pas de meilleur canal trouve)\n"));
	}

	@Test
	public void correctedSignalFallsWithChannelDistanceAndCountsCoChannel() {
		// nbCoCanal is static and keeps its value between runs, so it is reset to 1 here to count
		// from a known base.
		SsidChPow.nbCoCanal = 1;
		SsidChPow ap = new SsidChPow("Voisin", 6, -60);
		// On the access point's own channel the signal is unchanged and the co-channel counter
		// goes from 1 to 2.
		ap.calcCorrectedSignal(6);
		assertEquals(-60, ap.getCorrectedSignal(), 1e-9);
		assertEquals(2, SsidChPow.nbCoCanal);
		// Two channels away the signal is weakened by less than 10 dB.
		ap.calcCorrectedSignal(8);
		assertTrue(ap.getCorrectedSignal() < -60 && ap.getCorrectedSignal() > -70);
		ap.calcCorrectedSignal(2);
		assertTrue(ap.getCorrectedSignal() < -70 && Math.pow(10, ap.getCorrectedSignal() / 10) > 0);
		// Five channels away the linear power 10^(s/10) is exactly 0.0 as a double, and the
		// counter stays at 2, so only a same-channel call counts.
		ap.calcCorrectedSignal(11);
		assertEquals(0, Math.pow(10, ap.getCorrectedSignal() / 10), 0);
		assertEquals(2, SsidChPow.nbCoCanal);
	}
}
