/*
 * Enables or disables WiFi on the box from STATE, then, if an SSID, level or key was given, passes
 * the optional radio settings to setWiFiParameters. Only STATE is declared as a parameter
 * description; the others are read when present. The ResultBox measure reflects only the enable
 * step, not the parameter update.
 */
package com.orange.probe.box.action;

import boxes.data.LiveBox;

import com.orange.probe.action.AbstractAction;
import com.orange.probe.measure.BooleanMeasureValue;
import com.orange.probe.parameter.ParameterDescription;
import com.orange.probe.util.LiveBoxUtil;

import java.util.logging.Logger;

public class BoxSetWIFI extends AbstractAction {

	private final Logger log = Logger.getLogger(BoxSetWIFI.class.getName());

	private final String STATE = "STATE";
	private final String SSID = "SSID";
	private final String LEVEL = "LEVEL";
	private final String Key = "Key";
	private final String WIFIMACADDRESSESLIST = "WIFIMACADDRESSESLIST";
	private final String CHANNEL = "CHANNEL";
	private final String MODE = "MODE";
	private final String ENCRYPTIONMODE = "ENCRYPTIONMODE";

	public BoxSetWIFI() {
		super();
		this.name = "BoxSetWIFI";
		this.setDescription("Cette action sert à activer/désactiver du WiFi et de définir ces paramètres");
		this.addParameterDescription(new ParameterDescription(STATE, "true sert à activer le WIFI, false à le désactiver"));

	}

	@Override
	public void execute() {
		log.info("Execute " + this.getClass().getName());
		String stateS = this.getParameter(STATE).toString();

		// paramètres optionnels : restent null s'ils ne sont pas fournis
		String ssid = null;
		String level = null;
		String key = null;
		String macAddresses = null;
		String channel = null;
		String mode = null;
		String encryptionMode = null;

		// Only "true", ignoring case, enables WiFi; any other value disables it.
		boolean state = Boolean.parseBoolean(stateS);
		
		if (this.getParameter(SSID) != null) {
			ssid = this.getParameter(SSID).toString();
		}
		if (this.getParameter(LEVEL) != null) {
			level = this.getParameter(LEVEL).toString();
		}
		if (this.getParameter(Key) != null) {
			key = this.getParameter(Key).toString();
		}
		if (this.getParameter(WIFIMACADDRESSESLIST) != null) {
			macAddresses = this.getParameter(WIFIMACADDRESSESLIST).toString();
		}
		if (this.getParameter(CHANNEL) != null) {
			channel = this.getParameter(CHANNEL).toString();
		}
		if (this.getParameter(MODE) != null) {
			mode = this.getParameter(MODE).toString();
		}
		if (this.getParameter(ENCRYPTIONMODE) != null) {
			encryptionMode = this.getParameter(ENCRYPTIONMODE).toString();
		}

		// Masks the key as *** when present so its value does not reach the log.
		log.info("[state=" + state + "][ssid=" + ssid + "][level=" + level + "][key=" + (key != null ? "***" : null) + "][macadd=" + macAddresses + "][channel=" + channel + "][mode="
				+ mode + "]");

		
		
		log.info("---STATE = " + state);
		final LiveBox livebox = LiveBoxUtil.getInstance();
		boolean result = false;
		if (livebox != null) {

				result = livebox.setEnabledWifi(state);
				log.info("---ENABLED OK" + result);

				// wifiState is refreshed only after a successful enable or disable, unlike the
				// other actions, which refresh unconditionally.
				if (result) {
					livebox.updateProperty("wifiState");
				}

				// Channel, mode, encryption mode or the MAC list alone do not trigger the update;
				// at least one of ssid, level or key must be present.
				if (ssid != null || level != null || key != null) {

					try {
						// Runs even when enabling failed; any exception is logged and does not
						// change result.
						livebox.setWiFiParameters(null, ssid, null, mode, level, encryptionMode, key, channel, macAddresses, null);

					} catch (Exception e) {

						log.severe(e.getMessage());
					}
				}

		}
		log.info("BoxSetWIFI = " + result);
		probe.addMeasureValue(new BooleanMeasureValue("ResultBox", result));

		log.info("Exiting");
	}

}
