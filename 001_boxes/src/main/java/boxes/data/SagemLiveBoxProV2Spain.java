/*
 * Drives one router model's web administration pages over HTTP by posting the same forms a browser
 * would. Each operation first posts a sidebar navigation form. It then parses the returned page
 * with regular expressions into a shared parameter store holding the session id, transaction ids,
 * form action path and field values. The next POST is built from those captured values, so the
 * order navigate, capture, submit must be kept. Static methods detect the model, read the firmware
 * version and log in; instance methods change the internet account, Wi-Fi, MAC filter and DHCP
 * settings, reboot or reset, and mostly confirm a change by reading a property back.
 */
package boxes.data;

import boxes.BoxesPackage;
import boxes.configuration.ConfigurationProperties;
import boxes.configuration.ConfigurationProperty;
import boxes.data.exception.BadAuthenticationException;
import boxes.data.exception.BoxException;
import boxes.data.exception.TimeOutException;
import boxes.utils.Digester;
import boxes.utils.RegExpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SagemLiveBoxProV2Spain extends SagemLiveBoxProV2 {

	/**
	 * Fallback configuration path. guessConfigFileName uses it when no file in the configuration
	 * directory matches the supported-version pattern.
	 */
	public static final String defaultConfigFileName = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME
					+ File.separator + "sagem_xxxxxx.610128.properties"; //$NON-NLS-1$

	/**
	 * Translates the dot11Mode argument of setWifiParameters into the form value: 0 becomes "2", 1
	 * becomes "3" and 2 becomes "1". Keys are strings, so the int is turned into text before
	 * lookup, and any other mode finds no entry and yields null.
	 */
	private static HashMap wifiModeMapping = new HashMap();

	static {
		wifiModeMapping.put("2", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		wifiModeMapping.put("0", "2"); //$NON-NLS-1$ //$NON-NLS-2$
		wifiModeMapping.put("1", "3"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static Logger logger = Logger.getLogger(SagemLiveBoxProV2Spain.class
					.getName());

	/**
	 * Public entry point; passes a null serial number to the protected constructor.
	 */
	public SagemLiveBoxProV2Spain(String ip, String login, String password)
					throws BoxException {
		this(ip, login, password, null);
	}

	/**
	 * Loads FirmwareUpdatePattern into the shared static field and marks the vendor property. The
	 * property key joins the parent class name, "*" and the entry name; every lookup against the
	 * generic properties in this class builds its key the same way.
	 */
	protected SagemLiveBoxProV2Spain(String ip, String login, String password, String serialNumber)
		   throws BoxException {
		super(ip, login, password, serialNumber);
		firmwareUpdatePattern = getLiveboxGenericProperties()
		   .getProperty(SagemLiveBoxProV2.class.getName()
			  + "*"
			  + "FirmwareUpdatePattern");
		properties.setProperty("IDVendorModem", "SAGEM");
	}

	// /////////////////////////////////////////////////////////////////////////
	//
	//
	// VIRTUAL STATIC METHODS
	//
	//
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Check if ip provided is a Sagem Pro V2 Livebox Spain
	 *
	 * @param ip
	 * @return true if ip is a Livebox - false otherwise
	 * @throws BoxException
	 */
	public static boolean isSagemProV2LiveboxSpain(String ip) throws BoxException {
		// Refreshes the static firmwareUpdatePattern field, as each static entry point here does,
		// so it is set even when no instance has been built yet.
		firmwareUpdatePattern = getLiveboxGenericProperties()
		   .getProperty(SagemLiveBoxProV2.class.getName()
			  + "*"
			  + "FirmwareUpdatePattern");

		// The marker test uses indexOf(...) > 0, so the text must appear after the first character
		// of the page; a page that starts with it fails the check.
		String strReturn = LiveBox.getDoc("http://" + ip + "/adslinfo.html", 200, false);
		if ((strReturn != null) && !strReturn.equals("")
		   && (strReturn.indexOf("Sagem") > 0)) {

			String fwVersion = getFirmwareVersion(ip);
			// Three tests must all pass. The version must contain a dot. The text after the first
			// dot, compared with String.compareTo (character by character, so "10" sorts before
			// "9"), must be at least the configured first version. Group 1 of the language pattern
			// applied to the whole version must equal "2". For a version "A.B", only "B" is
			// compared.
			if ((fwVersion != null)
			   && (fwVersion.indexOf('.') > -1)
			   && (fwVersion.substring(fwVersion.indexOf('.') + 1).compareTo(
				  getLiveboxGenericProperties().getProperty(
					 SagemLiveBoxProV2.class.getName()
						+ "*"
						+ "FirstFirmwareVersion")) >= 0)
			   && ("2".equals(RegExpUtils.extract(getLiveboxGenericProperties()
			   .getProperty(SagemLiveBoxProV2.class.getName()
			   + "*" + "language.regexp")
			   .trim(), fwVersion, 1)))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Reads the device info object from the box and pulls the firmware version out of it; returns
	 * null when the page is empty or holds no version tag.
	 */
	public static String getFirmwareVersion(String ip) throws BoxException {
		firmwareUpdatePattern = getLiveboxGenericProperties()
		   .getProperty(SagemLiveBoxProV2.class.getName()
			  + "*"
			  + "FirmwareUpdatePattern");
		String result = null;
		String doc = LiveBox.getDoc("http://" + ip
		   + "/get?object=InternetGatewayDevice.DeviceInfo", 200, true);
		if ((doc != null) && !doc.equals("")) {
			// The tag is first looked for in raw form; if the body is entity-escaped this finds
			// nothing and the next pattern tries the escaped form.
			result = RegExpUtils.extract(
			   ".*<ModemFirmwareVersion>(.*)</ModemFirmwareVersion>.*", doc, 1);
			if (result == null) {
				// The escaped pattern has no semicolons after the entity names, so it matches
				// "&ltModemFirmwareVersion&gt...". Either way the captured text is trimmed, so "
				// V1 " becomes "V1".
				result = RegExpUtils.extract(
				   ".*&ltModemFirmwareVersion&gt(.*)&lt/ModemFirmwareVersion&gt.*",
				   doc, 1);
			}
			if (result != null) {
				result = result.trim();
			}
		}
		// getCountry is handed the version before returning, including when it is null.
		getCountry(result);
		return result;
	}

	/**
	 * Copies the hidden fields of a form page into the shared parameter store. Each field is
	 * written only when found, so a value from an earlier page survives a page that lacks it.
	 * button_value is always reset to the empty string.
	 */
	protected static void captureParameters(String doc) {
		String session_id = RegExpUtils.extract(
		   ".*name=\"session_id\" value=\"([0-9]*)\".*", doc, 1);
		if (session_id != null) {
			getParameters().setProperty("session_id", session_id);
		}

		String auth_key = RegExpUtils.extract(
		   ".*name=\"auth_key\" value=\"([0-9]*)\".*", doc, 1);
		if (auth_key != null) {
			getParameters().setProperty("auth_key", auth_key);
		}
		String f_action = RegExpUtils
		   .extract(
			  ".*case 0:\\p{Space}*f.encoding=\"\\p{Graph}*\";\\p{Space}*f.action=\"(\\p{Graph}*)\".*",
			  doc, 1);
		if (f_action != null) {
			getParameters().setProperty("f_action", f_action);
		}
		// Before a new transaction id is stored, the previous one is moved to old_transaction_id.
		// For example, after pages carrying 5 and then 6, transaction_id is 6 and
		// old_transaction_id is 5. reInitializeConnection and removeMACAddress send the old one
		// under a page-specific key.
		String transaction_id = RegExpUtils.extract(
		   ".*name=\"transaction_id\" value=\"([0-9]*)\".*", doc, 1);
		if (transaction_id != null) {
			if (getParameters().getProperty("transaction_id") != null) {
				getParameters().setProperty("old_transaction_id",
				   getParameters().getProperty("transaction_id"));
			}
			getParameters().setProperty("transaction_id", transaction_id);
		}
		String active_page = RegExpUtils.extract(
		   ".*name=\"active_page\" value=\"([0-9]*)\".*", doc, 1);
		if (active_page != null) {
			getParameters().setProperty("active_page", active_page);
		}
		String prev_page = RegExpUtils.extract(
		   ".*name=\"prev_page\" value=\"([0-9]*)\".*", doc, 1);
		if (prev_page != null) {
			getParameters().setProperty("prev_page", prev_page);
		}
		// Only letters and spaces are accepted in the title; a title holding digits or punctuation
		// is not captured and the older value stays.
		String page_title = RegExpUtils.extract(
		   ".*name=\"page_title\" value=\"([\\p{Alpha} ]*)\".*", doc, 1);
		if (page_title != null) {
			getParameters().setProperty("page_title", page_title);
		}
		String nav_stack_0 = RegExpUtils.extract(
		   ".*name=\"nav_stack_0\" value=\"([0-9]*)\".*", doc, 1);
		if (nav_stack_0 != null) {
			getParameters().setProperty("nav_stack_0", nav_stack_0);
		}

		getParameters().setProperty("button_value", "");
	}

	/**
	 * If the page matches the configured first-page-after-reset pattern for the current country,
	 * submits that page's login form once and returns the resulting page with its fields captured.
	 * Otherwise it returns the input unchanged.
	 */
	protected static String firstPageAfterResetDetection(String ip, String strReturn) {
		String result = strReturn;

		if (RegExpUtils.matches(getLiveboxGenericProperties().getProperty(
		   SagemLiveBoxProV2.class.getName()
			  + "*"
			  + "FirstPageAfterResetPattern" + country), result)) {
			Map postParameters = new HashMap();

			// The wanted_page value here is the one checkAuthent stored just before calling this
			// method.
			postParameters.put("active_page", getParameters().getProperty(
			   "active_page"));
			postParameters.put("session_id", getParameters().getProperty(
			   "session_id"));
			postParameters.put("mimic_button_field",
			   "submit_button_login_submit: ..");
			postParameters.put("transaction_id", getParameters().getProperty(
			   "transaction_id"));
			postParameters.put("lang", "1");
			postParameters.put("wanted_page", getParameters().getProperty(
			   "wanted_page"));

			String url = "http://" + ip
			   + getParameters().getProperty("f_action");

			// Static code posts through httpClient directly, so these requests bypass the instance
			// page cache in sendPOSTRequest.
			result = httpClient.sendPOSTRequest(url, postParameters);

			captureParameters(result);
		}
		return result;
	}

	/**
	 * @param ip
	 *            Box IP
	 * @param login
	 *            Internet Login
	 * @param password
	 *            Password To access to the BOX
	 * @return <code>true</code> if login and password are correct. <code>false</code>
	 *         if parameters are not correct.
	 * @throws BoxException
	 */
	public static boolean checkAuthent(String ip, String login, String password)
					throws BoxException {
		// Logs in with a fixed sequence of requests: GET the root page, POST to the preferences
		// page, handle a possible first page after reset, then POST the login form with an MD5
		// digest. Each step depends on values captured from the page before it.
		firmwareUpdatePattern = getLiveboxGenericProperties()
		   .getProperty(SagemLiveBoxProV2.class.getName()
			  + "*"
			  + "FirmwareUpdatePattern");
		if ((login != null) && (password != null)) {
			// Clearing the store first keeps values from a previous session out of the new login
			// forms.
			getParameters().clear();
			String strReturn = LiveBox.getDoc("http://" + ip, 200, false);
			captureParameters(strReturn);

			Map postParameters = new HashMap();
			postParameters.put("active_page", getParameters().getProperty(
			   "active_page"));
			postParameters.put("session_id", getParameters().getProperty(
			   "session_id"));
			// This first POST moves to the preferences page, which carries the login form fields,
			// auth_key and wanted_page.
			postParameters.put("mimic_button_field",
			   "sidebar: lb_topbar_basic_preferences..");

			String url = "http://" + ip + getParameters().getProperty("f_action");
			strReturn = httpClient.sendPOSTRequest(url, postParameters);
			captureParameters(strReturn);
			// wanted_page is captured here rather than in captureParameters, so only the login
			// flow sets it.
			String wanted_page = RegExpUtils.extract(
			   ".*name=\"wanted_page\" value=\"([0-9]*)\".*", strReturn, 1);
			if (wanted_page != null) {
				getParameters().setProperty("wanted_page", wanted_page);
			}

			strReturn = firstPageAfterResetDetection(ip, strReturn);

			// The digest is MD5 of the password followed by the captured auth_key; for password
			// "p" and auth_key "123" it hashes "p123". The password field keyed by session id is
			// sent empty, so the plain password is not posted.
			String md5_pass = Digester.computeMD5(password
			   + getParameters().getProperty("auth_key"));
			postParameters = new HashMap();

			postParameters.put("active_page", getParameters().getProperty(
			   "active_page"));
			postParameters.put("session_id", getParameters().getProperty(
			   "session_id"));
			postParameters.put("prev_page", getParameters().getProperty(
			   "prev_page"));
			postParameters.put("page_title", getParameters().getProperty(
			   "page_title"));
			postParameters.put("nav_stack_0", getParameters().getProperty(
			   "nav_stack_0"));
			postParameters.put("mimic_button_field",
			   "submit_button_login_submit: ..");
			postParameters.put("button_value", "");
			postParameters.put("transaction_id", getParameters().getProperty(
			   "transaction_id"));
			postParameters.put("wanted_page", getParameters().getProperty(
			   "wanted_page"));
			postParameters.put("user_name", "0");
			postParameters.put("password_"
			   + getParameters().getProperty("session_id"), "");
			postParameters.put("md5_pass", md5_pass);
			postParameters.put("auth_key", getParameters().getProperty("auth_key"));

			url = "http://" + ip + getParameters().getProperty("f_action");

			try {
				strReturn = httpClient.sendPOSTRequest(url, postParameters);
				// Login counts as successful when the response contains the configured page title
				// for the current country. A NullPointerException, for example from a null
				// response or a missing property, is logged and reported as false.
				return (strReturn.indexOf(getLiveboxGenericProperties().getProperty(
				   SagemLiveBoxProV2.class.getName()
					  + "*"
					  + "InternetConfigConnectionPageTitle" + country)) > -1);
			} catch (NullPointerException e) {
				logger.log(Level.INFO, e.getMessage(), e);
				return false;
			}
		}
		else {
			// With a null login or password no request is made; the result only tells whether an
			// SID value is already in the parameter store.
			return (getParameters().getProperty("SID") != null);
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	//
	//
	// VIRTUAL METHODS
	//
	//
	// /////////////////////////////////////////////////////////////////////////

	@Override
	public String sendPOSTRequest(String url, Map arguments, boolean useCache) {
		String result = null;

		String cacheChip = url.substring(0, url.indexOf("cache/") + 6);
		String cacheEnd = url.substring(url.indexOf("index"));
		String key = cacheChip + cacheEnd + "&" + arguments;
		if (useCache) {
			result = (String) htmlPages.get(key);
		}
		if (result == null) {
			result = super.sendPOSTRequest(url, arguments, false);
		}
		if (result != null) {
			htmlPages.put(key, result);
		}

		return result;
	}

	/**
	 * @return the filename of the last supported property file
	 */
	public static String getLastSupportedFirmwareVersionConfigFileName() {
		// Lists the configuration files whose name carries a six-hex-digit version starting with
		// "62" and ending in .properties or .bin, then returns the name of the one with the
		// highest version, or null when there is none.
		String[] files = BoxesPackage
		   .getConfigFileNames("sagem_xxxxxx\\.(62\\p{XDigit}{4})\\.(?:properties|bin)");
		if ((files != null) && (files.length != 0)) {
			// Orders files by their six hex digits read as a base-16 int, ascending; for example
			// 0x620A01 sorts before 0x620B00.
			Arrays.sort(files, new Comparator() {
				public int compare(Object o1, Object o2) {
					String fileName1 = (String) o1;
					String fileName2 = (String) o2;

					int fileVersion1;
					int fileVersion2;
					try {
						String fileVersionStr1 = RegExpUtils.extract(
						   "sagem_xxxxxx\\.(\\p{XDigit}{6}).*", fileName1, 1);
						String fileVersionStr2 = RegExpUtils.extract(
						   "sagem_xxxxxx\\.(\\p{XDigit}{6}).*", fileName2, 1);

						fileVersion1 = Integer.valueOf(fileVersionStr1, 16);
						fileVersion2 = Integer.valueOf(fileVersionStr2, 16);
						if (fileVersion1 < fileVersion2) {
							return -1;
						}
						else if (fileVersion1 <= fileVersion2) {
							return 0;
						}
						else {
							return 1;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return 0;
				}
			});

			// After the ascending sort the last element holds the highest version.
			return files[files.length - 1];
		}
		return null;
	}

	/**
	 * @return the name of the configuration file associated with this livebox.
	 * @throws BoxException
	 */
	@Override
	protected String guessConfigFileName() throws BoxException {
		// Returns the configuration path for the box's own firmware version, read live from the
		// box. As a side effect it sets defaultPropFileName to the newest supported file, or to
		// defaultConfigFileName when none is found.
		String result = null;

		String ip = getActualProperty("IP");

		String firmwareVersion = getFirmwareVersion(ip);

		result = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME + File.separator + "sagem_"
		   + firmwareVersion + ".properties";

		defaultPropFileName = getLastSupportedFirmwareVersionConfigFileName();
		if (defaultPropFileName == null) {
			defaultPropFileName = defaultConfigFileName;
		}

		return result;
	}

	/**
	 * @return the firmware version of the box
	 */
	@Override
	public String getFirmwareVersion() throws BoxException {

		// Reads the version from the box on each call; nothing is cached.
		return getFirmwareVersion(getActualProperty("IP"));
	}

	/**
	 * @return the type of Livebox
	 */
	@Override
	public String getKindOfLivebox() throws BoxException {
		return "Livebox SAGEM PRO V2 A5";
	}

	/**
	 * Captures the internet access form fields that reInitializeConnection and setInternetAccount
	 * send back unchanged. lb_net_type takes a single digit, 1 or 2, found after the selected
	 * marker.
	 */
	protected static void captureInternetParameters(String doc) {
		String generic = RegExpUtils.extract(
		   ".*name=\"generic\" value=\"(\\p{Graph}*)\".*", doc, 1);
		if (generic != null) {
			getParameters().setProperty("generic", generic);
		}
		String lb_net_type = RegExpUtils.extract(
		   ".*lb_net_type.*selected.*([1-2]{1}).*", doc, 1);
		if (lb_net_type != null) {
			getParameters().setProperty("lb_net_type", lb_net_type);
		}
		String lb_username = RegExpUtils.extract(
		   ".*name=\"lb_username\" value=\"(\\p{Graph}*)\".*", doc, 1);
		if (lb_username != null) {
			getParameters().setProperty("lb_username", lb_username);
		}
	}

	/**
	 * Reinitialize connection to re-init values like nbRX, nbTX...
	 *
	 * @return <code>false</code> if a required page parameter was missing
	 */
	@Override
	public boolean reInitializeConnection() {
		// Posts the disconnect button of the internet access page so the box restarts its
		// connection. Returns false if a NullPointerException is raised while building or sending
		// the request.
		String activePageNumber = null;
		String fAction = null;

		// go to the internet config page and parse it to know the current page
		gotoInternetConfigPage();

		// The page number is read right after navigation, so it is the internet access page and
		// not the page of an earlier call.
		activePageNumber = getParameters().getProperty("active_page");
		try {
			fAction = getParameters().getProperty("f_action");
			Map apiPostParameters = new HashMap();
			apiPostParameters.put("active_page", getParameters().getProperty(
			   "active_page"));
			apiPostParameters.put("session_id", getParameters().getProperty(
			   "session_id"));
			apiPostParameters.put("transaction_id", getParameters().getProperty(
			   "transaction_id"));
			apiPostParameters.put("mimic_button_field", "conn_disconect: ...");
			apiPostParameters.put("nav_stack_0", "9039");
			apiPostParameters.put("nav_stack_1", activePageNumber);
			apiPostParameters.put("generic", getParameters().getProperty("generic"));
			apiPostParameters.put("lb_net_type", getParameters().getProperty(
			   "lb_net_type"));
			apiPostParameters.put("lb_username", getParameters().getProperty(
			   "lb_username"));
			// The previous transaction id goes under a key naming the current page; with
			// active_page "12" the key is "nav_12_transaction_id".
			apiPostParameters.put("nav_" + activePageNumber + "_transaction_id",
			   getParameters().getProperty("old_transaction_id"));
			// The password field name carries the session id, and its value is a fixed
			// placeholder, not the account password.
			apiPostParameters.put("lb_password_"
			   + getParameters().getProperty("session_id"), "{[(+-)]}");

			String obj = sendPOSTRequest("http://" + getActualProperty("IP") + fAction,
			   apiPostParameters, true);

			// parse HTML to refresh f_action attribute
			captureParameters(obj);

			return true;
		} catch (NullPointerException e) {
			return false;
		}
	}

	/**
	 * Sleeps nb seconds in one-second steps. An interrupt is logged and ends the wait early,
	 * skipping the seconds that are left.
	 */
	private void wait(int nb, boolean logMessage) {
		logger.info("Gonna wait: '" + nb + "s'.");
		try {
			for (int ii = 1; ii <= nb; ii++) {
				Thread.sleep(1000); // Wait for 1 second
			}
		} catch (InterruptedException ie) {
			logger.info(getStackTrace(ie));
		} catch (Exception e) {
			logger.info(getStackTrace(e));
		}
	}

	@Override
	protected boolean isAuthenticated() throws BoxException {
		// Treats the session as logged in when the Connection_State property can be read, meaning
		// readInformation returns a non-null value.
		ConfigurationProperty pppTest = configurationProperties
		   .getConfigurationPropertyByName("Connection_State");

		Object pppState = readInformation(configurationProperties, pppTest);
		return (pppState != null);
	}

	@Override
	protected void readInformations(ConfigurationProperties configurationProperties,
					List configPropertylst, boolean removeIfNotFound) throws BoxException {
		// Before reading, checks the session. If the check fails, it empties the page cache so
		// stale pages are not served and logs in again, throwing BadAuthenticationException when
		// that login fails.
		if (isAuthenticated() == false) {
			clearHTMLCache();
			if (checkAuthent(getActualProperty("IP"), getActualProperty("LOGIN"),

			getActualProperty("PASSWORD")) == false) {
				throw new BadAuthenticationException(
								"Authentication failed (401). Check login and password");
			}
		}
		super.readInformations(configurationProperties, configPropertylst, removeIfNotFound);

	}

	/**
	 * Update all parameters of the BOX
	 *
	 * @return <code>true</code> is parameters have been correctly update.
	 *         <code>false</code> is parameters cannot be updated
	 */
	@Override
	public boolean updateInfo() throws BoxException {
		// Empties the cache so every property is read fresh from the box. A BoxException is passed
		// on; any other exception is logged and the method returns false.
		clearHTMLCache();
		String ip = getActualProperty("IP");

		boolean result = false;
		try {
			properties.setProperty("IDVendorModem", "SAGEM");
			readInformations(configurationProperties, configurationProperties
			   .getAllConfigurationProperties(), true);

			result = true;
		} catch (BoxException be) {
			throw be;
		} catch (Exception e) {
			logger.info(getStackTrace(e));
		}

		return result;
	}

	@Override
	public boolean setInternetAccount(String login, String password)
					throws BoxException {
		String fAction = null;

		logger.info("set internet account for Sagem Pro V2 Spain");

		Map apiPostParameters;
		// An empty login is replaced by a default account; any other login gets the fixed domain
		// suffix added unless it already ends with it.
		if ((login == null) || (login.length() == 0)) {
			login = "fti/connector";
		}
		else if (!login.endsWith("@orangeadsl")) {
			login = login + "@orangeadsl";
		}
		// An empty password returns false before any request is sent.
		if ((password == null) || (password.length() == 0)) {
			return false;
		}

		// go to the internet config page and parse it to know the current page
		gotoInternetConfigPage();

		fAction = getParameters().getProperty("f_action");

		apiPostParameters = new HashMap();
		apiPostParameters.put("active_page", getParameters().getProperty(
		   "active_page"));
		apiPostParameters.put("session_id", getParameters().getProperty(
		   "session_id"));
		apiPostParameters.put("transaction_id", getParameters().getProperty(
		   "transaction_id"));
		apiPostParameters.put("mimic_button_field", "lb_apply: ...");
		// prev_page and wanted_page are both set to the current page, so the form is submitted
		// from and back to the same page.
		apiPostParameters.put("prev_page", getParameters().getProperty("active_page"));
		apiPostParameters.put("wanted_page", getParameters().getProperty("active_page"));
		apiPostParameters.put("generic", getParameters().getProperty("generic"));
		apiPostParameters.put("lb_net_type", getParameters().getProperty(
		   "lb_net_type"));
		apiPostParameters.put("lb_username", login);
		apiPostParameters.put("lb_password_" + getParameters().getProperty("session_id"),
		   password);

		captureParameters(sendPOSTRequest("http://" + getActualProperty("IP") + fAction,
		   apiPostParameters, true));

		// Success is checked by reading the Username property back from the box and comparing it
		// with the login after the default and suffix were applied.
		if (!login.equals(updateProperty("Username"))) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Wait until Internet is available
	 *
	 * @param timeout
	 *            in milliseconds
	 * @return return <code>true</code> if Internet connection is available
	 *         return <code>false</code> otherwise
	 */
	@Override
	public boolean waitForInternetConnection(int timeout) throws BoxException {
		// The timer starts here, before the first 15-second wait, so that wait counts against the
		// timeout. With a timeout of 10000 ms, the loop below runs once and then throws unless the
		// connection comes up in that pass.
		long timeWaiting = System.currentTimeMillis();

		String internetState = null;
		String adslState = null;
		String pppState = null;

		List listProperties = new ArrayList();
		listProperties.add("PPPSession");
		listProperties.add("StatusADSLSynchro");
		listProperties.add("Connection_State");

		// All three states are refreshed together before they are read.
		updateProperties(listProperties);

		pppState = getProperty("PPPSession");
		adslState = getProperty("StatusADSLSynchro");
		internetState = getProperty("Connection_State");

		// If ADSL is not sync return false
		if (!adslState.equals("Synchronized")) {
			return false;
		}

		// PPP Established ?
		if (pppState.equals("1")) {
			return true;
		}

		// Else wait & reset connexion
		wait(15, true);

		// If the restart request cannot be built, the method returns false at once.
		if (!reInitializeConnection()) {
			return false;
		}

		// waiting Connexion internet
		do {

			// Each pass re-reads the states, returns false on lost sync and true on an established
			// PPP session. It then waits 5 seconds and tries a direct internet check, so one pass
			// takes at least 5 seconds.
			updateProperties(listProperties);

			pppState = getProperty("PPPSession");
			adslState = getProperty("StatusADSLSynchro");
			internetState = getProperty("Connection_State");

			// If ADSL is not sync return false
			if (!adslState.equals("Synchronized")) {
				return false;
			}

			// PPP Established ?
			if (pppState.equals("1")) {
				return true;
			}

			wait(5, true);
			// test to know if it is connected to Internet
			if (isConnectedToInternet()) {
				return true;
			}
		}
		// Loop while timeout
		while (((System.currentTimeMillis() - timeWaiting) <= timeout));

		// The exception text reports the last states read, to help tell a slow connection from
		// wrong credentials or no sync.
		String meminfosMsg = "Timeout while waiting for connexion. "
						+ "Possible reasons:\n" + "- Need to wait more than " + timeout
						+ " ms,\n" + "- Bad login/password,\n" + "- Not synchronized,\n"
						+ "Status:\n" + "- PPPSession=" + pppState + ",\n"
						+ "- StatusADSLSynchro=" + adslState + "\n" + "- Connection_State="
						+ internetState;

		throw new TimeOutException(meminfosMsg);
	}

	/**
	 * Set internet account and wait until connexion is established
	 */
	@Override
	public boolean setInternetAccountAndWaitForConnexion(String login, String password,
					int timeout) throws BoxException {
		// Delegates to the shared set-account-and-wait flow of the parent class.
		return super._setInternetAccountAndWaitForConnexion(login, password, timeout);
	}

	/**
	 * Add an MAC address to filtering table
	 *
	 * @param mac
	 *            String - : - ([\p{XDigit}]{2}:){5}([\p{XDigit}]{2}) - for example
	 *            09:34:ab:76:d0:12 is a valid MAC Address
	 * @return true if MAC Address have been added. false otherwise
	 */
	@Override
	public boolean addMACAddress(String mac) throws BoxException {
		// Accepts exactly six two-digit hex groups joined by colons, such as 09:34:ab:76:d0:12.
		// Hyphens, other lengths or null return false without any request.
		if ((mac == null)
		   || !mac
			  .matches("[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}")) {
			// BAD MAC Address
			return false;
		}

		String fAction = null;
		String ip = getActualProperty("IP");

		// go to web page
		gotoWifiConfigPage();

		// Navigation refreshes f_action and the ids that the first POST needs.
		fAction = getParameters().getProperty("f_action");

		Map apiPostParameters;
		String obj;

		apiPostParameters = new HashMap();
		apiPostParameters.put("active_page", getParameters().getProperty(
		   "active_page"));
		apiPostParameters.put("mimic_button_field", "mac_filter_add: ...");
		apiPostParameters.put("session_id", getParameters().getProperty(
		   "session_id"));
		// The first POST opens the add-address form; its reply gives the f_action and ids for the
		// second POST.
		obj = sendPOSTRequest("http://" + ip + fAction, apiPostParameters,

		true);
		String macAddress = mac;

		// parse HTML to refresh f_action attribute
		captureParameters(obj);
		fAction = getParameters().getProperty("f_action");

		apiPostParameters = new HashMap();
		// The address is split into its six octets, sent as pref_conn_set_mac0 to
		// pref_conn_set_mac5; "09:34:..." gives mac0 "09", mac1 "34", and so on.
		String[] tabMac = macAddress.split(":");
		for (int ii = 0; ii < 6; ii++) {
			apiPostParameters.put("pref_conn_set_mac" + ii, tabMac[ii]);
		}

		apiPostParameters.put("active_page", getParameters().getProperty(
		   "active_page"));
		apiPostParameters.put("session_id", getParameters().getProperty(
		   "session_id"));
		apiPostParameters.put("transaction_id", getParameters().getProperty(
		   "transaction_id"));
		// The map is keyed by name, so the later mimic_button_field put replaces this one and only
		// "submit_button_submit: .." is sent.
		apiPostParameters.put("mimic_button_field", "submit ...");
		apiPostParameters.put("button_value", "eth2");
		apiPostParameters.put("mimic_button_field", "submit_button_submit: ..");
		obj = sendPOSTRequest("http://" + ip + fAction, apiPostParameters, true);
		captureParameters(obj);
		// Success means the address list read back from the box contains the address, compared in
		// lower case; a null list gives false.
		String wifiMacAddressesList = updateProperty("wifiMacAddressesList");
		return ((wifiMacAddressesList != null) && (wifiMacAddressesList.toLowerCase()
		   .indexOf(mac.toLowerCase()) > -1));
	}

	@Override
	public boolean removeMACAddress(String mac) throws BoxException {
		// Removes an address from the filter in two POSTs: a delete request, then its
		// confirmation. The same format check as addMACAddress applies first.
		if ((mac == null)
		   || !mac
			  .matches("[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}")) {
			// BAD MAC Address
			return false;
		}

		String fAction = null;
		String activePageNumber = null;
		String ip = getActualProperty("IP");

		// go to web page
		String obj = gotoWifiConfigPage();

		// This page number is kept to describe the navigation path in the confirming POST.
		activePageNumber = getParameters().getProperty("active_page");
		// The address goes into the pattern as is. Its validated form holds only hex digits and
		// colons. The address is matched against the page text ignoring case. The eth id is taken
		// from the table row of that address.
		String eth = RegExpUtils.extract(".*?" + mac + "</TD>.*?(eth[0-9]/[0-9]*).*?</TR>.*",

		obj, 1);
		// An address with no row in the table is treated as already removed: true is returned
		// without any request.
		if (eth == null) {
			return true;
		}

		fAction = getParameters().getProperty("f_action");

		Map apiPostParameters;
		apiPostParameters = new HashMap();
		apiPostParameters.put("active_page", getParameters().getProperty(
		   "active_page"));
		apiPostParameters.put("session_id", getParameters().getProperty(
		   "session_id"));
		apiPostParameters.put("transaction_id", getParameters().getProperty(
		   "transaction_id"));
		// The delete button names the row by the interface id taken from the table.
		apiPostParameters.put("mimic_button_field", "mac_filter_del: " + eth + "..");
		obj = sendPOSTRequest("http://" + ip + fAction, apiPostParameters, true);
		captureParameters(obj);

		// confirmation page reached after the delete request
		String result = getParameters().getProperty("active_page");
		fAction = getParameters().getProperty("f_action");

		apiPostParameters = new HashMap();
		apiPostParameters.put("active_page", getParameters().getProperty(
		   "active_page"));
		apiPostParameters.put("session_id", getParameters().getProperty(
		   "session_id"));
		apiPostParameters.put("transaction_id", getParameters().getProperty(
		   "transaction_id"));
		// The confirmation repeats the delete action and sends the path from the original page to
		// the confirmation page. old_transaction_id holds the original page's id here, because the
		// capture after the delete request moved it there.
		apiPostParameters.put("mimic_button_field", "submit: ...");
		apiPostParameters.put("confirm_mimic_button_field", "mac_filter_del: " + eth
		   + "..");
		apiPostParameters.put("nav_stack_0", activePageNumber);
		apiPostParameters.put("nav_stack_1", result);
		apiPostParameters.put("nav_" + activePageNumber + "_transaction_id",
		   getParameters().getProperty("old_transaction_id"));
		obj = sendPOSTRequest("http://" + ip + fAction, apiPostParameters, true);

		// Success means the address is no longer in the list read back from the box; a null list
		// gives false.
		String wifiMacAddressesList = updateProperty("wifiMacAddressesList");
		return ((wifiMacAddressesList != null) && (wifiMacAddressesList.toLowerCase()
		   .indexOf(mac.toLowerCase()) < 0));
	}

	/**
	 * Enable / Disable WiFi Interface
	 *
	 * @param enabled
	 *            <code>true</code> to enabled <code>false</code> to disabled
	 * @return <code>true</code> in case of success, <code>false</code> in case of
	 *         failure.
	 */
	@Override
	public boolean setEnabledWifi(boolean enabled) throws BoxException {
		// Replays the current Wi-Fi form as captured from the page and only changes the enable
		// checkbox.
		gotoWifiConfigPage();

		String ip = getActualProperty("IP");
		String fAction = getParameters().getProperty("f_action");

		Map apiPostParameters;
		apiPostParameters = new HashMap();
		apiPostParameters.put("active_page", getParameters().getProperty(
		   "active_page"));
		apiPostParameters.put("session_id", getParameters().getProperty(
		   "session_id"));
		apiPostParameters.put("transaction_id", getParameters().getProperty(
		   "transaction_id"));
		apiPostParameters.put("mimic_button_field", "submit ...");

		try {
			// Optional fields are sent only when the page held them; a value that was not captured
			// is left out rather than sent as null.
			apiPostParameters.put("lb_wl_actif_wifi_watermark", getParameters()
			   .getProperty("lb_wl_actif_wifi_watermark"));
			apiPostParameters.put("pref_conn_set_ssid", getParameters().getProperty(
			   "pref_conn_set_ssid"));
			apiPostParameters.put("pref_conn_set_wl_dot11_mode", getParameters()
			   .getProperty("pref_conn_set_wl_dot11_mode"));
			apiPostParameters.put("pref_conn_set_channel", getParameters().getProperty(
			   "pref_conn_set_channel"));
			apiPostParameters.put("lb_wl_security_type", getParameters().getProperty(
			   "lb_wl_security_type"));
			apiPostParameters.put("frm_easypairing_watermark", getParameters()
			   .getProperty("frm_easypairing_watermark"));
			apiPostParameters.put("pref_conn_set_wl_macmode", getParameters()
			   .getProperty("pref_conn_set_wl_macmode"));
			if (getParameters().getProperty("lb_wl_wpa_passphrase") != null) {
				apiPostParameters.put("lb_wl_wpa_passphrase", getParameters().getProperty(
				   "lb_wl_wpa_passphrase"));
			}
			if (getParameters().getProperty("lb_wl_wep_key") != null) {
				apiPostParameters.put("lb_wl_wep_key", getParameters().getProperty(
				   "lb_wl_wep_key"));
			}
			if (getParameters().getProperty("frm_easypairing") != null) {
				apiPostParameters.put("frm_easypairing", getParameters().getProperty(
				   "frm_easypairing"));
			}
		} catch (NullPointerException npe) {
			return false;
		}

		// As with an HTML form, the checkbox is sent only when checked, so leaving it out disables
		// Wi-Fi.
		if (enabled) {
			apiPostParameters.put("lb_wl_actif_wifi", "1");
		}

		sendPOSTRequest("http://" + ip + fAction, apiPostParameters, true);

		String wifiState = updateProperty("wifiState");

		// The result is true when the wifiState read back matches the request: "OK" for enabled,
		// "NOK" for disabled.
		return (enabled ? "OK".equals(wifiState) : "NOK".equals(wifiState));
	}

	/**
	 * Sets the Wireless Access Point parameters
	 *
	 * @param ssid
	 *            String
	 * @param securityMode
	 *            int (0 = none, 1 = WEP, 2 = not supported, 3 = WPA2AES, 4 =
	 *            WPA2TKIPandAES)
	 * @param passPhrase
	 *            String
	 * @param WEP
	 *            int (0 or 1, used when securityMode is 1)
	 * @param channel
	 *            int
	 * @param dot11Mode
	 *            int (0 = 802.11b only, 1 = 802.11g only, 2 = 802.11b and g)
	 * @param mode
	 *            boolean (true = allow connections from only PCs listed in the Allowed
	 *            PCs list)
	 * @param macAddresses
	 *            String (MAC addresses, separed by comma)
	 * @param isActivated
	 *            <code>true</code> to enable the WiFi interface
	 * @return <code>true</code> in case of success, <code>false</code> otherwise
	 */
	@Override
	public boolean setWifiParameters(String ssid, int securityMode, String passPhrase,
					int WEP, int channel, int dot11Mode, boolean mode, String macAddresses,
					boolean isActivated) throws BoxException {
		// Navigation comes first so the form ids and replayed fields are current. A return of
		// false from the switch below still happens after this request.
		gotoWifiConfigPage();
		String f_action;
		String active_page = getParameters().getProperty("active_page");
		String ip = getActualProperty("IP");
		String security;

		String wepKey = null;
		String passphrase = null;
		// Maps securityMode and WEP to the form code. None gives "0". WEP with WEP 0 gives "4" and
		// WEP with WEP 1 gives "1", and both send the passphrase as the WEP key. Mode 3 gives "2"
		// and mode 4 gives "3", both sending a WPA passphrase. Every other combination returns
		// false before anything is posted.
		switch (securityMode) {
			// None
			case 0:
			security = "0";
			break;
			// WEP
			case 1:
			switch (WEP) {
				case 0:
				security = "4";
				break;
				// WEP128
				case 1:
				security = "1";
				break;
				case 2:
				return false;
				default:
				return false;
			}

			wepKey = passPhrase;
			break;
			case 2:
			return false;
			// WPA2AES
			case 3:
			security = "2";
			passphrase = passPhrase;
			break;
			// WPA2TKIPandAES
			case 4:
			security = "3";
			passphrase = passPhrase;
			break;
			default:
			return false;
		}
		// f_action is read after navigation, so it points at the Wi-Fi form.
		f_action = getParameters().getProperty("f_action");

		Map apiPostParameters;
		String obj;
		apiPostParameters = new HashMap();
		apiPostParameters.put("mimic_button_field", "submit: ...");
		apiPostParameters.put("active_page", getParameters().getProperty(
		   "active_page"));
		apiPostParameters.put("nav_stack_0", active_page);
		apiPostParameters.put("session_id", getParameters().getProperty(
		   "session_id"));
		apiPostParameters.put("transaction_id", getParameters().getProperty(
		   "transaction_id"));
		// dot11Mode 0, 1 or 2 is translated through wifiModeMapping; another value finds no entry
		// and puts null.
		apiPostParameters.put("pref_conn_set_wl_dot11_mode", (String) wifiModeMapping
		   .get("" + dot11Mode));
		// true selects the allowed-list-only mode "2", false gives "1".
		apiPostParameters.put("pref_conn_set_wl_macmode", (mode ? "2" : "1"));
		apiPostParameters.put("frm_easypairing_watermark", getParameters().getProperty(
		   "frm_easypairing_watermark"));
		if (getParameters().getProperty("frm_easypairing") != null) {
			apiPostParameters.put("frm_easypairing", getParameters().getProperty(
			   "frm_easypairing"));
		}
		apiPostParameters.put("lb_wl_actif_wifi_watermark", getParameters()
		   .getProperty("lb_wl_actif_wifi_watermark"));
		// The activation checkbox is left out when isActivated is false, which leaves Wi-Fi
		// disabled.
		if (isActivated) {
			apiPostParameters.put("lb_wl_actif_wifi", "1");
		}
		apiPostParameters.put("pref_conn_set_ssid", ssid);
		apiPostParameters.put("pref_conn_set_channel", channel + "");
		apiPostParameters.put("lb_wl_security_type", security);
		if (wepKey != null) {
			apiPostParameters.put("lb_wl_wep_key", wepKey);
		}
		if (passphrase != null) {
			apiPostParameters.put("lb_wl_wpa_passphrase", passphrase);
		}

		// The response must contain the new SSID before any addresses are added.
		obj = sendPOSTRequest("http://" + ip + f_action, apiPostParameters, true);

		// Success needs the ssid in the response and every address in macAddresses added. No
		// address (null or an empty string) adds nothing.
		return (((obj != null) && (obj.indexOf(ssid) > -1)) && addMacAddresses(macAddresses));
	}

	/**
	 * Enable / Disable the DHCP server
	 *
	 * @param enabled
	 *            <code>true</code> to enabled <code>false</code> to disable
	 * @return <code>true</code> in case of success, <code>false</code> otherwise
	 */
	@Override
	public boolean setEnabledDHCPServer(boolean enabled) throws BoxException {
		// Reads the current state first; if it already matches the request, no form is sent and
		// true is returned.
		boolean status = "OK".equals(this.updateProperty("DHCPServerStatus"));
		if (status != enabled) {
			// Navigation captures every DHCP form field, which is then sent back unchanged except
			// for the frm_dhcp checkbox.
			gotoDHCPConfigPage();
			String ip = getActualProperty("IP");
			String f_action = getParameters().getProperty("f_action");

			Map apiPostParameters = new HashMap();
			apiPostParameters.put("active_page", getParameters().getProperty(
			   "active_page"));
			apiPostParameters.put("session_id", getParameters().getProperty(
			   "session_id"));
			apiPostParameters.put("transaction_id", getParameters().getProperty(
			   "transaction_id"));
			apiPostParameters.put("mimic_button_field", "lb_apply: ..");
			try {
				apiPostParameters.put("frm_dhcp_watermark", getParameters().getProperty(
				   "frm_dhcp_watermark"));

				apiPostParameters.put("frm_ip0", getParameters().getProperty("frm_ip0"));
				apiPostParameters.put("frm_ip1", getParameters().getProperty("frm_ip1"));
				apiPostParameters.put("frm_ip2", getParameters().getProperty("frm_ip2"));
				apiPostParameters.put("frm_ip3", getParameters().getProperty("frm_ip3"));

				apiPostParameters.put("pref_conn_set_dhcp_netmask0", getParameters()
				   .getProperty("pref_conn_set_dhcp_netmask0"));
				apiPostParameters.put("pref_conn_set_dhcp_netmask1", getParameters()
				   .getProperty("pref_conn_set_dhcp_netmask1"));
				apiPostParameters.put("pref_conn_set_dhcp_netmask2", getParameters()
				   .getProperty("pref_conn_set_dhcp_netmask2"));
				apiPostParameters.put("pref_conn_set_dhcp_netmask3", getParameters()
				   .getProperty("pref_conn_set_dhcp_netmask3"));

				apiPostParameters.put("pref_conn_set_start_ip0", getParameters()
				   .getProperty("pref_conn_set_start_ip0"));
				apiPostParameters.put("pref_conn_set_start_ip1", getParameters()
				   .getProperty("pref_conn_set_start_ip1"));
				apiPostParameters.put("pref_conn_set_start_ip2", getParameters()
				   .getProperty("pref_conn_set_start_ip2"));
				apiPostParameters.put("pref_conn_set_start_ip3", getParameters()
				   .getProperty("pref_conn_set_start_ip3"));

				apiPostParameters.put("pref_conn_set_end_ip0", getParameters()
				   .getProperty("pref_conn_set_end_ip0"));
				apiPostParameters.put("pref_conn_set_end_ip1", getParameters()
				   .getProperty("pref_conn_set_end_ip1"));
				apiPostParameters.put("pref_conn_set_end_ip2", getParameters()
				   .getProperty("pref_conn_set_end_ip2"));
				apiPostParameters.put("pref_conn_set_end_ip3", getParameters()
				   .getProperty("pref_conn_set_end_ip3"));

				apiPostParameters.put("entree", getParameters().getProperty("entree"));
				apiPostParameters.put("modify_row", getParameters().getProperty(
				   "modify_row"));
				apiPostParameters.put("erase_row", getParameters().getProperty(
				   "erase_row"));
				apiPostParameters.put("show_add_line", getParameters().getProperty(
				   "show_add_line"));
				apiPostParameters.put("all_checkbox_select_watermark", getParameters()
				   .getProperty("all_checkbox_select_watermark"));
				apiPostParameters.put("device_selected", getParameters().getProperty(
				   "device_selected"));
				apiPostParameters.put("static_frm_ip0", getParameters().getProperty(
				   "static_frm_ip0"));
				apiPostParameters.put("static_frm_ip1", getParameters().getProperty(
				   "static_frm_ip1"));
				apiPostParameters.put("static_frm_ip2", getParameters().getProperty(
				   "static_frm_ip2"));
				apiPostParameters.put("static_frm_ip3", getParameters().getProperty(
				   "static_frm_ip3"));

				// Leaving the checkbox out disables the server, as with an HTML form.
				if (enabled) {
					apiPostParameters.put("frm_dhcp", "1");
				}

				sendPOSTRequest("http://" + ip + f_action, apiPostParameters,
				   true);
			} catch (NullPointerException npe) {
				return false;
			}

			// The state is read back from the box after the change; for example, requesting true
			// succeeds only if DHCPServerStatus now reads "OK".
			status = "OK".equals(this.updateProperty("DHCPServerStatus"));
		}
		return (status == enabled);

	}

	/**
	 * Reboot the Live Box
	 *
	 * @return <code>true</code> in case of success, <code>false</code> otherwise
	 */
	@Override
	public boolean reboot() throws BoxException {
		String ip = getActualProperty("IP");
		Map apiPostParameters;
		String obj;

		// go to sagem landing page to init pointers to honor an HTTP post request
		String f_action = getParameters().getProperty("f_action");
		// Starts from the f_action and ids left by the last captured page, so a previously
		// captured session is assumed.
		apiPostParameters = new HashMap();
		apiPostParameters.put("mimic_button_field", "goto: 140..");
		apiPostParameters.put("active_page", getParameters().getProperty(
		   "active_page"));
		apiPostParameters.put("session_id", getParameters().getProperty(
		   "session_id"));

		obj = sendPOSTRequest("http://" + ip + f_action, apiPostParameters, true);
		captureParameters(obj);

		// submit the reboot request
		f_action = getParameters().getProperty("f_action");
		apiPostParameters = new HashMap();
		// The second POST presses the reboot button on the page reached by the first.
		apiPostParameters.put("mimic_button_field", "submit_button_ro_submit: ..");
		apiPostParameters.put("active_page", getParameters().getProperty(
		   "active_page"));
		apiPostParameters.put("session_id", getParameters().getProperty(
		   "session_id"));
		apiPostParameters.put("transaction_id", getParameters().getProperty(
		   "transaction_id"));
		obj = sendPOSTRequest("http://" + ip + f_action, apiPostParameters, true);
		captureParameters(obj);
		// The session is closed whatever the response, since the box is restarting.
		disconnect();
		// Success means the response contains a fixed restart message.
		return ((obj != null) && (obj.indexOf("en cours de red\u00e9marrage") >= 0));
	}

	/**
	 * Reset the Defaults Parameters of the Live Box (factory parameters)
	 *
	 * @return <code>true</code> in case of success, <code>false</code> otherwise
	 */
	@Override
	public boolean reset() throws BoxException {
		// Opens the maintenance page, then applies the factory reset from it. Both posts use
		// useCache false so a stored page is never returned in place of the request.
		Map apiPostParameters;
		String obj;

		// go to the maintenance page to init pointers to honor an HTTP post request
		String f_action = getParameters().getProperty("f_action");
		apiPostParameters = new HashMap();
		apiPostParameters.put("mimic_button_field", "sidebar: lb_sidebar_tools_maintenace..");
		apiPostParameters.put("active_page", getParameters().getProperty(
		   "active_page"));
		apiPostParameters.put("session_id", getParameters().getProperty(
		   "session_id"));
		obj = sendPOSTRequest("http://" + getActualProperty("IP") + f_action,
		   apiPostParameters, false);
		captureParameters(obj);

		f_action = getParameters().getProperty("f_action");
		apiPostParameters = new HashMap();
		apiPostParameters.put("mimic_button_field", "lb_apply: ...");
		// wanted_page is set to the maintenance page number just captured.
		apiPostParameters.put("wanted_page", getParameters().getProperty(
		   "active_page"));
		apiPostParameters.put("wanted_device", "0");
		apiPostParameters.put("active_page", getParameters().getProperty(
		   "active_page"));
		apiPostParameters.put("session_id", getParameters().getProperty(
		   "session_id"));
		apiPostParameters.put("transaction_id", getParameters().getProperty(
		   "transaction_id"));
		apiPostParameters.put("button_value", ".");
		obj = sendPOSTRequest("http://" + getActualProperty("IP") + f_action,

		apiPostParameters, false);
		captureParameters(obj);

		// success unless a 404 page came back
		boolean automaticRestart = (obj != null) ? obj.indexOf("404") < 0 : true;
		// A null response also counts as success; the session is closed before returning.
		disconnect();
		return automaticRestart;
	}

	/**
	 * Disconnect from Live Box Web Server
	 */
	@Override
	public void disconnect() throws BoxException {
		// Only delegates to the parent implementation.
		super.disconnect();
	}

	// *********************************************************************************
	// HELPER
	// *********************************************************************************
	private void gotoDHCPConfigPage() {
		// Opens the DHCP settings page through its sidebar link, then captures both the common
		// form ids and the DHCP fields that setEnabledDHCPServer sends back.
		String fAction = getParameters().getProperty("f_action");
		Map apiPostParameters = new HashMap();
		String obj = null;
		apiPostParameters.put("mimic_button_field", "sidebar: lb_sidebar_lb_advanced_parameters..");
		apiPostParameters.put("active_page", getParameters().getProperty(
		   "active_page"));
		apiPostParameters.put("session_id", getParameters().getProperty(
		   "session_id"));

		obj = sendPOSTRequest("http://" + getActualProperty("IP") + fAction,
		   apiPostParameters, true);

		captureParameters(obj);

		captureDHCPParameters(obj);
	}

	/**
	 * Copies every DHCP form field into the parameter store; a field is written only when found,
	 * so an older value stays when the page lacks it.
	 */
	private static void captureDHCPParameters(String obj) {
		String frm_dhcp_watermark = null;
		String frm_dhcp = null;
		String frm_ip0 = null;
		String frm_ip1 = null;
		String frm_ip2 = null;
		String frm_ip3 = null;
		String pref_conn_set_dhcp_netmask0 = null;
		String pref_conn_set_dhcp_netmask1 = null;
		String pref_conn_set_dhcp_netmask2 = null;
		String pref_conn_set_dhcp_netmask3 = null;
		String pref_conn_set_start_ip0 = null;
		String pref_conn_set_start_ip1 = null;
		String pref_conn_set_start_ip2 = null;
		String pref_conn_set_start_ip3 = null;
		String pref_conn_set_end_ip0 = null;
		String pref_conn_set_end_ip1 = null;
		String pref_conn_set_end_ip2 = null;
		String pref_conn_set_end_ip3 = null;
		String entree = null;
		String modify_row = null;
		String erase_row = null;
		String show_add_line = null;
		String all_checkbox_select_watermark = null;
		String device_selected = null;
		String static_frm_ip0 = null;
		String static_frm_ip1 = null;
		String static_frm_ip2 = null;
		String static_frm_ip3 = null;

		frm_dhcp_watermark = RegExpUtils.extract(
		   ".*name=\"frm_dhcp_watermark\" value=\"([0-9]+)\".*", obj, 1);
		if (frm_dhcp_watermark != null) {
			getParameters().setProperty("frm_dhcp_watermark", frm_dhcp_watermark);
		}
		// The checkbox counts as on only when "checked" appears after its value and before the
		// activation label. Otherwise the entry is removed, so a stale "1" is not sent back.
		frm_dhcp = RegExpUtils
		   .extract(
			  ".*name=\"frm_dhcp\" value *=\"1\".*?(checked).*?Activation du serveur DHCP.*",
			  obj, 1);
		if (frm_dhcp != null) {
			getParameters().setProperty("frm_dhcp", "1");
		}
		else {
			getParameters().remove("frm_dhcp");
		}
		frm_ip0 = RegExpUtils
		   .extract(".*name=\"frm_ip0\" value=\"(\\p{Graph}*)\".*", obj, 1);
		if (frm_ip0 != null) {
			getParameters().setProperty("frm_ip0", frm_ip0);
		}
		frm_ip1 = RegExpUtils
		   .extract(".*name=\"frm_ip1\" value=\"(\\p{Graph}*)\".*", obj, 1);
		if (frm_ip1 != null) {
			getParameters().setProperty("frm_ip1", frm_ip1);
		}
		frm_ip2 = RegExpUtils
		   .extract(".*name=\"frm_ip2\" value=\"(\\p{Graph}*)\".*", obj, 1);
		if (frm_ip2 != null) {
			getParameters().setProperty("frm_ip2", frm_ip2);
		}
		frm_ip3 = RegExpUtils
		   .extract(".*name=\"frm_ip3\" value=\"(\\p{Graph}*)\".*", obj, 1);
		if (frm_ip3 != null) {
			getParameters().setProperty("frm_ip3", frm_ip3);
		}

		pref_conn_set_dhcp_netmask0 = RegExpUtils.extract(
		   ".*name=\"pref_conn_set_dhcp_netmask0\" value=\"(\\p{Graph}*)\".*", obj, 1);
		if (pref_conn_set_dhcp_netmask0 != null) {
			getParameters().setProperty("pref_conn_set_dhcp_netmask0",
			   pref_conn_set_dhcp_netmask0);
		}
		pref_conn_set_dhcp_netmask1 = RegExpUtils.extract(
		   ".*name=\"pref_conn_set_dhcp_netmask1\" value=\"(\\p{Graph}*)\".*", obj, 1);
		if (pref_conn_set_dhcp_netmask1 != null) {
			getParameters().setProperty("pref_conn_set_dhcp_netmask1",
			   pref_conn_set_dhcp_netmask1);
		}
		pref_conn_set_dhcp_netmask2 = RegExpUtils.extract(
		   ".*name=\"pref_conn_set_dhcp_netmask2\" value=\"(\\p{Graph}*)\".*", obj, 1);
		if (pref_conn_set_dhcp_netmask2 != null) {
			getParameters().setProperty("pref_conn_set_dhcp_netmask2",
			   pref_conn_set_dhcp_netmask2);
		}
		pref_conn_set_dhcp_netmask3 = RegExpUtils.extract(
		   ".*name=\"pref_conn_set_dhcp_netmask3\" value=\"(\\p{Graph}*)\".*", obj, 1);
		if (pref_conn_set_dhcp_netmask3 != null) {
			getParameters().setProperty("pref_conn_set_dhcp_netmask3",
			   pref_conn_set_dhcp_netmask3);
		}

		pref_conn_set_start_ip0 = RegExpUtils.extract(
		   ".*name=\"pref_conn_set_start_ip0\" value=\"(\\p{Graph}*)\".*", obj, 1);
		if (pref_conn_set_start_ip0 != null) {
			getParameters().setProperty("pref_conn_set_start_ip0",
			   pref_conn_set_start_ip0);
		}
		pref_conn_set_start_ip1 = RegExpUtils.extract(
		   ".*name=\"pref_conn_set_start_ip1\" value=\"(\\p{Graph}*)\".*", obj, 1);
		if (pref_conn_set_start_ip1 != null) {
			getParameters().setProperty("pref_conn_set_start_ip1",
			   pref_conn_set_start_ip1);
		}
		pref_conn_set_start_ip2 = RegExpUtils.extract(
		   ".*name=\"pref_conn_set_start_ip2\" value=\"(\\p{Graph}*)\".*", obj, 1);
		if (pref_conn_set_start_ip2 != null) {
			getParameters().setProperty("pref_conn_set_start_ip2",
			   pref_conn_set_start_ip2);
		}
		pref_conn_set_start_ip3 = RegExpUtils.extract(
		   ".*name=\"pref_conn_set_start_ip3\" value=\"(\\p{Graph}*)\".*", obj, 1);
		if (pref_conn_set_start_ip3 != null) {
			getParameters().setProperty("pref_conn_set_start_ip3",
			   pref_conn_set_start_ip3);
		}

		pref_conn_set_end_ip0 = RegExpUtils.extract(
		   ".*name=\"pref_conn_set_end_ip0\" value=\"(\\p{Graph}*)\".*", obj, 1);
		if (pref_conn_set_end_ip0 != null) {
			getParameters().setProperty("pref_conn_set_end_ip0", pref_conn_set_end_ip0);
		}
		pref_conn_set_end_ip1 = RegExpUtils.extract(
		   ".*name=\"pref_conn_set_end_ip1\" value=\"(\\p{Graph}*)\".*", obj, 1);
		if (pref_conn_set_end_ip1 != null) {
			getParameters().setProperty("pref_conn_set_end_ip1", pref_conn_set_end_ip1);
		}
		pref_conn_set_end_ip2 = RegExpUtils.extract(
		   ".*name=\"pref_conn_set_end_ip2\" value=\"(\\p{Graph}*)\".*", obj, 1);
		if (pref_conn_set_end_ip2 != null) {
			getParameters().setProperty("pref_conn_set_end_ip2", pref_conn_set_end_ip2);
		}
		pref_conn_set_end_ip3 = RegExpUtils.extract(
		   ".*name=\"pref_conn_set_end_ip3\" value=\"(\\p{Graph}*)\".*", obj, 1);
		if (pref_conn_set_end_ip3 != null) {
			getParameters().setProperty("pref_conn_set_end_ip3", pref_conn_set_end_ip3);
		}

		entree = RegExpUtils
		   .extract(".*name=\"entree\" value=\"([0-9]*)\".*", obj, 1);
		if (entree != null) {
			getParameters().setProperty("entree", entree);
		}

		modify_row = RegExpUtils.extract(
		   ".*name=\"modify_row\" value=\"([0-9]+)\".*", obj, 1);
		if (modify_row != null) {
			getParameters().setProperty("modify_row", modify_row);
		}

		erase_row = RegExpUtils
		   .extract(".*name=\"erase_row\" value=\"([0-9]*)\".*", obj, 1);
		if (erase_row != null) {
			getParameters().setProperty("erase_row", erase_row);
		}

		show_add_line = RegExpUtils.extract(
		   ".*name=\"show_add_line\" value=\"([0-9]*)\".*", obj, 1);
		if (show_add_line != null) {
			getParameters().setProperty("show_add_line", show_add_line);
		}

		all_checkbox_select_watermark = RegExpUtils.extract(
		   ".*name=\"all_checkbox_select_watermark\" value=\"([0-9]+)\".*", obj, 1);
		if (all_checkbox_select_watermark != null) {
			getParameters().setProperty("all_checkbox_select_watermark",
			   all_checkbox_select_watermark);
		}
		// Takes the value of the selected option in the device list.
		device_selected = RegExpUtils.extract(
		   ".*name=\"device_selected\".*?><OPTION.*? selected value=\"([0-9]+)\".*", obj,
		   1);
		if (device_selected != null) {
			getParameters().setProperty("device_selected", device_selected);
		}

		static_frm_ip0 = RegExpUtils.extract(
		   ".*name=\"static_frm_ip0\" value=\"(\\p{Graph}*)\".*", obj, 1);
		if (static_frm_ip0 != null) {
			getParameters().setProperty("static_frm_ip0", static_frm_ip0);
		}
		static_frm_ip1 = RegExpUtils.extract(
		   ".*name=\"static_frm_ip1\" value=\"(\\p{Graph}*)\".*", obj, 1);
		if (static_frm_ip1 != null) {
			getParameters().setProperty("static_frm_ip1", static_frm_ip1);
		}
		static_frm_ip2 = RegExpUtils.extract(
		   ".*name=\"static_frm_ip2\" value=\"(\\p{Graph}*)\".*", obj, 1);
		if (static_frm_ip2 != null) {
			getParameters().setProperty("static_frm_ip2", static_frm_ip2);
		}
		static_frm_ip3 = RegExpUtils.extract(
		   ".*name=\"static_frm_ip3\" value=\"(\\p{Graph}*)\".*", obj, 1);
		if (static_frm_ip3 != null) {
			getParameters().setProperty("static_frm_ip3", static_frm_ip3);
		}
	}

	/**
	 * Opens the Wi-Fi settings page and captures its fields. The page is returned so
	 * removeMACAddress can search its address table.
	 */
	private String gotoWifiConfigPage() throws BoxException {
		String fAction = getParameters().getProperty("f_action");
		Map apiPostParameters = new HashMap();
		String obj = null;
		apiPostParameters.put("mimic_button_field", "sidebar: lb_sidebar_lb_wireless_connection..");
		apiPostParameters.put("active_page", getParameters().getProperty(
		   "active_page"));
		apiPostParameters.put("session_id", getParameters().getProperty(
		   "session_id"));
		obj = sendPOSTRequest("http://" + getActualProperty("IP") + fAction,

		apiPostParameters, true);
		captureParameters(obj);
		captureWifiParameters(obj);

		return obj;
	}

	/**
	 * Copies the Wi-Fi form fields into the parameter store. The checkboxes, passphrase and WEP
	 * key are removed when absent, so values from an earlier page are not sent back.
	 */
	private static void captureWifiParameters(String obj) {
		String lb_wl_actif_wifi_watermark = null;
		String lb_wl_actif_wifi = null;
		String pref_conn_set_ssid = null;
		String pref_conn_set_wl_dot11_mode = null;
		String pref_conn_set_channel = null;
		String lb_wl_security_type = null;
		String frm_easypairing = null;
		String frm_easypairing_watermark = null;
		String pref_conn_set_wl_macmode = null;
		String lb_wl_wpa_passphrase = null;
		String lb_wl_wep_key = null;
		lb_wl_actif_wifi_watermark = RegExpUtils.extract(
		   ".*name=\"lb_wl_actif_wifi_watermark\" value=\"([0-9]+)\".*", obj, 1);
		if (lb_wl_actif_wifi_watermark != null) {
			getParameters().setProperty("lb_wl_actif_wifi_watermark",
			   lb_wl_actif_wifi_watermark);
		}

		// The activation checkbox counts as on only when "checked" follows it before the
		// activation label text.
		lb_wl_actif_wifi = RegExpUtils.extract(
		   ".*name=\"lb_wl_actif_wifi\" id=\"checkbox_wireless\" value=\"1\".*?(checked).*?Activation du WiFi.*",
		   obj, 1);
		if (lb_wl_actif_wifi != null) {
			getParameters().setProperty("lb_wl_actif_wifi", "1");
		}
		else {
			getParameters().remove("lb_wl_actif_wifi");
		}

		pref_conn_set_ssid = RegExpUtils
		   .extract(".*name=\"pref_conn_set_ssid\" value=\"(\\p{Graph}*)\".*", obj, 1);
		if (pref_conn_set_ssid != null) {
			getParameters().setProperty("pref_conn_set_ssid", pref_conn_set_ssid);
		}
		pref_conn_set_wl_dot11_mode = RegExpUtils.extract(
		   ".*name=\"pref_conn_set_wl_dot11_mode\" value=\"([0-9]+)\".*", obj, 1);
		if (pref_conn_set_wl_dot11_mode != null) {
			getParameters().setProperty("pref_conn_set_wl_dot11_mode",
			   pref_conn_set_wl_dot11_mode);
		}

		// Channel and MAC mode take the value of the selected option in their lists.
		pref_conn_set_channel = RegExpUtils.extract(
		   ".*name=\"pref_conn_set_channel\"><OPTION.*? selected value=\"([0-9]+)\".*",
		   obj, 1);
		if (pref_conn_set_channel != null) {
			getParameters().setProperty("pref_conn_set_channel", pref_conn_set_channel);
		}

		lb_wl_security_type = RegExpUtils.extract(
		   ".*name=\"lb_wl_security_type\".*? selected value=\"([0-9]+)\".*", obj, 1);
		if (lb_wl_security_type != null) {
			getParameters().setProperty("lb_wl_security_type", lb_wl_security_type);
		}

		frm_easypairing = RegExpUtils.extract(
		   ".*name=\"frm_easypairing\" id=\"checkbox_easypairing\" value=\"1\" (checked).*",
		   obj, 1);
		if (frm_easypairing != null) {
			getParameters().setProperty("frm_easypairing", "1");
		}
		else {
			getParameters().remove("frm_easypairing");
		}

		frm_easypairing_watermark = RegExpUtils.extract(
		   ".*name=\"frm_easypairing_watermark\" value=\"([0-9]+)\".*", obj, 1);
		if (frm_easypairing_watermark != null) {
			getParameters().setProperty("frm_easypairing_watermark",
			   frm_easypairing_watermark);
		}

		pref_conn_set_wl_macmode = RegExpUtils.extract(
		   ".*name=\"pref_conn_set_wl_macmode\"><OPTION.*? selected value=\"([0-9]+)\".*",
		   obj, 1);
		if (pref_conn_set_wl_macmode != null) {
			getParameters().setProperty("pref_conn_set_wl_macmode",
			   pref_conn_set_wl_macmode);
		}

		// Passphrase and WEP key are captured only when made of hex digits. Any other value
		// removes the entry, and setEnabledWifi then leaves that field out.
		lb_wl_wpa_passphrase = RegExpUtils.extract(
		   ".*name=\"lb_wl_wpa_passphrase\" value=\"([0-9a-fA-F]+)\".*", obj, 1);
		if (lb_wl_wpa_passphrase != null) {
			getParameters().setProperty("lb_wl_wpa_passphrase", lb_wl_wpa_passphrase);
		}
		else {
			getParameters().remove("lb_wl_wpa_passphrase");
		}

		lb_wl_wep_key = RegExpUtils.extract(
		   ".*name=\"lb_wl_wep_key\" value=\"([0-9a-fA-F]+)\".*", obj, 1);
		if (lb_wl_wep_key != null) {
			getParameters().setProperty("lb_wl_wep_key", lb_wl_wep_key);
		}
		else {
			getParameters().remove("lb_wl_wep_key");
		}
	}

	/**
	 * Adds a comma-separated list of addresses one by one, trimming each, so "a, b" adds "a" and
	 * "b". A null or blank list adds nothing and returns true.
	 */
	private boolean addMacAddresses(String macAddresses) throws BoxException {
		boolean result = true;
		if ((macAddresses == null) || (macAddresses.trim().length() == 0)) return result;
		String[] macAddressesTable = macAddresses.split(",");
		for (int ii = 0; ii < macAddressesTable.length; ii++) {
			// The && short-circuits: after the first failure, later addresses are not attempted
			// and the result stays false.
			result = result && addMACAddress(macAddressesTable[ii].trim());
		}
		return result;
	}

	/**
	 * Opens the internet access page through its sidebar link and captures the common ids plus the
	 * internet fields used by reInitializeConnection and setInternetAccount.
	 */
	private String gotoInternetConfigPage() throws BoxException {
		String fAction = getParameters().getProperty("f_action");
		Map apiPostParameters = new HashMap();
		String obj = null;
		apiPostParameters.put("mimic_button_field", "sidebar: lb_sidebar_lb_internet_access..");
		apiPostParameters.put("active_page", getParameters().getProperty(
		   "active_page"));
		apiPostParameters.put("session_id", getParameters().getProperty(
		   "session_id"));
		obj = sendPOSTRequest("http://" + getActualProperty("IP") + fAction,

		apiPostParameters, true);
		captureParameters(obj);
		captureInternetParameters(obj);

		return obj;
	}
}
