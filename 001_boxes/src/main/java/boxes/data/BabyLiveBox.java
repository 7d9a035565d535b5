package boxes.data;

import boxes.BoxesPackage;
import boxes.data.exception.BoxException;
import boxes.data.proxyliveboxfactory.LiveBoxFactoryCH;
import boxes.utils.RegExpUtils;

import java.io.File;

/**
 * Baby LiveBox ZyXEL (Switzerland). Like the Swiss Sagem Livebox, it shows its
 * device information on /get?object=InternetGatewayDevice.DeviceInfo; it is
 * told by the name "ZyXEL" on that page and by the firmware ranges read from
 * the generic properties under BabyLiveBox*FirmwareRanges ("min-max,...",
 * compared on the part after the first dot, both bounds included). Its
 * properties are read from config_boxes/zyxel_<firmware>.properties, else
 * config_boxes/zyxel.properties.
 */
public class BabyLiveBox extends LiveBox {

	public BabyLiveBox(String IP, String login, String password) throws BoxException {
		super(IP, login, password, null);
	}

	/**
	 * Installs the basic authentication, then reads the home page with it.
	 */
	public static boolean checkAuthent(String ip, String login, String password) throws BoxException {
		LiveBoxFactoryCH.doBasicAuthentication(login, password);
		return LiveBox.getDoc("http://" + ip, 200, false) != null;
	}

	public static boolean isBabyLiveBox(String ip) throws BoxException {
		String doc = LiveBox.getDoc("http://" + ip + "/get?object=InternetGatewayDevice.DeviceInfo", 200, false);
		if (doc == null || doc.indexOf("ZyXEL") == -1) {
			return false;
		}
		return isInFirmwareRanges(BabyLiveBox.class, getFirmwareVersion(ip));
	}

	/**
	 * The ModemFirmwareVersion of the device information page, or null.
	 */
	public static String getFirmwareVersion(String ip) throws BoxException {
		String doc = LiveBox.getDoc("http://" + ip + "/get?object=InternetGatewayDevice.DeviceInfo", 200, true);
		String version = RegExpUtils.extract(".*<ModemFirmwareVersion>(.*)</ModemFirmwareVersion>.*", doc == null ? "" : doc, 1);
		return version == null ? null : version.trim();
	}

	public String getFirmwareVersion() throws BoxException {
		return getFirmwareVersion(getActualProperty("IP"));
	}

	public String getKindOfLivebox() {
		return "Baby LiveBox ZyXEL SWISS";
	}

	protected String guessConfigFileName() throws BoxException {
		String firmwareVersion = getFirmwareVersion(getActualProperty("IP"));
		defaultPropFileName = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME + File.separator + "zyxel.properties";
		return BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME + File.separator + "zyxel_" + firmwareVersion + ".properties";
	}

	public boolean updateInfo() throws BoxException {
		Box.clearHTMLCache();
		properties.setProperty("IDVendorModem", "ZyXEL");
		readInformations(configurationProperties, configurationProperties.getAllConfigurationProperties(), true);
		return true;
	}
}
