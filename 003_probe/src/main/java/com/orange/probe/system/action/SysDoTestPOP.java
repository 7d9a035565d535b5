/*
 * Probe action that checks whether a POP server answers on a given host and port and records the
 * outcome as a "Result" measure. The constructor registers the two parameters. execute reads them,
 * asks Mailer.checkPOP for a connection state, and adds "0" when that state is CONNECTION_OK,
 * otherwise "-1".
 */
package com.orange.probe.system.action;

import com.orange.probe.action.AbstractAction;
import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.parameter.ParameterDescription;
import com.orange.rd.maps.lis.trans.st2.mailer.Mailer;

import java.util.logging.Logger;

public class SysDoTestPOP extends AbstractAction {
	private Logger log = Logger.getLogger(this.getClass().getName());  

	private final String PORT = "PORT";
	private final String SERVER_NAME = "SERVER_NAME";

	public SysDoTestPOP() {
		name = "SysDoTestPOP";
		setDescription("Action permettant de tester le protocole POP");

		addParameterDescription(new ParameterDescription(PORT,
				"Port de la ressource réseau"));
		addParameterDescription(new ParameterDescription(SERVER_NAME,
		"Adresse de la ressource réseau"));		
	}

	public void execute() {
		log.info("Execute " + this.getClass().getName());
		// "-1" stays when the port is not a number, when the check throws, or when the state is
		// anything but CONNECTION_OK.
		String result="-1";
		
		// This is read outside the try, so a failure while reading SERVER_NAME leaves execute
		// instead of being logged.
		String ServerName=getParameter(SERVER_NAME).toString();
		
		try {					
			int port=Integer.parseInt(getParameter(PORT).toString());
			
			if(Mailer.checkPOP(ServerName, port).equals(Mailer.ServerConnectionState.CONNECTION_OK))
				result="0";
			
		} catch (Exception e) {
			// The exception is logged and not rethrown, so the "-1" measure is still added below.
			log.severe(e.getMessage());
		}

		log.info("Result=" + result);

		probe.addMeasureValue(new StringMeasureValue("Result", result));
	}
}
