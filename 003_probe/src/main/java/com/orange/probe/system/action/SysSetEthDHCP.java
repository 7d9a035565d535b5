/*
 * Probe action that calls Network.doSetEthAdapterIPConf with true and three empty strings to
 * switch the Ethernet adapter to DHCP, recording "0" on a true return and "-1" otherwise.
 */
package com.orange.probe.system.action;

import com.orange.probe.action.AbstractAction;
import com.orange.probe.measure.StringMeasureValue;
import com.orange.rd.maps.lis.trans.st2.network.Network;

import java.util.logging.Logger;

public class SysSetEthDHCP extends AbstractAction {
	private Logger log = Logger.getLogger(this.getClass().getName());  

	public SysSetEthDHCP() {
		name = "SysSetEthDHCP";
		setDescription("configurer l'IP de la carte Ethernet en mode DHCP");
	}

	public void execute() {
		log.info("Execute " + this.getClass().getName());
		String result="-1";
		
		try {			

			if(Network.doSetEthAdapterIPConf(true, "","",""))
				result = "0";
			
		} catch (NumberFormatException e) {
			// Only NumberFormatException is caught here; other exceptions leave execute before the
			// measure is added.
			log.severe(e.getMessage());			
		}

		probe.addMeasureValue(new StringMeasureValue("Result", result));
	}
}
