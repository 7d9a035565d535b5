/*
 * Reads one entry from a map measure the probe already holds instead of querying the system. It
 * takes the last measure, fetches the value stored under "NetworkAdapter_" plus the DEVICEID
 * parameter, the key SysGetNetworkAdapter_list writes, and adds the entry named by PROPERTY as the
 * "Result" string measure.
 */
package com.orange.probe.system.measure;

import com.orange.probe.measure.MapMeasureValue;
import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.probe.parameter.ParameterDescription;

import java.util.Map;
import java.util.logging.Logger;

/**
 * Cette mesure permet de récupérer une propriété d'une interface réseau
 *
 */
public class SysGetNetworkAdapterProperty extends
		AbstractMeasureCapability {

	private Logger log = Logger.getLogger(this.getClass().getName());
	private String DEVICEID = "DEVICEID";
	private String PROPERTY = "PROPERTY";

	public SysGetNetworkAdapterProperty() {
		this.setName("SysGetNetworkAdapterProperty");
		this.setDescription("Cette mesure permet de récupérer une propriété d'une interface réseau");
		this.addParameterDescription(new ParameterDescription(DEVICEID, "identifiant de la ressource réseau"));
		this.addParameterDescription(new ParameterDescription(PROPERTY, "nom de la propriété à retourner"));
	}
	public void execute() {
		log.info("Execute " + this.getClass().getName());
		String property = getProbe().getParameter(PROPERTY).toString();
		String deviceId = getProbe().getParameter(DEVICEID).toString();
		// The cast is unchecked: a value of another class throws ClassCastException here, and
		// nothing in execute catches exceptions.
		@SuppressWarnings("unchecked")
		MapMeasureValue<String> value = (MapMeasureValue<String>) 
			getProbe().getLastMeasure().getValue("NetworkAdapter_" + deviceId);
		Map<String,String> map = value.getValues();
		// Map.get returns null for a property the map lacks, and that null is added as the result;
		// SysGetNetworkAdapter_list stores only non-null properties, so a property WMI reported as
		// null is absent.
		String result = map.get(property);
		getProbe().addMeasureValue(new StringMeasureValue("Result",result));
		log.info("Exiting");

	}
}
