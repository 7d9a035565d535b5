/*
 * Drives an ADSL home gateway through its web pages. Static probes fetch adslinfo.html to
 * recognise the box, read its firmware version and derive a country, and pick the newest matching
 * configuration file. An instance then reads status pages into properties and sends configuration
 * changes as GET requests. Most setters follow one path: getUpdateCommand supplies a command
 * template, its surrounding quotes are removed, sendGETRequest fills the %name% placeholders, and
 * a non-null response without "QMsgError" counts as success. Counters and host lists are parsed
 * from the logadsl.cmd log, while the static fields kind, country and countryCode are shared by
 * every instance and hold the result of the latest detection.
 */
package boxes.data;

import boxes.BoxesPackage;
import boxes.data.exception.BadConfigFileException;
import boxes.data.exception.BadInternetAccountException;
import boxes.data.exception.BadWifiConfiguration;
import boxes.data.exception.BoxException;
import boxes.data.exception.TimeOutException;
import boxes.data.exception.UnreachableBoxException;
import boxes.utils.RegExpUtils;
import boxes.utils.http_utils.NetUtils;

import java.io.File;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

public class InventelLiveBox extends LiveBox {

	/**
	 * Fallback configuration path, used by guessConfigFileName only when no matching configuration
	 * file name is found in the configuration directory.
	 */
	public static String defaultConfigFileName = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME + File.separator + "inventel_v5.10.17-sip-fr.properties";

	protected String adslinfoPage = null;
	protected String statsAdslPage = null;
	protected String adslTestPage = null;

	protected List logCmdHtm = new ArrayList();

	private static String kind = "Livebox INVENTEL";
	private static Logger logger = Logger.getLogger(InventelLiveBox.class.getName());
	/**
	 * country and countryCode are static and getCountry writes both. The detection methods compute
	 * a country only while it is null or "UNKNOWN", so after one successful probe later probes
	 * reuse it.
	 */
	public static String country = "UNKNOWN";
	public static String countryCode = null;

	/**
	 * Each flag stays true until its counter first runs. The first getReinit or getBoot call only
	 * records where the log ends and reports 0, so later calls count only events logged since
	 * then.
	 */
	private boolean firstReinitCapture = true;
	private boolean firstBootCapture = true;
	/**
	 * Log lines remembered from the previous read, taken at positions size-5 and size-7 of the log
	 * list; they mark where the next backward walk stops.
	 */
	private String reinit_lineBeforelastLogLine = null;
	private String reinit_lastLogLine = null;
	private String boot_lineBeforelastLogLine = null;
	private String boot_lastLogLine = null;

	/**
	 * Freshness flags for the cached hosts set. captureHostsProperties sets all four to true, and
	 * each host getter clears one after reading, so that getter re-parses the log on its next
	 * call.
	 */
	private boolean ethernetHostsIPUptodate = false;
	private boolean ethernetHostsMACUptodate = false;
	private boolean wifiHostsIPUptodate = false;
	private boolean wifiHostsMACUptodate = false;

	/**
	 * Hosts parsed from the log by captureHostsProperties; null until the first capture, then
	 * replaced by a new set on each capture.
	 */
	protected Set<Host> hosts = null;

	public InventelLiveBox(String IP, String login, String password) throws BoxException {
		this(IP, login, password,null);
	}

	/**
	 * After the superclass constructor has run, reads the firmware update pattern from the generic
	 * properties under this class's name and tags the instance properties with the modem vendor
	 * id.
	 */
	protected InventelLiveBox(String IP, String login, String password,String configFileName) throws BoxException {
		super(IP, login, password, configFileName);
		firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(InventelLiveBox.class.getName() + "*FirmwareUpdatePattern");
		this.properties.setProperty("IDVendorModem", "INVENTEL");
	}
	
	

	/**
	 * Recognises the box when adslinfo.html contains the vendor marker after its first character
	 * (indexOf > 0). It then reads the firmware version, derives the country if none is known yet,
	 * and answers with isBuConfigured. A missing or empty page gives false without throwing, but
	 * getFirmwareVersion, called next, throws UnreachableBoxException if its own fetch returns
	 * null.
	 */
	public static boolean isInventelLivebox(String IP) throws BoxException {
		boolean isInventelLivebox = false;
		firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(InventelLiveBox.class.getName() + "*FirmwareUpdatePattern");
		String document = getDoc("http://" + IP + "/adslinfo.html", 200, false);
		if (document != null && !document.equals("") && document.indexOf("Inventel") > 0) {
			String firmwareVersion = InventelLiveBox.getFirmwareVersion(IP);
			if (country == null || country.equals("UNKNOWN")) {
				country = InventelLiveBox.getCountry(firmwareVersion);
			}
			if (country != null && !country.equals("UNKNOWN")) {
				isInventelLivebox = InventelLiveBox.isBuConfigured();
			}
		}
		return isInventelLivebox;
	}

	/**
	 * Detects the variant whose adslinfo.html contains "-pro-". A null page raises
	 * UnreachableBoxException unless a direct probe of the same URL reports HTTP 404, in which
	 * case the method returns false. A "-pro-" page still yields false when no country can be
	 * derived from the firmware version.
	 */
	public static boolean isProLivebox(String IP) throws BoxException {
		boolean isInventelLivebox = false;
		String document;
		firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(InventelLiveBox.class.getName() + "*FirmwareUpdatePattern");
		document = getDoc("http://" + IP + "/adslinfo.html", 200, false);

		if (document == null && httpClient.pingHttpSpecificUrl("http://" + IP + "/adslinfo.html")!= HttpURLConnection.HTTP_NOT_FOUND){
			throw new UnreachableBoxException("Unable to reach " + IP);
		}

		if (document != null && !document.equals("")) {
			isInventelLivebox = document.indexOf("-pro-") > 0;
			kind = isInventelLivebox ? "Livebox PRO" : "Livebox INVENTEL";
			if (isInventelLivebox) {
				// kind is static, so this label is also what getKindOfLivebox returns for every
				// instance until the next detection.
				kind = "Livebox PRO";
				String firmwareVersion = InventelLiveBox.getFirmwareVersion(IP);
				if (country == null || country.equals("UNKNOWN")) {
					country = InventelLiveBox.getCountry(firmwareVersion);
				}
				if (country != null && !country.equals("UNKNOWN")) {
					isInventelLivebox = InventelLiveBox.isBuConfigured();
				} else {
					isInventelLivebox = false;
				}
			}
		}
		return isInventelLivebox;
	}

