/*
 * Publishes the firewall state from OperatingSystem.getFirewallState as the string measure
 * FireWallState.
 */
package com.orange.probe.system.measure;

import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.rd.maps.lis.trans.st2.system.OperatingSystem;

import java.util.logging.Logger;

/**
 * Mesure permettant de retourner l'état du Firewall
 */
public class SysGetFirewallState extends AbstractMeasureCapability {
    /**
	 * vecteur de log
	 */
	private Logger log = Logger.getLogger(this.getClass().getName());
    /**
     * Ressource mesuree
     */
    private final String FireWallState = "FireWallState";
    /**
     * Valeur de retour
     */
    private String StrFireWallState    = "";

    /**
     * Constructeur
     */
    public SysGetFirewallState() {
    	// Nom de la mesure
    	setName("SysGetFirewallState");
		setDescription("Mesure permettant de retourner l'état du Firewall");
    }

	/**
	 * Execute the measurement.
	 */
	public void execute() {
		log.info("Entering " + this.getClass().getCanonicalName());

		try {
			// The boolean is mapped to capitalised "True" or "False". If the call throws, the
			// value stays as it was, initially empty.
			if (OperatingSystem.getFirewallState()) StrFireWallState = "True";
			else StrFireWallState = "False";
		}
		catch (Exception e) {
			log.severe(e.getMessage());
		}
		// This is added after the catch block, so the measure is published even on failure.
		getProbe().addMeasureValue(new StringMeasureValue(FireWallState, StrFireWallState));
		log.info("Exiting " + this.getClass().getCanonicalName());
	}
}
