package boxes.data;

import boxes.data.exception.BoxException;

/**
 * Livebox SAGEM PRO V2 (A5). It is driven as the A6 box; its generic
 * properties are read under this class name (the A6, A7 and Spain models
 * share its country settings).
 */
public class SagemLiveBoxProV2 extends SagemLiveBoxProV2A6 {

	public SagemLiveBoxProV2(String ip, String login, String password) throws BoxException {
		this(ip, login, password, null);
	}

	protected SagemLiveBoxProV2(String ip, String login, String password, String configFileName)
	throws BoxException {
		super(ip, login, password, configFileName);
	}

	@Override
	public String getKindOfLivebox() throws BoxException {
		return "Livebox SAGEM PRO V2 A5";
	}

	/**
	 * A Sagem box whose firmware (the part after the first dot) lies inside
	 * SagemLiveBoxProV2*FirstFirmwareVersion..LastFirmwareVersion, both inclusive.
	 */
	public static boolean isSagemProV2Livebox(String ip) throws BoxException {
		String doc = LiveBox.getDoc("http://" + ip + "/adslinfo.html", 200, false);
		if (doc == null || doc.indexOf("Sagem") <= 0) {
			return false;
		}
		String firmwareVersion = getFirmwareVersion(ip);
		if (firmwareVersion == null || firmwareVersion.indexOf('.') == -1) {
			return false;
		}
		String firmware = firmwareVersion.substring(firmwareVersion.indexOf('.') + 1);
		String first = getLiveboxGenericProperties().getProperty(SagemLiveBoxProV2.class.getName() + "*FirstFirmwareVersion");
		String last = getLiveboxGenericProperties().getProperty(SagemLiveBoxProV2.class.getName() + "*LastFirmwareVersion");
		if (first == null || last == null) {
			return false;
		}
		return firmware.compareTo(first) >= 0 && firmware.compareTo(last) <= 0;
	}
}
