/*
 * Drives a gateway device mainly through one static native-backed bus session (jmbus) and, for a
 * few operations, through its HTTP pages. The static fields jmbus, jmbus_ok, mbus_client_name and
 * session_id are shared by every instance: initJMbus opens the session in the IGD or ATOMIC data
 * model, endJMbus tears it down, and a shutdown hook closes it on JVM exit. Reads flow from
 * readInformations over the configured property definitions into readInformation. readInformation
 * turns each definition into a bus path read, a named-method call via invokeMethod_NoReflect, or a
 * temporary ATOMIC session. Results land in the inherited properties and change listeners are
 * notified. Writes look up a path with getResolvedFullPath and call jmbus.setProperty, and most
 * public operations start with checkFirmwareUpgrading.
 */
package boxes.data;

import boxes.BoxesPackage;
import boxes.configuration.ConfigurationProperties;
import boxes.configuration.ConfigurationProperty;
import boxes.data.exception.BadAuthenticationException;
import boxes.data.exception.BadInternetAccountException;
import boxes.data.exception.BoxException;
import boxes.data.exception.TimeOutException;
import boxes.data.exception.UnreachableBoxException;
import boxes.utils.Digester;
import boxes.utils.RegExpUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Because the bus session is static, initJMbus returns early as soon as any session is live,
 * whatever ip is passed, so all instances talk through that one session and disconnect on any
 * instance closes it for all.
 */
public class Mini71LiveBox extends LiveBox {
	
	/**
	 * Fallback configuration file assigned to defaultPropFileName by guessConfigFileName when no
	 * versioned mini file qualifies.
	 */
	public static final String defaultConfigFileName=BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME+File.separator+"mini.properties";
	
	/**
	 * Read once at class load from the generic properties under the key class name plus
	 * "*MRADetectionPattern"; every MRA detection test in this class uses it.
	 */
	protected static final String MRADetectionPattern=getLiveboxGenericProperties().getProperty(Mini71LiveBox.class.getName()+"*MRADetectionPattern");

	/**
	 * Client name for the bus session, built lazily in initJMbus with the creation time and reset
	 * to null by endJMbus, so each new session gets a fresh name.
	 */
	protected static String mbus_client_name=null;
	
	/**
	 * The shared session object; null when no library instance is held, which initJMbus and
	 * getJMbusVersion use to decide whether to fetch one.
	 */
	protected static ICMAPILiveBox jmbus=null;
	protected static ICMAPILiveBox jmbus_atomic=null;
	
	private static Logger logger= Logger.getLogger(Mini71LiveBox.class.getName());
	
	/**
	 * True only after jmbus.init succeeded in initJMbus; cleared by endJMbus, and it decides
	 * whether endJMbus calls jmbus.end().
	 */
	protected static boolean jmbus_ok=false;
	
	/**
	 * HTTP session id scraped from the authentication page by checkAuthentHTTP; static, so one
	 * login serves all instances, and a call without credentials just reports whether it is set.
	 */
	private static String session_id;
	
	/**
	 * These two flags are set together at the end of captureHostsProperties, and each getter
	 * clears its own flag after use. One scan therefore serves one getEthernetHostsIP call and one
	 * getWiFiHostsIP call before the next call of either rescans.
	 */
	private boolean ethernetHostsIPUptodate=false;
	private boolean wifiHostsIPUptodate=false;
	
	static{
		// Closes the shared bus session when the JVM exits, so a live session is not left open on
		// the device.
		Runtime.getRuntime().addShutdownHook(new Thread(){
			public void run(){
				Mini71LiveBox.endJMbus();
			}
		});
		session_id=null;
	}
	
	/**
	 * Liveness probe: when the flag is set, the software version is read as a cheap request. An
	 * UnreachableBoxException makes endJMbus clear the flag, so the method returns false; any
	 * other exception propagates. An unset flag returns false without touching the device.
	 */
	protected static boolean isJMbusOK(){
		if(jmbus_ok){
			try{
				jmbus.getProperty("InternetGatewayDevice.DeviceInfo.SoftwareVersion");
				jmbus_ok=true;
			}catch(UnreachableBoxException e){
				endJMbus();
				
			}
			return jmbus_ok;
		}else{
			return false;
		}
		
	}
	/**
	 * Returns the library version without needing a device. With no session, a library instance is
	 * fetched just to read the version and then dropped by endJMbus; since jmbus_ok is false then,
	 * end() is not called and only the references are cleared. A failed load yields an error text
	 * instead of an exception.
	 */
	public static String getJMbusVersion(){
		String jmbus_version=null;
		ICMAPILiveBox mbus=null;
		if(jmbus==null){
			jmbus=JMbusMiniLiveBox.getInstance();
			if(jmbus!=null){
				jmbus_version=jmbus.getVersion();
				endJMbus();
			}else{
				jmbus_version="error: unable to load lib";
			}
		}else{
			jmbus_version=jmbus.getVersion();
		}
		
		return jmbus_version;
	}
	/**
	 * Opens the shared session, or reuses it when isJMbusOK says it is live. Otherwise the old
	 * state is cleared, a library instance is fetched, the data model kind is set and init is
	 * called. A false init triggers the firmware check and then a RuntimeException. An
	 * UnreachableBoxException whose message is "communication failed" resets everything, sleeps 2
	 * s and calls itself again, and it repeats this as long as that message comes back; other
	 * unreachable errors and a missing native library end the session and are rethrown.
	 */
	public static boolean initJMbus(String ip, String dataModelName) throws UnreachableBoxException, UnsatisfiedLinkError{
		if(isJMbusOK()){
			return true;
		}
		endJMbus();
		boolean result=false;
		try{
			// endJMbus on the previous line has just set jmbus to null, so a fresh library
			// instance is fetched here on every path that reaches this point.
			if(jmbus==null){
				jmbus=JMbusMiniLiveBox.getInstance();
				if(jmbus==null){
					throw new RuntimeException("Unable to load lib! See log file for details.");
				}
			}
			// mbus_client_name is also nulled by endJMbus, so each newly opened session is
			// registered under a name with its own creation time.
			if(mbus_client_name==null){
				mbus_client_name="BoxesConnector Client for mbus - created on "+new Date(System.currentTimeMillis());
			}
			// "IGD" selects kind 0 and "ATOMIC" kind 1; any other name leaves the kind the library
			// instance already has.
			if("IGD".equals(dataModelName)){
				jmbus.setDataModelKind(0);
			}else if("ATOMIC".equals(dataModelName)){
				jmbus.setDataModelKind(1);
			}
			result=jmbus.init(ip, mbus_client_name);
			// A refused init drops the instance before the firmware check, so that check can raise
			// its own exception ahead of the generic one below.
			if(result==false){
				jmbus=null;
				checkFirmwareUpgrading(ip);
				throw new RuntimeException("Unable to initialyse jmbus (maybe already in use)!");
			}
			jmbus_ok=true;
		}catch(UnreachableBoxException e){
			if("communication failed".equalsIgnoreCase(e.getMessage())){
				jmbus.end();
				jmbus=null;
				jmbus_ok=false;
				mbus_client_name=null;
				try{
				Thread.sleep(2000);
				}catch(InterruptedException ie){
					ie.printStackTrace();
				}
				return initJMbus(ip,dataModelName);
			}
			endJMbus();
			throw e;
		}catch(UnsatisfiedLinkError e){
			endJMbus();
			throw e;
		}
		return result;
	}
	
	/**
	 * Idempotent teardown: end() is sent only while the session is flagged live, and an
	 * unreachable device during end() is ignored. The references and client name are cleared on
	 * every call, so the next initJMbus starts from scratch, and System.gc only requests a
	 * collection.
	 */
	public static void endJMbus(){
		if(jmbus_ok){
			if(jmbus!=null){
				try{
					jmbus.end();
				}catch(UnreachableBoxException e){
					
				}
			}
			jmbus_ok=false;
		}
		jmbus=null;
		mbus_client_name=null;
		System.gc();
	}
	
	
	
	/**
	 * Uses the configuration file chosen by the superclass, since null is passed as the file name.
	 */
	public Mini71LiveBox(String ip, String login, String password) throws BoxException {
		this(ip, login, password, null);
	}
	
	/**
	 * Order matters: the superclass sets up address, credentials and configuration first; the
	 * static firmwareUpdatePattern is then refreshed, and the IGD session is opened last, so
	 * construction fails with a BoxException if the device cannot be reached.
	 */
	protected Mini71LiveBox(String ip, String login, String password, String configFileName) throws BoxException{
		super(ip, login, password, configFileName); 
		firmwareUpdatePattern=getLiveboxGenericProperties().getProperty(Mini71LiveBox.class.getName()+"*FirmwareUpdatePattern");
		initJMbus(ip,"IGD");
	}
	
	/**
	 * Refreshes firmwareUpdatePattern and fetches the device root page, then hands that page and
	 * MRADetectionPattern to the MRA detection test. Nearly every public operation calls this
	 * first, so whatever that test raises surfaces before any bus or HTTP work.
	 */
	protected static void checkFirmwareUpgrading(String ip) throws BoxException {
		firmwareUpdatePattern=getLiveboxGenericProperties().getProperty(Mini71LiveBox.class.getName()+"*FirmwareUpdatePattern");
		String html=getDoc("http://"+ip,0,false);
		if(html==null){
			getDoc("http://"+ip+"/firmwareinstall_0.html",0,false);
		}
		SagemMRAUtility.MRADetectionTest(ip,html,MRADetectionPattern);
	}
	
	
	/**
	 * Decides whether the device at ip belongs to this class. No administration page plus an HTTP
	 * 200 ping gives false, while no page and a failed ping throws UnreachableBoxException. An
	 * empty page gives false. For a non-empty page containing the model marker, the firmware
	 * version is read over the bus and checked against the configured range.
	 */
	public static boolean isMini71Livebox(String ip) throws BoxException {
		checkFirmwareUpgrading(ip);
		String html=getDoc("http://"+ip+"/hnm/standard/rs/html/administration.html",200,false);
		if(html==null){
			if(httpClient.pingHttp(ip)==HttpURLConnection.HTTP_OK){
				
			}else{
				throw new UnreachableBoxException("Unable to reach "+ip);
			}
		}else{
			if(!html.equals("")){
				SagemMRAUtility.MRADetectionTest(ip,html,MRADetectionPattern);
				// indexOf must be greater than 0, so a marker at the very first character of the
				// page does not count.
				if(html.indexOf("Livebox2")>0){
					String softVersion=getFirmwareVersion(ip);
					if(softVersion!=null&&softVersion.indexOf('.')>-1){
						// The configured FirmwareVersionPattern picks capture group 1 out of the
						// software version; an unmatched version raises a NullPointerException
						// here instead of returning false.
						String fw_nb=RegExpUtils.extract(getLiveboxGenericProperties().getProperty(Mini71LiveBox.class.getName()+"*FirmwareVersionPattern"),softVersion,1);
						if(fw_nb==null){
							throw new NullPointerException("fw_nb is null");
						}else{
							fw_nb=fw_nb.toUpperCase();
						}
						
						String firstFwNumber=getLiveboxGenericProperties().getProperty(Mini71LiveBox.class.getName()+"*FirstFirmwareVersion");
						String lastFwNumber=getLiveboxGenericProperties().getProperty(Mini71LiveBox.class.getName()+"*LastFirmwareVersion");
						
						
						
						// Plain string comparison over the half-open range from
						// FirstFirmwareVersion up to but excluding LastFirmwareVersion. For
						// example, with first "B" and last "D", "C" is accepted and "D" is not;
						// note that "10" sorts before "9" in this order.
						if(fw_nb.compareTo(firstFwNumber)>=0 && fw_nb.compareTo(lastFwNumber)<0){
							return true;
						}
					}
				}
			}
		}
		return false;		
	}
	
	/**
	 * Opens or reuses the IGD session and asks it to authenticate. A missing native library and a
	 * BadAuthenticationException both turn into false, and other BoxExceptions propagate.
	 */
	public static boolean checkAuthent(String ip, String login, String password) throws BoxException{
		checkFirmwareUpgrading(ip);
		boolean result=false;
		try{
		initJMbus(ip,"IGD");
		}catch(UnsatisfiedLinkError e){
			return false;
		}
		try{
			result=jmbus.authenticate(login, password);
		}catch(BadAuthenticationException e){
			result=false;
		}
		return result;
	}

	/**
	 * Opens the IGD session if needed and returns the software version string as the device
	 * reports it.
	 */
	public static String getFirmwareVersion(String ip) throws BoxException {
		initJMbus(ip,"IGD");
		return jmbus.getProperty("InternetGatewayDevice.DeviceInfo.SoftwareVersion");
	}
	
	
	
	
	/**
	 * When the superclass finds HTTP unreachable, the bus session is dropped too, so the next
	 * initJMbus does not reuse a dead session.
	 */
	public boolean isHTTPReacheable(){
		boolean res=super.isHTTPReacheable();
		if(!res){
			endJMbus();
		}
		return res;
	}
	
