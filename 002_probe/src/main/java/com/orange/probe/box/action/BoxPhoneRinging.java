/*
 * Runs the phone ringing test and then the DECT audio test on the shared box, logging a
 * BoxException instead of propagating it; does nothing when no box is connected.
 */
package com.orange.probe.box.action;

import boxes.data.LiveBox;
import boxes.data.exception.BoxException;

import com.orange.probe.action.AbstractAction;
import com.orange.probe.util.LiveBoxUtil;

import java.util.logging.Logger;

public class BoxPhoneRinging extends AbstractAction {

	private final Logger log = Logger.getLogger(BoxPhoneRinging.class.getName());

	public BoxPhoneRinging() {
		super();
		this.name = "BoxPhoneRinging";
		this.setDescription("Cette action permet de lancer le phone ringing test");
	}

	@Override
	public void execute() {
		log.info("Execute " + this.getClass().getName());
		
		
		LiveBox livebox  = LiveBoxUtil.getInstance();
		if (livebox != null) {
			try {
				livebox.runPhoneRingingTest();
				// Skipped if the ringing test throws, since both calls share one try block.
				livebox.runDECTAudioTest();
				
			} catch (BoxException e) {
				log.severe(e.getMessage());
			}
		}
		

		log.info("Exiting");

	}

}
