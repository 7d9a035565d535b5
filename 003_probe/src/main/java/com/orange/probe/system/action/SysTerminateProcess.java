/*
 * Terminates a local process by id through WMI: it queries Win32_Process in Root\CIMv2 for the
 * given ProcessId, calls Terminate on the first match and records that method's ReturnValue as the
 * Result measure. Result stays "-1" when the id is negative, nothing matches, ReturnValue is null,
 * or a RuntimeException is thrown.
 */
package com.orange.probe.system.action;

import com.orange.probe.action.AbstractAction;
import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.parameter.ParameterDescription;

import com4j.Com4jObject;

import java.util.logging.Logger;

import wmi.ClassFactory;
import wmi.ISWbemLocator;
import wmi.ISWbemObject;
import wmi.ISWbemObjectSet;
import wmi.ISWbemProperty;
import wmi.ISWbemServices;

public class SysTerminateProcess extends AbstractAction
{
	private Logger	log	= Logger.getLogger(this.getClass().getName());
	private final String				PROCESSID = "PROCESSID";
	
	public SysTerminateProcess()
	{
		
		this.name = "SysTerminateProcess";
		this.setDescription("parametre le proxy");
		
		this.addParameterDescription(new ParameterDescription(PROCESSID, "identifiant du processus" ) );
	
	}
	
	public void execute()
	{
		log.info("Execute "+this.getClass().getName());
		String result = "-1";
		
		try
		{
			// Parsing to int means only digits reach the WQL text. Input such as "abc" throws
			// NumberFormatException, which the RuntimeException catch logs.
			int processId = Integer.parseInt(getParameter(PROCESSID).toString());
			if (processId >= 0)
			{
				ISWbemLocator loc= ClassFactory.createSWbemLocator();
				ISWbemServices svc = loc.connectServer( "localhost", "Root\\CIMv2", "", "", "", "", 0, null);
				
				ISWbemObjectSet objSet = svc.execQuery( "Select * from win32_Process where ProcessId="+processId, "WQL", 0x10, null);
				
				
				// With no matching process the set is empty and no Terminate call is made.
				if (objSet.iterator().hasNext())
				{
					Com4jObject o = objSet.iterator().next();
					ISWbemObject wo = o.queryInterface(ISWbemObject.class);
					ISWbemObject oOutParams = wo.execMethod_( "Terminate", null, 0, null);
					
					ISWbemProperty returnValue = oOutParams.properties_("ReturnValue",0);
					if (returnValue.value() != null)
						result = returnValue.value().toString();
				}
			}
			
		}
		
		catch (RuntimeException e)
	    {
			log.severe(e.getMessage());
	    } 
		
		
		
		probe.addMeasureValue(new StringMeasureValue("Result",result));
		
		log.info("Exiting");
	}
}
