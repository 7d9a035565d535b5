/*
 * Keeps one shared holder of a list of SsidChPow entries and a single SsidChPow entry; callers
 * reach it through getInstance, then read or replace either part.
 */
package com.orange.probe.util;

import java.util.ArrayList;

public class WifiDataUtil {
	private static WifiDataUtil wifiData = null;
	private ArrayList<SsidChPow> mesuresWifi;
	private SsidChPow borneWifi;

	private WifiDataUtil() {
		mesuresWifi = new ArrayList<SsidChPow>();
		borneWifi = new SsidChPow();
	}

	public static WifiDataUtil getInstance() {
		// Built on the first call only; later calls return the same object, so every caller sees
		// the same list and entry.
		if (wifiData == null) {
			wifiData = new WifiDataUtil();
		}
		return wifiData;
	}

	public ArrayList<SsidChPow> getMesuresWifi() {
		return mesuresWifi;
	}

	public void setMesuresWifi(ArrayList<SsidChPow> mesuresWifi) {
		this.mesuresWifi = mesuresWifi;
	}

	public SsidChPow getBorneWifi() {
		return borneWifi;
	}

	public void setBorneWifi(SsidChPow borneWifi) {
		this.borneWifi = borneWifi;
	}
}
