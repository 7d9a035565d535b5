/*
 * Probe action that sets the DNS server of one network adapter through WMI. execute finds the
 * win32_NetworkAdapterConfiguration whose Index equals DEVICEID on the local Root\CIMv2 namespace.
 * It fills the SetDNSServerSearchOrder input with a one-entry list holding DNSIP, or null to clear
 * the list, invokes the method, and records its ReturnValue as the "Result" measure. "-1" stays on
 * a negative id, no matching adapter, a null return value or a runtime exception.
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

public class SysSetDNS extends AbstractAction {
	private Logger log = Logger.getLogger(this.getClass().getName());  

	private final String DEVICEID = "DEVICEID";
	private final String DNSIP = "DNSIP";

	public SysSetDNS() {
		name = "SysSetDNS";
		setDescription("parametre le proxy");

		addParameterDescription(new ParameterDescription(DEVICEID,
				"identifiant de la ressource réseau"));
		
		addParameterDescription(new ParameterDescription(DNSIP,
				"adresse IP du serveur DNS"));
	}

	public void execute() {
		log.info("Execute " + this.getClass().getName());
		String result="-1";

		// This is read outside the try, so a failure while reading DNSIP is not caught by the
		// handler below.
		String dnsIP=getParameter(DNSIP).toString();
		
		try {			
			int deviceId=Integer.parseInt(getParameter(DEVICEID).toString());

			// A negative id skips the lookup and leaves "-1".
			if(deviceId>=0)
			{
				ISWbemLocator wbemLocator = ClassFactory.createSWbemLocator();
			
				ISWbemServices wbemServices = wbemLocator.connectServer("localhost","Root\\CIMv2","","","","",0,null);
			
				ISWbemObjectSet queryResult = wbemServices.execQuery("Select * from win32_NetworkAdapterConfiguration where Index="+deviceId,"WQL",16,null);
				
				if(queryResult.iterator().hasNext())
				{
					ISWbemObject wo = (ISWbemObject)queryResult.iterator().next().queryInterface(ISWbemObject.class);

					ISWbemMethod wm = wo.methods_("SetDNSServerSearchOrder",0);
					ISWbemObject oIPs = wm.inParameters();
					// The input object is a new instance spawned from the method's inParameters
					// definition; properties set on it are what execMethod_ receives.
					ISWbemObject oInParams = oIPs.spawnInstance_(0);

					// an empty address clears the DNS server list
					String[] _dnsIP={dnsIP};
					// Only the exact empty string becomes null; a value of spaces is still sent as
					// a one-entry address list.
					if(dnsIP.equalsIgnoreCase(""))
						_dnsIP=null;
					
					oInParams.properties_().item("DNSServerSearchOrder",0).value(_dnsIP);
					ISWbemObject oOutParams = wo.execMethod_("SetDNSServerSearchOrder", oInParams, 0, null);

					
					ISWbemProperty returnValue=oOutParams.properties_("ReturnValue",0);
					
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
