/*
 * Probe action that runs "ipconfig /renew" through utils.StartCommand and records the string that
 * call returns as the "Result" measure, or "-1" when it throws.
 */
package com.orange.probe.system.action;

import com.orange.probe.action.AbstractAction;
import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.util.utils;

import java.util.logging.Logger;

public class SysSetDHCPRenew extends AbstractAction {
	private Logger log = Logger.getLogger(this.getClass().getName());  

	public SysSetDHCPRenew() {
		setDescription("renouvelle l'adresse ip de la ressource réseau");
	}

	public void execute() {
		log.info("Execute " + this.getClass().getName());
		String result="-1";

		try {			
			// Unlike the fixed "1" of the other command actions, the command's own return string
			// becomes the result.
			result=utils.StartCommand("ipconfig /renew");
		} catch (Exception e) {
			log.severe(e.getMessage());
		}

		probe.addMeasureValue(new StringMeasureValue("Result", result));
	}
}
