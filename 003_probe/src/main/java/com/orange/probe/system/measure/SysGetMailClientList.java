/*
 * Builds a list of the string forms of the Mailer.MailSoftware constants and stores it on the
 * probe as the "DefaultMailClients" string-list parameter, rather than as a measure value like the
 * other system measures here.
 */
package com.orange.probe.system.measure;

import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.probe.parameter.StringListParameter;
import com.orange.rd.maps.lis.trans.st2.mailer.Mailer;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Get the list of supported mailers.
 */

public class SysGetMailClientList extends AbstractMeasureCapability {

	private Logger log = Logger.getLogger(this.getClass().getName());
	private String DefaultMailClients = "DefaultMailClients";

	public SysGetMailClientList() {
		this.setName("SysGetMailClientList");
		this.setDescription("Mesure permettant de retourner la liste des mailer supportes");
	}

	public void execute() {

		log.info("Entering " + getClass().getCanonicalName());

		List<String> clientList = new ArrayList<String>();
		// values() returns the constants in declaration order, so the list keeps that order and
		// holds one entry per constant.
		Mailer.MailSoftware softs[] = Mailer.MailSoftware.values();
		for (int i = 0; i < softs.length; i++) {
			log.info("add:" + softs[i].toString());
			clientList.add(softs[i].toString());
		}

		// Added as a parameter, not a measure value; nothing is caught here, so an exception from
		// Mailer propagates out of execute.
		getProbe().addParameter(new StringListParameter(DefaultMailClients, clientList));
		log.info("Exiting " + getClass().getCanonicalName());
	}

}
