/*
 * Reads the Username and Password properties of the stored box and records them as two measure
 * values, FTIUSER and FTIPASS. Each is refreshed with updateProperty and taken from
 * getActualProperty when that returns null. The password is masked only in the log.
 */
package com.orange.probe.box.measure;

import boxes.data.LiveBox;

import com.orange.probe.measure.BooleanMeasureValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.probe.util.LiveBoxUtil;

import java.util.logging.Logger;

public class BoxGetFTI extends AbstractMeasureCapability
{
	private final Logger log = Logger.getLogger(BoxGetFTI.class.getName());

	private final String FTIUSER = "FTIUSER";
	private final String FTIPASS = "FTIPASS";


	/**
	* mesure des identifiants FTI de la livebox
	*/
	public BoxGetFTI()
	{
		setName("BoxGetFTI");
		setDescription("Cette mesure retourne la valeur du FTI dans la livebox");
	}

	
	public void execute()
    {
        log.info("Execute " + this.getClass().getName());

		// init
		String ftiUser = "";
		// Empty strings are what gets recorded when no box is stored.
		String ftiPass = "";

		// on recupere la livebox 
		LiveBox livebox = LiveBoxUtil.getInstance();

		if(livebox!=null)
		{
			log.info("livebox trouve, get properties");
			// If both lookups return null, null is what is passed on to the measure value.
			ftiUser = livebox.updateProperty("Username");
            if (ftiUser == null)
            	ftiUser = livebox.getActualProperty("Username");
            
            ftiPass = livebox.updateProperty("Password");
            if (ftiPass == null)
            	ftiPass = livebox.getActualProperty("Password");
		}
		log.info("[" + FTIUSER +"=" + ftiUser + "][" + FTIPASS +"=" + "****" +"]");	   

		getProbe().addMeasureValue( new BooleanMeasureValue(FTIUSER, ftiUser) );
		getProbe().addMeasureValue( new BooleanMeasureValue(FTIPASS, ftiPass) );

        log.info("Exiting");
    }
}
