/*
 * Drives a DSL modem through its built-in web pages. It reads status and configuration by fetching
 * pages over HTTP and pulling JavaScript variable values out with regular expressions, and it
 * changes settings by sending GET requests to the modem's CGI endpoints. Most setters follow the
 * same order: fetch the current configuration page, copy its values into the shared store returned
 * by getParameters(), fill a URL template whose %name% placeholders match the keys of a Properties
 * object, send it with sendGETRequest, and confirm by searching the returned page. The PPP and LAN
 * setters then request the reboot page and wait before reporting. Static helpers identify the
 * model from its info page and read the firmware version, which guessConfigFileName combines into
 * a configuration file name.
 */
package boxes.data;

import boxes.BoxesPackage;
import boxes.data.exception.BadAuthenticationException;
import boxes.data.exception.BoxException;
import boxes.data.exception.TimeOutException;
import boxes.data.proxyliveboxfactory.LiveBoxFactorySP;
import boxes.utils.RegExpUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * This class is an implementation of LiveBox
 * and match with a Sagem FAST2604 living in Spain
 * 
 */
public class Fast2604 extends LiveBox {

	/**
	 * Shared by the static detection helpers and the instance methods; the PPP password and the
	 * WPA key are written to it only as ****.
	 */
	private static Logger logger = Logger.getLogger(Fast2604.class.getName());

	/**
	 * A bare file name; guessConfigFileName prefixes it with the configuration directory before
	 * storing it in the inherited defaultPropFileName field.
	 */
	private static final String DEFAULT_PROP_FILE = "Fast2604_3.43a4G.properties"; //$NON-NLS-1$




	//****************************************************************************************
	// Constructor
	//****************************************************************************************

	/**
	 * constructor need IP
	 */
	public Fast2604(String IP, String login, String password) throws BoxException {
		// Passes null as the configuration file name, so this public constructor offers no way to
		// choose one.
		this(IP, login, password, null);
	}

	/**
	 * Constructor need IP and a config file
	 */
	protected Fast2604(String IP, String login, String password, String propFileName) throws BoxException {
		// Protected, so only subclasses or code in the same package can pass a configuration file
		// explicitly; all setup is delegated to the superclass.
		super(IP, login, password,propFileName);
	}

	/**
	 * Contacts nothing and ignores all three arguments, always reporting success after logging a
	 * note. Bad credentials therefore surface only later, for example through the 401 check in
	 * isFast2604.
	 */
	public static boolean checkAuthent(String ip, String login, String password){
		logger.info("No authication need on FAST2604 modem return always true"); //$NON-NLS-1$
		return true;
	}
	
	/**
	 * Builds the path of a properties file named after the model and firmware. As a side effect it
	 * sets the inherited defaultPropFileName to the bundled default in the same directory.
	 * Example: model fast2604 and firmware 1.0 give
	 * CONFIG_BOXES_DIRECTORY_NAME/fast2604_1.0.properties. Nothing here checks that the file
	 * exists.
	 */
	protected String guessConfigFileName() throws BoxException {

		String propertiesFileName    = null;
		String ip = null;
		String firmwareVersion = null;
		String model = null;

		// recuperation d'une ip existante
		ip = getActualProperty("IP");

		// recuperation de la version et du model de box
		firmwareVersion = getFirmwareVersion(ip) ;
		// getModel returns the fixed text fast2604, so the normalisation below changes nothing for
		// it; the null check still protects the call to toLowerCase.
		model = getModel(ip);
		if (model != null) {
			// Lower-cases the model and turns spaces into underscores, so a model reported as
			// "Fast 2604" would become fast_2604 in the file name.
			model = model.toLowerCase().replace(' ', '_');
		}

		// If getFirmwareVersion found nothing, string concatenation inserts the word null, giving
		// a name such as fast2604_null.properties.
		propertiesFileName = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME + File.separator
				+ model + "_" + firmwareVersion + ".properties"; //$NON-NLS-1$

		// Si le fichier de propriétés n'existe pas, on prend celui par défaut
		defaultPropFileName = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME + File.separator + DEFAULT_PROP_FILE;

		// Only the specific name is returned; the default path reaches the caller through the
		// inherited field set just above.
		return propertiesFileName;
	}
	
	/**
	 * A fixed label; no request is made to the modem.
	 */
	public String getKindOfLivebox() throws BoxException {
		return "Sagem Spanish Modem";
	}

	/**
	 * Return modem firmware version 
	 */
	public String getFirmwareVersion() throws BoxException {	
		// Reads the stored IP and delegates to the static version, so every call goes back to the
		// modem's info page through getDoc.
		return getFirmwareVersion(getActualProperty("IP")) ;
	}

	/**
	 * Update all useful information
	 */
	public boolean updateInfo() throws BoxException {
		// Returns true only when readInformations completes. A BoxException propagates unchanged,
		// while any other exception is logged with its stack trace and the method returns false.
		boolean ret = false;

		// Called before any page is read, as updateProperties also does.
		Box.clearHTMLCache();
		getActualProperty("IP");

		try {

			// The vendor key is written before the refresh, so it is present even when
			// readInformations fails with a non-Box exception.
			this.properties.setProperty("IDVendorModem","Sagem");

			// refresh all keys
			readInformations(configurationProperties, configurationProperties.getAllConfigurationProperties(), true);
			ret = true;

		} catch (BoxException e) {
			// Rethrown unchanged so callers can tell a modem error apart from a plain false
			// result.
			throw e;
		} catch (Exception e){

			logger.info(getStackTrace(e));

		}

		return ret;
	}

	/**
	 * Returns a new Properties holding fresh values for just the listed keys.
	 * waitForInternetConnection uses it to poll three status keys on each pass.
	 */
	public Properties updateProperties(List keyExcludeList) throws BoxException {

		Properties props = new Properties();

		Box.clearHTMLCache();

		// first remove all property defined in key list
		this.removePropertiesByKeys(keyExcludeList);

		// get a new configProperties for the keys of the list
		List updatedConfigProperties = configurationProperties.getConfigurationProperties(keyExcludeList);

		// read information on the box
		try {
			// Only updatedConfigProperties, the subset built for the listed keys, is read, and the
			// flag is false, whereas updateInfo's full refresh passes true.
			readInformations(configurationProperties, updatedConfigProperties, false);
		} catch (BoxException e) {
			throw e;
		} catch (Exception e) {
			// Non-Box exceptions are logged and swallowed, and the loop below still runs and
			// returns whatever values are present.
			logger.info(getStackTrace(e));
			
		}

		// Load values to return
		for (Iterator iterator = keyExcludeList.iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			// Values are read back through getActualProperty after the refresh. Keys with no value
			// are skipped because Properties, being a Hashtable, rejects null values.
			String value = getActualProperty(key);
			if (value != null)
				props.setProperty(key, value);
		}

		return props;
	}


	/**
	 * Static and given the address directly, so guessConfigFileName and the instance getter share
	 * it. Returns null when the page is null or empty or lacks the expected table.
	 */
	public static String getFirmwareVersion(String ip) throws BoxException {

		String firmwareVesion  = null;

		// The page is requested from the ip argument, not from stored properties, so this works
		// for any address.
		String html = LiveBox.getDoc("http://" + ip + "/info.html",200,true);	 //$NON-NLS-1$ //$NON-NLS-2$

		if (html != null && !html.equals("")) { //$NON-NLS-1$

			// Finds the table declared with border 0, cellpadding 3 and cellspacing 0, moves to
			// its third <tr>, and captures the text of the second cell in that row, which must
			// open as a bare <td>. Each dot in the attribute part matches any single character,
			// such as a quote. Example: a row <tr><td>Firmware</td><td> 1.0 </td> yields " 1.0 ",
			// which is trimmed below to "1.0".
			String regexpFirmwareVersion = ".*<table border=.0. cellpadding=.3. cellspacing=.0.>.*?<tr>.*?<tr>.*?<tr>.*?<td.*?<td>(.*?)</td>.*"; //$NON-NLS-1$

			// extraction de l'information
			firmwareVesion=RegExpUtils.extract(regexpFirmwareVersion, html,1);

			if (firmwareVesion!= null) {
				// suppresion des blancs eventuels au debut et à la fin de la chaine
				firmwareVesion=firmwareVesion.trim();
			}			
		}
		return firmwareVesion;
	}


	/**
	 * Ignores ip and returns a fixed lower-case model name without making any request.
	 */
	public static String getModel(String ip)throws BoxException{
		return "fast2604"; //$NON-NLS-1$
	}

	/**
	 * Calls doBasicAuthentication with the given credentials and treats an HTTP 401 from the root
	 * page as bad credentials. It then searches info.html for a fixed board-id JavaScript line. It
	 * returns false rather than throwing when the page cannot be read or lacks that line.
	 */
	public static  boolean isFast2604(String IP, String login, String password) throws BoxException{

		boolean isFast2604 = false;
		

		LiveBoxFactorySP.doBasicAuthentication(login,password);
		if (httpClient.pingHttp("http://" + IP) == HttpURLConnection.HTTP_UNAUTHORIZED) { //$NON-NLS-1$
			// The message includes the login but masks the password.
			throw new BadAuthenticationException("Authentication failed ("+HttpURLConnection.HTTP_UNAUTHORIZED+"). Check login and password: (" + login + "/****) is bad.");  //$NON-NLS-1$ //$NON-NLS-2$
		}

		String html = LiveBox.getDoc("http://" + IP + "/info.html",200,false);	 //$NON-NLS-1$ //$NON-NLS-2$

		if (html != null) {
			// An exact substring match, spacing and quotes included, so any difference in the
			// page's line gives false.
			isFast2604 = html.indexOf("var boardid = 'F@ST2604';") > -1; //$NON-NLS-1$
		}

		return isFast2604;
	}


	/**
	 * Handles three property names locally, compared ignoring case, so "GETWIFIKEY" also reaches
	 * getWifiKey. Every other name is passed to the superclass.
	 */
	protected String invokeMethod_NoReflect(String propertyName) throws BoxException {

		if ("getWifiSecuLevel".equalsIgnoreCase(propertyName)) {
			return getWifiSecuLevel();
		}

		if ("getWifiKey".equalsIgnoreCase(propertyName)) {
			return getWifiKey();
		}

		if ("getWifiEncryptionMode".equalsIgnoreCase(propertyName)) {
			return getWifiEncryptionMode();
		}

		return super.invokeMethod_NoReflect(propertyName);
	}

