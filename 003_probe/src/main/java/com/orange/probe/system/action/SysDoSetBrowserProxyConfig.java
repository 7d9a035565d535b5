/*
 * Applies a browser proxy setting through Browser.doSetBrowserProxyConfig. It publishes "0" as the
 * "Result" measure when that call returns true and "-1" otherwise. Exceptions from the call are
 * logged and count as failure.
 */
package com.orange.probe.system.action;

import com.orange.probe.action.AbstractAction;
import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.parameter.ParameterDescription;
import com.orange.rd.maps.lis.trans.st2.browser.Browser;

import java.util.logging.Logger;

public class SysDoSetBrowserProxyConfig extends AbstractAction{
	private Logger log = Logger.getLogger(this.getClass().getName()); //logs

	private final String PROXY_ADDRESS ="PROXY_ADDRESS"; 
	private final String PROXY_PORT    ="PROXY_PORT";
	
	
	public SysDoSetBrowserProxyConfig() {
		super();
		
		name = "SysDoSetBrowserProxyConfig";
		setDescription("parametre le proxy" );
		
		addParameterDescription(new ParameterDescription(PROXY_ADDRESS, "adresse du proxy"));
		addParameterDescription(new ParameterDescription(PROXY_PORT, "port du proxy"));
		
		
	}

	public void execute() {
		log.info("Execute "+ this.getClass().getName());
		String result="-1";
		
		// Both parameters are read before the try. If either is missing, the NullPointerException
		// leaves execute and no measure is added.
		String proxyAddress=getParameter(PROXY_ADDRESS).toString();
		String proxyPort=getParameter(PROXY_PORT).toString();
		
		log.info("adresse:"+proxyAddress+",port:"+proxyPort);
		
		try {
			if(Browser.doSetBrowserProxyConfig("none;")) result="0";
		}
		catch (Exception e) {
			log.severe(e.getMessage());
		}
		
		probe.addMeasureValue(new StringMeasureValue("Result", result));	
	}

}
