/*
 * Reports the WiFi state and settings as five measure values: STATE_WIFI as a boolean, and SSID,
 * LEVEL, Key and PAIR as strings. Each property is read with updateProperty and, when that yields
 * null, with getActualProperty. Without a box, false and four empty strings are reported.
 */
package com.orange.probe.box.measure;

import boxes.data.LiveBox;

import com.orange.probe.measure.BooleanMeasureValue;
import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.probe.util.LiveBoxUtil;

import java.util.logging.Logger;

/**
 * Cette mesure retourne l'état du WiFi (activé/désactivé) ainsi que ses paramètres
 * 
 *
 */
public class BoxGetWIFI extends AbstractMeasureCapability {

	private final Logger log = Logger.getLogger(BoxGetWIFI.class.getName());
	private final String  STATE_WIFI = "STATE_WIFI";
	private final String  SSID = "SSID";
	private final String  LEVEL = "LEVEL";
	private final String  Key = "Key";
	private final String  PAIR = "PAIR";

	public BoxGetWIFI() {
		super();
		
		setName("BoxGetWIFI");
		setDescription("Cette mesure retourne l'état du WiFi  (activé/désactivé) ainsi que ses paramètres");
	}
	
	public void execute() {
		
		log.info("Execute "+this.getClass().getName());
		String wifi;
		boolean state = false;
		// These empty defaults remain only without a box; with one, a property missing from both
		// reads leaves null.
		String ssid = "";
		String level = "";
		String key = "";
		String pair = "";

		final LiveBox livebox = LiveBoxUtil.getInstance();
		if (livebox != null) {
			wifi = livebox.updateProperty("wifiState");
			if (wifi == null)
				wifi = livebox.getActualProperty("wifiState");
			
			// Only a case-insensitive "OK" counts as enabled, so null or anything else gives
			// false.
			state = ("OK".equalsIgnoreCase(wifi));
			
			ssid = livebox.updateProperty("wifiSSID");
			if (ssid == null)
				ssid = livebox.getActualProperty("wifiSSID");
			
			level = livebox.updateProperty("wifiSecuLevel");
			if (level == null)
				level = livebox.getActualProperty("wifiSecuLevel");
			
			key = livebox.updateProperty("wifiKey");
			if (key == null)
				key = livebox.getActualProperty("wifiKey");
			
			// PAIR is read from "wifiWPAEncryption", which is not among the batch keys that
			// BoxGetProperties requests.
			pair = livebox.updateProperty("wifiWPAEncryption");
			if (pair == null)
				pair = livebox.getActualProperty("wifiWPAEncryption");
		}
		

		// The key is masked in this log line only; the Key measure value below carries the real
		// text.
		log.info("["+STATE_WIFI+"="+state+"]["+SSID+"="+ssid+"]["+LEVEL+"="+level+"]["+Key+"="+"****"+"]["+PAIR+"="+pair+"]");
		getProbe().addMeasureValue(new BooleanMeasureValue(STATE_WIFI,state));
		getProbe().addMeasureValue(new StringMeasureValue(SSID,ssid));
		getProbe().addMeasureValue(new StringMeasureValue(LEVEL,level));
		getProbe().addMeasureValue(new StringMeasureValue(Key,key));
		getProbe().addMeasureValue(new StringMeasureValue(PAIR,pair));
		log.info("Exiting");
	}
	
}
