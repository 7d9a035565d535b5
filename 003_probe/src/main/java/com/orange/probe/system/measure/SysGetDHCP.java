/*
 * Reports whether DHCP is enabled on one network adapter, chosen by the DEVICEID parameter, as the
 * boolean IsEnabled and the string ErrorCode. execute resets both results, then looks the adapter
 * up by Index in win32_NetworkAdapterConfiguration through WMI. ErrorCode becomes "0" only when
 * DHCPEnabled was actually read; otherwise it stays "-1" and IsEnabled stays false.
 */
package com.orange.probe.system.measure;

import com.orange.probe.measure.BooleanMeasureValue;
import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.probe.parameter.ParameterDescription;

import com4j.Com4jObject;

import java.util.logging.Logger;

import wmi.ClassFactory;
import wmi.ISWbemLocator;
import wmi.ISWbemObject;
import wmi.ISWbemObjectSet;
import wmi.ISWbemProperty;
import wmi.ISWbemServices;

/**
 * Mesure basique DHCP: Indique si la carte reseau est en DHCP
 *
 */
public class SysGetDHCP extends AbstractMeasureCapability {
	/**
	 * vecteur de log
	 */
	private Logger log = Logger.getLogger(this.getClass().getName());
    /**
     * Parametre: index de la carte reseau
     */
    private final String DEVICEID  = "DEVICEID";
    /**
     * Ressource mesuree
     */
    private final String IsEnabled = "IsEnabled";
    /**
     * CodeErreur
     */
    private final String ErrorCode = "ErrorCode";

    /**
     * Valeur de retour
     */
    private boolean isDHCPEnabled    = false;
    /**
     * Code d'erreur si erreur.
     */
    private String  errorCode       = "-1";

    /**
     * Constructeur
     */
    public SysGetDHCP() {
    	// Nom de la mesure
    	setName("SysGetDHCP");
    	// Liste des parametres d'entree
    	addParameterDescription(new ParameterDescription(DEVICEID,"identifiant de la ressource reseau"));
    }

	/**
	 * Execute the measurement.
	 */
	public void execute() {
		log.info("Entering " + this.getClass().getCanonicalName());
		// This parse happens before the try block, so a non-numeric DEVICEID makes parseInt throw
		// out of execute, and neither measure is published.
		int  deviceId = Integer.parseInt(getProbe().getParameter(DEVICEID).toString());
		// Both results are reset on every run, so a failed lookup does not report values left over
		// from an earlier execution.
		isDHCPEnabled = false;
		errorCode = "-1";
		try {
			// A negative index skips the query entirely, which gives IsEnabled=false with
			// ErrorCode "-1".
			if (deviceId >= 0) {
				ISWbemLocator wbemLocator = ClassFactory.createSWbemLocator();
				ISWbemServices wbemServices = wbemLocator.connectServer("localhost", "Root\\CIMv2", "", "", "", "", 0,null);
				ISWbemObjectSet queryResult = wbemServices.execQuery("Select * from win32_NetworkAdapterConfiguration where Index="+deviceId,"WQL", 16, null);
				// Only the first matching adapter is read. An empty result leaves both defaults in
				// place.
				if (queryResult.iterator().hasNext()) {
					ISWbemObject wo = queryResult.iterator().next().
							queryInterface(ISWbemObject.class);
					ISWbemProperty _isDHCPEnabled = wo.properties_("DHCPEnabled", 0);
					if (_isDHCPEnabled.value() != null) {
						// parseBoolean yields true only for the text "true", ignoring case. Any
						// other non-null value counts as disabled, while ErrorCode still becomes
						// "0".
						isDHCPEnabled = Boolean.parseBoolean(_isDHCPEnabled.value().toString());
						errorCode = "0";
					}
				}
			}
		}catch (Exception e) {
			log.severe(e.getMessage());
		}

		getProbe().addMeasureValue(new BooleanMeasureValue(IsEnabled, isDHCPEnabled));
		getProbe().addMeasureValue(new StringMeasureValue(ErrorCode, errorCode));
		log.info("Exiting " + this.getClass().getCanonicalName());
	}
}
