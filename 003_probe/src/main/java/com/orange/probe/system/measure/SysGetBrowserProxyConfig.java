/*
 * Reports the browser proxy configuration from Browser as the text measure BrowserProxyConfig.
 */
package com.orange.probe.system.measure;

import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.rd.maps.lis.trans.st2.browser.Browser;

import java.util.logging.Logger;

public class SysGetBrowserProxyConfig extends AbstractMeasureCapability {

	// Logger
	private Logger log = Logger.getLogger(this.getClass().getName());

	// Mesure
	private final String BrowserProxyConfig = "BrowserProxyConfig";

	/**
	 * Stays "" if the first lookup fails; later failures report the last configuration read.
	 */
	private String ProxyConfig = "";

	/**
	 * Constructeur
	 * */
	public SysGetBrowserProxyConfig() {
		setName("SysGetBrowserProxyConfig");
		setDescription("Mesure permettant de retourner la config proxy du browser");
	}

	@Override
	public void execute() {

		log.info("Entering " + this.getClass().getCanonicalName());
		try {
			// A null result throws on toString(); the exception is logged and the measure is still
			// added below with the held value.
			ProxyConfig = Browser.getBrowserProxyConfig().toString();
		} catch (Exception e) {
			log.severe(e.getMessage());
		}
		getProbe().addMeasureValue(
				new StringMeasureValue(BrowserProxyConfig, ProxyConfig));

		log.info("Exiting " + this.getClass().getCanonicalName());
	}

}
