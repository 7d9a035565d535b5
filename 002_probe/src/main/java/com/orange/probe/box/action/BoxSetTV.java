/*
 * Enables or disables the box's TV service from the STATE parameter, refreshes its TVService
 * property, and records the outcome as the ResultBox boolean measure, which is false when no box
 * is connected.
 */
package com.orange.probe.box.action;

import boxes.data.LiveBox;

import com.orange.probe.action.AbstractAction;
import com.orange.probe.measure.BooleanMeasureValue;
import com.orange.probe.parameter.ParameterDescription;
import com.orange.probe.util.LiveBoxUtil;

import java.util.logging.Logger;

public class BoxSetTV extends AbstractAction {

	private final Logger log = Logger.getLogger(BoxSetTV.class.getName());

	private final String STATE = "STATE";

	public BoxSetTV() {
		super();
		this.name = "BoxSetTV";
		this.setDescription("Cette action sert à activer/désactiver le service TV");
		this.addParameterDescription(new ParameterDescription(STATE, "true sert à activer le service TV, false à le désactiver"));
	}

	@Override
	public void execute() {
		log.info("Execute " + this.getClass().getName());

		String stateS = this.getParameter(STATE).toString();
		// Boolean.parseBoolean gives true only for "true" ignoring case, so any other value turns
		// the service off.
		boolean state = Boolean.parseBoolean(stateS);

		final LiveBox livebox = LiveBoxUtil.getInstance();
		boolean result = false;
		if (livebox != null) {
			log.info("setEnabledTV : " + state);
			result = livebox.setEnabledTV(state);
			// Refreshed regardless of the result of setEnabledTV.
			livebox.updateProperty("TVService");
		}
		log.info("BoxSetTV = " + result);
		probe.addMeasureValue(new BooleanMeasureValue("ResultBox", result));
		log.info("Exiting");
	}

}
