package boxes.data;

import boxes.data.exception.BoxException;

/**
 * Livebox SAGEM with a 3.10 firmware. It is driven as the Polish 3.10
 * Livebox, which already reads its settings under this class name
 * (SagemLiveBox310*FirmwareRanges, FirstPageAfterResetPattern, ...).
 */
public class SagemLiveBox310 extends SagemLiveBoxPolish310 {

	public SagemLiveBox310(String pIP, String pLogin, String pPassword) throws BoxException {
		super(pIP, pLogin, pPassword, null);
	}

	/**
	 * A Sagem box whose firmware lies in SagemLiveBox310*FirmwareRanges.
	 */
	public static boolean isSagemLivebox310(String pIP, String pLogin, String pPassword) throws BoxException {
		return isSagemLiveboxPolish310(pIP, pLogin, pPassword);
	}

	/**
	 * Logs in with the MD5 of the password and the challenge of the page.
	 */
	public static boolean checkAuthent(String pIP, String pLogin, String pPassword) throws BoxException {
		return checkAuthentPolish310(pIP, pLogin, pPassword);
	}
}
