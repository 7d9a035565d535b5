package boxes.data;

import boxes.data.exception.BoxException;

/**
 * Livebox SAGEM of the AMEA countries. It is driven as the Sagem Livebox; it
 * is told by the firmware ranges read from the generic properties under
 * SagemLiveBoxAMEA*FirmwareRanges ("min-max,...", compared on the part after
 * the first dot, both bounds included).
 */
public class SagemLiveBoxAMEA extends SagemLiveBox {

	public SagemLiveBoxAMEA(String live_IP, String login, String password) throws BoxException {
		super(live_IP, login, password, null);
	}

	@Override
	public String getKindOfLivebox() {
		return "Livebox AMEA SAGEM";
	}

	public static boolean isSagemLiveboxAMEA(String live_IP) throws BoxException {
		String doc = getDoc("http://" + live_IP + "/get?object=InternetGatewayDevice.DeviceInfo", 200, false);
		if (doc == null || doc.indexOf("Sagem") <= 0) {
			return false;
		}
		SagemMRAUtility.MRADetectionTest(live_IP, doc, MRADetectionPattern);
		return isInFirmwareRanges(SagemLiveBoxAMEA.class, getFirmwareVersion(live_IP));
	}
}
