/*
 * Runs a WQL query over Win32_OperatingSystem and adds two string measures, free physical memory
 * and total visible memory size, each keyed by the WMI property name it was read from. Values are
 * passed on as WMI reports them, converted to strings without parsing.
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
 * Get the total memory of the host and the remaining memory.
 * 
 */
public class SysGetMemory extends AbstractMeasureCapability {

	private Logger log = Logger.getLogger(this.getClass().getName());
	/**
	 * These two constants serve both as the WMI property names read and as the measure keys added.
	 */
	private final String FreePhysicalMemory = "FreePhysicalMemory";
	private final String TotalVisibleMemorySize = "TotalVisibleMemorySize";
	/**
	 * Neither value is reset at the start of execute, so after a failed query the measures repeat
	 * the previous run's values, or "" on the first run.
	 */
	private String MemoireRestant = "";
	private String MemoireTotale = "";

	public SysGetMemory() {
		this.setName("SysGetMemory");
	}

	public void execute() {

		log.info("Entering " + getClass().getCanonicalName());

		try {
			ISWbemLocator wbemLocator = ClassFactory.createSWbemLocator();
			ISWbemServices wbemServices = wbemLocator.connectServer("localhost", "Root\\CIMv2", "", "", "", "", 0,
					null);
			ISWbemObjectSet result = wbemServices.execQuery("SELECT * FROM Win32_OperatingSystem", "WQL", 16, null);

			// If the query returns several objects, the last non-null value of each property wins;
			// an empty result leaves both unchanged.
			for (Com4jObject obj : result) {
				ISWbemObject wo = obj.queryInterface(ISWbemObject.class);

				ISWbemProperty prop = wo.properties_(FreePhysicalMemory, 0);
				if (prop.value() != null)
					MemoireRestant = prop.value().toString();

				prop = wo.properties_(TotalVisibleMemorySize, 0);
				if (prop.value() != null)
					MemoireTotale = prop.value().toString();
			}

		} catch (Exception e) {
			log.severe(e.getMessage());
		}
		getProbe().addMeasureValue(new StringMeasureValue(FreePhysicalMemory, MemoireRestant));

		getProbe().addMeasureValue(new StringMeasureValue(TotalVisibleMemorySize, MemoireTotale));
		log.info("Exiting " + getClass().getCanonicalName());
	}

}
