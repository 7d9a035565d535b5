/*
 * Publishes the default browser name, as returned by Browser.getDefaultBrowser, as the string
 * measure DefaultBrowser.
 */
package com.orange.probe.system.measure;

import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.rd.maps.lis.trans.st2.browser.Browser;

import java.util.logging.Logger;

/**
 * Mesure permettant de retourner le Browser par défault
 */
public class SysGetDefaultBrowser extends AbstractMeasureCapability {
    /**
	 * vecteur de log
	 */
	private Logger log = Logger.getLogger(this.getClass().getName());
    /**
     * Ressource mesuree
     */
    private final String DefaultBrowser = "DefaultBrowser";

    /**
     * Valeur de retour
     */
    private String StrBrowser    = "-1";

    /**
     * Constructeur
     */
    public SysGetDefaultBrowser() {
    	// Nom de la mesure
    	setName("SysGetDefaultBrowser");
		setDescription("Mesure permettant de retourner le Browser par défault");
    }

	/**
	 * Execute the measurement.
	 */
	public void execute() {
		log.info("Entering " + this.getClass().getCanonicalName());

		try {
			StrBrowser = Browser.getDefaultBrowser().toString();
			// An empty name is reported as "Aucun". If the lookup throws, the field keeps the
			// value it already held, initially "-1".
			if(StrBrowser.equals("")) StrBrowser = "Aucun";
		}
		catch (Exception e) {
			log.severe(e.getMessage());
		}
		// This is added after the try block, so the measure is published even when the lookup
		// fails.
		getProbe().addMeasureValue(new StringMeasureValue(DefaultBrowser, StrBrowser));
		log.info("Exiting " + this.getClass().getCanonicalName());
	}
}
