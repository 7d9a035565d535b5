package com.orange.rd.maps.lis.trans.st2.network;

import com.orange.rd.maps.lis.trans.st2.util.FormatChecker;

import org.apache.log4j.Logger;

/**
 * Address, mask and gateway are either all empty or the address has passed FormatChecker.
 */
public class IpConfig {
	// Attributs de classe
	static Logger logger;

	static {
		logger = Logger.getLogger(IpConfig.class); 
	}

	// Attributs d'instance
	private String address, mask, gateway;
	
	/**
	 * Constructeur sans arguments
	 * Instancie un objet IpConfig avec des chaines vides.
	 * C'est un IpConfig vide.
	 */
	public IpConfig() throws BadIpConfigException {
		// Goes straight to the all-empty branch, so it never throws in practice.
		this.instanciateIpConfig("", "", "");
	}
	
	/**
	 * Constructeur avec arguments
	 * Instancie un objet IpConfig en vérifiant le format des IP.
	 * Les valeurs passées peuvent être vides, string vide.
	 * 
	 * @param address
	 * 		Chaine de caractères comprises entre 0 et 255 : la chaine doit être au format xxx.xxx.xxx.xxx
	 * @param mask
	 * 		Chaine de caractères comprises entre 0 et 255 : la chaine doit être au format xxx.xxx.xxx.xxx
	 * @param gateway
	 * 		Chaine de caractères comprises entre 0 et 255 : la chaine doit être au format xxx.xxx.xxx.xxx
	 */
	public IpConfig(String address, String mask, String gateway) throws BadIpConfigException {
		// Every argument must be non-null because trim() is called on it, and surrounding spaces
		// never reach validation.
		this.instanciateIpConfig(address.trim(), mask.trim(), gateway.trim());
	}
	
	/**
	 * Assignation effective des valeurs de l'objet IpConfig
	 * - Les valeurs d'adresses peuvent être vides.
	 * - Si l'adresse ou la passerelle renseignées ne sont pas de format valide alors une exception BadIpConfigException est déclenchée.
	 * 
	 * @param address
	 * 		Chaine de caractères comprises entre 0 et 255 : la chaine doit être au format xxx.xxx.xxx.xxx
	 * @param mask
	 * 		Chaine de caractères comprises entre 0 et 255 : la chaine doit être au format xxx.xxx.xxx.xxx
	 * @param gateway
	 * 		Chaine de caractères comprises entre 0 et 255 : la chaine doit être au format xxx.xxx.xxx.xxx
	 */
	private void instanciateIpConfig(String address, String mask, String gateway) throws BadIpConfigException {
		// All three empty is the only accepted way to leave the address blank.
		if (address.isEmpty() && mask.isEmpty() && gateway.isEmpty()) {
			this.address = "";
			this.mask = "";
			this.gateway = "";
			if (logger.isDebugEnabled()) {
				logger.debug("instanciateIpConfig OUT : address, mask, gateway are empty strings");
			}
		} else {
			// vérifie le format des 3 parties
			boolean bAddressValid, bMaskValid, bGatewayValid;
			bAddressValid = FormatChecker.validateIPAddressFormat(address);
			bMaskValid = FormatChecker.validateIPAddressFormat(mask);
			bGatewayValid = FormatChecker.validateIPAddressFormat(gateway);
			
			if (logger.isDebugEnabled()) {
				logger.debug("instanciateIpConfig : bAddressValid:" + bAddressValid + ", bMaskValid:" + bMaskValid + ", bGatewayValid:" + bGatewayValid);
			}

			// The mask is stored as given, so a mask failing the format check does not block
			// construction.
			if ( bAddressValid ) {
				this.address = address;
				this.mask = mask;
				
				if ( gateway.isEmpty() || bGatewayValid ) {
					this.gateway = gateway;
				} else {
					throw(new BadIpConfigException("Bad Gateway (" + gateway + ")"));
				}
				
				if (logger.isDebugEnabled()) {
					logger.debug("instanciateIpConfig OUT : address, mask, gateway are OK");
				}
			} else {
				if ( !bAddressValid ) {
					throw(new BadIpConfigException("Bad IpAddress (" + address + ")"));
				}
				if ( !bMaskValid ) {
					logger.warn("Bad Mask ? (" + mask +")");
				}
			}
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return ("IpConfig [address=" + this.address +
			", gateway=" + this.gateway + 
			", mask=" + this.mask + "]");
	}

	/**
	 * Each entry is prefixed with a newline, and an empty array gives "". A null array or element
	 * throws NullPointerException.
	 */
	public static String IpConfigArraytoString(IpConfig[] ipConfigArray) {
		StringBuffer sb = new StringBuffer("");

		for (IpConfig ipConfig : ipConfigArray ) {
			sb.append("\n" + ipConfig.toString());
		}
		
		return sb.toString();		
	}
	
	public String getAddress() {
		return address;
	}

	public String getMask() {
		return mask;
	}

	public String getGateway() {
		return gateway;
	}
}
