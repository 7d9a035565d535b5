/*
 * Probe action that calls Network.enableWifiAdapter to turn on the Wi-Fi adapter and records "0"
 * in the "Result" measure when it returns true, or "-1" when it returns false or throws.
 */
package com.orange.probe.system.action;

import com.orange.probe.action.AbstractAction;
import com.orange.probe.measure.StringMeasureValue;
import com.orange.rd.maps.lis.trans.st2.network.Network;

import java.util.logging.Logger;

public class SysSetEnableWifiAdapter extends AbstractAction {
	private Logger log = Logger.getLogger(this.getClass().getName());  

	public SysSetEnableWifiAdapter() {
		name = "SysSetEnableWifiAdapter";
		setDescription("Action permettant d'activer la carte réseau Wifi");		
	}

	public void execute() {
		log.info("Execute " + this.getClass().getName());
		String result="-1";
	
		try {					
			if(Network.enableWifiAdapter())				
				result="0";
		} catch (Exception e) {
			// Exceptions are logged and not rethrown, so the measure is still added.
			log.severe(e.getMessage());
		}

		probe.addMeasureValue(new StringMeasureValue("Result", result));
	}
}
