package boxes.data;

import boxes.data.exception.BoxException;
import boxes.utils.RegExpUtils;

/**
 * Livebox INVENTEL with a 3.10 or 3.11 firmware. It is driven as the Inventel
 * Livebox; the firmware bounds of each generation are read from the generic
 * properties: InventelLiveBox310*FirstFirmwareVersion and LastFirmwareVersion
 * for 3.10, the same keys ending with 311 for 3.11 (dot-separated numbers,
 * compared number by number, both bounds included).
 */
public class InventelLiveBox310 extends InventelLiveBox {

	public InventelLiveBox310(String IP, String login, String password) throws BoxException {
		super(IP, login, password, null);
	}

	public String getKindOfLivebox() {
		String version = null;
		try {
			version = getFirmwareVersion();
		} catch (BoxException e) {
		}
		return isInRange(version, "311") ? "Livebox INVENTEL 3.11" : "Livebox INVENTEL 3.10";
	}

	public static boolean isInventelLiveBox310(String IP) throws BoxException {
		return isInventelLivebox(IP) && isInRange(getFirmwareVersion(IP), "");
	}

	public static boolean isInventelLiveBox311(String IP) throws BoxException {
		return isInventelLivebox(IP) && isInRange(getFirmwareVersion(IP), "311");
	}

	/**
	 * @param firmwareVersion as read by getFirmwareVersion, e.g. "v3.10.4-sip-fr"
	 * @param suffix the suffix of the bound keys
	 */
	private static boolean isInRange(String firmwareVersion, String suffix) {
		String version = RegExpUtils.extract("v?([0-9]+(?:\\.[0-9]+)*).*", firmwareVersion == null ? "" : firmwareVersion, 1);
		String first = getLiveboxGenericProperties().getProperty(InventelLiveBox310.class.getName() + "*FirstFirmwareVersion" + suffix);
		String last = getLiveboxGenericProperties().getProperty(InventelLiveBox310.class.getName() + "*LastFirmwareVersion" + suffix);
		if (version == null || first == null || last == null) {
			return false;
		}
		// the bounds come first, and may not have more numbers than the version
		int n = version.split("\\.").length;
		if (first.trim().split("\\.").length > n || last.trim().split("\\.").length > n) {
			return false;
		}
		return compareFirmwareVersion(first.trim(), version) <= 0 && compareFirmwareVersion(last.trim(), version) >= 0;
	}
}