	/**
	 * Returns true only when the shared country equals "SP". The detection methods call it only
	 * after checking that country is non-null.
	 */
	public static boolean isBuConfigured() {
		if ("SP".equals("ALL")) {
			return true;
		}
		if (country.equals("SP")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Takes a regular expression from the generic properties and stores its first group, matched
	 * against the firmware version, as countryCode. That code is then mapped to a country through
	 * the key "language.message.<code>". Any miss along the way (null version, no match, no
	 * mapping) stores and returns "UNKNOWN". Both values are written to the static fields, so a
	 * call changes what later detections see.
	 */
	public static String getCountry(String firmwareVersion) throws BoxException {

		if (firmwareVersion != null) {
			String regExp = getLiveboxGenericProperties().getProperty(InventelLiveBox.class.getName() + "*" + "language.regexp");
			regExp = regExp.trim();
			countryCode = RegExpUtils.extract(regExp, firmwareVersion, 1);
			if (countryCode != null) {
				country = getLiveboxGenericProperties().getProperty(InventelLiveBox.class.getName() + "*" + "language.message" + "." + countryCode);
				if (country == null) {
					country = "UNKNOWN";
				}
			} else {
				country = "UNKNOWN";
			}
		} else {
			country = "UNKNOWN";
		}
		return country;
	}

	/**
	 * Authenticator.setDefault replaces the JVM-wide default authenticator, so these credentials
	 * answer HTTP authentication challenges for every later connection in the process. A null
	 * login or password leaves any earlier authenticator in place. Authentication is judged only
	 * by whether gateway_status.html returns a non-null document.
	 */
	public static boolean checkAuthent(String IP, String login, String password) throws BoxException {
		firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(InventelLiveBox.class.getName() + "*FirmwareUpdatePattern");
		if (login != null && password != null) {
			Authenticator.setDefault(new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(login, password.toCharArray());
				}
			});
		}

		String document = getDoc("http://" + IP + "/gateway_status.html", 200, true);
		return (document != null ? true : false);
	}

	/**
	 * A null page throws UnreachableBoxException. An empty page, or one without the
	 * FirmwareVersion=... ShowTime= pattern, returns null, so callers must handle both outcomes.
	 */
	public static String getFirmwareVersion(String IP) throws BoxException {
		firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(InventelLiveBox.class.getName() + "*FirmwareUpdatePattern");
		String firmwareVersion = null;
		String document = getDoc("http://" + IP + "/adslinfo.html", 200, true);
		if (document == null) {
			throw new UnreachableBoxException("Unable to reach " + IP);
		}
		if (!document.equals("")) {
			firmwareVersion = RegExpUtils.extract(".*FirmwareVersion=(.*)\\p{Space}ShowTime=.*", document, 1);
			if (firmwareVersion != null) {
				firmwareVersion = firmwareVersion.trim();

				// When the value contains 'v', everything before the last 'v' is dropped; for
				// example "X_v1.2.3" becomes "v1.2.3". Without a 'v' the trimmed value is kept
				// whole.
				int vIndex = firmwareVersion.indexOf('v');
				if (vIndex > -1) {
					firmwareVersion = firmwareVersion.substring(firmwareVersion.lastIndexOf('v'));
				}
			}
		}
		return firmwareVersion;
	}

	/**
	 * Accepts "inventel.properties" or "inventel.bin". It also accepts "inventel" followed by
	 * digits, dots, underscores and 'v', an optional "-sip", and a dash with two or more lowercase
	 * letters, ending in .properties or .bin.
	 */
	public static String getLastSupportedFirmwareVersionConfigFileNameResid() {
		String fileNameRegExp = "inventel(?:[_v0-9\\.]*(?:-sip)?-[a-z]{2,}|)\\.(?:properties|bin)";
		return InventelLiveBox.getLastSupportedFirmwareVersionConfigFileName(fileNameRegExp);
	}

	/**
	 * Matches any configuration file name containing "pro" with a .properties or .bin extension.
	 */
	public static String getLastSupportedFirmwareVersionConfigFileNamePro() {
		String fileNameRegExp = ".*pro.*\\.(?:properties|bin)";
		return InventelLiveBox.getLastSupportedFirmwareVersionConfigFileName(fileNameRegExp);
	}

	/**
	 * Compares dot-separated numeric versions segment by segment. For example, "5.10.17" against
	 * "5.9.2" returns 1, because 10 > 9 numerically. When one version is a prefix of the other, they
	 * compare equal (0), so a bound "3.10" includes "3.10.4". A non-numeric segment prints the
	 * stack trace and yields 0 (equal).
	 */
	protected static int compareFirmwareVersion(String firmwareVersion1,
			String firmwareVersion2) {
		try {
		String[] firmwareVersion1Tab = firmwareVersion1.split("\\.");
		String[] firmwareVersion2Tab = firmwareVersion2.split("\\.");
		for (int i = 0; i < Math.min(firmwareVersion1Tab.length, firmwareVersion2Tab.length); i++) {
			int value1 = Integer.valueOf(firmwareVersion1Tab[i]);
			int value2 = Integer.valueOf(firmwareVersion2Tab[i]);
			if (value1 < value2) {
				return -1;
			}
			if (value1 > value2) {
				return 1;
			}

		}
		} catch (NumberFormatException e){
			e.printStackTrace();
		}
		
		return 0;
	}

	/**
	 * Sorts the matching names so that the most recent firmware comes last, and returns that last
	 * name. Returns null when the directory yields no match.
	 */
	protected static String getLastSupportedFirmwareVersionConfigFileName(String fileNameRegExp) {
		String lastFirmwareVersionConfigFileName = null;

		String[] firmwareVersionConfigFileNames = BoxesPackage.getConfigFileNames(fileNameRegExp);

		if (firmwareVersionConfigFileNames != null && firmwareVersionConfigFileNames.length != 0) {
			Arrays.sort(firmwareVersionConfigFileNames, new Comparator<String>() {
				public int compare(String firmwareVersionName1, String firmwareVersionName2) {
					// Plain "inventel." or "pro." names sort before every other name, so one of
					// them is returned only when no other name is present.
					if (firmwareVersionName1.startsWith("inventel.")) {
						return -1;
					}
					if (firmwareVersionName2.startsWith("inventel.")) {
						return 1;
					}
					if (firmwareVersionName1.startsWith("pro.")) {
						return -1;
					}
					if (firmwareVersionName2.startsWith("pro.")) {
						return 1;
					}
					// The version is the text between "inventel_v" and the first following '-'.
					// For "inventel_v5.10.17-sip-fr.properties" it is "5.10.17", which sorts after
					// "5.9.2" because compareFirmwareVersion compares segments as integers. A name
					// whose version cannot be extracted sorts before one whose version can.
					String firmwareVersionRegExp = "inventel_v(.*?)-.*";
					String firmwareVersion1 = RegExpUtils.extract(firmwareVersionRegExp, firmwareVersionName1, 1);
					String firmwareVersion2 = RegExpUtils.extract(firmwareVersionRegExp, firmwareVersionName2, 1);
					if (firmwareVersion1 == null) {
						return -1;
					}
					if (firmwareVersion2 == null) {
						return 1;
					}
					return compareFirmwareVersion(firmwareVersion1, firmwareVersion2);
				}
			});
			lastFirmwareVersionConfigFileName = firmwareVersionConfigFileNames[firmwareVersionConfigFileNames.length - 1];
		}

		return lastFirmwareVersionConfigFileName;
	}

