package com.orange.probe.system.measure;

import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.rd.maps.lis.trans.st2.network.Network;

import java.util.logging.Logger;

/**
 * Mesure permettant de retourner l'adresse MAC de la carte réseau ethernet
 */
public class SysGetEthMacAddress extends AbstractMeasureCapability {
    /**
	 * vecteur de log
	 */
	private Logger log = Logger.getLogger(this.getClass().getName());
    /**
     * Ressource mesuree
     */
    private final String EthMacAddress = "EthMacAddress";
    /**
     * Valeur de retour
     */
    private String MacAddress = "";
    /**
     * Constructeur
     */
    public SysGetEthMacAddress() {
    	// Nom de la mesure
    	setName("SysGetEthMacAddress");
		setDescription("Mesure permettant de retourner l'adresse MAC de la Carte Ethernet");
    }
	/**
	 * Execute the measurement.
	 */
	public void execute() {
		log.info("Entering " + this.getClass().getCanonicalName());

		try {
			// The returned string is published as is. On an exception, "" is sent on the first
			// run, or the previous address afterwards, since the field keeps its value.
			MacAddress = Network.getEthMacAddress();
			log.info("Resultat de " + this.getClass().getCanonicalName() + " = " + MacAddress);
		}
		catch (Exception e) {
			log.severe(e.getMessage());
		}
		getProbe().addMeasureValue(new StringMeasureValue(EthMacAddress, MacAddress));
		log.info("Exiting " + this.getClass().getCanonicalName());
	}

}
