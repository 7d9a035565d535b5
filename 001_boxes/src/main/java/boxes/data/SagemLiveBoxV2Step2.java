/*
 * Drives one home gateway model through its web admin pages by posting HTML forms, and reboots it
 * over telnet. Detection reads a status page and the firmware version, and login posts an MD5 of
 * the password plus a page-supplied key. Other calls then open a sidebar page and submit its form.
 * Every form post depends on the shared static parameter store from getParameters(): the capture
 * methods refill it from each response page (session id, transaction ids, form action path, active
 * page, form fields), and initGeneralParameters copies it into the next request. Calls must
 * therefore follow the order open page, capture, post.
 */
package boxes.data;

import boxes.BoxesPackage;
import boxes.configuration.ConfigurationProperties;
import boxes.configuration.ConfigurationProperty;
import boxes.data.exception.BadAuthenticationException;
import boxes.data.exception.BadInternetAccountException;
import boxes.data.exception.BoxException;
import boxes.data.exception.TimeOutException;
import boxes.utils.ClassicTelnetClient;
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

/**
 * Implements the generic box operations for this model. Most of the state a request needs lives in
 * the static parameter store and static clients, not in the instance.
 */
public class SagemLiveBoxV2Step2 extends LiveBox {
	/**
	 * Fallback config file that guessConfigFileName uses when no versioned config file is found in
	 * the config directory.
	 */
	public static final String defaultConfigFileName = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME+File.separator+"sagem_xxxxxx.681316.properties";

	private static Logger logger = Logger.getLogger(SagemLiveBoxV2Step2.class.getName());

	static {
		// telnetClient is a static field that this class doesn't declare, so this setup runs once
		// at class load and is shared by every instance; reboot() relies on it.
		telnetClient = new ClassicTelnetClient("login: ","Password: ","[root @ home]$ ");
		telnetClient.setTimeToWait(1000);
		// The short and long timeouts are set to the same value, so telnet commands wait the same
		// time whichever timeout they use.
		telnetClient.setShortTimeOut(4000);
		telnetClient.setLongTimeOut(4000);
	}

	/**
	 * Fetches the DeviceInfo object page and pulls the text between the ModemFirmwareVersion tags,
	 * trimmed. It returns null when the page is null or empty or when neither tag form is found.
	 * It also refreshes the shared firmwareUpdatePattern from the generic properties on every
	 * call.
	 */
	public static String getFirmwareVersion(String ip) throws BoxException {
		firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(SagemLiveBoxV2Step2.class.getName()+"*FirmwareUpdatePattern");
		String firmwareVersion = null;
		String doc = LiveBox.getDoc("http://"+ip+"/get?object=InternetGatewayDevice.DeviceInfo", 200, true);
		if(doc != null && !doc.equals("")) {
			// The pattern must match the whole document, and the captured group is whatever sits
			// between the first opening tag and the last closing tag.
			firmwareVersion = RegExpUtils.extract(".*<ModemFirmwareVersion>(.*)</ModemFirmwareVersion>.*", doc, 1);
			if (firmwareVersion == null) {
				// the tags may come back HTML-escaped
				firmwareVersion = RegExpUtils.extract(".*&ltModemFirmwareVersion&gt(.*)&lt/ModemFirmwareVersion&gt.*", doc, 1);
			}
			// Trimming removes whitespace around the version, for example a value padded with
			// spaces or a newline inside the tags.
			if(firmwareVersion != null) {
				firmwareVersion = firmwareVersion.trim();
			}
		}
		return firmwareVersion;
	}

	@Override
	public String getKindOfLivebox() throws BoxException {
		// Fixed label for this model; it doesn't depend on the connected device.
		return "Livebox 2 SAGEM Step 2";
	}

	/**
	 * Returns the config file whose six-character version after the prefix has the highest value
	 * read as hex, or null when none match. The listing pattern accepts .properties and .bin
	 * files. Example: versions 681316 and 6813A2 compare as 0x681316 < 0x6813A2, so the 6813A2
	 * file is returned. Files with the same version compare equal, so which one comes last depends
	 * on the listing order (the object sort is stable).
	 */
	public static String getLastSupportedFirmwareVersionConfigFileName() {
		String[] configFileNames = BoxesPackage.getConfigFileNames("sagem_xxxxxx\\.(68.3[0-9aA]\\p{XDigit})\\.(?:properties|bin)");
		if(configFileNames != null && configFileNames.length != 0) {
			Arrays.sort(configFileNames, new Comparator<String>() {
				@Override
				public int compare(String s1, String s2) {
					String c1 = s1;
					String c2 = s2;
					try {
						// Any name whose six characters after the prefix aren't all hex makes
						// extract or Integer.valueOf fail. The catch below then treats that pair
						// as equal.
						String c1Version = RegExpUtils.extract("sagem_xxxxxx\\.(\\p{XDigit}{6}).*", c1, 1);
						String c2Version = RegExpUtils.extract("sagem_xxxxxx\\.(\\p{XDigit}{6}).*", c2, 1);
						int v1 = Integer.valueOf(c1Version,16);
						int v2 = Integer.valueOf(c2Version,16);
						if(v1 < v2) {
							return -1;
						}
						// v1 < v2 was already handled above, so reaching true here means the two
						// versions are equal.
						if(v1 <= v2) {
							return 0;
						}
						return 1;
					} catch (Exception e) {
						e.printStackTrace();
					}
					return 0;
				}
			});
			// After the ascending sort, the last element holds the highest version.
			return configFileNames[configFileNames.length - 1];
		}
		return null;
	}


	/**
	 * Treats any non-null read of the Connection_State property as proof of a live session. The
	 * check costs one property read through the current configuration.
	 */
	protected boolean isAuthenticated() throws BoxException {
		ConfigurationProperty urProperty = configurationProperties.getConfigurationPropertyByName("Connection_State");
		return readInformation(configurationProperties, urProperty)!=null;
	}

	/**
	 * Logs in again when the session check fails, then lets the superclass read the requested
	 * properties.
	 */
	@Override
	protected void readInformations(ConfigurationProperties configurationProperties, List configPropertylst, boolean removeIfNotFound) throws BoxException {
		if(!isAuthenticated()) {
			// Clears the shared HTML cache before logging in again, so pages read while logged out
			// are not reused for the property reads that follow.
			Box.clearHTMLCache();
			if(!checkAuthent(getActualProperty("IP"),getActualProperty("LOGIN"), getActualProperty("PASSWORD"))) {
				// The message mentions 401, but failure here means the post-login page lacked the
				// expected title, or a NullPointerException occurred during login.
				throw new BadAuthenticationException("Authentication failed (401). Check login and password");
			}
		}
		super.readInformations(configurationProperties, configPropertylst, removeIfNotFound);
	}


	/**
	 * Re-reads every configured property and returns true only when that finished. A BoxException
	 * propagates to the caller; any other exception is logged and gives false.
	 */
	@Override
	public boolean updateInfo() throws BoxException {
		Box.clearHTMLCache();	// Allows to read again the information with the given readInformation method.
		getActualProperty("IP");
		boolean status=false;
		try {
			// The vendor property is set before the read, so it is present even if the read fails
			// part way.
			properties.setProperty("IDVendorModem", "SAGEM");
			readInformations(configurationProperties, configurationProperties.getAllConfigurationProperties(),true);
			status=true;
		} catch (BoxException e) {
			throw e;
		} catch (Exception e) {
			logger.info(getStackTrace(e));
		}
		return status;
	}

	@Override
	public String getFirmwareVersion() throws BoxException {
		return getFirmwareVersion(getActualProperty("IP"));
	}

	/**
	 * Detection in three steps: adslinfo.html must contain the vendor string, the firmware version
	 * must contain a dot, and the part after the first dot must fall between FirstFirmwareVersion
	 * and LastFirmwareVersion inclusive. The bounds are compared as strings, not numbers, so for
	 * example "68A" sorts after "689" and lower-case hex letters sort after upper-case ones. Both
	 * bound properties must be present for the comparison to run.
	 */
	public static boolean isASuchLivebox(String ip) throws BoxException {

		firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(SagemLiveBoxV2Step2.class.getName()+"*FirmwareUpdatePattern");
		String st = LiveBox.getDoc("http://"+ip+"/adslinfo.html", 200, false);
		if(st == null || st.equals("")) {
			return false;
		}
		int tract = st.indexOf("Sagem");
		// The vendor string must start after the first character of the page; a match at index 0
		// gives false.
		if (tract>0) {
			String firmwareVersion = getFirmwareVersion(ip);
			String firmware = "";
			if (firmwareVersion != null && firmwareVersion.indexOf('.') > -1) {
				// Example: a version "X.681316" is reduced to "681316" before the range check.
				firmware = firmwareVersion.substring(firmwareVersion.indexOf('.') + 1);
			} else {
				return false;
			}
			String firstVersion = getLiveboxGenericProperties().getProperty(SagemLiveBoxV2Step2.class.getName()+"*FirstFirmwareVersion");
			String lastVersion = getLiveboxGenericProperties().getProperty(SagemLiveBoxV2Step2.class.getName()+"*LastFirmwareVersion");
			return firmware.compareTo(firstVersion)>=0 && firmware.compareTo(lastVersion)<=0;
		}
		return false;
	}

	/**
	 * Same check under a model-specific name.
	 */
	public static boolean isSagemLiveBox2Step2(String ip) throws BoxException {
		return isASuchLivebox(ip);
	}