	/**
	 * Chooses a fallback first: the newest pro or residential configuration, depending on
	 * isProLivebox, or else defaultConfigFileName. The fallback is stored in defaultPropFileName
	 * but returned only when no firmware version can be read; otherwise the name is built from the
	 * version.
	 */
	public String guessConfigFileName() throws BoxException {

		if (isProLivebox(getActualProperty("IP"))) {
			defaultPropFileName = getLastSupportedFirmwareVersionConfigFileNamePro();
		} else {
			defaultPropFileName = getLastSupportedFirmwareVersionConfigFileNameResid();
		}

		if (defaultPropFileName == null) {
			defaultPropFileName = defaultConfigFileName;
		}

		String configFileName = null;
		String firmwareVersion = InventelLiveBox.getFirmwareVersion(getActualProperty("IP"));
		if (firmwareVersion != null) {
			// Each ':' becomes '_' before the name is built, so version "v1:2" gives
			// "inventel_v1_2.properties" inside the configuration directory.
			firmwareVersion = firmwareVersion.replace(':', '_');
			configFileName = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME + File.separator + "inventel_" + firmwareVersion + ".properties";
			return configFileName;
		} else {
			return defaultPropFileName;
		}
	}

	public String getFirmwareVersion() throws BoxException {
		return InventelLiveBox.getFirmwareVersion(getActualProperty("IP"));
	}

	/**
	 * The firmware version is read only to confirm that the box answers. The label returned is the
	 * static kind last set by isProLivebox.
	 */
	public String getKindOfLivebox() throws BoxException {
		String firmwareVersion = getFirmwareVersion();
		if (firmwareVersion == null) {
			throw new UnreachableBoxException("Unable to capture firmware version");
		}
		if (firmwareVersion.indexOf("-pro-") < -1) {
			;
		}
		return kind;
	}


	/**
	 * Refreshes just the given keys. It clears the shared HTML cache so pages are fetched again,
	 * drops the old values, and re-reads only the configuration entries for those keys.
	 * BoxException propagates; any other exception is printed and logged, and the method still
	 * returns whatever values were read. Keys whose value is null are left out of the result.
	 */
	public Properties updateProperties(List propertyKeys) throws BoxException {
		Box.clearHTMLCache();
		removePropertiesByKeys(propertyKeys);

		List configurationProperties = this.configurationProperties.getConfigurationProperties(propertyKeys);
		try {
			readInformations(this.configurationProperties, configurationProperties, false);
		} catch (BoxException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			logger.info(getStackTrace(e));
		}

		Properties configOptions = new Properties();

		for (Iterator iterator = propertyKeys.iterator(); iterator.hasNext();) {
			String propertyKey = (String) iterator.next();
			String propertyValue = getActualProperty(propertyKey);
			if (propertyValue != null) {
				configOptions.setProperty(propertyKey, propertyValue);
			}
		}

		return configOptions;
	}

	
	

	/**
	 * Fetches adslinfo.html, testinfo.html and statsadsl.html, storing each non-null page in
	 * htmlPages under its URL, before readInformations runs over all configuration properties. It
	 * returns false without reading when adslinfo.html is missing or empty or statsadsl.html is
	 * missing; testinfo.html is optional. Non-box exceptions are logged and also yield false.
	 */
	public boolean updateInfo() throws BoxException {
		Box.clearHTMLCache();
		String IP = getActualProperty("IP");

		boolean updated = false;
		try {
			adslinfoPage = getHtmlPage("http://" + IP + "/adslinfo.html", false);
			if (adslinfoPage != null) {
				htmlPages.put("http://" + IP + "/adslinfo.html", adslinfoPage);
			}

			adslTestPage = getHtmlPage("http://" + IP + "/testinfo.html", false);
			if (adslTestPage != null) {
				htmlPages.put("http://" + IP + "/testinfo.html", adslTestPage);
			}

			statsAdslPage = getHtmlPage("http://" + IP + "/statsadsl.html", false);
			if (statsAdslPage != null) {
				htmlPages.put("http://" + IP + "/statsadsl.html", statsAdslPage);
			}

			if (adslinfoPage == null || adslinfoPage.equals("") || statsAdslPage == null) {
				return updated;
			}

			properties.setProperty("IDVendorModem", "INVENTEL");

			readInformations(configurationProperties, configurationProperties.getAllConfigurationProperties(), true);

			updated = true;

		} catch (BoxException e){
			throw e;
		} catch (Exception e) {
			logger.info(getStackTrace(e));
		}

		return updated;
	}


	/**
	 * Counts ADSL synchro losses logged since the previous call by walking logadsl.cmd backwards
	 * from its fifth-last entry. A line equal to reinit_lastLogLine is not counted and ends the
	 * walk, as does any "BOOT" line or running past the start. The list needs at least seven
	 * entries, because positions size-5 and size-7 are read.
	 */
	private String getReinit() throws BoxException {
		int i;
		int size_tab;
		String line;
		String line_precedente;

		String IP = getActualProperty("IP");

		int reinit = 0;
		List tabLine_htm = new ArrayList();

		tabLine_htm = httpClient.getDocList("http://" + IP + "/logadsl.cmd");

		if (tabLine_htm == null) {
			return null;
		}
		size_tab = tabLine_htm.size();


		// With 20 lines the walk visits indexes 15, 13, 11 ... 1, because each round applies i--
		// and then --i. It stops when --i reaches -1.
		i = size_tab - 5;
		line_precedente = (String) tabLine_htm.get(i - 2);
		boolean finbooucle = false;
		// the log is walked backwards two lines at a time
		while (!finbooucle) {
			line = (String) tabLine_htm.get(i);

			if (!line.equals(reinit_lastLogLine) && line.indexOf("ADSL -- ADSL lost synchro") != -1) {
				reinit++;
			}
			i--;
			finbooucle = ((--i < 0) || line.equals(reinit_lastLogLine) || line
					.indexOf("BOOT") > -1
			);
			line_precedente = line;
		}

		// On the first call the count is discarded and only the end position is recorded, so this
		// 0 marks a baseline rather than a quiet line.
		if (firstReinitCapture) {
			reinit = 0;
			firstReinitCapture = false;
		}
		// These two positions become the stop markers for the next call.
		reinit_lastLogLine = (String) tabLine_htm.get(size_tab - 5);
		reinit_lineBeforelastLogLine = (String) tabLine_htm.get(size_tab - 7);
		return reinit + "";
	}

	/**
	 * Counts "BOOT" lines in logadsl.cmd since the previous call, visiting every second entry
	 * backwards from the fifth-last. The walk stops past index 0, or when the previously visited
	 * line equals boot_lastLogLine and the current line equals boot_lineBeforelastLogLine, the
	 * pair saved at size-5 and size-7 last time. The current line is counted before that stop
	 * test.
	 */
	private String getBoot() throws BoxException {

		int i, size_tab;
		String line, line_precedente;
		String IP = getActualProperty("IP");
		int boot = 0;
		List tabLine_htm = new ArrayList();

		tabLine_htm = httpClient.getDocList("http://" + IP + "/logadsl.cmd");

		if (tabLine_htm == null) {
			return null;
		}

		size_tab = tabLine_htm.size();


		i = size_tab - 5;

		line = (String) tabLine_htm.get(i);
		// On the first round this is the entry two below the start, so the first stop test
		// compares the lines at size-7 and size-5 against the saved pair.
		line_precedente = (String) tabLine_htm.get(i - 2);

		boolean finbooucle = false;
		while (!finbooucle) {
			if (line.indexOf("BOOT") != -1) {
				boot++;
			}
			i -= 2;
			finbooucle = (i < 0)
					|| (line_precedente.equals(boot_lastLogLine) && line.equals(boot_lineBeforelastLogLine));
			if (!finbooucle) {
				line_precedente = line;
				line = (String) tabLine_htm.get(i);
			}
		}

		if (firstBootCapture) {
			boot = 0;
			firstBootCapture = false;
		}
		boot_lastLogLine = (String) tabLine_htm.get(size_tab - 5);
		boot_lineBeforelastLogLine = (String) tabLine_htm.get(size_tab - 7);
		return boot + "";
	}

