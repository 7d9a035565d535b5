/*
 * Reads processor load through WMI on the local machine and publishes it to the probe as the
 * string measure CPUUsage. execute connects to Root\CIMv2, queries every Win32_Processor instance
 * and reads each one's LoadPercentage. Any failure is logged, and the measure is still published
 * with whatever cpuUsage holds.
 */
package com.orange.probe.system.measure;

import com.orange.probe.measure.StringMeasureValue;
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
 * Mesure permettant de retourner la ressource CPU
 */
public class SysGetCPU extends AbstractMeasureCapability {

	/**
	 * vecteur de log
	 */
	private Logger log = Logger.getLogger(this.getClass().getName());

	/**
	 * Ressource mesuree
	 */
	private final String CPUUsage = "CPUUsage";

	/**
	 * Valeur de retour
	 */
	private String cpuUsage = "";

	/**
	 * Constructeur
	 */
	public SysGetCPU() {
		// Nom de la mesure
		setName("SysGetCPU");
		setDescription("Mesure permettant de retourner l'utilisation ressource CPU");
	}

	/**
	 * Execute the measurement.
	 */
	public void execute() {
		log.info("Entering " + this.getClass().getCanonicalName());
		try {
			ISWbemLocator wbemLocator;
			wbemLocator = ClassFactory.createSWbemLocator();
			ISWbemServices wbemServices = wbemLocator.connectServer("localhost",
					"Root\\CIMv2", "", "", "", "", 0, null);
			ISWbemObjectSet result = wbemServices.execQuery("SELECT * FROM Win32_Processor", "WQL", 16, null);
			// When there are several processor instances, each non-null LoadPercentage overwrites
			// the previous one, so the last instance returned is the value published. A null value
			// leaves the earlier reading in place.
			for(Com4jObject obj: result){
				ISWbemObject wo = obj.queryInterface(ISWbemObject.class);
				ISWbemProperty prop  = wo.properties_("LoadPercentage",0);
				if (prop.value() != null) {
					cpuUsage = prop.value().toString();
				}
			}
		} catch (Exception e) {
			log.severe(e.getMessage());
		}
		// This runs outside the try block, so the measure is added even when the connection or the
		// query throws.
		getProbe().addMeasureValue(new StringMeasureValue(CPUUsage, cpuUsage));
		log.info("Exiting " + this.getClass().getCanonicalName());
	}
}
