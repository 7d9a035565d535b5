/*
 * Reports whether the DHCP server of the stored box is enabled, as a boolean measure named
 * STATE_DHCP. DHCPServerStatus is read with updateProperty, falling back to getActualProperty when
 * that returns null. With no stored box the measure is false.
 */
package com.orange.probe.box.measure;

import boxes.data.LiveBox;

import com.orange.probe.measure.BooleanMeasureValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.probe.util.LiveBoxUtil;

import java.util.logging.Logger;

public class BoxGetDHCP extends AbstractMeasureCapability
{
	private final Logger log = Logger.getLogger(BoxGetDHCP.class.getName());

	private final String STATE_DHCP = "STATE_DHCP"; 
		
	/**
	* mesure de l'etat du serveur DHCP de la livebox
	*/
	public BoxGetDHCP()
	{
		setName("BoxGetDHCP");
		setDescription("Cette mesure retourne l'état du serveur DHCP (activé/désactivé)");
	}

	
	public void execute()
    {
        log.info("Execute " + this.getClass().getName());

		boolean state = false;

		// on recupere la livebox 
		LiveBox livebox = LiveBoxUtil.getInstance();

		if(livebox!=null)
		{
			String s = livebox.updateProperty("DHCPServerStatus");
            if (s == null)
            	s = livebox.getActualProperty("DHCPServerStatus");
            // Calling equalsIgnoreCase on the literal makes a null s give false; "ok" gives true,
            // any other text false.
            state = "OK".equalsIgnoreCase(s);

        
		}

		log.info("[" + STATE_DHCP +"=" + state + "]");	
		getProbe().addMeasureValue( new BooleanMeasureValue(STATE_DHCP, state) );

        log.info("Exiting");
    }
}
