package com.orange.probe.system.measure;

import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.rd.maps.lis.trans.st2.network.Network;

import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Mesure permettant de retourner la configuration DNS de la carte réseau ethernet
 */
public class SysGetEthAdapterDNSConf extends AbstractMeasureCapability {
    /**
	 * vecteur de log
	 */
	private Logger log = Logger.getLogger(this.getClass().getName());
    /**
     * Ressource mesuree
     */
    private final String EthAdapterDNSConf = "EthAdapterDNSConf";
    
    /**
     * Valeur de retour
     */
    
    private String AdapterDNSConf = "";

    /**
     * Constructeur
     */
    public SysGetEthAdapterDNSConf() {
    	// Nom de la mesure
    	setName("SysGetEthAdapterDNSConf");
		setDescription("Mesure permettant de retourner la configuration DNS de la carte réseau ethernet");
    }

	/**
	 * Execute the measurement.
	 */
	public void execute() {
		log.info("Entering " + this.getClass().getCanonicalName());
		
		try {
			// The array is published as Arrays.toString text: {"a","b"} gives "[a, b]", an empty
			// array gives "[]" and a null array gives "null".
			String[] ipConfigArray = Network.getEthAdapterDNSConf();
			AdapterDNSConf = Arrays.toString(ipConfigArray);

			log.info("Resultat de " + this.getClass().getCanonicalName() + " = " + AdapterDNSConf);
		}
		catch (Exception e) {
			// On failure "" is published, or the previous run's text, since the field keeps its
			// value.
			log.severe(e.getMessage());
		}
		getProbe().addMeasureValue(new StringMeasureValue(EthAdapterDNSConf, AdapterDNSConf));
		log.info("Exiting " + this.getClass().getCanonicalName());
	}
}
