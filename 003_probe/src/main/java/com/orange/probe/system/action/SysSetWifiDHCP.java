/*
 * Switches the Wi-Fi adapter's IP configuration to DHCP through Network.doSetWifiAdapterIPConf and
 * records "0" when that call returns true, "-1" otherwise.
 */
package com.orange.probe.system.action;

import com.orange.probe.action.AbstractAction;
import com.orange.probe.measure.StringMeasureValue;
import com.orange.rd.maps.lis.trans.st2.network.Network;

import java.util.logging.Logger;

public class SysSetWifiDHCP extends AbstractAction
{
	private Logger	log	= Logger.getLogger(this.getClass().getName());

	public SysSetWifiDHCP()
	{
		
		this.name = "SysSetWifiDHCP";
		this.setDescription("configurer l'IP de la carte Wifi en mode DHCP");
	}
	
	public void execute()
	{
		log.info("Execute "+this.getClass().getName());
		String result = "-1";
		
		try
	    {       
            // Three empty strings are passed alongside true; only a true return changes the
            // result.
            if (Network.doSetWifiAdapterIPConf(true,"","",""))  result = "0";
		    
		}
		
	    catch (NumberFormatException e)
	    {
	    	// Only NumberFormatException is caught; any other exception leaves execute without a
	    	// Result measure.
	    	log.severe(e.getMessage());
	    }
				
		probe.addMeasureValue( new StringMeasureValue("Result",result));
	}
}
