/*
 * Reports whether a connection is firewalled, read through WMI from the root\Microsoft\HomeNet
 * namespace, as the boolean measure IsEnabled. execute queries HNet_ConnectionProperties and reads
 * IsFirewalled from the first instance. If nothing can be read, the value held in isEnabled is
 * published, initially false.
 */
package com.orange.probe.system.measure;

import com.orange.probe.measure.BooleanMeasureValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;

import com4j.Com4jObject;

import java.util.logging.Logger;

import wmi.ClassFactory;
import wmi.ISWbemLocator;
import wmi.ISWbemObject;
import wmi.ISWbemObjectSet;
import wmi.ISWbemProperty;
import wmi.ISWbemServices;

/**
 * Mesure basique FireWall: Indique si le firewall est activé
 *
 */
public class SysGetFirewall extends AbstractMeasureCapability {
    /**
	 * vecteur de log
	 */
	private Logger log = Logger.getLogger(this.getClass().getName());

    /**
     * Ressource mesuree
     */
    private final String IsEnabled = "IsEnabled";

    /**
     * Valeur de retour
     */
    private boolean isEnabled    = false;

    /**
     * Constructeur
     */
    public SysGetFirewall() {
    	// Nom de la mesure
    	setName("SysGetFirewall");
    }

	/**
	 * Execute the measurement.
	 */
	public void execute() {
		log.info("Entering " + this.getClass().getCanonicalName());
		try {
			ISWbemLocator wbemLocator = ClassFactory.createSWbemLocator();
			ISWbemServices wbemServices = wbemLocator.connectServer("localhost", "root\\Microsoft\\HomeNet", "", "", "","", 0, null);
			ISWbemObjectSet result2 = wbemServices.execQuery("Select * from HNet_ConnectionProperties",	"WQL", 16, null);
			// Only the first instance is examined, and any other connection instances are ignored.
			ISWbemObject wo = result2.iterator().next().queryInterface(ISWbemObject.class);
			ISWbemProperty w_isEnabled = wo.properties_("IsFirewalled", 0);
			if (w_isEnabled.value() != null) {
			// Boolean.valueOf gives true only for the text "true", in any case. Any other text
			// sets the measure to false.
			isEnabled = Boolean.valueOf(w_isEnabled.value().toString());
			}
		}catch (Exception e) {
			log.severe(e.getMessage());
		}
		// This runs after the catch block, so the measure is published even when the namespace or
		// query fails.
		getProbe().addMeasureValue(new BooleanMeasureValue(IsEnabled, isEnabled));
		log.info("Exiting " + this.getClass().getCanonicalName());
	}
}