	protected String getAuthentPageName(){
		return getLiveboxGenericProperties().getProperty(Mini71LiveBox.class.getName()+"*AuthentHTTPPageName");
	}

	/**
	 * HTTP login using the stored IP, LOGIN and PASSWORD. Without both credentials it only reports
	 * whether an earlier login left a session_id. Otherwise session_id is cleared first, the login
	 * page is fetched and the SID, challenge, realm, nonce and qop are scraped from it. A digest
	 * of the credentials is computed and posted back, and success means the reply contains the
	 * login-ok marker.
	 */
	protected boolean checkAuthentHTTP() throws BoxException {
		String ip=getActualProperty("IP");
		String login=getActualProperty("LOGIN");
		String password=getActualProperty("PASSWORD");
		checkFirmwareUpgrading(ip);
		if(login==null || password==null){
			return session_id!=null;
		}else{
			session_id=null;
			String page_name = getAuthentPageName();
			String html = LiveBox.getDoc("http://"+ip+"/hnm/standard/rs/html/"+page_name,200,false);
			
			// Each of these regexes captures a run of printable non-space characters; a missing
			// field leaves session_id null, because it was cleared just above.
			session_id =RegExpUtils.extract(".*SID=(\\p{Graph}*)\", name.*",html, 1);
			if(session_id!= null)
				getParameters().setProperty("session_id", session_id);
			
			String challenge =RegExpUtils.extract(".*name=\"frm_challenge\" value=\"(\\p{Graph}*)\"/>.*",html, 1);
			if(challenge!= null)
			getParameters().setProperty("challenge", challenge);
			
			String realm =RegExpUtils.extract(".*var js_realm = '(\\p{Graph}*)';.*",html, 1);
			String nonce =RegExpUtils.extract(".*var js_nonce = '(\\p{Graph}*)';.*",html, 1);
			String qop =RegExpUtils.extract(".*var js_qop = '(\\p{Graph}*)';.*",html, 1);
			
			// Digest-style hash: ha1 = MD5(login:realm:password), ha2 = MD5("GET:"+page name),
			// response = MD5(ha1:nonce:two fixed literal fields:qop:ha2). A field the scrape
			// missed enters the string as the text "null" through Java concatenation.
			String ha1 = Digester.computeMD5(login+":"+realm+":"+password);
			String ha2 = Digester.computeMD5("GET:"+page_name);
			String response = Digester.computeMD5(ha1+":"+nonce+":d5c1:1a2b3c4d5e:"+qop+":"+ha2);
			if(response!= null)
			getParameters().setProperty("password_hash", response);
			
			// The query carries the SID, challenge, hash and user name, with frm_password left
			// empty, so only the hash of the password goes to the device.
			String getPageName = "http://"+ip+"/hnm/standard/rs/html/"+page_name+"?SID="+session_id+
				"&frm_challenge="+challenge+"&frm_password_hash="+ response +
				"&frm_username="+login+"&frm_password=";
			
			html = httpClient.sendPOSTRequest(getPageName, null);
			
			return html.indexOf("var err = \"msg_login_ok\";")>-1;
		}
	}
	
	
	
	

	/**
	 * Opens the IGD session if needed and returns the manufacturer string; guessConfigFileName
	 * lower-cases it to build file names.
	 */
	public static String getVendor(String ip) throws BoxException {
		initJMbus(ip,"IGD");
		return jmbus.getProperty("InternetGatewayDevice.DeviceInfo.Manufacturer");
	}
	
	/**
	 * Lists the config files whose names match "mini_" plus the vendor, or "mini.", followed by
	 * anything and ending in properties or bin. Files whose FirmwareVersionPattern group lies
	 * between FirstFirmwareVersion and LastFirmwareVersion inclusive are kept, and so is every
	 * file whose name yields no version. The upper bound is inclusive here, while isMini71Livebox
	 * excludes it.
	 */
	private static String[] getMini71ConfigFileNames(String vendor){
		final String first_mini71_config_file_number=getLiveboxGenericProperties().getProperty(Mini71LiveBox.class.getName()+"*FirstFirmwareVersion");
		final String last_mini71_config_file_number=getLiveboxGenericProperties().getProperty(Mini71LiveBox.class.getName()+"*LastFirmwareVersion");
		final String firmwareVersionRegExp=getLiveboxGenericProperties().getProperty(Mini71LiveBox.class.getName()+"*FirmwareVersionPattern");
		
		// Example: for vendor "acme" this matches "mini_acme_1.0.properties" and "mini.properties"
		// but not "other.properties"; the vendor text is inserted into the regex unescaped.
		String[] configFileNames=BoxesPackage.getConfigFileNames("mini(?:_"+vendor+"|\\.)(?:.*?)(?:properties|bin)");
		
		
		Vector v=new Vector();
		for(int i=0;i<configFileNames.length;i++){
			String vvvv=RegExpUtils.extract(firmwareVersionRegExp,configFileNames[i],1);
			if(vvvv!=null){
				if(vvvv.compareTo(first_mini71_config_file_number)>=0 && vvvv.compareTo(last_mini71_config_file_number)<=0){
					v.add(configFileNames[i]);
				}
			}else{
				v.add(configFileNames[i]);
			}
		}
		String[] result=new String[v.size()];
		for(int i=0;i<v.size();i++){
			result[i]=(String)v.elementAt(i);
		}
		return result;
		
	}
	
	/**
	 * Picks the newest qualifying config file, or null when none exists. The sort puts "mini."
	 * names first, then names starting "mini_"+vendor+"." and then the remaining files by
	 * extracted version, so the last element is the highest-versioned file. When no versioned file
	 * exists it falls back to one of the generic ones.
	 */
	public static String getLastSupportedFirmwareVersionConfigFileName(final String vendor){
		String[] mini71Files=getMini71ConfigFileNames(vendor);
		
		if(mini71Files==null){
			return null;
		}
		if(mini71Files.length==0){
			return null;
		}
		
		Arrays.sort(mini71Files, new Comparator(){
			public int compare(Object oo1, Object oo2){
				String o1=(String)oo1;
				String o2=(String)oo2;
				if(o1.startsWith("mini.")){
					return o2.startsWith("mini.")?0:-1;
				}else if(o2.startsWith("mini.")){
					return 1;
				}else if(o1.startsWith("mini_"+vendor+".")){
					return o2.startsWith("mini_"+vendor+".")?0:-1;
				}else if(o2.startsWith("mini_"+vendor+".")){
					return 1;
				}else{
					try{
						// Versions compare as plain strings, so "1.10" sorts before "1.9"; if
						// either name yields no version, the exception is printed and the pair
						// counts as equal.
						String firmwareVersionRegExp=getLiveboxGenericProperties().getProperty(Mini71LiveBox.class.getName()+"*FirmwareVersionPattern");
						o1=RegExpUtils.extract(firmwareVersionRegExp,o1,1);
						o2=RegExpUtils.extract(firmwareVersionRegExp,o2,1);
						return o1.compareTo(o2);
					}catch(Exception e){
						e.printStackTrace();
						return 0;
					}

				}
			}
		});
		return mini71Files[mini71Files.length-1];
	}

	

	/**
	 * Returns the vendor and firmware specific file name, for example vendor "ACME" and version
	 * "1.2" give the config directory plus "mini_acme_1.2.properties". As a side effect it sets
	 * defaultPropFileName to the newest supported file, or to defaultConfigFileName when none is
	 * found. Both values are read live over the bus.
	 */
	public String guessConfigFileName() throws BoxException {
		String result=null;
		String ip=getActualProperty("IP");
		
		String softVersion=getFirmwareVersion(ip);
		String vendor=getVendor(ip);
		if(vendor!=null) vendor=vendor.toLowerCase();
		result=BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME+File.separator+"mini_"+vendor+"_"+softVersion+".properties";
		defaultPropFileName=getLastSupportedFirmwareVersionConfigFileName(vendor);
		if(defaultPropFileName==null){
			defaultPropFileName=defaultConfigFileName;
		}
		return result;
	}
	
	public String getFirmwareVersion() throws BoxException {
		return Mini71LiveBox.getFirmwareVersion(getActualProperty("IP"));
	}

	public String getKindOfLivebox() {
		return "Livebox Mini 7.1";
	}

	/**
	 * Refreshes only the given keys. The HTML cache is cleared and the keys are removed first, so
	 * a definition that now reads null stays absent even though removeIfNotFound is false. The
	 * returned Properties holds just the keys that came back non-null.
	 */
	public Properties updateProperties(List mainKeys) throws BoxException{
		Box.clearHTMLCache();
		removePropertiesByKeys(mainKeys);
		List propertiesDef=((List)configurationProperties.getConfigurationProperties(mainKeys));
		readInformations(configurationProperties, propertiesDef, false);
		Properties updated_properties=new Properties();
		for ( Iterator it=propertiesDef.iterator();it.hasNext();){
			ConfigurationProperty prop=(ConfigurationProperty)it.next();
			String key=prop.getName();
			String val=getActualProperty(key);
			if(val!=null){
				updated_properties.setProperty(key,val );
			}
		}
		return updated_properties;
	}
	
	/**
	 * Full refresh with removeIfNotFound set, so properties that read null are removed and their
	 * listeners told. BoxExceptions propagate; any other exception is logged and reported as
	 * false.
	 */
	public boolean updateInfo() throws BoxException{
		Box.clearHTMLCache();
		String ip=getActualProperty("IP");
		boolean succeed=false;
		try{
			readInformations(configurationProperties, configurationProperties.getAllConfigurationProperties(),true);
			succeed=true;
		}catch(BoxException e){
			throw e;
		}catch(Exception e){
			logger.info(getStackTrace(e));;
		}
	
		return succeed;
		
	}
	
	
	/**
	 * Hands the path to the inherited resolve, which callers rely on to expand placeholders such
	 * as %LANDevice_instance%. BoxException must be unchecked, since callers like
	 * getHostNumberOfEntries call this without declaring it.
	 */
	protected String resolveFullPath(String fullPath)throws BoxException{
		
		String resolved_path=null;
		
		resolved_path=resolve(fullPath);
		return resolved_path;
	}
	
	
	/**
	 * Case-insensitive name-to-method table for paths of the form "$invoke_method$name"; names not
	 * listed here go to the superclass's own table.
	 */
	protected String invokeMethod_NoReflect(String methodName) throws BoxException{
		String raw_value=null;
		if("getWifiKnownDevicesMacAddress".equalsIgnoreCase(methodName)){
			raw_value = getWifiKnownDevicesMacAddress();
		}else if("getWifiConnectedDevicesMacAddress".equalsIgnoreCase(methodName)){
			raw_value = getWifiConnectedDevicesMacAddress();
		}else if("getEthernetKnownDevicesMacAddress".equalsIgnoreCase(methodName)){
			raw_value = getEthernetKnownDevicesMacAddress();
		}else if("getEthernetConnectedDevicesMacAddress".equalsIgnoreCase(methodName)){
			raw_value = getEthernetConnectedDevicesMacAddress();
		}else if("getMacEth".equalsIgnoreCase(methodName)){
			raw_value = getMacEth();
		}else if("getDNS1".equalsIgnoreCase(methodName)){
			raw_value = getDNS1();
		}else if("getDNS2".equalsIgnoreCase(methodName)){
			raw_value = getDNS2();
		}else if("getReinit".equalsIgnoreCase(methodName)){
			raw_value = getReinit();
		}else if("getVoIPStatus".equalsIgnoreCase(methodName)){
			raw_value = getVoIPStatus();
		}else if("getPhoneNumber".equalsIgnoreCase(methodName)){
			raw_value = getPhoneNumber();
		}else if("getVoIPService".equalsIgnoreCase(methodName)){
			raw_value = getVoIPService();
		}else if("getDECTBaseManufacturer".equalsIgnoreCase(methodName)){
			raw_value = getDECTBaseManufacturer();
		}else if("getDECTBaseProduct".equalsIgnoreCase(methodName)){
			raw_value = getDECTBaseProduct();
		}else if("getDECTBaseSerialNumber".equalsIgnoreCase(methodName)){
			raw_value = getDECTBaseSerialNumber();
		}else if("getWifiKey".equalsIgnoreCase(methodName)){
			raw_value = getWifiKey();
		}else if("getWifiChannel".equalsIgnoreCase(methodName)){
			raw_value = getWifiChannel();
		}else if("getDMZ_IP".equalsIgnoreCase(methodName)){
			raw_value = getDMZ_IP();
		}else if("getNatPatRules".equalsIgnoreCase(methodName)){
			raw_value = getNatPatRules();
		}else if("getWiFiHostsIP".equalsIgnoreCase(methodName)){
			raw_value = getWiFiHostsIP();
		}else if("getEthernetHostsIP".equalsIgnoreCase(methodName)){
			raw_value = getEthernetHostsIP();
		}else{
			raw_value=super.invokeMethod_NoReflect(methodName);
		}
		return raw_value;
	}
	