	/**
	 * Derives a security label from three JavaScript variables in wlcfg.html. The checks run in
	 * this order: open mode with WEP disabled gives NONE, WEP enabled gives WEP whatever the mode,
	 * then psk gives WPA and psk2 gives WPA2. Anything else, including a missing variable, gives
	 * null. getWifiKey compares against these exact labels.
	 */
	private String getWifiSecuLevel() {
		// secuLevel est de type String
		// on extrait toutes les informations de la requete http

		String html = LiveBox.getDoc("http://"+this.getActualProperty("IP")+"/wlcfg.html",200,true);

		// initialisation de la regex 

		String regexpWifiMode = ".*var mode \\= '(.*?)'\\;.*"; //$NON-NLS-1$
		String regexpWifiWep = ".*var wep \\= '(.*?)'\\;.*"; //$NON-NLS-1$
		String regexpWifiWpa = ".*var wpa \\= '(.*?)'\\;.*"; //$NON-NLS-1$

		// récupération des données des différents tags

		String mode = RegExpUtils.extract(regexpWifiMode,html,1);
		String wep = RegExpUtils.extract(regexpWifiWep,html,1);
		RegExpUtils.extract(regexpWifiWpa,html,1);



		String secuLevel = null;

		// Example: mode "psk2" with wep "disabled" fails the first two tests and reaches the psk2
		// branch, giving WPA2.
		if ("open".equals(mode)&& "disabled".equals(wep)){ //$NON-NLS-1$ //$NON-NLS-2$
			// Pas de sécurité
			secuLevel = "NONE"; //$NON-NLS-1$
		}
		else if("enabled".equals(wep)){
			// Securité WEP
			secuLevel = "WEP"; //$NON-NLS-1$
		}
		else if("psk".equals(mode)){
			//Securité WPA
			secuLevel = "WPA"; //$NON-NLS-1$
		}
		else if("psk2".equals(mode)){
			// Securité WPA2
			secuLevel = "WPA2"; //$NON-NLS-1$
		}

		return secuLevel ;
	}

	/**
	 * Reads wlcfg.html again and applies these checks in order: open mode with WEP disabled gives
	 * NONE; WEP enabled with bit 0 gives 128 and with bit 1 gives 64; otherwise the wpa value maps
	 * tkip to TKIP, aes to AES and tkip+aes to TKIP/AES. Any other combination gives null.
	 */
	public String getWifiEncryptionMode () {


		String html = LiveBox.getDoc("http://"+this.getActualProperty("IP")+"/wlcfg.html",200,true);

		// initialisation de la regex
		String regexpWifiMode = ".*var mode \\= '(.*?)'\\;.*";
		String regexpWifiWpa = ".*var wpa \\= '(.*?)'\\;.*";
		String regexpWifiWep = ".*var wep \\= '(.*?)'\\;.*";
		String regexpWifiBit = ".*var bit \\= '(.*?)'\\;.*";

		// récupération des données des différents tags

		String wpa = RegExpUtils.extract(regexpWifiWpa,html,1);
		String wep = RegExpUtils.extract(regexpWifiWep,html,1);
		String bit = RegExpUtils.extract(regexpWifiBit,html,1);
		String mode = RegExpUtils.extract(regexpWifiMode,html,1);

		String securityMode = null;

		// The WEP tests come before the wpa tests, so a page with WEP enabled reports a key length
		// even if wpa also holds a value.
		if ("open".equals(mode) && ("disabled".equals(wep))) {
			securityMode = "NONE";
		}
		else if ("enabled".equals(wep) && ("0".equals(bit))) {
			// Bit 0 means 128 here. setWiFiParameters uses the same pairing in reverse, writing
			// wlKeyBit 0 for a 128 request and 1 for a 64 request.
			securityMode = "128";
		}
		else if ("enabled".equals(wep) && ("1".equals(bit))) {
			securityMode = "64";
		}
		else if ("tkip".equals(wpa)) {                 // WPA
			securityMode = "TKIP";
		}
		else if ("aes".equals(wpa)) {
			securityMode = "AES";
		}
		else if ("tkip+aes".equals(wpa)) {
			// The page value is compared with a literal plus sign. setWiFiParameters sends the
			// same cipher as tkip%2Baes so that the plus survives URL decoding.
			securityMode = "TKIP/AES";
		}

		return securityMode;
	}

	/**
	 * Returns the active WiFi key. For WEP it is the entry of the keys array selected by keyIdx,
	 * for WPA or WPA2 the PSK variable, for NONE an empty string, and for any other level null. It
	 * fetches wlcfg.html itself and then calls getWifiSecuLevel, which fetches the page again.
	 */
	private String getWifiKey() {
		String key = null;

		// récupération du documents
		String html = LiveBox.getDoc("http://"+this.getActualProperty("IP")+"/wlcfg.html",200,true);

		// récupération des données des différents tags

		String keyIdxRegExp = ".*var keyIdx \\= \\'([1-4]{1})\\'\\;.*"; //$NON-NLS-1$
		// Captures the text between "new Array( " and " )", which requires exactly one space
		// inside each parenthesis.
		String keysRegExp = ".*var keys \\= new Array\\( (.*?) \\)\\;.*"; //$NON-NLS-1$
		String wpaPskKeyRegExp = ".*var wpaPskKey \\= '(.*?)'\\;.*"; //$NON-NLS-1$

		String keyIdx = RegExpUtils.extract(keyIdxRegExp,html,1);
		String keys = RegExpUtils.extract(keysRegExp,html,1);
		String wpaPskKey = RegExpUtils.extract(wpaPskKeyRegExp,html,1);


		String securityLevel = getWifiSecuLevel();

		if ("WEP".equals(securityLevel)) {
			// l'index de clef commence à 1, on retire les quotes autour de la clef
			int keyNumber = Integer.valueOf(keyIdx).intValue();
			// Example: keyIdx "2" with keys "'k1', 'k2', 'k3', 'k4'" splits on commas into four
			// entries. Entry 1 is " 'k2'", which trims to "'k2'", and dropping the first and last
			// character leaves k2.
			String subString = keys.split(",")[keyNumber - 1].trim();
			key = subString.substring(1,subString.length()-1);
		} else if ("WPA".equals(securityLevel)   ||  // WPA
				"WPA2".equals(securityLevel)) {
			// WPA and WPA2 share the single PSK variable on the page.
			key = wpaPskKey;
		} else if ("NONE".equals(securityLevel)) {
			// NONE yields an empty string, which is distinct from the null returned when the level
			// is unknown.
			key = "";
		}

		return key;
	}

	/**
	 * Applies the PPP credentials first. Only when setInternetAccount reports that the reboot page
	 * was reached does it poll until the PPP session is up; a false first step returns false
	 * without waiting. Exceptions from either step, including the time-out exception, propagate to
	 * the caller.
	 */
	public boolean setInternetAccountAndWaitForConnexion (String userName, String password,int timeOut) throws BoxException {
		boolean result = false;
		if (setInternetAccount(userName,password)) {
			result = waitForInternetConnection(timeOut);
		}
		return result;
	}

	/**
	 * Polls three status keys until the line is not synchronised (returns false), PPPSession reads
	 * 1 (returns true), or more than timeOut milliseconds have passed since the call (throws
	 * TimeOutException). Example: with timeOut 30000 and a session that never comes up, each pass
	 * ends in waitABit(10, true), which the log calls ten seconds. By the third or fourth pass the
	 * elapsed time exceeds 30000 and the method throws with the last values read.
	 */
	public boolean waitForInternetConnection (int timeOut) throws BoxException {
		boolean done = false;
		boolean result = false;
		long initialTime = System.currentTimeMillis();
		long timeout;
		String pppSession = null;
		String statusADSLSynchro = null;
		String connectionState = null;

		try {
			while (!done) {



				// The list is rebuilt on every pass and names the three keys that updateProperties
				// refreshes.
				List keyExludeList = new ArrayList();
				keyExludeList.add("PPPSession");				
				keyExludeList.add("StatusADSLSynchro");				
				keyExludeList.add("Connection_State");				                    

				// The returned Properties is ignored; the values are read back through getProperty
				// instead.
				updateProperties(keyExludeList);

				pppSession=getProperty("PPPSession");
				statusADSLSynchro=getProperty("StatusADSLSynchro");
				connectionState=getProperty("Connection_State");

				// Synchronisation is checked before the PPP value, so an unsynchronised line
				// returns false at once even if PPPSession still reads 1.
				if (!isSynchronized()) {
					done = true;
					result = false;
				}  else if ("1".equals(pppSession)) {
					done = true;
					result = true;
				} else {
					logger.info("waitting 10 second and check internet connection state again");
					waitABit(10,true);
				}
				// The elapsed check also runs on a pass that has just set done, so a pass that
				// finishes after the limit throws instead of returning its result.
				timeout = System.currentTimeMillis() - initialTime;

				if (timeout > timeOut) {
					// The message lists the last PPPSession, StatusADSLSynchro and
					// Connection_State values read, alongside the limit in milliseconds.
					String reason = "Timeout while waiting for connexion. Possible reasons:\n" //$NON-NLS-1$
						+"- Need to wait more than " +timeOut+" ms?\n" //$NON-NLS-1$ //$NON-NLS-2$
						+"- Bad login/password?\n" //$NON-NLS-1$
						+"- Not synchronized?\n" //$NON-NLS-1$
						+"- PPPSession="+pppSession+"\n" //$NON-NLS-1$ //$NON-NLS-2$
						+"- StatusADSLSynchro="+statusADSLSynchro+"\n" //$NON-NLS-1$ //$NON-NLS-2$
						+"- Connection_State="+connectionState;  //$NON-NLS-1$
					
					throw new TimeOutException(reason);
				}
			}
		} catch (InterruptedException e) {;}

		// After an InterruptedException the loop ends and whatever result was decided so far is
		// returned.
		return result;
	}


	/**
	 * cette méthode permettant d'extraire les informations du fichier
	 *  http://ip/wancfg.cmd?action=pppconn
	 * 
	 * @param html
	 */
	private void captureInternetParameters (String html) {

		// Each block below applies one regex to the pppconn page and, on a match, stores the value
		// in getParameters() under the key that the setInternetAccount template uses. On no match
		// the stored value is left as it was, possibly from an earlier call. Every extracted
		// value, null included, is logged.
		String regexp;
		String extract;

		// Extraction du serviceId
		regexp = ".*loc \\+\\= 'serviceId\\=([0-9]+)';.*";
		// serviceId must be all digits; any other value leaves the key unset.
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("serviceId="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("serviceId", extract);
		}

		// Extraction de catégorie de service ATM
		regexp = ".*else loc \\+\\= '.atmServiceCategory\\=(.*?)';.*";
		// In these patterns the dot before a field name matches any one separator character in the
		// page's script, such as ? or &.
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("atmServiceCategory="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("atmServiceCategory", extract);
		}

		// Extraction de catégorie enblQos
		regexp = ".*else loc \\+\\= '.enblQos\\=([0-9]+)';.*";
		// Patterns starting with "else loc" only match script lines of exactly that form.
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("enblQos="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("enblQos", extract);
		}	

		// Extraction de catégorie encapMode
		regexp = ".*else loc \\+\\= '.encapMode\\=([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("encapMode="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("encapMode", extract);
		}
		
