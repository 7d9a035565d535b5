/*
 * Sets the internet account credentials on the box, optionally switching its physical access mode
 * first, and waits for the connection; the outcome goes to the probe as the ResultBox boolean
 * measure. A failed mode switch is logged and does not stop the account step.
 */
package com.orange.probe.box.action;

import boxes.data.LiveBox;
import boxes.data.exception.BadInternetAccountException;
import boxes.data.exception.TimeOutException;

import com.orange.probe.action.AbstractAction;
import com.orange.probe.measure.BooleanMeasureValue;
import com.orange.probe.parameter.ParameterDescription;
import com.orange.probe.util.LiveBoxUtil;

import java.util.logging.Logger;

public class BoxSetFTI extends AbstractAction {

	private final Logger log = Logger.getLogger(BoxSetFTI.class.getName());

	private final String FTIUSER = "FTIUSER";
	private final String FTIPASS = "FTIPASS";
	/**
	 * Optional; not declared through addParameterDescription, unlike the two credential
	 * parameters.
	 */
	private final String PHYSICALLAYER = "PHYSICALLAYER";

	public BoxSetFTI() {
		super();
		this.name = "BoxSetFTI";
		this.setDescription("Cette action sert à définir le FTI dans la livebox.");
		this.addParameterDescription(new ParameterDescription(FTIUSER, "login FTI"));
		this.addParameterDescription(new ParameterDescription(FTIPASS, "mot de passe FTI"));

	}

	@Override
	public void execute() {
		log.info("Execute " + this.getClass().getName());
		String loginFTI = this.getParameter(FTIUSER).toString();
		String pwdFTI = this.getParameter(FTIPASS).toString();

		String physicalLayer = null;
		// Left null when not supplied, which skips the access mode switch.
		if (this.getParameter(PHYSICALLAYER) != null) {
			physicalLayer = this.getParameter(PHYSICALLAYER).toString();

		}

		// Stays false when no box is connected or when the account step throws a timeout or bad
		// account exception.
		boolean result = false;

		final LiveBox livebox = LiveBoxUtil.getInstance();
		if (livebox != null) {

			try {
				// Changement du mode d'accès physique, si demandé
				if (physicalLayer != null) {
					log.info("Passage au physicallayer:" + physicalLayer);
					boolean b = livebox.setInternetAccessMode(physicalLayer);
					log.info("Etat access mode:" + b);
				}
			} catch (RuntimeException e) {
				// Only runtime exceptions are caught here, so a failed mode switch is logged and
				// the account is still set.
				log.severe(e.getMessage());
			}

			try {
				log.info("set internet account");
				result = livebox.setInternetAccountAndWaitForConnexion(loginFTI, pwdFTI, 300000);
				
				
				// The three properties are refreshed only when the account call returns without
				// throwing; a timeout or bad account exception skips them.
				livebox.updateProperty("Username");
				livebox.updateProperty("Password");
				livebox.updateProperty("PPPSession");
				

			} catch (TimeOutException e) {
				// exception indiquant qu'on ne recevra pas de notification de
				// connection
				log.severe("TimeOutException - Unable to connect with login:" + loginFTI);
			} catch (BadInternetAccountException e) {
				// Exception indiquant qu'on a pas pu se connecter avec ce
				// compte
				log.severe("BadInternetAccountException - Unable to connect with login:" + loginFTI);
			}

		}
		log.info("BoxSetFTI = " + result);
		probe.addMeasureValue(new BooleanMeasureValue("ResultBox", result));

		log.info("Exiting");

	}

}
