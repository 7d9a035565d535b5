/*
 * Looks up the Win32_NetworkAdapter whose DeviceId equals the DEVICEID parameter and adds its Name
 * property as the "Name" string measure. The id is quoted by wqlString before it joins the WQL
 * text, and name is cleared on each run, so a missed lookup or an error adds "".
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
 * Get the name of network connection.
 * 
 */
public class SysGetNetworkAdapterName extends AbstractMeasureCapability {

	private Logger log = Logger.getLogger(this.getClass().getName());
	private final String DEVICEID = "DEVICEID";
	/**
	 * Used both as the WMI property read and as the measure key.
	 */
	private final String Name = "Name";
	private String name = "";

	public SysGetNetworkAdapterName() {
		this.setName("SysGetNetworkAdapterName");
		this.addParameterDescription(new ParameterDescription(DEVICEID,
				"identifiant de la ressource reseau"));
	}

	public void execute() {
		log.info("Entering " + getClass().getCanonicalName());
		// Outside the try block, so an exception while reading the parameter ends execute with no
		// measure added.
		String deviceId = getProbe().getParameter(DEVICEID).toString();
		name = "";

		try {

			ISWbemLocator wbemLocator = ClassFactory.createSWbemLocator();
			ISWbemServices wbemServices = wbemLocator.connectServer("localhost", "Root\\CIMv2", "", "", "", "", 0,
					null);
			ISWbemObjectSet result = wbemServices.execQuery("Select * from win32_NetworkAdapter where DeviceId="
					+ wqlString(deviceId), "WQL", 16, null);
			// If several adapters match, the last non-null name wins. With no match, it is empty.
			for (Com4jObject obj : result) {
				ISWbemObject wo = obj.queryInterface(ISWbemObject.class);
				ISWbemProperty connexionStatusId = wo.properties_(Name, 0);
				if (connexionStatusId.value() != null) {
					name = connexionStatusId.value().toString();
				}
			}
		} catch (Exception e) {
			log.severe(e.getMessage());
		}
		getProbe().addMeasureValue(new StringMeasureValue(Name, name));
		log.info("Exiting " + getClass().getCanonicalName());
	}

	/**
	 * Builds a quoted WQL string literal: backslashes are doubled before single quotes get a
	 * backslash, so the escaping backslashes are not doubled again. Example: O'Neil becomes
	 * 'O\'Neil'.
	 */
	private static String wqlString(String value) {
		return "'" + value.replace("\\", "\\\\").replace("'", "\\'") + "'";
	}
}
