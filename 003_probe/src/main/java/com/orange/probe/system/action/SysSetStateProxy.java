/*
 * Turns the proxy on or off by writing the ProxyEnable DWORD through WMI's StdRegProv in the local
 * Root\DEFAULT namespace, then records a Result measure: "0" when the try completes and "-1" when
 * anything in it throws.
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
import wmi.ISWbemProperty;
import wmi.ISWbemServices;

public class SysSetStateProxy extends AbstractAction
{
	private Logger	log	= Logger.getLogger(this.getClass().getName());
	private final String				STATEPROXY = "STATEPROXY";
	
	public SysSetStateProxy()
	{
		
		this.name = "SysSetStateProxy";
		this.setDescription("Active ou désactive le proxy");
		
		this.addParameterDescription(new ParameterDescription(STATEPROXY, "Etat activé/désactiver Proxy" ));
	
	}
	
	public void execute()
	{
		
		log.info("Execute "+this.getClass().getName());
		
		ISWbemLocator loc;
		ISWbemServices svc;
		String result = "-1";
		// Taken outside the try, so an exception here skips both the WMI call and the Result
		// measure.
		String stateProxy = getParameter(STATEPROXY).toString();

		try
	    {
			
			loc = ClassFactory.createSWbemLocator();
		    svc = loc.connectServer( "localhost", "Root\\DEFAULT", "", "", "", "", 0, null);
			
		       ISWbemObject ioPath = svc.get( "StdRegProv", 0, null);
		       
		       ISWbemMethod wm = ioPath.methods_( "SetDWORDValue", 0);
		       ISWbemObject oIPs = wm.inParameters();
		
		       ISWbemObject oInParams = oIPs.spawnInstance_(0);
		       // -0x7fffffff equals -2147483647, the same hDefKey the cache-size action uses for
		       // its first two writes.
		       oInParams.properties_().item( "hDefKey", 0).value( -0x7fffffff);
		       oInParams.properties_().item( "sSubKeyName", 0).value( "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Internet Settings");
		       oInParams.properties_().item( "sValueName", 0).value( "ProxyEnable");
		       // Integer.decode takes the raw parameter, so "1", "0" or "0x1" are written as given
		       // with no range check; non-numeric text throws and lands in the catch.
		       oInParams.properties_().item( "uValue", 0).value( Integer.decode(stateProxy));
		       
		       ISWbemObject oOutParams = ioPath.execMethod_("SetDWORDValue", oInParams, 0, null);
		       
		       // ReturnValue is only logged at FINEST; result becomes "0" whatever the provider
		       // returned.
		       ISWbemProperty value = oOutParams.properties_("ReturnValue",0);     
		       log.finest("value="+value.value().toString());
			
		       result = "0";
            
		    
		}
		
	    catch (Exception e)
	    {
	    	result = "-1";
	    }
				
		probe.addMeasureValue(new StringMeasureValue("Result",result));
	
	}
}
