/*
 * Takes a text listing of visible Wi-Fi networks and an SSID, and derives that SSID's security
 * mode as two string measures, encryption and chiffrement. As a side effect it stores
 * per-access-point channel and signal data in the WifiDataUtil singleton. execute first isolates
 * the block of text for the SSID, then walks every line to build SsidChPow entries, then
 * classifies the block by searching it for WEP, WPA and TKIP markers. Errors are logged, and the
 * measures then fall back to open and none.
 */
package com.orange.probe.system.measure;

import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.probe.parameter.ParameterDescription;
import com.orange.probe.util.SsidChPow;
import com.orange.probe.util.WifiDataUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Mesure permettant de retourner les caracteristiques de securite associees a un SSID particulier.
 */
public class SysGetDataNetworkFromSSID extends AbstractMeasureCapability{
    /**
	 * vecteur de log
	 */
	private Logger log = Logger.getLogger(this.getClass().getName());
	/**
	 * parametre
	 */
    private String SSID = "SSID";
    /**
	 * parametre
	 */
    private String NETWORKS = "NETWORKS";

    /**
     * Constructeur
     */
    public SysGetDataNetworkFromSSID() {
    	setName("SysGetDataNetworkFromSSID");
    	addParameterDescription(new ParameterDescription(SSID,"ssid du reseau"));
    	addParameterDescription(new ParameterDescription(NETWORKS,"liste des reseaux"));
    }

	/**
	 * Execute la mesure.
	 */
	@Override
	public void execute() {
		log.info("Execute " + this.getClass().getName());
		String ssid = getProbe().getParameter(SSID).toString();
		String networks = getProbe().getParameter(NETWORKS).toString();
		String encryption = "";
		String chiffrement = "";
		int indexSSID = 0;
		int indexFin = 0;
		String ssidData = "";

		if (networks != null) {
			try {
				indexSSID = networks.indexOf(ssid);
				// This skips matches that are only part of a longer name or that do not sit after
				// a colon. For example, with ssid "Box", the line "SSID 1 : Box-5G" is passed over
				// and "SSID 2 : Box" is kept. An empty ssid keeps the first index, 0.
				while (indexSSID != -1 && ssid.length() > 0 && !estNomEntier(networks, indexSSID, ssid.length()))
					indexSSID = networks.indexOf(ssid, indexSSID + 1);
				if (indexSSID != -1) {
					indexFin = indexSSID;
					String os = System.getProperty("os.name");
					String sp = System.getProperty("sun.os.patch.level");
					// Where the block ends depends on the platform. On Windows XP SP3 it runs up
					// to the next line starting with "Network"; elsewhere it runs up to the next
					// "SSID" from the match. In both cases it falls back to the end of the text.
					if (os.equals("Windows XP") && sp.equals("Service Pack 3")) {
						indexFin = networks.indexOf("\nNetwork", indexSSID);
						if (indexFin == -1)
							indexFin = networks.length();
					} else {
						indexFin = networks.indexOf("SSID", indexSSID);
						if (indexFin == -1)
							indexFin = networks.length();
					}
					ssidData = networks.substring(indexSSID, indexFin);
				}
				// Les points d'acces mesures pour SysGetBestWifiChannel : Signal en % (0..100 pour
				// -100..-50 dBm) puis Canal de chaque BSSID ; le premier du SSID teste est la borne.
				ArrayList<SsidChPow> mesures = new ArrayList<SsidChPow>();
				SsidChPow borne = null;
				String nom = "";
				int signal = 0;
				// Each Channel or Canal line closes one access point, paired with the latest SSID
				// name and Signal value seen above it. For example, 80 % gives 80/2 - 100 = -60.
				// The first point whose name equals ssid becomes borne and is kept out of mesures.
				for (String ligne : networks.split("\n")) {
					String[] champ = ligne.split(":", 2);
					String cle = champ[0].trim();
					// Lines without a colon are ignored. Splitting with a limit of 2 keeps any
					// later colons inside the value.
					if (champ.length < 2)
						continue;
					if (cle.startsWith("SSID"))
						nom = champ[1].trim();
					else if (cle.equals("Signal"))
						signal = Integer.parseInt(champ[1].replaceAll("\\D", ""));
					else if (cle.equals("Channel") || cle.equals("Canal")) {
						SsidChPow ap = new SsidChPow(nom, Integer.parseInt(champ[1].trim()), signal / 2.0 - 100);
						if (borne == null && ap.getSsid().equals(ssid))
							borne = ap;
						else
							mesures.add(ap);
					}
				}
				// The singleton is updated only when the whole scan succeeded. borne is null when
				// no access point matched ssid.
				WifiDataUtil.getInstance().setMesuresWifi(mesures);
				WifiDataUtil.getInstance().setBorneWifi(borne);
			} catch (Exception e) {
				log.severe(e.getMessage());
			}
		}

		chiffrement = "none";
		encryption = "open";

		// The checks run in this order, so WEP wins over any WPA marker, and "WPA-" or "WPA -" is
		// tested before "WPA2". TKIP anywhere in the block overrides AES.
		if (ssidData.contains("WEP")) {
			encryption = "open";
			chiffrement = "WEP";
		} else if (ssidData.contains("WPA-") | ssidData.contains("WPA -")) {
			encryption = "WPAPSK";
			chiffrement = "AES";
			if (ssidData.contains("TKIP")) {
				chiffrement = "TKIP";
			}
		} else if (ssidData.contains("WPA2")) {
			encryption = "WPA2PSK";
			chiffrement = "AES";
			if (ssidData.contains("TKIP")) {
				chiffrement = "TKIP";
			}
		}

		log.info("[encryption=" + encryption + "][chiffrement=" + chiffrement
				+ "]");

		getProbe().addMeasureValue(new StringMeasureValue("encryption", encryption));
		getProbe().addMeasureValue(new StringMeasureValue("chiffrement", chiffrement));
		log.info("Exiting");
	}

	/**
	 * Indique si le texte trouve a cette position est la valeur entiere d'une ligne "cle : valeur".
	 */
	private static boolean estNomEntier(String texte, int debut, int longueur) {
		int ligne = texte.lastIndexOf('\n', debut - 1) + 1;
		int fin = texte.indexOf('\n', debut + longueur);
		if (fin == -1)
			fin = texte.length();
		return texte.substring(ligne, debut).trim().endsWith(":")
				&& texte.substring(debut + longueur, fin).trim().isEmpty();
	}
}
