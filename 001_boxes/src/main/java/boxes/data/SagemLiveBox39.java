package boxes.data;

import boxes.data.exception.BoxException;
import boxes.data.exception.UnreachableBoxException;

/**
 * Livebox SAGEM with a 3.9 firmware. It is driven as the Swiss 3.9 Livebox
 * (same web interface); it is told by the firmware ranges read from the
 * generic properties under SagemLiveBox39*FirmwareRanges ("min-max,...",
 * compared on the part after the first dot, both bounds included).
 */
public class SagemLiveBox39 extends SagemLiveBoxSwiss39 {

	public SagemLiveBox39(String addr_ip, String username, String password) throws BoxException {
		super(addr_ip, username, password, null);
	}

	@Override
	public String getKindOfLivebox() {
		return "Livebox SAGEM 3.9";
	}

	/**
	 * Throws UnreachableBoxException when the box does not answer at all.
	 */
	public static boolean isSagemLivebox39(String addr_ip) throws BoxException {
		String doc = getDoc("http://" + addr_ip, 200, false);
		if (doc == null) {
			throw new UnreachableBoxException("Unable to reach " + addr_ip);
		}
		SagemMRAUtility.MRADetectionTest(addr_ip, doc, MRADetectionPattern);

		doc = getDoc("http://" + addr_ip + "/get?object=InternetGatewayDevice.DeviceInfo", 200, false);
		if ((doc == null) || (doc.indexOf("Sagem") <= 0)) {
			return false;
		}
		return isInFirmwareRanges(SagemLiveBox39.class, getFirmwareVersion(addr_ip));
	}
}
