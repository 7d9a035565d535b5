/*
 * Reports the VoIP state as the boolean STATE_VOIP and the telephone number as the string ND. Each
 * is read with updateProperty and, on null, with getActualProperty. Only a case-insensitive "OK"
 * service value gives true. Without a box, false and an empty number are reported.
 */
package com.orange.probe.box.measure;

import boxes.data.LiveBox;

import com.orange.probe.measure.BooleanMeasureValue;
import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.probe.util.LiveBoxUtil;

import java.util.logging.Logger;

/**
 * Cette mesure retourne l'état du service VoIP ainsi que ces paramètres
 * 
 *
 */
public class BoxGetVOIP extends AbstractMeasureCapability {

	private final Logger log = Logger.getLogger(BoxGetVOIP.class.getName());
	private final String  STATE_VOIP = "STATE_VOIP";
	private final String  ND   = "ND";
	
	public BoxGetVOIP() {
		super();
		
		setName("BoxGetVOIP");
		setDescription("Cette mesure retourne l'état du service VoIP ainsi que ces paramètres");
	}
	
	public void execute() {
		
		log.info("Execute "+this.getClass().getName());
		boolean state = false;
		// The empty default survives only when there is no box; with a box, nd can still be null
		// if both reads return null.
		String nd = "";
		final LiveBox livebox = LiveBoxUtil.getInstance();
		String voip;
		if (livebox != null) {
			nd = livebox.updateProperty("telephoneNumber");
			if (nd == null)
				nd = livebox.getActualProperty("telephoneNumber");
			
			voip = livebox.updateProperty("VoIPService");
			if (voip == null)
				voip = livebox.getActualProperty("VoIPService");
			
			state = ("OK".equalsIgnoreCase(voip));
		}

		log.info("["+STATE_VOIP+"="+state+"]"+"["+ND+"="+nd+"]");
		getProbe().addMeasureValue(new BooleanMeasureValue(STATE_VOIP,state));
		getProbe().addMeasureValue(new StringMeasureValue(ND,nd));
		log.info("Exiting");
	}
	
}