	/**
	 * Dispatches computed property names to methods without reflection. Names are matched ignoring
	 * case, and any name not listed here goes to the superclass dispatcher.
	 */
	protected String invokeMethod_NoReflect(String methodName) throws BoxException {


		if ("getReinit".equalsIgnoreCase(methodName))
			return getReinit();
		else if ("getBoot".equalsIgnoreCase(methodName))
			return getBoot();
		else if ("getWiFiHostsMAC".equalsIgnoreCase(methodName))
			return getWiFiHostsMAC();
		else if ("getWiFiHostsIP".equalsIgnoreCase(methodName))
			return getWiFiHostsIP();
		else if ("getEthernetHostsIP".equalsIgnoreCase(methodName))
			return getEthernetHostsIP();
		else if ("getEthernetHostsMAC".equalsIgnoreCase(methodName))
			return getEthernetHostsMAC();
		else if ("getWifiKey".equalsIgnoreCase(methodName))
			return getWifiKey();
		else
			return super.invokeMethod_NoReflect(methodName);
	}

	public boolean setInternetAccount(String name, String password) throws BoxException {
		return super._setInternetAccount(name, password);
	}


	/**
	 * Polls three status properties until PPPSession is "1" or more than timeout milliseconds have
	 * passed; the do-while runs at least one round even with a timeout of 0. Elapsed time is
	 * checked only after each round's wait, so the call can overrun timeout by the length of its
	 * last round. Interruption during a wait returns false, and running out of time throws
	 * TimeOutException carrying the last status values.
	 */
	public boolean waitForInternetConnection(int timeout) throws BoxException {

		boolean connectOk = false;
		String PPPSession = null;
		String StatusADSLSynchro = null;
		String connexionState = null;

		long time = System.currentTimeMillis();
		int nbErr=0;
		int MaxBadCount=3;
		
		try {		
			do {
				List propertiesKeys = new ArrayList();

				propertiesKeys.add("PPPSession");
				propertiesKeys.add("StatusADSLSynchro");
				propertiesKeys.add("Connection_State");
			
				updateProperties(propertiesKeys);

				PPPSession = getProperty("PPPSession");
				StatusADSLSynchro = getProperty("StatusADSLSynchro");
				connexionState = getProperty("Connection_State");

				if (PPPSession.equals("1")) {
					connectOk = true;
					break;
				}	
			
				else if (connexionState.indexOf("en cours") > -1) {
					logger.info("connexionState: " + connexionState + " -> Waiting 5 sec ...");
					
					waitABit(5, true);
				} else if (connexionState.indexOf("indisponible") > -1) {
							
					logger.info("connexionState: " + connexionState + " -> Waiting 15 sec ...");

					waitABit(15, true);
				}
				else if (connexionState.indexOf("Erreur") > -1) {
					nbErr++;
					PPPSession = updateProperty("PPPSession");
					StatusADSLSynchro = updateProperty("StatusADSLSynchro");
					connexionState = updateProperty("Connection_State");
					
					if(nbErr >= MaxBadCount){
						throw new BadInternetAccountException("Bad internet account detected. Check Internet username and password");
					}
					int delay = 10000;
					logger.info("waiting "+delay+ " ms." );
					waitABit(delay/1000, true);
				} 
				else {
					// For any other state, missing ADSL sync ends the wait with false. Otherwise
					// the internet service is switched on and the loop waits 30 seconds before
					// polling again. setEnabledInternet returning false, which it does for account
					// names outside its accepted forms, also ends the wait with false.
					boolean booleanVal=isSynchronized();
			
					if (!booleanVal){
						return false;
					}
					booleanVal = setEnabledInternet(true);
					if (!booleanVal){
						return false;
					}
					logger.info("Waiting 30 sec for changes to be done in the livebox ");
					waitABit(30, true);
				}
				
			} while (System.currentTimeMillis() - time <= timeout);
			if (!connectOk) {
				String msg = "Timeout while waiting for connexion. Possible reasons:\n"
						+ "- Need to wait more than "
						+ timeout
						+ " ms\n"
						+ "- Bad login/password\n"
						+ "- StatusADSLSynchro="
						+ StatusADSLSynchro
						+ "\n"
						+ "- Connection_State=" + connexionState;
				throw new TimeOutException(msg);
			}
		} catch (InterruptedException e) {
			return false;
		}

		return connectOk;
	}


	public boolean setInternetAccountAndWaitForConnexion(String name, String password, int timeout) throws BoxException {
		return super._setInternetAccountAndWaitForConnexion(name, password, timeout);
	}


	/**
	 * Accepts one address of the form xx:xx:xx:xx:xx:xx, with any characters in the x positions;
	 * anything else returns false without a request. The RemoveMacAddress command may be a
	 * comma-separated sequence. The first entry carries the MacAddressToRemove parameter and its
	 * response decides the result; the remaining entries are sent afterwards without parameters
	 * and their responses are ignored.
	 */
	public boolean removeMACAddress(String MACAddressesList) throws BoxException {
		if (!MACAddressesList.matches("..:..:..:..:..:..")) {
			return false;
		}

		Properties options = new Properties();
		options.put("MacAddressToRemove", MACAddressesList);

		String command = getUpdateCommand("RemoveMacAddress");

		if (command == null) {
			return false;
		}

		String[] removeSequence = command.split(",");

		command = removeSequence[0];

		if (command.startsWith("\"") && command.endsWith("\"")) {
			command = command.substring(1, command.length() - 1);
		}

		String result = sendGETRequest("http://" + getActualProperty("IP") + "/" + command, options, false);

		if (removeSequence.length > 1) {
			for (int i = 1; i < removeSequence.length; i++) {
				command = removeSequence[i];

				if (command.startsWith("\"") && command.endsWith("\"")) {
					command = command.substring(1, command.length() - 1);
				}

				sendGETRequest("http://" + getActualProperty("IP") + "/" + command, null, false);
			}
		}

		// Success means the first response arrived and no longer lists the address.
		return result != null && result.indexOf(MACAddressesList) < 0;
	}

	/**
	 * Shows the setter pattern used throughout. A null command from getUpdateCommand returns false
	 * with no request sent, and a quoted template loses its surrounding double quotes. Success is
	 * a non-null response that does not contain "QMsgError".
	 */
	public boolean setEnabledWifi(boolean enabled) throws BoxException {
		Properties options = new Properties();
		options.put("enblWifi", (enabled ? "1" : "0"));

		String command = getUpdateCommand("wifiService");
		if (command == null) {
			return false;
		}
		if (command.startsWith("\"") && command.endsWith("\"")) {
			command = command.substring(1, command.length() - 1);
		}
		String ret = sendGETRequest("http://" + getActualProperty("IP") + "/" + command, options, false);
		return ret != null && ret.indexOf("QMsgError") < 0;
	}

