/*
 * Reports whether the TV service is on as the boolean measure STATE_TV. "TVService" is read with
 * updateProperty, falling back to getActualProperty when that returns null. With no box, false is
 * still reported.
 */
package com.orange.probe.box.measure;

import boxes.data.LiveBox;

import com.orange.probe.measure.BooleanMeasureValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.probe.util.LiveBoxUtil;

import java.util.logging.Logger;

/**
 * Cette mesure retourne l'état du service TV (activé/désactivé)
 * 
 *
 */
public class BoxGetTV extends AbstractMeasureCapability {

	private final Logger log = Logger.getLogger(BoxGetTV.class.getName());
	private final String  STATE_TV = "STATE_TV";
	
	public BoxGetTV() {
		super();
		
		setName("BoxGetTV");
		setDescription("Cette mesure retourne l'état du service TV (activé/désactivé)");
	}
	
	public void execute() {
		
		log.info("Execute "+this.getClass().getName());
		String tv;
		boolean state = false;

		final LiveBox livebox = LiveBoxUtil.getInstance();
		if (livebox!=null) {
			tv = livebox.updateProperty("TVService");
			if (tv == null)
				tv = livebox.getActualProperty("TVService");
			
			// Only a case-insensitive "OK" counts as on, so null or any other value, such as "ko",
			// gives false.
			state = ("OK".equalsIgnoreCase(tv));
		}

		log.info("["+STATE_TV+"="+state+"]");
		getProbe().addMeasureValue(new BooleanMeasureValue(STATE_TV,state));
		log.info("Exiting");
	}
	
}