	/**
	 * Logs in through the web form and reports whether the page after login carries the configured
	 * connection-page title. When username or password is null, it makes no request and only
	 * reports whether an SID entry is already present in the shared parameters.
	 */
	public static boolean checkAuthent(String ip, String username, String password) throws BoxException {
		firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(SagemLiveBoxV2Step2.class.getName()+"*FirmwareUpdatePattern");
		if(username != null && password != null) {

			// Starts from an empty store. Capture only overwrites fields that a page contains, so
			// values left from an earlier session would otherwise be posted again.
			getParameters().clear();

			// The root page supplies the first session_id, auth_key, active_page and the form
			// action path.
			captureParameters(getDoc("http://"+ip, 200, true));

			Map prop = new HashMap();
			prop.put("active_page", getParameters().getProperty("active_page"));
			prop.put("session_id", getParameters().getProperty("session_id"));
			// Simulates the sidebar click that leads to the login form. The response holds the
			// form fields used by the login post.
			prop.put("mimic_button_field", "sidebar: lb_topbar_basic_preferences..");

			String f_action = "http://"+ip+getParameters().getProperty("f_action");
			String st = httpClient.sendPOSTRequest(f_action, prop);

			captureParameters(st);
			// wanted_page is captured here rather than in captureParameters and is kept only when
			// this page has it.
			String wanted_page = RegExpUtils.extract(".*name=\"wanted_page\" value=\"([0-9]*)\".*", st, 1);
			if(wanted_page != null) {
				getParameters().setProperty("wanted_page", wanted_page);
			}

			// Must run before the hash is computed, because a language-selection page can replace
			// auth_key with a new value.
			st = firstPageAfterResetDetection(ip, st);

			// The hash covers the password followed by the key. Example: password "p" with
			// auth_key "123" sends MD5("p123"). The plain password field below is sent empty.
			String hashedpassword = Digester.computeMD5(password+getParameters().getProperty("auth_key"));

			prop.clear();
			initGeneralParameters(prop, "submit_button_login_submit: ..");
			prop.put("prev_page", getParameters().getProperty("prev_page"));
			prop.put("page_title", getParameters().getProperty("page_title"));
			prop.put("nav_stack_0", getParameters().getProperty("nav_stack_0"));
			prop.put("button_value", "");
			prop.put("wanted_page", getParameters().getProperty("wanted_page"));
			prop.put("user_name", "0");
			// The password field name carries the session id, so session 42 gives "password_42".
			prop.put("password_"+getParameters().getProperty("session_id"), "");
			prop.put("md5_pass", hashedpassword);
			prop.put("auth_key", getParameters().getProperty("auth_key"));

			f_action = "http://"+ip+getParameters().getProperty("f_action");
			try {
				st = httpClient.sendPOSTRequest(f_action, prop);
				// A null response, or a missing title property, raises NullPointerException, which
				// is caught below and gives false.
				return st.indexOf(getLiveboxGenericProperties().getProperty(SagemLiveBoxV2Step2.class.getName()+"*InternetConfigConnectionPageTitle"))>-1;
			} catch (NullPointerException e) {
				logger.log(Level.INFO, e.getMessage(), e);
				return false;
			}
		} else {
			return getParameters().getProperty("SID")!=null;
		}
	}

	/**
	 * Copies form state from a response page into the shared parameters. Each field is overwritten
	 * only when the page contains it, so values persist across pages that lack them; button_value
	 * is always reset to empty.
	 */
	protected static void captureParameters(String st) {
		String session_id = RegExpUtils.extract(".*name=\"session_id\" value=\"([0-9]*)\".*", st ,1);
		if(session_id != null) {
			getParameters().setProperty("session_id",session_id);
		}
		String auth_key = RegExpUtils.extract(".*name=\"auth_key\" value=\"([0-9]*)\".*", st ,1);
		if(auth_key != null) {
			getParameters().setProperty("auth_key",auth_key);
		}
		String f_action_reg = ".*case 0:\\p{Space}*f.encoding=\"\\p{Graph}*\";\\p{Space}*f.action=\"(\\p{Graph}*)\".*";
		String f_action = RegExpUtils.extract(f_action_reg, st, 1);
		if(f_action != null) {
			getParameters().setProperty("f_action",f_action);
		}
		String transaction_id = RegExpUtils.extract(".*name=\"transaction_id\" value=\"([0-9]*)\".*",st,1);
		if(transaction_id != null) {
			// Rotates transaction ids. Example: the first page has id 5 and the next has 6, giving
			// transaction_id 6 and old_transaction_id 5. On the first page after a clear, no old
			// id is stored.
			if(getParameters().getProperty("transaction_id")!= null) {
				getParameters().setProperty("old_transaction_id", getParameters().getProperty("transaction_id"));
			}
			getParameters().setProperty("transaction_id",transaction_id);
		}
		String active_page = RegExpUtils.extract(".*name=\"active_page\" value=\"([0-9]*)\".*",st,1);
		if(active_page != null) {
			getParameters().setProperty("active_page",active_page);
		}
		String prev_page = RegExpUtils.extract(".*name=\"prev_page\" value=\"([0-9]*)\".*",st,1);
		if(prev_page != null) {
			getParameters().setProperty("prev_page",prev_page);
		}
		// page_title captures only letters and spaces; a title with digits or punctuation is not
		// updated.
		String page_title = RegExpUtils.extract(".*name=\"page_title\" value=\"([\\p{Alpha} ]*)\".*",st,1);
		if(page_title != null) {
			getParameters().setProperty("page_title",page_title);
		}
		String nav_stack_0 = RegExpUtils.extract(".*name=\"nav_stack_0\" value=\"([0-9]*)\".*",st,1);
		if(nav_stack_0 != null) {
			getParameters().setProperty("nav_stack_0",nav_stack_0);
		}
		getParameters().setProperty("button_value","");
	}

	/**
	 * Handles the page shown after a factory reset. When the response matches the configured
	 * FirstPageAfterResetPattern, it submits language 1 with the stored wanted_page, captures the
	 * new page and returns it. Otherwise it returns the input unchanged.
	 */
	protected static String firstPageAfterResetDetection(String ip, String st) {
		String firstPageAfterResetPattern = getLiveboxGenericProperties().getProperty(SagemLiveBoxV2Step2.class.getName()+"*FirstPageAfterResetPattern");
		if(RegExpUtils.matches(firstPageAfterResetPattern, st)) {
			Map prop = new HashMap();
			initGeneralParameters(prop, "submit_button_login_submit: ..");
			prop.put("lang", "1");
			prop.put("wanted_page", getParameters().getProperty("wanted_page"));
			String f_action = "http://"+ip+getParameters().getProperty("f_action");
			st = httpClient.sendPOSTRequest(f_action, prop);
			captureParameters(st);
		}
		return st;
	}

	/**
	 * Passes a null config file name to the full constructor.
	 */
	public SagemLiveBoxV2Step2(String ip, String login, String password) throws BoxException {
		this(ip, login, password, null);
	}

	protected SagemLiveBoxV2Step2(String ip, String login, String password, String configFileName)
	throws BoxException {
		super(ip, login, password, configFileName);
		// Runs after the superclass constructor, so the pattern and vendor property are set once
		// the base setup has finished.
		firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(SagemLiveBoxV2Step2.class.getName()+"*FirmwareUpdatePattern");
		properties.setProperty("IDVendorModem", "SAGEM");
	}

	@Override
	protected String guessConfigFileName() throws BoxException {
		String configfile = null;
		String firmwareVersion = getFirmwareVersion(getActualProperty("IP"));
		configfile = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME+File.separator+"sagem_"+firmwareVersion+".properties";

		defaultPropFileName = getLastSupportedFirmwareVersionConfigFileName();
		if (defaultPropFileName==null) defaultPropFileName=defaultConfigFileName;
		return configfile;
	}