	/**
	 * Dispatches through the explicit table instead of reflection.
	 */
	protected String invokeMethod(String methodName) throws BoxException{
		String  raw_value = invokeMethod_NoReflect(methodName);
		return raw_value;
	}

	
	/**
	 * Resolves one definition to a value. An alias reads its target fully, including the target's
	 * own regex and mapping, and then applies this definition's steps on top. A forced value is
	 * resolved and returned at once, skipping regex, default, mapping and replacement. Otherwise
	 * the path decides between a method call, an IGD read and an ATOMIC round trip. The raw result
	 * then goes through regex extraction, the default or mapping, field trimming, operation and
	 * replace pattern.
	 */
	protected String readInformation(ConfigurationProperties configurationProperties, ConfigurationProperty propDef) throws BoxException {
		String value=null;
		String raw_value=null;
		String aliasOf=propDef.getAliasOf();
		String propName=propDef.getMainKey();
		if(aliasOf!=null){
			ConfigurationProperty asso_prop=configurationProperties.getConfigurationPropertyByName(aliasOf);
			raw_value=readInformation(configurationProperties, asso_prop);
		}else{
			String forcedValue=propDef.getForcedValue();
			if(forcedValue!=null){
				raw_value=resolve(forcedValue);
				return raw_value;
			}else{
				String full_path=propDef.getFullPath();
				
				full_path=resolveFullPath(full_path);
				if(full_path.indexOf("$")>-1){
					// Example: "$invoke_method$getDNS1" yields the method name "getDNS1".
					String method_name=RegExpUtils.extract("\\$invoke_method\\$(.*)",full_path,1);
					raw_value=invokeMethod(method_name);
				}else if(full_path.startsWith("InternetGatewayDevice")){
					raw_value=jmbus.getProperty(full_path);
				}else{
					// Non-IGD paths live in the ATOMIC data model. The session is closed and
					// reopened as ATOMIC for a single read, then reopened as IGD, and checkAuthent
					// is run again with the stored credentials, so each such property costs two
					// session restarts.
					endJMbus();
					initJMbus(getActualProperty("IP"),"ATOMIC");
					raw_value=jmbus.getProperty(full_path);
					endJMbus();
					initJMbus(getActualProperty("IP"),"IGD");
					checkAuthent(getActualProperty("IP"),getActualProperty("LOGIN"),getActualProperty("PASSWORD"));
				}
				
			}
		}
		String regexp=propDef.getRegexp();
		String listSeparator=propDef.getListSeparator();
		boolean recurse=propDef.isRecurse();
		if(regexp!=null){
			// The configured regex carries a delimiter character at each end, which is stripped
			// before completeString fills it in. With recurse set, every match's group 1 is joined
			// with the list separator instead of taking the first match.
			regexp=completeString(regexp.substring(1,regexp.length()-1));
			if(raw_value!=null){
				if(recurse){
					raw_value=RegExpUtils.extract_recurse(regexp,raw_value,1,listSeparator);
				}else{
					raw_value=RegExpUtils.extract(regexp,raw_value,1);
				}
			}
		}
		
		// A missing raw value takes the default value when one is configured; otherwise the
		// mapping table is asked what null maps to.
		if(raw_value==null){
			String default_value=propDef.getDefault_value();
			if(default_value!=null){
				value=default_value;
			}else{
				value=propDef.getMappedValue(raw_value);
			}
		}else{
			raw_value=raw_value.trim();
			int nbFieldsToKeep=propDef.getNbFieldsToKeep();
			if(nbFieldsToKeep>-1){
				try{
					String[] parts=raw_value.split("\\.");
					if(parts.length>=nbFieldsToKeep){
						StringBuilder acu=new StringBuilder();
						acu.append(parts[0]);
						for(int i=1;i<nbFieldsToKeep;i++){
							acu.append(".").append(parts[i]);
						}
						raw_value=acu.toString();
					}
				}catch(NumberFormatException  e){
				}
			}
			value=propDef.getMappedValue(raw_value);
			value=propDef.applyOperation(value);
		}
		if(value==null&&propDef.isMandatory()){
			if(propDef.getRegexp()!=null&&value==null){
			}else{
			}
		}
		value=propDef.applyReplacePattern(value);
		return value;
	}
	/**
	 * Reads the LAN host count. A null reading gives 0, which makes every host scan return empty,
	 * and a non-numeric reading throws NumberFormatException.
	 */
	protected int getHostNumberOfEntries(){
		Object oldPathValue=null;
		String logMsg="";
		String hostNumberOfEntries_path="%LANDevice_instance%.Hosts.HostNumberOfEntries";
		String hostNumberOfEntries_FullPath=resolveFullPath(hostNumberOfEntries_path);
		String hostNumberOfEntries_String=jmbus.getProperty(hostNumberOfEntries_FullPath);
		int hostNumberOfEntries=0;
		if(hostNumberOfEntries_String!=null){
			 hostNumberOfEntries=Integer.parseInt(hostNumberOfEntries_String);
		}
		return hostNumberOfEntries;
		
	}

	/**
	 * Walks Host.1, Host.2 and so on, counting entries that answer an IPAddress until the count
	 * reaches HostNumberOfEntries, so gaps in numbering are skipped. When an entry's IP equals the
	 * box's own IP, that index's MAC is read; otherwise the result is null. MaxNumberOfHostEntry,
	 * when set, caps the highest index probed.
	 */
	public String getMacEth() throws BoxException{
		String Macadress=null;
		boolean stop=false;
		int index=0;
		int nbOfAddress=0;
		int hostNumberOfEntries=getHostNumberOfEntries();;
		int maxHostEntry=-1;
		if(getProperty("MaxNumberOfHostEntry")!=null){
			maxHostEntry=Integer.valueOf(getProperty("MaxNumberOfHostEntry"));
		
		}
		Object oldPathValue=null;
		String logMsg="";
		String hostIterator_FullPath="";
		String hostIterator_String="";
		boolean found=false;
		// Example: count 2 with hosts only at indexes 1 and 4 probes indexes 1 to 4, and the loop
		// ends when index 4 brings the counted entries to 2.
		while(nbOfAddress<hostNumberOfEntries && !stop){
			index++;
			hostIterator_FullPath=resolveFullPath("%LANDevice_instance%.Hosts.Host."+index+".IPAddress");
			hostIterator_String=jmbus.getProperty(hostIterator_FullPath);
			if(hostIterator_String!=null){
				nbOfAddress++;
				if(hostIterator_String.equals(getActualProperty("IP"))){
					found=true;
					stop=true;
					
				}
			}
			if(maxHostEntry!=-1){
				if(maxHostEntry==index){
					stop=true;
					logger.info("max iteration on host entry!");
				}
			}
		}
		if(found){
			hostIterator_FullPath=resolveFullPath("%LANDevice_instance%.Hosts.Host."+index+".MACAddress");
			Macadress=jmbus.getProperty(hostIterator_FullPath);
		}
		
		return Macadress;

	}
	/**
	 * Reads the MAC from a fixed WAN connection path rather than from the host table.
	 */
	public String getMacEth_Factory() throws BoxException{
		return jmbus.getProperty("InternetGatewayDevice.WANDevice.1.WANConnectionDevice.6.WANIPConnection.1.MACAddress");	
	}


	/**
	 * Host scan keyed on InterfaceType: each index answering one counts toward
	 * HostNumberOfEntries, and those equal to "802.11" contribute their MAC. The list is joined
	 * with commas, so [a,b] becomes "a,b" and no match gives "". Reaching MaxNumberOfHostEntry
	 * ends the loop by forcing the counter to the total.
	 */
	public String getWifiKnownDevicesMacAddress() throws BoxException{
		List wifi_mac_list=new ArrayList();
		String wifi_mac_addresses="";
		Object oldPathValue=null;
		String logMsg="";
		String mac_path="";
		String mac_path_FullPath="";
		String mac_path_String="";
		String interface_path="";
		String interface_path_FullPath="";
		String interface_path_String="";
		String hostNumberOfEntries_path="";
		String hostNumberOfEntries_FullPath="";
		String hostNumberOfEntries_String="";
		int hostNumberOfEntries=getHostNumberOfEntries();
		int maxHostEntry=-1;
		if(getProperty("MaxNumberOfHostEntry")!=null){
			maxHostEntry=Integer.valueOf(getProperty("MaxNumberOfHostEntry"));
		
		}
		int nbOfIteration=0;
		int index=0;
		boolean stop=false;
		while(nbOfIteration<hostNumberOfEntries && !stop){
			index++;
			interface_path="%LANDevice_instance%.Hosts.Host."+index+".InterfaceType";
			interface_path_FullPath=resolveFullPath(interface_path);
			interface_path_String=jmbus.getProperty(interface_path_FullPath);
			if(interface_path_String!=null){
				nbOfIteration++;
				if(interface_path_String.equals("802.11")){
					mac_path="%LANDevice_instance%.Hosts.Host."+index+".MACAddress";
					mac_path_FullPath=resolveFullPath(mac_path);
					mac_path_String=jmbus.getProperty(mac_path_FullPath);				
					wifi_mac_list.add(mac_path_String);
				}
				
			}
			if(maxHostEntry!=-1){
				if(maxHostEntry==index){
					stop=true;
					nbOfIteration=hostNumberOfEntries;
					logger.info("max iteration on host entry!");
				}
			}
		}
		
		StringBuffer local_address_list=new StringBuffer();
		for(int i=0;i<wifi_mac_list.size()-1;i++){
			local_address_list.append((String)wifi_mac_list.get(i));
			local_address_list.append(",");
		}
		if(wifi_mac_list.size()>0){
			local_address_list.append((String)wifi_mac_list.get(wifi_mac_list.size()-1));
		}
		wifi_mac_addresses=local_address_list.toString();
		return  wifi_mac_addresses;		
	
	}
	
	/**
	 * Like getWifiKnownDevicesMacAddress but keyed on the Active leaf. Only entries whose Active
	 * is "1" and whose InterfaceType is "802.11" contribute a MAC, and entries that answer Active
	 * but are inactive still count toward the total.
	 */
	public String getWifiConnectedDevicesMacAddress() throws BoxException{
		List wifi_mac_list=new ArrayList();
		String wifi_mac_addresses="";
		Object oldPathValue=null;
		String logMsg="";
		String mac_path="";
		String mac_path_FullPath="";
		String mac_path_String="";
		String interface_path="";
		String interface_path_FullPath="";
		String interface_path_String="";
		String active_path="";
		String active_path_FullPath="";
		String active_path_String="";
		String hostNumberOfEntries_path="";
		String hostNumberOfEntries_FullPath="";
		String hostNumberOfEntries_String="";
		int hostNumberOfEntries=getHostNumberOfEntries();
		int maxHostEntry=-1;
		if(getProperty("MaxNumberOfHostEntry")!=null){
			maxHostEntry=Integer.valueOf(getProperty("MaxNumberOfHostEntry"));
		
		}
		int nbOfIteration=0;
		int index=0;
		boolean stop=false;
		while(nbOfIteration<hostNumberOfEntries && !stop){
			index++;
			active_path="%LANDevice_instance%.Hosts.Host."+index+".Active";
			active_path_FullPath=resolveFullPath(active_path);
			active_path_String=jmbus.getProperty(active_path_FullPath);
			if(active_path_String!=null){
				nbOfIteration++;
				if(active_path_String.equals("1")){
					interface_path="%LANDevice_instance%.Hosts.Host."+index+".InterfaceType";
					interface_path_FullPath=resolveFullPath(interface_path);
					interface_path_String=jmbus.getProperty(interface_path_FullPath);
					if(interface_path_String!=null){				
						if(interface_path_String.equals("802.11")){
							mac_path="%LANDevice_instance%.Hosts.Host."+index+".MACAddress";
							mac_path_FullPath=resolveFullPath(mac_path);
							mac_path_String=jmbus.getProperty(mac_path_FullPath);
							wifi_mac_list.add(mac_path_String);
						}
					}
				}
				
			}
			if(maxHostEntry!=-1){
				if(maxHostEntry==index){
					stop=true;
					nbOfIteration=hostNumberOfEntries;
					logger.info("max iteration on host entry!");
				}
			}
		}
		
		StringBuffer local_address_list=new StringBuffer();
		for(int i=0;i<wifi_mac_list.size()-1;i++){
			local_address_list.append((String)wifi_mac_list.get(i));
			local_address_list.append(",");
		}
		if(wifi_mac_list.size()>0){
			local_address_list.append((String)wifi_mac_list.get(wifi_mac_list.size()-1));
		}
		wifi_mac_addresses=local_address_list.toString();
		return  wifi_mac_addresses;		
	}

