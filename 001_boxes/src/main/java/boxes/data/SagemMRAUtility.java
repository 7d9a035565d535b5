/*
 * Detects a Sagem box answering with an MRA page and turns that into an exception that carries a
 * box object. MRADetectionTest matches the server text against a caller's pattern, classifies the
 * box through getKindOfLivebox_fromMRA, fetches the box's root page and pulls a version token from
 * it with getMRAfromPage, then throws OnRescueFirmwareException. Both classifiers run the same
 * tests in the same order, and the first test that matches decides the result. captureParameters
 * scrapes form fields into the static parameters table, which all callers share.
 */
package boxes.data;

import boxes.data.exception.BoxException;
import boxes.data.exception.FirmwareUpgradeException;
import boxes.data.exception.OnRescueFirmwareException;
import boxes.data.proxyliveboxfactory.LiveBoxFactory;
import boxes.utils.RegExpUtils;

import java.util.Properties;
import java.util.logging.Logger;

public class SagemMRAUtility {
	
	private static Logger logger = Logger.getLogger(SagemLiveBoxProV2.class.getName());
	
	//	variables
    protected static Properties parameters = new Properties();//static
	
    /**
     * Returns normally when serverHtml or pattern is null or the pattern does not match. Once the
     * pattern matches, the method always ends by throwing, after one extra request for the root
     * page.
     */
    protected static void MRADetectionTest(String ip, String serverHtml, String pattern) throws FirmwareUpgradeException {
		if (serverHtml != null && pattern != null && RegExpUtils.matches (pattern, serverHtml)) {
			SagemLiveBoxOnMRA mra = null;
			// The kind reported in the exception and the box instance below both come from
			// serverHtml.
			int kind = getKindOfLivebox_fromMRA(ip, serverHtml);
			String doc = LiveBox.getDoc("http://" + ip, 200, true);
			String title = getMRAfromPage(doc);
			String kindAsString = LiveBoxFactory.getKindOfLiveboxAsString(kind);
			// Kinds 1 and 5 build the same class. A kind of 0 (no test matched), or any other
			// value, leaves mra null, and the exception is still thrown with a null box.
			switch (kind) {
				case 1:
					mra = new SagemLiveBoxOnMRA(ip, null, null);
					break;
				case 5:
					mra = new SagemLiveBoxOnMRA(ip, null, null);
					break;
				case 14:
					mra = new SagemLiveBoxV2OnMRA(ip, null, null);
					break;
				case 17:
					mra = new SagemLiveBoxV2Step2OnMRA(ip, null, null);
					break;
				case 6:
					mra = new SagemLiveBoxProV2OnMRA(ip, null, null);
					break;
			}
			OnRescueFirmwareException ex = new OnRescueFirmwareException("Detected a livebox Sagem on MRA ("+title+")", title, kind, kindAsString, doc);
			ex.setLiveBox(mra);
			throw ex;
		}
	}
    
    /**
     * The first test that passes decides. A page that would satisfy both the Step 2 and the V2
     * tests is therefore reported as 17, not 14. A page that matches no test gives 0.
     */
    public static int getKindOfLivebox_fromMRA(String ip, String serverValue) {
		int kind_firmware = 0;
		if (SagemLiveBoxOnMRA.isSagemLiveBox38OnMRA(ip, serverValue)) {
			kind_firmware = 1;
		} else if (SagemLiveBoxOnMRA.isSagemLiveBox39OnMRA(ip, serverValue)) {
			kind_firmware = 5;
		} else if (SagemLiveBoxV2Step2OnMRA.isSagemLiveBoxV2Step2OnMRA(ip, serverValue)) {
			kind_firmware = 17;
		} else if (SagemLiveBoxV2OnMRA.isSagemLiveBoxV2OnMRA(ip, serverValue)) {
			kind_firmware = 14;
		} else if (SagemLiveBoxProV2OnMRA.isSagemLiveBoxProV2OnMRA(ip, serverValue)) {
			kind_firmware = 6;
		}
		return kind_firmware;
	}
	
