/*
 * Looks up the WMI Win32_NetworkAdapter matching the DEVICEID probe parameter and adds its MAC
 * address as the "MACAddress" string measure. The device id is quoted through wqlString before it
 * goes into the WQL text, and macAddress is reset on each run, so a failed or unmatched lookup
 * adds "".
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
 * Get the MACAddress of network connection.
 * 
 */
public class SysGetMACAdress extends AbstractMeasureCapability {

	private Logger log = Logger.getLogger(this.getClass().getName());
	private final String DEVICEID = "DEVICEID";
	private final String MACAddress = "MACAddress";
	private String macAddress = "";
	private String deviceId = "";

	public SysGetMACAdress() {
		this.setName("SysGetMACAdress");
		this.addParameterDescription(new ParameterDescription(DEVICEID,
				"identifiant de la ressource reseau"));
	}

	public void execute() {
		log.info("Entering " + getClass().getCanonicalName());
		// Read outside the try block, so an exception here leaves execute before any measure is
		// added.
		deviceId = getProbe().getParameter(DEVICEID).toString();
		macAddress = "";

		try {

			ISWbemLocator wbemLocator = ClassFactory.createSWbemLocator();
			ISWbemServices wbemServices = wbemLocator.connectServer("localhost", "Root\\CIMv2", "", "", "", "", 0,
					null);
			ISWbemObjectSet result = wbemServices.execQuery("Select * from win32_NetworkAdapter where DeviceId="
					+ wqlString(deviceId), "WQL", 16, null);
			// If several adapters match, the last non-null MAC address wins. With no match, it is
			// empty.
			for (Com4jObject obj : result) {
				ISWbemObject wo = obj.queryInterface(ISWbemObject.class);
				// The property name is the same text as the MACAddress constant, which also serves
				// as the measure key.
				ISWbemProperty connexionStatusId = wo.properties_("MACAddress", 0);
				if (connexionStatusId.value() != null) {
					macAddress = connexionStatusId.value().toString();
				}
			}
		} catch (Exception e) {
			log.severe(e.getMessage());
		}
		getProbe().addMeasureValue(new StringMeasureValue(MACAddress, macAddress));
		log.info("Exiting " + getClass().getCanonicalName());
	}

	/**
	 * Wraps value in single quotes as a WQL string literal, doubling backslashes first and then
	 * escaping quotes; the reverse order would double the backslash just put before each quote.
	 * Example: a\b'c becomes 'a\\b\'c'.
	 */
	private static String wqlString(String value) {
		return "'" + value.replace("\\", "\\\\").replace("'", "\\'") + "'";
	}
}
