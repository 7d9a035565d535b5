/*
 * Closes the connection to the box held by LiveBoxUtil and clears that shared instance, so later
 * actions find no box.
 */
package com.orange.probe.box.action;

import boxes.data.LiveBox;
import boxes.data.exception.BoxException;

import com.orange.probe.action.AbstractAction;
import com.orange.probe.util.LiveBoxUtil;

import java.util.concurrent.Semaphore;
import java.util.logging.Logger;

public class BoxDisconnect extends AbstractAction {

	private Logger log = Logger.getLogger(this.getClass().getName());

	/**
	 * One permit: execute holds it while it reads, disconnects and clears the shared instance, so
	 * concurrent calls run one at a time.
	 */
	public final static Semaphore flagRunning = new Semaphore(1);

	public BoxDisconnect() {
		super();
		this.name = "BoxDisconnect";
		this.setDescription("Cette action permet de se déconnecter proprement de la livebox");
	}

	@Override
	public void execute() {
		log.info("Execute " + this.getClass().getName());
		LiveBox livebox = null;
		boolean acquired = false;

		try {
			flagRunning.acquire();
			// Set so that finally releases only a permit actually taken; an interrupt during
			// acquire leaves it false.
			acquired = true;
			livebox = LiveBoxUtil.getInstance();
			if (livebox != null) {
				log.info("We are connected to a livebox. Close the connection");
				livebox.disconnect();
				// Cleared only after disconnect returns; if disconnect throws BoxException the
				// instance stays set.
				LiveBoxUtil.setInstance(null);
				livebox = null;
			}
		} catch (BoxException e) {
			log.severe(e.getMessage());
		} catch (InterruptedException e) {
			log.severe(e.getMessage());
			// Restores the interrupt flag that the caught exception cleared.
			Thread.currentThread().interrupt();
		} finally {
			if (acquired) {
				flagRunning.release();
			}
		}

		log.info("Exiting");

	}

}