	/**
	 * Applies SSID, security level, key, channel and on/off state in that order, sending each even
	 * if an earlier one failed, then reboots. The return value is the reboot outcome alone.
	 */
	public boolean setWifiParameters(String name, int security, String wepkey, int mode, int channel, int restricted,
			boolean wpa, String wpakey, boolean ssid) throws BoxException {

		boolean flag = true;
		flag &= setWifiSSID(name);
		flag &= setWifiLevel(security);
		flag &= setWifiKey(wepkey);
		flag &= setWifiChannel(channel);
		flag &= setEnabledWifi(ssid);

		return reboot();
	}

	/**
	 * Validates the whole combination first, so checkWifiConfiguration throws BadWifiConfiguration
	 * before anything is sent. A null argument leaves that setting unchanged. Options that are
	 * only checked and never sent (cloak other than "OK", network type, WPS mode other than
	 * "None", MAC filter other than "PERMIT") just set the result to false.
	 */
	public boolean setWiFiParameters(String status, String name, String cloak,
			String networkType, String securityLevel, String cipher,
			String key, String channel, String WPSActivateMode, String macFilterMode)
			throws BoxException {
		boolean flag = true;	
				
		checkWifiConfiguration(securityLevel,cipher,key,macFilterMode);

		// The current WEP key is read before any change so that an empty key argument can resend
		// it below.
		String quikKey=updateProperty("wifiWEPKey");
		
		
		 if (status!=null) {
			 boolean ssid = "OK".equals(status);
			 flag &= setEnabledWifi(ssid);
		 }
		
		 if (name!=null) {
			 flag &= setWifiSSID(name);		 }
		 if (cloak!=null){
			 if (!"OK".equals(cloak)){
				 flag=false;
			 }
		 }
		
		 if (networkType!=null){
			 // Accepted when "g" ends with the value, which holds for "g" and for an empty string.
			 if (! "g".endsWith(networkType) ){
				 flag =false;
			 }
		 }
		 if (securityLevel!=null){
			 flag &= setWifiLevel(securityLevel);
		 } else {
			 // With no new level, the stored level drives the cipher and key checks below.
			 securityLevel=getProperty("wifiSecuLevel");
		 }
		 
		
		if (cipher!=null){
			// Valid pairs are WEP with "128", WPA with "TKIP", and "WEP or WPA" with "MIXTE". Any
			// other pair makes the result false, though nothing is sent for the cipher.
			if  ((!"WEP".equals(securityLevel) || !"128".equals(cipher))
					&& (!"WPA".equals(securityLevel) || !"TKIP".equals(cipher)) 
					&& (!"WEP or WPA".equals(securityLevel) || !"MIXTE".equals(cipher))) {
				flag = false;
			}
		}
		
		if (key!=null) {
			// An empty key on a secured network resends the key read at the start; with level
			// "NONE" the empty key is sent as given.
			if (key.equals("") && !"NONE".equals(securityLevel)){
				flag&=setWifiKey(quikKey);
			} else {
				flag&=setWifiKey(key);
			}
		}
		
		if (channel!=null){
			flag &= setWifiChannel(channel);
		}
		
		if (WPSActivateMode!=null){
			if (!"None".equals(WPSActivateMode)){
				flag=false;
			}
		}

		if (macFilterMode!=null){
			if (!"PERMIT".equals(macFilterMode)){
				flag =false;
			}
		}
		return flag;
	}

	/**
	 * After the change the box is rebooted and the method sleeps timeToReboot seconds. The result
	 * reflects only the response to the DHCP command, not the reboot.
	 */
	public boolean setEnabledDHCPServer(boolean enabled) throws BoxException {
		Properties options = new Properties();
		options.put("enblDhcpSrv", (enabled ? "1" : "0"));
		String command = getUpdateCommand("DHCPServerStatus");
		if (command == null) {
			return false;
		}
		if (command.startsWith("\"") && command.endsWith("\"")) {
			command = command.substring(1, command.length() - 1);
		}
		String ret = sendGETRequest("http://" + getActualProperty("IP") + "/" + command, options, false);

		reboot();
		logger.info("Waiting " + timeToReboot + " secondes for the box to be up");
		try {
			waitABit(timeToReboot, true);
		} catch (InterruptedException e) {
			return false;
		}
		return ret != null && ret.indexOf("QMsgError") < 0;
	}

	public boolean setEnabledTV(boolean enabled) throws BoxException {
		Properties options = new Properties();
		options.put("TVService", (enabled ? "1" : "0"));

		String command = getUpdateCommand("TVService");
		if (command == null) {
			return false;
		}
		if (command.startsWith("\"") && command.endsWith("\"")) {
			command = command.substring(1, command.length() - 1);
		}
		String ret = sendGETRequest("http://" + getActualProperty("IP") + "/" + command, options, false);
		return ret != null && ret.indexOf("QMsgError") < 0;
	}

	public boolean setEnabledVisio(boolean enabled) throws BoxException {
		Properties options = new Properties();
		options.put("VisioService", (enabled ? "1" : "0"));

		String command = getUpdateCommand("VisioService");
		if (command == null) {
			return false;
		}
		if (command.startsWith("\"") && command.endsWith("\"")) {
			command = command.substring(1, command.length() - 1);
		}
		String ret = sendGETRequest("http://" + getActualProperty("IP") + "/" + command, options, false);
		return ret != null && ret.indexOf("QMsgError") < 0;
	}

	/**
	 * disconnect runs whenever a request was sent, even if the response is null. Success requires
	 * the response to contain the text stored under rebootSuccess.
	 */
	public boolean reboot() throws BoxException {
		String command = getUpdateCommand("Reboot");
		if (command != null) {
			if (command.startsWith("\"") && command.endsWith("\"")) {
				command = command.substring(1, command.length() - 1);
			}
			String ret = sendGETRequest("http://" + getActualProperty("IP") + "/" + command, null, false);
			disconnect();
			return ret != null && ret.indexOf(getProperty("rebootSuccess")) >= 0;
		} else {
			return false;
		}
	}

	/**
	 * Success is recognised by a fixed word in the response, and disconnect runs after the request
	 * regardless.
	 */
	public boolean upgradeFirmware() throws BoxException {
		String command = getUpdateCommand("UpgradeFirmware");
		if (command == null) {
			return false;
		}
		if (command.startsWith("\"") && command.endsWith("\"")) {
			command = command.substring(1, command.length() - 1);
		}
		String ret = sendGETRequest("http://" + getActualProperty("IP") + "/" + command, null, false);
		disconnect();
		return ret != null && ret.indexOf("r\u00e9ussie") >= 0;
	}

	/**
	 * Only usernames matching one of the listed prefix, exact-value or domain-suffix forms are
	 * handled. For any other name, or a null Username, the method returns false without a request.
	 */
	public boolean setEnabledInternet(boolean enabled) throws BoxException {
		String value = getProperty("Username");
		getProperty("Password");

		if (value != null
				&& (value.startsWith("fti/") || value.equals("adsl@adsl")
						|| value.endsWith("@orangeadsl") || value.endsWith("@MOBISTAR"))) {
			String command = getUpdateCommand("InternetService");
			if (command == null) {
				return false;
			}

			if (command.startsWith("\"") && command.endsWith("\"")) {
				command = command.substring(1, command.length() - 1);
			}
			String url = "http://" + getActualProperty("IP") + "/" + command;
			Properties parameters = new Properties();
			parameters.setProperty("enableInternet", (enabled ? "1" : "0"));
			String ret = sendGETRequest(url, parameters, false);

			return ret != null && ret.indexOf("QMsgError") < 0;
		}
		return false;
	}

