/*
 * Reports the antivirus name from OperatingSystem as the AntiVirusName measure, substituting
 * "Aucun" when the name is empty.
 */
package com.orange.probe.system.measure;

import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.rd.maps.lis.trans.st2.system.OperatingSystem;

import java.util.logging.Logger;

public class SysGetAntiVirusName extends AbstractMeasureCapability {

	// Logger
	private Logger log = Logger.getLogger(this.getClass().getName());

	// Mesure
	private final String AntiVirusName = "AntiVirusName";

	/**
	 * Keeps its value across runs, so if the lookup throws, the measure repeats the last name
	 * read, or "" on the first run.
	 */
	private String StrAntiVirusName = "";

	
	/**
	 * Constructeur
	 * */
	public SysGetAntiVirusName() {
		setName("SysGetAntiVirusName");
		setDescription(" Mesure permettant de retourner le nom de l'antivirus");

	}

	@Override
	public void execute() {

		log.info("Entering " + this.getClass().getCanonicalName());
		try {

			StrAntiVirusName = OperatingSystem.getAntivirusName().toString();
			if (StrAntiVirusName.equals(""))
				StrAntiVirusName = "Aucun";
		} catch (Exception e) {
			log.severe(e.getMessage());
		}
		// Added even after a failure, so the measure is always present.
		getProbe().addMeasureValue(
				new StringMeasureValue(AntiVirusName, StrAntiVirusName));

		log.info("Exiting " + this.getClass().getCanonicalName());
	}

}
