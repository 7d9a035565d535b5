/*
 * Reports whether the Internet service of the stored box is up, as a boolean measure named
 * STATE_INTERNET. InternetService is read with updateProperty, falling back to getActualProperty
 * when that returns null. With no stored box the measure is false.
 */
package com.orange.probe.box.measure;

import boxes.data.LiveBox;

import com.orange.probe.measure.BooleanMeasureValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.probe.util.LiveBoxUtil;

import java.util.logging.Logger;

public class BoxGetINTERNET extends AbstractMeasureCapability
{
	private final Logger log = Logger.getLogger(BoxGetINTERNET.class.getName());

	private final String STATE_INTERNET = "STATE_INTERNET";
		
	/**
	* mesure de l'etat du service Internet de la livebox
	*/
	public BoxGetINTERNET()
	{
		setName("BoxGetINTERNET");
		setDescription("Cette mesure retourne l'état du service Internet");
	}

	
	public void execute()
    {
        log.info("Execute " + this.getClass().getName());

		boolean state = false;		

        // on recupere la livebox 
		LiveBox livebox = LiveBoxUtil.getInstance();

		if(livebox!=null)
		{
			String s = livebox.updateProperty("InternetService");
            if (s == null)
            	s = livebox.getActualProperty("InternetService");
            // Calling equalsIgnoreCase on the literal makes a null s give false; only "OK" in any
            // case counts as up.
            state = "OK".equalsIgnoreCase(s);
		}

		log.info("[" + STATE_INTERNET +"=" + state + "]");	
		getProbe().addMeasureValue( new BooleanMeasureValue(STATE_INTERNET, state) );

        log.info("Exiting");
    }
}
