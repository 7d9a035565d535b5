/*
 * Sets the DNS servers of the wired adapter from the IPADDRESS parameter, a list of addresses
 * separated by semicolons, through Network.doSetEthAdapterDNSConf. It publishes "0" on a true
 * return and "-1" on false or on any exception.
 */
package com.orange.probe.system.action;

import com.orange.probe.action.AbstractAction;
import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.parameter.ParameterDescription;
import com.orange.rd.maps.lis.trans.st2.network.Network;

import java.util.logging.Logger;

public class SysDoSetEthAdapterDNSConf extends AbstractAction{
	private Logger log = Logger.getLogger(this.getClass().getName()); //logs

	private final String IPADDRESS ="IPADDRESS"; 
	
	public SysDoSetEthAdapterDNSConf() {
		super();
		
		name = "SysDoSetEthAdapterDNSConf";
		setDescription("configurer l'IP de la carte ethernet" );
		
		addParameterDescription(new ParameterDescription(IPADDRESS,"adresse IP de la ressource réseau"));
	
		
	}

	public void execute() {
		log.info("Execute "+ this.getClass().getName());
		String result="-1";
		
		try {
			 String [] temp=(getParameter(IPADDRESS).toString()).split(";");
			 if(Network.doSetEthAdapterDNSConf(temp)) result="0";
		}
		catch (Exception e) {
			log.severe(e.getMessage());
		}
		
		probe.addMeasureValue(new StringMeasureValue("Result", result));	
	}

}