	@Override
	public boolean setInternetAccessMode(String mode) {
		if(!"ADSL".equalsIgnoreCase(mode) && !"FTTH".equalsIgnoreCase(mode)) {
			return false;
		}

		String st = gotoInternetConfigPage();

		String ip = getActualProperty("IP");
		String f_action = getParameters().getProperty("f_action");

		Map prop = new HashMap();
		initGeneralParameters(prop, "conn_enable: ...");
		try {
			prop.put("button_value", "lb_sidebar_lb_internet_access");
			prop.put("generic", "hello");
			// Form codes: ADSL sends id_ftth 1 with frm_config_connexion 1, FTTH sends 0 with 2.
			if("ADSL".equalsIgnoreCase(mode)) {
				prop.put("id_ftth", "1");
				prop.put("frm_config_connexion", "1");
			} else if("FTTH".equalsIgnoreCase(mode)) {
				prop.put("id_ftth", "0");
				prop.put("frm_config_connexion", "2");
			}
		} catch (NullPointerException e) {
			return false;
		}

		st = sendPOSTRequest("http://"+ip+f_action, prop, true);

		captureParameters(st);
		captureInternetParameters(st);

		// The action path is read again because the first response can change it.
		f_action = getParameters().getProperty("f_action");

		prop.clear();
		initGeneralParameters(prop, "lb_apply: ...");
		prop.put("button_value", ".");

		st = sendPOSTRequest("http://"+ip+f_action, prop, true);

		captureParameters(st);
		captureInternetParameters(st);

		// -1 marks a missing property. Example: with the 120-second fallback, the log shows "~2
		// min" and the thread sleeps 120000 ms.
		int timeToReboot = Integer.parseInt(getProperty("timeToReboot", "-1"));
		if(timeToReboot == -1) {
			logger.warning("Missing config prop 'timeToReboot'. Using 120 sec.");
			timeToReboot = 120;
		}

		disconnect();
		try {
			logger.info("Waiting a bit ("+timeToReboot+" sec) "+"(~"+(timeToReboot/60)+" min) for the livebox to be up");
			Thread.sleep(timeToReboot*1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		checkAuthent(ip,getActualProperty("LOGIN"),getActualProperty("PASSWORD"));
		// A null PhysicalLayer value makes the comparison false.
		return mode.equalsIgnoreCase(updateProperty("PhysicalLayer"));
	}

	@Override
	public boolean setInternetAccount(String login, String password) throws BoxException {
		return super._setInternetAccount(login, password);
	}

	@Override
	public boolean waitForInternetConnection(int timeOut) throws BoxException {
		long startTime = System.currentTimeMillis();
		String status = null;
		String connectionState = null;
		String pppSession = null;
		String connectionError = null;

		List itemsToUpdate = new ArrayList();
		itemsToUpdate.add("PPPSession");
		itemsToUpdate.add("StatusADSLSynchro");
		itemsToUpdate.add("Connection_State");
		itemsToUpdate.add("LastConnectionError");

		updateProperties(itemsToUpdate);
		pppSession = getProperty("PPPSession");
		status = getProperty("StatusADSLSynchro");
		connectionState = getProperty("Connection_State");
		connectionError = getProperty("LastConnectionError");

		// The synchronization property must be present; the comparison is made on its value
		// directly.
		if(!status.equals("Synchronized")) {
			return false;
		}

		if("1".equals(pppSession)) {
			return true;
		}

		wait(15, true);
		// A failed restart returns false without polling.
		if(!reInitializeConnection()) {
			return false;
		}
		while(true) {
			updateProperties(itemsToUpdate);
			pppSession = updateProperty("PPPSession");
			status = updateProperty("StatusADSLSynchro");
			connectionState = updateProperty("Connection_State");
			connectionError = updateProperty("LastConnectionError");

			if(!status.equals("Synchronized")) {
				return false;
			}

			// An exact match on this error text is treated as a wrong account rather than a delay,
			// so it throws instead of waiting for the timeout.
			if(connectionError.equals("authentification to peer failed")) {
				throw new BadInternetAccountException("Bad internet account detected. Check Internet username and password");
			}

			wait(5, false);
			// The PPP value read before the 5 s wait is used here, so the wait only delays the
			// answer.
			if("1".equals(pppSession)) {
				return true;
			}

			wait(5, true);
			// After a second 5 s wait, a general connectivity check can also end the loop
			// successfully.
			if(isConnectedToInternet()) {
				return true;
			}
			if(System.currentTimeMillis() - startTime > timeOut) {
				break;
			}
		}

		throw new TimeOutException("Timeout while waiting for connexion. Possible reasons:\n" +
				"- Need to wait more than "+timeOut+" ms,\n" +
				"- Bad login/password,\n" +
				"- Not synchronized,\n" +
				"Status:\n" +
				"- PPPSession="+pppSession+",\n" +
				"- StatusADSLSynchro="+status+"\n" +
				"- Connection_State="+connectionState);
	}

	/**
	 * Captures the internet-access form fields. frm_config_connexion requires "checked" right
	 * after its value, so only the selected radio option is stored. Fields missing from the page
	 * keep their earlier values.
	 */
	protected static void captureInternetParameters(String st) {
		String generic = RegExpUtils.extract(".*name=\"generic\" value=\"(\\p{Graph}*)\".*",st,1);
		if(generic != null) {
			getParameters().setProperty("generic",generic);
		}
		String id_ftth = RegExpUtils.extract(".*name=\"id_ftth\" value=\"([0-9]*)\".*", st ,1);
		if(id_ftth != null) {
			getParameters().setProperty("id_ftth", id_ftth);
		}
		String frm_config_connexion = RegExpUtils.extract(".*name=\"frm_config_connexion\" value=\"([0-9]*)\" checked.*",st,1);
		if(frm_config_connexion != null) {
			getParameters().setProperty("frm_config_connexion", frm_config_connexion);
		}
		String lb_username = RegExpUtils.extract(".*name=\"lb_username\" value=\"(\\p{Graph}*)\".*",st,1);
		if(lb_username != null) {
			getParameters().setProperty("lb_username",lb_username);
		}
	}

	/**
	 * Sleeps timeToWait seconds in one-second steps; zero or a negative value returns at once. The
	 * catch is outside the loop, so an interrupt ends the whole wait. verbose does not change the
	 * behavior.
	 */
	private void wait(int timeToWait,boolean verbose) {
		logger.info("Gonna wait: '" + timeToWait + "s'.");
		try {
			for (int j = 1; j <= timeToWait; j++) {
				Thread.sleep(1000);
			}
		} catch (InterruptedException e) {
			logger.info(getStackTrace(e));
		} catch (Exception e) {
			logger.info(getStackTrace(e));
		}
	}

	/**
	 * Opens the internet page and posts its disconnect action, replaying the captured form values.
	 * The transaction id of the page it came from is sent under a field named after the active
	 * page. It returns true once the post is sent, without checking the response; a
	 * NullPointerException during the sequence gives false.
	 */
	@Override
	public boolean reInitializeConnection() {
		String st = gotoInternetConfigPage();

		String active_page = getParameters().getProperty("active_page");

		try {
			String f_action = getParameters().getProperty("f_action");
			Map prop = new HashMap();
			initGeneralParameters(prop, "conn_disconect: ...");
			// The first navigation entry is a fixed page number and the second is the current
			// page.
			prop.put("nav_stack_0", "9039");
			prop.put("nav_stack_1",active_page);
			prop.put("generic", getParameters().getProperty("generic"));
			prop.put("id_ftth", getParameters().getProperty("id_ftth"));
			prop.put("frm_config_connexion", getParameters().getProperty("frm_config_connexion"));
			prop.put("lb_username", getParameters().getProperty("lb_username"));
			prop.put("nav_"+active_page+"_transaction_id", getParameters().getProperty("old_transaction_id"));
			// The password field, named after the session id, is filled with a fixed string
			// instead of the stored password.
			prop.put("lb_password_"+getParameters().getProperty("session_id"), "{[(+-)]}");

			st = sendPOSTRequest("http://"+getActualProperty("IP")+f_action, prop, true);
			captureParameters(st);

			return true;
		} catch (NullPointerException e) {
			return false;
		}
	}

	@Override
	public boolean setInternetAccountAndWaitForConnexion(String login, String password, int timeOut) throws BoxException {
		return super._setInternetAccountAndWaitForConnexion(login, password, timeOut);
	}


	/**
	 * Does nothing when the DHCPServerStatus property already matches (OK means enabled).
	 * Otherwise it waits 50 s, opens the advanced page, replays every captured DHCP field and
	 * posts, then reads the status again. Example: with enable false and status "OK", the form is
	 * posted without frm_dhcp; any later status other than "OK" returns true.
	 */
	@Override
	public boolean setEnabledDHCPServer(boolean enable) throws BoxException {
		String dhcpServerStatus = updateProperty("DHCPServerStatus");
		boolean status = "OK".equals(dhcpServerStatus);
		if(status != enable) {
			wait(50, true);
			gotoDHCPConfigPage();

			String ip = getActualProperty("IP");
			String f_action = getParameters().getProperty("f_action");

			Map prop = new HashMap();
			initGeneralParameters(prop, "lb_apply: ..");
			try {
				prop.put("frm_dhcp_watermark", getParameters().getProperty("frm_dhcp_watermark"));
				prop.put("frm_ip0",getParameters().getProperty("frm_ip0"));
				prop.put("frm_ip1",getParameters().getProperty("frm_ip1"));
				prop.put("frm_ip2",getParameters().getProperty("frm_ip2"));
				prop.put("frm_ip3",getParameters().getProperty("frm_ip3"));
				prop.put("pref_conn_set_dhcp_netmask0",getParameters().getProperty("pref_conn_set_dhcp_netmask0"));
				prop.put("pref_conn_set_dhcp_netmask1",getParameters().getProperty("pref_conn_set_dhcp_netmask1"));
				prop.put("pref_conn_set_dhcp_netmask2",getParameters().getProperty("pref_conn_set_dhcp_netmask2"));
				prop.put("pref_conn_set_dhcp_netmask3",getParameters().getProperty("pref_conn_set_dhcp_netmask3"));
				prop.put("pref_conn_set_start_ip0", getParameters().getProperty("pref_conn_set_start_ip0"));
				prop.put("pref_conn_set_start_ip1", getParameters().getProperty("pref_conn_set_start_ip1"));
				prop.put("pref_conn_set_start_ip2", getParameters().getProperty("pref_conn_set_start_ip2"));
				prop.put("pref_conn_set_start_ip3", getParameters().getProperty("pref_conn_set_start_ip3"));
				prop.put("pref_conn_set_end_ip0", getParameters().getProperty("pref_conn_set_end_ip0"));
				prop.put("pref_conn_set_end_ip1", getParameters().getProperty("pref_conn_set_end_ip1"));
				prop.put("pref_conn_set_end_ip2", getParameters().getProperty("pref_conn_set_end_ip2"));
				prop.put("pref_conn_set_end_ip3", getParameters().getProperty("pref_conn_set_end_ip3"));
				prop.put("entree", getParameters().getProperty("entree"));
				prop.put("modify_row", getParameters().getProperty("modify_row"));
				prop.put("erase_row", getParameters().getProperty("erase_row"));
				prop.put("show_add_line", getParameters().getProperty("show_add_line"));
				prop.put("all_checkbox_select_watermark", getParameters().getProperty("all_checkbox_select_watermark"));
				prop.put("device_selected", getParameters().getProperty("device_selected"));
				prop.put("static_frm_ip0", getParameters().getProperty("static_frm_ip0"));
				prop.put("static_frm_ip1", getParameters().getProperty("static_frm_ip1"));
				prop.put("static_frm_ip2", getParameters().getProperty("static_frm_ip2"));
				prop.put("static_frm_ip3", getParameters().getProperty("static_frm_ip3"));

				// In an HTML form an unchecked box is not sent, so leaving frm_dhcp out asks the
				// box to disable the server.
				if(enable) {
					prop.put("frm_dhcp", "1");
				}

				sendPOSTRequest("http://"+ip+f_action, prop, true);
			} catch (NullPointerException e) {
				return false;
			}
			dhcpServerStatus = updateProperty("DHCPServerStatus");
			status = "OK".equals(dhcpServerStatus);
		}
		return status == enable;
	}

	/**
	 * Captures the DHCP form. The checkbox counts as on only when "checked" appears between its
	 * value 1 and its label text. The entry is removed otherwise, so a stale on state is never
	 * replayed. Other fields keep their earlier values when absent. device_selected takes the
	 * selected option of its list.
	 */
	private static void captureDHCPParameters(String st) {
		String frm_dhcp_watermark = RegExpUtils.extract(".*name=\"frm_dhcp_watermark\" value=\"([0-9]+)\".*",st,1);
		if(frm_dhcp_watermark != null) {
			getParameters().setProperty("frm_dhcp_watermark",frm_dhcp_watermark);
		}
		String frm_dhcp = RegExpUtils.extract(".*name=\"frm_dhcp\" value *=\"1\".*?(checked).*?Activation du serveur DHCP.*",st,1);
		if(frm_dhcp != null) {
			getParameters().setProperty("frm_dhcp","1");
		} else {
			getParameters().remove("frm_dhcp");
		}
		String frm_ip0 = RegExpUtils.extract(".*name=\"frm_ip0\" value=\"(\\p{Graph}*)\".*",st,1);
		if(frm_ip0 != null) {
			getParameters().setProperty("frm_ip0",frm_ip0);
		}
		String frm_ip1 = RegExpUtils.extract(".*name=\"frm_ip1\" value=\"(\\p{Graph}*)\".*",st,1);
		if(frm_ip1 != null) {
			getParameters().setProperty("frm_ip1",frm_ip1);
		}
		String frm_ip2 = RegExpUtils.extract(".*name=\"frm_ip2\" value=\"(\\p{Graph}*)\".*",st,1);
		if(frm_ip2 != null) {
			getParameters().setProperty("frm_ip2",frm_ip2);
		}
		String frm_ip3 = RegExpUtils.extract(".*name=\"frm_ip3\" value=\"(\\p{Graph}*)\".*",st,1);
		if(frm_ip3 != null) {
			getParameters().setProperty("frm_ip3",frm_ip3);
		}
		String pref_conn_set_dhcp_netmask0 = RegExpUtils.extract(".*name=\"pref_conn_set_dhcp_netmask0\" value=\"(\\p{Graph}*)\".*",st,1);
		if(pref_conn_set_dhcp_netmask0 != null) {
			getParameters().setProperty("pref_conn_set_dhcp_netmask0",pref_conn_set_dhcp_netmask0);
		}
		String pref_conn_set_dhcp_netmask1 = RegExpUtils.extract(".*name=\"pref_conn_set_dhcp_netmask1\" value=\"(\\p{Graph}*)\".*",st,1);
		if(pref_conn_set_dhcp_netmask1 != null) {
			getParameters().setProperty("pref_conn_set_dhcp_netmask1",pref_conn_set_dhcp_netmask1);
		}
		String pref_conn_set_dhcp_netmask2 = RegExpUtils.extract(".*name=\"pref_conn_set_dhcp_netmask2\" value=\"(\\p{Graph}*)\".*",st,1);
		if(pref_conn_set_dhcp_netmask2 != null) {
			getParameters().setProperty("pref_conn_set_dhcp_netmask2",pref_conn_set_dhcp_netmask2);
		}
		String pref_conn_set_dhcp_netmask3 = RegExpUtils.extract(".*name=\"pref_conn_set_dhcp_netmask3\" value=\"(\\p{Graph}*)\".*",st,1);
		if(pref_conn_set_dhcp_netmask3 != null) {
			getParameters().setProperty("pref_conn_set_dhcp_netmask3",pref_conn_set_dhcp_netmask3);
		}
		String pref_conn_set_start_ip0 = RegExpUtils.extract(".*name=\"pref_conn_set_start_ip0\" value=\"(\\p{Graph}*)\".*",st,1);
		if(pref_conn_set_start_ip0 != null) {
			getParameters().setProperty("pref_conn_set_start_ip0",pref_conn_set_start_ip0);
		}
		String pref_conn_set_start_ip1 = RegExpUtils.extract(".*name=\"pref_conn_set_start_ip1\" value=\"(\\p{Graph}*)\".*",st,1);
		if(pref_conn_set_start_ip1 != null) {
			getParameters().setProperty("pref_conn_set_start_ip1",pref_conn_set_start_ip1);
		}
		String pref_conn_set_start_ip2 = RegExpUtils.extract(".*name=\"pref_conn_set_start_ip2\" value=\"(\\p{Graph}*)\".*",st,1);
		if(pref_conn_set_start_ip2 != null) {
			getParameters().setProperty("pref_conn_set_start_ip2",pref_conn_set_start_ip2);
		}
		String pref_conn_set_start_ip3 = RegExpUtils.extract(".*name=\"pref_conn_set_start_ip3\" value=\"(\\p{Graph}*)\".*",st,1);
		if(pref_conn_set_start_ip3 != null) {
			getParameters().setProperty("pref_conn_set_start_ip3",pref_conn_set_start_ip3);
		}
		String pref_conn_set_end_ip0 = RegExpUtils.extract(".*name=\"pref_conn_set_end_ip0\" value=\"(\\p{Graph}*)\".*",st,1);
		if(pref_conn_set_end_ip0 != null) {
			getParameters().setProperty("pref_conn_set_end_ip0",pref_conn_set_end_ip0);
		}
		String pref_conn_set_end_ip1 = RegExpUtils.extract(".*name=\"pref_conn_set_end_ip1\" value=\"(\\p{Graph}*)\".*",st,1);
		if(pref_conn_set_end_ip1 != null) {
			getParameters().setProperty("pref_conn_set_end_ip1",pref_conn_set_end_ip1);
		}
		String pref_conn_set_end_ip2 = RegExpUtils.extract(".*name=\"pref_conn_set_end_ip2\" value=\"(\\p{Graph}*)\".*",st,1);
		if(pref_conn_set_end_ip2 != null) {
			getParameters().setProperty("pref_conn_set_end_ip2",pref_conn_set_end_ip2);
		}
		String pref_conn_set_end_ip3 = RegExpUtils.extract(".*name=\"pref_conn_set_end_ip3\" value=\"(\\p{Graph}*)\".*",st,1);
		if(pref_conn_set_end_ip3 != null) {
			getParameters().setProperty("pref_conn_set_end_ip3",pref_conn_set_end_ip3);
		}
		String entree = RegExpUtils.extract(".*name=\"entree\" value=\"([0-9]*)\".*",st,1);
		if(entree != null) {
			getParameters().setProperty("entree",entree);
		}
		String modify_row = RegExpUtils.extract(".*name=\"modify_row\" value=\"([0-9]+)\".*",st,1);
		if(modify_row != null) {
			getParameters().setProperty("modify_row",modify_row);
		}
		String erase_row = RegExpUtils.extract(".*name=\"erase_row\" value=\"([0-9]*)\".*",st,1);
		if(erase_row != null) {
			getParameters().setProperty("erase_row",erase_row);
		}
		String show_add_line = RegExpUtils.extract(".*name=\"show_add_line\" value=\"([0-9]*)\".*",st,1);
		if(show_add_line != null) {
			getParameters().setProperty("show_add_line",show_add_line);
		}
		String all_checkbox_select_watermark = RegExpUtils.extract(".*name=\"all_checkbox_select_watermark\" value=\"([0-9]+)\".*",st,1);
		if(all_checkbox_select_watermark != null) {
			getParameters().setProperty("all_checkbox_select_watermark",all_checkbox_select_watermark);
		}
		String device_selected = RegExpUtils.extract(".*name=\"device_selected\".*?><OPTION.*? selected value=\"([0-9]+)\".*",st,1);
		if(device_selected != null) {
			getParameters().setProperty("device_selected",device_selected);
		}
		String static_frm_ip0 = RegExpUtils.extract(".*name=\"static_frm_ip0\" value=\"(\\p{Graph}*)\".*",st,1);
		if(static_frm_ip0 != null) {
			getParameters().setProperty("static_frm_ip0",static_frm_ip0);
		}
		String static_frm_ip1 = RegExpUtils.extract(".*name=\"static_frm_ip1\" value=\"(\\p{Graph}*)\".*",st,1);
		if(static_frm_ip1 != null) {
			getParameters().setProperty("static_frm_ip1",static_frm_ip1);
		}
		String static_frm_ip2 = RegExpUtils.extract(".*name=\"static_frm_ip2\" value=\"(\\p{Graph}*)\".*",st,1);
		if(static_frm_ip2 != null) {
			getParameters().setProperty("static_frm_ip2",static_frm_ip2);
		}
		String static_frm_ip3 = RegExpUtils.extract(".*name=\"static_frm_ip3\" value=\"(\\p{Graph}*)\".*",st,1);
		if(static_frm_ip3 != null) {
			getParameters().setProperty("static_frm_ip3",static_frm_ip3);
		}

	}

	@Override
	public boolean setEnabledWifi(boolean enable) throws BoxException {
		// Replays the captured Wi-Fi form and sends lb_wl_actif_wifi only when enabling; omitting
		// it turns Wi-Fi off. Optional keys are sent only when captured. The result compares the
		// wifiState property with OK for on or NOK for off.
		String st = gotoWifiConfigPage();

		String ip = getActualProperty("IP");
		String f_action = getParameters().getProperty("f_action");

		Map prop = new HashMap();
		initGeneralParameters(prop, "submit ...");
		try {
			prop.put("lb_wl_actif_wifi_watermark", getParameters().getProperty("lb_wl_actif_wifi_watermark"));
			prop.put("pref_conn_set_ssid", getParameters().getProperty("pref_conn_set_ssid"));
			prop.put("pref_conn_set_wl_dot11_mode", getParameters().getProperty("pref_conn_set_wl_dot11_mode"));
			prop.put("pref_conn_set_channel", getParameters().getProperty("pref_conn_set_channel"));
			prop.put("lb_wl_security_type", getParameters().getProperty("lb_wl_security_type"));
			prop.put("frm_easypairing_watermark", getParameters().getProperty("frm_easypairing_watermark"));
			prop.put("pref_conn_set_wl_macmode", getParameters().getProperty("pref_conn_set_wl_macmode"));
			if(getParameters().getProperty("lb_wl_wpa_passphrase") != null) {
				prop.put("lb_wl_wpa_passphrase", getParameters().getProperty("lb_wl_wpa_passphrase"));
			}
			if(getParameters().getProperty("lb_wl_wep_key") != null) {
				prop.put("lb_wl_wep_key", getParameters().getProperty("lb_wl_wep_key"));
			}
			if(getParameters().getProperty("frm_easypairing") != null) {
				prop.put("frm_easypairing", getParameters().getProperty("frm_easypairing"));
			}
			if(getParameters().getProperty("lb_wl_wps_pincode") != null) {
				prop.put("lb_wl_wps_pincode", getParameters().getProperty("lb_wl_wps_pincode"));
			}
		} catch (NullPointerException e) {
			return false;
		}

		if(enable) {
			prop.put("lb_wl_actif_wifi", "1");
		}

		st = sendPOSTRequest("http://"+ip+f_action, prop, true);

		String wifiState = updateProperty("wifiState");
		return enable?"OK".equals(wifiState):"NOK".equals(wifiState);
	}

	/**
	 * @param mode : 0: Permit All ; 1: Permit ; 2 : Deny
	 */
	@Override
	public boolean setEnabledWifiMACFilter(int mode) throws BoxException {
		// Filter codes: mode 1 posts "2", mode 0 posts "1". Mode 2 and any other value return
		// false without posting, though the Wi-Fi page has already been loaded. The captured Wi-Fi
		// on/off checkbox is replayed, so the filter change keeps the current radio state. The
		// result checks wifiMacFilter against PERMIT or OFF.
		String st = gotoWifiConfigPage();

		String ip = getActualProperty("IP");
		String f_action = getParameters().getProperty("f_action");

		Map prop = new HashMap();
		initGeneralParameters(prop, "submit ...");
		try {
			prop.put("lb_wl_actif_wifi_watermark", getParameters().getProperty("lb_wl_actif_wifi_watermark"));
			prop.put("pref_conn_set_ssid", getParameters().getProperty("pref_conn_set_ssid"));
			prop.put("pref_conn_set_wl_dot11_mode", getParameters().getProperty("pref_conn_set_wl_dot11_mode"));
			prop.put("pref_conn_set_channel", getParameters().getProperty("pref_conn_set_channel"));
			prop.put("lb_wl_security_type", getParameters().getProperty("lb_wl_security_type"));
			prop.put("frm_easypairing_watermark", getParameters().getProperty("frm_easypairing_watermark"));
			if(getParameters().getProperty("lb_wl_actif_wifi") != null) {
				prop.put("lb_wl_actif_wifi", getParameters().getProperty("lb_wl_actif_wifi"));
			}
			if(getParameters().getProperty("lb_wl_wpa_passphrase") != null) {
				prop.put("lb_wl_wpa_passphrase", getParameters().getProperty("lb_wl_wpa_passphrase"));
			}
			if(getParameters().getProperty("lb_wl_wep_key") != null) {
				prop.put("lb_wl_wep_key", getParameters().getProperty("lb_wl_wep_key"));
			}
			if(getParameters().getProperty("frm_easypairing") != null) {
				prop.put("frm_easypairing", getParameters().getProperty("frm_easypairing"));
			}
			if(getParameters().getProperty("lb_wl_wps_pincode") != null) {
				prop.put("lb_wl_wps_pincode", getParameters().getProperty("lb_wl_wps_pincode"));
			}
		} catch (NullPointerException e) {
			return false;
		}

		if(mode == 1) { // Permit
			prop.put("pref_conn_set_wl_macmode", "2");
		} else if(mode == 2) {
			return false;
		} else if(mode == 0) {
			prop.put("pref_conn_set_wl_macmode", "1");
		} else {
			return false;
		}

		st = sendPOSTRequest("http://"+ip+f_action, prop, true);

		String wifiMacFilter = updateProperty("wifiMacFilter");
		boolean ok = false;
		if(mode == 1) { // Permit
			ok = "PERMIT".equalsIgnoreCase(wifiMacFilter);
		} else if(mode == 2) {
			ok = "DENY".equalsIgnoreCase(wifiMacFilter);
		} else if(mode == 0) {
			ok = "OFF".equalsIgnoreCase(wifiMacFilter);
		}
		return ok;
	}

	/* A null parameter keeps the current value. */
	@Override
	public boolean setWiFiParameters(String newWiFiState,		/* OK (wifi on) or NOK (wifi off) */
			String newWiFiSSID,
			String newWiFiSSIDBroadcastStatus, 	/* OK (broadcast ssid) or NOK */
			String newWiFiMode, 			/* b+g or b+g+n */
			String newWiFiSecuLevel,		/* NONE, WEP, WPA, WPA2 or WPA or WPA2 */
			String newWiFiEncryptionMode,	/* NONE, 64 or 128 for WEP; TKIP, AES or AUTO for WPA/WPA2 */
			String newWiFiKey,			/* with WEP, 64 bits means a 10 hexadecimal digits key,
			128 bits means a 26 hexadecimal digits key */
			String newWiFiChannel,
			String newWiFiMACAddressesList,	/* MAC addresses separated by commas */
			String newWiFiMACFilterMode) throws BoxException{	/* PERMIT or OFF */

		// Validates each text argument and maps it to the numeric codes used by
		// setWifiParameters_impl; a null argument takes the current property value. A rejected
		// argument is logged and replaced by the current value, and success becomes false, but the
		// remaining settings are still applied.
		boolean success=true;

		boolean enabled=false, isSSIDBroadcasted=false;
		int dot11Mode=0, securityType=0, encryptionType=0, channel=0, macMode=0;
		/* newWifiState, new SSID, newSSIDBroadcastedStatus */
		if (newWiFiState==null) 			{
			// The current wifiState property must be present when newWiFiState is null.
			enabled=getProperty("wifiState").equals("OK");
		} else if (newWiFiState.equals("OK")) 	enabled=true;
		else if (newWiFiState.equals("NOK")) 	enabled=false;
		else {
			logger.info("No way to configure WiFi state to "+newWiFiState);
			logger.info("newWiFiState parameters should be equals to \"OK\" or \"NOK\" but not to :\""+newWiFiState+"\"");
			success&=false;
		}
		if (newWiFiSSID==null) 			newWiFiSSID=getProperty("wifiSSID");
		if (newWiFiSSIDBroadcastStatus==null) 	{
			isSSIDBroadcasted=getProperty("wifiSSIDBroadcast").equals("OK");
		} else if (newWiFiSSIDBroadcastStatus.equals("OK")) 	isSSIDBroadcasted=true;
		else if (newWiFiSSIDBroadcastStatus.equals("NOK")) 	isSSIDBroadcasted=false;
		else {
			logger.info("No way to configure WiFi SSID broadcast status to "+newWiFiSSIDBroadcastStatus);
			logger.info("newWiFiSSIDbroadcastStatus parameters should be equals to \"OK\" or \"NOK\" but not to :\""+newWiFiSSIDBroadcastStatus+"\"");
			success&=false;
		}
		if (newWiFiMode==null) 				newWiFiMode=getProperty("wifiMode");
		else {
			if(!(newWiFiMode.trim().equals("b+g") || newWiFiMode.trim().equals("b+g+n"))) {
				logger.info("No way to configure WiFi Mode to "+newWiFiMode);
				logger.info("newWiFiMode parameters should be equals to \"b+g\" or \"b+g+n\" but not to :\""+newWiFiMode+"\"");
				newWiFiMode=getProperty("wifiMode");	//Not touching the value
				success&=false;
			}
		}
		// Mode codes: b+g is 2, b+g+n is 3; any other current value leaves 0.
		if (newWiFiMode.trim().equals("b+g")) 		dot11Mode=2;
		else if (newWiFiMode.trim().equals("b+g+n")) 	dot11Mode=3;

		if (newWiFiSecuLevel==null) 		newWiFiSecuLevel=getProperty("wifiSecuLevel");
		else {
			if(!(newWiFiSecuLevel.trim().equals("WEP") || newWiFiSecuLevel.trim().equals("WPA") || newWiFiSecuLevel.trim().equals("WPA2")
					|| newWiFiSecuLevel.trim().equals("WPA or WPA2") || newWiFiSecuLevel.trim().equals("NONE"))) {
				logger.info("No way to configure WiFi secu level to "+newWiFiSecuLevel);
				logger.info("newWiFiSecuLevel parameters should be equals to \"WEP\"; \"WPA\" or \"NONE\" but not to :\""+newWiFiSecuLevel+"\"");
				newWiFiSecuLevel=getProperty("wifiSecuLevel");	//Not touching the value
				success&=false;
			}
		}
		// Security codes: WEP 1, WPA 3, WPA2 4, "WPA or WPA2" 5, NONE 0. setWifiParameters_impl
		// rejects code 2.
		if (newWiFiSecuLevel.trim().equals("WEP")) 			securityType=1;
		else if (newWiFiSecuLevel.trim().equals("WPA")) 	securityType=3;
		else if (newWiFiSecuLevel.trim().equals("WPA2"))		securityType=4;
		else if (newWiFiSecuLevel.trim().equals("WPA or WPA2"))	securityType=5;
		else if (newWiFiSecuLevel.trim().equals("NONE")) 	securityType=0;

		//TKIP: 6 //AUTO:5 //AES:7

		if (newWiFiEncryptionMode==null) 	{
			// When no encryption mode is given, wifiEncryptionMode is used, or wifiWPAEncryption
			// if that is null.
			String encryptionMode = getProperty("wifiEncryptionMode");
			newWiFiEncryptionMode=encryptionMode!=null?encryptionMode:getProperty("wifiWPAEncryption");
		} else {
			String allowedModes = "";
			if ("NONE".equals(newWiFiSecuLevel)) 		allowedModes="NONE";
			else if ("WEP".equals(newWiFiSecuLevel)) 		allowedModes="64, 128";
			else if ("WPA".equals(newWiFiSecuLevel)) 	allowedModes="TKIP";
			else if ("WPA2".equals(newWiFiSecuLevel)) 	allowedModes="AES";
			else if ("WPA or WPA2".equals(newWiFiSecuLevel))	allowedModes="AUTO";
			// The check is a substring test on the allowed list, so "64" and "128" both pass for
			// WEP. A rejected mode under NONE is forced to NONE without counting as a failure.
			if(allowedModes.indexOf(newWiFiEncryptionMode) == -1) {
				logger.info("No way to configure WiFi secu level to "+newWiFiSecuLevel+" and newWiFiEncryptionMode to "+newWiFiEncryptionMode);
				logger.info("newWiFiEncryptionMode parameters should be one of "+allowedModes+" for newWiFiSecuLevel "+newWiFiSecuLevel);
				if ("NONE".equals(newWiFiSecuLevel))	newWiFiEncryptionMode="NONE";
				else {
					String encryptionMode = getProperty("wifiEncryptionMode");
					newWiFiEncryptionMode=encryptionMode!=null?encryptionMode:getProperty("wifiWPAEncryption"); //Not touching the value
					success&=false;
				}
			}
		}

		// Encryption codes: NONE 0, 64 0, 128 1, TKIP 6, AUTO 5, AES 7. Only the WEP codes 0 and 1
		// change what setWifiParameters_impl sends.
		if (newWiFiEncryptionMode.trim().equals("NONE")) 		encryptionType=0;
		else if (newWiFiEncryptionMode.trim().equals("128")) 	encryptionType=1;
		else if (newWiFiEncryptionMode.trim().equals("64")) 	encryptionType=0;
		else if (newWiFiEncryptionMode.trim().equals("TKIP"))	encryptionType=6;
		else if (newWiFiEncryptionMode.trim().equals("AUTO"))	encryptionType=5;
		else if (newWiFiEncryptionMode.trim().equals("AES"))	encryptionType=7;

		if (newWiFiKey==null) 			newWiFiKey=getProperty("wifiKey");
		//If WEP: 10 hexadecimal digits for 64 bits, 26 for 128 bits
		//If WPA: anything
		int keyLength=newWiFiKey.length();
		// Only WEP keys are checked: 10 characters for 64 or 26 for 128. Example: a 10-character
		// key with "128" fails. The check covers the length only, not the hex content.
		if ("WEP".equals(newWiFiSecuLevel) && !(keyLength==10 && "64".equals(newWiFiEncryptionMode)) && !(keyLength==26 && "128".equals(newWiFiEncryptionMode))) {
			logger.info("No way to configure WiFi key ("+keyLength+" digits) with newWiFiEncryptionMode to "+newWiFiEncryptionMode);
			success&=false;
		}
		// The channel must parse as an integer, or NumberFormatException is thrown.
		if (newWiFiChannel==null) 		channel=Integer.parseInt(getProperty("wifiChannel"));
		else					channel=Integer.parseInt(newWiFiChannel);

		if (newWiFiMACFilterMode==null) 	newWiFiMACFilterMode=getProperty("wifiMacFilter");
		if (newWiFiMACFilterMode.equals("PERMIT")) 	macMode=1;
		else if (newWiFiMACFilterMode.equals("OFF"))	macMode=0;
		else {
			logger.info("No way to configure WiFi Mac Filter to "+newWiFiMACFilterMode);
			logger.info("newWiFiMacFilterMode parameters should be equals to \"PERMIT\" or \"OFF\" but not to :\""+newWiFiMACFilterMode+"\"");
			newWiFiMACFilterMode=getProperty("wifiMacFilter");	//Not touching the value
			// If the current filter value is neither PERMIT nor OFF, macMode stays 0.
			if (newWiFiMACFilterMode.equals("PERMIT")) 	macMode=1;
			else if (newWiFiMACFilterMode.equals("OFF"))	macMode=0;
			success&=false;
		}

		if (newWiFiMACAddressesList==null) {
			newWiFiMACAddressesList=getProperty("wifiMacAddressesList");
		}

		// The non-short-circuit &= still calls setWifiParameters_impl after earlier rejections, so
		// the valid settings are applied anyway.
		success &= setWifiParameters_impl(newWiFiSSID, securityType, newWiFiKey, encryptionType, channel,
				dot11Mode, macMode, newWiFiMACAddressesList, enabled, isSSIDBroadcasted);
		return success;
	}

	public boolean setWifiParameters(String ssid, int securityType, String key, int encryptionType,
			int channel, int dot11Mode, boolean permit, String macAddressesList, boolean wifiOn) throws BoxException{
		// Keeps the current SSID broadcast state, because this shorter form has no argument for
		// it.
		boolean ssidBroadcast=false;
		if ("OK".equals(getProperty("wifiSSIDBroadcast"))) 	ssidBroadcast=true;
		// permit maps to 1 and otherwise to 0, the macMode codes setWifiParameters_impl expects.
		return setWifiParameters_impl(ssid, securityType, key, encryptionType, channel, dot11Mode,permit?1:0, macAddressesList,wifiOn,ssidBroadcast);
	}

	/**
	 * @param securityType 0: none, 1: WEP, 3: WPA, 4: WPA2, 5: WPA or WPA2
	 * @param encryptionType for WEP, 0: 64 bits, 1: 128 bits
	 * @param macMode 1: permit, 0: off
	 */
	protected boolean setWifiParameters_impl(String ssid, int securityType, String key, int encryptionType,
			int channel, int dot11Mode, int macMode, String macAddressesList, boolean wifiOn, boolean ssidBroadcast) throws BoxException{

		// The Wi-Fi page is loaded and captured before validation, so the invalid cases below
		// still make that request. Security form codes: 0 gives "0", WEP 64 (encryption 0) "4",
		// WEP 128 (encryption 1) "1", 3 gives "2", 4 "3", 5 "5". WEP with another encryption type,
		// type 2 or an unknown type returns false without posting.
		boolean success=true;
		gotoWifiConfigPage();

		String active_page = getParameters().getProperty("active_page");

		String ip = getActualProperty("IP");

		String wpaPassphrase = null;
		String wepKey = null;
		String lb_wl_security_type;
		switch(securityType) {
			case 0:
				lb_wl_security_type="0";
				break;
			case 1:
				if (encryptionType==0) {
					lb_wl_security_type="4";
				} else if (encryptionType==1) {
					lb_wl_security_type="1";
				} else {
					return false;
				}
				wepKey=key;
				break;
			case 2:
				return false;
			case 3:
				lb_wl_security_type="2";
				wpaPassphrase=key;
				break;
			case 4:
				lb_wl_security_type="3";
				wpaPassphrase=key;
				break;
			case 5:
				lb_wl_security_type="5";
				wpaPassphrase=key;
				break;
			default :
				return false;
		}

		String f_action = getParameters().getProperty("f_action");

		Map prop = new HashMap();
		initGeneralParameters(prop, "submit ...");
		prop.put("nav_stack_0", active_page);
		prop.put("pref_conn_set_wl_dot11_mode", getParameters().getProperty("pref_conn_set_wl_dot11_mode"));
		// Only macMode 0 or 1 sends a filter field; other values leave it out of the form.
		if(macMode==1) {
			prop.put("pref_conn_set_wl_macmode", "2");
		} else if(macMode==0) {
			prop.put("pref_conn_set_wl_macmode", "1");
		}
		prop.put("frm_easypairing_watermark", getParameters().getProperty("frm_easypairing_watermark"));

		if(getParameters().getProperty("frm_easypairing") != null) {
			prop.put("frm_easypairing", getParameters().getProperty("frm_easypairing"));
		}
		// The broadcast flag is sent through this watermark field as 1 or 0.
		if(ssidBroadcast)	prop.put("lb_wl_actif_wifi_watermark", "1");
		else	prop.put("lb_wl_actif_wifi_watermark", "0");

		// Wi-Fi is always switched on in this post; the wifiOn argument is applied afterwards by a
		// separate request.
		prop.put("lb_wl_actif_wifi", "1");

		if(getParameters().getProperty("lb_wl_wps_pincode") != null) {
			prop.put("lb_wl_wps_pincode", getParameters().getProperty("lb_wl_wps_pincode"));
		}
		prop.put("pref_conn_set_ssid", ssid);
		prop.put("pref_conn_set_channel", ""+channel);
		prop.put("lb_wl_security_type", lb_wl_security_type);
		if(wepKey != null) {
			prop.put("lb_wl_wep_key",wepKey);
		}
		if(wpaPassphrase != null) {
			prop.put("lb_wl_wpa_passphrase",wpaPassphrase);
		}
		String st = sendPOSTRequest("http://"+ip+f_action, prop, true);
		// Success needs a non-null response containing the SSID text. Because && short-circuits,
		// the MAC addresses are added only after that check passes.
		success = success && st!=null && st.indexOf(ssid)>-1 && addMacAddresses(macAddressesList);
		// The result of the extra switch-off request is not included in the return value.
		if (!wifiOn) setEnabledWifi(false);
		return success;
	}
	/**
	 * add a MAC address to the list of allowed MAC addresses for the wifi
	 * @param mac the MAC address in the form XX:XX:XX:XX:XX:XX
	 * @return true if operation succeeded
	 */
	@Override
	public boolean addMACAddress(String mac) throws BoxException{
		// Accepts only six colon-separated pairs of hex digits, in any case, and returns false
		// when the filter is OFF. It takes two posts: one opens the add dialog, the other submits
		// the six octets with the navigation fields. Success means the wifiMacAddressesList
		// property now contains the address, ignoring case.
		if(mac == null || !mac.matches("[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}")) {
			return false;
		}
		String ip = getActualProperty("IP");
		gotoWifiConfigPage();
		if("OFF".equalsIgnoreCase(updateProperty("wifiMacFilter"))) {
			return false;
		}
		String f_action = getParameters().getProperty("f_action");

		Map prop = new HashMap();
		initGeneralParameters(prop, "mac_filter_add: ...");
		prop.put("nav_stack_0", getParameters().getProperty("nav_stack_0"));

		// This response sets the dialog's action path and ids, which the submit post below uses.
		String st = sendPOSTRequest("http://"+ip+f_action, prop, true);
		captureParameters(st);

		f_action = getParameters().getProperty("f_action");

		Map submitProp = new HashMap();

		String macParts[] = mac.split(":");
		for(int i = 0; i < 6; i++) {
			// Example: "AA:BB:CC:DD:EE:FF" sends pref_conn_set_mac0 "AA" through
			// pref_conn_set_mac5 "FF".
			submitProp.put("pref_conn_set_mac"+i, macParts[i]);
		}
		initGeneralParameters(submitProp, "submit_button_submit: ..");
		submitProp.put("nav_stack_0", getParameters().getProperty("nav_stack_0"));
		submitProp.put("nav_stack_1", getParameters().getProperty("active_page"));
		submitProp.put("nav_"+getParameters().getProperty("nav_stack_0")+"_mimic_button_field", "mac_filter_add: ...");
		// transaction id of the previous request
		submitProp.put("nav_"+getParameters().getProperty("nav_stack_0")+"_transaction_id", prop.get("transaction_id"));
		submitProp.put("button_value", "eth2");

		st = sendPOSTRequest("http://"+ip+f_action, submitProp, true);
		captureParameters(st);

		boolean ok = false;
		String macAddressesList = updateProperty("wifiMacAddressesList");
		if(macAddressesList != null) {
			ok = macAddressesList.toLowerCase().indexOf(mac.toLowerCase()) > -1;
		}
		return ok;
	}
	/**
	 * remove a MAC address from the list of allowed MAC addresses for the wifi
	 * @param mac the MAC address in the form XX:XX:XX:XX:XX:XX
	 * @return true if operation succeeded
	 */
	@Override
	public boolean removeMACAddress(String mac) throws BoxException{
		// The same format check as addMACAddress applies. The address is looked up in the Wi-Fi
		// page table, and its interface id names the delete action. A delete post brings up a
		// confirmation page, and a second post confirms it. Success means the address is no longer
		// in wifiMacAddressesList, ignoring case.
		if(mac == null || !mac.matches("[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}")) {
			return false;
		}
		String ip = getActualProperty("IP");
		String st = gotoWifiConfigPage();

		String active_page = getParameters().getProperty("active_page");

		// The address is put into the pattern as given, so the case must match the page. Example:
		// a row with the address, then "</TD>" and later "eth1/2" before "</TR>", gives the
		// command "mac_filter_del: eth1/2..". No matching row is taken to mean the address is
		// already absent.
		String eth = RegExpUtils.extract(".*?"+mac+"</TD>.*?(eth[0-9]/[0-9]*).*?</TR>.*",st,1);
		if(eth == null) {
			return true;
		}

		String f_action = getParameters().getProperty("f_action");

		Map prop = new HashMap();
		initGeneralParameters(prop, "mac_filter_del: "+eth+"..");

		st = sendPOSTRequest("http://"+ip+f_action, prop, true);
		captureParameters(st);

		// The confirmation page's own id goes into the navigation stack after the Wi-Fi page.
		String confirm_page = getParameters().getProperty("active_page");
		f_action = getParameters().getProperty("f_action");

		prop.clear();
		initGeneralParameters(prop, "submit: ...");
		prop.put("confirm_mimic_button_field", "mac_filter_del: "+eth+"..");
		prop.put("nav_stack_0", active_page);
		prop.put("nav_stack_1", confirm_page);
		// old_transaction_id now holds the Wi-Fi page's id, because capturing the confirmation
		// page moved it there.
		prop.put("nav_"+active_page+"_transaction_id", getParameters().getProperty("old_transaction_id"));

		sendPOSTRequest("http://"+ip+f_action, prop, true);

		boolean ok = false;
		String macAddressesList = updateProperty("wifiMacAddressesList");
		if(macAddressesList != null) {
			ok = macAddressesList.toLowerCase().indexOf(mac.toLowerCase()) < 0;
		}
		return ok;

	}

	/**
	 * Adds each address in a comma-separated list, trimming spaces. Null or "None" gives true with
	 * no requests. Because && short-circuits, adding stops at the first failure. An empty string
	 * splits into one empty item, which fails the format check and gives false.
	 */
	private boolean addMacAddresses(String remoteMac) throws BoxException {
		boolean success=true;
		if ((remoteMac!=null)&&!"None".equals(remoteMac)){
			String[] macAddress=remoteMac.split(",");
			for(int i=0; i<macAddress.length;i++){
				success = success && addMACAddress(macAddress[i].trim());
			}
		}
		return success;
	}

	/**
	 * Captures the Wi-Fi form. The two checkboxes and the optional key fields are removed when
	 * absent, so setEnabledWifi never replays stale values. The passphrase and WEP key are
	 * captured only when made entirely of hex digits; otherwise their entries are removed. The
	 * on/off checkbox is on only when "checked" comes before its label text.
	 */
	private static void captureWifiParameters(String st) {
		String lb_wl_actif_wifi_watermark = RegExpUtils.extract(".*name=\"lb_wl_actif_wifi_watermark\" value=\"([0-9]+)\".*",st,1);
		if(lb_wl_actif_wifi_watermark != null) {
			getParameters().setProperty("lb_wl_actif_wifi_watermark",lb_wl_actif_wifi_watermark);
		}
		String lb_wl_actif_wifi = RegExpUtils.extract(".*name=\"lb_wl_actif_wifi\" id=\"checkbox_wireless\" value=\"1\".*?(checked).*?Activation du WiFi.*",st,1);
		if(lb_wl_actif_wifi != null) {
			getParameters().setProperty("lb_wl_actif_wifi","1");
		} else {
			getParameters().remove("lb_wl_actif_wifi");
		}
		String pref_conn_set_ssid = RegExpUtils.extract(".*name=\"pref_conn_set_ssid\" value=\"(\\p{Graph}*)\".*",st,1);
		if(pref_conn_set_ssid != null) {
			getParameters().setProperty("pref_conn_set_ssid",pref_conn_set_ssid);
		}
		String pref_conn_set_wl_dot11_mode = RegExpUtils.extract(".*name=\"pref_conn_set_wl_dot11_mode\" value=\"([0-9]+)\".*",st,1);
		if(pref_conn_set_wl_dot11_mode != null) {
			getParameters().setProperty("pref_conn_set_wl_dot11_mode",pref_conn_set_wl_dot11_mode);
		}
		String pref_conn_set_channel = RegExpUtils.extract(".*name=\"pref_conn_set_channel\"><OPTION.*? selected value=\"([0-9]+)\".*",st,1);
		if(pref_conn_set_channel != null) {
			getParameters().setProperty("pref_conn_set_channel",pref_conn_set_channel);
		}
		String lb_wl_security_type = RegExpUtils.extract(".*name=\"lb_wl_security_type\".*? selected value=\"([0-9]+)\".*",st,1);
		if(lb_wl_security_type != null) {
			getParameters().setProperty("lb_wl_security_type",lb_wl_security_type);
		}
		String frm_easypairing = RegExpUtils.extract(".*name=\"frm_easypairing\" id=\"checkbox_easypairing\" value=\"1\" (checked).*",st,1);
		if(frm_easypairing != null) {
			getParameters().setProperty("frm_easypairing","1");
		} else {
			getParameters().remove("frm_easypairing");
		}
		String lb_wl_wps_pincode = RegExpUtils.extract(".*name=\"lb_wl_wps_pincode\" value=\"([0-9a-fA-F]+)\".*",st,1);
		if(lb_wl_wps_pincode != null) {
			getParameters().setProperty("lb_wl_wps_pincode",lb_wl_wps_pincode);
		} else {
			getParameters().remove("lb_wl_wps_pincode");
		}
		String frm_easypairing_watermark = RegExpUtils.extract(".*name=\"frm_easypairing_watermark\" value=\"([0-9]+)\".*",st,1);
		if(frm_easypairing_watermark != null) {
			getParameters().setProperty("frm_easypairing_watermark",frm_easypairing_watermark);
		}
		String pref_conn_set_wl_macmode = RegExpUtils.extract(".*name=\"pref_conn_set_wl_macmode\"><OPTION.*? selected value=\"([0-9]+)\".*",st,1);
		if(pref_conn_set_wl_macmode != null) {
			getParameters().setProperty("pref_conn_set_wl_macmode",pref_conn_set_wl_macmode);
		}
		String lb_wl_wpa_passphrase = RegExpUtils.extract(".*name=\"lb_wl_wpa_passphrase\" value=\"([0-9a-fA-F]+)\".*",st,1);
		if(lb_wl_wpa_passphrase != null) {
			getParameters().setProperty("lb_wl_wpa_passphrase",lb_wl_wpa_passphrase);
		} else {
			getParameters().remove("lb_wl_wpa_passphrase");
		}
		String lb_wl_wep_key = RegExpUtils.extract(".*name=\"lb_wl_wep_key\" value=\"([0-9a-fA-F]+)\".*",st,1);
		if(lb_wl_wep_key != null) {
			getParameters().setProperty("lb_wl_wep_key",lb_wl_wep_key);
		} else {
			getParameters().remove("lb_wl_wep_key");
		}
	}

	@Override
	public boolean setEnabledTVForwardingMode(int mode) throws BoxException {
		logger.info("asling forwarding mode = "+mode);
		gotoTVConfigPage();

		String f_action = getParameters().getProperty("f_action");

		Map prop = new HashMap();
		initGeneralParameters(prop, "lb_apply: ...");
		prop.put("prev_page" , getParameters().getProperty("active_page"));
		prop.put("nav_stack_0" , getParameters().getProperty("active_page"));
		prop.put("button_value", ".");
		prop.put("nav_"+getParameters().getProperty("active_page")+"_button_value", ".");
		prop.put("frm_decoder_watermark", "1");
		if(mode == 1) {
			prop.put("frm_decoder", "1");
		}
		String st = sendPOSTRequest("http://"+getActualProperty("IP")+f_action, prop, true);

		captureParameters(st);

		return st!=null?st.indexOf("404") < 0:true;
	}

	@Override
	public boolean reset() throws BoxException {
		String f_action = null;
		String st = null;

		Map prop = new HashMap();
		f_action = getParameters().getProperty("f_action");
		prop.put("mimic_button_field", "sidebar: lb_sidebar_tools_maintenace..");
		prop.put("active_page", getParameters().getProperty("active_page"));
		prop.put("session_id", getParameters().getProperty("session_id"));

		st = sendPOSTRequest("http://"+getActualProperty("IP")+f_action, prop, true);

		captureParameters(st);

		f_action = getParameters().getProperty("f_action");

		prop.clear();
		initGeneralParameters(prop, "lb_apply: ...");
		prop.put("wanted_page", getParameters().getProperty("active_page"));
		prop.put("wanted_device", "0");
		prop.put("button_value", ".");

		st = sendPOSTRequest("http://"+getActualProperty("IP")+f_action, prop, true);

		captureParameters(st);
		boolean ok = st!=null?st.indexOf("404") < 0:true;
		disconnect();
		return ok;
	}

	@Override
	public boolean runPOTSAudioTest() throws BoxException {
		// Runs the configured update command for POTSAudioTest as a GET. Any non-null response
		// counts as success, and a missing command gives false.
		String updateCommand = getUpdateCommand("POTSAudioTest");
		if(updateCommand != null) {
			return runGETCommand(updateCommand, null, false) != null;
		}
		return false;
	}

	@Override
	public boolean runPhoneRingingTest() throws BoxException {
		return runPOTSTest("runPOTSRingTestOKPattern");
	}

	/**
	 * The success pattern is read from the config before the phone page is opened. The Test button
	 * post must return a page matching it, and a null response gives false.
	 */
	private boolean runPOTSTest(String okPropName) throws BoxException {
		String okPattern = getProperty(okPropName);
		gotoVoIPConfigPage();

		String f_action = getParameters().getProperty("f_action");

		Map prop = new HashMap();
		prop.put("mimic_button_field", "submit_button_Test: ..");
		prop.put("active_page", getParameters().getProperty("active_page"));
		prop.put("session_id", getParameters().getProperty("session_id"));

		String st = sendPOSTRequest("http://"+getActualProperty("IP")+f_action, prop, false);
		return st==null?false:RegExpUtils.matches(okPattern, st);
	}

	private void gotoTVConfigPage() throws BoxException {
		// Opens the TV service page and captures only the general fields.
		String st = gotoSideBarButton("sidebar: lb_sidebar_svcs_tv_by_adsl..");
		captureParameters(st);
	}

	private void gotoVoIPConfigPage() throws BoxException {
		String st = gotoSideBarButton("sidebar: lb_sidebar_svcs_phone_by_adsl..");
		captureParameters(st);
	}

	/**
	 * Opens the Wi-Fi page, captures general and Wi-Fi fields, and returns the page so callers can
	 * search its MAC table.
	 */
	private String gotoWifiConfigPage() throws BoxException {
		String st = gotoSideBarButton("sidebar: lb_sidebar_lb_wireless_connection..");
		captureParameters(st);
		captureWifiParameters(st);
		return st;
	}

	/**
	 * Opens the advanced page and captures the general and DHCP fields that setEnabledDHCPServer
	 * replays.
	 */
	private void gotoDHCPConfigPage() throws BoxException {
		String st = gotoSideBarButton("sidebar: lb_sidebar_lb_advanced_parameters..");
		captureParameters(st);
		captureDHCPParameters(st);
	}

	/**
	 * Opens the internet access page and captures the fields that reInitializeConnection and
	 * setInternetAccessMode post back.
	 */
	private String gotoInternetConfigPage() throws BoxException {
		String st = gotoSideBarButton("sidebar: lb_sidebar_lb_internet_access..");
		captureParameters(st);
		captureInternetParameters(st);
		return st;
	}

	/**
	 * Simulates a sidebar click using the current action path, active page and session id, so a
	 * page must already have been captured. It returns the raw response, and each caller captures
	 * the fields it needs.
	 */
	private String gotoSideBarButton(String sideBarName) throws BoxException {
		String f_action = getParameters().getProperty("f_action");
		Map prop = new HashMap();
		prop.put("mimic_button_field", sideBarName);
		prop.put("active_page", getParameters().getProperty("active_page"));
		prop.put("session_id", getParameters().getProperty("session_id"));
		return sendPOSTRequest("http://"+getActualProperty("IP")+f_action, prop, true);
	}

	/**
	 * Fills the fields every form post carries: page, session and transaction id from the last
	 * captured page, plus the simulated button command.
	 */
	private static void initGeneralParameters(Map prop, String command) throws BoxException {
		prop.put("active_page", getParameters().getProperty("active_page"));
		prop.put("session_id", getParameters().getProperty("session_id"));
		prop.put("transaction_id", getParameters().getProperty("transaction_id"));
		prop.put("mimic_button_field", command);
	}

	@Override
	public boolean reboot() throws BoxException{
		// Sends the Reboot property's update command over telnet, with placeholders filled by
		// completeString; no command gives false before connecting. It logs in only when the
		// shared client isn't connected, using the telnet_login and telnet_password properties or
		// built-in defaults. It returns true once the command is sent, without reading the result.
		ConfigurationProperty configProp = configurationProperties.getConfigurationPropertyByName("Reboot");
		String command = completeString(configProp.getUpdateCommand());
		if (command==null) return false;
		if(!telnetClient.isConnected()) {
			telnetClient.init(getActualProperty("IP"));
			String telnet_login = getProperty("telnet_login","root");
			String telnet_password = getProperty("telnet_password","1234");
			telnetClient.authenticate(telnet_login, telnet_password, true);
		}
		telnetClient.sendTelnetCommand(command);
		return true;
	}

	@Override
	public void disconnect() throws BoxException {
		// Adds nothing to the superclass disconnect.
		super.disconnect();
	}

}
