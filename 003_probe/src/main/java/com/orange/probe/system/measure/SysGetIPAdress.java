/*
 * Resolves the local host's address with InetAddress and adds it as the "AdresseIP" string
 * measure; a lookup failure is logged and the value already held, initially "", is added instead.
 */
package com.orange.probe.system.measure;

import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;

import java.net.InetAddress;
import java.util.logging.Logger;

/**
 * Get the local IP address.
 * 
 */
public class SysGetIPAdress extends AbstractMeasureCapability {

	private Logger log = Logger.getLogger(this.getClass().getName());
	private final String AdresseIP = "AdresseIP";
	private String adresseIP = "";

	public SysGetIPAdress() {
		this.setName("SysGetIPAdress");
	}

	public void execute() {
		log.info("Entering " + getClass().getCanonicalName());
		try {

			// getLocalHost resolves the machine's own host name, so the result is the address that
			// name maps to, which can be a loopback address rather than an interface address.
			adresseIP = InetAddress.getLocalHost().getHostAddress();

		} catch (Exception e) {
			log.severe(e.getMessage());
		}
		getProbe().addMeasureValue(new StringMeasureValue(AdresseIP, adresseIP));
		log.info("Exiting " + getClass().getCanonicalName());
	}

}