	/**
	 * Runs the same test order as getKindOfLivebox_fromMRA, so each number there pairs with one
	 * label here: 1 with "Livebox SAGEM", 5 with 3.9, 17 with Step 2, 14 with Step 1/1.1 and 6
	 * with PRO V2. No match leaves "UNKNOWN Livebox".
	 */
	public static String getKindOfLivebox_fromMRAAsString(String ip, String serverValue) throws BoxException {
		String kind_firmware = "UNKNOWN Livebox";
		if (SagemLiveBoxOnMRA.isSagemLiveBox38OnMRA(ip, serverValue)) {
			kind_firmware = "Livebox SAGEM";
		} else if (SagemLiveBoxOnMRA.isSagemLiveBox39OnMRA(ip, serverValue)) {
			kind_firmware = "Livebox SAGEM 3.9";
		} else if (SagemLiveBoxV2Step2OnMRA.isSagemLiveBoxV2Step2OnMRA(ip, serverValue)) {
			kind_firmware = "Livebox 2 SAGEM Step 2";
		} else if (SagemLiveBoxV2OnMRA.isSagemLiveBoxV2OnMRA(ip, serverValue)) {
			kind_firmware = "Livebox 2 SAGEM Step 1/1.1";
		} else if (SagemLiveBoxProV2OnMRA.isSagemLiveBoxProV2OnMRA(ip, serverValue)) {
			kind_firmware = "Livebox SAGEM PRO V2 A5";
		}
		return kind_firmware;
	}
	
	
	
	
	//	UTILITIES METHODS
	
	/**
	 * extrait la version MRA de la page :
	 * FAST3..._XXXXXX ou LBV2_XXXXXX,
	 * FAST3..._MRA_6XXXXX,
	 * 610XXX,
	 * ou connsettings.cgi
	 */
	public static String getMRAfromPage (String page) {
		return RegExpUtils.extract(".*((?:FAST3...|LBV2)_[0-9A-Z]{6}|FAST3..._MRA_6[0-9A-Z]{5}|610[0-9A-Z]{3}|connsettings.cgi).*", page, 1);
	}
	
	
	public static String getMRANumberFromPage (String page) {
		// Because the leading .* is greedy, the latest matching start wins. In
		// "FAST3202_MRA_612345" the group is therefore "612345" (six characters starting with 6),
		// not the FAST3 token.
		return RegExpUtils.extract(".*((?:FAST3...|LBV2)_[0-9A-Z]{6}|6[0-9A-Z]{5}).*", page, 1);
	}
	
		
	
	/**
	 * Numeric fields accept an empty value="" and store it as an empty string, and page_title
	 * accepts only letters and spaces. Example: with transaction_id 41 stored, a page carrying 42
	 * leaves old_transaction_id 41 and transaction_id 42.
	 */
	public static void captureParameters(String inputSource) {
        //parse session_id
        String sessionId = RegExpUtils.extract(".*name=\"session_id\" value=\"([0-9]*)\".*", inputSource, 1);
        if (sessionId != null)
            parameters.setProperty("session_id", sessionId);
        //parse transaction id (previous one is kept as old_transaction_id)
        String transactionId = RegExpUtils.extract(".*name=\"transaction_id\" value=\"([0-9]*)\".*", inputSource, 1);
        if (transactionId != null) {
            if (parameters.getProperty("transaction_id") != null)
                parameters.setProperty("old_transaction_id", parameters.getProperty("transaction_id"));
            parameters.setProperty("transaction_id", transactionId);
        }
        //parse active page
        String activePage = RegExpUtils.extract(".*name=\"active_page\" value=\"([0-9]*)\".*", inputSource, 1);
        if (activePage != null)
            parameters.setProperty("active_page", activePage);
        //parse prev_page
        String prevPage = RegExpUtils.extract(".*name=\"prev_page\" value=\"([0-9]*)\".*", inputSource, 1);
        if (prevPage != null)
            parameters.setProperty("prev_page", prevPage);
        //parse page title
        String pageTitle = RegExpUtils.extract(".*name=\"page_title\" value=\"([\\p{Alpha} ]*)\".*", inputSource, 1);
        if (pageTitle != null)
            parameters.setProperty("page_title", pageTitle);
        //parse nav stack 0
        String navStack0 = RegExpUtils.extract(".*name=\"nav_stack_0\" value=\"([0-9]*)\".*", inputSource, 1);
        if (navStack0 != null)
            parameters.setProperty("nav_stack_0", navStack0);
        //reset button value
        parameters.setProperty("button_value", "");
    }
	
	
	
	

}
