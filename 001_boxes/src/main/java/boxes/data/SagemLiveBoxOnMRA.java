package boxes.data;

import boxes.BoxesPackage;
import boxes.data.exception.BadInternetAccountException;
import boxes.data.exception.BoxException;
import boxes.data.exception.TimeOutException;
import boxes.data.exception.UnreachableBoxException;
import boxes.utils.RegExpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manage connexion to Livebox SAGEM (FAST 3202).
 */
public class SagemLiveBoxOnMRA extends LiveBox {

	/**
	 * Debugging logger.
	 */
	private static Logger logger = Logger.getLogger(SagemLiveBoxOnMRA.class.getName());

	public static final String defaultConfigFileName = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME + File.separator
			+ getLiveboxGenericProperties().getProperty(
					SagemLiveBoxOnMRA.class.getName() + "*DefaultConfigFile");

	/**
	 * Creates a Sagem Livebox interface.
	 * 
	 * @param ip
	 *            The ip address of the Livebox.
	 * @param id
	 *            Not used.
	 * @param password
	 *            Not used.
	 * @throws BoxException
	 *             - - Thrown when configuration file not found.
	 */
	protected SagemLiveBoxOnMRA(String ip, String id, String password) throws BoxException {
		// A null config makes the superclass search by firmware version. Only this constructor
		// then acknowledges pop-ups.
		this(ip, id, password, null);
		ackWrongIDPPP(ip);
	}

	/**
	 * Creates a Sagem Livebox interface.
	 * 
	 * @param ip
	 *            The ip address of the Livebox.
	 * @param id
	 *            Not used.
	 * @param password
	 *            Not used.
	 * @param config
	 *            The configuration file name. If null, the configuration file
	 *            matching the firmware version is searched.
	 * @throws BoxException
	 *             - - Thrown when configuration file not found.
	 */
	protected SagemLiveBoxOnMRA(String ip, String id, String password, String config) throws BoxException {
		super(ip, id, password, config);
		properties.setProperty("IDVendorModem", "SAGEM");
	}

	/**
	 * True if the livebox corresponding to the given IP is compatible with this
	 * class.
	 * 
	 * @param IP
	 *            the livebox IP.
	 * @return See above.
	 */
	public static boolean isSagemLiveBox38OnMRA(String IP, String firstPage) throws BoxException {
		if (firstPage == null)
			throw new UnreachableBoxException("Unable to reach " + IP);

		ackWrongIDPPP(IP);
		// firstPage serves only as a reachability check; the page is fetched again after pop-ups
		// are acknowledged.
		String pageFromMRA = LiveBox.getDoc("http://" + IP, 200, false);
		// This differs from isSagemLiveBox39OnMRA only in the prefix after FAST3202_: 24 here, 26
		// there.
		return RegExpUtils.matches(".*FAST3202_24[0-9A-Z]{4}.*", SagemMRAUtility.getMRAfromPage(pageFromMRA));
	}

	/**
	 * True if the livebox corresponding to the given IP is compatible with this
	 * class.
	 * 
	 * @param IP
	 *            the livebox IP.
	 * @return See above.
	 */
	public static boolean isSagemLiveBox39OnMRA(String IP, String firstPage) throws BoxException {
		if (firstPage == null)
			throw new UnreachableBoxException("Unable to reach " + IP);

		ackWrongIDPPP(IP);
		String pageFromMRA = LiveBox.getDoc("http://" + IP, 200, false);
		return RegExpUtils.matches(".*FAST3202_26[0-9A-Z]{4}.*", SagemMRAUtility.getMRAfromPage(pageFromMRA));
	}

