package boxes.data;

import boxes.data.exception.BoxException;

/**
 * Livebox 2 SAGEM Step 1/1.1. It is driven as the Step 2 box (same web
 * interface and login); it is told by its own firmware bounds, read from the
 * generic properties under this class name.
 */
public class SagemLiveBoxV2 extends SagemLiveBoxV2Step2 {

	public SagemLiveBoxV2(String ip, String login, String password) throws BoxException {
		super(ip, login, password, null);
	}

	@Override
	public String getKindOfLivebox() throws BoxException {
		return "Livebox 2 SAGEM Step 1/1.1";
	}

	/**
	 * A Sagem box whose firmware (the part after the first dot) lies inside
	 * SagemLiveBoxV2*FirstFirmwareVersion..LastFirmwareVersion, both included.
	 */
	public static boolean isSagemLiveBoxV2(String ip) throws BoxException {
		String st = LiveBox.getDoc("http://"+ip+"/adslinfo.html", 200, false);
		if(st == null || st.indexOf("Sagem") <= 0) {
			return false;
		}
		String firmwareVersion = getFirmwareVersion(ip);
		String firstVersion = getLiveboxGenericProperties().getProperty(SagemLiveBoxV2.class.getName()+"*FirstFirmwareVersion");
		String lastVersion = getLiveboxGenericProperties().getProperty(SagemLiveBoxV2.class.getName()+"*LastFirmwareVersion");
		if (firmwareVersion == null || firmwareVersion.indexOf('.') == -1 || firstVersion == null || lastVersion == null) {
			return false;
		}
		String firmware = firmwareVersion.substring(firmwareVersion.indexOf('.') + 1);
		return LiveBoxV2Step3.compareVersions(firmware, firstVersion)>=0 && LiveBoxV2Step3.compareVersions(firmware, lastVersion)<=0;
	}
}
