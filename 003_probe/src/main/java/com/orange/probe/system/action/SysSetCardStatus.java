/*
 * Probe action that enables or disables a network card by running ActionInterface.exe with the
 * requested action and a wildcard device id. execute reads the two declared parameters and an
 * optional ROOT prefix, launches the command through utils.StartCommand, and records "1" if the
 * launch returns without throwing, otherwise "-1".
 */
package com.orange.probe.system.action;

import com.orange.probe.action.AbstractAction;
import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.parameter.Parameter;
import com.orange.probe.parameter.ParameterDescription;
import com.orange.probe.util.utils;

import java.util.logging.Logger;

public class SysSetCardStatus extends AbstractAction {
	private Logger log = Logger.getLogger(this.getClass().getName());  

	private final String PNPDEVICEIDSHORT = "PNPDEVICEID_short";
	private final String ACTIONDEVICE = "ACTIONDEVICE";
	/**
	 * ROOT is read only if present and is not registered as a parameter description; when set, it
	 * is prepended directly to the executable name.
	 */
	private final String ROOT = "ROOT";

	public SysSetCardStatus() {
		name = "SysSetCardStatus";
		setDescription("Active ou désactive la carte réseau");

		addParameterDescription(new ParameterDescription(PNPDEVICEIDSHORT,
				"identifiant de la ressource réseau"));
		addParameterDescription(new ParameterDescription(ACTIONDEVICE,
				"Action = Enable ou Disable"));
	}

	public void execute() {
		log.info("Execute " + this.getClass().getName());
		String result="-1";
		try {
			String pnpDeviceId=getParameter(PNPDEVICEIDSHORT).toString();
			String actiondevice=getParameter(ACTIONDEVICE).toString();
			
			String root = "";
			Parameter<?> rootParam = this.getParameter(ROOT);
			if (rootParam != null) {
				root=rootParam.toString();
			}
			
			// For example, ACTIONDEVICE "Disable", PNPDEVICEID_short "ABC" and ROOT "bin/" give
			// the command "bin/ActionInterface.exe Disable *ABC*".
			utils.StartCommand(root+"ActionInterface.exe " + actiondevice + " *"+pnpDeviceId+"*");
			
			// "1" means only that StartCommand returned; its return value is not examined here.
			result="1";
			
		} catch (Exception e) {
			log.severe(e.getMessage());
		}

		probe.addMeasureValue(new StringMeasureValue("Result", result));
	}
}