	/**
	 * Same scan as getWifiKnownDevicesMacAddress, but collects hosts whose InterfaceType is
	 * "Ethernet".
	 */
	public String getEthernetKnownDevicesMacAddress() throws BoxException{
		List ethernet_mac_list=new ArrayList();
		String ethernet_mac_addresses="";
		Object oldPathValue=null;
		String logMsg="";
		String mac_path="";
		String mac_path_FullPath="";
		String mac_path_String="";
		String interface_path="";
		String interface_path_FullPath="";
		String interface_path_String="";
		String hostNumberOfEntries_path="";
		String hostNumberOfEntries_FullPath="";
		String hostNumberOfEntries_String="";
		int hostNumberOfEntries=getHostNumberOfEntries();
		int maxHostEntry=-1;
		if(getProperty("MaxNumberOfHostEntry")!=null){
			maxHostEntry=Integer.valueOf(getProperty("MaxNumberOfHostEntry"));
		
		}
		int nbOfIteration=0;
		int index=0;
		boolean stop=false;
		while(nbOfIteration<hostNumberOfEntries && !stop){
			index++;
			interface_path="%LANDevice_instance%.Hosts.Host."+index+".InterfaceType";
			interface_path_FullPath=resolveFullPath(interface_path);
			interface_path_String=jmbus.getProperty(interface_path_FullPath);
			if(interface_path_String!=null){
				nbOfIteration++;
				if(interface_path_String.equals("Ethernet")){
					mac_path="%LANDevice_instance%.Hosts.Host."+index+".MACAddress";
					mac_path_FullPath=resolveFullPath(mac_path);
					mac_path_String=jmbus.getProperty(mac_path_FullPath);				
					ethernet_mac_list.add(mac_path_String);
				}
				
			}
			if(maxHostEntry!=-1){
				if(maxHostEntry==index){
					stop=true;
					nbOfIteration=hostNumberOfEntries;
					logger.info("max iteration on host entry!");
				}
			}
		}
		
		StringBuffer local_address_list=new StringBuffer();
		for(int i=0;i<ethernet_mac_list.size()-1;i++){
			local_address_list.append((String)ethernet_mac_list.get(i));
			local_address_list.append(",");
		}
		if(ethernet_mac_list.size()>0){
			local_address_list.append((String)ethernet_mac_list.get(ethernet_mac_list.size()-1));
		}
		ethernet_mac_addresses=local_address_list.toString();
		return  ethernet_mac_addresses;		
	
	}
	/**
	 * Uses the cached hosts set when the ethernet flag is still set, rescanning otherwise, and
	 * lists the IPs of Ethernet hosts that have one. Clearing the flag afterwards means the next
	 * call rescans.
	 */
	public String getEthernetHostsIP() throws BoxException{
		List host_list=new ArrayList();
		String hosts_adresses="";
		if(this.hosts==null||!this.ethernetHostsIPUptodate){
			captureHostsProperties();
		}
		Iterator it=this.hosts.iterator();
		while(it.hasNext()){
			Host aHost=(Host)it.next();
			if(Host.InterfaceType.ETHENET.equals(aHost.getInterfaceType())&&aHost.getIP()!=null){
				host_list.add(aHost.getIP());
			}
		}
		this.ethernetHostsIPUptodate=false;
		hosts_adresses=listToString(host_list);
		return  hosts_adresses;		
	}
	/**
	 * WiFi twin of getEthernetHostsIP with its own flag, so one capture can serve one call of each
	 * before a rescan.
	 */
	public String getWiFiHostsIP() throws BoxException{
		List host_list=new ArrayList();
		String hosts_adresses="";
		if(this.hosts==null||!this.wifiHostsIPUptodate){
			captureHostsProperties();
		}
		Iterator it=this.hosts.iterator();
		while(it.hasNext()){
			Host aHost=(Host)it.next();
			if(Host.InterfaceType.WIFI.equals(aHost.getInterfaceType())&&aHost.getIP()!=null){
				host_list.add(aHost.getIP());
			}
		}
		this.wifiHostsIPUptodate=false;
		hosts_adresses=listToString(host_list);
		return  hosts_adresses;		
	}
	/**
	 * Joins with commas and no trailing separator: ["a","b","c"] gives "a,b,c", and an empty list
	 * gives "".
	 */
	protected String listToString(List<String> alist){
		StringBuffer local_address_list=new StringBuffer();
		for(int i=0;i<alist.size()-1;i++){
			local_address_list.append((String)alist.get(i));
			local_address_list.append(",");
		}
		if(alist.size()>0){
			local_address_list.append((String)alist.get(alist.size()-1));
		}
		return local_address_list.toString();
	}
	
	/**
	 * Maps "DECTBaseManufacturer", "DECTBaseProduct" and "DECTBaseSerialNumber" to resolved bus
	 * paths found on active USB hosts. It is rebuilt by each capture, and a later host overwrites
	 * an earlier one's entries.
	 */
	protected Properties DECT_data_model_keys=null;
	
	/**
	 * Cache of the last host scan; null until the first capture and after disconnect.
	 */
	protected Set<Host> hosts=null;
	
	/**
	 * Rescans on each call, so the returned set is fresh but costs one bus round trip per host
	 * leaf.
	 */
	public Set<Host> getHosts() throws BoxException{
		captureHostsProperties();
		return hosts;
	}
	
	/**
	 * Rebuilds hosts and DECT_data_model_keys by walking indexes until HostNumberOfEntries entries
	 * have answered Active. Each present entry becomes a Host with IP, MAC, host name, friendly
	 * name, connection state and interface type. USB hosts are also probed for their first USB
	 * device. Both per-interface flags are set only after the loop, so an exception mid-scan
	 * leaves a partly filled set and the flags unchanged.
	 */
	protected void captureHostsProperties() throws BoxException{
		DECT_data_model_keys=new Properties();;
		hosts=new HashSet<Host>();
		Object oldPathValue=null;
		String logMsg="";
		String active_path="";
		String active_path_FullPath="";
		String active_path_String="";
		String interface_path="";
		String interface_path_FullPath="";
		String interface_path_String="";
		String ip_path="";
		String ip_path_FullPath="";
		String ip_path_String="";
		String mac_path="";
		String mac_path_FullPath="";
		String mac_path_String="";
		String hostname_path="";
		String hostname_path_FullPath="";
		String hostname_path_String="";
		String friendly_name_path="";
		String friendly_name_path_FullPath="";
		String friendly_name_path_String="";
		String scope_path="";
		String scope_path_FullPath="";
		String scope_path_String="";
		String reserved_path="";
		String reserved_path_FullPath="";
		String reserved_path_String="";
		String hostNumberOfEntries_path="";
		String hostNumberOfEntries_FullPath="";
		String hostNumberOfEntries_String="";
		int hostNumberOfEntries=getHostNumberOfEntries();
		int nbOfHost=0;
		int index=0;
		int maxHostEntry=-1;
		if(getProperty("MaxNumberOfHostEntry")!=null){
			maxHostEntry=Integer.valueOf(getProperty("MaxNumberOfHostEntry"));
		
		}
		while(nbOfHost<hostNumberOfEntries){
			index++;
			active_path="%LANDevice_instance%.Hosts.Host."+index+".Active";
			active_path_FullPath=resolveFullPath(active_path);
			active_path_String=jmbus.getProperty(active_path_FullPath);
			if(active_path_String!=null){
				nbOfHost++;
				Host aHost=new Host();
				
				interface_path="%LANDevice_instance%.Hosts.Host."+index+".InterfaceType";
				interface_path_FullPath=resolveFullPath(interface_path);
				interface_path_String=jmbus.getProperty(interface_path_FullPath);
				
				ip_path="%LANDevice_instance%.Hosts.Host."+index+".IPAddress";
				mac_path="%LANDevice_instance%.Hosts.Host."+index+".MACAddress";
				hostname_path="%LANDevice_instance%.Hosts.Host."+index+".HostName";
				friendly_name_path="%LANDevice_instance%.Hosts.Host."+index+".X_000E50_UserFriendlyName";
				
				ip_path_FullPath=resolveFullPath(ip_path);
				ip_path_String=jmbus.getProperty(ip_path_FullPath);
				mac_path_FullPath=resolveFullPath(mac_path);
				mac_path_String=jmbus.getProperty(mac_path_FullPath);
				hostname_path_FullPath=resolveFullPath(hostname_path);
				hostname_path_String=jmbus.getProperty(hostname_path_FullPath);
				friendly_name_path_FullPath=resolveFullPath(friendly_name_path);
				friendly_name_path_String=jmbus.getProperty(friendly_name_path_FullPath);
				
				aHost.setIP(ip_path_String);
				aHost.setMAC(mac_path_String);
				aHost.setHostName(hostname_path_String);
				aHost.setUserFriendlyName(friendly_name_path_String);
				// Active "1" is connected; any other answer, such as "0", counts as not connected.
				aHost.setActivationStatus("1".equals(active_path_String)?Host.ActivationStatus.CONNECTED:Host.ActivationStatus.NOT_CONNECTED);
				
				if("USB".equals(interface_path_String)){
					aHost.setInterfaceType(Host.InterfaceType.USB);

					scope_path="%LANDevice_instance%.Hosts.Host."+index+".X_000E50_USBNrOfEntries";
					scope_path_FullPath=resolveFullPath(scope_path);
					scope_path_String=jmbus.getProperty(scope_path_FullPath);
					// Only hosts that answer a USB entry count are probed, and only device index 1
					// of each is read.
					if(scope_path_String!=null){
					
						String device_vendor="X_000E50";
						String device_index="1";
						String manufacturer_path="%LANDevice_instance%.Hosts.Host."+index+"."+device_vendor+"_USB."+device_index+".Manufacturer";
						String manufacturer_path_FullPath=resolveFullPath(manufacturer_path);
						String manufacturer_path_String=jmbus.getProperty(manufacturer_path_FullPath);
						String product_path="%LANDevice_instance%.Hosts.Host."+index+"."+device_vendor+"_USB."+device_index+".Product";
						String product_path_FullPath=resolveFullPath(product_path);
						String product_path_String=jmbus.getProperty(product_path_FullPath);
						String serial_number_path="%LANDevice_instance%.Hosts.Host."+index+"."+device_vendor+"_USB."+device_index+".SerialNumber";
						String serial_number_path_FullPath=resolveFullPath(serial_number_path);
						String serial_number_path_String=jmbus.getProperty(serial_number_path_FullPath);
						// Paths are recorded only for hosts currently active, so an unplugged USB
						// base leaves its keys unset and the DECT getters return null.
						if(aHost.isActive()){
							if(manufacturer_path_String!=null){
								DECT_data_model_keys.setProperty("DECTBaseManufacturer",manufacturer_path_FullPath);
							}
							if(product_path_String!=null){
								DECT_data_model_keys.setProperty("DECTBaseProduct",product_path_FullPath);
							}
							if(serial_number_path_String!=null){
								DECT_data_model_keys.setProperty("DECTBaseSerialNumber",serial_number_path_FullPath);
							}

						}
						
						// A manufacturer containing either of the two listed vendor names gets a
						// fixed friendly name; otherwise the friendly name becomes the product
						// string read again from the bus.
						if(manufacturer_path_String!=null&&(manufacturer_path_String.contains("Thomson")||manufacturer_path_String.contains("Sagem"))){
							aHost.setUserFriendlyName("Livephone");
						}else{
							aHost.setUserFriendlyName(jmbus.getProperty(product_path_FullPath));
						}
					}
				}else if("Ethernet".equals(interface_path_String)){
					aHost.setInterfaceType(Host.InterfaceType.ETHENET);
				}else if("802.11".equals(interface_path_String)){
					aHost.setInterfaceType(Host.InterfaceType.WIFI);
				}
				logger.info(aHost.toString());
				this.hosts.add(aHost);
				
			}
			logger.fine("hostNumberOfEntries = "+hostNumberOfEntries);
			logger.fine("nbHost found = "+nbOfHost);
			logger.fine("iteration = "+index);
			logger.fine("max iteration = "+maxHostEntry);
			// Forcing nbOfHost to the total is the only early exit of this loop.
			if(maxHostEntry!=-1){
				if(maxHostEntry==index){
					nbOfHost=hostNumberOfEntries;
					logger.info("max iteration on host entry ("+maxHostEntry+") reached!");
				}
			}
		}
		this.ethernetHostsIPUptodate=true;
		this.wifiHostsIPUptodate=true;

	}


	
	/**
	 * Scans hosts only if no scan has happened yet, then reads the manufacturer live from the path
	 * the last scan recorded. It returns null when no active USB host exposed one.
	 */
	private String getDECTBaseManufacturer() throws BoxException {
		String DECTBaseManufacturer=null;
		Object oldPathValue=null;
		String keyPath="";
		String logMsg="";
		if(this.hosts==null){
			captureHostsProperties();
		}
		keyPath=DECT_data_model_keys.getProperty("DECTBaseManufacturer");
		if(keyPath!=null){
			String path=resolveFullPath(keyPath);
			String DECTBaseManufacturer_raw_path_string=jmbus.getProperty(path);
			DECTBaseManufacturer=DECTBaseManufacturer_raw_path_string;
		}
		return DECTBaseManufacturer;
	}
	/**
	 * Same lookup as getDECTBaseManufacturer for the product key.
	 */
	private String getDECTBaseProduct() throws BoxException {
		String DECTBaseProduct=null;
		Object oldPathValue=null;
		String keyPath="";
		String logMsg="";
		if(this.hosts==null){
			captureHostsProperties();
		}
		keyPath=DECT_data_model_keys.getProperty("DECTBaseProduct");
		if(keyPath!=null){
			String path=resolveFullPath(keyPath);
			String DECTBaseProduct_raw_path_string=jmbus.getProperty(path);
			DECTBaseProduct=DECTBaseProduct_raw_path_string;
		}

		
		return DECTBaseProduct;
	}

