/*
 * Probe action that gives one network adapter a static IPv4 address through WMI, plus an optional
 * default gateway. execute reads its parameters and finds the win32_NetworkAdapterConfiguration
 * whose Index equals DEVICEID on the local Root\CIMv2 namespace. It calls EnableStatic with
 * one-element address and mask arrays, then calls SetGateways when GATEWAY is non-empty, and
 * records the last call's ReturnValue as the "Result" measure. "-1" stays on a negative id, no
 * matching adapter, a null return value or a runtime exception.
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

public class SysSetIP extends AbstractAction {
	private Logger log = Logger.getLogger(this.getClass().getName());  

	private final String DEVICEID = "DEVICEID";
	private final String IPADDRESS = "IPADDRESS";
	private final String SUBNETMASK = "SUBNETMASK";
	/**
	 * GATEWAY and METRIC are read only if present and are not registered as parameter
	 * descriptions.
	 */
	private final String GATEWAY = "GATEWAY";
	private final String METRIC = "METRIC";

	public SysSetIP() {
		name = "SysSetIP";
		setDescription("parametre le proxy");

		addParameterDescription(new ParameterDescription(DEVICEID,
				"identifiant de la ressource réseau"));
		
		addParameterDescription(new ParameterDescription(IPADDRESS,
				"adresse IP de la ressource réseau"));
		
		addParameterDescription(new ParameterDescription(SUBNETMASK,
				"netmask de la ressource réseau"));
	}

	public void execute() {
		log.info("Execute " + this.getClass().getName());
		String result="-1";

		// These are read outside the try, so a failure while reading IPADDRESS or SUBNETMASK is
		// not caught below.
		String ipAddress=getParameter(IPADDRESS).toString();
		String subnetMask=getParameter(SUBNETMASK).toString();
		
		try {			
			int deviceId=Integer.parseInt(getParameter(DEVICEID).toString());

			String gateway="";
			if(getParameter(GATEWAY)!=null)
				gateway=getParameter(GATEWAY).toString();

			// The default cost of 10 is used only when a gateway is given, because the metric is
			// sent only with SetGateways.
			int metric=10;
			if(getParameter(METRIC)!=null)
				metric=Integer.parseInt(getParameter(METRIC).toString());
			
			// A negative id skips all WMI work and leaves "-1".
			if(deviceId>=0)
			{
				ISWbemLocator wbemLocator = ClassFactory.createSWbemLocator();
			
				ISWbemServices wbemServices = wbemLocator.connectServer("localhost","Root\\CIMv2","","","","",0,null);
			
				ISWbemObjectSet queryResult = wbemServices.execQuery("Select * from win32_NetworkAdapterConfiguration where Index="+deviceId,"WQL",16,null);
				
				// Here a null query result also leaves "-1" instead of failing on iterator().
				if(queryResult != null && queryResult.iterator().hasNext())
				{
					ISWbemObject wo = (ISWbemObject)queryResult.iterator().next().queryInterface(ISWbemObject.class);

					ISWbemMethod wm = wo.methods_("EnableStatic",0);
					ISWbemObject oIPs = wm.inParameters();
					ISWbemObject oInParams = oIPs.spawnInstance_(0);

					String[] _ipAddress={ipAddress};
					String[] _subnetMask={subnetMask};
					
					oInParams.properties_().item("IPAddress",0).value(_ipAddress);
					oInParams.properties_().item("SubnetMask",0).value(_subnetMask);
					ISWbemObject oOutParams = wo.execMethod_("EnableStatic", oInParams, 0, null);

					ISWbemProperty returnValue=oOutParams.properties_("ReturnValue",0);

					// when a gateway is given, its result replaces the EnableStatic one
					if(!gateway.equalsIgnoreCase(""))
					{
						// The method, definition and input variables are reused for the second
						// call because the EnableStatic input is no longer needed once that call
						// has run.
						wm = wo.methods_("SetGateways",0);
						oIPs = wm.inParameters();
						oInParams = oIPs.spawnInstance_(0);

						String[] _gateway={gateway};
						// The metric travels as a string; the default 10 is sent as {"10"}.
						String[] _metric={String.valueOf(metric)};

						oInParams.properties_().item("DefaultIPGateway",0).value(_gateway);
						oInParams.properties_().item("GatewayCostMetric",0).value(_metric);
						
						oOutParams = wo.execMethod_("SetGateways", oInParams, 0, null);

						returnValue=oOutParams.properties_("ReturnValue",0);
					}
					
					if(returnValue.value()!=null)
						result=returnValue.value().toString();
				}
			}
		} catch (RuntimeException e) {
			log.severe(e.getMessage());			
		}

		probe.addMeasureValue(new StringMeasureValue("Result", result));
	}
}
