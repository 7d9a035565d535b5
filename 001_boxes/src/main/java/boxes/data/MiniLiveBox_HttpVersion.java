/*
 * Reads status from a Livebox Mini over its web admin pages and changes some of its settings the
 * same way. checkAuthentHTTP logs in with an MD5 digest built from values scraped off the
 * administration page, and keeps the session id in a static field that every instance shares.
 * readInformation turns each configured property into an HTTP GET or POST and pulls the value out
 * of the reply by regex. The setters fill a command template from the configuration, send it, then
 * re-read a status property to see whether the change took effect.
 */
package boxes.data;

import boxes.BoxesPackage;
import boxes.configuration.ConfigurationProperties;
import boxes.configuration.ConfigurationProperty;
import boxes.data.exception.BadInternetAccountException;
import boxes.data.exception.BoxException;
import boxes.data.exception.TimeOutException;
import boxes.utils.Digester;
import boxes.utils.RegExpUtils;
import boxes.utils.http_utils.NetUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;

public class MiniLiveBox_HttpVersion extends LiveBox {
	
	public final static String defaultConfigFileName = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME+File.separator+"mini_http.properties";

	private static String kind = "Livebox Mini";

	private static Logger logger = Logger.getLogger(MiniLiveBox_HttpVersion.class.getName());

	/**
	 * Static, so every instance shares it. checkAuthentHTTP sets it, and readInformation and
	 * getFirmwareVersion put it into URLs. Until a login has run it is null.
	 */
	private static String session_id = null;

	protected MiniLiveBox_HttpVersion(String host, String login, String password) throws BoxException {
		this(host, login, password, null);
	}

	protected MiniLiveBox_HttpVersion(String host, String login, String password, String propFileName) throws BoxException {
		super(host, login, password, propFileName);
	}

