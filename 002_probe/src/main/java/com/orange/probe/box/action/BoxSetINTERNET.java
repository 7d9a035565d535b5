/*
 * Enables or disables the box's internet service from the STATE parameter, refreshes its
 * InternetService property and records the result as the ResultBox boolean measure.
 */
package com.orange.probe.box.action;

import boxes.data.LiveBox;

import com.orange.probe.action.AbstractAction;
import com.orange.probe.measure.BooleanMeasureValue;
import com.orange.probe.parameter.ParameterDescription;
import com.orange.probe.util.LiveBoxUtil;

import java.util.logging.Logger;

public class BoxSetINTERNET extends AbstractAction {

	private final Logger log = Logger.getLogger(BoxSetINTERNET.class.getName());

	private final String STATE = "STATE";

	public BoxSetINTERNET() {
		super();
		this.name = "BoxSetINTERNET";
		this.setDescription("Cette action sert à activer/désactiver le service internet");
		this.addParameterDescription(new ParameterDescription(STATE, "true sert à activer le service Internet, false à le désactiver"));
	}

	@Override
	public void execute() {
		log.info("Execute " + this.getClass().getName());

		String dhcpStateS = this.getParameter(STATE).toString();

		// Only "true", in any case, enables the service; any other text, including an empty value,
		// disables it.
		boolean state = Boolean.parseBoolean(dhcpStateS);
		// Reported as false when no box is connected.
		boolean result = false;

		final LiveBox livebox = LiveBoxUtil.getInstance();
		if (livebox != null) {
				result = livebox.setEnabledInternet(state);
				// Refreshed whether or not setEnabledInternet reported success.
				livebox.updateProperty("InternetService");
		}

		log.info("BoxSetINTERNET = " + result);
		probe.addMeasureValue(new BooleanMeasureValue("ResultBox", result));

		log.info("Exiting");
	}

}
