/*
 * Reports the browser cache size from Browser as the text measure BrowserTailleCache, converted to
 * text with String.valueOf.
 */
package com.orange.probe.system.measure;

import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.rd.maps.lis.trans.st2.browser.Browser;

import java.util.logging.Logger;

public class SysGetBrowserCacheSize extends AbstractMeasureCapability {

	// Logger
	private Logger log = Logger.getLogger(this.getClass().getName());

	// Mesure
	private final String BrowserTailleCache = "BrowserTailleCache";

	/**
	 * Stays "" if the lookup throws on the first run; later failures repeat the last value read.
	 */
	private String TailleCache = "";
	

	/**
	 * Constructeur
	 * */
	public SysGetBrowserCacheSize() {
		setName("SysGetBrowserCacheSize");
		setDescription("Mesure permettant de retourner la config proxy du browser");
	}

	@Override
	public void execute() {

		log.info("Entering " + this.getClass().getCanonicalName());
		try {
			TailleCache = String.valueOf(Browser.getBrowserCacheSize());
		} catch (Exception e) {
			log.severe(e.getMessage());
		}
		// Added even after a failure, so every run yields this measure.
		getProbe().addMeasureValue(
				new StringMeasureValue(BrowserTailleCache, TailleCache));

		log.info("Exiting " + this.getClass().getCanonicalName());
	}

}