		// Extraction de pppMtu
		regexp = ".*loc \\+\\= '.pppMtu\\=([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("pppMtu="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("pppMtu", extract);
		}

		// Extraction de enblOnDemand
		regexp = ".*else loc \\+\\= '.enblOnDemand\\=([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("enblOnDemand="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("enblOnDemand", extract);
		}

		// Extraction de pppTimeOut
		regexp = ".*else loc \\+\\= '.pppTimeOut\\=([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("pppTimeOut="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("pppTimeOut", extract);
		}

		// Extraction de pppRetryInterval
		regexp = ".*else loc \\+\\= '.pppRetryInterval\\=([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("pppRetryInterval="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("pppRetryInterval", extract);
		}
		
		// Extraction de pppAuthErrorRetry
		regexp = ".*else loc \\+\\= '.pppAuthErrorRetry\\=([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("pppAuthErrorRetry="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("pppAuthErrorRetry", extract);
		}

		// Extraction de enblPppDebug
		regexp = ".*else loc \\+\\= '.enblPppDebug\\=([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("enblPppDebug="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("enblPppDebug", extract);
		}

		// Extraction de stopOnEmpty
		regexp = ".*else loc \\+\\= '.stopOnEmpty\\=([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("stopOnEmpty="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("stopOnEmpty", extract);
		}
		
		// Extraction de useStaticIpAddress
		regexp = ".*else loc \\+\\= '.useStaticIpAddress\\=([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("useStaticIpAddress="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("useStaticIpAddress", extract);
		}

		// Extraction de pppLocalIpAddress
		regexp = ".*else loc \\+\\= '.pppLocalIpAddress\\=(.*?)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("pppLocalIpAddress="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("pppLocalIpAddress", extract);
		}

		// Extraction de pppToBridge
		regexp = ".*else loc \\+\\= '.pppToBridge\\=([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("pppToBridge="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("pppToBridge", extract);
		}

		// Extraction de pppOnlyOnBridge
		regexp = ".*else loc \\+\\= '.pppOnlyOnBridge\\=([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("pppOnlyOnBridge="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("pppOnlyOnBridge", extract);
		}

		// Extraction de pppAuthMethod
		regexp = ".*else loc \\+\\= '.pppAuthMethod\\=([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("pppAuthMethod="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("pppAuthMethod", extract);
		}

		// Extraction de pppServerName
		regexp = ".*else loc \\+\\= '.pppServerName\\=(.*?)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("pppServerName="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("pppServerName", extract);
		}

		// Extraction de pppIpExtension
		regexp = ".*else loc \\+\\= '&pppIpExtension=([0-9]+)';.*";
		// This pattern and the enblService one require a literal & before the name, rather than
		// any character.
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("pppIpExtension="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("pppIpExtension", extract);
		}

		// Extraction de enblNat
		regexp = ".*loc \\+\\= '.enblNat\\=([0-9]+)\\&.*";
		// enblNat's value must be followed by an & inside the quoted string, not by the closing
		// quote.
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("enblNat="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("enblNat", extract);
		}

		// Extraction de enblFirewall
		regexp = ".*else loc \\+\\= '.enblFirewall\\=([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("enblFirewall="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("enblFirewall", extract);
		}
		
		// Extraction de enblIgmp
		regexp = ".*else  loc \\+\\= '.enblIgmp\\=([0-9]+)';.*";
		// This pattern requires two spaces between else and loc, so a page with a single space
		// leaves enblIgmp unset.
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("enblIgmp="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("enblIgmp", extract);
		}

		// Extraction de enblService
		regexp = ".*loc \\+\\= '&enblService\\=([0-9]+)\\&.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("enblService="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("enblService", extract);
		}

		// Extraction de serviceName
		regexp = ".*serviceName=(.*?)'.*";
		// The leading greedy .* makes the last serviceName= occurrence win when there are several,
		// and the value stops at the next single quote.
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("serviceName="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("serviceName", extract);
		}

	}

	/**
	 * cette méthode permettant de modifier le paramètre du compte n°1
	 * 
	 * @param userName
	 * @param password
	 * @throws BoxException 
	 */
	public boolean setInternetAccount (String userName, String password) throws BoxException {
		int serviceId=0;
		String urlTemplate = null;
		String url = null;
		Properties paramsTemplate = null;
		boolean rebooted = false;

		// Sets the PPP user name and password by resending the whole PPP configuration. The
		// current values are captured from the pppconn page, a few are forced, and the result is
		// sent to wancfgGUI1.cgi. The method then requests the reboot page, waits, and returns
		// true only if that page's text contains "function reboot".
		paramsTemplate = new Properties();

		// récupération du documents permettant de remplir les valeurs du template
		String html = LiveBox.getDoc("http://"+this.getActualProperty("IP")+"/wancfg.cmd?action=pppconn",200,true);

		// remplissage le la class à partir de la page web
		captureInternetParameters(html);

		// remplissage des paramètres du template
		paramsTemplate.setProperty("serviceId",this.getParameters().getProperty("serviceId"));
		logger.info("serviceId="+this.getParameters().getProperty("serviceId"));
		// ntwkPrtcl, atmVpi and atmVci are fixed literals rather than captured values, so whatever
		// the modem held before is overwritten with them.
		paramsTemplate.setProperty("ntwkPrtcl","0");
		paramsTemplate.setProperty("atmVpi","8");
		paramsTemplate.setProperty("atmVci","35");
		paramsTemplate.setProperty("atmServiceCategory",this.getParameters().getProperty("atmServiceCategory"));
		logger.info("atmServiceCategory="+this.getParameters().getProperty("atmServiceCategory"));
		paramsTemplate.setProperty("enblQos",this.getParameters().getProperty("enblQos"));
		logger.info("enblQos="+this.getParameters().getProperty("enblQos"));
		paramsTemplate.setProperty("encapMode",this.getParameters().getProperty("encapMode"));
		logger.info("encapMode="+this.getParameters().getProperty("encapMode"));
		paramsTemplate.setProperty("pppUserName",userName);
		logger.info("pppUserName="+userName);
		paramsTemplate.setProperty("pppPassword",password);
		// The password goes into the request, but only **** goes into the log.
		logger.info("pppPassword=****");

		paramsTemplate.setProperty("pppMtu",this.getParameters().getProperty("pppMtu"));
		logger.info("pppMtu="+this.getParameters().getProperty("pppMtu"));
		paramsTemplate.setProperty("enblOnDemand",this.getParameters().getProperty("enblOnDemand"));
		logger.info("enblOnDemand="+this.getParameters().getProperty("enblOnDemand"));
		paramsTemplate.setProperty("pppTimeOut",this.getParameters().getProperty("pppTimeOut"));
		logger.info("pppTimeOut="+this.getParameters().getProperty("pppTimeOut"));
		paramsTemplate.setProperty("pppRetryInterval",this.getParameters().getProperty("pppRetryInterval"));
		logger.info("pppRetryInterval="+this.getParameters().getProperty("pppRetryInterval"));
		paramsTemplate.setProperty("pppAuthErrorRetry",this.getParameters().getProperty("pppAuthErrorRetry"));
		logger.info("pppAuthErrorRetry="+this.getParameters().getProperty("pppAuthErrorRetry"));
		paramsTemplate.setProperty("enblPppDebug",this.getParameters().getProperty("enblPppDebug"));
		logger.info("enblPppDebug="+this.getParameters().getProperty("enblPppDebug"));
		paramsTemplate.setProperty("stopOnEmpty",this.getParameters().getProperty("stopOnEmpty"));
		logger.info("stopOnEmpty="+this.getParameters().getProperty("stopOnEmpty"));
		paramsTemplate.setProperty("useStaticIpAddress",this.getParameters().getProperty("useStaticIpAddress"));
		logger.info("useStaticIpAddress="+this.getParameters().getProperty("useStaticIpAddress"));
		paramsTemplate.setProperty("pppLocalIpAddress",this.getParameters().getProperty("pppLocalIpAddress"));
		logger.info("pppLocalIpAddress="+this.getParameters().getProperty("pppLocalIpAddress"));
		paramsTemplate.setProperty("pppToBridge",this.getParameters().getProperty("pppToBridge"));
		logger.info("pppToBridge="+this.getParameters().getProperty("pppToBridge"));
		paramsTemplate.setProperty("pppOnlyOnBridge",this.getParameters().getProperty("pppOnlyOnBridge"));
		logger.info("pppOnlyOnBridge="+this.getParameters().getProperty("pppOnlyOnBridge"));
		paramsTemplate.setProperty("pppAuthMethod",this.getParameters().getProperty("pppAuthMethod"));
		logger.info("pppAuthMethod="+this.getParameters().getProperty("pppAuthMethod"));
		paramsTemplate.setProperty("pppServerName",this.getParameters().getProperty("pppServerName"));
		logger.info("pppServerName="+this.getParameters().getProperty("pppServerName"));
		paramsTemplate.setProperty("pppIpExtension",this.getParameters().getProperty("pppIpExtension"));
		logger.info("pppIpExtension="+this.getParameters().getProperty("pppIpExtension"));
		// enblNat is forced to 1 instead of reusing the captured value.
		paramsTemplate.setProperty("enblNat","1");
		logger.info("enblNat=1");
		paramsTemplate.setProperty("enblFirewall",this.getParameters().getProperty("enblFirewall"));
		logger.info("enblFirewall="+this.getParameters().getProperty("enblFirewall"));
		paramsTemplate.setProperty("enblIgmp",this.getParameters().getProperty("enblIgmp"));
		logger.info("enblIgmp="+this.getParameters().getProperty("enblIgmp"));
		paramsTemplate.setProperty("enblService",this.getParameters().getProperty("enblService"));
		logger.info("enblService="+this.getParameters().getProperty("enblService"));
		paramsTemplate.setProperty("serviceName",this.getParameters().getProperty("serviceName"));
		logger.info("serviceName="+this.getParameters().getProperty("serviceName"));

		// définition du template
		urlTemplate = "http://"+this.getActualProperty("IP")+"/wancfgGUI1.cgi?"
		+"serviceId="+"%serviceId%"
		+"&ntwkPrtcl="+"%ntwkPrtcl%"
		+"&atmVpi="+"%atmVpi%"
		+"&atmVci="+"%atmVci%"
		+"&atmServiceCategory="+"%atmServiceCategory%"
		+"&enblQos="+"%enblQos%"
		+"&encapMode="+"%encapMode%"
		+"&pppUserName="+"%pppUserName%"
		+"&pppPassword="+"%pppPassword%"

		+"&pppMtu="+"%pppMtu%"
		+"&enblOnDemand="+"%enblOnDemand%"
		+"&pppTimeOut="+"%pppTimeOut%"
		+"&pppRetryInterval="+"%pppRetryInterval%"
		+"&pppAuthErrorRetry="+"%pppAuthErrorRetry%"
		+"&enblPppDebug="+"%enblPppDebug%"
		+"&stopOnEmpty="+"%stopOnEmpty%"
		+"&useStaticIpAddress="+"%useStaticIpAddress%"
		+"&pppLocalIpAddress="+"%pppLocalIpAddress%"
		+"&pppToBridge="+"%pppToBridge%"
		+"&pppOnlyOnBridge="+"%pppOnlyOnBridge%"
		+"&pppAuthMethod="+"%pppAuthMethod%"
		+"&pppServerName="+"%pppServerName%"
		+"&pppIpExtension="+"%pppIpExtension%"
		+"&enblNat="+"%enblNat%"
		+"&enblFirewall="+"%enblFirewall%"
		+"&enblIgmp="+"%enblIgmp%"
		+"&enblService="+"%enblService%"
		+"&serviceName="+"%serviceName%";

		// A null response skips the reboot request below, and rebooted then stays false.
		url = this.sendGETRequest(urlTemplate, paramsTemplate,false);

		if (url != null) {
			// reboot de la box
			url = this.sendGETRequest("http://"+this.getActualProperty("IP")+"/rebootinfo.cgi", null,false);

		}

		// The wait runs whether or not either request returned a page.
		logger.info("waitting 60 seconds time to reinit modem");
		try {
			waitABit(60,true);
		} catch (InterruptedException e) {
			// An interrupted wait is printed and otherwise ignored; the result still depends only
			// on the reboot page text.
			e.printStackTrace();
		}

		if (url != null) {
			// "function reboot" is searched for in the reboot request's response, not in the
			// configuration response.
			rebooted = url.contains("function reboot");
		}

		return rebooted;
	}


	/**
	 * cette méthode permettant d'extraire les informations du fichier
	 *  http://ip/lancfg2.html
	 * 
	 * @param html
	 */
	private void captureLANParameters (String html) {

		// Copies the LAN page's address, host name, UPnP, IGMP, DHCP and second-LAN settings into
		// getParameters() under the lancfg2Reset.cgi parameter names. Values that are not found
		// are left as they were.
		String regexp;
		String extract;

		// Extraction de ethIpAddress
		regexp = ".*ethIpAddress.value \\= '(.*?)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("ethIpAddress="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("ethIpAddress", extract);
		}

		// Extraction de ethSubnetMask
		regexp = ".*ethSubnetMask.value \\= '(.*?)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("ethSubnetMask="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("ethSubnetMask", extract);
		}
		
		
		// Extraction de locHostName
		regexp = ".*localHostName.value \\= '(.*?)';.*";
		// Read from localHostName but stored as locHostName, the name the request uses.
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("locHostName="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("locHostName", extract);
		}
		
		// Extraction de enblUpnp
		regexp = ".*var enblUpnp \\= '([0-1]{1})';.*";
		// Accepts only a single 0 or 1, so any other value leaves enblUpnp unchanged.
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("enblUpnp="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("enblUpnp", extract);
		}
		
		// Extraction de UpnpSSDPPeriod
		regexp = ".*Upnp_ssdp_period.value \\= '([0-9]+)'.*";
		// Unlike its neighbours, this pattern requires no semicolon after the closing quote.
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("UpnpSSDPPeriod="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("UpnpSSDPPeriod", extract);
		}
		
		// Extraction de UpnpSSDPTTL
		regexp = ".*Upnp_ssdp_ttl.value\\ = '([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("UpnpSSDPTTL="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("UpnpSSDPTTL", extract);
		}

		
		// Extraction de enblIgmpSnp
		regexp = ".*var enblIgmpSnp \\= '([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("enblIgmpSnp="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("enblIgmpSnp", extract);
		}

		// Extraction de enblIgmpMode
		regexp = ".*var enblIgmpMode \\= '([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("enblIgmpMode="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("enblIgmpMode", extract);
		}
		
		// Extraction de enblDhcpSrv
		regexp = ".*var dhcpEnbl = '([0-1]{1})';.*";
		// The page variable is dhcpEnbl, but the value is stored under enblDhcpSrv.
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("enblDhcpSrv="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("enblDhcpSrv", extract);
		}
		
		// Extraction de enblLan2
		regexp = ".*lan2SubnetMask.*?if \\('([0-1]{1})' \\=\\= '1'\\).*";
		// Finds the first if ('x' == '1') test after the last mention of lan2SubnetMask and stores
		// x, which must be 0 or 1.
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("enblLan2="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("enblLan2", extract);
		}
		
		// Extraction de dhcpDomainName
		regexp = ".*var domainName \\= '(.*?)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("dhcpDomainName="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("dhcpDomainName", extract);
		}
		
		// Extraction de dhcpEthStart
		regexp = ".*var dhcpStart \\= '(.*?)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("dhcpEthStart="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("dhcpEthStart", extract);
		}
		
		// Extraction de dhcpEthEnd
		regexp = ".*var dhcpEnd \\= '(.*?)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("dhcpEthEnd="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("dhcpEthEnd", extract);
		}
		
		// Extraction de dhcpLeasedTime
		regexp = ".*var dhcpLease \\= '([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("dhcpLeasedTime="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("dhcpLeasedTime", extract);
		}
		

	}

	/**
	 * Cette méthode permet d'activer ou de désactiver le service DHCP
	 * 
	 * @param state
	 * @throws BoxException
	 */
	public boolean setEnabledDHCPServer(boolean state) throws BoxException {

		// Rewrites the LAN configuration with DHCP switched on or off, keeping the other captured
		// LAN values, then requests the reboot page and waits. Each optional URL segment ends with
		// & so the next one can follow; the closing enblLan2 segment has none.
		String urlTemplate = null;
		Properties paramsTemplate = null;
		String html = null;
		String url = null;
		boolean rebooted = false;

		paramsTemplate = new Properties();

		// récupération du documents permettant de remplir les valeurs du template
		html = LiveBox.getDoc("http://"+this.getActualProperty("IP")+"/lancfg2.html",200,true);

		// remplissage le la class à partir de la page web
		captureLANParameters(html);

		//		creation du template
		urlTemplate = "http://"+this.getActualProperty("IP")+"/lancfg2Reset.cgi?"
		+"ethIpAddress=%ethIpAddress%"
		+"&ethSubnetMask=%ethSubnetMask%"
		+"&locHostName=%locHostName%"
		+"&enblUpnp=%enblUpnp%"
		+"&";

		// These four values are put without a null check, and Properties rejects null values, so
		// each must already be present in getParameters().
		paramsTemplate.put("ethIpAddress",this.getParameters().getProperty("ethIpAddress"));
		paramsTemplate.put("ethSubnetMask",this.getParameters().getProperty("ethSubnetMask"));
		paramsTemplate.put("locHostName",this.getParameters().getProperty("locHostName"));
		paramsTemplate.put("enblUpnp",this.getParameters().getProperty("enblUpnp"));

		// Optional fields are added to both the template and the values only when known, which
		// keeps placeholders and keys in step. getParameters() keeps values from earlier captures,
		// so a field counts as known if any earlier page supplied it.
		if (this.getParameters().getProperty("UpnpSSDPPeriod") != null) {
			paramsTemplate.put("UpnpSSDPPeriod",this.getParameters().getProperty("UpnpSSDPPeriod"));
			urlTemplate = urlTemplate
			+"UpnpSSDPPeriod=%UpnpSSDPPeriod%"
			+"&";
		}

		if (this.getParameters().getProperty("UpnpSSDPTTL") != null) {
			paramsTemplate.put("UpnpSSDPTTL",this.getParameters().getProperty("UpnpSSDPTTL"));
			urlTemplate = urlTemplate
			+"UpnpSSDPTTL=%UpnpSSDPTTL%"
			+"&";
		}

		if (this.getParameters().getProperty("enblIgmpSnp") != null) {
			paramsTemplate.put("enblIgmpSnp",this.getParameters().getProperty("enblIgmpSnp"));
			urlTemplate = urlTemplate
			+"enblIgmpSnp=%enblIgmpSnp%"
			+"&";
		}

		if (this.getParameters().getProperty("enblIgmpMode") != null) {
			paramsTemplate.put("enblIgmpMode",this.getParameters().getProperty("enblIgmpMode"));
			urlTemplate = urlTemplate
			+"enblIgmpMode=%enblIgmpMode%"
			+"&";
		}

		if (state) {
			paramsTemplate.put("enblDhcpSrv","1");
		} else {
			paramsTemplate.put("enblDhcpSrv","0");
		}
		urlTemplate = urlTemplate
		+"enblDhcpSrv=%enblDhcpSrv%"
		+"&";

		// The DHCP domain, range and lease are sent only when enabling; when disabling they are
		// left out of the URL entirely.
		if (state) {
			paramsTemplate.put("dhcpDomainName",this.getParameters().getProperty("dhcpDomainName"));
			urlTemplate = urlTemplate
			+"dhcpDomainName=%dhcpDomainName%"
			+"&";

			paramsTemplate.put("dhcpEthStart",this.getParameters().getProperty("dhcpEthStart"));
			urlTemplate = urlTemplate
			+"dhcpEthStart=%dhcpEthStart%"
			+"&";

			paramsTemplate.put("dhcpEthEnd",this.getParameters().getProperty("dhcpEthEnd"));
			urlTemplate = urlTemplate
			+"dhcpEthEnd=%dhcpEthEnd%"
			+"&";

			paramsTemplate.put("dhcpLeasedTime",this.getParameters().getProperty("dhcpLeasedTime"));
			urlTemplate = urlTemplate
			+"dhcpLeasedTime=%dhcpLeasedTime%"
			+"&";
		}

		paramsTemplate.put("enblLan2",this.getParameters().getProperty("enblLan2"));
		urlTemplate = urlTemplate
		+"enblLan2=%enblLan2%";


		// As in setInternetAccount, the reboot page is requested only after a non-null response,
		// and success means its text contains "function reboot".
		url = this.sendGETRequest(urlTemplate, paramsTemplate,false);

		if (url != null) {
			// reboot de la box
			url = this.sendGETRequest("http://"+this.getActualProperty("IP")+"/rebootinfo.cgi", null,false);

		}

		logger.info("waitting 60 seconds time to reinit modem");
		try {
			waitABit(60,true);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (url != null) {
			rebooted = url.contains("function reboot");
		}

		return rebooted;
	}

	/**
	 * Cette méthode permet d'activer ou de désactiver l'UPnP IGD
	 * 
	 * @param state
	 * @throws BoxException
	 */
	public boolean setEnabledUPnPIGD(boolean state) throws BoxException {

		// Sends the same LAN request as setEnabledDHCPServer but with enblUpnp forced to the
		// requested state. The DHCP setting is copied from the page, and its range fields are
		// included only when that setting is 1.
		String urlTemplate = null;
		Properties paramsTemplate = null;
		String html = null;
		String url = null;
		boolean rebooted = false;

		paramsTemplate = new Properties();

		// récupération du documents permettant de remplir les valeurs du template
		html = LiveBox.getDoc("http://"+this.getActualProperty("IP")+"/lancfg2.html",200,true);

		// remplissage le la class à partir de la page web
		captureLANParameters(html);

		//		creation du template
		urlTemplate = "http://"+this.getActualProperty("IP")+"/lancfg2Reset.cgi?"
		+"ethIpAddress=%ethIpAddress%"
		+"&ethSubnetMask=%ethSubnetMask%"
		+"&locHostName=%locHostName%"
		+"&enblUpnp=%enblUpnp%"
		+"&";

		paramsTemplate.put("ethIpAddress",this.getParameters().getProperty("ethIpAddress"));
		paramsTemplate.put("ethSubnetMask",this.getParameters().getProperty("ethSubnetMask"));
		paramsTemplate.put("locHostName",this.getParameters().getProperty("locHostName"));
		if (state) {
			paramsTemplate.put("enblUpnp","1");
		} else {
			paramsTemplate.put("enblUpnp","0");
		}


		// When enabling, the SSDP period and TTL are always added; when disabling they are left
		// out. setEnabledDHCPServer, by contrast, adds them whenever they are known.
		if (state) {
			paramsTemplate.put("UpnpSSDPPeriod",this.getParameters().getProperty("UpnpSSDPPeriod"));
			paramsTemplate.put("UpnpSSDPTTL",this.getParameters().getProperty("UpnpSSDPTTL"));
			urlTemplate = urlTemplate
			+"UpnpSSDPPeriod=%UpnpSSDPPeriod%"
			+"&UpnpSSDPTTL=%UpnpSSDPTTL%"
			+"&";
		}

		if (this.getParameters().getProperty("enblIgmpSnp") != null) {
			paramsTemplate.put("enblIgmpSnp",this.getParameters().getProperty("enblIgmpSnp"));
			urlTemplate = urlTemplate
			+"enblIgmpSnp=%enblIgmpSnp%"
			+"&";
		}

		if (this.getParameters().getProperty("enblIgmpMode") != null) {
			paramsTemplate.put("enblIgmpMode",this.getParameters().getProperty("enblIgmpMode"));
			urlTemplate = urlTemplate
			+"enblIgmpMode=%enblIgmpMode%"
			+"&";
		}

		paramsTemplate.put("enblDhcpSrv",this.getParameters().getProperty("enblDhcpSrv"));
		urlTemplate = urlTemplate
		+"enblDhcpSrv=%enblDhcpSrv%"
		+"&";

		// Compared as text, so a missing enblDhcpSrv also leaves the DHCP range out.
		if ("1".equals(this.getParameters().getProperty("enblDhcpSrv"))) {
			paramsTemplate.put("dhcpDomainName",this.getParameters().getProperty("dhcpDomainName"));
			paramsTemplate.put("dhcpEthStart",this.getParameters().getProperty("dhcpEthStart"));
			paramsTemplate.put("dhcpEthEnd",this.getParameters().getProperty("dhcpEthEnd"));
			paramsTemplate.put("dhcpLeasedTime",this.getParameters().getProperty("dhcpLeasedTime"));
			urlTemplate = urlTemplate
			+"dhcpDomainName=%dhcpDomainName%"
			+"&dhcpEthStart=%dhcpEthStart%"
			+"&dhcpEthEnd=%dhcpEthEnd%"
			+"&dhcpLeasedTime=%dhcpLeasedTime%"
			+"&";
		}

		paramsTemplate.put("enblLan2",this.getParameters().getProperty("enblLan2"));
		urlTemplate = urlTemplate
		+"enblLan2=%enblLan2%";

		// Result handling matches the other LAN and PPP setters: the reboot page is requested on a
		// non-null response, then the wait runs, then the "function reboot" test decides.
		url = this.sendGETRequest(urlTemplate, paramsTemplate,false);

		if (url != null) {
			// reboot de la box
			url = this.sendGETRequest("http://"+this.getActualProperty("IP")+"/rebootinfo.cgi", null,false);

		}

		logger.info("waitting 60 seconds time to reinit modem");
		try {
			waitABit(60,true);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (url != null) {
			rebooted = url.contains("function reboot");
		}

		return rebooted;
	}


	/**
	 * cette méthode permet de récuperer les paramètres liés à la partie Wifi
	 * 
	 * @param html
	 */
	private void captureWifiParameters (String html) {

		// Copies the basic WiFi page variables into getParameters() under the wlcfg.wl parameter
		// names, for example page variable enbl into wlEnbl and mode into wlAuthMode. Values that
		// are not found are left as they were.
		String regexp;
		String extract;

		// Extraction de wlEnbl
		regexp = ".*var enbl \\= '([0-1]{1})';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlEnbl="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlEnbl", extract);
		}

		// Extraction de wlHide
		regexp = ".*var hide \\= '([0-1]{1})';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlHide="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlHide", extract);
		}

		// Extraction de wlSsid
		regexp = ".*var ssid \\= '(.*?)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlSsid="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlSsid", extract);
		}

		// Extraction de wlCountry
		regexp = ".*var country \\= '(.*?)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlCountry="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlCountry", extract);
		}

		// Extraction de wlChannel
		regexp = ".*var channel \\= '([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlChannel="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlChannel", extract);
		}

		// Extraction de wlEnbl_2
		regexp = ".*var enbl_2 \\= '([0-1]{1})';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlEnbl_2="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlEnbl_2", extract);
		}

		// Extraction de wlSsid_2
		regexp = ".*var ssid_2 \\= '(.*?)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlSsid_2="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlSsid_2", extract);
		}

		// Extraction de wlWep
		regexp = ".*var wep \\= '(.*?)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlWep="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlWep", extract);
		}

		// Extraction de wlAuthMode
		regexp = ".*var mode \\= '(.*?)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlAuthMode="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlAuthMode", extract);
		}

		// Extraction de wlWpaPsk
		regexp = ".*var wpaPskKey \\= '(.*?)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		// The key is stored in full but logged only as ****.
		logger.info("wlWpaPsk=****");
		if (extract!=null) {
			this.getParameters().setProperty("wlWpaPsk", extract);
		}

		// Extraction de wlWpaGtkRekey
		regexp = ".*var wpaGTKRekey \\= '([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlWpaGtkRekey="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlWpaGtkRekey", extract);
		}

		// Extraction de wlNetReauth
		regexp = ".*var varNetReauth \\= '([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlNetReauth="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlNetReauth", extract);
		}


		// Extraction de wlWpa
		regexp = ".*var wpa \\= '(.*?)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlWpa="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlWpa", extract);
		}

		// Extraction de wlKeyBit
		regexp = ".*var bit \\= '([0-9]{1})';.*";
		// Only a single digit is accepted for the key-length bit, and likewise for the key index
		// below.
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlKeyBit="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlKeyBit", extract);
		}

		// Extraction de wlKeyIndex
		regexp = ".*var keyIdx \\= '([0-9]{1})';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlKeyIndex="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlKeyIndex", extract);
		}


		// Extraction de wlPreauth
		regexp = ".*var auth \\= '([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlPreauth="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlPreauth", extract);
		}
		
		// Extraction de wlSsidIdx
		regexp = ".*var ssidIdx \\= '([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlSsidIdx="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlSsidIdx", extract);
		}
		
		// Extraction de wlAdvancedMode
		regexp = ".*var varwlAdvancedMode='([0-9]+)';.*";
		// This pattern has no spaces around the equals sign, unlike the others.
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlAdvancedMode="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlAdvancedMode", extract);
		}
		
	}

	/**
	 * cette méthode permet de récuperer les paramètres liés à la partie Wifi avancée
	 * 
	 * @param html
	 */
	private void captureAdvancedWifiParameters (String html) {

		// Copies the advanced WiFi page variables into getParameters() for setWifiMode. It also
		// overwrites wlChannel, which captureWifiParameters stores under the same key.
		String regexp;
		String extract;

		// Extraction de wlChannel
		regexp = ".*var channel \\= '([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlChannel="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlChannel", extract);
		}

		// Extraction de wlNmode
		regexp = ".*var nmode \\= '(.*?)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlNmode="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlNmode", extract);
		} else {
			// Defaults to 0 when absent, so setWifiMode always has a value for this placeholder;
			// wlNReqd below gets the same treatment.
			this.getParameters().setProperty("wlNmode", "0");
		}

		// Extraction de wlFrameBurst
		regexp = ".*var fburst \\= '(.*?)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlFrameBurst="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlFrameBurst", extract);
		}

		// Extraction de wlBasicRate
		regexp = ".*var brate \\= '(.*?)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlBasicRate="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlBasicRate", extract);
		}

		// Extraction de wlProtection
		regexp = ".*var pro \\= '(.*?)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlProtection="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlProtection", extract);
		}

		// Extraction de wlgMode
		regexp = ".*var gmode \\= '([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlgMode="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlgMode", extract);
		}

		// Extraction de wlBand
		regexp = ".*var band\\= '(.*?)';.*";
		// This pattern expects no space between band and the equals sign.
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlBand="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlBand", extract);
		}

		// Extraction de wlFrgThrshld
		regexp = ".*var frg \\= '([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlFrgThrshld="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlFrgThrshld", extract);
		}

		// Extraction de wlRtsThrshld
		regexp = ".*var rts \\= '([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlRtsThrshld="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlRtsThrshld", extract);
		}

		// Extraction de wlDtmIntvl
		regexp = ".*var dtm \\= '([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlDtmIntvl="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlDtmIntvl", extract);
		}

		// Extraction de wlBcnIntvl
		regexp = ".*var bcn \\= '([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlBcnIntvl="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlBcnIntvl", extract);
		}

		// Extraction de wlMaxAssoc
		regexp = ".*var maxassoc \\= '([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlMaxAssoc="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlMaxAssoc", extract);
		}

		// Extraction de wlCsScanTimer
		regexp = ".*var csscantimer \\= '([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlCsScanTimer="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlCsScanTimer", extract);
		}
		
		// Extraction de wlAfterBurnerEn
		regexp = ".*var afterburneren \\= '(.*?)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlAfterBurnerEn="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlAfterBurnerEn", extract);
		}
		
		// Extraction de wlRegMode
		regexp = ".*var reg_mode \\= '([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlRegMode="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlRegMode", extract);
		}
		
		// Extraction de wlTxPwrPcnt
		regexp = ".*var TxPwrPcnt \\= '([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlTxPwrPcnt="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlTxPwrPcnt", extract);
		}

		// Extraction de wlAPIsolation
		regexp = ".*var apisolation\\= '([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlAPIsolation="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlAPIsolation", extract);
		}
		
		// Extraction de wlMCastRate
		regexp = ".*var mcastrate \\= '([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlMCastRate="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlMCastRate", extract);
		}

		// Extraction de wlNReqd
		regexp = ".*var nreqd \\= '([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlNReqd="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlNReqd", extract);
		} else {
			this.getParameters().setProperty("wlNReqd", "0");
		}

		// Extraction de wlRate
		regexp = ".*var rate \\= '([0-9]+)';.*";
		extract=RegExpUtils.extract(regexp,html,1);
		logger.info("wlRate="+extract);
		if (extract!=null) {
			this.getParameters().setProperty("wlRate", extract);
		}

		
		
		
	}

	/**
	 * cette méthode permet de configurer la partie Wifi du modem
	 * 
	 * @param newWiFiEnabled
	 * @param newWiFiSSID
	 * @param newWiFiHiddenState
	 * @param newWiFiMode
	 * @param newWiFiSecurityMode
	 * @param newWiFiEncryptionMode
	 * @param NewWiFiKey
	 * @param newWiFiChannel
	 * @param newWiFiMacAddress
	 * @param newWiFiMacFilterMode
	 */
	public boolean setWiFiParameters(String newWiFiEnabled, String newWiFiSSID, String newWiFiHiddenState, String newWiFiMode, String newWiFiSecurityMode, String newWiFiEncryptionMode, String NewWiFiKey, String newWiFiChannel, String newWiFiMacAddress, String newWiFiMacFilterMode) throws BoxException {

		// Applies any subset of WiFi settings. Each argument left null, or for the OK/NOK flags
		// any other text, keeps the value captured from the page. Basic settings go out in one
		// request; a MAC address, a MAC filter mode and a b/g mode are then applied through their
		// own methods. The result is the AND of every step, and each requested step runs even
		// after an earlier one has failed.
		boolean result=true;
		String urlTemplate = null;
		String url = null;
		Properties paramsTemplate = null;
		String html = null;

		paramsTemplate = new Properties();

		// récupération du documents permettant de remplir les valeurs du template
		html = LiveBox.getDoc("http://"+this.getActualProperty("IP")+"/wlcfgrefresh.wl?wlRefresh=0",200,true);

		// remplissage le la class à partir de la page web
		captureWifiParameters(html);


		//// définition de template
		urlTemplate = "http://"+this.getActualProperty("IP")+"/wlcfg.wl?"
		+"wlEnbl="+"%wlEnbl%"
		+"&wlHide="+"%wlHide%"
		+"&wlSsid="+"%wlSsid%"
		+"&wlCountry="+"%wlCountry%"
		+"&wlChannel="+"%wlChannel%"
		+"&wlEnbl_2="+"%wlEnbl_2%"
		+"&wlSsid_2="+"%wlSsid_2%"
		+"&wlWep="+"%wlWep%"
		+"&wlAuthMode="+"%wlAuthMode%";

		//wlWep est construit à partir du mode

		String wlEnbl = null;
		// A three-way flag: OK gives 1, NOK gives 0, and anything else, null included, keeps the
		// captured wlEnbl.
		if ("OK".equals(newWiFiEnabled)) {
			// conf full wifi
			wlEnbl="1";
		} else if ("NOK".equals(newWiFiEnabled)) {
			// disabled wifi
			wlEnbl="0";
		} else {
			wlEnbl=this.getParameters().getProperty("wlEnbl");
		}

		String wlSsid = null;
		if (newWiFiSSID == null)
			wlSsid = this.getParameters().getProperty("wlSsid");
		else
			wlSsid = newWiFiSSID;

		String wlHide = null;
		// The mapping is inverted: OK means the SSID is broadcast, so wlHide becomes 0, while NOK
		// hides it with 1.
		if ("OK".equals(newWiFiHiddenState)) {
			// broadcasting SSID
			wlHide="0";
		} else if ("NOK".equals(newWiFiHiddenState)) {
			// hidden SSID
			wlHide="1";
		} else {
			wlHide=this.getParameters().getProperty("wlHide");
		}

		// Définition du canal
		String wlChannel = null;
		if (newWiFiChannel == null)
			wlChannel = this.getParameters().getProperty("wlChannel");
		else
			wlChannel = newWiFiChannel;


		// Définition du mode de sécurité
		String wlAuthMode = null;
		// The input labels are case-sensitive: None, WEP, WPA and WPA2. Example: WPA2 becomes
		// psk2, whereas NONE, as returned by getWifiSecuLevel, matches nothing here and keeps the
		// current mode.
		if ("None".equals(newWiFiSecurityMode)) {
			wlAuthMode="open";
		} else if ("WEP".equals(newWiFiSecurityMode)) {
			wlAuthMode="openwep";
		} else if ("WPA".equals(newWiFiSecurityMode)) {
			wlAuthMode="psk";
		} else if ("WPA2".equals(newWiFiSecurityMode)) {
			wlAuthMode="psk2";
		} else {
			wlAuthMode=this.getParameters().getProperty("wlAuthMode");
		}

		String wlWep= null;
		String wlWpa = null;
		// Defaults to 1, the 64-bit setting, unless a 128-bit WEP key is requested below.
		String wlKeyBit = "1";

		// Any psk mode, whether chosen here or captured, disables WEP and picks a cipher; a null
		// or unrecognised encryption mode falls back to tkip.
		if (wlAuthMode.startsWith("psk")) {
			wlWep = "disabled";
			if ("TKIP".equals(newWiFiEncryptionMode)) {
				wlWpa = "tkip";
			}else if ("AES".equals(newWiFiEncryptionMode)) {
				wlWpa = "aes";
			} else if ("TKIP+AES".equals(newWiFiEncryptionMode)) {
				// The plus is sent as %2B so that the modem does not decode it as a space.
				wlWpa = "tkip%2Baes";
			} else {
				wlWpa = "tkip";
			}
		} else if ("openwep".equals(wlAuthMode)){
			// WEP keeps wpa at tkip. Only the key-length bit follows the request, 64 giving 1 and
			// 128 giving 0; any other value leaves the default 1.
			wlWep = "enabled";
			wlWpa = "tkip";
			if ("64".equals(newWiFiEncryptionMode)) {
				wlKeyBit = "1";
			} else if ("128".equals(newWiFiEncryptionMode)){
				wlKeyBit = "0";
			}

		} else if ("open".equals(wlAuthMode)) {
			wlWep = "disabled";
		}

		//		Définition de la clef de chiffrement

		String myWL = null;


		// Without a new key, the captured WPA PSK is used as the key value, whatever the security
		// mode.
		if (NewWiFiKey == null) {
			myWL = this.getParameters().getProperty("wlWpaPsk");
		} else {

			// WEP 128 bits = 26 chiffres hexa
			// WEP 64 bits = 10 chiffres hexa
			int len = NewWiFiKey.length();

			if ("WEP".equals(newWiFiSecurityMode)) {
				// Example: a 26-character key passes with 128 and a 10-character key passes with
				// 64. A 10-character key with 128 is refused: myWL stays null and the refusal is
				// only logged.
				if ((len == 26 && "128".equals(newWiFiEncryptionMode)) || (len == 10&& "64".equals(newWiFiEncryptionMode))) {
					myWL = NewWiFiKey;
				} else {
					logger.info("No way to configure WiFi key ("+len+" digits) with newWiFiEncryptionMode to "+newWiFiEncryptionMode);
				}

			} else {
				// Keys for modes other than WEP are passed on without a length check.
				myWL = NewWiFiKey;
			}

		}

		// chaine de requete complete

		paramsTemplate.put("wlEnbl",wlEnbl);
		paramsTemplate.put("wlHide",wlHide);
		paramsTemplate.put("wlSsid",wlSsid);
		paramsTemplate.put("wlCountry",this.getParameters().getProperty("wlCountry"));
		paramsTemplate.put("wlChannel",wlChannel);
		paramsTemplate.put("wlEnbl_2",this.getParameters().getProperty("wlEnbl_2"));
		paramsTemplate.put("wlSsid_2",this.getParameters().getProperty("wlSsid_2"));
		paramsTemplate.put("wlAuthMode",wlAuthMode);
		paramsTemplate.put("wlWep",wlWep);
		paramsTemplate.put("wlKeyBit",wlKeyBit);
		paramsTemplate.put("wlPreauth",this.getParameters().getProperty("wlPreauth"));
		paramsTemplate.put("wlSsidIdx",this.getParameters().getProperty("wlSsidIdx"));
		paramsTemplate.put("wlAdvancedMode",this.getParameters().getProperty("wlAdvancedMode"));

		// Which key fields are appended depends on the requested security mode, not on wlAuthMode.
		// With a null security mode, neither a key nor a cipher is sent, even if the modem
		// currently uses WPA.
		if ("WEP".equals(newWiFiSecurityMode)) {
			paramsTemplate.put("wlWpa",wlWpa);
			paramsTemplate.put("wlKeyBit",wlKeyBit);
			paramsTemplate.put("wlKeyIndex",this.getParameters().getProperty("wlKeyIndex"));
			paramsTemplate.put("wlKey1",myWL);

			// Only the first WEP key slot is filled; slots 2 to 4 are sent empty.
			urlTemplate = urlTemplate
			+"&wlWpa="+"%wlWpa%"
			+"&wlKeyBit="+"%wlKeyBit%"
			+"&wlKeyIndex="+"%wlKeyIndex%"
			+"&wlKey1="+"%wlKey1%"
			+"&wlKey2="+""
			+"&wlKey3="+""
			+"&wlKey4="+""
			+"&wlPreauth="+"%wlPreauth%"
			+"&wlSsidIdx="+"%wlSsidIdx%"
			+"&wlAdvancedMode="+"%wlAdvancedMode%";

		} else if ("WPA".equals(newWiFiSecurityMode) || "WPA2".equals(newWiFiSecurityMode)){

			paramsTemplate.put("wlWpaGtkRekey",this.getParameters().getProperty("wlWpaGtkRekey"));
			paramsTemplate.put("wlNetReauth",this.getParameters().getProperty("wlNetReauth"));
			paramsTemplate.put("wlWpa",wlWpa);
			paramsTemplate.put("wlWpaPsk",myWL);

			urlTemplate = urlTemplate
			+"&wlWpaPsk="+"%wlWpaPsk%"
			+"&wlWpaGtkRekey="+"%wlWpaGtkRekey%"
			+"&wlNetReauth="+"%wlNetReauth%"
			+"&wlWpa="+"%wlWpa%"
			+"&wlKeyBit="+"%wlKeyBit%"
			+"&wlPreauth="+"%wlPreauth%"
			+"&wlSsidIdx="+"%wlSsidIdx%"
			+"&wlAdvancedMode="+"%wlAdvancedMode%";

		} else {
			// For open or unchanged modes, only the common trailing fields are appended.
			urlTemplate = urlTemplate
			+"&wlKeyBit="+"%wlKeyBit%"
			+"&wlPreauth="+"%wlPreauth%"
			+"&wlSsidIdx="+"%wlSsidIdx%"
			+"&wlAdvancedMode="+"%wlAdvancedMode%";
		}

		// envoi de la requete http
		url = this.sendGETRequest(urlTemplate, paramsTemplate,false);

		// lecture de la réponse html et vérification de l'état du wifi
		boolean execute=true;

		// execute starts from whether a response came back. An enbl value found in the response
		// then decides it: 1 gives true, 0 gives false, and no match keeps the first value.
		if(url != null) {
			execute=true;
		} else {
			execute=false;
		}

		String extract;

		String regexp = ".*var enbl \\= '([0-1]{1})';.*";
		extract=RegExpUtils.extract(regexp,url,1);

		if (extract!=null) {
			if ("1".equals(extract))
				execute = true;
			else if ("0".equals(extract))
				execute = false;
		}

		result &= execute;

		// Gestion de l'adresse MAC si présente
		if (newWiFiMacAddress!=null) {
			// The address is added to the filter list; addMACAddress returns false for a badly
			// formed address.
			boolean res=addMACAddress(newWiFiMacAddress);
			result &= res;
		}

		// Gestion du mode de filtrage par MAC Address

		if (newWiFiMacFilterMode != null) {
			// Maps PERMIT to 1, OFF to 0 and DENY to 2, the codes setEnabledWifiMACFilter takes.
			// Any other text sets result to false without sending a request.
			if (newWiFiMacFilterMode.equals("PERMIT")) {
				boolean res=setEnabledWifiMACFilter(1);
				result &= res;
			} else if (newWiFiMacFilterMode.equals("OFF")) {
				boolean res=setEnabledWifiMACFilter(0);
				result &= res;
			} else if (newWiFiMacFilterMode.equals("DENY")) {
				boolean res=setEnabledWifiMACFilter(2);
				result &= res;
			} else {
				result=false;
				logger.info("No way to configure WiFi Mac Filter to "+newWiFiMacFilterMode);
				logger.info("newWiFiMacFilterMode parameters should be equals to \"PERMIT\" or \"OFF\" but not to :\""+newWiFiMacFilterMode+"\"");
			}
		}

		int modeInt=0;

		if (newWiFiMode != null) {
			// Only b and g, after trimming, are accepted; b maps to 0 and g to 1 for setWifiMode.
			if (!(newWiFiMode.trim().equals("b")) && !(newWiFiMode.trim().equals("g"))) {

				result=false;
				logger.info("No way to configure WiFi Mode to "+newWiFiMode);
				logger.info("newWiFiMode parameters should be equals to \"g\"; \"b\" but not to :\""+newWiFiMode+"\"");

			} else {
				if (newWiFiMode.trim().equals("b")) { //$NON-NLS-1$
					modeInt=0;
				} else if (newWiFiMode.trim().equals("g")){
					modeInt=1;
				}

				// Appel de la methode pour positionner le type de mode wifi (b ; g)
				boolean res=setWifiMode(modeInt);
				result &= res;

			}
		}

		return result;
	}


	/**
	 * cette méthode permet d'activer ou de désactiver le wifi
	 * 
	 * @param state
	 * @throws BoxException
	 */
	public boolean setEnabledWifi(boolean state) throws BoxException {

		// Turns the radio on or off by resending the basic WiFi form built from the captured
		// values. Enabling resends the full security configuration, while disabling sends only the
		// base fields. Success is judged afterwards from the wifiState property; the request's own
		// response is ignored.
		String urlTemplate = null;
		Properties paramsTemplate = null;
		boolean result = false;
		String html = null;

		paramsTemplate = new Properties();

		// récupération du documents permettant de remplir les valeurs du template
		html = LiveBox.getDoc("http://"+this.getActualProperty("IP")+"/wlcfgrefresh.wl?wlRefresh=0",200,true);

		// remplissage le la class à partir de la page web
		captureWifiParameters(html);

		urlTemplate = "http://"+this.getActualProperty("IP")+"/wlcfg.wl?wlEnbl="+"%wlEnbl%"
		+"&wlHide="+"%wlHide%"
		+"&wlSsid="+"%wlSsid%"
		+"&wlCountry="+"%wlCountry%"
		+"&"
		+"wlAdvancedMode="+"%wlAdvancedMode%";

		// creation des parametres de template

		if (state) {
			paramsTemplate.put("wlEnbl","1");
		} else {
			paramsTemplate.put("wlEnbl","0");
		}
		paramsTemplate.put("wlHide",this.getParameters().getProperty("wlHide"));
		paramsTemplate.put("wlSsid",this.getParameters().getProperty("wlSsid"));
		paramsTemplate.put("wlCountry",this.getParameters().getProperty("wlCountry"));
		paramsTemplate.put("wlAdvancedMode",this.getParameters().getProperty("wlAdvancedMode"));

		if (state) {
			paramsTemplate.put("wlChannel",this.getParameters().getProperty("wlChannel"));
			paramsTemplate.put("wlEnbl_2",this.getParameters().getProperty("wlEnbl_2"));
			paramsTemplate.put("wlSsid_2",this.getParameters().getProperty("wlSsid_2"));
			paramsTemplate.put("wlWep",this.getParameters().getProperty("wlWep"));
			paramsTemplate.put("wlAuthMode",this.getParameters().getProperty("wlAuthMode"));
			paramsTemplate.put("wlWpaPsk",this.getParameters().getProperty("wlWpaPsk"));
			paramsTemplate.put("wlWpaGtkRekey",this.getParameters().getProperty("wlWpaGtkRekey"));
			paramsTemplate.put("wlNetReauth",this.getParameters().getProperty("wlNetReauth"));
			// The stored cipher, for example tkip+aes, has its plus encoded as %2B before it is
			// sent.
			paramsTemplate.put("wlWpa",this.getParameters().getProperty("wlWpa").replace("+", "%2B"));
			paramsTemplate.put("wlKeyBit",this.getParameters().getProperty("wlKeyBit"));
			paramsTemplate.put("wlPreauth",this.getParameters().getProperty("wlPreauth"));
			paramsTemplate.put("wlSsidIdx",this.getParameters().getProperty("wlSsidIdx"));

			urlTemplate = urlTemplate
			+"&wlChannel="+"%wlChannel%"
			+"&wlEnbl_2="+"%wlEnbl_2%"
			+"&wlSsid_2="+"%wlSsid_2%"
			+"&wlWep="+"%wlWep%"
			+"&wlAuthMode="+"%wlAuthMode%"
			+"&wlWpaPsk="+"%wlWpaPsk%"
			+"&wlWpaGtkRekey="+"%wlWpaGtkRekey%"
			+"&wlNetReauth="+"%wlNetReauth%"
			+"&wlWpa="+"%wlWpa%"
			+"&wlKeyBit="+"%wlKeyBit%"
			+"&wlPreauth="+"%wlPreauth%"
			+"&wlSsidIdx="+"%wlSsidIdx%";
		} else {
			paramsTemplate.put("wlAdvancedMode",this.getParameters().getProperty("wlAdvancedMode"));
			urlTemplate = urlTemplate
			+"&wlAdvancedMode="+"%wlAdvancedMode%";
		}

		this.sendGETRequest(urlTemplate, paramsTemplate,false);

		//		 vérification à partir de la valeur récuperer dans l'UI
		String response=updateProperty("wifiState");

		if (response!=null) {
			if (state) {
				// Expects OK after enabling and NOK after disabling; a null wifiState leaves
				// result false.
				result="OK".equals(response);
			} else {
				result="NOK".equals(response);
			}
		}
		return result;
	}


	/**
	 * cette méthode permet d'activer ou de désactiver Wifi SSID BroadCast
	 * 
	 * @param state
	 * @throws BoxException
	 */
	public boolean setEnabledWifiSSIDBroadcast(boolean state) throws BoxException {

		// Changes only wlHide, where true broadcasts the SSID with 0 and false hides it with 1,
		// and keeps the rest of the captured basic WiFi form. The security fields are included
		// only when the captured wlEnbl is 1. Success is read from the hide variable in the
		// response page.
		String urlTemplate = null;
		String url = null;
		Properties paramsTemplate = null;
		boolean result = false;
		String html = null;
		String extract;

		paramsTemplate = new Properties();

		// récupération du documents permettant de remplir les valeurs du template
		html = LiveBox.getDoc("http://"+this.getActualProperty("IP")+"/wlcfgrefresh.wl?wlRefresh=0",200,true);

		// remplissage le la class à partir de la page web
		captureWifiParameters(html);

		urlTemplate = "http://"+this.getActualProperty("IP")+"/wlcfg.wl?wlEnbl="+"%wlEnbl%"
		+"&wlHide="+"%wlHide%"
		+"&wlSsid="+"%wlSsid%"
		+"&wlCountry="+"%wlCountry%"
		+"&"
		+"wlAdvancedMode="+"%wlAdvancedMode%";

		// creation des parametres de template
		paramsTemplate.put("wlEnbl",this.getParameters().getProperty("wlEnbl"));
		if (state) {
			paramsTemplate.put("wlHide","0");
		} else {
			paramsTemplate.put("wlHide","1");
		}

		paramsTemplate.put("wlSsid",this.getParameters().getProperty("wlSsid"));
		paramsTemplate.put("wlCountry",this.getParameters().getProperty("wlCountry"));
		paramsTemplate.put("wlAdvancedMode",this.getParameters().getProperty("wlAdvancedMode"));

		// Compared as text, so an unknown wlEnbl also leaves the security fields out.
		if ("1".equals(this.getParameters().getProperty("wlEnbl"))) {
			paramsTemplate.put("wlChannel",this.getParameters().getProperty("wlChannel"));
			paramsTemplate.put("wlEnbl_2",this.getParameters().getProperty("wlEnbl_2"));
			paramsTemplate.put("wlSsid_2",this.getParameters().getProperty("wlSsid_2"));
			paramsTemplate.put("wlWep",this.getParameters().getProperty("wlWep"));
			paramsTemplate.put("wlAuthMode",this.getParameters().getProperty("wlAuthMode"));
			paramsTemplate.put("wlWpaPsk",this.getParameters().getProperty("wlWpaPsk"));
			paramsTemplate.put("wlWpaGtkRekey",this.getParameters().getProperty("wlWpaGtkRekey"));
			paramsTemplate.put("wlNetReauth",this.getParameters().getProperty("wlNetReauth"));
			paramsTemplate.put("wlWpa",this.getParameters().getProperty("wlWpa").replace("+", "%2B"));
			paramsTemplate.put("wlKeyBit",this.getParameters().getProperty("wlKeyBit"));
			paramsTemplate.put("wlPreauth",this.getParameters().getProperty("wlPreauth"));
			paramsTemplate.put("wlSsidIdx",this.getParameters().getProperty("wlSsidIdx"));

			urlTemplate = urlTemplate
			+"&wlChannel="+"%wlChannel%"
			+"&wlEnbl_2="+"%wlEnbl_2%"
			+"&wlSsid_2="+"%wlSsid_2%"
			+"&wlWep="+"%wlWep%"
			+"&wlAuthMode="+"%wlAuthMode%"
			+"&wlWpaPsk="+"%wlWpaPsk%"
			+"&wlWpaGtkRekey="+"%wlWpaGtkRekey%"
			+"&wlNetReauth="+"%wlNetReauth%"
			+"&wlWpa="+"%wlWpa%"
			+"&wlKeyBit="+"%wlKeyBit%"
			+"&wlPreauth="+"%wlPreauth%"
			+"&wlSsidIdx="+"%wlSsidIdx%";
		}

		url = this.sendGETRequest(urlTemplate, paramsTemplate,false);

		//		 lecture de la réponse html et extraction de l'état du broadcast
		if (url != null) {
			String regexpWPS="";
			regexpWPS = ".*var hide \\= '([0-1]{1})';.*";
			extract=RegExpUtils.extract(regexpWPS,url,1);

			if (extract!=null) {
				// Example: state true expects hide "0" in the response; any other value, or no
				// match, returns false.
				if (state) {
					result="0".equals(extract);
				} else {
					result="1".equals(extract);
				}
			}
		}
		return result;
	}

	/**
	 * cette méthode permet d'activer ou de désactiver WiFi Mac Address
	 * 
	 * @param state (0: Disable; 1: Permit; 2: Deny)
	 * @throws BoxException
	 */
	public boolean setEnabledWifiMACFilter(int state) throws BoxException {

		// Sets the MAC filter mode through wlmacflt.cmd: 0 sends disabled, 1 sends allow, 2 sends
		// deny. A state outside 0 to 2 is only logged and returns false without a request. Success
		// means the mode echoed in the response matches the one sent.
		String urlTemplate = null;
		String url = null;
		boolean result=false;
		Properties paramsTemplate = null;
		String extract;

		paramsTemplate = new Properties();

		if (!(state>=0) || !(state<=2)) {
			logger.info("Valid parameter can be 0 for disable, 1 for permit and 2 for deny");
		} else {
			urlTemplate = "http://"+this.getActualProperty("IP")+"/wlmacflt.cmd?"
			+"wlFltMacMode="+"%wlFltMacMode%"
			+"&action="+"%action%";

			if (state==0) {
				paramsTemplate.put("wlFltMacMode","disabled");
			} else if (state==1) {
				paramsTemplate.put("wlFltMacMode","allow");
			} else if (state==2) {
				paramsTemplate.put("wlFltMacMode","deny");
			}
			paramsTemplate.put("action","save");

			// envoi de la requete http
			url = this.sendGETRequest(urlTemplate, paramsTemplate,false);
			// lecture de la réponse html et extraction du mode de filtrage

			String regexpWPS = ".*if . '(.*)' \\=\\= 'disabled' ..*";
			// extraction de l'information
			extract=RegExpUtils.extract(regexpWPS,url,1);

			// The captured text is whatever sits in quotes just before == 'disabled' in the
			// response script, which is the page's current filter mode.
			if (extract!=null) {
				if (state==0) {
					result="disabled".equals(extract);
				} else if (state==1) {
					result="allow".equals(extract);
				} else if (state==2) {
					result="deny".equals(extract);
				}
			}
		}
		return result;
	}

	/**
	 * cette méthode permet d'ajouter une adresse mac au WiFi pour le filtrage
	 * 
	 * @param newWiFiMacAddress
	 * @throws BoxException
	 */
	public boolean addMACAddress(String newWiFiMacAddress) throws BoxException {
		// controle de l'adresse mac en entrée par expression réguliere

		String url = null;
		// Adds one address to the WiFi MAC filter list, then loads the list page to confirm. The
		// address must be six colon-separated pairs of hex digits, for example 00:1A:2b:3C:4d:5E;
		// anything else, or null, returns false without a request.
		String urlTemplate = null;
		boolean isInMACAddress = false;
		Properties paramsTemplate = null;

		paramsTemplate = new Properties();

		// si l'adresse mac est dans le bon format
		if ((newWiFiMacAddress != null) && newWiFiMacAddress.matches("[0-9a-fA-F]{2}\\:[0-9a-fA-F]{2}\\:[0-9a-fA-F]{2}\\:[0-9a-fA-F]{2}\\:[0-9a-fA-F]{2}\\:[0-9a-fA-F]{2}")) {

			// envoi de la requete en changement de MAC Address
			urlTemplate = "http://"+this.getActualProperty("IP")+"/wlmacflt.cmd?"
			+"action="+"%action%"
			+"&wlFltMacAddr="+"%wlFltMacAddr%";

			paramsTemplate.put("action","add");
			paramsTemplate.put("wlFltMacAddr",newWiFiMacAddress);

			// envoi de la requete http
			url = this.sendGETRequest(urlTemplate, paramsTemplate,false);

			// Success is a plain, case-sensitive text search of the list page, so it depends on
			// the page showing the address in the same letter case.
			url = this.sendGETRequest("http://"+this.getActualProperty("IP")+"/wlmacflt.cmd?action=view", paramsTemplate,false);

			// lecture de la réponse html et recherche de l'adresse
			if (url != null) {
				isInMACAddress = url.contains(newWiFiMacAddress);
			}

		} else {
			isInMACAddress=false;
		}
		return isInMACAddress;
	}

	/**
	 * cette méthode permet de supprimer une adresse mac du filtrage WiFi
	 * 
	 * @param newWiFiMacAddress
	 * @throws BoxException
	 */
	public boolean removeMACAddress(String newWiFiMacAddress) throws BoxException {
		// controle de l'adresse mac en entrée par expression réguliere

		String url = null;
		// Removes one address from the MAC filter list and loads the list page again to confirm.
		// Leading and trailing spaces are trimmed before the same six-pair hex check that
		// addMACAddress uses.
		String urlTemplate = null;
		boolean isRemoved = false;
		Properties paramsTemplate = null;

		paramsTemplate = new Properties();

		String test=newWiFiMacAddress.trim();
		// si l'adresse mac est dans le bon format
		logger.info("Try to remove a MAC address: "+test);
		
		if ((test != null) && test.matches("[0-9a-fA-F]{2}\\:[0-9a-fA-F]{2}\\:[0-9a-fA-F]{2}\\:[0-9a-fA-F]{2}\\:[0-9a-fA-F]{2}\\:[0-9a-fA-F]{2}")) {

			// envoi de la requete en changement de MAC Address
			urlTemplate = "http://"+this.getActualProperty("IP")+"/wlmacflt.cmd?"
			+"action="+"%action%"
			+"&rmLst="+"%rmLst%";

			paramsTemplate.put("action","remove");
			paramsTemplate.put("rmLst",test);

			// envoi de la requete http
			url = this.sendGETRequest(urlTemplate, paramsTemplate,false);

			url = this.sendGETRequest("http://"+this.getActualProperty("IP")+"/wlmacflt.cmd?action=view", paramsTemplate,false);

			// lecture de la réponse html et recherche de l'adresse
			if (url != null) {
				// Success is the absence of the trimmed address from the list page; a null list
				// page leaves the result false.
				isRemoved = !url.contains(test);
			}

		} else {
			isRemoved=false;
		}
		return isRemoved;
	}


	/**
	 * Cette méthode permet de positionner le mode wifi (0: b ; 1: g).
	 * 
	 * @param modeInt
	 */
	public boolean setWifiMode (int modeInt) throws BoxException {

		// Sets the b/g mode by capturing the advanced WiFi page and resending every advanced field
		// unchanged except wlgMode. Success is read back from gmode in the response: modeInt 0
		// expects "0" and 1 expects "1". For any other modeInt the request is still sent and true
		// is returned without a check.
		String url2 = null;
		String urlTemplate = null;

		String html = null;		
		String extract = null;
		boolean result = true;
		Properties paramsTemplate = null;

		paramsTemplate = new Properties();

		// récupération de toute les valeurs de la partie wifi // catpure des valeurs actuelles
		html = LiveBox.getDoc("http://"+this.getActualProperty("IP")+"/wlcfgadvrefresh.wl?wlRefresh=0",200,true);

		// remplissage le la class à partir de la page web dans la MAP
		captureAdvancedWifiParameters(html);

		urlTemplate = "http://"+this.getActualProperty("IP")+"/wlcfgadvrefresh.wl?"
		+"&wlChannel="+"%wlChannel%"
		+"&wlNmode="+"%wlNmode%"
		+"&wlNReqd="+"%wlNReqd%"
		+"&wlBasicRate="+"%wlBasicRate%"
		+"&wlFrgThrshld="+"%wlFrgThrshld%"
		+"&wlRtsThrshld="+"%wlRtsThrshld%"
		+"&wlDtmIntvl="+"%wlDtmIntvl%"
		+"&wlBcnIntvl="+"%wlBcnIntvl%"
		+"&wlCsScanTimer="+"%wlCsScanTimer%"
		+"&wlMaxAssoc="+"%wlMaxAssoc%"
		+"&wlFrameBurst="+"%wlFrameBurst%"
		+"&wlAPIsolation="+"%wlAPIsolation%"
		+"&wlBand="+"%wlBand%"
		+"&wlMCastRate="+"%wlMCastRate%"
		+"&wlAfterBurnerEn="+"%wlAfterBurnerEn%"
		+"&wlRate="+"%wlRate%"
		+"&wlgMode="+"%wlgMode%"
		+"&wlProtection="+"%wlProtection%"
		+"&wlTxPwrPcnt="+"%wlTxPwrPcnt%"
		+"&wlRegMode="+"%wlRegMode%";


		paramsTemplate.put("wlChannel",this.getParameters().getProperty("wlChannel"));
		paramsTemplate.put("wlNmode",this.getParameters().getProperty("wlNmode"));
		paramsTemplate.put("wlNReqd",this.getParameters().getProperty("wlNReqd"));
		paramsTemplate.put("wlBasicRate",this.getParameters().getProperty("wlBasicRate"));
		paramsTemplate.put("wlFrgThrshld",this.getParameters().getProperty("wlFrgThrshld"));
		paramsTemplate.put("wlRtsThrshld",this.getParameters().getProperty("wlRtsThrshld"));
		paramsTemplate.put("wlDtmIntvl",this.getParameters().getProperty("wlDtmIntvl"));
		paramsTemplate.put("wlBcnIntvl",this.getParameters().getProperty("wlBcnIntvl"));
		paramsTemplate.put("wlCsScanTimer",this.getParameters().getProperty("wlCsScanTimer"));
		paramsTemplate.put("wlMaxAssoc",this.getParameters().getProperty("wlMaxAssoc"));
		paramsTemplate.put("wlFrameBurst",this.getParameters().getProperty("wlFrameBurst"));
		paramsTemplate.put("wlAPIsolation",this.getParameters().getProperty("wlAPIsolation"));
		paramsTemplate.put("wlBand",this.getParameters().getProperty("wlBand"));
		paramsTemplate.put("wlMCastRate",this.getParameters().getProperty("wlMCastRate"));
		paramsTemplate.put("wlAfterBurnerEn",this.getParameters().getProperty("wlAfterBurnerEn"));
		paramsTemplate.put("wlRate",this.getParameters().getProperty("wlRate"));
		// The only field not copied from the capture.
		paramsTemplate.put("wlgMode",Integer.toString(modeInt));
		paramsTemplate.put("wlProtection",this.getParameters().getProperty("wlProtection"));
		paramsTemplate.put("wlTxPwrPcnt",this.getParameters().getProperty("wlTxPwrPcnt"));
		paramsTemplate.put("wlRegMode",this.getParameters().getProperty("wlRegMode"));

		url2 = this.sendGETRequest(urlTemplate, paramsTemplate,false);

		extract=RegExpUtils.extract(".*var gmode \\= '([0-9]+)';.*", url2,1);

		if (modeInt==0) {
			result="0".equals(extract);
		} else if (modeInt==1) {
			result="1".equals(extract);
		}

		return result;
	}

	/**
	 * cette méthode permet de résetter la box
	 */
	public boolean reset() throws BoxException {
		// Loads restoreinfo.cgi directly with getDoc rather than sendGETRequest, and reports
		// success when the returned page contains "restore()"; a null page gives false.
		boolean result = false;

		String url = null;
		String urlTemplate = "http://"+this.getActualProperty("IP")+"/restoreinfo.cgi";

		url = LiveBox.getDoc(urlTemplate, 200,false);

		if (url != null) {
			if (url.contains("restore()"))
				result = true;
		}

		return result;
	}

	/**
	 * cette méthode permet de redémarrer la box
	 */
	public boolean reboot() throws BoxException {
		// Follows the same pattern with rebootinfo.cgi and the text "reboot()", which differs from
		// the "function reboot" test that the setters apply to the same page.
		boolean result = false;

		String url = null;
		String urlTemplate = "http://"+this.getActualProperty("IP")+"/rebootinfo.cgi";

		url = LiveBox.getDoc(urlTemplate, 200,false);

		if (url != null) {
			if (url.contains("reboot()"))
				result = true;
		}

		return result;
	}

}
