/*
 * Resets the shared box and reports the outcome to the probe as a boolean measure named ResultBox.
 */
package com.orange.probe.box.action;

import boxes.data.LiveBox;

import com.orange.probe.action.AbstractAction;
import com.orange.probe.measure.BooleanMeasureValue;
import com.orange.probe.util.LiveBoxUtil;

import java.util.logging.Logger;

public class BoxReset extends AbstractAction {

	private final Logger log = Logger.getLogger(BoxReset.class.getName());

	public BoxReset() {
		super();
		this.name = "BoxReset";
		this.setDescription("Cette action permet de reinitialiser la livebox");
	}

	@Override
	public void execute() {
		log.info("Execute " + this.getClass().getName());
		LiveBox livebox = LiveBoxUtil.getInstance();
		// Stays false when no box is connected, so the measure is still recorded and reads false
		// in that case.
		boolean reset = false;

		if (livebox != null) {
				reset = livebox.reset();
		}

		log.info("BoxReset = " + reset);
		probe.addMeasureValue(new BooleanMeasureValue("ResultBox", reset));

		log.info("Exiting");
	}

}