	/**
	 * cfgok.cgi is requested first and its result ignored; then the configuration is downloaded by
	 * POST from cfgsave.dwb into the file. A null name saves to cfgsave.dwb in the working
	 * directory. The 60-second wait runs after the download whether or not it succeeded, and an
	 * interrupt only cuts it short.
	 */
	public boolean backupToFile(String fileName) throws BoxException {

		String nameForSave = fileName;
		if (fileName == null) {
			nameForSave = "cfgsave.dwb";
		}

		File file = new File(nameForSave);

		LiveBox.getDoc("http://" + getActualProperty("IP") + "/cfgok.cgi", 1000, false);

		boolean ok = httpClient.downloadFilePOST("http://" + getActualProperty("IP") + "/cfgsave.dwb", null, file);
		try {
			waitABit(60, false);
		} catch (InterruptedException e) {
		}

		return ok;
	}


	/**
	 * Uploads the file as application/x-dwb under form field "filename" to rebootinfo.cgi, then
	 * disconnects. A response containing the configured failure text throws
	 * BadConfigFileException; otherwise success needs the configured success text. A missing file
	 * returns false before any request.
	 */
	public boolean restoreFromFile(String fileName) throws BoxException,
			BadConfigFileException {

		File file = new File(fileName);
		String command = "http://" + getProperty("IP") + "/" + "rebootinfo.cgi?";

		if (!file.exists())
			return false;

		String ret = httpClient.uploadFile(command, "filename", "application/x-dwb", file);
		disconnect();
		if (ret != null) {
			if (ret.indexOf(getProperty("restoreConfigFileFailure")) >= 0) {
				throw new BadConfigFileException("Unable to restore from '"
						+ file.getAbsolutePath() + "': Incorrect file");
			}
			return ret.indexOf(getProperty("restoreConfigFileSuccess")) >= 0;
		}
		return false;
	}



	/**
	 * Unlike the setters above, the command goes to runGETCommand unchanged, and any non-null
	 * response counts as success.
	 */
	public boolean activateVoIPTone(String tone, String country) throws BoxException {

		String command = getUpdateCommand("VoIPTone");

		if (command != null) {
			Properties parameters = new Properties();
			parameters.setProperty("mode", tone);
			parameters.setProperty("country", country);

			String ret = runGETCommand(command, parameters, false);
			return (ret != null);
		}
		return false;
	}

	/**
	 * When POTSAudioTestWaitResult is "false", the command is sent without reading an answer and
	 * the method reports true; otherwise a non-null response is required. A missing command
	 * returns false.
	 */
	public boolean runPOTSAudioTest() throws BoxException {

		String command = getUpdateCommand("POTSAudioTest");
		String acknowledge = getProperty("POTSAudioTestWaitResult");

		if (command != null) {
			if (("false").equals(acknowledge)) {
				logger.info("No answer command return always true");
				runGETCommandWithoutAnswer(command, null);
				return true;
			} else {
				return (runGETCommand(command, null, false) != null);
			}
		}
		return false;
	}

	/**
	 * Reads the POTS test's POTSAudioTestWaitResult setting to decide whether to wait for an
	 * answer.
	 */
	public boolean runDECTAudioTest() throws BoxException {

		String command = getUpdateCommand("DECTAudioTest");
		String acknowledge = getProperty("POTSAudioTestWaitResult");

		if (command != null) {
			if (("false").equals(acknowledge)) {
				logger.info("No answer command return always true");
				runGETCommandWithoutAnswer(command, null);
				return true;
			} else {
				return (runGETCommand(command, null, false) != null);
			}
		}
		return false;
	}

	public boolean runPOTSRingTest() throws BoxException {
		String command = getUpdateCommand("POTSRingTest");

		if (command != null) {
			return (runGETCommand(command, null, false) != null);
		}
		return false;
	}

	public boolean runPhoneRingingTest() throws BoxException {

		return runPOTSRingTest();
	}


	public void disconnect() throws BoxException {
		super.disconnect();
	}


	/**
	 * Sends only the wifiSSID parameter, through runGETCommand with the quote-stripped command.
	 */
	private boolean setWifiSSID(String ssid) throws BoxException {

		String command = getUpdateCommand("wifiSSID");

		String WifiLevel = getProperty("wifiLevel");
		String wepCipherType = getProperty("wifiAssocTime");

		if (command == null) {
			return false;
		}
		if (command.startsWith("\"") && command.endsWith("\"")) {
			command = command.substring(1, command.length() - 1);
		}
		String level = "0";
		if ("NONE".equals(WifiLevel)) {
			level = "0";
		} else if ("WEP or WPA".equals(WifiLevel)) {
			level = "13";
		} else if ("WEP".equals(WifiLevel)) {
			level = "33";
		} else if ("WPA".equals(WifiLevel)) {
			level = "40";
		}

		Properties paremeters = new Properties();
		paremeters.setProperty("wifiSSID", ssid);
		String url = "http://" + getActualProperty("IP") + "/" + command;
		String ret = runGETCommand(command, paremeters, false);
		return ret != null && ret.indexOf("QMsgError") < 0;
	}

	/**
	 * Maps numeric levels to the codes sent to the box: 0 to "0", 1 to "33", 2 to "13", and 3 or
	 * any other value to "40".
	 */
	private boolean setWifiLevel(int level) throws BoxException {
		String securityLevel = "40";
		if (level == 0) {
			securityLevel = "0";
		} else if (level == 2) {
			securityLevel = "13";
		} else if (level == 1) {
			securityLevel = "33";
		} else if (level == 3) {
			securityLevel = "40";
		}
		Properties parameters = null;
		parameters = new Properties();
		parameters.setProperty("wifiLevel", securityLevel);
		String command = getUpdateCommand("wifiLevel");
		if (command == null) {
			return false;
		}
		if (command.startsWith("\"") && command.endsWith("\"")) {
			command = command.substring(1, command.length() - 1);
		}
		String url = "http://" + getActualProperty("IP") + "/" + command;
		String ret = sendGETRequest(url, parameters, false);
		return ret != null && ret.indexOf("QMsgError") < 0;
	}

	/**
	 * Maps level names to the same codes. An unknown name returns false before any request,
	 * whereas the numeric overload falls back to "40".
	 */
	private boolean setWifiLevel(String WifiLevel) throws BoxException {

		String securityLevel = "40";

		if ("NONE".equals(WifiLevel)) {
			securityLevel = "0";
		} else if ("WEP or WPA".equals(WifiLevel)) {
			securityLevel = "13";
		} else if ("WEP".equals(WifiLevel)) {
			securityLevel = "33";
		} else if ("WPA".equals(WifiLevel)) {
			securityLevel = "40";
		} else
			return false;

		Properties parameters = null;
		parameters = new Properties();
		parameters.setProperty("wifiLevel", securityLevel);

		String command = getUpdateCommand("wifiLevel");

		if (command == null)
			return false;

		if (command.startsWith("\"") && command.endsWith("\""))
			command = command.substring(1, command.length() - 1);

		String url = "http://" + getActualProperty("IP") + "/" + command;

		String ret = sendGETRequest(url, parameters, false);

		if (ret != null) {
			return (ret.indexOf("QMsgError") < 0);
		} else {
			return false;
		}
	}

