/*
 * Finds the WMI DeviceID of a network adapter whose PnpDeviceId contains the PNPDEVICEID_short
 * parameter, and publishes it as the string measure Result. execute queries win32_NetworkAdapter
 * in Root\CIMv2 with a LIKE pattern. Result is cleared first, so no match, or a failure inside the
 * try block, publishes an empty string.
 */
package com.orange.probe.system.measure;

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
 * Mesure permettant de récupérer un DeviceId à partir d'un PNPDeviceId
 *
 */
public class SysGetDeviceIDFromPNPDeviceID  extends AbstractMeasureCapability{

	/**
	 * vecteur de log
	 */
	private Logger log = Logger.getLogger(this.getClass().getName());
	/**
	 * La valeur du paramètre
	 */
	private String  PnpdeviceId = "";
	/**
	 * Le parametre (le short pnpdeviceid)
	 */
	private String  PNPDEVICEID_short       = "PNPDEVICEID_short";
	/**
	 * le résultat
	 */
	private String  Result       		    = "";

	/**
	 * Registers the measure name and its only input parameter, PNPDEVICEID_short.
	 */
	public SysGetDeviceIDFromPNPDeviceID(){
		setName("SysGetDeviceIDFromPNPDeviceID");
    	addParameterDescription(new ParameterDescription(PNPDEVICEID_short,"identifiant de la ressource reseau"));
	}


	/**
	 * When several adapters match, the DeviceID of the last one returned overwrites the earlier
	 * ones. The parameter is read before the try block, so a failure there ends execute without
	 * publishing Result.
	 */
	public void execute() {
		log.info("Entering " + this.getClass().getCanonicalName());
		PnpdeviceId=getProbe().getParameter(PNPDEVICEID_short).toString();
		Result = "";
		try {
			ISWbemLocator wbemLocator = ClassFactory.createSWbemLocator();
			ISWbemServices wbemServices = wbemLocator.connectServer("localhost",
					"Root\\CIMv2", "", "", "", "", 0, null);
			// Echappement des caracteres speciaux WQL dans la valeur du parametre
			String escapedId = PnpdeviceId.replace("\\", "\\\\").replace("'", "\\'");
			// Backslashes are doubled before quotes are escaped, so the backslash added for a
			// quote is not doubled again; for example, a'b becomes a\'b. The surrounding % signs
			// let the value match anywhere in PnpDeviceId.
			ISWbemObjectSet result = wbemServices.execQuery("Select * from win32_NetworkAdapter where PnpDeviceId like '%"+escapedId+"%'", "WQL", 16, null);
			for(Com4jObject obj: result){
				ISWbemObject wo = obj.queryInterface(ISWbemObject.class);
				ISWbemProperty ResultPropertie  = wo.properties_("DeviceID",0);
				if (ResultPropertie.value() != null) {
					Result = ResultPropertie.value().toString();
				}
			}
		}
		catch (Exception e) {
			log.severe(e.getMessage());
		}
		getProbe().addMeasureValue(new StringMeasureValue("Result", Result));
		log.info("Exiting " + this.getClass().getCanonicalName());
	}

}
