/*
 * Assigns an address, subnet mask and gateway to the wired adapter through
 * Network.doSetEthAdapterIPConf. It publishes "0" as the "Result" measure when the call returns
 * true and "-1" otherwise.
 */
package com.orange.probe.system.action;

import com.orange.probe.action.AbstractAction;
import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.parameter.ParameterDescription;
import com.orange.rd.maps.lis.trans.st2.network.Network;

import java.util.logging.Logger;

public class SysDoSetEthAdapterIPConf extends AbstractAction{
	private Logger log = Logger.getLogger(this.getClass().getName()); //logs

	private final String IPADDRESS ="IPADDRESS"; 
	private final String SUBNETMASK ="SUBNETMASK";
	private final String GATEWAY ="GATEWAY";
	
	public SysDoSetEthAdapterIPConf() {
		super();
		
		name = "SysDoSetEthAdapterIPConf";
		setDescription("configurer l'IP de la carte ethernet" );
		
		addParameterDescription(new ParameterDescription(IPADDRESS,"adresse IP de la ressource réseau"));
		addParameterDescription(new ParameterDescription(SUBNETMASK,"netmask de la ressource réseau"));
		addParameterDescription(new ParameterDescription(GATEWAY,"Gateway de la ressource réseau"));
		
	}

	public void execute() {
		log.info("Execute "+ this.getClass().getName());
		String result="-1";
	
		// IPADDRESS is read outside the try, so if it is missing the NullPointerException escapes
		// and no measure is added. A missing mask or gateway is caught and logged instead.
		String ipAddress=getParameter(IPADDRESS).toString();
		try {
			 String subnetMask =getParameter(SUBNETMASK).toString(); 
			 String gateway =getParameter(GATEWAY).toString(); 
			 
			 // The leading flag is always the constant false, and the three string values are
			 // passed as given, with no format check.
			 if(Network.doSetEthAdapterIPConf(false, ipAddress, subnetMask, gateway)) result="0";
		}
		catch (Exception e) {
			log.severe(e.getMessage());
		}
		
		probe.addMeasureValue(new StringMeasureValue("Result", result));	
	}

}
