package com.orange.probe.system.measure;

import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.rd.maps.lis.trans.st2.network.Network;

import java.util.logging.Logger;

/**
 * Mesure permettant de retourner l'état de la carte Ethernet
 */
public class SysGetEthConnectionStatus extends AbstractMeasureCapability {
    /**
	 * vecteur de log
	 */
	private Logger log = Logger.getLogger(this.getClass().getName());
    /**
     * Ressource mesuree
     */
    private final String EthConnectionStatus = "EthConnectionStatus";
    /**
     * Valeur de retour
     */
    private String ConnectionStatus    = "false";

    /**
     * Constructeur
     */
    public SysGetEthConnectionStatus() {
    	// Nom de la mesure
    	setName("SysGetEthConnectionStatus");
		setDescription("Mesure permettant de retourner l'état de la carte Ethernet");
    }

	/**
	 * Execute the measurement.
	 */
	public void execute() {
		log.info("Entering " + this.getClass().getCanonicalName());

		try {
			// Concatenating with "" turns whatever is returned into text, and a null reference
			// would give "null". If the call throws, "false" or the previous run's value is
			// published.
			ConnectionStatus = Network.getEthAdapterConnectionState()+"";
		}
		catch (Exception e) {
			log.severe(e.getMessage());
		}
		getProbe().addMeasureValue(new StringMeasureValue(EthConnectionStatus, ConnectionStatus));
		log.info("Exiting " + this.getClass().getCanonicalName());
	}
}
