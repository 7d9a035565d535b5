package boxes.data;

import boxes.data.exception.BoxException;

/**
 * Livebox 2 SAGEM Step 2 with a firmware after 6813B0. It is driven as the
 * Step 2 box; only the firmware bounds that identify it differ, read from the
 * generic properties under this class name.
 */
public class SagemLiveBoxV2Step2bis extends SagemLiveBoxV2Step2 {

	public SagemLiveBoxV2Step2bis(String ip, String login, String password) throws BoxException {
		this(ip, login, password, null);
	}

	protected SagemLiveBoxV2Step2bis(String ip, String login, String password, String configFileName)
	throws BoxException {
		super(ip, login, password, configFileName);
	}

	@Override
	public String getKindOfLivebox() throws BoxException {
		return "Livebox 2 SAGEM Step 2 (after 6813B0)";
	}

	public static boolean isASuchLivebox(String ip) throws BoxException {
		String st = LiveBox.getDoc("http://"+ip+"/adslinfo.html", 200, false);
		if(st == null || st.indexOf("Sagem") <= 0) {
			return false;
		}
		String firmwareVersion = getFirmwareVersion(ip);
		if (firmwareVersion == null || firmwareVersion.indexOf('.') == -1) {
			return false;
		}
		String firmware = firmwareVersion.substring(firmwareVersion.indexOf('.') + 1);
		String firstVersion = getLiveboxGenericProperties().getProperty(SagemLiveBoxV2Step2bis.class.getName()+"*FirstFirmwareVersion");
		String lastVersion = getLiveboxGenericProperties().getProperty(SagemLiveBoxV2Step2bis.class.getName()+"*LastFirmwareVersion");
		if (firstVersion == null || lastVersion == null) {
			return false;
		}
		return LiveBoxV2Step3.compareVersions(firmware, firstVersion)>=0 && LiveBoxV2Step3.compareVersions(firmware, lastVersion)<=0;
	}
}
