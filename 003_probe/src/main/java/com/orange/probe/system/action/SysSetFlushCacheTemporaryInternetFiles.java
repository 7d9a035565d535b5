/*
 * Probe action that launches the external SupprimeCacheIE.exe, optionally prefixed by the ROOT
 * parameter, and records "1" in the "Result" measure when the launch returns normally, otherwise
 * "-1".
 */
package com.orange.probe.system.action;

import com.orange.probe.action.AbstractAction;
import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.parameter.Parameter;
import com.orange.probe.util.utils;

import java.util.logging.Logger;

public class SysSetFlushCacheTemporaryInternetFiles extends AbstractAction {
	private Logger log = Logger.getLogger(this.getClass().getName());  
	/**
	 * ROOT is read only if present and is not registered as a parameter description; without it
	 * the bare executable name is passed to StartCommand.
	 */
	private final String ROOT = "ROOT";

	public SysSetFlushCacheTemporaryInternetFiles() {
		name = "SysSetFlushCacheTemporaryInternetFiles";
		setDescription("Supprime le cache d'internet Explorer");
	}

	public void execute() {
		log.info("Execute " + this.getClass().getName());
		String result="-1";

		try {			
			String root = "";
			Parameter<?> rootParam = this.getParameter(ROOT);
			if (rootParam != null) {
				root=rootParam.toString();
			}
				
			// ROOT is concatenated with no separator added, so ROOT "tools/" gives
			// "tools/SupprimeCacheIE.exe".
			utils.StartCommand(root+"SupprimeCacheIE.exe");
			result = "1";
		} catch (NumberFormatException e) {
			log.severe(e.getMessage());			
		}

		probe.addMeasureValue(new StringMeasureValue("Result", result));
	}
}
