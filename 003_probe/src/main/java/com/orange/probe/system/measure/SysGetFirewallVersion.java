/*
 * Reads the firewall version through OperatingSystem and adds it to the probe as the
 * "FireWallVersion" string measure, using "Aucun" in place of an empty result. A failed lookup is
 * logged instead of thrown, so the measure is still added.
 */
package com.orange.probe.system.measure;

import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.rd.maps.lis.trans.st2.system.OperatingSystem;

import java.util.logging.Logger;

/**
 * Get the firewall version ("Aucun" when none is reported).
 */
public class SysGetFirewallVersion extends AbstractMeasureCapability {

	private Logger log = Logger.getLogger(this.getClass().getName());
	private final String FireWallVersion = "FireWallVersion";
	/**
	 * Not reset at the start of execute, so if the lookup throws, the measure carries the previous
	 * run's value, or "" on the first run.
	 */
	private String StrFireWallVersion = "";

	public SysGetFirewallVersion() {
		this.setName("SysGetFirewallVersion");
		this.setDescription("Mesure permettant de retourner la version du Firewall");
	}

	public void execute() {

		log.info("Entering " + getClass().getCanonicalName());

		try {
			// Get the version of the firewall.
			StrFireWallVersion = OperatingSystem.getFirewallVersion().toString();
			if (StrFireWallVersion.equals("")) {
				StrFireWallVersion = "Aucun";
			}

		} catch (Exception e) {
			// Only logged; execution falls through, so the measure below is still added.
			log.severe(e.getMessage());
		}
		getProbe().addMeasureValue(new StringMeasureValue(FireWallVersion, StrFireWallVersion));
		log.info("Exiting " + getClass().getCanonicalName());
	}
}
