/*
 * Probe action that empties the ARP cache by running "netsh interface ip delete arpcache" through
 * utils.StartCommand, and records "1" once that call returns without throwing.
 */
package com.orange.probe.system.action;

import com.orange.probe.action.AbstractAction;
import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.util.utils;

import java.util.logging.Logger;

public class SysSetFlushARPCache extends AbstractAction {
	private Logger log = Logger.getLogger(this.getClass().getName());  

	public SysSetFlushARPCache() {
		name = "SysSetFlushARPCache";
		setDescription("Vide le cache ARP");
	}

	public void execute() {
		log.info("Execute " + this.getClass().getName());
		String result="-1";

		try {			
			utils.StartCommand("netsh interface ip delete arpcache");

			// "1" reflects only that StartCommand returned; its return string is discarded.
			result = "1";
		} catch (NumberFormatException e) {
			log.severe(e.getMessage());			
		}

		probe.addMeasureValue(new StringMeasureValue("Result", result));
	}
}
