/*
 * Publishes the Ethernet adapter status reported by Network.getEthAdapterStatus as the string
 * measure EthAdapterStatus.
 */
package com.orange.probe.system.measure;

import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.rd.maps.lis.trans.st2.network.INetwork;
import com.orange.rd.maps.lis.trans.st2.network.Network;

import java.util.logging.Logger;

/**
 * Mesure permettant de retourner l'état de la carte Ethernet
 */
public class SysGetEthAdapterStatus extends AbstractMeasureCapability {
    /**
	 * vecteur de log
	 */
	private Logger log = Logger.getLogger(this.getClass().getName());
    
	/**
     * Ressource mesuree
     */
    private final String EthAdapterStatus = "EthAdapterStatus";
    
    /**
     * Valeur de retour
     */
    private String adapterStatus = INetwork.AdapterStatus.ADAPTER_NOT_FOUND.toString();
    
    /**
     * Constructeur
     */
    public SysGetEthAdapterStatus() {
    	// Nom de la mesure
    	setName("SysGetEthAdapterStatus");
		setDescription("Mesure permettant de retourner l'état de la carte Ethernet");
    }

	/**
	 * Execute the measurement.
	 */
	public void execute() {
		log.info("Entering " + this.getClass().getCanonicalName());
		
		try {
			// Until a call succeeds, the value is the text of ADAPTER_NOT_FOUND. If the call
			// throws, the value already held is published instead.
			adapterStatus = Network.getEthAdapterStatus().toString();
			log.info(adapterStatus);
		}
		catch (Exception e) {
			log.severe(e.getMessage());
		}
		// This sits outside the try block, so a status is always added, even when the lookup
		// failed.
		getProbe().addMeasureValue(new StringMeasureValue(EthAdapterStatus, adapterStatus));
		log.info("Exiting " + this.getClass().getCanonicalName());
	}	        
}
