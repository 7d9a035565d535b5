/*
 * Enumerates each Win32_NetworkAdapter through WMI. For each one with a DeviceID, it adds a map
 * measure "NetworkAdapter_<id>" holding all its non-null properties as strings, then adds the
 * collected ids as the "ID_List" list measure. SysGetNetworkAdapterProperty reads those
 * per-adapter maps back by the same key. An error is logged and stops the enumeration, but the ids
 * gathered so far are still added.
 */
package com.orange.probe.system.measure;

import com.orange.probe.measure.ListMeasureValue;
import com.orange.probe.measure.MapMeasureValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;

import com4j.Com4jObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import wmi.ClassFactory;
import wmi.ISWbemLocator;
import wmi.ISWbemObject;
import wmi.ISWbemObjectSet;
import wmi.ISWbemProperty;
import wmi.ISWbemServices;

/**
 * Get a list of interfaces
 * 
 */
public class SysGetNetworkAdapter_list extends AbstractMeasureCapability {

	private Logger log = Logger.getLogger(this.getClass().getName());
	private final String ID_List = "ID_List";
	
	private List<String> IDList ;

	public SysGetNetworkAdapter_list() {
		this.setName("SysGetNetworkAdapter_list");
		// Replaced by a fresh list at the start of each run, so measures published by earlier
		// runs keep their own IDs.
		IDList = new ArrayList<String>();
	}
	public void execute() {
		log.info("Entering " + getClass().getCanonicalName());
		IDList = new ArrayList<String>();
		try {

			ISWbemLocator wbemLocator  = ClassFactory.createSWbemLocator();
			ISWbemServices wbemServices = wbemLocator.connectServer("localhost", "Root\\CIMv2", "", "", "", "", 0,
					null);
			
			ISWbemObjectSet result = wbemServices
					.execQuery("Select * from win32_NetworkAdapter", "WQL",
							16, null);
			for (Com4jObject obj : result) {
				ISWbemObject wo = obj.queryInterface(ISWbemObject.class);
				ISWbemProperty wp_deviceID = wo.properties_("DeviceID", 0);
				// Adapters without a DeviceID are skipped entirely: no map measure and no list
				// entry.
				if (wp_deviceID.value() != null) {
					String deviceId = wp_deviceID.value().toString();

					Map<String, String> adapter = new HashMap<String, String>();
					
					// Iterates the adapter object's properties, querying each element for
					// ISWbemProperty; properties with null values are left out, so a map can lack
					// names WMI defines.
					for (Com4jObject c4j_prop : wo.properties_()) {
						ISWbemProperty iw_prop = c4j_prop.queryInterface(ISWbemProperty.class);
						if (iw_prop.value() != null) {
							log.info(iw_prop.name() + " --> "+ iw_prop.value().toString());
							
							adapter.put(iw_prop.name(),iw_prop.value().toString());					
						}
					}		
					// One measure per adapter, added before its id is listed; if a later adapter
					// throws, the earlier maps stay added and the id list holds only those.
					getProbe().addMeasureValue(new MapMeasureValue<String>("NetworkAdapter_"+deviceId, adapter));
				
					IDList.add(deviceId);
				}	
			}
		} catch (Exception e) {
			log.severe(e.getMessage());
		}
		
		// Added even after an exception, holding the ids of adapters completed before it; with no
		// adapters it is an empty list.
		getProbe().addMeasureValue(new ListMeasureValue<String>(ID_List,IDList));
		log.info("Exiting " + getClass().getCanonicalName());
	}

}
