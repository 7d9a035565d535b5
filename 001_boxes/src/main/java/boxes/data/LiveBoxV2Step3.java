package boxes.data;

import java.math.BigInteger;

import boxes.data.exception.BoxException;

/**
 * Livebox 2 Step 3. It is driven as the Step 2 box (same web interface and
 * login); it is told by its own firmware bounds, read from the generic
 * properties under this class name.
 */
public class LiveBoxV2Step3 extends SagemLiveBoxV2Step2 {

	public LiveBoxV2Step3(String ip, String login, String password) throws BoxException {
		super(ip, login, password, null);
	}

	@Override
	public String getKindOfLivebox() throws BoxException {
		return "Livebox 2 Step 3";
	}

	/**
	 * A Sagem box whose firmware (the part after the first dot) lies inside
	 * LiveBoxV2Step3*FirstFirmwareVersion..LastFirmwareVersion, both included.
	 * The credentials are not needed to read these pages.
	 */
	public static boolean isLiveBoxV2Step3(String ip, String login, String password) throws BoxException {
		String st = LiveBox.getDoc("http://"+ip+"/adslinfo.html", 200, false);
		if(st == null || st.indexOf("Sagem") <= 0) {
			return false;
		}
		String firmwareVersion = getFirmwareVersion(ip);
		String firstVersion = getLiveboxGenericProperties().getProperty(LiveBoxV2Step3.class.getName()+"*FirstFirmwareVersion");
		String lastVersion = getLiveboxGenericProperties().getProperty(LiveBoxV2Step3.class.getName()+"*LastFirmwareVersion");
		if (firmwareVersion == null || firmwareVersion.indexOf('.') == -1 || firstVersion == null || lastVersion == null) {
			return false;
		}
		String firmware = firmwareVersion.substring(firmwareVersion.indexOf('.') + 1);
		return compareVersions(firmware, firstVersion)>=0 && compareVersions(firmware, lastVersion)<=0;
	}

	static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.min(pa.length, pb.length); i++) {
			int c;
			if (pa[i].matches("\\d+") && pb[i].matches("\\d+")) {
				c = new BigInteger(pa[i]).compareTo(new BigInteger(pb[i]));
			} else {
				c = pa[i].compareTo(pb[i]);
			}
			if (c != 0) {
				return c;
			}
		}
		return pa.length - pb.length;
	}
}
