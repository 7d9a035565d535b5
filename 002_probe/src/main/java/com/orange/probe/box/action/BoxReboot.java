/*
 * Asks the shared box, if one is connected, to reboot; it records no measure and leaves the
 * LiveBoxUtil instance in place.
 */
package com.orange.probe.box.action;

import boxes.data.LiveBox;

import com.orange.probe.action.AbstractAction;
import com.orange.probe.util.LiveBoxUtil;

import java.util.logging.Logger;

public class BoxReboot extends AbstractAction {

	private final Logger log = Logger.getLogger(BoxReboot.class.getName());

	public BoxReboot() {
		super();
		this.name = "BoxReboot";
		this.setDescription("Cette mesure est utilisé pour redémarrer la livebox");
	}

	@Override
	public void execute() {
		log.info("Execute " + this.getClass().getName());

		final LiveBox livebox = LiveBoxUtil.getInstance();
		if (livebox != null) {
			// Not wrapped in a try, so a runtime exception from reboot leaves execute before the
			// exit log.
			livebox.reboot();
		}

		log.info("Exiting");

	}

}
