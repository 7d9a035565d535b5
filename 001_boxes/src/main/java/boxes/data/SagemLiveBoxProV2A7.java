/*
 * Drives one router model through its web pages, telnet and HTTP, on top of the parent class. The
 * static methods detect the model, read the firmware version, set the shared static country fields
 * from it, and log in. Login fills a shared parameter store with session_id and authkey, and most
 * later requests read session_id back from that store. Instance methods then scrape and post
 * index.cgi forms for USB devices, hosts, TV mode and similar settings. Host lists are cached in
 * hosts, with one freshness flag for Ethernet readers and one for WiFi readers.
 */
package boxes.data;

import boxes.BoxesPackage;
import boxes.data.exception.BadConfigFileException;
import boxes.data.exception.BadLanguagesException;
import boxes.data.exception.BadNatConfiguration;
import boxes.data.exception.BoxException;
import boxes.data.exception.UnreachableBoxException;
import boxes.utils.ClassicTelnetClient;
import boxes.utils.Digester;
import boxes.utils.RegExpUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SagemLiveBoxProV2A7 extends SagemLiveBoxProV2A6 {
	/**
	 * Fallback config file. guessConfigFileName uses it as defaultPropFileName when no config file
	 * matching the version pattern is found.
	 */
	public static final String defaultConfigFileName = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME+File.separator+"sagem_xxxxxx.610304.properties";
	/**
	 * Read once, when the class loads, from the generic properties under this class's name. It is
	 * passed to SagemMRAUtility.MRADetectionTest during detection and login.
	 */
	protected static final String MRADetectionPattern = getLiveboxGenericProperties().getProperty(SagemLiveBoxProV2A7.class.getName()+"*"+"MRADetectionPattern");
	/**
	 * Static, so it is shared by every instance and every static check. getCountry rewrites it,
	 * and it becomes null when no message property exists for the extracted code.
	 */
	public static String country="UNKNOWN";
	/**
	 * Set by getCountry from the firmware version. When not null, it narrows the file-name pattern
	 * in getLastSupportedFirmwareVersionConfigFileName.
	 */
	public static String countryCode=null;
	
	private static Logger logger = Logger.getLogger(SagemLiveBoxProV2A7.class.getName());
	
	/**
	 * Set to true by captureHostsProperties and to false by getEthernetHostsIP after each read, so
	 * a cached host set serves at most one Ethernet read.
	 */
	private boolean ethernetHostsIPUptodate = false;
	private boolean wifiHostsIPUptodate= false;
	
	/**
	 * Replaced with a new set on every captureHostsProperties call; it is null until the first
	 * capture.
	 */
	protected Set<Host> hosts = null;
	
	static {
		// Replaces the shared static telnetClient when this class loads, with its own prompts and
		// its short and long timeouts both set to 4000.
		telnetClient = new ClassicTelnetClient("login: ","Password: ","$ ");
		telnetClient.setTimeToWait(1000);
		telnetClient.setShortTimeOut(4000);
		telnetClient.setLongTimeOut(4000);
	}
	public SagemLiveBoxProV2A7(String ip, String login, String password) throws BoxException {
		// Passes a null extra argument to the four-argument constructor.
		this(ip, login, password,null);
	}
	
	protected SagemLiveBoxProV2A7(String ip, String login, String password, String extra) throws BoxException {
		super(ip,login,password,extra);	
		// The pattern is static, so creating an instance also changes the value seen by every
		// other instance.
		firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(SagemLiveBoxProV2A7.class.getName()+"*"+"FirmwareUpdatePattern");

		properties.setProperty("IDVendorModem", "SAGEM");
	}
	 
	/**
	 * Returns true only when the box answers, has an adslinfo page containing "Sagem", resolves to
	 * country "SP" and has a firmware suffix inside the configured range for that country. It
	 * throws UnreachableBoxException when no page comes back and the ping is not HTTP 200.
	 */
	public static boolean isSagemProV2A7Livebox(String ip) throws BoxException {
		firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(SagemLiveBoxProV2A7.class.getName()+"*"+"FirmwareUpdatePattern");
		
		String lbD = LiveBox.getDoc("http://" + ip,200,true);
		int statusCode = httpClient.pingHttp("http://" + ip);
		
		// A missing page together with a 200 ping means a web server answered but the page could
		// not be read, so the box is reported as another model rather than unreachable.
		if (lbD == null) {
			if (statusCode == HttpURLConnection.HTTP_OK)
				return false;
			else
				throw new UnreachableBoxException("Unable to reach " + ip); 
		}
		
		// Clears the shared session values first, so that a session_id or authkey left by an
		// earlier box cannot survive when this page lacks them.
		getParameters().clear();
		captureParameters(lbD);
		SagemMRAUtility.MRADetectionTest(ip, lbD, MRADetectionPattern);
		
	     // The returned page is discarded; only the side effects of this call are kept.
	     firstPageAfterResetDetection(ip, lbD);
		
		lbD = LiveBox.getDoc("http://" + ip+"/adslinfo.html",200,false);
		// The test is > 0 and not > -1, so a page whose text begins with "Sagem" at index 0 is
		// rejected.
		if (lbD != null && !lbD.equals("") && lbD.indexOf("Sagem") > 0) {
			String firmwareVersion = getFirmwareVersion(ip);
			// getFirmwareVersion has already called getCountry, so country is normally set by this
			// point; this only retries when it is still unknown.
			if(country == null || country.equals("UNKNOWN")) 
				country = getCountry(firmwareVersion);
			if(country == null || country.equals("UNKNOWN") || !isBuConfigured())
				return false;
			if (firmwareVersion != null && firmwareVersion.indexOf('.') > -1) {	
				// Only the part after the first dot is compared, e.g. "12.345" becomes "345".
				firmwareVersion = firmwareVersion.substring(firmwareVersion.indexOf('.')+1);
				String firstSupportedFirmwareVersionOptionName = SagemLiveBoxProV2A7.class.getName()+"*"+"FirstFirmwareVersion"+country;
				String lastSupportedFirmwareVersionOptionName = SagemLiveBoxProV2A7.class.getName()+"*"+"LastFirmwareVersion"+country;
				String firstSupportedFirmwareVersion = getLiveboxGenericProperties().getProperty(firstSupportedFirmwareVersionOptionName);
				String lastSupportedFirmwareVersion = getLiveboxGenericProperties().getProperty(lastSupportedFirmwareVersionOptionName);
				if (firstSupportedFirmwareVersion != null && lastSupportedFirmwareVersion != null) {
					// String comparison, not numeric: "345" lies inside "300".."399", but "1000"
					// would sort before "300".
					if (firmwareVersion.compareTo(firstSupportedFirmwareVersion) >= 0 &&
							firmwareVersion.compareTo(lastSupportedFirmwareVersion) <= 0) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// the configured business unit is "SP"
	private static boolean isBuConfigured() {
		// Compares two literals, so only the next test decides the result: true only when country
		// is "SP".
		if("SP".equals("ALL"))
			return true;
		if(country.equals("SP"))
			return true;
		return false;
	}

	/**
	 * Pulls group 1 of the language.regexp property, keyed by SagemLiveBoxProV2's class name, out
	 * of the firmware version and stores it in countryCode. It then looks up "<that class
	 * name>*language.message.<code>" and stores the result in country. A null version or no match
	 * gives "UNKNOWN".
	 */
	protected static String getCountry(String firmwareVersion) throws BoxException {
		if(firmwareVersion != null) {
			String regex = getLiveboxGenericProperties().getProperty(SagemLiveBoxProV2.class.getName()+"*"+"language.regexp").trim();
			countryCode = RegExpUtils.extract(regex,firmwareVersion,1);
			countryCode = countryCode ;
			if(countryCode !=null){
				country = getLiveboxGenericProperties().getProperty(SagemLiveBoxProV2.class.getName()+"*language.message."+countryCode);
			}else
				country = "UNKNOWN";
		} else
			country = "UNKNOWN";

		return country;
	}

	private static String solveFirmwareWithLastVersionOfA7(String ip,String firmwareVersion) {
		// Captures the text after "LBV2_" up to the next "<" in the home page; the fixed prefix is
		// added to it before comparing.
		String modemFirmwareVersionPattern1=".*3.2.*?>LBV2_([^\\<]+)</td>.*";
		String doc = null;
		String modemFirmvareVersionPrefix="xxxxxx.";
		doc = LiveBox.getDoc("http://" + ip,200,true);
		// The home page may first need the reset-detection step, and the scrape runs on the page
		// that step returns.
		doc = firstPageAfterResetDetection(ip, doc);
		String modemFirmwareVersion = RegExpUtils.extract(modemFirmwareVersionPattern1,doc,1);

		if(modemFirmwareVersion!= null) {
			modemFirmwareVersion = modemFirmvareVersionPrefix+modemFirmwareVersion;
			// The scraped version wins whenever it differs from the given one; otherwise, or when
			// nothing matches, the given value (which may be null) is returned.
			if(! modemFirmwareVersion.equals(firmwareVersion))
				return modemFirmwareVersion;
		}
		return firmwareVersion;
	}

	public static String getFirmwareVersion(String ip) throws BoxException {
		firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(SagemLiveBoxProV2A7.class.getName()+"*"+"FirmwareUpdatePattern");
		String firmwareVersion=null;
		// Reads the device-info object. It tries raw <ModemFirmwareVersion> tags first, then the
		// entity-escaped form, and in the escaped case checks the home page as well.
		String doc = LiveBox.getDoc("http://" + ip + "/get?object=InternetGatewayDevice.DeviceInfo",200,true);
		if (doc != null && !doc.equals("")) {
			firmwareVersion = RegExpUtils.extract(".*<ModemFirmwareVersion>(.*)</ModemFirmwareVersion>.*",doc,1);
			if(firmwareVersion == null) {
				String firmwareDetection2Version = RegExpUtils.extract(".*&ltModemFirmwareVersion&gt(.*)&lt/ModemFirmwareVersion&gt.*",doc,1);
				String actualFirmwareVersion = solveFirmwareWithLastVersionOfA7(ip,firmwareDetection2Version);
				firmwareVersion = actualFirmwareVersion;
			}
			// Trimmed only when found; a null version is passed on to getCountry, which then sets
			// country to "UNKNOWN".
			firmwareVersion = firmwareVersion != null ? firmwareVersion.trim() : firmwareVersion;			
		}
		// Called for its side effect: it refreshes the static country and countryCode even though
		// the return value is ignored.
		getCountry(firmwareVersion);
		return firmwareVersion;
	}

	/**
	 * Copies the sessionid and authkey hidden-field values into the shared parameters. A field not
	 * found leaves the earlier value in place, which is why callers clear the store before a new
	 * login.
	 */
	protected static void captureParameters(String doc) {
		String regex = ".*name=\"sessionid\" value=\"([A-Za-z0-9]*)\".*";
		String search = RegExpUtils.extract(regex,doc,1);
		if (search != null) {
			getParameters().setProperty("session_id",search);
		}
		regex = ".*name=\"authkey\" value=\"([A-Za-z0-9]*)\".*";
		search = RegExpUtils.extract(regex,doc,1);
		if (search != null) {
			getParameters().setProperty("authkey",search);
		}
	}
	
	/**
	 * With a null login or password it returns true without contacting the box. Otherwise it posts
	 * the login form, returns false when the reply contains "info_statusnok", and throws
	 * BadLanguagesException when the reply matches "Router name".
	 */
	public static boolean checkAuthent(String ip, String login, String password) throws BoxException {
		firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(SagemLiveBoxProV2A7.class.getName()+"*"+"FirmwareUpdatePattern");
		
		if (login == null || password == null)
			return true;

		getParameters().clear();
		String lbD = LiveBox.getDoc("http://" + ip,200,false);
		captureParameters(lbD);
		SagemMRAUtility.MRADetectionTest(ip, lbD, MRADetectionPattern);
		
		// The session fields are captured again from the page this step returns, since it may not
		// be the page first fetched.
		lbD = firstPageAfterResetDetection(ip, lbD);
		if(lbD == null) {
			logger.info("authentication page bad");
		} else {
			logger.info("authentication done!!!");
		}
		
		captureParameters(lbD);
		
		// Password proof is MD5(MD5(password) + authkey), so the authkey captured just above must
		// belong to the same session. The plain authpasswd field is sent empty.
		String md5Password = Digester.computeMD5((Digester.computeMD5(password)+getParameters().getProperty("authkey")));
		Map<String,String> m = new HashMap<String,String>();
		m.put("page","home");
		m.put("authaction","login");
		m.put("sessionid",getParameters().getProperty("session_id"));
		m.put("authkey",getParameters().getProperty("authkey"));
		m.put("authmd5passwd",md5Password);
		m.put("authlogin",login);
		m.put("authpasswd","");
		String url = "http://"+ip+"/index.cgi";
		lbD = httpClient.sendPOSTRequest(url,m);
		// Refreshes session_id from the login reply before it is read into the exception.
		captureParameters(lbD);
		if(RegExpUtils.matches(".*Router name.*", lbD)) {
			// The exception carries the HTTP client, the session id, the auth URL and the language
			// codes so a caller can restore the language and retry.
			BadLanguagesException bad= new BadLanguagesException("Current language configuration different from default one.");
			bad.setHttpClient(httpClient);
			bad.setRestoreCountry("en");
			bad.setCountry("fr");
			bad.setAuthURL("http://"+ip);
			bad.setLBV2(true);
			bad.setSessionID(getParameters().getProperty("session_id"));
			throw bad;
		}
		if (lbD.indexOf("info_statusnok") > -1)
			return false;
		return true;
	}

	@Override
	public String getFirmwareVersion() throws BoxException {
		return SagemLiveBoxProV2A7.getFirmwareVersion(getActualProperty("IP"));
	}

	@Override
	public String getKindOfLivebox() throws BoxException {
		return "Livebox SAGEM PRO V2 A7";
	}

	@Override
	protected String guessConfigFileName() throws BoxException {
		// Fetching the version also sets countryCode, which
		// getLastSupportedFirmwareVersionConfigFileName reads on the next line, so this order must
		// be kept.
		String firmwareVersion = SagemLiveBoxProV2A7.getFirmwareVersion(getActualProperty("IP"));
		// The exact-version file name is returned; the fallback goes into defaultPropFileName
		// instead.
		String candidate = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME+File.separator+"sagem_"+firmwareVersion+".properties";
		defaultPropFileName = getLastSupportedFirmwareVersionConfigFileName();
		if(defaultPropFileName==null)
			defaultPropFileName = defaultConfigFileName;
		return candidate;
	}	
	
	/**
	 * Lists config files matching the version pattern, narrowed by countryCode when it is known,
	 * and returns the one whose first six hex digits after the prefix are highest. It returns null
	 * when none match.
	 */
	public static String getLastSupportedFirmwareVersionConfigFileName() {
		String regex="sagem_xxxxxx\\.(6\\p{XDigit}{2}3\\p{XDigit}{2})\\.(?:properties|bin)";
		if(countryCode != null)
			regex="sagem_xxxxxx\\.(6"+countryCode+"\\p{XDigit}3\\p{XDigit}{2})\\.(?:properties|bin)";
		String []fileNames = BoxesPackage.getConfigFileNames(regex);
		if (fileNames == null || fileNames.length == 0)
			return null;
		Arrays.sort(fileNames, new Comparator() {
			public int compare(Object o1, Object o2) {
				String f1 = (String) o1;
				String f2 = (String) o2;
				try {
					String hexValueString1 = RegExpUtils.extract("sagem_xxxxxx\\.(\\p{XDigit}{6}).*", f1, 1);
					String hexValueString2 = RegExpUtils.extract("sagem_xxxxxx\\.(\\p{XDigit}{6}).*", f2, 1);
					// Parsed in base 16, so "a00000" sorts above "900000", unlike a plain text
					// order.
					int hexValue1 = Integer.valueOf(hexValueString1, 16);
					int hexValue2 = Integer.valueOf(hexValueString2, 16);
					if (hexValue1 < hexValue2)
						return -1;
					else if (hexValue1 > hexValue2)
						return 1;
					return 0;
				} catch (Exception e) {
					e.printStackTrace();
					return 0;
				}
			}
		});
		return fileNames[fileNames.length-1];
	}
	
	/**
	 * Posts a hwview refresh with status 2 and joins each captured cell into a comma-separated
	 * list. It returns null, not an empty string, when nothing matches.
	 */
	public String getUSBHostDevices() {
		/*<td class="bluetext">&nbsp;WDExt//0//0</td>*/
		
		String patstring = ".*nbsp;(.*)</td>\\p{Space}*</tr>\\p{Space}*</table>\\p{Space}*<table class=\"body\">.*";
		StringBuffer res = new StringBuffer();
		String usbDeviceList = null;
		Pattern pat = Pattern.compile(patstring);
		Map<String,String> m = new HashMap<String,String>();
		m.put("page" , "hwview");
		m.put("action" , "refresh");
		m.put("devicetype" , "-1");
		m.put("status" , "2");
		m.put("link" , "3");
		m.put("location" , "-1");
		m.put("sessionid" , getParameters().getProperty("session_id"));
		String response = sendPOSTRequest("http://"+getActualProperty("IP")+"/index.cgi",m,false);
		Matcher mat = pat.matcher(response);
		while(mat.find()) {
			if(mat.group(1).indexOf("<a title=") > -1) {
				// Skips the 10 characters of <a title=" so that, for example, <a
				// title="Disk">…</a> yields "Disk".
				int start = mat.group(1).indexOf("<a title=\"")+10;
				int end = mat.group(1).indexOf("\">");
				res.append(mat.group(1).substring(start,end)+",");
			} else {
				res.append(mat.group(1)+",");
			}
		}
		if(res.length() > 0)
			usbDeviceList = res.toString().substring(0,res.toString().length()-1);
		return usbDeviceList;
	}
	
	/**
	 * Same scrape as getUSBHostDevices but with status 0; clearAllDisconnectedUSBDevice uses it to
	 * find disconnected devices.
	 */
	private String getAllDisconnectedUSBDevice() {
		String usbDeviceList = null;
		String addr = "index.cgi";
		String response = null;
		String patstring = ".*nbsp;(.*)</td>\\p{Space}*</tr>\\p{Space}*</table>\\p{Space}*<table class=\"body\">.*";
		StringBuffer res = new StringBuffer();
		Pattern pat = Pattern.compile(patstring);
		Matcher mat = null;
		Properties prop = new Properties();
		prop.put("page" , "hwview");
		prop.put("action" , "refresh");
		prop.put("devicetype" , "-1");
		prop.put("status" , "0");
		prop.put("link" , "3");
		prop.put("location" , "-1");
		prop.put("sessionid",getParameters().getProperty("session_id"));
		response  = sendPOSTRequest("http://"+getActualProperty("IP")+"/"+addr,prop,false);
		mat = pat.matcher(response);
		while(mat.find()) {
			if(mat.group(1).indexOf("<a title=") > -1) {
				int start = mat.group(1).indexOf("<a title=\"")+10;
				int end = mat.group(1).indexOf("\">");
				res.append(mat.group(1).substring(start,end)+",");
			} else {
				res.append(mat.group(1)+",");
			}
		}
		if(res.length() > 0)
			usbDeviceList = res.toString().substring(0,res.toString().length()-1);
		return usbDeviceList;
	}
	
	/**
	 * Clear all disconnected USB devices from USBHostList
	 * @return boolean
	 */
	@Override
	public boolean clearAllDisconnectedUSBDevice(){
		String response = null;		
		boolean isAllSuccced = false;
		String mode = "index.cgi?page=%page%&num=%num%&action=%action%"+"&sessionid=%sessionid%";
		String[] tmpUsbDevices = null;
		
		// A NullPointerException anywhere in this block, such as when USBHostList or session
		// values are missing, is logged as "no device" and the method returns false.
		try{		
			tmpUsbDevices = updateProperty("USBHostList").split(",");
			Properties hostListProp = null;
			String disconnectedUsbDevices = getAllDisconnectedUSBDevice();
			String currentUsbHostList = updateProperty("USBHostList");			
			
			if(disconnectedUsbDevices != null)
			{
				/*
				 * - Get usb device disconnected
				 * - Get hosts list of all USB device info store in Livebox
				 * - Get disconnected usb device number
				 * - Do delete for this device
				 */
				String[] disconnectedUsbDevicesArray = disconnectedUsbDevices.split(",");;
				String[] currentUsbHostListArray = currentUsbHostList.split(",");
				//print disconnected device array				
				logger.info("usb device disconnected host list: ");
				for(int i=0;i<disconnectedUsbDevicesArray.length;i++){
					logger.info(disconnectedUsbDevicesArray[i]);
				}
				//Remove disconnected device from current usb host list
				hostListProp = new Properties();
				for(int di=0;di<currentUsbHostListArray.length;di++){
					for(int dii=0;dii<disconnectedUsbDevicesArray.length;dii++){						
						if(currentUsbHostListArray[di].equals(disconnectedUsbDevicesArray[dii])){
							//Do real removing
							hostListProp.put("page" , "hwdevice");
							hostListProp.put("sessionid",getParameters().getProperty("session_id"));
							// The index sent is di+1-dii. For example, current-list index 2
							// matched against disconnected index 1 sends num 2.
							hostListProp.put("num" , Integer.toString( di+1-dii));
							hostListProp.put("action", "delete");
							response = sendGETRequest("http://"+getActualProperty("IP")+"/"+mode,hostListProp,false);
						}
					}
				}
				//all disconnected usb device have been deleted
				isAllSuccced = getAllDisconnectedUSBDevice()==null ? true : false;				
			}else{
				isAllSuccced = false;
			}					
		}catch(NullPointerException e){
			logger.info("No usb device connected to livebox or no device disconnected");
		}
		return isAllSuccced;
	}
	
	@Override
	public boolean unmountUSBDevice(String usbDeviceName) {
		String[] tmpUsbDevices = updateProperty("USBHostList").split(",");
		String addr = "index.cgi";
		String response = null;
		int deviceNo = 0;
		boolean needUnmount = false;
		boolean result = false;
		Properties hostListProp = null;
		Map<String,String> m=null;
		// No break, so when a name appears twice the last match sets the 1-based deviceNo.
		for(int i=0;i<tmpUsbDevices.length;i++) {
			if(tmpUsbDevices[i].equals(usbDeviceName)) {
				needUnmount = true;
				deviceNo = i+1;
			}
		}		
		if(needUnmount){
			hostListProp = new Properties();
			hostListProp.put("page" , "hwdevice");
			hostListProp.put("sessionid",getParameters().getProperty("session_id"));
			hostListProp.put("num" , Integer.toString(deviceNo));
			// The device page is fetched with a GET before the eject POST; only the POST reply
			// decides the result.
			response = sendGETRequest("http://"+getActualProperty("IP")+"/"+addr+"?page=%page%&num=%num%&sessionid=%sessionid%",hostListProp,false);
			
			m = new HashMap<String,String>();
			m.put("page" , "hwdevice");
			m.put("sessionid",getParameters().getProperty("session_id"));
			m.put("num" , Integer.toString(deviceNo));
			m.put("action", "eject");
			
			response = sendPOSTRequest("http://"+getActualProperty("IP")+"/"+addr,m,false);
			// True when the reply contains the character "0" anywhere.
			result = response.indexOf("0") > -1 ? true : false;
		}
		return result;

		}
	
	@Override
	public boolean reInitializeConnection(){
		return super.reInitializeConnection();
	}

	@Override
	public boolean setInternetAccessMode(String accessMode){
		return super.setInternetAccessMode(accessMode);
	}
	
	@Override
	public boolean setInternetAccount(String account, String password) throws BoxException{
		return super.setInternetAccount(account, password);
	}
	
	@Override
	public boolean waitForInternetConnection(int nbTry) throws BoxException {
		return super.waitForInternetConnection(nbTry);
	}

	@Override
	public boolean setInternetAccountAndWaitForConnexion(String account, String password, int nbTry) throws BoxException {
		// Delegates to the parent's underscore-prefixed variant, not to the same-named method.
		return super._setInternetAccountAndWaitForConnexion(account, password, nbTry);
	}
	
	@Override
	public boolean addMACAddress(String mac) throws BoxException
	{
		return super.addMACAddress(mac);
	}
	
	@Override
	public boolean removeMACAddress(String mac) throws BoxException
	{
		return super.removeMACAddress(mac);
	}

	@Override
	public boolean setEnabledWifi(boolean enabled) throws BoxException{ 
	 return super.setEnabledWifi(enabled);
	}
	
	@Override
	public boolean setEnabledWifiSSIDBroadcast(boolean enabled) throws BoxException	{
		return super.setEnabledWifiSSIDBroadcast(enabled);
	}
	
	@Override
	public boolean setEnabledWifiMACFilter(int macFilterMode) throws BoxException{
		return super.setEnabledWifiMACFilter(macFilterMode);
	}
	
	@Override
	public boolean setWifiParameters (String ssid, int channel, String security_mode, int cipher_mode, int auth_mode, int auth_method, boolean disable_ssid_hidding, String wpa_key, boolean wps_enabled) throws BoxException
	{
		return super.setWifiParameters(ssid, channel, security_mode, cipher_mode, auth_mode, auth_method, disable_ssid_hidding, wpa_key, wps_enabled);
	}
	
	@Override
	public boolean setWiFiParameters (String network_mode,String network_id,String ssid,String bandwidth,String country,String channel,String security_mode,String cipher_mode,String wpa_key,String wps_enabled) throws BoxException{
		return super.setWiFiParameters(network_mode, network_id, ssid, bandwidth, country, channel, security_mode, cipher_mode, wpa_key, wps_enabled);
	}
	
	@Override
	public boolean setEnabledTVForwardingMode(int mode) throws BoxException {
		Map<String,String> m = null;
		String res = null;
		String mainPage = "/index.cgi";
		m = new HashMap<String,String>();
		m.put("page", "tv");
		m.put("sessionid",getParameters().getProperty("session_id"));
		m.put("action","submit" );
		
		// Only the "es" country property reads the tvconfig values from properties. Elsewhere,
		// mode 1 sends tvconfig 5, and modes 2, 3 and any other value post the form without a
		// tvconfig field.
		if(!"es".equals(getProperty("country"))){
			switch(mode) {
				case 1:	m.put("tvconfig","5");break;
				case 2: 
				case 3: break;
			}
		}else{
			switch(mode) {
				case 1: m.put("tvconfig",getProperty("TVRoutingMode_tvconfig_HalfBridged"));break;
				case 2: m.put("tvconfig",getProperty("TVRoutingMode_tvconfig_Bridged"));break;
				case 3: m.put("tvconfig",getProperty("TVRoutingMode_tvconfig_FullRouted"));break;
			}
		}
		res = sendPOSTRequest("http://"+getActualProperty("IP")+mainPage,m,true);
		// The reply may carry a new session id, which later requests read from the shared
		// parameters.
		captureParameters(res);
		
		// A null reply counts as success; otherwise success means the reply contains no "404".
		return res != null ? (res.indexOf("404") < 0 ? true : false):true;
	}
	
	/**
	 * Sleeps for the given number of seconds, one second at a time; time 90 gives 90 sleeps. An
	 * interrupt ends the wait early and is only logged.
	 */
	private void wait(int time, boolean wait) {
		logger.info("Gonna wait: '"+time+"s'.");
		try {
			int i = 1;
			while (i++ <= time) {
				Thread.sleep(1000);
			}
		} catch (InterruptedException e1) {
			logger.info(getStackTrace(e1));
		} catch (Exception e) {
			logger.info(getStackTrace(e));
		}
	}

	@Override
	public boolean setEnabledDHCPServer(boolean enabled) throws BoxException{
		// Waits 90 seconds before every DHCP change.
		wait( 90 , true );
		return super.setEnabledDHCPServer(enabled);
	}
	
	@Override
	public boolean reboot() throws BoxException {
		return super.reboot();
	}
	
	@Override
	public void disconnect() throws BoxException {
		if (isHTTPReacheable())
			sendGETRequest(completeString("http://"+getActualProperty("IP")+"/index.cgi?authaction=logout&sessionid=%session_id%"),null,false);
		super.disconnect();
	}
	
	@Override
	public boolean reset() throws BoxException {
		return super.reset();
	}
	
	@Override
	public boolean backupToFile(String backupFileName) throws BoxException {
		return super.backupToFile(backupFileName);
	}
	
	@Override
	public boolean restoreFromFile(String backupFileName) throws BoxException, BadConfigFileException {
		return super.restoreFromFile(backupFileName);
	}
	
	@Override
	public boolean runPOTSAudioTest() throws BoxException {
		String commandGet = getUpdateCommand("POTSAudioTest");
		// False when no POTSAudioTest command is configured; otherwise true when the GET returns
		// any reply, whatever its content.
		return commandGet!=null ? runGETCommand(commandGet,null,false) != null : false;
	}
	
	@Override
	public boolean runPhoneRingingTest() throws BoxException {
		String commandGet = getUpdateCommand("PhoneRingingTest");
		// Unlike the audio test, the command passes through completeString before it is sent.
		return commandGet!=null ? runGETCommand(completeString(commandGet),null,false) != null : false;
	}
	
	@Override
	protected String invokeMethod_NoReflect(String methodPropertyKey) throws BoxException{
		// Names are matched ignoring case; any other key goes to the parent's dispatch.
		if("getUSBHostDevices".equalsIgnoreCase(methodPropertyKey)){
			return getUSBHostDevices();
		}else if("getNatPatRules".equalsIgnoreCase(methodPropertyKey)) {
			return getNatPatRules();
		}else if("getWiFiHostsIP".equalsIgnoreCase(methodPropertyKey)) {
			return getWiFiHostsIP();
		}else if("getEthernetHostsIP".equalsIgnoreCase(methodPropertyKey)) {
			return getEthernetHostsIP();
		}
		
		return super.invokeMethod_NoReflect(methodPropertyKey);	
	}
	
	@Override
	public String getNatPatRules(){
		return super.getNatPatRules();
	}
	
	@Override
	public boolean addNatPatRuleEntry (String serviceCategory, String description, String localHostnameOrIP, String localPort, String externalPort, String protocol, String externalIP, boolean enabled) {
		// Uses the static country set by detection, so every instance refuses when the last
		// detected box was "SP".
		if(country.equals("SP"))
			throw new BadNatConfiguration("Adding a new Nat Pat Rule on OSP LiveBox is not available with BoxConnector");
		else
			return super.addNatPatRuleEntry(serviceCategory, description, localHostnameOrIP, localPort, externalPort, protocol, externalIP, enabled);
	}
	
	@Override
	public boolean deleteNatPatRule(String serviceNameOrServiceIndex) throws BoxException {
		return super.deleteNatPatRule(serviceNameOrServiceIndex);
	}
	
	public String getEthernetHostsIP() throws BoxException {
		List<String> listOfIPs=new ArrayList<String>();
		// Reuses the cached hosts only right after a capture that no Ethernet read has used yet.
		// The flag is cleared afterwards, so the next call captures again.
		if(hosts==null || !ethernetHostsIPUptodate) {
			captureHostsProperties();
		}
		// Only hosts typed ETHENET with a known IP are listed; hosts whose type was left unset are
		// skipped.
		for(Host host : hosts) {
			if(Host.InterfaceType.ETHENET == host.getInterfaceType() && host.getIP() != null) {
				listOfIPs.add(host.getIP());
			}
		}
		ethernetHostsIPUptodate = false;
		return listToString(listOfIPs);
	}
	
	public String getWiFiHostsIP() throws BoxException {
		List<String> listOfIPs=new ArrayList<String>();
		// Mirrors the Ethernet path with its own flag. Calling getEthernetHostsIP and then this
		// method therefore scrapes the hosts only once.
		if(hosts==null || !wifiHostsIPUptodate) {
			captureHostsProperties();
		}
		for(Host host : hosts) {
			if(Host.InterfaceType.WIFI.equals(host.getInterfaceType()) && host.getIP() != null) {
				listOfIPs.add(host.getIP());
			}
		}
		wifiHostsIPUptodate = false;
		return listToString(listOfIPs);
	}
	
	/**
	 * Joins items with commas and no trailing comma: ["a","b","c"] gives "a,b,c", and an empty
	 * list gives "".
	 */
	protected String listToString(List<String> list) {
		StringBuffer buff = new StringBuffer();
		for(int i=0; i < list.size()-1;i++) {
			buff.append(list.get(i));
			buff.append(",");
		}
		if(list.size()>0)
			buff.append(list.get(list.size()-1));
		return buff.toString();
	}
	
	@Override
	public boolean removeHost(String macAddress) throws BoxException {
		boolean result = false;
		String method;
		String addr = "index.cgi";
		String response;
		Map<String,String> m = null;
		m = new HashMap<String,String>();
		m.put("page", "hwview");
		m.put("action", "refresh");
		m.put("devicetype", "-1");
		m.put("status", "-1");
		m.put("link", "-1");
		m.put("location", "-1");		
		m.put("sessionid", getParameters().getProperty("session_id"));
		response = httpClient.sendPOSTRequest("http://"+getActualProperty("IP")+"/"+addr,m);
		// Collects every ClickOnVignette(n) argument joined by commas, then strips the
		// parentheses, e.g. "(1),(3)" becomes "1,3".
		String hostNum = RegExpUtils.extract_recurse(".*onClick=\"ClickOnVignette(\\([0-9]*\\))\".*",response,1,",").replaceAll("[()]","");
		String[] hostNums = hostNum.split(",");
		logger.info("try to remove host: "+macAddress);
		// Stops at the first host whose page shows the given MAC and whose delete request returns
		// a page; a null MAC skips the loop and gives false.
		for(int i=0;i<hostNums.length && !result && macAddress!=null;i++) {
			addr = "index.cgi?page=hwdevice&num="+hostNums[i]+"&sessionid="+getParameters().getProperty("session_id");
			String search = RegExpUtils.extract(".*(?:Adresse MAC|MAC Address|Dirrecci.n MAC) :</td>\\p{Space}*<td.*?>(.*?)</td>.*",
					httpClient.getDoc("http://"+getActualProperty("IP")+"/"+addr,200),1);
			logger.info("current host mac address: "+search);
			if(macAddress.equals(search)) {
				logger.info("host to remove found");
				method = "index.cgi?page=hwdevice&action=delete&num="+hostNums[i]+"&sessionid="+getParameters().getProperty("session_id");
				response = httpClient.getDoc("http://"+getActualProperty("IP")+"/"+method,200);
				if(response!=null)
					result = true;				
			}
		}		
		return result;
	}

	@Override
	public Set<Host> getHosts() throws BoxException {
		// Always rescrapes the box; the returned set is the same object later reads may reuse.
		captureHostsProperties();
		return hosts;
	}
	
	/**
	 * Lists host numbers from a hwview refresh with every filter set to -1. For each host it
	 * scrapes the detail page for name, status, IP, MAC and access type in French, English or
	 * Spanish labels, then reads its time bands. Both freshness flags are set only after the loop
	 * has finished.
	 */
	protected void captureHostsProperties() throws BoxException {
		hosts=new HashSet<Host>();
		
		String addr = "index.cgi";
		String response;
		Map<String,String>m;
		m = new HashMap<String,String>();
		m.put("page", "hwview");
		m.put("action", "refresh");
		m.put("devicetype", "-1");
		m.put("status", "-1");
		m.put("link", "-1");
		m.put("location", "-1");		
		m.put("sessionid", getParameters().getProperty("session_id"));
		response = httpClient.sendPOSTRequest("http://"+getActualProperty("IP")+"/"+addr,m);
		String hostNum = RegExpUtils.extract_recurse(".*onClick=\"ClickOnVignette(\\([0-9]*\\))\".*",response,1,",").replaceAll("[()]","");
		
		String[] hostNums = hostNum.split(",");
		
		for(int i=0;i<hostNums.length;i++) {
			Host host = new Host();
			
			String req = "index.cgi?page=hwdevice&num="+hostNums[i]+"&sessionid="+getParameters().getProperty("session_id");
		
			String search = httpClient.getDoc("http://"+getActualProperty("IP")+"/"+req,200);
			
			host.setHostName(RegExpUtils.extract(".*name=\"devicename\" value=\"(.*?)\".*",search,1));
			
			String activationString = RegExpUtils.extract(".*(?:Statu[ts]|Estado) \\:</td>\\p{Space}*<td.*?><span.*?>(.*?)</span></td>.*",
					search,1);
			
			// Any status beginning "Conn" marks the host connected; any other status leaves the
			// Host default.
			if(activationString != null && activationString.startsWith("Conn")) {
				host.setActivationStatus(Host.ActivationStatus.CONNECTED);
			}
			
			host.setIP(RegExpUtils.extract(".*(?:Adresse IP|IP Address|Direcci.n IP) :</td>\\p{Space}*<td.*?>(.*?)</td>.*",search,1));
			host.setMAC(RegExpUtils.extract(".*(?:Adresse MAC|MAC Address|Direcci.n MAC) :</td>\\p{Space}*<td.*?>(.*?)</td>.*",search,1));
			
			String interfaceTypeString = RegExpUtils.extract(".*(?:Type d'acc.s|Connection type|Tipo de conexi.n) :</td>\\p{Space}*<td.*?>(.*?)</td>.*",search,1);
			 
			if("Ethernet".equals(interfaceTypeString)) {
				host.setInterfaceType(Host.InterfaceType.ETHENET);
			}else if("WiFi".equals(interfaceTypeString)) {
				host.setInterfaceType(Host.InterfaceType.WIFI);
			}else if("USB".equalsIgnoreCase(interfaceTypeString) || (interfaceTypeString!=null && interfaceTypeString.toLowerCase().contains("phone"))) {
				host.setInterfaceType(Host.InterfaceType.USB);
			}else{
				logger.warning("Unknown interface type for device: "+interfaceTypeString);
			}
			/*
			 * get all time info
			 */
			setHostAllowedTimeRangeAccess(host,hostNums[i]);		
			hosts.add(host);
		}
		ethernetHostsIPUptodate = true;
		wifiHostsIPUptodate=true;
	}	 
			
		
	
	/**
	 * Reads the host's hwaccess page. For each checked weekday it appends a start and end band to
	 * that day's list, and sets isAllowedTimeAccess only when a day is checked and mode 0 is not
	 * checked.
	 */
	private void setHostAllowedTimeRangeAccess(Host host,String hostNum){
		List<AllowedTimeAccess> listAllowedTimeBand = null;
		AllowedTimeAccess allowdTimeBand = null;
		String allowedTimeBandsDocument ="";
		String privateMethod ="index.cgi?page=hwaccess&num="+hostNum+"&sessionid="+getParameters().getProperty("session_id");
		String regularExpression =null;
		boolean[] weekDayTmpAllowedTimes;
		Time start;
		Time end;
		String tmpTimeString ="";
				
		// Reset first, so a host with no checked day reports no time restriction.
		host.isAllowedTimeAccess = false;
		
		allowedTimeBandsDocument = httpClient.getDoc("http://"+getActualProperty("IP")+"/"+privateMethod,200);
		
		weekDayTmpAllowedTimes = new boolean[7];
		// Index i from 0 to 6 is matched to Host.weekDay.values()[i], so the enum's declared order
		// decides which day each checkbox maps to.
		for(int i=0;i<weekDayTmpAllowedTimes.length;i++){
			regularExpression=".*daystatus"+i+"\" value=\"1\" onchange=\"UpdateForm.1.\" onclick=\"UpdateForm.1.\" (checked)>.*";			
				weekDayTmpAllowedTimes[i]=RegExpUtils.matches(regularExpression,allowedTimeBandsDocument);
		}
			
		for(int i=0;i<weekDayTmpAllowedTimes.length;i++){
			if(weekDayTmpAllowedTimes[i]){
				regularExpression=".*<select name=\"timestart"+i+"\".*?<option value=\"([0-9]+)\" selected>.*";
				tmpTimeString = RegExpUtils.extract(regularExpression,allowedTimeBandsDocument,1);
				// The selected option value minus 3600, scaled to milliseconds; for example 7200
				// gives a Time of 3,600,000 ms.
				start = new Time((Long.valueOf(tmpTimeString)-3600)*1000);
				regularExpression=".*<select name=\"timeend"+i+"\".*?<option value=\"([0-9]+)\" selected>.*";
				tmpTimeString = RegExpUtils.extract(regularExpression,allowedTimeBandsDocument,1);
				end = new Time((Long.valueOf(tmpTimeString)-3600)*1000);
				listAllowedTimeBand = (List<AllowedTimeAccess>)host.allowedTimeAccesses.get(Host.weekDay.values()[i]);
				if(listAllowedTimeBand == null){
					listAllowedTimeBand = new ArrayList<AllowedTimeAccess>();
					allowdTimeBand = new AllowedTimeAccess(start, end);
					listAllowedTimeBand.add(allowdTimeBand);
				}else{
					allowdTimeBand = new AllowedTimeAccess(start, end);
					listAllowedTimeBand.add(allowdTimeBand);
				}
				// Puts the same list back under the day, whether it was newly created or already
				// present.
				host.allowedTimeAccesses.put(Host.weekDay.values()[i], listAllowedTimeBand);
				/*
				 * if checked unlimited, then regular expression return sucessfully
				 * isAllowedTimeAccess is false.
				 */
				regularExpression=".* name=\"mode\" value=\"0\" onchange=\"UpdateForm\\(0\\)\" onclick=\"UpdateForm\\(0\\)\" (checked)>.*";
				if(!RegExpUtils.matches(regularExpression,allowedTimeBandsDocument))
					host.isAllowedTimeAccess = true;
			}
		}
	}
	/**
	 * Description : Set UPnp status enabled or not.
	 * @param enabled boolean if UPnP should be enabled or not
	 * @return true if update has been performed succesfully, false otherwise
	 * @throws BoxException 
	 */
	@Override
	public boolean setEnabledUPnPIGD(boolean enabled) throws BoxException{
		return super.setEnabledUPnPIGD(enabled);
	}
}
