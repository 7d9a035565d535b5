/*
 * Switches the box's physical access mode to the value of the PHYSICALLAYER parameter and logs the
 * returned state; it records no measure, and a runtime exception from the switch is logged rather
 * than propagated.
 */
package com.orange.probe.box.action;

import boxes.data.LiveBox;

import com.orange.probe.action.AbstractAction;
import com.orange.probe.parameter.ParameterDescription;
import com.orange.probe.util.LiveBoxUtil;

import java.util.logging.Logger;

public class BoxSetPhysicalLayer extends AbstractAction {

	private final Logger log = Logger.getLogger(BoxSetPhysicalLayer.class.getName());
	private final String PHYSICALLAYER = "PHYSICALLAYER";

	public BoxSetPhysicalLayer() {
		super();
		this.name = "BoxSetPhysicalLayer";
		this.setDescription("Cette action sert à définir le FTI dans la livebox.");
		this.addParameterDescription(new ParameterDescription(PHYSICALLAYER, "FTTH ou ADSL"));
	}

	@Override
	public void execute() {
		log.info("Execute " + this.getClass().getName());

		// PHYSICALLAYER must be supplied, since toString is called on it directly; its parameter
		// description names FTTH or ADSL as values.
		String physicalLayer = this.getParameter(PHYSICALLAYER).toString();


		final LiveBox livebox = LiveBoxUtil.getInstance();
		if (livebox != null) {

			try {
				// Changement du mode d'accès physique
				if (physicalLayer != null) {
					log.info("Passage au physicallayer:" + physicalLayer);
					// The boolean result is only logged, never reported to the probe.
					boolean b = livebox.setInternetAccessMode(physicalLayer);
					log.info("Etat access mode:" + b);
				}
			} catch (RuntimeException e) {
				log.severe(e.getMessage());
			}

		}
		
		log.info("Exiting");
	}

}