	private boolean setWifiKey(String key) throws BoxException {
		String command = getUpdateCommand("wifiKey");

		if (command == null) {
			return false;
		}

		// Trimmed first, so a template with whitespace outside its quotes still has the quotes
		// removed.
		command = command.trim();

		if (command.startsWith("\"") && command.endsWith("\"")) {
			command = command.substring(1, command.length() - 1);
		}

		Properties parameters = new Properties();
		parameters.setProperty("wifiKey", key);

		String ret = sendGETRequest("http://" + getActualProperty("IP") + "/" + command, parameters, false);

		return ret != null && ret.indexOf("QMsgError") < 0;
	}

	private boolean setWifiChannel(int channel) throws BoxException {
		return setWifiChannel(channel + "");
	}

	private boolean setWifiChannel(String channel) throws BoxException {

		String command = getUpdateCommand("wifiChannel");

		if (command == null) {
			return false;
		}

		if (command.startsWith("\"") && command.endsWith("\"")) {
			command = command.substring(1, command.length() - 1);
		}

		Properties parameters = new Properties();
		parameters.setProperty("wifiChannel", channel);

		String ret = sendGETRequest("http://" + getActualProperty("IP") + "/" + command, parameters, false);

		return ret != null && ret.indexOf("QMsgError") < 0;
	}


	/**
	 * Uses the cached hosts unless none exist yet or ethernetHostsIPUptodate has been cleared.
	 * Clearing it after reading forces this method's next call to re-parse the log, while getters
	 * whose flags are still set reuse the same capture.
	 */
	public String getEthernetHostsIP() throws BoxException {

		List ethernetHostsIP = new ArrayList();

		if (hosts == null || !ethernetHostsIPUptodate) {
			captureHostsProperties();
		}

		for (Host host : hosts) {

			if (Host.InterfaceType.ETHENET == host.getInterfaceType()) {
				if (host.getIP() != null) {
					ethernetHostsIP.add(host.getIP());
				}
			}

		}

		ethernetHostsIPUptodate = false;
		
		return listToString(ethernetHostsIP);
	}

	/**
	 * Refreshes under the same condition as getEthernetHostsIP and returns the MACs of ethernet
	 * hosts, skipping hosts that have none.
	 */
	public String getEthernetHostsMAC() throws BoxException {

		List ethernetHostsMAC = new ArrayList();

		if (hosts == null || !ethernetHostsIPUptodate) {
			captureHostsProperties();
		}

		for (Host host : hosts) {

			if (Host.InterfaceType.ETHENET == host.getInterfaceType()) {
				if (host.getMAC() != null) {
					ethernetHostsMAC.add(host.getMAC());
				}
			}

		}

		ethernetHostsMACUptodate=false;
		
		return listToString(ethernetHostsMAC);
	}

	/**
	 * Returns "" for level NONE, the WPA key for WPA, and otherwise the WEP key with spaces
	 * removed. Both keys are fetched through updateProperty on every call.
	 */
	public String getWifiKey() throws BoxException {

		String keyWpa = "";
		String keyWep = "";
		String securityLevel = getProperty("wifiSecuLevel");
		keyWep = updateProperty("wifiWEPKey");
		keyWep = keyWep.replaceAll(" ", "");
		keyWpa = updateProperty("wifiWPAKey");

		if (securityLevel.equals("NONE")) {
			return "";
		} else if (securityLevel.equals("WPA")) {
			return keyWpa;
		} else {
			return  keyWep;
		}

	}

	/**
	 * The ethernet and wifi getters differ only in the interface type they keep and the flag they
	 * test and clear.
	 */
	public String getWiFiHostsIP() throws BoxException {

		List wifiHostsIP = new ArrayList();

		if (hosts == null || !wifiHostsIPUptodate) {
			captureHostsProperties();
		}

		for (Host host : hosts) {

			if (Host.InterfaceType.WIFI.equals(host.getInterfaceType())) {
				if (host.getIP() != null) {
					wifiHostsIP.add(host.getIP());
				}
			}
		}

		wifiHostsIPUptodate = false;

		return listToString(wifiHostsIP);
	}

	public String getWiFiHostsMAC() throws BoxException {

		List wifiHostsMAC = new ArrayList();

		if (hosts == null || !wifiHostsIPUptodate) {
			captureHostsProperties();
		}

		for (Host host : hosts) {

			if (Host.InterfaceType.WIFI.equals(host.getInterfaceType())) {
				if (host.getMAC() != null) {
					wifiHostsMAC.add(host.getMAC());
				}
			}
		}

		wifiHostsMACUptodate = false;
		
		return listToString(wifiHostsMAC);
	}

	/**
	 * Joins with commas and no trailing separator: ["a","b","c"] gives "a,b,c", one element gives
	 * that element, and an empty list gives "".
	 */
	protected String listToString(List<String> list) {

		StringBuffer sB = new StringBuffer();
		
		for (int i = 0; i < (list.size() - 1); i++) {
			sB.append(list.get(i)).append(",");
		}

		if (list.size() > 0) {
			sB.append(list.get(list.size() - 1));
		}

		return sB.toString();
	}
	
	/**
	 * Always re-parses the log, so the returned set reflects the box at call time; the capture
	 * also marks every cached host list fresh.
	 */
	@Override
	public Set<Host> getHosts() throws BoxException {
		
		captureHostsProperties();

		return hosts;
	}

	/**
	 * Builds a new host set from the logadsl.cmd lines containing "DHCP". Each such line gives one
	 * Host with the first IP-like and first MAC-like text on it, plus the text after the MAC and a
	 * space as its host name. A null log leaves an empty set, and the four freshness flags are set
	 * in either case.
	 */
	protected void captureHostsProperties() throws BoxException {
		
		hosts = new HashSet<Host>();
		
		String wifiMacAddressList = getProperty("wifiMacAddressesList");
		
		logger.info(wifiMacAddressList);

		List htmLinesList = httpClient.getDocList("http://" + getActualProperty("IP") + "/logadsl.cmd");

		String macSequence = "[a-zA-Z0-9]{2}:[a-zA-Z0-9]{2}:[a-zA-Z0-9]{2}:[a-zA-Z0-9]{2}:[a-zA-Z0-9]{2}:[a-zA-Z0-9]{2}";
		String ipSequence = "[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}";
		
		String ip = null;
		String mac = null;
		String hostname = null;
		
		for (int i = 0; htmLinesList != null && i < htmLinesList.size(); i++) {
			String currentLine = (String) htmLinesList.get(i);
							
			if (currentLine.contains("DHCP")) {
				Host host = new Host();
	
				ip = RegExpUtils.extract(".*?(" + ipSequence + ").*?", currentLine, 1);
				mac = RegExpUtils.extract(".*?(" + macSequence + ").*?", currentLine, 1);
				hostname = RegExpUtils.extract(".*?" + macSequence + " (.*?)", currentLine, 1);
				
				host.setIP(ip);
				host.setMAC(mac);
				host.setHostName(hostname);	
				
				// A host is wifi when its MAC appears, ignoring case, inside the
				// wifiMacAddressesList property. Hosts without a MAC, or all hosts when that list
				// is null, are classed as ethernet.
				if (wifiMacAddressList != null && mac != null && wifiMacAddressList.toUpperCase().contains(mac.toUpperCase())) {
					host.setInterfaceType(Host.InterfaceType.WIFI);
				} else {
					host.setInterfaceType(Host.InterfaceType.ETHENET);
				}
				
				hosts.add(host);
			}
		}

		ethernetHostsIPUptodate = true;
		ethernetHostsMACUptodate = true;
		wifiHostsIPUptodate = true;
		wifiHostsMACUptodate = true;
	}
	/**
	 * An open network with MAC filtering "OFF" is refused first. Then variousWifiKeyRegex chooses
	 * the rule set: "NOK" applies the single-key rules, and any other value applies the per-level
	 * cipher rules.
	 */
	private void checkWifiConfiguration( String securityLevel, String cipherMode, String wifiKey, String macFilterMode )
	throws BoxException{
		String guideWifiSameKeyStr = updateProperty("variousWifiKeyRegex");

		if( securityLevel!=null && "NONE".equals(securityLevel) && macFilterMode!=null && macFilterMode.equals("OFF") ){
			throw new BadWifiConfiguration("In case of no wifi security level, activate the MAC address filtering mode");
		}
		if( guideWifiSameKeyStr.equals( "NOK" )){
			checkWifiSecuritySameKey( securityLevel, cipherMode, wifiKey);
		}else{
			checkWifiSecurity( securityLevel, cipherMode, wifiKey);
		}
	}
	
