/*
 * Turns the box's DHCP server on or off from the STATE parameter, refreshes the box's
 * DHCPServerStatus property, and records whether the change succeeded as the ResultBox boolean
 * measure.
 */
package com.orange.probe.box.action;

import boxes.data.LiveBox;

import com.orange.probe.action.AbstractAction;
import com.orange.probe.measure.BooleanMeasureValue;
import com.orange.probe.parameter.ParameterDescription;
import com.orange.probe.util.LiveBoxUtil;

import java.util.logging.Logger;

public class BoxSetDHCP extends AbstractAction {

	private final Logger log = Logger.getLogger(BoxSetDHCP.class.getName());

	private final String STATE = "STATE";

	public BoxSetDHCP() {
		super();
		this.name = "BoxSetDHCP";
		this.setDescription("Cette action sert à activer/désactiver le serveur DHCP");
		this.addParameterDescription(new ParameterDescription(STATE, "true sert à activer le serveur DHCP, false à le désactiver"));
	}

	@Override
	public void execute() {
		log.info("Execute " + this.getClass().getName());
		// STATE must be set; Boolean.parseBoolean yields true only for "true" in any case, so
		// "yes", "1" or an empty value all disable the server.
		String dhcpStateS = this.getParameter(STATE).toString();
		boolean state = Boolean.parseBoolean(dhcpStateS);
		final LiveBox livebox = LiveBoxUtil.getInstance();
		boolean result = false;
		if (livebox != null) {

				result = livebox.setEnabledDHCPServer(state);
				// Refreshed even when the change reports false.
				livebox.updateProperty("DHCPServerStatus");
				
		}

		log.info("BoxSetDHCP = " + result);
		probe.addMeasureValue(new BooleanMeasureValue("ResultBox", result));

		log.info("Exiting");

	}

}