	/**
	 * Same lookup as getDECTBaseManufacturer for the serial number key.
	 */
	private String getDECTBaseSerialNumber() throws BoxException {
		String DECTBaseSerialNumber=null;
		Object oldPathValue=null;
		String keyPath="";
		String logMsg="";
		if(this.hosts==null){
			captureHostsProperties();
		}
		keyPath=DECT_data_model_keys.getProperty("DECTBaseSerialNumber");
		if(keyPath!=null){
			String path=resolveFullPath(keyPath);
			String DECTBaseSerialNumber_raw_path_string=jmbus.getProperty(path);
			DECTBaseSerialNumber=DECTBaseSerialNumber_raw_path_string;
		}
		
		return DECTBaseSerialNumber;
	}
	/**
	 * Reads the Status leaf of the first voice line found by getPathToLine; "Up" gives "OK", and
	 * any other answer, including none, gives "NOK".
	 */
	private String getVoIPStatus() throws BoxException {
		String voIPStatus="NOK";
		Object oldPathValue=null;
		String logMsg="";
		String status_FullPath=getPathToLine()+".Status";
		String status_String=jmbus.getProperty(status_FullPath);
		if("Up".equals(status_String)){
			voIPStatus="OK";
		}
		return voIPStatus;
	}
	/**
	 * Finds the first usable voice line. If at least one profile is reported, it probes
	 * VoiceProfile.1, 2 and so on for a NumberOfLines leaf. Then it probes Line.1, 2 and so on of
	 * that profile for a DirectoryNumber and returns the path with the last segment cut off. Each
	 * probe loop gives up with null after 1001 probes.
	 */
	private String getPathToLine(){
		Object oldPathValue=null;
		String logMsg="";
		String NumberOfEntries_String;
		String voiceProfileNumberOfEntries_path="InternetGatewayDevice.Services.VoiceService.1.VoiceProfileNumberOfEntries";
		int i=-1;
		NumberOfEntries_String=jmbus.getProperty(voiceProfileNumberOfEntries_path);
		if(NumberOfEntries_String==null){
			return null;
		}
		try{
			i=Integer.parseInt(NumberOfEntries_String);
		}catch(NumberFormatException e){
			logger.info(getStackTrace(e));
			return null;
		}
		int maxTry=1000;
		if(i>=1){
			String line_NumberOfEntries_path;
			boolean found=false;
			int profileIterator=0;
			while(!found){
				profileIterator++;
				line_NumberOfEntries_path="InternetGatewayDevice.Services.VoiceService.1.VoiceProfile."+profileIterator+".NumberOfLines";
				NumberOfEntries_String=jmbus.getProperty(line_NumberOfEntries_path);
				if(NumberOfEntries_String!=null){
					found=true;
				}
				if(profileIterator>maxTry){
					return null;
				}
			}
			int j=0;
			try{
				j=Integer.parseInt(NumberOfEntries_String);
			}catch(NumberFormatException e){
				e.printStackTrace(System.out);
				return null;
			}
			if(j>=1){
				String directoryNumber_String;
				boolean foundDirNumber=false;
				int lineIterator=0;
				while(!foundDirNumber){
					lineIterator++;
					String directoryNumber_path="InternetGatewayDevice.Services.VoiceService.1.VoiceProfile."+profileIterator+".Line."+lineIterator+".DirectoryNumber";
					directoryNumber_String=jmbus.getProperty(directoryNumber_path);
					if(directoryNumber_String!=null){
						foundDirNumber=true;
						// Example: "...VoiceProfile.1.Line.2.DirectoryNumber" becomes
						// "...VoiceProfile.1.Line.2", ready for callers to append ".Status" or
						// ".DirectoryNumber".
						int indexOfLastDot=directoryNumber_path.lastIndexOf('.');
						String path=directoryNumber_path.substring(0,indexOfLastDot);
						return path;
					}
					if(lineIterator>maxTry){
						return null;
					}
				}
			}
		}		
		return null;
	}
	/**
	 * Returns the raw Enable value of the first profile answering one. The search starts at
	 * profile index 0 and probes indexes 0 to 1000 at most, and it returns null when the profile
	 * count is missing, non-numeric or below 1.
	 */
	private String getVoIPService() {
		Object oldPathValue=null;
		String logMsg="";
		String NumberOfEntries_String;
		String voiceProfileNumberOfEntries_path="InternetGatewayDevice.Services.VoiceService.1.VoiceProfileNumberOfEntries";
		int i=-1;
		NumberOfEntries_String=jmbus.getProperty( voiceProfileNumberOfEntries_path);
		if(NumberOfEntries_String==null){
			return null;
		}
		try{
			i=Integer.parseInt(NumberOfEntries_String);
		}catch(NumberFormatException e){
			logger.info(getStackTrace(e));
			return null;
		}
		int maxTry=1000;
		if(i>=1){
			String enable_string=null;
			int profileIterator=0;
			while(enable_string==null && profileIterator<=maxTry){
				String enableVoIP_path_FullPath="InternetGatewayDevice.Services.VoiceService.1.VoiceProfile."+profileIterator+".Enable";
				enable_string=jmbus.getProperty(enableVoIP_path_FullPath);
				profileIterator++;
			}
			return enable_string;
		}
		return null;
	}
	/**
	 * Rebuilds a national number from the directory number: "0" plus its last nine characters, so
	 * "33123456789" gives "0123456789". A number shorter than nine characters throws
	 * IndexOutOfBoundsException, which is swallowed and returns null.
	 */
	private String getPhoneNumber() throws BoxException{
		
		String pathToLine=getPathToLine();
		if(pathToLine==null){
			return null;
		}
		String phone_number=null;
		String directoryNumber_path=pathToLine+".DirectoryNumber";
		String directoryNumber_String=jmbus.getProperty(directoryNumber_path);
		try{
			phone_number="0"+directoryNumber_String.substring(directoryNumber_String.length()-9);
		}catch(IndexOutOfBoundsException e){
		}
		return phone_number;
	}

	/**
	 * Re-reads the security level; "WEP" returns the WEP key, and any other level, including none
	 * or null, returns the WPA key.
	 */
	private String getWifiKey() throws BoxException{
		String wifi_key=null;
		String wifiSecuLevel = updateProperty("wifiSecuLevel");
		if("WEP".equals(wifiSecuLevel)){
			wifi_key=updateProperty("wifiWEPKey");
		}else{
			wifi_key=updateProperty("wifiWPAKey");
		}
		return wifi_key;
	}
	/**
	 * "Auto" channel mode, compared ignoring case, is reported as "Auto"; otherwise the current
	 * channel property is re-read and returned.
	 */
	private String getWifiChannel() throws BoxException{
		if("Auto".equalsIgnoreCase(updateProperty("wifiChannelMode"))){
			return "Auto";
		}else{
			return updateProperty("currentWifiChannel");
		}
	}
	/**
	 * Ethernet twin of getWifiConnectedDevicesMacAddress: active ("1") hosts whose InterfaceType
	 * is "Ethernet" contribute their MAC.
	 */
	private String getEthernetConnectedDevicesMacAddress() throws BoxException{
		List ethernet_mac_list=new ArrayList();
		String ethernet_mac_addresses="";
		Object oldPathValue=null;
		String logMsg="";
		String mac_path="";
		String mac_path_FullPath="";
		String mac_path_String="";
		String interface_path="";
		String interface_path_FullPath="";
		String interface_path_String="";
		String active_path="";
		String active_path_FullPath="";
		String active_path_String="";
		String hostNumberOfEntries_path="";
		String hostNumberOfEntries_FullPath="";
		String hostNumberOfEntries_String="";
		int hostNumberOfEntries=getHostNumberOfEntries();
		int maxHostEntry=-1;
		if(getProperty("MaxNumberOfHostEntry")!=null){
			maxHostEntry=Integer.valueOf(getProperty("MaxNumberOfHostEntry"));
		
		}
		int nbOfIteration=0;
		int index=0;
		boolean stop=false;
		while(nbOfIteration<hostNumberOfEntries && !stop){
			index++;
			active_path="%LANDevice_instance%.Hosts.Host."+index+".Active";
			active_path_FullPath=resolveFullPath(active_path);
			active_path_String=jmbus.getProperty(active_path_FullPath);
			if(active_path_String!=null){
				nbOfIteration++;
				if(active_path_String.equals("1")){
					interface_path="%LANDevice_instance%.Hosts.Host."+index+".InterfaceType";
					interface_path_FullPath=resolveFullPath(interface_path);
					interface_path_String=jmbus.getProperty(interface_path_FullPath);
					if(interface_path_String!=null){				
						if(interface_path_String.equals("Ethernet")){
							mac_path="%LANDevice_instance%.Hosts.Host."+index+".MACAddress";
							mac_path_FullPath=resolveFullPath(mac_path);
							mac_path_String=jmbus.getProperty(mac_path_FullPath);
							ethernet_mac_list.add(mac_path_String);
						}
					}
				}
				
			}
			if(maxHostEntry!=-1){
				if(maxHostEntry==index){
					stop=true;
					nbOfIteration=hostNumberOfEntries;
					logger.info("max iteration on host entry!");
				}
			}
		}
		
		StringBuffer local_address_list=new StringBuffer();
		for(int i=0;i<ethernet_mac_list.size()-1;i++){
			local_address_list.append((String)ethernet_mac_list.get(i));
			local_address_list.append(",");
		}
		if(ethernet_mac_list.size()>0){
			local_address_list.append((String)ethernet_mac_list.get(ethernet_mac_list.size()-1));
		}
		ethernet_mac_addresses=local_address_list.toString();
		return  ethernet_mac_addresses;		
	}
	private String getDNS1() throws BoxException {
		String dns1=null;
		String propValue = updateProperty("DNSServers");
		if(propValue!=null){
			dns1=(propValue.indexOf(',') < 0) ? propValue : RegExpUtils.extract("(.*?),.*",propValue,1);
		}
		return dns1;
	}
	/**
	 * Everything after the first comma of DNSServers: "a,b,c" gives "b,c".
	 */
	private String getDNS2() throws BoxException {
		String dns2=null;
		String propValue = updateProperty("DNSServers");
		if(propValue!=null){
			dns2=RegExpUtils.extract(".*?,(.*)",propValue,1);
		}
		return dns2;
	}
	
