package boxes.data;

import boxes.BoxesPackage;
import boxes.data.exception.BoxException;
import boxes.data.proxyliveboxfactory.LiveBoxFactorySP;

import java.io.File;

/**
 * Astoria Yacom Spanish adopted LiveBox. Like the Spanish Sagem modem, it shows its board and firmware on
 * /info.html; it is told by the name "Astoria" on that page and by the firmware
 * ranges read from the generic properties under AstoriaYacomAdoptedLiveBox*FirmwareRanges
 * ("min-max,...", compared on the part after the first dot, both bounds
 * included). Its properties are read from config_boxes/astoria_<firmware>.properties,
 * else config_boxes/astoria.properties.
 */
public class AstoriaYacomAdoptedLiveBox extends LiveBox {

	public AstoriaYacomAdoptedLiveBox(String IP, String login, String password) throws BoxException {
		super(IP, login, password, null);
	}

	/**
	 * Installs the basic authentication, then reads the home page with it.
	 */
	public static boolean checkAuthent(String ip, String login, String password) throws BoxException {
		LiveBoxFactorySP.doBasicAuthentication(login, password);
		return LiveBox.getDoc("http://" + ip, 200, false) != null;
	}

	public static boolean isAstoriaYacomAdoptedLiveBox(String ip) throws BoxException {
		String html = LiveBox.getDoc("http://" + ip + "/info.html", 200, false);
		if (html == null || html.indexOf("Astoria") == -1) {
			return false;
		}
		return isInFirmwareRanges(AstoriaYacomAdoptedLiveBox.class, getFirmwareVersion(ip));
	}

	/**
	 * The software version shown on /info.html, read as for the Spanish Sagem modem.
	 */
	public static String getFirmwareVersion(String ip) throws BoxException {
		return Fast2604.getFirmwareVersion(ip);
	}

	public String getFirmwareVersion() throws BoxException {
		return getFirmwareVersion(getActualProperty("IP"));
	}

	public String getKindOfLivebox() throws BoxException {
		return "Astoria Yacom Spanish adopted LiveBox";
	}

	protected String guessConfigFileName() throws BoxException {
		String firmwareVersion = getFirmwareVersion(getActualProperty("IP"));
		defaultPropFileName = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME + File.separator + "astoria.properties";
		return BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME + File.separator + "astoria_" + firmwareVersion + ".properties";
	}

	public boolean updateInfo() throws BoxException {
		Box.clearHTMLCache();
		readInformations(configurationProperties, configurationProperties.getAllConfigurationProperties(), true);
		return true;
	}
}
