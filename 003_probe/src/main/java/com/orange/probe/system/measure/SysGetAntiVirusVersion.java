/*
 * Reports the antivirus version from OperatingSystem as the AntiVirusVersion measure, using
 * "Aucun" when the returned text is empty.
 */
package com.orange.probe.system.measure;

import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.rd.maps.lis.trans.st2.system.OperatingSystem;

import java.util.logging.Logger;

public class SysGetAntiVirusVersion extends AbstractMeasureCapability {

	// Logger
	private Logger log = Logger.getLogger(this.getClass().getName());

	// Mesure
	private final String AntiVirusVersion = "AntiVirusVersion";

	/**
	 * Keeps its value across runs, so if the lookup throws, the measure repeats the last version
	 * read, or "" on the first run.
	 */
	private String StrAntiVirusVersion = "";

	/**
	 * Constructeur
	 * */
	public SysGetAntiVirusVersion() {
		
		setName("SysGetAntiVirusVersion");
		setDescription("Mesure permettant de retourner la version de l'antivirus");

	}

	@Override
	public void execute() {

		log.info("Entering " + this.getClass().getCanonicalName());
		try {

			// A null return would throw on toString(); the exception is caught and logged, and the
			// held value is reported.
			StrAntiVirusVersion = OperatingSystem.getAntivirusVersion()
					.toString();
			if (StrAntiVirusVersion.equals("")) {
				StrAntiVirusVersion = "Aucun";
			}
		} catch (Exception e) {
			log.severe(e.getMessage());
		}
		getProbe().addMeasureValue(
				new StringMeasureValue(AntiVirusVersion, StrAntiVirusVersion));

		log.info("Exiting " + this.getClass().getCanonicalName());
	}
}