	/**
	 * WEP needs cipher "128", WPA needs "TKIP", and "WEP or WPA" needs "MIXTE". A null cipher
	 * skips the cipher test, but the key is still checked. The mixed level checks the key against
	 * the WEP pattern, and "NONE" or an unknown level checks nothing.
	 */
	private void checkWifiSecurity( String securityLevel, String cipherMode, String wifiKey )
	{
		String wpaKeyRegex = updateProperty("wifiWPAKeyRegexFormatter");
		String wepKeyRegex = updateProperty("wifiWEPKeyRegexFormatter");
		if( securityLevel!=null && "WEP".equals(securityLevel)){
			if (  cipherMode!=null && !"128".equals(cipherMode)){
				throw new BadWifiConfiguration("WEP is only available with 128 encryption mode not with "+ cipherMode);
			}
			checkWEPKey( wifiKey, wepKeyRegex );
		}
		if( securityLevel!=null && "WPA".equals(securityLevel)){
			if (  cipherMode!=null && !"TKIP".equals(cipherMode)){
				throw new BadWifiConfiguration("WPA is only available with TKIP encryption mode not with "+ cipherMode);
			}
			checkWPAKey( wifiKey, wpaKeyRegex );
		}
		if( securityLevel!=null && "WEP or WPA".equals(securityLevel)){
			if (  cipherMode!=null && !"MIXTE".equals(cipherMode)){
				throw new BadWifiConfiguration("WEP or WPA is only available with MIXTE encryption mode not with "+ cipherMode);
			}
			checkWEPKey( wifiKey, wepKeyRegex );
		}
	}
	/**
	 * Same structure as checkWifiSecurity, but every level accepts only cipher "128"; the key
	 * patterns are the same.
	 */
	private void checkWifiSecuritySameKey( String securityLevel, String cipherMode, String wifiKey)
	{
		String wpaKeyRegex = updateProperty("wifiWPAKeyRegexFormatter");
		String wepKeyRegex = updateProperty("wifiWEPKeyRegexFormatter");
		if( securityLevel!=null && "WEP".equals(securityLevel)){
			if (  cipherMode!=null && !"128".equals(cipherMode)){
				throw new BadWifiConfiguration("WEP is only available with 128 encryption mode not with "+ cipherMode);
			}
			checkWEPKey( wifiKey, wepKeyRegex );
		}
		if( securityLevel!=null && "WPA".equals(securityLevel)){
			if (  cipherMode!=null && !"128".equals(cipherMode)){
				throw new BadWifiConfiguration("WPA is only available with 128 encryption mode not with "+ cipherMode);
			}
			checkWPAKey( wifiKey, wpaKeyRegex );
		}
		if( securityLevel!=null && "WEP or WPA".equals(securityLevel)){
			if (  cipherMode!=null && !"128".equals(cipherMode)){
				throw new BadWifiConfiguration("WEP or WPA is only available with 128 encryption mode not with "+ cipherMode);
			}
			checkWEPKey( wifiKey, wepKeyRegex );
		}
	}
	
	/**
	 * String.matches requires the whole key to match the configured pattern. The length and
	 * character rules in the message describe the pattern expected from configuration, not a
	 * separate check made here.
	 */
	private void checkWPAKey(String wpaKey, String wpaKeyRegex)
	{
		if (! wpaKey.matches(wpaKeyRegex)) {
			throw new BadWifiConfiguration("The WPA wifi key is not correct. " +
					"The key must be betwwen 8 and 64 characters without accent");
		}
	}

	private void checkWEPKey(String wepKey, String wepKeyRegex)
	{
		if (! wepKey.matches(wepKeyRegex)) {
			throw new BadWifiConfiguration("The WEP wifi key is incorrect. " +
					"The key must contains a string of 26 Hexadecimal characters (0-9 and A-F) " +
					"for an 128 bits encryption mode");
		}
	}
	
	public String sendGETRequest(String url, Properties params, boolean hideResultInLog)
	throws BoxException, IllegalArgumentException {
		// each %name% placeholder in the url is replaced by the matching parameter value
		int sizeRequest= url.split("%").length/2;
		// sizeRequest estimates the placeholders as half the '%'-separated pieces.
		// "a.cgi?x=%wifiKey%" splits into 2 pieces, giving 1; "a?x=%a%&y=%b%" splits into 4,
		// giving 2.
		boolean replaceOp=false;
		int sizePos=0;
		if (params != null) {
			Enumeration enumProperties = params.keys();
			while (enumProperties.hasMoreElements()) {
				Object parameter = enumProperties.nextElement();
				String name = parameter.toString();
				String value = params.getProperty(name);
				logger.info("sendGETRequest "+ name);
				// The value is percent-encoded, a space as "%20". Once a value is changed so, the
				// leftover-'%' check below is skipped, since the encoded value itself contains '%'.
				String encoded = URLEncoder.encode(value, Charset.forName(NetUtils.default_charset)).replace("+", "%20");
				// URLEncoder writes a space as "+" and a literal '+' as "%2B", so the replace
				// touches only spaces: "my key" becomes "my%20key".
				if(!encoded.equals(value)){

					value= encoded;	
					replaceOp=true;
				}
				// Every occurrence of %name% is replaced. A parameter without a placeholder
				// changes nothing but is still counted in sizePos.
				url = url.replace("%" + name + "%",value);
				logger.info("sendGETRequest "+ name);
				sizePos++;
			}
		}

		// A url that still contains '%' is rejected only when the parameter count does not match
		// and no value was encoded.
		if(url.indexOf('%')!=-1 && sizePos!=sizeRequest && replaceOp==false){
			return null;
		}

		if (!url.startsWith("http://")) {
			return null;
		}
		return getHtmlPage(url, hideResultInLog);
	}
}
