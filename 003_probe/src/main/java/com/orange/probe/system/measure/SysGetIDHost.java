/*
 * Queries WMI on localhost for the Win32_OperatingSystem instance and adds its install timestamp,
 * cut to ten characters, as the "ID" string measure. Errors are logged, and whatever id is then
 * held is still added.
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
 * Get the ID of the host (here, it is the date of installation of windows).
 * 
 */
public class SysGetIDHost extends AbstractMeasureCapability {

	private Logger log = Logger.getLogger(this.getClass().getName());
	private final String ID = "ID";
	/**
	 * Fallback kept when InstallDate is null or the query throws; because it is a field, a later
	 * failing run adds the previous run's id instead.
	 */
	private String id = "0000000000";

	public SysGetIDHost() {
		this.setName("SysGetIDHost");
	}

	public void execute() {
		log.info("Entering " + getClass().getCanonicalName());

		try {

			ISWbemLocator wbemLocator = ClassFactory.createSWbemLocator();
			ISWbemServices wbemServices = wbemLocator.connectServer("localhost", "root\\CIMV2", "", "", "", "", 0, null);
			ISWbemObjectSet result = wbemServices.execQuery("Select * from win32_OperatingSystem", "WQL", 16, null);
			// Only the first object of the result set is read; an empty set makes next() throw,
			// which the catch logs.
			ISWbemObject wo = ((Com4jObject) result.iterator().next()).queryInterface(ISWbemObject.class);
			ISWbemProperty w_osInstallDate = wo.properties_("InstallDate", 0);
			if (w_osInstallDate.value() != null) {
				id = w_osInstallDate.value().toString().trim();
				// WMI dates follow the form yyyymmddHHMMSS.ffffff+UUU, so the first ten characters
				// keep yyyymmddHH. If the trimmed value is shorter than ten characters, substring
				// throws and id keeps the whole trimmed value.
				id = id.substring(0, 10);
			}

		} catch (Exception e) {
			log.severe(e.getMessage());
		}
		getProbe().addMeasureValue(new StringMeasureValue(ID, id));
		log.info("Exiting " + getClass().getCanonicalName());
	}

}
