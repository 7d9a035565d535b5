/*
 * Reads one property, named by the PROPERTY parameter, from the Win32_NetworkAdapter whose
 * DeviceId matches DEVICEID, and adds its string form under the fixed key "Result". Both
 * parameters are copied into package-visible fields before the query, and the device id is quoted
 * with wqlString. Result is cleared on each run, so a failure or a missing value adds "".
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
 * Get a requested property of a network connection.
 * 
 */
public class SysGetNetworkAdapterProperties extends AbstractMeasureCapability {

	private Logger log = Logger.getLogger(this.getClass().getName());
	private final String DEVICEID = "DEVICEID";
	private final String PROPERTY = "PROPERTY";
	private String Result = "";

	/**
	 * Overwritten at the start of each execute; afterwards they keep the last run's parameters.
	 */
	String deviceId = "";
	String property = "";

	public SysGetNetworkAdapterProperties() {
		this.setName("SysGetNetworkAdapterProperties");
		this.addParameterDescription(new ParameterDescription(DEVICEID, "identifiant de la ressource reseau"));
		this.addParameterDescription(new ParameterDescription(PROPERTY, "Propriété passée en paramètre"));
	}

	@Override
	public void execute() {
		log.info("Entering " + getClass().getCanonicalName());
		// Both reads sit outside the try block; an exception there ends execute without adding
		// "Result".
		deviceId = getProbe().getParameter(DEVICEID).toString();
		property = getProbe().getParameter(PROPERTY).toString();
		Result = "";

		try {

			ISWbemLocator wbemLocator = ClassFactory.createSWbemLocator();
			ISWbemServices wbemServices = wbemLocator.connectServer("localhost", "Root\\CIMv2", "", "", "", "", 0,
					null);
			ISWbemObjectSet result = wbemServices.execQuery("Select * from win32_NetworkAdapter where DeviceId="
					+ wqlString(deviceId), "WQL", 16, null);
			// The last matching adapter with a non-null value wins. Otherwise Result is empty.
			for (Com4jObject obj : result) {
				ISWbemObject wo = obj.queryInterface(ISWbemObject.class);
				// The property name comes straight from the parameter and is passed to WMI as a
				// name rather than placed in the query text, so it is not quoted; any exception
				// from the lookup is caught below and leaves Result as the loop had it.
				ISWbemProperty ResultPropertie = wo.properties_(property, 0);
				if (ResultPropertie.value() != null) {
					Result = ResultPropertie.value().toString();
				}
			}
		} catch (Exception e) {
			log.severe(e.getMessage());
		}
		getProbe().addMeasureValue(new StringMeasureValue("Result", Result));
		log.info("Exiting " + getClass().getCanonicalName());
	}

	/**
	 * Quotes value for WQL, doubling backslashes before escaping single quotes so the added
	 * escapes are not doubled. Example: x\y becomes 'x\\y'.
	 */
	private static String wqlString(String value) {
		return "'" + value.replace("\\", "\\\\").replace("'", "\\'") + "'";
	}
}
