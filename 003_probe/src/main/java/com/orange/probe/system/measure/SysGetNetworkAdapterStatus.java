/*
 * Queries WMI for the Win32_NetworkAdapter whose DeviceID equals the DEVICEID parameter and adds
 * its NetConnectionStatus under the fixed key "Result". The id is quoted by wqlString before it
 * enters the query text, and Result is cleared on each run, so an error before any match adds "".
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
 * Get the status of network connection.
 * 
 */
public class SysGetNetworkAdapterStatus extends AbstractMeasureCapability {

	private Logger log = Logger.getLogger(this.getClass().getName());
	private final String DEVICEID = "DEVICEID";
	private String Result = "";

	public SysGetNetworkAdapterStatus() {
		this.setName("SysGetNetworkAdapterStatus");
		this.addParameterDescription(new ParameterDescription(DEVICEID,
				"identifiant de la ressource reseau"));
	}
	public void execute() {
		log.info("Entering " + getClass().getCanonicalName());
		// Read before the try block, so an exception here ends execute without adding "Result".
		String DeviceID = getProbe().getParameter(DEVICEID).toString();
		Result = "";
		try {
			
			ISWbemLocator wbemLocator  = ClassFactory.createSWbemLocator();
			ISWbemServices wbemServices = wbemLocator.connectServer("localhost", "Root\\CIMv2", "", "", "", "", 0,
					null);
			ISWbemObjectSet result = wbemServices
					.execQuery("Select * from win32_NetworkAdapter where DeviceID = "+wqlString(DeviceID), "WQL",
							16, null);
			// NetConnectionStatus is a numeric code reported in its string form. The last matching
			// adapter wins; with no match, Result is empty.
			for (Com4jObject obj : result) {
				ISWbemObject wo = obj.queryInterface(ISWbemObject.class);
				ISWbemProperty connexionStatusId = wo.properties_("NetConnectionStatus", 0);
				if (connexionStatusId.value() != null) {
					Result = connexionStatusId.value().toString();
				}
			}
		} catch (Exception e) {
			// Only logged; the measure below is still added with whatever Result held when the
			// exception occurred.
			log.severe(e.getMessage());
		}
		getProbe().addMeasureValue(
				new StringMeasureValue("Result", Result));
		log.info("Exiting " + getClass().getCanonicalName());
	}

	/**
	 * Produces a WQL string literal: backslashes are doubled first, then each single quote gets a
	 * backslash, so the escape characters added for quotes are not themselves doubled. Example:
	 * 1'2 becomes '1\'2'.
	 */
	private static String wqlString(String value) {
		return "'" + value.replace("\\", "\\\\").replace("'", "\\'") + "'";
	}

}
