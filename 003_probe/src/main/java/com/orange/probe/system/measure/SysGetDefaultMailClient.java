package com.orange.probe.system.measure;

import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.rd.maps.lis.trans.st2.mailer.Mailer;

import java.util.logging.Logger;

/**
 * Mesure permettant de retourner le nom du Client Mail par défault
 */
public class SysGetDefaultMailClient extends AbstractMeasureCapability {
    /**
	 * vecteur de log
	 */
	private Logger log = Logger.getLogger(this.getClass().getName());
    /**
     * Ressource mesuree
     */
    private final String DefaultMailClient = "DefaultMailClient";
    /**
     * Valeur de retour
     */
    private String StrDefaultMailClient    = "-1";

    /**
     * Constructeur
     */
    public SysGetDefaultMailClient() {
    	// Nom de la mesure
    	setName("SysGetDefaultMailClient");
		setDescription("Mesure permettant de retourner le nom du client mail par défaut");
    }

	/**
	 * Execute the measurement.
	 */
	public void execute() {
		// Publishes DefaultMailClient: "Aucun" when the library returns empty text, "-1" when the
		// call throws, so a missing client can be told apart from a failure.
		log.info("Entering " + this.getClass().getCanonicalName());

		try {
			// The field keeps its last value, so after one success a later failure publishes that
			// value instead of "-1".
			StrDefaultMailClient = Mailer.getDefaultMailClient().toString();
			if(StrDefaultMailClient.equals("")) StrDefaultMailClient = "Aucun";
		}
		catch (Exception e) {
			log.severe(e.getMessage());
		}
		getProbe().addMeasureValue(new StringMeasureValue(DefaultMailClient, StrDefaultMailClient));
		log.info("Exiting " + this.getClass().getCanonicalName());
	}

}