	/**
	 * Return properties config file names for a specified firmware version
	 * range.
	 * 
	 * @return See above.
	 */
	private static String[] getSG11MRAConfigFileNames() {
		String[] ret;

		String minVersion = getLiveboxGenericProperties().getProperty(
				SagemLiveBoxOnMRA.class.getName() + "*FirstFirmwareVersion");
		String maxVersion = getLiveboxGenericProperties().getProperty(
				SagemLiveBoxOnMRA.class.getName() + "*LastFirmwareVersion");
		String pattern = getLiveboxGenericProperties().getProperty(
				SagemLiveBoxOnMRA.class.getName() + "*FirmwareVersionPattern");
		// Both .properties and .bin files whose names contain sagemMRA are candidates for the
		// version range check.
		String[] allFileNames = BoxesPackage.getConfigFileNames("sagemMRA(?:.*?)(?:properties|bin)");

		Vector list = new Vector();
		for (int i = 0; i < allFileNames.length; i++) {
			String version = RegExpUtils.extract(pattern, allFileNames[i], 1);
			// Both bounds are inclusive and compared as strings, so a version orders numerically
			// only when it has the same width and letter case as the bounds. Names where the
			// pattern's group 1 is absent are dropped.
			if (version != null && version.compareTo(minVersion) >= 0 && version.compareTo(maxVersion) <= 0) {
				list.add(allFileNames[i]);
			}
		}

		ret = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ret[i] = (String) list.elementAt(i);
		}
		return ret;
	}

	/**
	 * Return last supported properties config file name.
	 * 
	 * @return See above. null if none found.
	 */
	public static String getLastSupportedFirmwareVersionConfigFileName() {

		String[] fileNames = getSG11MRAConfigFileNames();

		if (fileNames == null || fileNames.length == 0)
			return null;

		Arrays.sort(fileNames, new Comparator() {
			public int compare(Object o1, Object o2) {
				String s1 = (String) o1;
				String s2 = (String) o2;

				try {
					// Versions are parsed as base-16 numbers, so ordering is numeric, not textual.
					// If extracting or parsing either name fails, the trace is printed and the
					// pair compares as equal.
					String s1Version = RegExpUtils.extract("sagemMRA_(\\p{XDigit}{6}).*", s1, 1);
					String s2Version = RegExpUtils.extract("sagemMRA_(\\p{XDigit}{6}).*", s2, 1);
					int i1 = Integer.valueOf(s1Version, 16);
					int i2 = Integer.valueOf(s2Version, 16);
					if (i1 < i2) {
						return -1;
					} else if (i1 <= i2) {
						return 0;
					} else {
						return 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return 0;
				}
			}
		});

		// After the ascending sort by the hex version in the file name, the last entry is the
		// newest. For example, sagemMRA_0A1B2C (0x0A1B2C = 662316) sorts after sagemMRA_00FFFF
		// (0x00FFFF = 65535).
		return fileNames[fileNames.length - 1];
	}

	public String getFirmwareVersion() throws BoxException {

		String firmwareVersion;
		String pageFromMRA = getHtmlPage("http://" + getActualProperty("IP"), /* forceUpdate= */false);
		// forceUpdate false lets a cached copy of the page be used.
		firmwareVersion = SagemMRAUtility.getMRANumberFromPage(pageFromMRA);
		return firmwareVersion;
	}

	public String getKindOfLivebox() throws BoxException {
		String pageFromMRA = getHtmlPage("http://" + getActualProperty("IP"), /* forceUpdate= */false);
		String firmwareVersion = SagemMRAUtility.getKindOfLivebox_fromMRAAsString(getActualProperty("IP"),
				pageFromMRA);
		return firmwareVersion;
	}

	/**
	 * Guess the name of the properties file matching the LiveBox.
	 * 
	 * @return see above.
	 */
	protected String guessConfigFileName() throws BoxException {

		String lastSupportedFirmwareVersion = null;

		// Build the properties file name from the firmware version
		String firmwareVersion = getFirmwareVersion();
		// The returned name follows the live firmware version whether or not that file exists. As
		// a side effect, defaultPropFileName becomes the newest in-range file, or
		// defaultConfigFileName when none is in range.
		String s = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME + File.separator + "sagemMRA_" + firmwareVersion
				+ ".properties";
		lastSupportedFirmwareVersion = getLastSupportedFirmwareVersionConfigFileName();

		if (lastSupportedFirmwareVersion == null) {
			// fall back to the default properties file
			defaultPropFileName = defaultConfigFileName;
		} else {
			defaultPropFileName = lastSupportedFirmwareVersion;
		}

		return s;
	} // guessConfigFileName

	/**
	 * Update informations on liveBox.
	 * 
	 * @return true if successful, false otherwise.
	 */
	public boolean updateInfo() throws BoxException {
		// The cache is cleared so that readInformations works from fresh pages. BoxException
		// propagates; any other exception is logged and gives false.
		clearHTMLCache();
		ackWrongIDPPP(getActualProperty("IP"));
		getActualProperty("IP");
		boolean ok = false; // do not let exceptions kill updateInfo
		try {
			properties.setProperty("IDVendorModem", "SAGEM");
			readInformations(configurationProperties, configurationProperties.getAllConfigurationProperties(),
					true /* firstAttempt */);
			ok = true;
		} catch (BoxException e) {
			throw e; // Do not hide BoxException
		} catch (Exception e) {
			logger.info(getStackTrace(e));
		}
		return ok;
	}

	/**
	 * Capture useful parameters by parsing a page.
	 * 
	 * @param page
	 *            HTML content.
	 */
	public static void captureParameters(String page) {

		// Navigation fields
		String nav_stack_0;
		String page_title;
		String active_page;
		String session_id;
		String transaction_id;
		String prev_page;

		// Each field is overwritten only when found in this page, so values from earlier pages
		// persist in the shared parameters. Numeric fields accept digits only; page_title accepts
		// letters and spaces only.
		session_id = RegExpUtils.extract(".*name=\"session_id\" value=\"([0-9]*)\".*", page, 1);
		if (session_id != null) {
			getParameters().setProperty("session_id", session_id);
		}
		transaction_id = RegExpUtils.extract(".*name=\"transaction_id\" value=\"([0-9]*)\".*", page, 1);
		if (transaction_id != null) {
			// The previous id is kept. For example, reading 12 after 11 leaves transaction_id=12
			// and old_transaction_id=11.
			if (getParameters().getProperty("transaction_id") != null)
				getParameters().setProperty("old_transaction_id", getParameters().getProperty("transaction_id"));
			getParameters().setProperty("transaction_id", transaction_id);
		}
		active_page = RegExpUtils.extract(".*name=\"active_page\" value=\"([0-9]*)\".*", page, 1);
		if (active_page != null) {
			getParameters().setProperty("active_page", active_page);
		}
		prev_page = RegExpUtils.extract(".*name=\"prev_page\" value=\"([0-9]*)\".*", page, 1);
		if (prev_page != null) {
			getParameters().setProperty("prev_page", prev_page);
		}
		page_title = RegExpUtils.extract(".*name=\"page_title\" value=\"([\\p{Alpha} ]*)\".*", page, 1);
		if (page_title != null) {
			getParameters().setProperty("page_title", page_title);
		}
		nav_stack_0 = RegExpUtils.extract(".*name=\"nav_stack_0\" value=\"([0-9]*)\".*", page, 1);
		if (nav_stack_0 != null) {
			getParameters().setProperty("nav_stack_0", nav_stack_0);
		}

		// This is reset on every call, even when no field matched.
		getParameters().setProperty("button_value", "");

	}

	/**
	 * Wait for: PPPSession=1 AND StatusADSLSynchro=1 AND Connection_State=1
	 * 
	 * @param timeout
	 *            in ms.
	 * @return true if internet connection OK. False on error (internet
	 *         connection not setted).
	 * @throws BoxException
	 *             on error (timeout or bad internet account).
	 */
	public boolean waitForInternetConnection(int timeout) throws BoxException {
		// The timeout is only checked after a full outer pass, so the 15 s and 10 s waits can push
		// past it. A timeout of 0 still runs one pass.
		long startTime = System.currentTimeMillis();
		String PPPSession = null;
		String StatusADSLSynchro = null;
		String Connection_State = null;

		int retry = 5;
		int retryCount = 0;

		try {
			do {
				// Update key properties
				List names = new ArrayList();
				names.add("PPPSession");
				names.add("StatusADSLSynchro");
				names.add("Connection_State");
				updateProperties(names);

				// Retrieve keys properties
				PPPSession = getProperty("PPPSession");
				StatusADSLSynchro = getProperty("StatusADSLSynchro");
				Connection_State = getProperty("Connection_State");

				// If not synchronisez: Error
				if (isSynchronized() == false) {
					// A box that is not synchronized fails at once, before PPPSession is looked
					// at.
					return false;
				}

				// If ok: return with success
				if (PPPSession.equals("1")) {
					return true;
				}

				// ISP Login/Password seems bad
				// then switch internet access On and retry
				boolean retrying = true;
				while (retrying) {
					// If InternetService reports NOK, it is switched on and followed by a 15 s
					// pause before the page is probed again.
					if (updateProperty("InternetService").equals("NOK")) {
						logger.info("InternetService is OFF. Swiching it ON...");
						if (setEnabledInternet(true) == false) {
							return false;
						}

						// Wait 15 secs
						int sec = 15;
						logger.info("Waiting " + sec + " sec for changes to be done in the livebox ");
						waitABit(sec, true);
					}

					String ret = sendPOSTRequest("http://" + getActualProperty("IP"), null, /* q= */false);
					// A page containing "Erreur", or no stored Username, counts as one failed
					// account attempt.
					if (ret.indexOf("Erreur") > -1 || getProperty("Username") == null || getProperty("Username") == null) {
						retryCount++;
						PPPSession = updateProperty("PPPSession");
						StatusADSLSynchro = updateProperty("StatusADSLSynchro");
						Connection_State = updateProperty("Connection_State");
						// retryCount is never reset across outer passes, so five failed attempts
						// in total during one call end in BadInternetAccountException. Attempts 1
						// to 4 are each followed by a 10 s wait, so about 40 s is spent waiting
						// before the throw.
						if (retryCount >= retry) {
							if (ret.indexOf("Erreur") > -1) {
								// The pop-up is acknowledged only when the last page showed
								// "Erreur", just before the account exception is thrown.
								ackWrongIDPPP(getActualProperty("IP"));
							}
							throw new BadInternetAccountException(
									"Bad internet account detected. Check Internet username and password");
						}
						int ms = 10000;
						logger.info("waiting " + ms + " ms.");
						// waitABit takes seconds, so 10000 ms becomes 10.
						waitABit(ms / 1000, true);
					} else {
						retrying = false;
					}
				} // while (retrying)
			} while (System.currentTimeMillis() - startTime <= timeout);

			throw new TimeOutException("Timeout while waiting for connexion. Possible reasons:" + "\n" + "- Need to wait more than " + timeout + " ms?" + "\n"
					+ "- Bad login/password?" + "\n" + "- Not synchronized?" + "\n" + "- PPPSession=" + PPPSession + "\n" + "- StatusADSLSynchro="
					+ StatusADSLSynchro + "\n" + "- Connection_State=" + Connection_State);
		} catch (InterruptedException e) {
			// An interruption ends the wait with false instead of an exception.
			return false;
		}
	}

	/**
	 * Set login and password to connection to DSLAM and waits for SynchroADSL.
	 * 
	 * @param login
	 *            ISP login.
	 * @param password
	 *            ISP password.
	 * @param timeout
	 *            timeout in ms.
	 * @return true if internet connection OK. False on error (internet
	 *         connection not setted).
	 * @throws BoxException
	 *             on error (timeout or bad id/pwd).
	 */
	public boolean setInternetAccountAndWaitForConnexion(String login, String password, int timeout)
			throws BoxException {
		// Without both login and password, the account is left as is and the method only waits.
		if (login == null || password == null) {
			return waitForInternetConnection(timeout);
		}

		// Retrieve keys properties
		String PPPSession = getProperty("PPPSession");
		String StatusADSLSynchro = getProperty("StatusADSLSynchro");
		String Connection_State = getProperty("Connection_State");

		// If not synchronized: Error
		if (isSynchronized() == false) {
			return false;
		}

		// Set Internet account
		if (setInternetAccount(login, password) == false) {
			return false;
		}

		return waitForInternetConnection(timeout);
	}

	/**
	 * Set the SM_LOGIN and SM_PASSWORD fields.
	 * 
	 * @param sm_login
	 *            user's ISP login name.
	 * @param sm_password
	 *            user's ISP password.
	 * @return true on success, false otherwise.
	 */
	public boolean setInternetAccount(String sm_login, String sm_password) throws BoxException {
		GenericHttpResponse answer = null;
		Map parameters = new HashMap();

		String sURL = "http://" + getActualProperty("IP") + "/index.cgi";
		boolean ok = true;

		// Close the pop-ups first
		ackWrongIDPPP(getActualProperty("IP"));

		// Check sm_login and sm_password
		ok &= checkPasswordAndUserName(sm_login, sm_password);

		// Read configuration page
		String page = sendPOSTRequest("http://" + getActualProperty("IP") + "/index.cgi",
				null,
				/* q= */false);

		// capture useful parameters
		captureParameters(page);

		// Reuse parameters to mimic button
		parameters.put("active_page", getParameters().getProperty("active_page"));
		parameters.put("session_id", getParameters().getProperty("session_id"));
		parameters.put("prev_page", getParameters().getProperty("prev_page"));
		parameters.put("transaction_id", getParameters().getProperty("transaction_id"));

		// mimic form submission
		parameters.put("mimic_button_field", "submit_button_apply: ..");

		// Specify parameters for the mimiced button
		parameters.put("lb_username", sm_login);
		parameters.put("lb_password", sm_password);

		try {
			// An IllegalArgumentException from sending is reported as a bad account. Success
			// requires a non-null page without "QMsgError".
			page = sendPOSTRequest(sURL, parameters, /* q= */false);
		} catch (IllegalArgumentException e) {
			// raise bad user name and/or password
			throw new BadInternetAccountException("bad user name and/or password", e);
		}

		// If error form: "QMsgError" HTML mark found
		return ok && (page != null && page.indexOf("QMsgError") < 0);
	}

	/**
	 * Check Password and user name. Uses connector as default user name.
	 * Should be overrided on service provider specific livebox.
	 * 
	 * @param user
	 *            User login name.
	 * @param password
	 *            User password.
	 * @return true for success and false for unsuccess.
	 */
	protected boolean checkPasswordAndUserName(String user, String password) {
		// success is never changed, so this method always returns true.
		boolean success = true;

		// add default 'connector' user name if needed
		if (user.length() == 0) {
			// An empty user becomes "connector". Null user or password throws NullPointerException
			// on length().
			user = "connector";
		}

		// Country defaults to "fr" when not set.
		if ("fr".equalsIgnoreCase(getProperty("country", "fr"))) {
			if (!user.startsWith("fti/") && !"adsl@adsl".equals(user)) {
				String user_withFti = "fti/" + user;
			}
		}

		if ((user.length() == 0) != (password.length() == 0)) {
			if (password.length() == 0) {
			}
		}

		return success;
	}

	/**
	 * Switch Internet access.
	 * 
	 * @param enabled
	 *            should the Internet access be activated.
	 * @return true if successful, false otherwise.
	 */
	public boolean setEnabledInternet(boolean enabled) throws BoxException {
		GenericHttpResponse answer = null;
		Map parameters = new HashMap();
		ackWrongIDPPP(getActualProperty("IP"));

		// Read the home page to retrieve the parameters
		String sURL = "http://" + getActualProperty("IP") + "/";
		// The home page is read first so the session and transaction ids sent below are current.
		String page = sendPOSTRequest(sURL, null, /* q= */false);
		boolean ok = true;

		// capture useful parameters
		captureParameters(page);

		// Reuse parameters to mimic button
		parameters.put("active_page", getParameters().getProperty("active_page"));
		parameters.put("session_id", getParameters().getProperty("session_id"));
		parameters.put("prev_page", getParameters().getProperty("prev_page"));
		parameters.put("transaction_id", getParameters().getProperty("transaction_id"));

		// enabled selects the connect button, otherwise the disconnect button.
		parameters.put("mimic_button_field", enabled ? "submit_button_connect: .." : "submit_button_disconnect: ..");

		// Specify parameters for the mimiced button
		parameters.put("lb_username", getProperty("Username") == null ? "fti/connector" : getProperty("Username"));
		parameters.put("lb_password", getProperty("Password") == null ? "connector" : getProperty("Password"));

		try {
			page = sendPOSTRequest(sURL, parameters, /* q= */false);
		} catch (IllegalArgumentException e) {
			// raise bad user name and/or password
			throw new BadInternetAccountException("bad user name and/or password", e);
		}

		// If error form: "QMsgError" HTML mark found
		return ok && (page != null && page.indexOf("QMsgError") < 0);
	}

    /**
     * Closes the pop-ups, as if someone were watching.
     *
     */
    protected static void ackWrongIDPPP(String IP) {
        Map parameters = new HashMap();
        String sURL = "http://" + IP + "/index.cgi";
        // This also refreshes the shared navigation parameters when no pop-up is shown.
        String page = getDoc("http://"+IP, 200, false);
		if (page == null) {
			throw new UnreachableBoxException("Unable to reach " + IP);
		}
		captureParameters(page);

		// A pop-up is detected only by the words "Fermez" or "Fermer" in the page.
		if(page.indexOf("Fermez")>-1 || page.indexOf("Fermer")>-1) {
		    
			// Reuse parameters to mimic button
			parameters.put("active_page", getParameters().getProperty("active_page"));
			parameters.put("session_id", getParameters().getProperty("session_id"));
			parameters.put("prev_page", getParameters().getProperty("prev_page"));
			parameters.put("transaction_id",
					getParameters().getProperty("transaction_id"));
			// mimic form submission
			parameters.put("mimic_button_field", "submit_button_close: ..");
	
			// The response to the close request is ignored. After the 100 ms pause, an
			// interruption is only logged.
			httpClient.sendPOSTRequest(sURL, parameters);
			try {
			    Thread.sleep(100);
			} catch (InterruptedException e) {logger.log(Level.INFO, e.getMessage(), e);}
		}
    }
}
