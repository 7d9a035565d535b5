package com.orange.probe.system.measure;

import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.rd.maps.lis.trans.st2.network.IpConfig;
import com.orange.rd.maps.lis.trans.st2.network.Network;

import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Mesure permettant de retourner la configuration de l'IP de la carte réseau ethernet
 */
public class SysGetEthAdapterIPConf extends AbstractMeasureCapability {
    /**
	 * vecteur de log
	 */
	private Logger log = Logger.getLogger(this.getClass().getName());
    /**
     * Ressource mesuree
     */
    private final String EthAdapterIPConf = "EthAdapterIPConf";
    
    /**
     * Ressource mesuree
     */
    private final String AdapterGateway = "AdapterGateway";
    
    /**
     * Valeur de retour
     */
    
    private String AdapterIPConf = "";
    
    /**
     * Valeur de retour
     */
    private String gateway = "";

    /**
     * Constructeur
     */
    public SysGetEthAdapterIPConf() {
    	// Nom de la mesure
    	setName("SysGetEthAdapterIPConf");
		setDescription("Mesure permettant de retourner la configuration de l'IP Fixe de la carte réseau ethernet");
    }

	/**
	 * Execute the measurement.
	 */
	public void execute() {
		log.info("Entering " + this.getClass().getCanonicalName());
		
		try {
			IpConfig[] ipConfigArray = Network.getEthAdapterIPConf();
			// This is assigned before the gateway read, so an empty array still publishes "[]" for
			// EthAdapterIPConf, and AdapterGateway is then published as an empty string.
			AdapterIPConf = Arrays.toString(ipConfigArray);
			// Only the first adapter's gateway is reported.
			gateway = ipConfigArray.length > 0 ? ipConfigArray[0].getGateway() : "";
			
			log.info("Resultat = " + AdapterIPConf);
			log.info("Gateway : " + gateway);
		}
		catch (Exception e) {
			log.severe(e.getMessage());
		}
		getProbe().addMeasureValue(new StringMeasureValue(EthAdapterIPConf, AdapterIPConf));
		getProbe().addMeasureValue(new StringMeasureValue(AdapterGateway, gateway));
		log.info("Exiting " + this.getClass().getCanonicalName());
	}
}