	/**
	 * A page that cannot be fetched or is empty counts as "not a Mini". The marker must appear
	 * after the first character, because a match at index 0 also returns false.
	 */
	public static boolean isMiniLivebox(String ip) throws BoxException {
		String page = getDoc("http://"+ip+"/hnm/standard/rs/html/administration.html", 200, true);
		if (page == null || page.equals("") || page.indexOf("Livebox2") <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * With both credentials given, a new login is done and its result returned. If either is null,
	 * the result only says whether an earlier call already captured a session id.
	 */
	public static boolean checkAuthentHTTP(String ip, String login, String passwd) throws BoxException {
		if (login != null && passwd != null) {

			String path = "/hnm/standard/rs/html/administration.html";
			String page = getDoc("http://"+ip+path, 200, true);
			// The SID is copied into the box parameters only when one was found. The setters read
			// it from there, not from the static field.
			session_id = RegExpUtils.extract(".*SID=(\\p{Graph}*)\", name.*", page, 1);
			if (session_id != null) {
				getParameters().setProperty("session_id", session_id);
			}

			String frm_challenge = RegExpUtils.extract(".*name=\"frm_challenge\" value=\"(\\p{Graph}*)\"/>.*", page, 1);
			String realm = RegExpUtils.extract(".*var js_realm = '(\\p{Graph}*)';.*", page, 1);
			String a2_nonce = RegExpUtils.extract(".*var js_nonce = '(\\p{Graph}*)';.*", page, 1);
			String qop = RegExpUtils.extract(".*var js_qop = '(\\p{Graph}*)';.*", page, 1);

			// Digest-style hashes: a1 covers user, realm and password, a2 covers "GET:" plus the
			// last path segment ("GET:administration.html"). The response hash mixes in the
			// scraped nonce and qop with fixed nonce-count and client-nonce strings.
			String a1 = Digester.computeMD5(login+":"+realm+":"+passwd);
			String a2 = Digester.computeMD5("GET:"+path.substring(path.lastIndexOf("/")+1));
			String digestStr = Digester.computeMD5(a1+":"+a2_nonce+":d5c1:1a2b3c4d5e:"+qop+":"+a2);

			String loginURL = "http://"+ip+path+"?SID="+session_id+"&frm_challenge="+frm_challenge+"&frm_password_hash="+digestStr+"&frm_username="+login+"&frm_password=";
			String cookie = httpClient.sendPOSTRequest(loginURL, null);
			// Success is decided only by the login-ok script call appearing in the reply.
			return cookie.indexOf("fw_set_message(\"msg_login_ok\",") > -1;
		} else {
			return session_id != null;
		}
	}

	public static String getFirmwareVersion(String ip) throws BoxException {
		String path = "/hnm/standard/rs/html/firmwareupdate.html?SID="+session_id;
		String version = null;
		String page = getDoc("http://"+ip+path, 200, true);
		if (page != null && !page.equals("")) {
			// Matches seven dot-separated digit groups between '>' and '<'. For example
			// ">1.2.3.4.5.6.7<" gives "1.2.3.4.5.6.7". Null is returned when the page is empty or
			// nothing matches.
			version = RegExpUtils.extract(".*>([0-9]*\\.[0-9]*\\.[0-9]*\\.[0-9]*\\.[0-9]*\\.[0-9]*\\.[0-9]*)<.*", page, 1);
			if (version != null) {
				version = version.trim();
			}
		}
		return version;
	}

	@Override
	public String getFirmwareVersion() throws BoxException {
		return getFirmwareVersion(getActualProperty("IP"));
	}

	@Override
	public String getKindOfLivebox() {
		return kind;
	}

	@Override
	public String guessConfigFileName() throws BoxException {
		String name = null;
		String version = getFirmwareVersion(getActualProperty("IP"));
		name = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME+File.separator+"mini_http_"+version+".properties";
		defaultPropFileName = defaultConfigFileName;
		return name;
	}

	@Override
	protected String readInformation(ConfigurationProperties props, ConfigurationProperty prop) throws BoxException {

		// An alias is read through the property it points to, so its own path, regexes and
		// defaults are never used.
		String aliasedKey = prop.getAliasOf();
		if (aliasedKey != null) {
			return readInformation(props, props.getConfigurationPropertyByMainKey(aliasedKey));
		}

		String regexp = null;
		String regexpParam1 = prop.getKey1();
		String regexpParam2 = prop.getKey2();
		String listSeparator = prop.getListSeparator();
		boolean recurse = prop.isRecurse();
		String pathToFile = prop.getPathToFile();
		if (pathToFile == null) {
			return null; //don't compute this property
		}
		
		// The "pre" property is read only for its side effects, such as setting parameters needed
		// below. Its value is discarded.
		if (prop.getPre() != null) {
			readInformation(props, props.getConfigurationPropertyByMainKey(prop.getPre()));
		}

		if (pathToFile.indexOf("%session_id%") > -1) {
			pathToFile = pathToFile.replaceAll("%session_id%", session_id);
		}
		if (pathToFile.indexOf("%f_action%") > -1) {
			pathToFile = pathToFile.replaceAll("%f_action%", getParameters().getProperty("f_action"));
		}

		// The URL below already puts a '/' after the host, so a leading slash here would double
		// it.
		if (pathToFile.startsWith("/")) {
			pathToFile = pathToFile.substring(1);
		}
		String page = null;
		String method = prop.getMethod();
		if (method != null && method.equals("POST")) {
			// Each pair is split at its first '='. If a pair holds '%', the text between the first
			// and last '%' names a box parameter. For example "frm_action=%f_action%" sends the
			// parameter f_action under key frm_action.
			String[] array = prop.getPOSTparameters().split("&");
			Map<String, String> postParamMap = new HashMap<String, String>();
			for(int i=0;i < array.length; i++) {
				String str = array[i];
				String key = str.substring(0, str.indexOf('='));
				// a value written as %name% is taken from the box parameters
				if (str.indexOf('%') > -1) {
					String value = str.substring(str.indexOf('%') + 1, str.lastIndexOf('%'));
					postParamMap.put(key, getParameters().getProperty(value));				
				} else {
					postParamMap.put(key, str.substring(str.indexOf('=') + 1));
				}
			}
			page = sendPOSTRequest("http://"+properties.getProperty("IP")+"/"+pathToFile, postParamMap, prop.isUseCache());
		} else {
			page = getHtmlPage("http://"+properties.getProperty("IP")+"/"+pathToFile, prop.isUseCache());
		}
		String value = null;
		// key1 and key2 arrive wrapped in one delimiter character at each end, which is cut off.
		// The value is the text between the two markers, or a separator-joined list of every match
		// when recurse is set.
		if (regexpParam1 != null && regexpParam2 != null) {
			regexpParam1 = regexpParam1.substring(1, regexpParam1.length()-1);
			regexpParam2 = regexpParam2.substring(1, regexpParam2.length()-1);
			if (page != null) {
				if (recurse) {
					value = RegExpUtils.extract_recurse(regexpParam1, regexpParam2, page, listSeparator);
				} else {
					value = RegExpUtils.extract(regexpParam1, regexpParam2, page);
				}
			}
		} else if ((regexp = prop.getRegexp()) != null) {
			regexp = regexp.substring(1, regexp.length()-1);
			if (page != null) {
				if (recurse) {
					value = RegExpUtils.extract_recurse(regexp, page, 1, listSeparator);
				} else {
					value = RegExpUtils.extract(regexp, page, 1);
				}
			}
		} else {
			value = resolve(prop.getForcedValue());
		}
		// The fallback chain runs: extracted value, then the default, then mapping, then the
		// operation. Mapping and the operation still run when both value and default are null.
		if (value == null) {
			String default_value = prop.getDefault_value();
			if (default_value != null) {
				value = default_value;
			}
		}
		value = prop.applyOperation(prop.getMappedValue(value));

		// The "post" property is read after this value is computed. Its result is also discarded.
		if (prop.getPost() != null) {
			readInformation(props, props.getConfigurationPropertyByMainKey(prop.getPost()));
		}

		return value;
	}

	@Override
	public boolean updateInfo() throws BoxException {

		// Clearing the page cache forces every property to be fetched fresh on this refresh.
		clearHTMLCache();
		// Called only for its effect; the returned IP is not used here.
		getActualProperty("IP");
		boolean allGet = false;

		try {
			properties.setProperty("IDVendorModem", "TODO SAGEM or THOMSON...");

			// True is returned only if every property was read without an exception. A
			// BoxException propagates, and any other exception is logged and yields false.
			readInformations(configurationProperties, configurationProperties.getAllConfigurationProperties(), true);

			allGet = true;
		}catch (BoxException e){
			throw e;
		}catch (Exception e) {
			logger.info(getStackTrace(e));
		}
		return allGet;
	}

	@Override
	public boolean addMACAddress(String macAdd) throws BoxException {
		return false;
	}

	@Override
	public boolean removeMACAddress(String macAdd) throws BoxException {
		return false;
	}

	@Override
	public boolean setEnabledDHCPServer(boolean isDHCPEnabled) throws BoxException {
		return false;
	}

	@Override
	public boolean setEnabledWifi(boolean isWiFiEnabled) throws BoxException {

		String pathToFile = getUpdateCommand("wifiState");
		if (pathToFile == null) {
			return false;
		} else {
			if (pathToFile.startsWith("\"") && pathToFile.endsWith("\"")) {
				pathToFile = pathToFile.substring(1, pathToFile.length()-1);
			}
			// replaceAll treats '$' and '\' in a replacement specially, so the URL-encoded SSID is
			// quoted first. Disabling removes the enable flag entirely instead of sending 0.
			pathToFile = pathToFile.replaceAll("%session_id%", getParameters().getProperty("session_id")).
			replaceAll("%enableWifi%", isWiFiEnabled ? "&frm_wlanenabled=1" : "").
			replaceAll("%wifiSSID%", Matcher.quoteReplacement(encodeParam(getProperty("wifiSSID")))).
			replaceAll("%wifiMode%", getProperty("wifiMode"));

			sendPOSTRequest("http://"+getActualProperty("IP")+"/"+pathToFile, null, false);
			String state = updateProperty("wifiState");
			// Re-reads the wifi state from the box, so the result shows the box's real state
			// rather than the request's reply.
			return state.equals(isWiFiEnabled ? "OK" : "NOK");
		}
	}

	private static String encodeParam(String value) {
		try {
			// URL-encodes with the library's default charset. If that charset is unsupported, the
			// checked exception is rethrown unchecked.
			return URLEncoder.encode(value, NetUtils.default_charset);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean setWifiParameters(String ssid, int encryption, String wepKey, int dhcpFirst, int dhcpLast, int dhcpMask, boolean isSsidFiltered,
            String primaryDNS, boolean dhcpEnabled) throws BoxException {
		return false;
	}

	@Override
	public boolean setEnabledTV(boolean enableTV) throws BoxException {
		String pathToFile = getUpdateCommand("TVService");
		if (pathToFile == null) {
			return false;
		} else {
			if (pathToFile.startsWith("\"") && pathToFile.endsWith("\"")) {
				pathToFile = pathToFile.substring(1, pathToFile.length()-1);
			}
			// Enabling sends three form fields. Disabling sends frm_malignetv=-1 and
			// frm_configtype=2.
			pathToFile = pathToFile.replaceAll("%session_id%", getParameters().getProperty("session_id")).
			replaceAll("%enableTV%", enableTV ? "frm_malignetv=1&frm_configtype=1&frm_decoder=0" : "frm_malignetv=-1&frm_configtype=2");

			sendPOSTRequest("http://"+getActualProperty("IP")+"/"+pathToFile, null, false);
			String state = updateProperty("TVService");
			return state.equals(enableTV ? "OK" : "NOK");
		}
	}

	@Override
	public boolean setEnabledVisio(boolean enableVisio) throws BoxException {
		String pathToFile = getUpdateCommand("VisioService");
		if (pathToFile == null) {
			return false;
		} else {
			if (pathToFile.startsWith("\"") && pathToFile.endsWith("\"")) {
				pathToFile = pathToFile.substring(1, pathToFile.length()-1);
			}		
			pathToFile = pathToFile.replaceAll("%session_id%", getParameters().getProperty("session_id")).
			replaceAll("%enableVisio%", enableVisio ? "1" : "-1");

			sendPOSTRequest("http://"+getActualProperty("IP")+"/"+pathToFile, null, false);
			String state = updateProperty("VisioService");
			return state.equals(enableVisio ? "OK" : "NOK");
		}
	}

	@Override
	public boolean setEnabledInternet(boolean internetEnabled) throws BoxException {
		return false;
	}

	@Override
	public boolean waitForInternetConnection(int maxWaitMillis) throws BoxException {
		long startTime = System.currentTimeMillis();

		String  connexionState = null,  
		        statusADSLSynchro = null;

		try {						

			do{
				List<String> keys = new ArrayList<String>();
				keys.add("PPPSession");
                keys.add("StatusADSLSynchro");
				keys.add("Connection_State");

				// All three status properties are refreshed together on every pass before any of
				// them is tested.
				updateProperties(keys);


				String sync = getProperty("PPPSession");
				statusADSLSynchro = getProperty("StatusADSLSynchro");
				connexionState = getProperty("Connection_State");

				if (sync.equals("1")) {
					return true;
				} else {

					// A failed fetch is treated as an empty page, so the text checks below do not
					// throw.
					String page = getDoc("http://"+getActualProperty("IP")+"/quickconfpppcnxing.html", 200, false);
					if (page == null) {
						page = "";
					}

					// Matches the box's French message for wrong internet credentials, which ends
					// the wait with a specific exception.
					if (page.indexOf("Votre nom d'utilisateur ou votre mot de passe est erron") > -1) {
						throw new BadInternetAccountException("Bad internet account detected. Check Internet username and password");
					}

					
					// Any state other than negotiating, or an explicit connection error, triggers
					// a resync check and a re-enable with a 30 s wait. Otherwise the box is still
					// negotiating and gets 10 s.
					if (connexionState.indexOf("NM_NEGOTIATING") <= -1 || page.indexOf("Erreur de connexion :") > -1) {									
					    if (!isSynchronized()) {
							return false;  
						}
						if (!setEnabledInternet(true)) {
							return false;
						}
						int delay = 30;
						logger.info("Waiting "+delay+" sec for changes to be done in the livebox ");
						waitABit(delay, true);	
				    }else{
						int delay = 10;
						logger.info("connexionState: "+connexionState+" -> Waiting "+delay+" sec ...");
						waitABit(delay, true);	
				    }
				}
			} while (System.currentTimeMillis() - startTime <= maxWaitMillis);
		} catch (InterruptedException e) {
			return false;
		}

		// The message reports the last observed ADSL and connection states to help with diagnosis.
		String message = "Timeout while waiting for connexion. Possible reasons:\n- Need to wait more than "+maxWaitMillis+" ms\n" +
		"- Bad login/password\n" +
		"- StatusADSLSynchro="+statusADSLSynchro+"\n" +
		"- Connection_State="+connexionState;

		throw new TimeOutException(message);		
	}

	@Override
	public boolean reset() throws BoxException {
		String pathToFile = getUpdateCommand("Reset");
		if (pathToFile == null) {
			return false;
		} else {
			if (pathToFile.startsWith("\"") && pathToFile.endsWith("\"")) {
				pathToFile = pathToFile.substring(1, pathToFile.length()-1);
			}
			String page = sendPOSTRequest("http://"+getActualProperty("IP")+"/"+pathToFile, null, false);
			// Success means a reply arrived and it has no QMsgError marker. reboot and saveInFlash
			// use the same test, but send a GET instead.
			return (page != null && page.indexOf("QMsgError") < 0);
		}
	}

	@Override
	public boolean reboot() throws BoxException {
		String pathToFile = getUpdateCommand("Reboot");
		if (pathToFile == null) {
			return false;
		} else {
			if (pathToFile.startsWith("\"") && pathToFile.endsWith("\"")) {
				pathToFile = pathToFile.substring(1, pathToFile.length()-1);
			}
			String page = sendGETRequest("http://"+getActualProperty("IP")+"/"+pathToFile, null, false);
			return (page != null && page.indexOf("QMsgError") < 0);
		}
	}

	@Override
	public boolean saveInFlash() throws BoxException {
		String pathToFile = getUpdateCommand("SavedInFlash");
		if (pathToFile == null) {
			return false;
		} else {
			if (pathToFile.startsWith("\"") && pathToFile.endsWith("\"")) {
				pathToFile = pathToFile.substring(1, pathToFile.length()-1);
			}
			String page = sendGETRequest("http://"+getActualProperty("IP")+"/"+pathToFile, null, false);
			return (page != null && page.indexOf("QMsgError") < 0);
		}
	}

	@Override
	public boolean upgradeFirmware() throws BoxException {

		// Logs in first so that a fresh session id is in the parameters for the URL below.
		if (!checkAuthentHTTP(getActualProperty("IP"), getActualProperty("LOGIN"), getActualProperty("PASSWORD"))) {
			return false;
		}

		String pathToFile = "hnm/standard/rs/html/firmwareupdate.html?SID=%session_id%&frm_action=search_now";
		pathToFile = pathToFile.replaceAll("%session_id%", getParameters().getProperty("session_id"));

		sendPOSTRequest("http://"+getActualProperty("IP")+"/"+pathToFile, null, false);

		// True once the search request is sent; the reply is not inspected.
		return true;
	}

}
