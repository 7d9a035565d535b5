/*
 * Probe action that runs "ipconfig /flushdns" through utils.StartCommand and records "1" in the
 * "Result" measure when the call returns without throwing, otherwise "-1".
 */
package com.orange.probe.system.action;

import com.orange.probe.action.AbstractAction;
import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.util.utils;

import java.util.logging.Logger;

public class SysSetFlushDNSCache extends AbstractAction {
	private Logger log = Logger.getLogger(this.getClass().getName());  

	public SysSetFlushDNSCache() {
		name = "SysSetFlushDNSCache";
		setDescription("Vide le cache DNS");
	}

	public void execute() {
		log.info("Execute " + this.getClass().getName());
		String result="-1";

		try {			
			utils.StartCommand("ipconfig /flushdns");

			// "1" reflects only that StartCommand returned; its return string is discarded.
			result = "1";
		} catch (NumberFormatException e) {
			log.severe(e.getMessage());			
		}

		probe.addMeasureValue(new StringMeasureValue("Result", result));
	}
}
