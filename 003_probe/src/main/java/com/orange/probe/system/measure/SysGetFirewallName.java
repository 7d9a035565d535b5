/*
 * Publishes the firewall name, as returned by OperatingSystem.getFirewallName, as the string
 * measure FireWallName.
 */
package com.orange.probe.system.measure;

import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.rd.maps.lis.trans.st2.system.OperatingSystem;

import java.util.logging.Logger;

/**
 * Mesure permettant de retourner le nom du Firewall
 */
public class SysGetFirewallName extends AbstractMeasureCapability {
    /**
	 * vecteur de log
	 */
	private Logger log = Logger.getLogger(this.getClass().getName());
    /**
     * Ressource mesuree
     */
    private final String FireWallName = "FireWallName";
    /**
     * Valeur de retour
     */
    private String StrFireWallName    = "";

    /**
     * Constructeur
     */
    public SysGetFirewallName() {
    	// Nom de la mesure
    	setName("SysGetFirewallName");
		setDescription("Mesure permettant de retourner le nom du Firewall");
    }

	/**
	 * Execute the measurement.
	 */
	public void execute() {
		log.info("Entering " + this.getClass().getCanonicalName());

		try {
			StrFireWallName = OperatingSystem.getFirewallName().toString();
			// An empty name is reported as "Aucun". If the call throws, the field keeps the value
			// it already held, initially empty.
			if(StrFireWallName.equals("")) StrFireWallName = "Aucun";
		}
		catch (Exception e) {
			log.severe(e.getMessage());
		}
		// This is added outside the try block, so a name measure is produced even when the lookup
		// failed.
		getProbe().addMeasureValue(new StringMeasureValue(FireWallName, StrFireWallName));
		log.info("Exiting " + this.getClass().getCanonicalName());
	}
}