	/**
	 * Baseline for getReinit; -1 means no reading yet.
	 */
	private int lastTotalReinit=-1;
	/**
	 * Turns the device's cumulative reinit counter into a per-call delta. The first reading sets
	 * the baseline and returns "0", and a reading of 0 re-bases and returns "0". Readings 5, 8, 0,
	 * 2 return "0", "3", "0", "2". A drop to a non-zero value returns a negative delta, for
	 * example 8 then 6 gives "-2", and a non-numeric reading throws NumberFormatException.
	 */
	public String getReinit() throws BoxException {
		String reinitTotal=updateProperty("TotalReinit");
		if(reinitTotal==null){
			return null;
		}else{
			int reinitTotal_int=Integer.parseInt(reinitTotal);
			if(lastTotalReinit==-1){
				lastTotalReinit=reinitTotal_int;
				return "0";
			}else{
				if(reinitTotal_int==0 && lastTotalReinit!=-1){
					lastTotalReinit=reinitTotal_int;
					return "0";
				}
				int reinit=reinitTotal_int-lastTotalReinit;
				lastTotalReinit=reinitTotal_int;
				return ""+reinit;
			}
		}
	}
	/**
	 * Before any read, the firmware check runs and, if the session is not live, checkAuthent must
	 * succeed or BadAuthenticationException is thrown. The optional requestIntervalWait and
	 * timeToReboot constants are applied when numeric and ignored otherwise. Then each enabled
	 * definition with a path, forced value or alias is read, stored and announced to its
	 * listeners.
	 */
	protected void readInformations(ConfigurationProperties configurationProperties,List propertiesDef,boolean removeIfNotFound) throws BoxException{
		String ip=getActualProperty("IP");
		checkFirmwareUpgrading(ip);
		if(isJMbusOK()==false){
			boolean authOK=checkAuthent(ip, getActualProperty("LOGIN"), getActualProperty("PASSWORD"));
			if(!authOK){
				throw new BadAuthenticationException("Authentication failed (401). Check login and password");
			}
		}
		String waitStr=getConstantConfigurationPropertyValue(configurationProperties, "requestIntervalWait");
		if(waitStr!=null){
			try{
				requestIntervalWait=Integer.parseInt(waitStr);
			}catch(NumberFormatException e){}
		}
		String timeToReboot=getConstantConfigurationPropertyValue(configurationProperties, "timeToReboot");
		if(timeToReboot!=null){
			try{
				this.timeToReboot=Integer.parseInt(timeToReboot);
			}catch(NumberFormatException e){}
		}
		for ( Iterator it=propertiesDef.iterator();it.hasNext();){
			ConfigurationProperty propDef=(ConfigurationProperty)it.next();
			if(propDef.isDisabled()){
				continue;
			}
			String name=propDef.getName();
			String html_data=propDef.getFullPath();
			String forcedValue=propDef.getForcedValue();
			String aliasOf=propDef.getAliasOf();
			// Definitions with none of path, forced value or alias are skipped, so their stored
			// values are left untouched.
			if(html_data!=null||forcedValue!=null||aliasOf!=null){
				String old_value=properties.getProperty(name);
				String value=null;
				try{
					value=readInformation(configurationProperties, propDef);
				}catch(UnreachableBoxException e){
					if(!"communication failed".equalsIgnoreCase(e.getMessage())){
						throw e;
					}
					// single retry after re-authenticating the mbus session
					if(!isJMbusOK()){
						boolean authOK=checkAuthent(ip, getActualProperty("LOGIN"), getActualProperty("PASSWORD"));
						if(!authOK){
							throw new BadAuthenticationException("Authentication failed (401). Check login and password");
						}
					}
					value=readInformation(configurationProperties, propDef);
				}
				
				if(value==null){
					// A null value clears the stored property and notifies listeners only when
					// removeIfNotFound is set; otherwise the old value stays. Listeners receive name, new value and
					// old value in that order.
					if(removeIfNotFound){
						properties.remove(name);
						List listeners=(List)propertyListeners.get(name);
						if(listeners!=null){
							for(Iterator l_it=listeners.iterator();l_it.hasNext();){
								IPropertyValueChangeListener listener=(IPropertyValueChangeListener)l_it.next();
								listener.propertyChange(name,null, old_value);
							}
						}
					}
					if(propDef.isMandatory()){
					}

				}else{
					properties.setProperty(name,value);
					// Listeners fire only on a changed value; a first non-null value also fires,
					// because old_value is null then.
					if(!value.equals(old_value)){
						List listeners=(List)propertyListeners.get(name);
						if(listeners!=null){
							for(Iterator l_it=listeners.iterator();l_it.hasNext();){
								IPropertyValueChangeListener listener=(IPropertyValueChangeListener)l_it.next();
								listener.propertyChange(name, value, old_value);
							}
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Looks up a configured parameter by name and resolves its full path, following aliasOf
	 * recursively when the path resolves to null; an unknown name gives null.
	 */
	protected String getResolvedFullPath(String parameter) throws BoxException{
		String path=null;
		ConfigurationProperty param=configurationProperties.getConfigurationPropertyByName(parameter);
		if(param!=null){
			path=resolveFullPath(param.getFullPath());
			if(path==null){
				if(param.getAliasOf()!=null){
					path=getResolvedFullPath(param.getAliasOf());
				}
			}
		}
		return path;
	}
	
	/**
	 * Clears the host cache so the next host getter rescans, and ends the static session, which
	 * affects every instance.
	 */
	public void disconnect() throws BoxException{
		super.disconnect();
		this.hosts=null;
		endJMbus();
	}
	
    protected void finalize() throws Throwable
    {
    	super.finalize();
    }

	/**
	 * Resets through the bus path; resetCMAPI also disconnects afterwards.
	 */
	public boolean reset() throws BoxException{
		return resetCMAPI();
	}

	/**
	 * Polls until the connection comes up or time_out milliseconds pass. A PPPSession other than
	 * "0" returns true at once. With "0" on a synchronized line, a disabled internet service is
	 * enabled, an authentication failure throws BadInternetAccountException, and otherwise the
	 * method waits and polls again. On an unsynchronized line it waits only while the line is
	 * initializing or establishing the link, and returns false otherwise. Interruption returns
	 * false.
	 */
	public boolean waitForInternetConnection(int time_out) throws BoxException{

		long startTime=System.currentTimeMillis();
		String statusDADSL=null;
		String connection_state=null;
		String PPPSession=null;
		boolean seems_ready=false;
		try{
			do{
				seems_ready=false;
				
				List keys=new ArrayList();
				
				keys.add("PPPSession");
				keys.add("StatusADSLSynchro");
				keys.add("Connection_State");
				keys.add("LastConnectionError");
				updateProperties(keys);
				PPPSession=getProperty("PPPSession");
				statusDADSL=getProperty("StatusADSLSynchro");
				connection_state=getProperty("Connection_State");
				String lastError=getProperty("LastConnectionError");

				if(PPPSession.equals("0")){
					if(isSynchronized()){
						if(updateProperty("InternetService").equals("NOK")){
							seems_ready=setEnabledInternet(true);
							if(seems_ready==false){
								return false;
							}
							waitABit(30, true);
						}else{
							if(!"ERROR_AUTHENTICATION_FAILURE".equals(lastError)){
								waitABit(5, true);
								seems_ready=true;
							}else{
								throw new BadInternetAccountException("Bad internet account detected. Check Internet username and password");
							}
						}
					}else{
						if("Initializing".equals(statusDADSL)||"EstablishingLink".equals(statusDADSL)){
							waitABit(10, true);
							seems_ready=true;
						}else{
							return false;
						}
						
					}
				}else{
					return true;
				}
			}while(seems_ready&&((System.currentTimeMillis()-startTime)<=time_out));
			
			// Reached only when the loop ran past time_out while still waiting; the message
			// reports the last ADSL and connection states seen.
			String message="Timeout while waiting for connexion. " +
			"Possible reasons:\n" +
			"- Need to wait more than "+time_out+" ms\n" +
			"- Bad login/password\n"+
			"- StatusADSLSynchro="+statusDADSL+"\n"+
			"- Connection_State="+connection_state;
			throw new TimeOutException(message);
		}catch(InterruptedException e){
			return false;
		}
		
	}
	
	/**
	 * Writes the internet account username and password. An empty login becomes "connector". For
	 * country "fr", the default, a fixed prefix is added unless already present, so "bob" and
	 * "adsl@adsl" both gain it once and an already prefixed login is unchanged. Both writes are
	 * attempted and the result is true only if both succeed.
	 */
	public boolean setInternetAccount(String login, String password) throws BoxException{
		checkFirmwareUpgrading(getActualProperty("IP"));
		if(login.length()==0){
			login="connector";
		}
		String country=getProperty("country","fr");
		if("fr".equalsIgnoreCase(country)){
			if(!login.startsWith("fti/")&&!"adsl@adsl".equals(login)){
				login="fti/"+login;
			}
			if("adsl@adsl".equals(login)){
				login="fti/adsl@adsl";
			}
		}
		String username_full_path=getResolvedFullPath("Username");
		boolean login_ok=jmbus.setProperty(username_full_path, login);
	
		String password_full_path=getResolvedFullPath("Password");
		boolean password_ok=jmbus.setProperty(password_full_path, password);
		return login_ok&password_ok;
	}
	
	/**
	 * Runs the firmware check, then hands the work to the superclass's shared set-and-wait logic.
	 */
	public boolean setInternetAccountAndWaitForConnexion(String login, String password,int timeOutMS) throws BoxException{
		checkFirmwareUpgrading(getActualProperty("IP"));
		return super._setInternetAccountAndWaitForConnexion(login,password,timeOutMS);
	}
	/**
	 * Writes "1" or "0" to the wifiService path; unlike setEnabledDHCPServer it does not call
	 * saveInFlash.
	 */
	public boolean setEnabledWifi(boolean enabled) throws BoxException{
		checkFirmwareUpgrading(getActualProperty("IP"));
		String new_value="0";
		if(enabled){
			new_value="1";
		}
		String webpage_full_path=getResolvedFullPath("wifiService");
		boolean status=jmbus.setProperty(webpage_full_path, new_value);
		return status;	
	}
	public boolean setEnabledWifiSSIDBroadcast(boolean enabled) throws BoxException{
		checkFirmwareUpgrading(getActualProperty("IP"));
		String new_value="0";
		if(enabled){
			new_value="1";
		}
		String webpage_full_path=getResolvedFullPath("wifiSSIDBroadcast");
		boolean status=jmbus.setProperty(webpage_full_path, new_value);
		return status;	
	}
	/**
	 * The && means saveInFlash is attempted only when the DHCP write itself succeeded.
	 */
	public boolean setEnabledDHCPServer(boolean enabled) throws BoxException{
		checkFirmwareUpgrading(getActualProperty("IP"));
		String new_value="0";
		if(enabled){
			new_value="1";
		}
		String webpage_full_path=getResolvedFullPath("DHCPServerStatus");
		boolean status=jmbus.setProperty(webpage_full_path, new_value) && saveInFlash();
		return status;		
	}

	
	/**
	 * Applies each WiFi setting in a fixed order: SSID, level, security parameter, key, channel,
	 * mode, then on/off. The &= runs every setter even after a failure, and the result is false if
	 * any failed. Numeric codes follow the setters' own tables.
	 */
	public boolean setWifiParameters(String ssid, int level, String key, int secuParam, int channel, int mode, boolean channelModeAuto, String macAuthentificationAdresses, boolean enable) throws BoxException{
		checkFirmwareUpgrading(getActualProperty("IP"));
		boolean allSucceed=true;
		allSucceed&=setWifiSSID(ssid);
		allSucceed&=setWifiLevel(level);
		allSucceed&=setWifiSecuParam(secuParam);
		allSucceed&=setWifiKey(key);
		allSucceed&=setWifiChannel(channel);
		allSucceed&= setWifiMode(mode);
		allSucceed&=setEnabledWifi(enable);
		return allSucceed;
	}
	

	/**
	 * String-driven WiFi setup. A null argument skips that setting, and an unsupported value is
	 * logged and marks failure while the remaining settings still run. 100 ms pauses separate the
	 * steps, and saveInFlash is attempted at the end whatever happened before.
	 */
	public boolean setWiFiParameters(String newWiFiState, String newWiFiSSID, String newWiFiSSIDBroadcast, String newWiFiMode, String newWiFiSecuLevel, String newWiFiEncryptionMode, String newWiFiKey, String newWiFiChannel, String newWiFiMacAddress, String newWiFiMacFilterMode) throws BoxException {
		boolean allOK = true;
		int pause = 100;
		
		if(newWiFiState != null){
			if (newWiFiState.equals("OK")){
				allOK= allOK & setEnabledWifi(true);
			}else if (newWiFiState.equals("NOK")){
				allOK= allOK & setEnabledWifi(false);
			}else{
				logger.info("No way to configure WiFi state to "+newWiFiState);
				logger.info("newWiFiState parameters should be equals to \"OK\" or \"NOK\" but not to :\""+newWiFiState+"\"");
				allOK= allOK & false;
			}
		}
		try {
			Thread.sleep(pause);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		if(newWiFiSSID != null){
			allOK = allOK & setWifiSSID(newWiFiSSID);
		}
		try {
			Thread.sleep(pause);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// SSID broadcast cannot be written here; a request succeeds only if it already equals the
		// stored wifiSSIDBroadcast value.
		if(newWiFiSSIDBroadcast!=null){
			if (!newWiFiSSIDBroadcast.equals(getProperty("wifiSSIDBroadcast"))){
				logger.info("No way to configure WiFi SSID broadcast. Always OK");
				allOK= allOK & false;
			}
		}
		try {
			Thread.sleep(pause);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		int wiFiMode = 0;
		if(newWiFiMode != null ){
			// Maps "b", "g" and "b+g" to 0, 1 and 2, which setWifiMode turns back into the same
			// strings.
			if (newWiFiMode.trim().equals("b")||newWiFiMode.trim().equals("g")||newWiFiMode.trim().equals("b+g") ){
			 	if (newWiFiMode.trim().equals("b")) wiFiMode=0;
				else if (newWiFiMode.trim().equals("g")) wiFiMode=1;
				else if (newWiFiMode.trim().equals("b+g")) wiFiMode=2;
			 	allOK= allOK & setWifiMode(wiFiMode);
			}else{
				logger.info("No way to configure WiFi Mode to "+newWiFiMode);
				logger.info("newWiFiMode parameters should be equals to \"g\"; \"b\" or \"b+g\" but not to :\""+newWiFiMode+"\"");
				allOK= allOK & false;
			}
		}
		try {
			Thread.sleep(pause);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		int secuLevel = 0;
		if(newWiFiSecuLevel != null){
			// Maps WEP, WPA, WPA2 and NONE to 1, 3, 4 and 0, which setWifiLevel writes as "Basic",
			// "WPA", "11i" and "None".
			if (newWiFiSecuLevel.trim().equals("WEP")||newWiFiSecuLevel.trim().equals("WPA")||newWiFiSecuLevel.trim().equals("WPA2")||newWiFiSecuLevel.trim().equals("NONE")){
			 	if (newWiFiSecuLevel.trim().equals("WEP")) secuLevel=1;
				else if (newWiFiSecuLevel.trim().equals("WPA")) secuLevel=3;
				else if (newWiFiSecuLevel.trim().equals("WPA2")) secuLevel=4;
				else if (newWiFiSecuLevel.trim().equals("NONE")) secuLevel=0;
				
			 	allOK= allOK & setWifiLevel(secuLevel);
			}else{
				logger.info("No way to configure WiFi secu level to "+newWiFiSecuLevel);
				logger.info("newWiFiSecuLevel parameters should be equals to \"WEP\"; \"WPA\" or \"NONE\" but not to :\""+newWiFiSecuLevel+"\"");
				allOK= allOK & false;
			}
		}
		try {
			Thread.sleep(pause);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		
		int securityParameters = 0;
		if(newWiFiEncryptionMode != null){
			String possibleWiFiEncryption = "";
			if ("NONE".equals(newWiFiSecuLevel)) possibleWiFiEncryption="NONE";
			if ("WEP".equals(newWiFiSecuLevel)) possibleWiFiEncryption="128";
			if ("WPA".equals(newWiFiSecuLevel)) possibleWiFiEncryption="TKIP,AES";
			if ("WPA2".equals(newWiFiSecuLevel)) possibleWiFiEncryption="AES";
			
			// The allowed modes for the requested level form a comma list checked by substring
			// containment: WPA allows "TKIP" or "AES", WEP only "128". A null level leaves the
			// list empty, so any non-empty mode fails.
			if(possibleWiFiEncryption.indexOf(newWiFiEncryptionMode)==-1){
				logger.info("No way to configure WiFi secu level to "+newWiFiSecuLevel+ " and newWiFiEncryptionMode to "+newWiFiEncryptionMode);
				logger.info("newWiFiEncryptionMode parameters should be one of "+possibleWiFiEncryption+" for newWiFiSecuLevel "+newWiFiSecuLevel);
				allOK= allOK & false;
			}else{
			 	// Example: WPA with "AES" gives 7, which setWifiSecuParam writes as "AES"; WEP
			 	// with "128" gives 1, for which setWifiSecuParam writes nothing and reports
			 	// success.
			 	if (newWiFiEncryptionMode.trim().equals("NONE")) securityParameters = 0;
				else if (newWiFiEncryptionMode.trim().equals("128")) securityParameters = 1;
				else if (newWiFiEncryptionMode.trim().equals("64")) securityParameters = 0;
				else if (newWiFiEncryptionMode.trim().equals("TKIP")) securityParameters = 6;
				else if (newWiFiEncryptionMode.trim().equals("AUTO")) securityParameters = 5;
				else if (newWiFiEncryptionMode.trim().equals("AES")) securityParameters = 7;
				
			 	allOK= allOK & setWifiSecuParam(securityParameters);
			}
		}
		try {
			Thread.sleep(pause);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		if(newWiFiKey != null){
			int nbLettersDigitsKey = newWiFiKey.length();
			// A WEP key is accepted only when it is 26 characters long and the mode is "128"; keys
			// for other levels are written unchecked.
			if ("WEP".equals(newWiFiSecuLevel) ){
				if (nbLettersDigitsKey==26 && "128".equals(newWiFiEncryptionMode)){
				 	allOK= allOK & setWifiKey(newWiFiKey);
				}else{
					logger.info("No way to configure WiFi key to "+newWiFiKey+" ("+nbLettersDigitsKey+" digits) with newWiFiEncryptionMode to "+newWiFiEncryptionMode);
					allOK= allOK & false;
				}
			}else{
				allOK= allOK & setWifiKey(newWiFiKey);
			}
		}
		try {
			Thread.sleep(pause);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		int wiFiChannel = 0;
		if(newWiFiChannel != null){
			if("Auto".equalsIgnoreCase(newWiFiChannel)){
				allOK= allOK & setEnableWiFiChannelModeAuto(true);
			}else{
				// A non-numeric channel other than "Auto" throws NumberFormatException out of this
				// method, so the MAC settings and the final flash save are not reached.
				allOK= allOK & setWifiChannel(Integer.parseInt(newWiFiChannel));
			}
		}
		
		int macFilterMode = 0;
		if(newWiFiMacFilterMode != null){
			// MAC filtering cannot be configured here; only "OFF" is accepted, and any other value
			// is a failure.
			if( !newWiFiMacFilterMode.equals("OFF")){
				logger.info("No way to configure WiFi Mac Filter: only OFF supported");
				allOK= allOK & false;
			}
		}
		try {
			Thread.sleep(pause);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		// Adding or removing MAC addresses is not supported; only null or "None" leave the result
		// unaffected.
		if(newWiFiMacAddress != null){
			if (newWiFiMacAddress != null && !"None".equals(newWiFiMacAddress))	{
				logger.info("No way to add/rem MAC address");
				allOK= allOK & false;
			}
		}
		try {
			Thread.sleep(pause);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		allOK= allOK & saveInFlash();
		return allOK;
	}
	
	
	/**
	 * Enabling writes "1" and disabling writes "-1", not "0", and the write is followed by
	 * saveInFlash only if it succeeded.
	 */
	public boolean setEnabledTV(boolean enabled) throws BoxException {
		checkFirmwareUpgrading(getActualProperty("IP"));
		String new_value="-1";
		if(enabled){
			new_value="1";
		}	
		String webpage_full_path=getResolvedFullPath("TVService");
		boolean status=jmbus.setProperty(webpage_full_path, new_value) && saveInFlash();
		return status;
	}
	/**
	 * Same "1"/"-1" encoding as setEnabledTV, but without a flash save.
	 */
	public boolean setEnabledVisio(boolean enabled) throws BoxException{
		checkFirmwareUpgrading(getActualProperty("IP"));
		String new_value="-1";
		if(enabled){
			new_value="1";
		}
		String webpage_full_path=getResolvedFullPath("VisioService");
		boolean status=jmbus.setProperty(webpage_full_path, new_value);
		return status;
	}
	/**
	 * Writes "1" to the Reboot path and then disconnects whatever the write returned, so the
	 * shared session and host cache are gone when this returns.
	 */
	public boolean reboot() throws BoxException{
		String reboot_full_path=getResolvedFullPath("Reboot");
		boolean status=jmbus.setProperty(reboot_full_path, "1");
		disconnect();
		return status;
	 }

	/**
	 * Flash saving goes through the bus variant; saveInFlashHTTP is the page-based alternative.
	 */
	public boolean saveInFlash() throws BoxException{
		return saveInFlashCMAPI();
	}
	
	/**
	 * Firmware upgrade goes through the HTTP page, not the bus variant upgradeFirmwareCMAPI.
	 */
	public boolean upgradeFirmware() throws BoxException {
		return upgradeFirmwareHTTP();
	}
	
	/**
	 * Writes "1" or "0" to the InternetService path; waitForInternetConnection relies on this to
	 * switch a disabled service on.
	 */
	public boolean setEnabledInternet(boolean enabled)  throws BoxException{
		checkFirmwareUpgrading(getActualProperty("IP"));
		String new_value="0";
		if(enabled){
			new_value="1";
		}
		String propertyFullPath=getResolvedFullPath("InternetService");
		boolean status=jmbus.setProperty(propertyFullPath, new_value);
		return status;
		
	}

	
	/**
	 * HTTP variant of the flash save. It logs in, posts the save form with the session id
	 * substituted into the URL, and counts success only when a fresh read of SavedInFlash returns
	 * "OK".
	 */
	private boolean saveInFlashHTTP() throws BoxException{
		if(!checkAuthentHTTP()){
			return false;
		}		
		String epage_name = "hnm/standard/rs/html/internetconfig.html?SID=%session_id%&frm_action=saveform";
		epage_name = epage_name.replaceAll("%session_id%", getParameters().getProperty("session_id"));
		
		String eip=getActualProperty("IP");
		String apage="http://"+eip+"/"+epage_name;
		sendPOSTRequest(apage,null,false);
		if("OK".equals(updateProperty("SavedInFlash"))){
			return true;
		}else{
			return false;
		}
		
	}
	
	/**
	 * Bus variant of the flash save: writes "1" to the SaveInFlash path after the firmware check.
	 */
	private boolean saveInFlashCMAPI() throws BoxException{ 
		checkFirmwareUpgrading(getActualProperty("IP"));
		String propertyFullPath=getResolvedFullPath("SaveInFlash");
		boolean status=jmbus.setProperty(propertyFullPath, "1");
		return status;
	}
	
	/**
	 * Bus variant of the upgrade: writes "1" to the UpgradeFirmware path after the firmware check.
	 */
	private boolean upgradeFirmwareCMAPI() throws BoxException{
		checkFirmwareUpgrading(getActualProperty("IP"));
		String propertyFullPath=getResolvedFullPath("UpgradeFirmware");
		boolean status=jmbus.setProperty(propertyFullPath, "1");
		return status;
		
	}
	/**
	 * Logs in over HTTP and posts the firmware search request; success means the request was sent,
	 * since the reply is not inspected.
	 */
	private boolean upgradeFirmwareHTTP() throws BoxException{
		String eip = getActualProperty("IP");
		if(!checkAuthentHTTP()){
			return false;
		}
		String page_name = "hnm/standard/rs/html/firmwareupdate.html?SID=%session_id%&frm_action=search_now";
		page_name = page_name.replaceAll("%session_id%", getParameters().getProperty("session_id"));
		String apage="http://"+eip+"/"+page_name;
		sendPOSTRequest(apage,null,false);
		return true;	
	}

	
	/**
	 * Writes the SSID text unchanged to the wifiSSID path.
	 */
	protected boolean setWifiSSID(String ssid) throws BoxException{
		String propertyFullPath=getResolvedFullPath("wifiSSID");
		boolean status=jmbus.setProperty(propertyFullPath, ssid);
		return status;
	}
	/**
	 * Level codes map to device strings: 0 is "None", 1 is "Basic", 4 is "11i", and 2, 3 or any
	 * other code is "WPA".
	 */
	protected boolean setWifiLevel(int level) throws BoxException{
		String level_field="None";
		if(level==0){
			level_field="None";
		}else if(level==2){
			level_field="WPA";
		}else if(level==1){
			level_field="Basic";
		}else if(level==3){
			level_field="WPA";
		}else if(level==4){
			level_field="11i";
		}else{
			level_field="WPA";
		}
		String propertyFullPath=getResolvedFullPath("wifiLevel");
		boolean status=jmbus.setProperty(propertyFullPath, level_field);
		
		return status;
	}
	/**
	 * The same key is written to both the WEP and the WPA key paths, each write followed by a 1 s
	 * pause, so getWifiKey returns it whichever level is active. The result is true only if both
	 * writes succeed.
	 */
	protected boolean setWifiKey(String key) throws BoxException{
		boolean status=true;
		Object oldPathValue=null;
		String logMsg="";
		String propertyFullPath=getResolvedFullPath("wifiWEPKey");
		status=status&jmbus.setProperty(propertyFullPath, key);
		try{
			Thread.sleep(1000);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		 propertyFullPath=getResolvedFullPath("wifiWPAKey");
		status=status&jmbus.setProperty(propertyFullPath, key);
		try{
			Thread.sleep(1000);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		return status;
	}
	/**
	 * Writes "Auto" or "Manual" to the wifiChannelMode path; BoxExceptions from the path lookup
	 * pass through undeclared, being unchecked.
	 */
	protected boolean setEnableWiFiChannelModeAuto(boolean auto){
		String auto_value="Manual";
		if(auto){
			auto_value="Auto";
		}
		String propertyFullPath=getResolvedFullPath("wifiChannelMode");
		boolean status=jmbus.setProperty(propertyFullPath, auto_value);
		return status;
	}
	/**
	 * Switches to manual mode first and waits 5 s before writing the channel number as text. The
	 * returned status reflects only the channel write.
	 */
	protected boolean setWifiChannel(int channel) throws BoxException{
		boolean status=true;
		setEnableWiFiChannelModeAuto(false);
		try{
			Thread.sleep(5000);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		String propertyFullPath=getResolvedFullPath("currentWifiChannel");
		status=status&jmbus.setProperty(propertyFullPath, channel+"");
		return status;
		
	}
	/**
	 * Mode codes map to strings: 0 is "b", 1 is "g", and 2 or any other code is "b+g".
	 */
	protected boolean setWifiMode(int mode) throws BoxException{
		String mode_string="b+g";
		if(mode==2){
			mode_string="b+g";
		}else if(mode==0){
			mode_string="b";
		}else if(mode==1){
			mode_string="g";
		}else{
			mode_string="b+g";
		}
		String propertyFullPath=getResolvedFullPath("wifiMode");
		boolean status=jmbus.setProperty(propertyFullPath, mode_string);
		return status;
	}
	/**
	 * Codes 0 and 1 write nothing and return true. 7 writes "AES" to the WPA encryption path, and
	 * 6 or any other code, such as 5 for AUTO, writes "TKIPEncryption".
	 */
	protected boolean setWifiSecuParam(int param) throws BoxException{
		String param_string="";
		if(param==1||param==0){
		}else{
			if(param==6){
				param_string="TKIPEncryption";
			}else if(param==7){
				param_string="AES";
			}else{
				param_string="TKIPEncryption";
			}
			String propertyFullPath=getResolvedFullPath("wifiWPAEncryption");
			boolean status=jmbus.setProperty(propertyFullPath, param_string);
			return status;
		}
		return true;
	}
	

	
	/**
	 * Writes "1" to the Reset path and then disconnects whatever the write returned.
	 */
	private boolean resetCMAPI() throws BoxException{
		checkFirmwareUpgrading(getActualProperty("IP"));
		String propertyFullPath=getResolvedFullPath("Reset");
		boolean status=jmbus.setProperty(propertyFullPath, "1");
		disconnect();
		return status;
	}
	/**
	 * HTTP variant of the reset: logs in, posts the reboot form with the session id, disconnects,
	 * and reports success when the reply contains "startRebootSequence".
	 */
	private boolean resetHTTP() throws BoxException{
		String eip=getActualProperty("IP");
		if(!checkAuthentHTTP()){
			return false;
		}
		
		String epage_name="hnm/standard/rs/html/reboot.html?SID=%session_id%&frm_reboot=Yes";
		epage_name=epage_name.replaceAll("%session_id%", getParameters().getProperty("session_id"));
		
		String apage="http://"+eip+"/"+epage_name;
		String html=sendPOSTRequest(apage,null,false);
		disconnect();
		return html.indexOf("startRebootSequence")>-1;
	}
	
	/**
	 * Scans port mapping entries 0 to 254 of the first WAN PPP connection for the description
	 * "DMZ_GUI" and returns that entry's InternalClient address.
	 */
	private String getDMZ_IP() throws BoxException {
		String DMZ_IP=null;
		Object oldPathValue=null;
		String logMsg="";
		int i=0;
		boolean found=false;
		int max=255;
		String base_data_model_path="InternetGatewayDevice.WANDevice.1.WANConnectionDevice.1.WANPPPConnection.1.PortMapping.";
		String description_path_FullPath="";
		String dmz_name="DMZ_GUI";
		String data_model_path_FullPath="";
		String port_mapping_description_path_suffix=".PortMappingDescription";
		String port_mapping_internal_client_address_path_suffix=".InternalClient";
		while(i<max && !found){
			description_path_FullPath=base_data_model_path+i+port_mapping_description_path_suffix;
			logger.finer("get data at path = "+description_path_FullPath);
			DMZ_IP=jmbus.getProperty(description_path_FullPath);
			if(dmz_name.equals(DMZ_IP)){
				logger.finer("get data at path = "+description_path_FullPath);
				data_model_path_FullPath=base_data_model_path+i+port_mapping_internal_client_address_path_suffix;
				DMZ_IP=jmbus.getProperty(data_model_path_FullPath);
				found=true;
			}
			i++;
		}
		return DMZ_IP;
	}

	public String getNatPatRules() {
		String baseData_Model_Path="InternetGatewayDevice.Services.X_000E50_NATApplicationList.Application.";
		StringBuffer tempNatPatRules;
		int index=0;
		int maxAddress=255;
		boolean connectedStopCount=false;
		tempNatPatRules= new StringBuffer();
		String baseIPv4AddressSuffix=".HostIPAddress";
		String rulesSuffix=".RuleNumberOfEntries";
		String nameSuffix=".Name";
		String firstSuffix=".ExternalPort";
		String secondSuffix=".ExternalPortRangeEnd";
		String thirdSuffix=".InternalPort";
		String fourthSuffix=".Protocol";
		String countIPClientPath;
		String countIPClientPathString;
		String countModulePathString;
		String countExternalRangeEndPathString;
		String countInternalPortPathString;
		String countProtocolPathString;
		String countModulePath;
		String countExternalRangeEndPath;
		String countInternalPortPath;
		String countProtocolPath;
		String countNameIPClientPath;
		String countNameIPClientPathString;
		String countNumOfPatRulesPath;
		String countNumOfPatRulesPathString;
		int numOfPatRules;

		connectedStopCount=false;
		while(!connectedStopCount && (index<maxAddress)){
			countIPClientPath=baseData_Model_Path+index+baseIPv4AddressSuffix;
			countIPClientPathString=jmbus.getProperty(countIPClientPath);
			countNameIPClientPath=baseData_Model_Path+index+nameSuffix;
			countNameIPClientPathString=jmbus.getProperty(countNameIPClientPath);
			countNumOfPatRulesPath=baseData_Model_Path+index+rulesSuffix;
			countNumOfPatRulesPathString=jmbus.getProperty(countNumOfPatRulesPath);
			if(countNumOfPatRulesPathString!=null&&!"0.0.0.0".equals(countIPClientPathString)){
				numOfPatRules=Integer.valueOf(countNumOfPatRulesPathString);
				for(int jcounter=1;jcounter<numOfPatRules+1;jcounter++){
					tempNatPatRules.append(countNameIPClientPathString+";");
					tempNatPatRules.append(countIPClientPathString+";");
					countModulePath=baseData_Model_Path+index+".Rule."+jcounter+firstSuffix;
					countModulePathString=jmbus.getProperty(countModulePath);
					tempNatPatRules.append(countModulePathString+";");
					countExternalRangeEndPath=baseData_Model_Path+index+".Rule."+jcounter+secondSuffix;
					countExternalRangeEndPathString=jmbus.getProperty(countExternalRangeEndPath);
					tempNatPatRules.append(countExternalRangeEndPathString+";");
					countInternalPortPath=baseData_Model_Path+index+".Rule."+jcounter+thirdSuffix;
					countInternalPortPathString=jmbus.getProperty(countInternalPortPath);
					tempNatPatRules.append(countInternalPortPathString+";");
					countProtocolPath=baseData_Model_Path+index+".Rule."+jcounter+fourthSuffix;
					countProtocolPathString=jmbus.getProperty(countProtocolPath);
					tempNatPatRules.append(countProtocolPathString+";");		
					tempNatPatRules.append("\n");
				}
				
				connectedStopCount=false;					
			}
			else{
				connectedStopCount=false;
			}
			index=index+1;
		}
		return tempNatPatRules.toString();
	}	

	/**
	 * Makes the file name absolute and asks the bus library to write the whole data model there;
	 * the method reports true without checking the outcome.
	 */
	public boolean getDataDumpTree(String logfilename){
    	int runNumber=0;
    	File file=new File(logfilename);
    	logfilename=file.getAbsolutePath();
    	jmbus.getDataModel(logfilename);
		
		return true;		
	}
	
	/**
	 * Reads the LANConnection leaf as a path prefix and its HostNumberOfEntries count, then probes
	 * the Active leaf of Host.1, Host.2 and so on. The result is true when as many hosts answered
	 * as were reported. The index is capped by MaxNumberOfHostEntry or 255, and since the check
	 * runs before the increment, up to cap+1 indexes are probed.
	 */
	public boolean checkNumberOfHost() throws BoxException {
		boolean allAreThere = false;
		Object oldPathValue=null;
		String logMsg="";
		String resultFullPath="";
		String resultString="";
		String resultString2="";
		int i=0;
		boolean connected=false;
		int max=255;
		String base_data_model_path="InternetGatewayDevice.Services.X_000E50_Internet.LANConnection";
		String data_model_path_suffix="";
		String data_model_path_prefix="";
		String hostNumberOfEntries_path_FullPath="";
		String hostNumberOfEntries_path_String="";
		String hostNumberOfEntries_suffix=".Hosts.HostNumberOfEntries";
		String hostNumberOfEntries_prefix=".Hosts.Host.";
		String active_suffix=".Active";
		String data_model_path_FullPath="";
		String data_model_path_String;
		resultFullPath=jmbus.getProperty(base_data_model_path);
		hostNumberOfEntries_path_FullPath=resultFullPath+hostNumberOfEntries_suffix;
		hostNumberOfEntries_path_String=jmbus.getProperty(hostNumberOfEntries_path_FullPath);
		int nbHostNumberOfEntries=Integer.valueOf(hostNumberOfEntries_path_String);
		i=0;
		int nbHostFound=0;
		int maxHostEntry=255;
		if(getProperty("MaxNumberOfHostEntry")!=null){
			maxHostEntry=Integer.valueOf(getProperty("MaxNumberOfHostEntry"));
		
		}
		while(nbHostFound<nbHostNumberOfEntries && i<=maxHostEntry){
			i++;
			data_model_path_prefix=resultFullPath+hostNumberOfEntries_prefix+i;
			data_model_path_FullPath=data_model_path_prefix+active_suffix;
			data_model_path_String=jmbus.getProperty(data_model_path_FullPath);
			if(data_model_path_String!=null){
				nbHostFound++;
			}
			logger.info("hostNumberOfEntries = "+nbHostNumberOfEntries);
			logger.info("nbHost found = "+nbHostFound);
			logger.info("iteration = "+i);
			logger.info("max iteration = "+maxHostEntry);
			if(maxHostEntry==i){
				logger.info("max iteration on host entry ("+maxHostEntry+") reached!");
			}
		}
		
		if(nbHostFound==nbHostNumberOfEntries){
			allAreThere = true;
		}
		return allAreThere;
	}

	/**
	 * Dumps the data model to "checkPathDataDump" in the working directory and loads it back
	 * through a dump reader. Every property value containing a dot is treated as a path and asked
	 * for a subtree of depth 6, and any path with no subtree makes the result false. The dump
	 * reader is ended and the file deleted before returning.
	 */
	public boolean checkPathEntryInDataModel() throws BoxException {
		boolean allAreThere = true;
		boolean isPath = false;
		Object oldPathValue=null;
		String logMsg="";
		String resultFullPath="";
		String resultString="";
		String resultString2="";
		String dumpFileName = "checkPathDataDump";
    	
		getDataDumpTree(dumpFileName);
		JMbusMiniLiveBoxDump miniLiveboxDump =new JMbusMiniLiveBoxDump();
		miniLiveboxDump.init(dumpFileName,null);

		Iterator it = miniLiveboxDump.getProperties().entrySet().iterator();

		while(it.hasNext()){
			Map.Entry entry = (Map.Entry)it.next();
			if(entry.getValue().toString().contains(".")){
				String subTree = miniLiveboxDump.getSubTree(entry.getValue().toString(),6);
				if(subTree==null){
					logger.info("Entry: "+entry.getValue().toString()+" doesn't exist on data model.");
					allAreThere = false;
				}else{
					logger.info("Entry: "+entry.getValue().toString()+" give the following subtree");
					logger.info("subtree: "+subTree);
				}
			}
		}
		
		miniLiveboxDump.end();
		File file = new File (dumpFileName);
		file.delete();
		
		return allAreThere;
	}

	/**
	 * Restarts the session in another data model. end() is retried up to 10 times until it reports
	 * true, and a new client name is set. Argument 1 selects IGD (library kind 0) and
	 * re-authenticates; argument 2 selects ATOMIC (kind 1) without authentication. Any other
	 * argument leaves the session ended and returns the last end() result. jmbus_ok is not updated
	 * here.
	 */
	public boolean setDataModelToUse(int dataModelKind) {
		boolean checkIsSet=false;
		int maxTry=10;
		logger.info("Switch to data model: "+dataModelKind);
		int index=0;
		do{
		try{
			checkIsSet=jmbus.end();
		}catch(UnreachableBoxException e){
			
		}
		index++;
		}while(checkIsSet==false && index<maxTry);
		mbus_client_name="BoxesConnector Client for mbus - created on "+new Date(System.currentTimeMillis());
		if(dataModelKind==1){
			logger.info("init JMbus on datamodel IGD");
			jmbus.setDataModelKind(0);
			checkIsSet=jmbus.init(getActualProperty("IP"),mbus_client_name);
			checkIsSet=checkIsSet&&checkAuthent(getActualProperty("IP"), getActualProperty("LOGIN"), getActualProperty("PASSWORD"));
	
		}else if(dataModelKind==2){
			logger.info("init JMbus on datamodel ATOMIC");
			jmbus.setDataModelKind(1);
			checkIsSet=jmbus.init(getActualProperty("IP"),mbus_client_name);
		}
		
		return checkIsSet;
	}

}
