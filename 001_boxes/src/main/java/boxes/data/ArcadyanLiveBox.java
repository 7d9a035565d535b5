package boxes.data;

import boxes.BoxesPackage;
import boxes.data.exception.BoxException;
import boxes.data.proxyliveboxfactory.LiveBoxFactorySP;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Arcadyan Spanish LiveBox. Like the Spanish Sagem modem, it shows its board and firmware on
 * /info.html; it is told by the name "Arcadyan" on that page and by the firmware
 * ranges read from the generic properties under ArcadyanLiveBox*FirmwareRanges
 * ("min-max,...", compared on the part after the first dot, both bounds
 * included). Its properties are read from config_boxes/arcadyan_<firmware>.properties,
 * else from the newest such file shipped.
 */
public class ArcadyanLiveBox extends LiveBox {

	public ArcadyanLiveBox(String IP, String login, String password) throws BoxException {
		super(IP, login, password, null);
	}

	/**
	 * Installs the basic authentication, then reads the home page with it.
	 */
	public static boolean checkAuthent(String ip, String login, String password) throws BoxException {
		LiveBoxFactorySP.doBasicAuthentication(login, password);
		return LiveBox.getDoc("http://" + ip, 200, false) != null;
	}

	public static boolean isArcadyanLiveBox(String ip) throws BoxException {
		String html = LiveBox.getDoc("http://" + ip + "/info.html", 200, false);
		if (html == null || html.indexOf("Arcadyan") == -1) {
			return false;
		}
		return isInFirmwareRanges(ArcadyanLiveBox.class, getFirmwareVersion(ip));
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
		return "Arcadyan Spanish LiveBox";
	}

	protected String guessConfigFileName() throws BoxException {
		String firmwareVersion = getFirmwareVersion(getActualProperty("IP"));
		defaultPropFileName = getLastSupportedFirmwareVersionConfigFileName();
		return BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME + File.separator + "arcadyan_" + firmwareVersion + ".properties";
	}

	/**
	 * The arcadyan_<firmware>.properties shipped with the newest firmware, compared as the firmware
	 * ranges are (on the part after the first dot), or null when none is.
	 */
	public static String getLastSupportedFirmwareVersionConfigFileName() {
		String last = null;
		String[] fileNames = BoxesPackage.getConfigFileNames("arcadyan_[^.]*\\..*\\.properties");
		for (int i = 0; fileNames != null && i < fileNames.length; i++) {
			if (last == null || fileNames[i].substring(fileNames[i].indexOf('.'), fileNames[i].lastIndexOf('.')).compareTo(last.substring(last.indexOf('.'), last.lastIndexOf('.'))) > 0) {
				last = fileNames[i];
			}
		}
		return last;
	}

	/**
	 * The Wi-Fi schedule read from the box through the property wifiSchedulerEntries:
	 * entries separated by ';', each "day,start,end,active" with start and end in seconds
	 * from midnight and active 1 or 0 (for example "Monday,28800,64800,1"), kept in the box's order.
	 */
	public Set<WifiSchedulerActivationEntry> getWiFiScheduleEntries() throws BoxException {
		String schedule = updateProperty("wifiSchedulerEntries");
		if (schedule == null) {
			return null;
		}
		Set<WifiSchedulerActivationEntry> entries = new LinkedHashSet<WifiSchedulerActivationEntry>();
		String[] allEntries = schedule.split(";");
		for (int i = 0; i < allEntries.length; i++) {
			String[] fields = allEntries[i].split(",");
			if (fields.length == 4) {
				entries.add(new WifiSchedulerActivationEntry(fields[0].trim(), fields[1].trim(), fields[2].trim(), "1".equals(fields[3].trim())));
			}
		}
		return entries;
	}

	public boolean updateInfo() throws BoxException {
		Box.clearHTMLCache();
		readInformations(configurationProperties, configurationProperties.getAllConfigurationProperties(), true);
		return true;
	}
}
