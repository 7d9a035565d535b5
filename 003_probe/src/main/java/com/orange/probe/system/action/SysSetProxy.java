/*
 * Probe action that sets a proxy server and port through WMI's win32_Proxy class. execute reads
 * PROXY_ADDRESS and PROXY_PORT, takes the first win32_Proxy instance on the local Root\CIMv2
 * namespace, calls SetProxySetting with both values as strings, and records the method's
 * ReturnValue as the "Result" measure. "-1" stays when that value is null or a runtime exception
 * occurs.
 */
package com.orange.probe.system.action;

import com.orange.probe.action.AbstractAction;
import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.parameter.ParameterDescription;

import java.util.logging.Logger;

import wmi.ClassFactory;
import wmi.ISWbemLocator;
import wmi.ISWbemMethod;
import wmi.ISWbemObject;
import wmi.ISWbemObjectSet;
import wmi.ISWbemProperty;
import wmi.ISWbemServices;

public class SysSetProxy extends AbstractAction {
	private Logger log = Logger.getLogger(this.getClass().getName());  

	private final String PROXY_ADDRESS = "PROXY_ADDRESS";
	private final String PROXY_PORT = "PROXY_PORT";

	public SysSetProxy() {
		name = "SysSetProxy";
		setDescription("parametre le proxy");

		addParameterDescription(new ParameterDescription(PROXY_ADDRESS,
				"adresse du proxy"));
		
		addParameterDescription(new ParameterDescription(PROXY_PORT,
				"port du proxy"));
	}

	public void execute() {
		log.info("Execute " + this.getClass().getName());
		String result="-1";

		// Both parameters are read outside the try, so a failure here is not caught by the handler
		// below.
		String server=getParameter(PROXY_ADDRESS).toString();
		// The port stays a string and is not parsed, so its format is not checked before the WMI
		// call.
		String port=getParameter(PROXY_PORT).toString();

		try {
		ISWbemLocator wbemLocator = ClassFactory.createSWbemLocator();
	
		ISWbemServices wbemServices = wbemLocator.connectServer("localhost","Root\\CIMv2","","","","",0,null);
	
		ISWbemObjectSet queryResult = wbemServices.execQuery("Select * from win32_Proxy","WQL",16,null);
		
		// No hasNext check is made; the first instance is taken directly.
		ISWbemObject wo = (ISWbemObject)queryResult.iterator().next().queryInterface(ISWbemObject.class);

		ISWbemMethod wm = wo.methods_("SetProxySetting",0);
		ISWbemObject oIPs = wm.inParameters();
		// The input object is a new instance spawned from the method's inParameters definition,
		// and execMethod_ receives the values set on it.
		ISWbemObject oInParams = oIPs.spawnInstance_(0);

		oInParams.properties_().item("ProxyServer",0).value(server);
		oInParams.properties_().item("ProxyPortNumber",0).value(port);
		
		ISWbemObject oOutParams = wo.execMethod_("SetProxySetting", oInParams, 0, null);

		// ReturnValue is read from the output object that execMethod_ returns, not from the proxy
		// instance itself.
		ISWbemProperty returnValue=oOutParams.properties_("ReturnValue",0);
		
		if(returnValue.value()!=null)
			result=returnValue.value().toString();
		} catch (RuntimeException e) {
			log.severe(e.getMessage());
		}

		probe.addMeasureValue(new StringMeasureValue("Result", result));
	}
}
