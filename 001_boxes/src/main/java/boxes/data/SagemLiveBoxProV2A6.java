/*
 * Drives a Sagem Livebox Pro V2 A6 through its web interface. Static methods detect the model and
 * log in; instance methods read state or change Wi-Fi, MAC filter, DHCP, TV, UPnP, WAN mode and
 * NAT/PAT rules. A shared store from getParameters() holds the session id, the auth key and the
 * last captured form fields, and captureParameters and the capture*Parameters helpers refill it
 * from each reply. Setters usually GET the relevant page so the store holds current values, POST
 * the whole form to /index.cgi with the changes, then reread a property to confirm. checkAuthent
 * must come first, since every request carries session_id.
 */
package boxes.data;

import boxes.BoxesPackage;
import boxes.configuration.ConfigurationProperties;
import boxes.configuration.ConfigurationProperty;
import boxes.data.exception.BadAuthenticationException;
import boxes.data.exception.BadConfigFileException;
import boxes.data.exception.BadInternetAccountException;
import boxes.data.exception.BadLanguagesException;
import boxes.data.exception.BadNatConfiguration;
import boxes.data.exception.BadWifiConfiguration;
import boxes.data.exception.BoxException;
import boxes.data.exception.TimeOutException;
import boxes.data.exception.UnreachableBoxException;
import boxes.utils.ClassicTelnetClient;
import boxes.utils.Digester;
import boxes.utils.RegExpUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The static fields and the shared parameter store are common to every instance, so all boxes
 * handled in one process share one session id and one detected country.
 */
public class SagemLiveBoxProV2A6 extends LiveBox {

	/**
	 * Fallback properties file that guessConfigFileName uses when no sagem_xxxxxx.<version> file
	 * matches in the config directory.
	 */
	public static String defaultConfigFileName = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME + File.separator+"sagem_xxxxxx.610254.properties";
	/**
	 * Read once at class load from the generic Livebox properties under this class's name, then
	 * passed to SagemMRAUtility.MRADetectionTest for each home page fetched during detection and
	 * login.
	 */
	protected static final String MRADetectionPattern = getLiveboxGenericProperties().getProperty(SagemLiveBoxProV2A6.class.getName()+"*"+"MRADetectionPattern"); 
			
	
	/**
	 * Country name derived from the firmware version by getCountry; it stays "UNKNOWN" until a
	 * version has been read. Being static, the last box queried sets it for every caller, and
	 * isBuConfigured accepts only "SP".
	 */
	public static String country = "UNKNOWN";
	/**
	 * Code captured from the firmware version by the language.regexp pattern; when set, it narrows
	 * the file name pattern in getLastSupportedFirmwareVersionConfigFileName.
	 */
	public static String countryCode = null;

	private static Logger logger;
	
	static {
		
		// Sets up the inherited telnet client with this model's login, password and shell prompts.
		telnetClient = new ClassicTelnetClient("login: ", "Password: ", "$ ");
		
        // Timing values for the telnet client: both time-outs are 4000, next to a wait of 1000.
        telnetClient.setTimeToWait(1000);
        telnetClient.setShortTimeOut(4000);
        telnetClient.setLongTimeOut(4000);
                
        // Pattern read from the generic properties under this class's name and stored in the
        // inherited field.
        firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(SagemLiveBoxProV2A6.class.getName()+"*FirmwareUpdatePattern");
                
        logger = Logger.getLogger(SagemLiveBoxProV2A6.class.getName());          
	}

	/**
	 * Passes null as the model-specific properties file name, so the superclass gets none.
	 */
	public SagemLiveBoxProV2A6(String inIPAddress, String inLogin, String inPassword) throws BoxException {
		this(inIPAddress, inLogin, inPassword, null);
	}

	protected SagemLiveBoxProV2A6(String inIPAddress, String inLogin, String inPassword,
			String ADSLModemLiveboxPropertiesFileName) throws BoxException {

		super(inIPAddress, inLogin, inPassword, ADSLModemLiveboxPropertiesFileName);
		
		// Vendor id set after the superclass has built properties; updateInfo sets it again before
		// each full read.
		properties.setProperty("IDVendorModem", "SAGEM");
		
	}
	
	
	/**
	 * Decides whether the box at inIPAddress is this model. Four checks must all pass: the home
	 * page loads, the adslinfo page names Sagem, the firmware yields a supported country, and the
	 * firmware suffix lies within that country's configured bounds. Any mismatch gives false.
	 * UnreachableBoxException is thrown only when the page does not load and the ping does not
	 * answer 200.
	 */
	public static boolean isASuchLivebox( final String inIPAddress) throws BoxException{
		
		String url = "http://"+inIPAddress;
		
		// Page and status code come from separate requests. A box that answers 200 but gives no
		// readable page is some other device, so the result is false; no page and no 200 means the
		// box cannot be reached.
		String doc = getDoc(url, 200, true);
		int status = httpClient.pingHttp(url);
		
		if (doc==null){
			
			if (status==HttpURLConnection.HTTP_OK) return false;
			else throw new UnreachableBoxException("Unable to reach "+inIPAddress);
		}
		
		// Clearing drops values left by an earlier box before this home page refills session_id
		// and authkey.
		getParameters().clear();	
		captureParameters( doc );
		
		SagemMRAUtility.MRADetectionTest(inIPAddress, doc, MRADetectionPattern);
		
		// Steps past the intermediate page a freshly reset box may show, so the later requests
		// reach normal pages.
		doc = firstPageAfterResetDetection(inIPAddress, doc);
		
		url = "http://"+inIPAddress+"/adslinfo.html";
		doc = getDoc(url,200,false);
		
		// indexOf must be above zero, so "Sagem" at the very first character of the reply does not
		// count.
		if ( (doc==null )|| (doc.equals("")) || (doc.indexOf("Sagem") <= 0) ) return false; 
		
		// getFirmwareVersion also runs getCountry, so country already reflects this box's firmware
		// when the test below runs.
		String firmwareVersion = getFirmwareVersion(inIPAddress);

		if ( (country==null) || country.equals("UNKNOWN") ){
			country = getCountry(firmwareVersion);
		}	
		
		//we currently support only few country code
		if ( (country==null )|| country.equals("UNKNOWN") ) return false;	
		
		//we provide support of of few country
		if (! isBuConfigured()) return false; 

		
		// A version with no dot skips the bound check and ends in false.
		if ( (firmwareVersion != null) && ( firmwareVersion.indexOf('.') > -1 ) ){
			
			
			// Everything after the first dot is the comparable suffix: for "A.B.C" it is "B.C".
			String firmwareVersionSuffix = firmwareVersion.substring( firmwareVersion.indexOf('.')+1 );
			
			// Bound keys end with the country name, so each supported country needs its own
			// FirstFirmwareVersion and LastFirmwareVersion entries; if either is absent, the box
			// is rejected.
			String propNameInstalledVersionFirstBound = SagemLiveBoxProV2A6.class.getName() + "*" + "FirstFirmwareVersion"+country;
			String propNameInstalledVersionLastBound = SagemLiveBoxProV2A6.class.getName()+"*"+"LastFirmwareVersion"+country;	
			
			String propInstalledVersionFirstBound = getLiveboxGenericProperties().getProperty(propNameInstalledVersionFirstBound);
			String propInstalledVersionLastBound = getLiveboxGenericProperties().getProperty(propNameInstalledVersionLastBound);
					
			if ((propInstalledVersionFirstBound==null) || (propInstalledVersionLastBound==null)) return false;
			
			// Bounds are inclusive and compared as strings, character by character. With bounds
			// "610200" and "610299", suffix "610254" passes. The order is by characters, not
			// numeric value, so "9" sorts after "10".
			if ( ( firmwareVersionSuffix.compareTo(propInstalledVersionFirstBound)>=0)&&(firmwareVersionSuffix.compareTo(propInstalledVersionLastBound)<=0) ){
				
				return true;
				
			}	
			
		}
		
		return false;
	}
	

	/**
	 * True only when country equals "SP". The first test compares two different literals and never
	 * matches, so only the country test decides.
	 */
	private static boolean isBuConfigured() {
		
		if ( "SP".equals("ALL") ) return true;
		else{
			
			if (country.equals("SP") ) return true;
			else return false;
		}
	
	}
	

	/**
	 * Same result and exceptions as isASuchLivebox.
	 */
	public static boolean isSagemProV2A6Livebox( final String inIPAddress ) throws BoxException{
		
		return isASuchLivebox(inIPAddress);
	}
	

	/**
	 * Extracts group 1 of the language.regexp pattern (read under SagemLiveBoxProV2's name) from
	 * the firmware version as countryCode. It then maps that code through language.message.<code>
	 * to a country name, defaulting to "UNKNOWN". Both static fields are written as a side effect;
	 * a null version or no match gives "UNKNOWN". The language.regexp property must exist, since
	 * its value is trimmed before use.
	 */
	protected static String getCountry(String firmwareVersion) throws BoxException{

		if (firmwareVersion != null){

			countryCode = RegExpUtils.extract(getLiveboxGenericProperties().getProperty(
					SagemLiveBoxProV2.class.getName()+"*"+"language.regexp").trim(),firmwareVersion, 1);
			countryCode = countryCode;

			if (countryCode != null){	

				country = getLiveboxGenericProperties().getProperty(
						SagemLiveBoxProV2.class.getName()+"*"+"language.message."+countryCode,"UNKNOWN");				
			}else{
				country = "UNKNOWN";
			}
		}else{
			country = "UNKNOWN";
		}

		return country;
	}
	
	
	
	
	/**
	 * Reads ModemFirmwareVersion from the InternetGatewayDevice.DeviceInfo object page and returns
	 * it trimmed, or null when the reply is empty or lacks the tag. Each call also refreshes
	 * country and countryCode through getCountry; a null version sets country to "UNKNOWN".
	 */
	public static String getFirmwareVersion(final String inIPAddress) throws BoxException {

		String url = "http://"+inIPAddress+"/get?object=InternetGatewayDevice.DeviceInfo";
		
		String doc = getDoc(url, 200,true);

		String firmwareVersion = null;
		
		if ( (doc!=null) && (!doc.equals("")) ){
			
			firmwareVersion = RegExpUtils.extract(".*<ModemFirmwareVersion>(.*)</ModemFirmwareVersion>.*",doc, 1);

			if (firmwareVersion == null){
				// Fallback for a reply that carries the XML escaped. This pattern matches the tags
				// as &lt and &gt entities without semicolons.
				firmwareVersion = RegExpUtils.extract(".*&ltModemFirmwareVersion&gt(.*)&lt/ModemFirmwareVersion&gt.*",doc, 1);
			}

			if (firmwareVersion != null){
				firmwareVersion = firmwareVersion.trim();
			}
			
		}

		getCountry(firmwareVersion);
	
		return firmwareVersion;
	}
	
	
	
	/**
	 * Copies the hidden sessionid and authkey form values, letters and digits only, into the store
	 * as session_id and authkey. A page lacking either field keeps the earlier value, so the store
	 * holds the last value seen since it was cleared.
	 */
	protected static void captureParameters( final String content){
		
		String session_id = RegExpUtils.extract(".*"+"name=\"sessionid\" value=\"([A-Za-z0-9]*)\".*",content,1);
		if (session_id != null){
			getParameters().setProperty("session_id",session_id);
		}
		
		String authkey = RegExpUtils.extract(".*"+"name=\"authkey\" value=\"([A-Za-z0-9]*)\".*",content,1);
		if (authkey != null){
			getParameters().setProperty("authkey",authkey);
		}
		
	}
	
		
	/**
	 * Returns the page to continue from. If the reply matches this country's
	 * FirstPageAfterResetPattern (keyed under SagemLiveBoxProV2), it posts the form to the path in
	 * f_action, with lang 1 and the active_page, transaction_id and wanted_page values from the
	 * store, and then recaptures the session. Otherwise, if the A7 pattern matches, it fetches the
	 * home page at phase 1. With neither match, the input page comes back unchanged.
	 */
	protected static String firstPageAfterResetDetection(final String inIPAddress,final  String content){
		
		String doc = content;
		String url = null;
		
		if  ( RegExpUtils.matches(getLiveboxGenericProperties().getProperty(SagemLiveBoxProV2.class.getName()+"*"+"FirstPageAfterResetPattern"+country), doc) ){
		
			Map<String,String> inputParam = new HashMap<String,String>();
			inputParam.put("active_page",getParameters().getProperty("active_page"));
			inputParam.put("session_id",getParameters().getProperty("session_id"));
			inputParam.put("mimic_button_field","submit_button_login_submit: ..");
			inputParam.put("transaction_id",getParameters().getProperty("transaction_id"));
			inputParam.put("lang","1");
			inputParam.put("wanted_page",getParameters().getProperty("wanted_page"));
	
			url = "http://"+inIPAddress+getParameters().getProperty("f_action");
			doc = httpClient.sendPOSTRequest(url, inputParam);
			
			captureParameters(doc);
			
		}else{
		
			// Reached whenever the Pro V2 reset pattern does not match, including for ordinary
			// pages; this message is logged on every such call.
			logger.info("try to pass first page after reset on Pro V2 A7");
			if  ( RegExpUtils.matches(getLiveboxGenericProperties().getProperty(SagemLiveBoxProV2A7.class.getName()+"*"+"FirstPageAfterResetPattern"), doc) ){
				
				logger.info("getting authenticate page");
				url = "http://"+inIPAddress+"/index.cgi?page=home&phase=1";
				doc = getDoc(url, 200,false);			
			}
		}

		return doc;
	}
	
	
	
	/**
	 * Logs in and returns whether the box accepted the credentials. A null login or password skips
	 * the exchange and returns true. Otherwise it clears the store, takes session_id and authkey
	 * from the home page, passes any reset page, posts the login form, and keeps the session_id
	 * from the reply for all later requests.
	 */
	public static boolean checkAuthent(final String inIPAddress,final String inLogin,final String inPassword) throws BoxException{
		
		
		if (  (inLogin != null)  && ( inPassword != null) ){
		
			// Starting from an empty store makes the hash below use this page's authkey, not one
			// from an earlier session.
			getParameters().clear();

			String url = "http://"+inIPAddress;
			String doc = getDoc(url, 200,true);

			captureParameters( doc );	

			SagemMRAUtility.MRADetectionTest(inIPAddress, doc, MRADetectionPattern);
			doc = firstPageAfterResetDetection(inIPAddress,doc);

			//mot_de_passe = md5(md5(motpasse)+sessionkey)				

			String password = Digester.computeMD5(Digester.computeMD5(inPassword) + getParameters().getProperty("authkey"));			

			Map<String,String> inputParam = new HashMap<String,String>();
			inputParam.put("page","home");
			inputParam.put("authaction","login");
			inputParam.put("sessionid",getParameters().getProperty("session_id"));
			inputParam.put("authkey",getParameters().getProperty("authkey"));
			inputParam.put("authmd5passwd",password);
			inputParam.put("authlogin",inLogin);
			// authpasswd is posted empty; only the hashed form in authmd5passwd carries the
			// password.
			inputParam.put("authpasswd","");

			url = "http://"+inIPAddress+"/index.cgi";
			doc = httpClient.sendPOSTRequest(url, inputParam);


			// The reply's session values replace the pre-login ones.
			captureParameters( doc );

			//check language set on Livebox (en/fr)		
			if (RegExpUtils.matches(".*Router name.*", doc)){

				// "Router name" in the reply is read as the interface running in the other
				// language. The exception carries the HTTP client, the session id, the en/fr pair
				// and the login URL for the caller.
				BadLanguagesException e = new BadLanguagesException("Current language configuration different from default one.");
				e.setHttpClient(httpClient);
				e.setRestoreCountry("en");
				e.setCountry("fr");
				e.setAuthURL("http://"+inIPAddress);
				e.setLBV2(true);

				String session_id = getParameters().getProperty("session_id");
				e.setSessionID(session_id);

				throw e;
			}	

			// info_statusnok in the reply marks rejected credentials; any other reply counts as
			// success.
			if (doc.indexOf("info_statusnok") > -1){
				return false;
			}

			return true;
		
		}else{
			
			return true;
		}

	}	
	

	
	/**
	 * Instance form of getFirmwareVersion using this box's IP property; it also refreshes the
	 * static country fields.
	 */
	public String getFirmwareVersion() throws BoxException {
		
		return getFirmwareVersion(getActualProperty("IP"));
	
	}

	
	public String getKindOfLivebox() throws BoxException {
		
		return "Livebox SAGEM PRO V2 A6";
	
	}
	
	/**
	 * Picks the config file for the newest firmware among the names BoxesPackage returns for the
	 * pattern, or null when none match. Names carry six hex digits after "sagem_xxxxxx." and end
	 * in .properties or .bin. Without a country code the digits are 6, two hex, 2, two hex; with
	 * one, the code follows the leading 6. The sort reads those digits as base 16, so
	 * "sagem_xxxxxx.610300.bin" (0x610300) beats "sagem_xxxxxx.610254.properties" (0x610254).
	 */
	public static String getLastSupportedFirmwareVersionConfigFileName(){
		
		String fileNamePatternAsString = "sagem_xxxxxx\\.(6\\p{XDigit}{2}2\\p{XDigit}{2})\\.(?:properties|bin)";
		if (countryCode!=null) fileNamePatternAsString = "sagem_xxxxxx\\.(6"+countryCode+"\\p{XDigit}2\\p{XDigit}{2})\\.(?:properties|bin)";
		String [] configFileNames = boxes.BoxesPackage.getConfigFileNames(fileNamePatternAsString);
		
		if ( (configFileNames == null) || (configFileNames.length == 0) ) return null;
		
		Arrays.sort(configFileNames, new Comparator() {
				
				public int compare(Object o1, Object o2) {
					
					String configFileName1 = (String )o1;
					String configFileName2 = (String )o2;
					int retval = 0;
					
					try {
						// A name failing this pattern makes extract return null and the parse
						// throw NumberFormatException. The exception is printed and the pair
						// compares as equal.
						final String pattern = "sagem_xxxxxx\\.(\\p{XDigit}{6}).*";	
						String sCfg1 = RegExpUtils.extract(pattern, configFileName1, 1);
						String sCfg2 = RegExpUtils.extract(pattern , configFileName2, 1);
						
						int fvkeynum1 = Integer.valueOf(sCfg1, 16).intValue();
						int fvkeynum2 = Integer.valueOf(sCfg2, 16).intValue();

						if ( fvkeynum1 < fvkeynum2 ) retval = -1;
						else if ( fvkeynum1 > fvkeynum2 ) retval = 1;
									
					}catch(Exception e){
						
						e.printStackTrace();
					}
					
					return retval;
				      
				}
			});
		
		// The ascending sort leaves the highest version last.
		return configFileNames[ configFileNames.length - 1 ]; // last
	
	}	

	/**
	 * Returns the path sagem_<firmware>.properties in the config directory for this box. It also
	 * sets the inherited defaultPropFileName to the newest matching file, or to
	 * defaultConfigFileName when none is found. The returned path is not checked for existence;
	 * with no readable version it contains "null".
	 */
	protected String guessConfigFileName() throws BoxException {
		
		String firmwareVersion = getFirmwareVersion(getActualProperty("IP"));
		
		String configFileName = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME + File.separator + "sagem_" + firmwareVersion + ".properties";
		
	    // we try to find here the last supported firmware version

	    defaultPropFileName = getLastSupportedFirmwareVersionConfigFileName();
		
		// OK Now we try to find the default value.
		if( defaultPropFileName == null ){
			
			defaultPropFileName = defaultConfigFileName;
		}
		
		return configFileName;
	
	}
	
	/**
	 * The session counts as live only when a session_id is stored and Connection_State reads
	 * Disconnected, Connected or Unconfigured. Any other value, including null, gives false.
	 */
	protected boolean isAuthenticated() throws BoxException{
		
		if (getParameters().getProperty("session_id") == null){
		
			return false;

		}else{

			ConfigurationProperty configurationPropertyFromName = configurationProperties.getConfigurationPropertyByName("Connection_State");

			String strValueState = readInformation(configurationProperties,configurationPropertyFromName);

			if ( (strValueState != null) && ("Disconnected".equals(strValueState) || "Connected".equals(strValueState) ||
					"Unconfigured".equals(strValueState)) ){
						
				return true;
				
			}else{
			
				return false;
			}
			
		}

	}
	

	/**
	 * Logs in before handing the read to the superclass. A first failure clears the full HTML
	 * cache and retries once; a second failure throws BadAuthenticationException. The per-read
	 * cache is cleared on entry so the values come from fresh pages.
	 */
	protected void readInformations(ConfigurationProperties configurationProperties,List configPropertylst, boolean removeIfNotFound) throws BoxException {
		
		Box.clearHTMLCache();
		
		String inIPAddress = getActualProperty("IP");
		String inLogin = getActualProperty("LOGIN");
		String inPassword = getActualProperty("PASSWORD");
		
		boolean isAuthenticated = checkAuthent(inIPAddress, inLogin, inPassword);
		
		if (! isAuthenticated){
        	clearFullHTMLCache();
        	isAuthenticated = checkAuthent(inIPAddress, inLogin, inPassword);
        	if (!isAuthenticated) throw new BadAuthenticationException("Authentication failed (401). Check login and password");
		}
		
		super.readInformations(configurationProperties, configPropertylst, removeIfNotFound);
		
	}
	
	/**
	 * Reloads every configuration property. A BoxException reaches the caller; any other exception
	 * is logged with its stack trace and reported as false.
	 */
	public boolean updateInfo() throws BoxException{
    	
		Box.clearHTMLCache();
		
		getActualProperty("IP");
		
    	boolean isUpdated = false;
        
        try{
        	
        	properties.setProperty("IDVendorModem","SAGEM");
        	
        	readInformations(configurationProperties,configurationProperties.getAllConfigurationProperties(),true);
        	
        	isUpdated = true;
        	
        }catch (BoxException e){
        	
        	throw e;
        	
        }catch(Exception e){
        	
        	logger.info(getStackTrace(e));
        }
                
        return isUpdated;
    }
	
	
	
	/**
	 * Sleeps inTimeToWait seconds in one-second steps, so zero or a negative count returns at
	 * once. An interrupt is logged and ends the wait early.
	 */
	private void WAIT(int inTimeToWait,boolean inDisplaySecond){ 

		logger.info("Gonna wait '"+inTimeToWait+"s'.");

		try{
			for (int i=1;i<=inTimeToWait;i++){
				Thread.sleep(1000);
			}  
		}catch(java.lang.InterruptedException e){

			logger.info(getStackTrace(e));

		}catch(Exception e){
			logger.info(getStackTrace(e));
		}
	}
	

	/**
	 * Posts the internet page's reset action with the current session. Once the post returns, the
	 * result is true; the reply only refreshes the session values and is not checked for success.
	 */
	public boolean reInitializeConnection() {
		
		boolean isReInitializeConnection = false;
		
		String url = "/index.cgi";
		
		Properties inputParam = new Properties();
		inputParam.setProperty("page", "internet");
		inputParam.setProperty("action", "reset");
		inputParam.setProperty("sessionid", getParameters().getProperty("session_id"));
			
		String doc = sendPOSTRequest("http://"+getActualProperty("IP")+url, inputParam, false);

		captureParameters(doc);

		isReInitializeConnection = true;
		
		return isReInitializeConnection;
	}
	

	/**
	 * Switches the WAN between ADSL and FTTH. The mode must appear in SupportedPhysicalLayers
	 * (substring match), and that property must be set. A mode already active returns true with no
	 * request. Only ADSL (wanmode 1) and FTTH (wanmode 2) are posted; any other listed mode gives
	 * false. After the post the method blocks, logs in again and compares the reread PhysicalLayer
	 * case-insensitively.
	 */
	public boolean setInternetAccessMode(final String inAccessMode) {
		
		String supportedPhysicalLayers = getProperty("SupportedPhysicalLayers");
    	
    	if (supportedPhysicalLayers.indexOf(inAccessMode)> -1){
    		
    		String physicalLayer = updateProperty("PhysicalLayer");
    		
    		if (physicalLayer.equals(inAccessMode)) return true;
    		
    		// Loading the internet page refreshes the session and LAN form values before the
    		// change is posted.
    		gotoInternetConfigPage();
    		
    		String inIPAddress = getActualProperty("IP");
    		
    		String url = "index.cgi";

    		Properties parameters = new Properties();
    		parameters.setProperty("page", "internet");
    		parameters.setProperty("action", "change");
    		parameters.setProperty("sessionid", getParameters().getProperty("session_id"));
    	
    		if ("ADSL".equals(inAccessMode)){
    			
    			parameters.setProperty("wanmode", "1");
    			
    		}else if ("FTTH".equals(inAccessMode)){

    			parameters.setProperty("wanmode", "2");
    			
    		}else{
    			
    			return false;
    		}
    		
    		
    		// Read before posting; "-1" marks an absent property and is replaced by 120 below. A
    		// non-numeric value makes parseInt throw NumberFormatException after the change has
    		// already been sent.
    		String timeToWait = getProperty("timeToReboot", "-1"); 
    		String doc = sendPOSTRequest("http://"+inIPAddress+"/"+url, parameters, false);
    		captureParameters( doc );

    		
    		//Use the property if set of a default value
    		int timeToReboot = Integer.parseInt(timeToWait);
			if(timeToReboot == -1){
				logger.warning("Missing config prop 'timeToReboot'. Using 120 sec.");
				timeToReboot = 120;
			}
			
			// Waiting a bit : the livebox needs some time to reboot
			try {
				// The fixed 5 s comes before the configured wait: with timeToReboot 120 the thread
				// sleeps 125 s in total. An interrupt ends the sleep early and is only printed.
				Thread.sleep(5 * 1000); 
				logger.info("Waiting a bit ("+timeToReboot+" sec) (~" +(timeToReboot/60) + " min) for the livebox to be up");
				Thread.sleep(timeToReboot * 1000); // waiting time indicated
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    		

    		// The change drops the session, so a fresh login is needed before PhysicalLayer can be
    		// read again.
    		SagemLiveBoxProV2A6.checkAuthent(inIPAddress, getActualProperty("LOGIN"),getActualProperty("PASSWORD"));
    		
    		return inAccessMode.equalsIgnoreCase(updateProperty("PhysicalLayer"));
    		
    	}else{
    		
    		return false;
    	}
    				
    }	
	
	
	/**
	 * Sets the PPP account through the superclass and returns that result. If the stored Username
	 * was the literal "Null" before the call and the box is still offline, it reboots, waits
	 * timeToReboot seconds and logs in again. An absent or non-numeric timeToReboot skips the wait
	 * without any message.
	 */
	public boolean setInternetAccount(final String username, final String password) throws BoxException{
		
		String oldRawInternetUsername = getProperty("Username");
    	String oldRawInternetPassword = getProperty("Password");
    	boolean isBadInternetUsername = "Null".equals(oldRawInternetUsername);
		
		boolean isInternetAccountSet = super._setInternetAccount(username, password);
		
		if (  (!isConnectedToInternet()) && (isBadInternetUsername) ){
			
			String timeToReboot = getProperty("timeToReboot");
			
			reboot();
		
			// Sleeping a bit : the livebox needs some time to reboot if the modem is connected to the livebox
			try {
				waitABit(Integer.parseInt(timeToReboot), false);
			} catch (Exception e) {
				
			}
			
			//re-authenticated
			checkAuthent(getActualProperty("IP"), getActualProperty("LOGIN"),getActualProperty("PASSWORD"));
		}
		
		return isInternetAccountSet;
	}
	
	
	/**
	 * Waits for internet access and returns true, returns false, or throws. On ADSL links ("ADSL"
	 * or "HSDPA or ADSL") it fails at once when the line is not Synchronized and accepts
	 * PPPSession "1". Otherwise it waits 15 s, checks again, resets the connection and polls every
	 * 5 s. Other links poll Internet_Status for "OK" every 5 s. inTimeOut is in milliseconds from
	 * method entry, so the 15 s counts against it. Both loops run at least once.
	 */
	public boolean waitForInternetConnection(int inTimeOut) throws BoxException{
		
		//Internet_Status", "PPPStatus", "Connection_State", "StatusADSLSynchro", "PPPSession
		//PPPSession = 1 or 0
		//StatusADSLSynchro = Null / Synchronized / NoSynchro
		//Connection_State = Disconnected / Connected
		//PPPStatus = LinkLost / Estabished
		
		long startTime = System.currentTimeMillis();
		String PPPSession = null;
		String StatusADSLSynchro = null;
		String Connection_State = null;
		String LastPPPConnectionError = null;
		
		// The cached value chosen here selects the branch for the whole wait.
		String PhysicalLayer = getProperty("PhysicalLayer");
		
		// These four properties are refreshed together on each check.
		List properties = new ArrayList();
		properties.add("PPPSession");
		properties.add("StatusADSLSynchro");
		properties.add("Connection_State");
		properties.add("LastPPPConnectionError");		
		
		updateProperties(properties);				
		
		if ( "ADSL".equals(PhysicalLayer) || "HSDPA or ADSL".equals(PhysicalLayer) ){
		
			PPPSession = getProperty("PPPSession");
			StatusADSLSynchro = getProperty("StatusADSLSynchro");
			Connection_State = getProperty("Connection_State");
			LastPPPConnectionError = getProperty("LastPPPConnectionError");		
			//LivePhysicalLayer=ADSL PPPSession=1 StatusADSLSynchro=Synchronized Connection_State=Connected Internet_Status=OK

			if (!StatusADSLSynchro.equals("Synchronized")) return false;
			if (PPPSession.equals("1")) return true;
				
			//we try to reinitialize the PPP connexion
			
			this.WAIT(15,false);
			
			updateProperties(properties);				
		    
			PPPSession = getProperty("PPPSession");
			StatusADSLSynchro = getProperty("StatusADSLSynchro");
			Connection_State = getProperty("Connection_State");
			LastPPPConnectionError = getProperty("LastPPPConnectionError");		
		    
			if (PPPSession.equals("1")) return true;
			
			// reInitializeConnection gives true whenever it returns, so this guard passes unless
			// an exception is thrown.
			if (!reInitializeConnection()) return false;
			
				do{
					
					updateProperties(properties);				 
					
					PPPSession = getProperty("PPPSession");
					StatusADSLSynchro = getProperty("StatusADSLSynchro");
					Connection_State = getProperty("Connection_State");
					LastPPPConnectionError = getProperty("LastPPPConnectionError");		
					
					if (!StatusADSLSynchro.equals("Synchronized")) return false;
					if (PPPSession.equals("1")) return true;

					this.WAIT(5,false);
					
					// isConnectedToInternet offers a second way out between PPP checks.
					if (isConnectedToInternet()) return true;
					
					// An error text containing "Echec" ends the wait at once with
					// BadInternetAccountException instead of running to the timeout.
					if ( (LastPPPConnectionError != null) &&  (LastPPPConnectionError.indexOf("Echec") > -1)){			
							
						String errortxt = "Bad internet account detected. Check Internet username and password";
						
						BadInternetAccountException e = new BadInternetAccountException(errortxt);
						throw e;	
					}
					
				}while ((System.currentTimeMillis() - startTime) <= inTimeOut );			    
			    
			    // The status values in this message are those of the last poll.
			    String errortxt = "Timeout while waiting for connexion. Possible reasons:"+"\n"+
		    						"- Need to wait more than "+inTimeOut+" ms,"+"\n"+
		    						"- Bad login/password,"+"\n"+
		    						"- Not synchronized,"+"\n"+
			    					"Status:"+"\n"+
			    					"- PPPSession="+PPPSession+","+"\n"+
			    					"- StatusADSLSynchro="+StatusADSLSynchro+"\n"+
			    					"- Connection_State="+Connection_State;
			    TimeOutException e = new TimeOutException(errortxt);
			    throw e;
			
		}else{

			// With inTimeOut 30000 there are about six 5 s rounds, fewer if each Internet_Status
			// read is slow. The elapsed time is tested after each read.
			do{
				
				this.WAIT(5,false);
				
				if ( "OK".equals(updateProperty("Internet_Status"))) return true;
				
			}while ( (System.currentTimeMillis() - startTime) <= inTimeOut );
			
		    // In this branch the three status variables are never read, so the message shows them
		    // as null.
		    String errortxt = "Timeout while waiting for connexion. Possible reasons:"+"\n"+
							"- Need to wait more than "+inTimeOut+" ms,"+"\n"+
							"- Bad login/password,"+"\n"+
							"- Not synchronized,"+"\n"+
							"Status:"+"\n"+
							"- PPPSession="+PPPSession+","+"\n"+
							"- StatusADSLSynchro="+StatusADSLSynchro+"\n"+
							"- Connection_State="+Connection_State;
		    TimeOutException e = new TimeOutException(errortxt);
		    throw e;
		}
	}
	

	/**
	 * Delegates wholly to the superclass routine.
	 */
	public boolean setInternetAccountAndWaitForConnexion(final String username,final String password, int inTimeOut) throws BoxException{

		return super._setInternetAccountAndWaitForConnexion(username, password, inTimeOut);

	}
	
	
	/**
	 * GETs the wireless page with the session id and refreshes both the session and the Wi-Fi form
	 * values. Callers then build their POST from those values through populateWiFiParameters. The
	 * page is returned for callers that parse it further, as removeMACAddress does.
	 */
	private String gotoWifiConfigPage() throws BoxException{

		String url = "/index.cgi?page=wireless&sessionid="+getParameters().getProperty("session_id");

		String doc = sendGETRequest("http://"+getActualProperty("IP")+url, null, false);
		captureParameters( doc );
		captureWifiParameters(doc);
		
		return doc;
	}
	
	/**
	 * Parses the wireless page into the store under the form's own field names, the same names
	 * populateWiFiParameters reads back. Most fields are written only when found, so a field
	 * absent from the page keeps any earlier value. wifistatus and broadcast are always written,
	 * as "1" or "0".
	 */
	private static void captureWifiParameters(final String content) {
		
    	String nbrline = RegExpUtils.extract(".*"+"name=\"nbrline\" value=\"([0-9]+)\".*",content,1);
    	if (nbrline != null){
    		getParameters().setProperty("nbrline", nbrline);
    	}

    	
    	/*
function(1,'u') <input type='checkbox' name='wifistatus' value='1' onchange='"Activation / Desactivation du WiFi', ''" onclick='GoAction();"Cliquer pour Activer / D\u00e9sactiver", ''"'checked'>
    	 */
    	String wifistatus = RegExpUtils.extract(".*"+"name=\"wifistatus\" value=\"1\" onchange=\".*?\" onclick=\".*?\" title=\".*?\" (checked|)></td>.*",content,1);
    	// An empty capture group, or no match at all, reads as unchecked and stores "0".
    	if ("checked".equals(wifistatus)){
    		getParameters().setProperty("wifistatus", "1");
    	}else{
    		getParameters().setProperty("wifistatus", "0");
    	}
    	
    	String ssid = RegExpUtils.extract(".*"+"name=\"ssid\" value=\"(.*?)\".*",content,1);
    	if (ssid != null){
    		getParameters().setProperty("ssid", ssid);
    	}
    	
    	
    	/*
function(6,'d') <input type='checkbox'  maxlength='32' name='broadcast' value='1' onchange='"Broadcaster le SSID", ''" onclick='GoAction();"Cliquer pour activer / d\u00e9sactiver le broadcast SSID", ''"'checked'>
    	 */
    	String broadcast = RegExpUtils.extract(".*"+"name=\"broadcast\" value=\"1\" onchange=\".*?\" onclick=\".*?\" title=\".*?\" (checked|)></td>.*",content,1);
    	if ("checked".equals(broadcast)){
    		getParameters().setProperty("broadcast", "1");
    	}else{
    		getParameters().setProperty("broadcast", "0");
    	}
    	
    	/*
function(11,'d') <select name='mode' size='1' onchange="GoAction();">
	  <option value='0'>b</option>
	  <option value='1'>g</option>
	  <option value='2' selected>b+g</option>
	  <option value='3'>b+g+n</option>
	</select>
    	 */
    	String mode = RegExpUtils.extract(".*"+"name=\"mode\".*?value=\"([0-9]+)\" selected.*",content,1);
    	// Takes the value of the option marked selected after the mode select, such as "2" for b+g
    	// in the sample above.
    	if (mode != null){
    		getParameters().setProperty("mode", mode);
    	}

    	/*
function(2,'d') <select name='channel' size='1' onchange="GoAction();">
	  <option value='0'>Selection automatique</option>
	  <option value='1'>Canal  1 (2.412 GHz)</option>
	  <option value='2'>Canal  2 (2.417 GHz)</option>
	  <option value='3'>Canal  3 (2.422 GHz)</option>
	.....
	  <option value='11' selected>Canal 11 (2.462 GHz)</option>
	  <option value='12' >Canal 12 (2.467 GHz)</option>
	  <option value='13' >Canal 13 (2.472 GHz)</option>
	</select>
    	 */
    	String channel = RegExpUtils.extract(".*"+"name=\"channel\".*?value=\"([0-9]+)\" selected.*",content,1);
    	if (channel != null){
    		getParameters().setProperty("channel", channel);
    	}
    	
    	/*
function(12,'d') <input type="password"  maxlength="63" name="key" value="0123456789" onchange="GoAction();" onmouseover="GoInformations(0,event,'La cl\u00e9 de s\u00e9curit\u00e9 est stock\u00e9e sous forme d\'une phrase.');" onmouseout="UnRollMsg();" onfocus="UnRollMsg();"> <font color='red'>*</font>
    	 */
    	String key = RegExpUtils.extract(".*"+"name=\"key\" maxlength=\"63\" value=\"(.*?)\".*",content,1);
    	// The first pattern expects maxlength right after the name. Pages with another attribute
    	// order fall through to the looser pattern below.
    	if (key != null){
    		getParameters().setProperty("key", key);
    	}else{
    		String key2 = RegExpUtils.extract(".*"+"name=\"key\".*?value=\"(.*?)\".*",content,1);
    		if (key2 != null){
    			getParameters().setProperty("key", key2);
    		}
    	}
    	
    	/*
    	 
function(7,'d') <select name="securitymode" size="1" onchange="GoAction();">
	<option value="0" >Pas de s&eacute;curit&eacute;</option>
	<option value="1" >WEP-64</option>
	<option value="2" >WEP-128</option>
	<option value="5" selected>WEP</option>
	<option value="3" >WPA-PSK (TKIP)</option>
	<option value="6" >WPA2-PSK (AES)</option>
	<option value="7" >Mode Mixte (WPA/WPA2 TKIP/AES)</option>
</select>
    	  
	<select name="securitymode" size="1" onchange="GoAction();">
	<option value="0" >Pas de s&eacute;curit&eacute;</option>
	<option value="1" >WEP-64</option>
	<option value="2" >WEP-128</option>
	<option value="5" >WEP</option>
	<option value="3" >WPA-PSK (TKIP)</option>
	<option value="6" selected>WPA2-PSK (AES)</option>
	<option value="7" >Mode Mixte (WPA/WPA2 TKIP/AES)</option>
	</select>
    	 */
    	String securitymode = RegExpUtils.extract(".*"+"select name=\"securitymode\".*selected>(Sin seguridad|Pas de s\u00e9curit\u00e9|WEP-64|WEP-128|WEP|WPA-PSK \\(TKIP\\)|WPA2-PSK \\(AES\\)|Mode Mixte \\(WPA/WPA2 TKIP/AES\\)|WPA/WPA2 \\(TKIP/AES\\)).*",content,1);
    	// Matches the selected option's label, not its value, in French, Spanish or English, and
    	// maps it to the code posted back. No security gives 0, WEP-64 gives 1, WEP-128 or WEP
    	// gives 2, WPA-PSK gives 3, WPA2-PSK gives 6, and both mixed-mode labels give 7. A label
    	// outside the list leaves securitymode as it was.
    	if (securitymode != null){
    		if ( securitymode.equals("Pas de s\u00e9curit\u00e9") || securitymode.equals("Sin seguridad") ){
    			getParameters().setProperty("securitymode", "0");	
    		}else if (securitymode.equals("WEP-64") ){
    			getParameters().setProperty("securitymode", "1");
    		}else if (securitymode.equals("WEP-128") || securitymode.equals("WEP")){
    			getParameters().setProperty("securitymode", "2");
    		}else if (securitymode.equals("WPA-PSK (TKIP)") ){
    			getParameters().setProperty("securitymode", "3");
    		}else if (securitymode.equals("WPA2-PSK (AES)") ){
    			getParameters().setProperty("securitymode", "6");
    		}else if (securitymode.equals("Mode Mixte (WPA/WPA2 TKIP/AES)") ){
    			getParameters().setProperty("securitymode", "7");
    		}else if (securitymode.equals("WPA/WPA2 (TKIP/AES)") ){
    			getParameters().setProperty("securitymode", "7");
    		}
    	}
    	
    	/*
    	 * <input type="hidden" name="easypairing" value="0" onchange="GoAction();">
<input type="hidden" name="wifipush" value="0" onchange="GoAction();">
<input type="hidden" name="wpspairing" value="0" onchange="GoAction();">
<input type="hidden" name="wpspincode" value="00000000" onchange="GoAction();">
    	 */
    	String easypairing = RegExpUtils.extract(".*"+"name=\"easypairing\".*?value=\"([0-9]+)\".*",content,1);
    	if (easypairing != null){
    		getParameters().setProperty("easypairing", easypairing);
    	}
    	
    	String wifipush = RegExpUtils.extract(".*"+"name=\"wifipush\" value=\"([0-9]+)\".*",content,1);
    	if (wifipush != null){
    		getParameters().setProperty("wifipush", wifipush);
    	}
    	
    	String wpspairing = RegExpUtils.extract(".*"+"name=\"wpspairing\" value=\"([0-9]+)\".*",content,1);
    	if (wpspairing != null){
    		getParameters().setProperty("wpspairing", wpspairing);
    	}
    	
    	String wpspincode = RegExpUtils.extract(".*"+"name=\"wpspincode\" value=\"([0-9]+)\".*",content,1);
    	if (wpspincode != null){
    		getParameters().setProperty("wpspincode", wpspincode);
    	}
    	
    	/*
function(13,'u') <input type='checkbox' name="macfiltering" value="1" onchange="GoAction();" onclick="" checked>
    	 */
    	String macfiltering = RegExpUtils.extract(".*"+"name=\"macfiltering\" .* (checked)>.*",content,1);
    	// Only a checked box is recorded; an unchecked one leaves any earlier "1" in the store
    	// until it is cleared.
    	if (macfiltering != null){
    		getParameters().setProperty("macfiltering", "1");
    	}
    	
    	String keysaved = RegExpUtils.extract(".*"+"name=\"keysaved\" value=\"(.*?)\".*",content,1);
    	if (keysaved != null){
    		getParameters().setProperty("keysaved", keysaved);
    	}
    	
    	String device0 = RegExpUtils.extract(".*"+"name=\"device0\" value=\"(.*?)\".*",content,1);
    	if (device0 != null){
    		getParameters().setProperty("device0", device0);
    	}
		
	}
	

	/**
	 * Adds one MAC address to the Wi-Fi filter list and returns whether the reread list contains
	 * it. The address must be six colon-separated hex pairs. An address already listed
	 * (case-insensitive) returns true with no request, and an OFF filter returns false. The new
	 * entry takes the next free row: with a stored list "aa:..,bb:.." it is posted as device2=-1
	 * and mac2. A list reading "None" puts it at row 0.
	 */
	public boolean addMACAddress(String macAddress) throws BoxException {
		
		//macAddress = 00:11:22:33:44:AA
		
    	if ((macAddress == null) || ! macAddress.matches("[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}")){
    		return false;
    	}
    	
    	/*
    	 * a-popup.cgi?page=wireless&offset=0&ordre=asc&tri=
    	 * <option value="0" selected>Le filtrage est d&eacute;sactiv&eacute;</option>
	<option value="1" >Permettre l'acces</option>
	<option value="2" >Interdire l'acces</option>
    	 */

    	String wifiMacAddressesList = null;
    	int index = 0;
		
		//1) We check that Mac address is not already filtred
    	wifiMacAddressesList = updateProperty("wifiMacAddressesList").toLowerCase();
		if ( wifiMacAddressesList.indexOf(macAddress.toLowerCase()) >= 0){
	    	
			return true;
			
		}		
		
		//2) we check if macfiltering is set up on the livebox
		String filter = updateProperty("wifiMacFilter");
		if ("OFF".equalsIgnoreCase(filter)) return false;	

		//3) accessing to wifi configuration page
		gotoWifiConfigPage();
		
    	String url = "/index.cgi"; 
    	
    	Properties inputParam = new Properties();
    	inputParam.setProperty("page", "wireless");
    	inputParam.setProperty("action", "submit");
    	inputParam.setProperty("sessionid", getParameters().getProperty("session_id"));
    	
    	// Rebuilding the form from the captured page keeps every other Wi-Fi setting unchanged in
    	// the post.
    	inputParam = populateWiFiParameters(inputParam);
    	
    	inputParam.setProperty("wifistatus", getParameters().getProperty("wifistatus"));
    	
    	// flagadd 1 marks this post as adding a row; the other Wi-Fi setters send 0.
    	inputParam.setProperty("flagadd", "1");
    	
    	inputParam.setProperty("macfiltering", getParameters().getProperty("macfiltering"));
    		
       	String [] knownMacAddressesAsList = wifiMacAddressesList.split(",");   	
    		
    	// The row index equals the count of listed addresses, one past the last row.
    	index = knownMacAddressesAsList.length;
    		
    	if ("None".equalsIgnoreCase(knownMacAddressesAsList[0])) index = 0;  		

    	inputParam.setProperty("device"+index, "-1");

    	inputParam.setProperty("mac"+index, macAddress);
    	
    	String doc = sendPOSTRequest("http://"+getActualProperty("IP")+url, inputParam, false);
		captureParameters(doc);
		
		wifiMacAddressesList = updateProperty("wifiMacAddressesList").toLowerCase();
		
		return  ((wifiMacAddressesList != null) && (wifiMacAddressesList.indexOf(macAddress.toLowerCase())> -1));				
	}
	
	/**
	 * Removes one MAC address by following the deletion link the wireless page shows in that
	 * address's row, then confirms it is gone from the reread list. An invalid format or an OFF
	 * filter gives false. An address with no link on the page is treated as already absent and
	 * returns true without a request.
	 */
	@Override
	public boolean removeMACAddress(String macAddress) throws BoxException {
		
    	if ((macAddress == null) || ! macAddress.matches("[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}")){
    		return false;
    	}
			
		//1) we check if macfiltering is set up on the livebox
		String filter = updateProperty("wifiMacFilter");
		if ("OFF".equalsIgnoreCase(filter)) return false;	
				
		//2) accessing to wifi configuration page
		String doc = gotoWifiConfigPage();
		
		// the deletion link is read from the page row holding the MAC address
		String url = null;
		
		// The address goes into the pattern unescaped. The format check above limits it to hex
		// digits and colons, which have no special meaning in a regex.
		String pattern = ".*value.*?"+macAddress+".*?"+"JavaScript:GoPage\\(\\'(.*?)\\'\\).*";
				
		String deletionURL =  RegExpUtils.extract(pattern, doc, 1);
		
		if (deletionURL == null){

			// Second page layout: the link follows a DeleteRule1() call in the same row.
			pattern = ".*"+macAddress+".*?"+"JavaScript:DeleteRule1\\(\\); GoPage\\('(.*?)'\\).*";
			
			deletionURL =  RegExpUtils.extract(pattern, doc, 1);		
		}
		
		if (deletionURL == null) return true;
			
		String inIPAddress = getActualProperty("IP");
    	
		// The captured link is relative, so it is appended after the box address and a slash.
		url = "http://"+inIPAddress+"/"+deletionURL;
		doc = sendGETRequest(url, null, true);
		
		//checking that Mac address removing succeed
		String wifiMacAddressesList = updateProperty("wifiMacAddressesList").toLowerCase();
		
		return  ((wifiMacAddressesList != null) && (wifiMacAddressesList.indexOf(macAddress.toLowerCase())< 0));
	}
	

	/**
	 * Removes each address in a comma list (an optional space may follow each comma) and returns
	 * true only if every removal succeeded. Every address is tried even after a failure, because
	 * &= always evaluates its right side. null or "None" counts as an empty list and returns true.
	 */
	protected boolean removeMacAddresses(String macAddresses) throws BoxException {
		
		boolean isRemovedMacAddresses = true;
		
		if ( (macAddresses == null) || ("None".equals(macAddresses)) ) return isRemovedMacAddresses;
		
    	String [] macAddressesAsTab = macAddresses.split(", ?");
    	
    	for (int i=0;i<macAddressesAsTab.length;i++){

    		String macAddress = macAddressesAsTab[i].trim();
    		isRemovedMacAddresses &= removeMACAddress(macAddress);
    	}

		return isRemovedMacAddresses;
	}	
	
	
	/**
	 * Copies the captured Wi-Fi form into p under the same names and returns the same object. The
	 * first seven fields are set unconditionally, and Properties rejects null values with
	 * NullPointerException. So gotoWifiConfigPage must first have captured ssid, broadcast, mode,
	 * channel, key, securitymode and nbrline. Optional fields are copied only when present.
	 */
	private Properties populateWiFiParameters(Properties p){
		
		p.setProperty("ssid", getParameters().getProperty("ssid"));
		p.setProperty("broadcast", getParameters().getProperty("broadcast"));
		p.setProperty("mode", getParameters().getProperty("mode"));
		p.setProperty("channel", getParameters().getProperty("channel"));
		p.setProperty("key", getParameters().getProperty("key"));
		p.setProperty("securitymode", getParameters().getProperty("securitymode"));
		p.setProperty("nbrline", getParameters().getProperty("nbrline"));
    	
    	String easypairing = getParameters().getProperty("easypairing");
    	if (easypairing != null){
    		p.setProperty("easypairing", easypairing);
    	}
    	
    	String wifipush = getParameters().getProperty("wifipush");
    	if (wifipush != null){
    		p.setProperty("wifipush", wifipush);
    	}
    	
    	String wpspairing = getParameters().getProperty("wpspairing");
    	if (wpspairing != null){
    		p.setProperty("wpspairing", wpspairing);
    	}
    	
    	String wpspincode = getParameters().getProperty("wpspincode");
    	if (wpspincode != null){
    		p.setProperty("wpspincode", wpspincode);
    	}
    	
    	String macfiltering = getParameters().getProperty("macfiltering");
    	if (macfiltering != null){
    		p.setProperty("macfiltering", macfiltering);
    	}
    	
    	String keysaved = getParameters().getProperty("keysaved");
    	if (keysaved != null){
    		p.setProperty("keysaved", keysaved);
    	}
    	
    	
    	String device0 = getParameters().getProperty("device0");
    	if (device0 != null){
    		p.setProperty("device0", device0);
    	}
		
    	String nbline = getParameters().getProperty("nbrline");
    	if (nbline != null){
    		p.setProperty("nbrline", nbline);
    	}
		
		return p;
	}	
	
	
	/**
	 * Turns the radio on or off with the rest of the Wi-Fi form unchanged, then checks that
	 * wifiState reads OK or NOK to match. The filter checkbox follows the cached wifiMacFilter
	 * value.
	 */
	public boolean setEnabledWifi(boolean inEnabled) throws BoxException{

		//1) accessing to wifi configuration page
		gotoWifiConfigPage();

		String url = "/index.cgi"; 

		Properties inputParam = new Properties();
		inputParam.setProperty("page", "wireless");
		inputParam.setProperty("action", "submit");
		inputParam.setProperty("sessionid", getParameters().getProperty("session_id"));	   	

		// flagadd 0 makes this a plain settings submit that adds no MAC row.
		inputParam.setProperty("flagadd", "0");

		// populateWiFiParameters never copies wifistatus, so when disabling, that field stays
		// absent from the form.
		inputParam = populateWiFiParameters(inputParam);
		
		//wifistatus is only sent when enabling the wifi
		if (inEnabled) inputParam.setProperty("wifistatus", "1");
		
		//preserved previous value of mac adresses filtering
		//1) we check if macfiltering is set up on the livebox
		if (!"OFF".equalsIgnoreCase(getProperty("wifiMacFilter"))) inputParam.setProperty("macfiltering", "1");
		else inputParam.remove("macfiltering");
		

		String inIPAddress = getActualProperty("IP");
		String doc = sendPOSTRequest("http://"+inIPAddress+url, inputParam, false);
		captureParameters(doc);


		String wifiState = updateProperty("wifiState");

		if (inEnabled) return "OK".equalsIgnoreCase(wifiState);
		else return "NOK".equalsIgnoreCase(wifiState);	
	}	
	
	
	/**
	 * Changes only SSID broadcast. The current wifiState keeps the radio on if it was on, and the
	 * filter checkbox follows the live wifiMacFilter value. Success means wifiSSIDBroadcast reads
	 * OK when enabling and NOK when disabling.
	 */
	public boolean setEnabledWifiSSIDBroadcast(boolean inEnabled) throws BoxException{
		
		//1) accessing to wifi configuration page
		gotoWifiConfigPage();
	
		String url = "/index.cgi"; 
		
		Properties inputParam = new Properties();
		inputParam.setProperty("page", "wireless");
		inputParam.setProperty("action", "submit");
		inputParam.setProperty("sessionid", getParameters().getProperty("session_id"));	   	
		
		inputParam.setProperty("flagadd", "0");
		
		inputParam = populateWiFiParameters(inputParam);
		
		String wifiState = updateProperty("wifiState");
		// wifistatus is sent only while the radio is currently on, so this post keeps the radio in
		// its present state.
		if ("OK".equalsIgnoreCase(wifiState)) inputParam.setProperty("wifistatus", "1");
		
		if (inEnabled) inputParam.setProperty("broadcast", "1");
		else inputParam.setProperty("broadcast", "0");
		
		//preserved previous value of mac adresses filtering
		//1) we check if macfiltering is set up on the livebox
		if (!"OFF".equalsIgnoreCase(updateProperty("wifiMacFilter"))) inputParam.setProperty("macfiltering", "1");
		else inputParam.remove("macfiltering");
				
		
		String inIPAddress = getActualProperty("IP");
		String doc = sendPOSTRequest("http://"+inIPAddress+url, inputParam, false);
		captureParameters(doc);

		
		String wifiSSIDBroadcast = updateProperty("wifiSSIDBroadcast");
		
		if (inEnabled) return "OK".equalsIgnoreCase(wifiSSIDBroadcast);
		else return "NOK".equalsIgnoreCase(wifiSSIDBroadcast);	
		
	}
	
	
	/**
	 * Sets the MAC filter from a code. 1 ticks the filtering box and expects wifiMacFilter to read
	 * PERMIT afterwards; 0 clears it and expects OFF. Any other value, 2 included, returns false
	 * before anything is posted. A NullPointerException from an uncaptured form field is printed
	 * and reported as false.
	 */
	public boolean setEnabledWifiMACFilter(int inEnable_FilterPermit_FilterDenied) throws BoxException{
	
		try{

			//1) accessing to wifi configuration page
			gotoWifiConfigPage();

			String url = "/index.cgi"; 
	
			Properties inputParam = new Properties();
			inputParam.setProperty("page", "wireless");
			inputParam.setProperty("action", "submit");
			inputParam.setProperty("sessionid", getParameters().getProperty("session_id"));	   	

			inputParam.setProperty("flagadd", "0");

			inputParam = populateWiFiParameters(inputParam);

			String wifiState = updateProperty("wifiState");
			if ("OK".equalsIgnoreCase(wifiState)) inputParam.setProperty("wifistatus", "1");

			if (inEnable_FilterPermit_FilterDenied == 1 ) inputParam.setProperty("macfiltering", "1");
			else if (inEnable_FilterPermit_FilterDenied == 0 ) inputParam.remove("macfiltering");
			else if (inEnable_FilterPermit_FilterDenied == 2 ) return false; 
			else return false;

			String inIPAddress = getActualProperty("IP");
			String doc = sendPOSTRequest("http://"+inIPAddress+url, inputParam, false);
			captureParameters(doc);

			//2) we check if macfiltering is set up on the livebox

			String wifiMacFilter = updateProperty("wifiMacFilter");

			boolean isFiltered = false;

			if (inEnable_FilterPermit_FilterDenied == 1){

				isFiltered = "PERMIT".equalsIgnoreCase(wifiMacFilter);

			}else if (inEnable_FilterPermit_FilterDenied == 2){

				isFiltered = "DENY".equalsIgnoreCase(wifiMacFilter);		
			}else if (inEnable_FilterPermit_FilterDenied == 0){

				isFiltered = "OFF".equalsIgnoreCase(wifiMacFilter);		
			}

		return isFiltered;
		
		}catch (NullPointerException e){
			
			e.printStackTrace();
			
			return false;
			
		}
		
	}	
	
	
	//WiFi parameters to set : wifiSSID toString, wifiMode toString, wifiSecuLevel toString, wifiEncryptionMode toString, wifiKey toString, wifiChannel int, wifiMacAddressesList toString, wifiMacFilter toString, wifiState boolean
	
	public boolean setWiFiParameters(
			String newWiFiState,String newWiFiSSID,String newWiFiSSIDbroadcastStatus,String newWiFiMode,String newWiFiSecuLevel,String newWiFiEncryptionMode,
			String newWiFiKey,String newWiFiChannel,String newWiFiMacAddressesList,String newWiFiMacFilterMode) throws BoxException{
	
		
		// A null argument keeps the current property. Combinations checkWifiConfiguration rejects
		// throw here, before anything is sent. Invalid values found below are logged, replaced by
		// the current setting and make the call return false, yet the remaining settings are still
		// applied.
		checkWifiConfiguration(newWiFiSSID, newWiFiMode, newWiFiSecuLevel, newWiFiEncryptionMode, newWiFiKey, newWiFiMacFilterMode);
		
		
		
		boolean allParametersSet = true;
		
		boolean wifiState = false;
		// Only "OK" or "NOK" is accepted. Any other text leaves wifiState false, so the radio is
		// posted as off, and marks the call as failed.
		if (newWiFiState == null){
			wifiState = getProperty("wifiState").equals("OK");
		}else{
			
			
			if (newWiFiState.equals("OK")){
				wifiState = true;
			}else if (newWiFiState.equals("NOK")){
				wifiState = false;
			}else{
				logger.info("No way to configure WiFi state to "+newWiFiState);
				logger.info("newWiFiState parameters should be equals to \"OK\" or \"NOK\" but not to :\""+newWiFiState+"\"");
				allParametersSet = allParametersSet & false;			
			}
		}
		
		
		String wifiSSID = null;
		if (newWiFiSSID == null){
			wifiSSID = getProperty("wifiSSID");
		} else{
			wifiSSID = newWiFiSSID;
		}
		
		
		boolean wifiSSIDbroadcastStatus = false;
		if (newWiFiSSIDbroadcastStatus == null){
			// Same rule as wifiState: an invalid value leaves broadcast off.
			wifiSSIDbroadcastStatus = getProperty("wifiSSIDBroadcast").equals("OK");
		}else{
			
			
			if (newWiFiSSIDbroadcastStatus.equals("OK")){
				wifiSSIDbroadcastStatus = true;
			}else if (newWiFiSSIDbroadcastStatus.equals("NOK")){
				wifiSSIDbroadcastStatus = false;
			}else{
				logger.info("No way to configure WiFi SSID broadcast status to "+newWiFiSSIDbroadcastStatus);
				logger.info("newWiFiSSIDbroadcastStatus parameters should be equals to \"OK\" or \"NOK\" but not to :\""+newWiFiSSIDbroadcastStatus+"\"");
				allParametersSet = allParametersSet & false;			
			}
		}
		
		
		String wifiMode = null;
		if (newWiFiMode == null){
			wifiMode = getProperty("wifiMode");
		} else{
			
			if ( (!newWiFiMode.trim().equals("b+g")) && (!newWiFiMode.trim().equals("b+g+n")) ){
				logger.info("No way to configure WiFi Mode to "+newWiFiMode);
				logger.info("newWiFiMode parameters should be equals to \"b+g\" or \"b+g+n\" but not to :\""+newWiFiMode+"\"");
				wifiMode = getProperty("wifiMode");					
				allParametersSet = allParametersSet & false;				
			}else{
				wifiMode = newWiFiMode;
			}
		}
		// Mode codes match the form's option values: b+g is 2, b+g+n is 3, and any other current
		// value leaves 0. This code reaches the mode field through setWifiParameters_impl's
		// encryptionMode parameter.
		int wifiModeInt = 0;
		if (wifiMode.trim().equals("b+g")) wifiModeInt = 2;
		else if (wifiMode.trim().equals("b+g+n")) wifiModeInt = 3; 
		
		
		String wifiSecuLevel = null;
		if (newWiFiSecuLevel == null){
			wifiSecuLevel = getProperty("wifiSecuLevel");
		} else{
			
			if ( (!newWiFiSecuLevel.trim().equals("WEP")) && (!newWiFiSecuLevel.trim().equals("WPA")) && (!newWiFiSecuLevel.trim().equals("WPA2")) && (!newWiFiSecuLevel.trim().equals("WPA or WPA2")) && (!newWiFiSecuLevel.trim().equals("NONE")) ){
				logger.info("No way to configure WiFi secu level to "+newWiFiSecuLevel);
				logger.info("newWiFiSecuLevel parameters should be equals to \"WEP\"; \"WPA\" or \"NONE\" but not to :\""+newWiFiSecuLevel+"\"");
				wifiSecuLevel = getProperty("wifiSecuLevel");					
				allParametersSet = allParametersSet & false;				
			}else{
				wifiSecuLevel = newWiFiSecuLevel;
			}
		}
		// Security codes: NONE 0, WEP 1, WPA 3, WPA2 4, WPA or WPA2 5. setWifiParameters_impl
		// turns them into form values; for example, WPA2's 4 becomes securitymode "6".
		int wifiSecuLevelInt = 0;
		if (wifiSecuLevel.trim().equals("WEP")) wifiSecuLevelInt = 1;
		else if (wifiSecuLevel.trim().equals("WPA")) wifiSecuLevelInt = 3;
		else if (wifiSecuLevel.trim().equals("WPA2")) wifiSecuLevelInt = 4;
		else if (wifiSecuLevel.trim().equals("WPA or WPA2")) wifiSecuLevelInt = 5;
		else if (wifiSecuLevel.trim().equals("NONE")) wifiSecuLevelInt = 0;
		
		
		String wifiEncryptionMode = null;
		if (newWiFiEncryptionMode == null){
			// With no new mode, the current wifiEncryptionMode is used, or wifiWPAEncryption when
			// that is absent.
			wifiEncryptionMode = getProperty("wifiEncryptionMode")!=null?getProperty("wifiEncryptionMode"):getProperty("wifiWPAEncryption");
		} else{
			
			String allowedEncryptionModes = "";
			if ("NONE".equals(wifiSecuLevel)){
				allowedEncryptionModes = "NONE";
			}else if ("WEP".equals(wifiSecuLevel)){
				allowedEncryptionModes = "64, 128";			
			}else if ("WPA".equals(wifiSecuLevel)){
				allowedEncryptionModes = "TKIP";
			}else if ("WPA2".equals(wifiSecuLevel)){
				allowedEncryptionModes = "AES";
			}else if ("WPA or WPA2".equals(wifiSecuLevel)){
				allowedEncryptionModes = "AUTO";
			}
			
			// Allowed modes depend on the chosen security level and are tested by substring; for
			// WEP the list is "64, 128". An unrecognised level leaves the list empty, so any
			// non-empty mode is rejected.
			if (allowedEncryptionModes.indexOf(newWiFiEncryptionMode)== -1){
				logger.info("No way to configure WiFi secu level to "+wifiSecuLevel+" and newWiFiEncryptionMode to "+newWiFiEncryptionMode);
				logger.info("newWiFiEncryptionMode parameters should be one of "+allowedEncryptionModes+" for newWiFiSecuLevel "+wifiSecuLevel);
				// With security NONE, a rejected mode is forced to NONE without counting as a
				// failure.
				if ("NONE".equals(wifiSecuLevel)) wifiEncryptionMode = "NONE";	
				else{
					wifiEncryptionMode = getProperty("wifiEncryptionMode")!=null?getProperty("wifiEncryptionMode"):getProperty("wifiWPAEncryption");					
					allParametersSet = allParametersSet & false;
				}
			}else{
				wifiEncryptionMode = newWiFiEncryptionMode;
			}
		}
		
		// Codes passed on as encryptionLevel: 64 and NONE give 0, 128 gives 1, AUTO 5, TKIP 6, AES
		// 7. In setWifiParameters_impl only 0 and 1 matter, and only for WEP, where they select
		// WEP-64 or WEP-128.
		int wifiEncryptionModeInt = 0;
		if (wifiEncryptionMode.trim().equals("NONE")) wifiEncryptionModeInt = 0;
		else if (wifiEncryptionMode.trim().equals("128")) wifiEncryptionModeInt = 1;
		else if (wifiEncryptionMode.trim().equals("64")) wifiEncryptionModeInt = 0;
		else if (wifiEncryptionMode.trim().equals("TKIP")) wifiEncryptionModeInt = 6;
		else if (wifiEncryptionMode.trim().equals("AUTO")) wifiEncryptionModeInt = 5;
		else if (wifiEncryptionMode.trim().equals("AES")) wifiEncryptionModeInt = 7;
		
		String wifiKey = null;
		if (newWiFiKey == null){
			wifiKey = getProperty("wifiKey");
		} else{
			wifiKey = newWiFiKey;
		}
		// The key must be non-null here, either given or read from wifiKey, since its length is
		// taken.
		int wifiKeySize = wifiKey.length();
		
		// A WEP key must fit its size: 10 characters for 64, 26 for 128. A mismatch is logged and
		// fails the result, but the key is still sent.
		if ( ("WEP".equals(wifiSecuLevel)) && !( (wifiKeySize==10) && ("64".equals(wifiEncryptionMode)) )	&& !( (wifiKeySize==26) && ("128".equals(wifiEncryptionMode)) ) ){
			logger.info("No way to configure WiFi key ("+wifiKeySize+" digits) with newWiFiEncryptionMode to "+wifiEncryptionMode);			
			allParametersSet = allParametersSet & false;
		}
		
		
		int wifiChannel = 0;
		if (newWiFiChannel == null){
			wifiChannel = Integer.parseInt(getProperty("wifiChannel"));
		} else{
			// "Auto" in any case selects channel 0. Any other text must parse as an integer, or
			// NumberFormatException is thrown.
			if ("Auto".equalsIgnoreCase(newWiFiChannel)){
				wifiChannel = 0;
			}else{
				wifiChannel = Integer.parseInt(newWiFiChannel);
			}
		}
		
		int wifiMacFilterMode = 0;

		if (newWiFiMacFilterMode == null){
			newWiFiMacFilterMode = getProperty("wifiMacFilter");
		}
		
		// Only PERMIT (1) and OFF (0) can be set. Anything else falls back to the current filter
		// and fails the result; a current value other than those two leaves 0.
		if (newWiFiMacFilterMode.equals("PERMIT")){
			wifiMacFilterMode = 1;
		}else if (newWiFiMacFilterMode.equals("OFF")){
			wifiMacFilterMode = 0;
		}else{
			logger.info("No way to configure WiFi Mac Filter to "+newWiFiMacFilterMode);
			logger.info("newWiFiMacFilterMode parameters should be equals to \"PERMIT\" or \"OFF\" but not to :\""+newWiFiMacFilterMode+"\"");
			String wifiMacFilter = getProperty("wifiMacFilter");
			if (wifiMacFilter.equals("PERMIT")) wifiMacFilterMode = 1;
			else if (wifiMacFilter.equals("OFF")) wifiMacFilterMode = 0;
			allParametersSet = allParametersSet & false;				
		}
		
		// null keeps the current list, which setWifiParameters_impl then removes and adds back.
		if (newWiFiMacAddressesList == null){
			newWiFiMacAddressesList = getProperty("wifiMacAddressesList");
		}
			

		// The non-short-circuit & runs the implementation even when a value was already rejected,
		// and combines its result.
		allParametersSet = allParametersSet 
			& setWifiParameters_impl(wifiSSID, wifiSecuLevelInt, wifiKey, wifiEncryptionModeInt, wifiChannel, wifiModeInt, wifiMacFilterMode, 
			newWiFiMacAddressesList, wifiState,wifiSSIDbroadcastStatus);
		
		return allParametersSet;
		
		
	}
	

	/**
	 * Public variant taking codes directly: permit selects filter mode 1 or 0, and broadcast keeps
	 * its current OK/NOK state.
	 */
	public boolean setWifiParameters(String ssid, int securityLevel, String key, int encryptionLevel, int channel,
			int encryptionMode, boolean permit, String macAddressesList, boolean wifiOn) throws BoxException {

		boolean wiFiSSIDbroadcastStatus = false;
		if ("OK".equals(getProperty("wifiSSIDBroadcast"))) wiFiSSIDbroadcastStatus = true;

		return setWifiParameters_impl(ssid, securityLevel, key, encryptionLevel, channel,
				encryptionMode, permit ? 1 : 0, macAddressesList, wifiOn,wiFiSSIDbroadcastStatus);
	}
	
	
	/**
	 * Applies a full Wi-Fi configuration. If the filter is OFF it is first switched to permit.
	 * Then every listed MAC address is removed, and macAddressesList is added only if all removals
	 * succeeded. It reloads the wireless page and posts the whole form with the new values. The
	 * result is true only if the MAC steps succeeded and the reply contains the new SSID.
	 */
	protected boolean setWifiParameters_impl(String ssid, int securityLevel, String key, int encryptionLevel, int channel,
			int encryptionMode, int macFiltering, String macAddressesList, boolean wifiEnabled,boolean SSIDBroadcastStatus) throws BoxException {

		if ("OFF".equals(getProperty("wifiMacFilter")))
			setEnabledWifiMACFilter(1);

		// the new addresses are only added when the previous ones were all removed
		boolean removingPrevMacAdresses = true & removeMacAddresses(getProperty("wifiMacAddressesList"));
		// && skips the additions when a removal failed, leaving result false.
		boolean result = removingPrevMacAdresses && addMacAddresses(macAddressesList);
		
		// accessing to wifi configuration page
		gotoWifiConfigPage();

		String url = "/index.cgi";

		Properties inputParam = new Properties();
		inputParam.setProperty("page", "wireless");
		inputParam.setProperty("action", "submit");
		inputParam.setProperty("sessionid", getParameters().getProperty("session_id"));
		inputParam.setProperty("flagadd", "0");

		inputParam = populateWiFiParameters(inputParam);

		if (wifiEnabled) inputParam.setProperty("wifistatus", "1");

		if (macFiltering == 1)
			inputParam.setProperty("macfiltering", "1");
		else if (macFiltering == 0)
			inputParam.remove("macfiltering");

		String wpaEncryMode = null;

		// This parameter fills the form's mode field: 0, 1 and 2 post "2", and any other value
		// posts "3". setWiFiParameters passes its mode code here, so b+g (2) posts "2" and b+g+n
		// (3) posts "3".
		switch (encryptionMode) {
		case 1:
		case 2:
		case 0: {
			wpaEncryMode = "2";
			break;
		}
		case 3: {
			wpaEncryMode = "3";
			break;
		}
		default: {
			wpaEncryMode = "3";
		}

		}
		inputParam.setProperty("mode", wpaEncryMode);

		String wpaEncryLev = null;

		// Maps the security code to securitymode: 0 to "0", 3 to "3", 4 to "6", 5 to "7". WEP (1)
		// posts "1" or "2" for encryptionLevel 0 or 1. Any other combination returns false after
		// the MAC changes but before the form is posted.
		switch (securityLevel) {
		case 0:
			wpaEncryLev = "0";
			break;

		case 5:
			wpaEncryLev = "7";
			break;

		case 4:
			wpaEncryLev = "6";
			break;

		case 3:
			wpaEncryLev = "3";
			break;

		case 1:
			switch (encryptionLevel) {
			case 0:
				wpaEncryLev = "1";
				break;
			case 1:
				wpaEncryLev = "2";
				break;
			default:
				return false;
			}
			break;
		default:
			return false;
		}

		inputParam.setProperty("securitymode", wpaEncryLev);

		if (SSIDBroadcastStatus)
			inputParam.setProperty("broadcast", "1");
		else
			inputParam.setProperty("broadcast", "0");

		inputParam.setProperty("ssid", ssid);
		// Channel 0 is posted as "0", the automatic choice in the form's channel list.
		inputParam.setProperty("channel", channel + "");
		inputParam.setProperty("key", key);

		String inIPAddress = getActualProperty("IP");
		String doc = sendPOSTRequest("http://" + inIPAddress + url, inputParam, false);
		captureParameters(doc);
		// Refreshes the store from the reply, so a following Wi-Fi setter starts from the new
		// values.
		captureWifiParameters(doc);

		// & binds tighter than &&, so this reads (result & reply present) && SSID found, and a
		// null reply stops before indexOf.
		return result & (doc != null) && (doc.indexOf(ssid) > -1);

	}
	
	
	
	/**
	 * Changes the DHCP server only when its live state differs from inEnabled; otherwise it
	 * returns true at once. The DHCP page is loaded first so the LAN address, mask and range can
	 * be posted back unchanged. iplan, mask, startip and endip must have been captured, since
	 * Properties rejects null. Two-second waits surround the post. If the status cannot be read
	 * afterwards, the session is dropped and true is returned.
	 */
	public boolean setEnabledDHCPServer(boolean inEnabled) throws BoxException{
		
		boolean dhcpServerEnabled = "OK".equals(updateProperty("DHCPServerStatus"));
		
		if (dhcpServerEnabled != inEnabled){
		
			//1) accessing to DHCP configuration page
			gotoDHCPConfigPage();
	
			WAIT(2,false);
			
			String url = "/index.cgi"; 
			
			Properties inputParam = new Properties();
			inputParam.setProperty("page", "dhcp");
			inputParam.setProperty("action", "submit");
			inputParam.setProperty("sessionid", getParameters().getProperty("session_id"));
			
			inputParam.setProperty("flagadd", "0");

			inputParam.setProperty("nbrline", "0");

			if (inEnabled) inputParam.setProperty("dhcpstatus", "1");
			else inputParam.setProperty("dhcpstatus", "0");
	    	
			inputParam.setProperty("iplan", getParameters().getProperty("iplan"));
			inputParam.setProperty("mask", getParameters().getProperty("mask"));
			inputParam.setProperty("startip", getParameters().getProperty("startip"));
			inputParam.setProperty("endip", getParameters().getProperty("endip"));
			// vpnstartip is optional and is posted only when the page showed a valid address.
			if (getParameters().getProperty("vpnstartip")!=null) inputParam.setProperty("vpnstartip", getParameters().getProperty("vpnstartip"));
			    	
	    			
			String inIPAddress = getActualProperty("IP");
			String doc = sendPOSTRequest("http://"+inIPAddress+url, inputParam, false);
			captureParameters(doc);
			
			//without this line real Livebox DHCPserver status is not refesh on cache
			WAIT(2,false);
			
			String DHCPServerStatus = updateProperty("DHCPServerStatus");
			if (DHCPServerStatus == null){
				disconnect();
				return true;
			}else{	
				dhcpServerEnabled = "OK".equals(DHCPServerStatus);
			}
		}
		
		return (dhcpServerEnabled == inEnabled);
		
	} 
	
	
	/**
	 * Posts the TV page's status flag and checks that TVService reads OK or NOK to match. The page
	 * is loaded first only to refresh the session values.
	 */
	public boolean setEnabledTV(boolean inEnabled) throws BoxException{
		
		//1) accessing to TV configuration page
		gotoTVConfigPage();
		
		String url = "/index.cgi"; 
		
		Properties inputParam = new Properties();
		inputParam.setProperty("page", "tv");
		inputParam.setProperty("action", "submit");
		inputParam.setProperty("sessionid", getParameters().getProperty("session_id"));
		
		if (inEnabled) inputParam.setProperty("tvstatus", "1");
		else inputParam.setProperty("tvstatus", "0");
    	
		String inIPAddress = getActualProperty("IP");
		String doc = sendPOSTRequest("http://"+inIPAddress+url, inputParam, false);
		captureParameters( doc );
		
		String TVStatus = updateProperty("TVService");
		if (inEnabled) return "OK".equals(TVStatus);
		else return "NOK".equals(TVStatus);	
	}
	
	
	/**
	 * Posts the reboot action and returns true only if the reply contains the rebootSuccess text,
	 * by default the French waiting message. The session is closed afterwards, so a new login is
	 * needed before further requests.
	 */
	public boolean reboot() throws BoxException{
		
		boolean rebooted = false;
		
		String url = "/index.cgi";
		
		Properties inputParam = new Properties();
		inputParam.setProperty("page", "reboot");
		inputParam.setProperty("action", "reboot");
		inputParam.setProperty("sessionid", getParameters().getProperty("session_id"));
		
		String inIPAddress = getActualProperty("IP");
		String doc = sendPOSTRequest("http://"+inIPAddress+url, inputParam, false);
		
		captureParameters( doc );
		
		String successMessageIdentifier = getProperty("rebootSuccess","Veuillez patienter pendant la proc\u00e9dure de red\u00e9marrage");
		if ((doc!=null) && (doc.indexOf(successMessageIdentifier) >= 0)) rebooted=true;
		
		disconnect();
				
    	return rebooted;
    }
	

	/**
	 * Adds nothing to the inherited disconnect.
	 */
	public void disconnect() throws BoxException {
		
		super.disconnect();
	
	}	
	
	
	/**
	 * Same flow as reboot with the reset action, checked against the resetSuccess text.
	 */
	public boolean reset() throws BoxException{
		
		boolean resetted = false;
		
		String url = "/index.cgi";
		
		Properties inputParam = new Properties();
		inputParam.setProperty("page", "reset");
		inputParam.setProperty("action", "reset");
		inputParam.setProperty("sessionid", getParameters().getProperty("session_id"));
		
		
		String inIPAddress = getActualProperty("IP");
		String doc = sendPOSTRequest("http://"+inIPAddress+url, inputParam, false);
		
		captureParameters( doc );
		
		String successMessageIdentifier = getProperty("resetSuccess","Veuillez patienter pendant la proc\u00e9dure de r\u00e9-initialisation");
		if ( (doc!=null) && (doc.indexOf(successMessageIdentifier) >= 0) ) resetted = true;
		
		disconnect();
				
    	return resetted;
    }
	
	
	
	
	/**
	 * Downloads the box configuration to configFileName through a GET on the backup action with
	 * the current session and returns the download result. 10 is passed as the connection time-out
	 * in a one-element array. The session id is inserted with replaceAll; captured ids hold only
	 * letters and digits, so no replacement escapes come into play.
	 */
	public boolean backupToFile(final String configFileName) throws BoxException{
		
		String inIPAddress = getActualProperty("IP");
		
	    File file = new File(configFileName);
		
	    String tmpUrl = "/index.cgi?page=backup&action=backup&sessionid=%session_id%";
	    String backupUrl = "http://"+inIPAddress+tmpUrl.replaceAll("%session_id%", getParameters().getProperty("session_id"));
	    
	    Map cookies = new HashMap();
	    
	    int[] connectionTimeOutInSeconds = new int[1];
	    connectionTimeOutInSeconds[0] = 10;
	    boolean isDownloadSucceed = httpClient.downloadFileGET(backupUrl, cookies, null,file,connectionTimeOutInSeconds);
	    
	    return isDownloadSucceed;
	}	
		
	
	/**
	 * Uploads the file as multipart field backupfile with the restore action, then waits 1 s,
	 * reboots and disconnects. A file that does not exist returns false; otherwise the result is
	 * true whatever the upload or reboot reported.
	 */
	public boolean restoreFromFile(final String inFilePath) throws BoxException, BadConfigFileException{
		
		String inIPAddress = getActualProperty("IP");
    	
	    File file = new File(inFilePath);
	    
	    if (!file.exists()) return false;
	    
	    String backupUrl = "http://"+inIPAddress+"/index.cgi";
	    
	    Map inputs = new HashMap();
	    inputs.put("page","backup");
	    inputs.put("sessionid",getParameters().getProperty("session_id")); 
	    inputs.put("MAX_FILE_SIZE","256000");
	    inputs.put("action","restore"); 
	    
	    httpClient.uploadFile(backupUrl, inputs, "backupfile", "application/octet-stream", file);
	    
	    WAIT(1,false);
	    
		reboot();
	    
		disconnect();
		
	    return true;
	}
		
	
	/**
	 * Loads the internet page to refresh the session values and any LAN address fields it shows,
	 * ahead of the WAN mode change.
	 */
	private void gotoInternetConfigPage() throws BoxException{
		
		String url = "/index.cgi?page=internet&sessionid="+getParameters().getProperty("session_id");

		String doc = sendGETRequest("http://"+getActualProperty("IP")+url, null, false);
		captureParameters( doc );
		captureDHCPParameters(doc);
		
	}
	

	/**
	 * Loads the DHCP page so captureDHCPParameters can fill iplan, mask, startip, endip and
	 * vpnstartip.
	 */
	private void gotoDHCPConfigPage(){
		
		String url = "/index.cgi?page=dhcp&sessionid="+getParameters().getProperty("session_id");

		String doc = sendGETRequest("http://"+getActualProperty("IP")+url, null, false);
		captureParameters( doc );
		captureDHCPParameters(doc);
		
	}
	
	
	/**
	 * Stores a field only when its value is a dotted quad with one to three digits per part, such
	 * as 192.168.1.2. A value like "!!!" in vpnstartip is skipped, leaving any earlier entry in
	 * place.
	 */
	private static void captureDHCPParameters(final String content) {
		
		/*
		 * <input type="text" size=12 name="iplan" value="192.168.1.1" onchange="GoAction();" onmouseover="GoInformations(0,event,'Indiquez l\'adresse IP que l\'Internet Gateway a sur le LAN');" onmouseout="UnRollMsg();" onfocus="UnRollMsg();">
		 * 
		 * <input type='text' size=12 name="mask" value="255.255.255.0" onchange='GoAction();' onmouseover="GoInformations(0,event,'Indiquez le masque de sous-r\'eseau IP du premier espace d\'adressage');" onmouseout="UnRollMsg();" onfocus="UnRollMsg();">
		 * 
		 * <input type='text' size=12 name="startip" value="192.168.1.2" onchange='GoAction();' onmouseover="GoInformations(0,event,'Indiquez la premi&egrave;re adresse IP de la plage utilis&eacute;e par le service de serveur DHCP du pare-feu');" onmouseout="UnRollMsg();" onfocus="UnRollMsg();">
		 * 
		 * <input type='text' size=12 name="endip" value="192.168.1.30" onchange='GoAction();' onmouseover="GoInformations(0,event,'Indiquez la derni&egrave;re adresse IP de la plage utilis&eacute;e par le service de serveur DHCP du pare-feu');" onmouseout="UnRollMsg();" onfocus="UnRollMsg();"> 
		 * 
		 * <input type='text' size=12 name="vpnstartip" value="!!!" onchange='GoAction();' onmouseover="GoInformations(0,event,'Indiquez la 3&egrave;me adresse utilis&eacute;e par le service de serveur DHCP du pare-feu');" onmouseout="UnRollMsg();" onfocus="UnRollMsg();"> 
		*/
		
    	String iplan = RegExpUtils.extract(".*"+"name=\"iplan\" value=\"([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3})\".*",content,1);
    	if (iplan != null){
    		getParameters().setProperty("iplan", iplan);
    	}

    	String mask = RegExpUtils.extract(".*"+"name=\"mask\" value=\"([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3})\".*",content,1);
    	if (mask != null){
    		getParameters().setProperty("mask", mask);
    	}
    	
    	String startip = RegExpUtils.extract(".*"+"name=\"startip\" value=\"([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3})\".*",content,1);
    	if (startip != null){
    		getParameters().setProperty("startip", startip);
    	}
    	
    	String endip = RegExpUtils.extract(".*"+"name=\"endip\" value=\"([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3})\".*",content,1);
    	if (endip != null){
    		getParameters().setProperty("endip", endip);
    	}
    	
    	String vpnstartip = RegExpUtils.extract(".*"+"name=\"vpnstartip\" value=\"([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3})\".*",content,1);
    	if (vpnstartip != null){
    		getParameters().setProperty("vpnstartip", vpnstartip);
    	}
		
	}

	/**
	 * Loads the TV page only to refresh the session values.
	 */
	private void gotoTVConfigPage() throws BoxException{
		
		String url = "/index.cgi?page=tv&sessionid="+getParameters().getProperty("session_id");

		String doc = sendGETRequest("http://"+getActualProperty("IP")+url, null, false);
		captureParameters( doc );
		
	}
	
	
	/**
	 * Adds each address in a comma list, in order, and returns true only if every addition
	 * succeeded. As in removeMacAddresses, every address is tried. null or "None" counts as empty
	 * and returns true.
	 */
	private boolean addMacAddresses(String macAddresses) throws BoxException {
		
		boolean isRemovedMacAddresses = true;
		
		if ( (macAddresses == null) || ("None".equals(macAddresses)) ) return isRemovedMacAddresses;
		
    	String [] macAddresseAsTab = macAddresses.split(",");

    	for (int i=0;i<macAddresseAsTab.length;i++){

    		String macAddress = macAddresseAsTab[i].trim();
    		isRemovedMacAddresses &= addMACAddress(macAddress);

    	}

		return isRemovedMacAddresses;
	}
	
	/**
	 * Loads the UPnP page, then posts status 1 when enabling and no status field when disabling,
	 * the way an unchecked checkbox is submitted. Success means UPnPStatus reads OK or NOK to
	 * match. A null POST reply returns false without rereading.
	 */
	public boolean setEnabledUPnPIGD(boolean inEnabled) throws BoxException{
		
		boolean upnpEnabled = false;
		
		Properties inputParam = new Properties();
		
		String inSupplimentaryUpnpChoice = getProperty("UPnPStatus");
		
		String url = "/index.cgi?page=upnp&sessionid="+getParameters().getProperty("session_id");
		String doc = sendGETRequest("http://"+getActualProperty("IP")+url, null, false);

		
		url = "/index.cgi";
		
		inputParam.setProperty("page", "upnp");
		inputParam.setProperty("action", "submit");
		inputParam.setProperty("sessionid", getParameters().getProperty("session_id"));
		if (inEnabled){
	    	inputParam.setProperty("status", "1");
		}
		
		String sendPOSTRequestResponse = sendPOSTRequest("http://"+getActualProperty("IP")+url, inputParam, false);
		
		if (sendPOSTRequestResponse != null){
			
			String UPnPStatus = updateProperty("UPnPStatus");
			
			if (inEnabled) upnpEnabled = "OK".equals(UPnPStatus);
			else upnpEnabled = "NOK".equals(UPnPStatus);
		}
		
		return upnpEnabled;
		
	} 
	
	
	/**
	 * Throws BadWifiConfiguration for the combinations below, before setWiFiParameters changes
	 * anything. A null argument skips its checks, and security checks run only for the modes b+g+n
	 * and b+g.
	 */
	private void checkWifiConfiguration(String newWiFiSSID,
			String newWiFiMode, String newWiFiSecuLevel, String newWiFiEncryptionMode,
			String newWiFiKey, String newWiFiMacFilterMode) throws BoxException {
		
		// You can't set securty to NONE and set wifi mac filtering off
		if ( (newWiFiSecuLevel != null) && ("NONE".equals(newWiFiSecuLevel)) 
				&& (newWiFiMacFilterMode != null) && (newWiFiMacFilterMode.equals("OFF")) ){
			String errortxt = "In case of no wifi security level, activate the MAC address filtering mode";
			BadWifiConfiguration e = new BadWifiConfiguration(errortxt);
		    throw e;
		}
		
		// Check wi-fi security rules
		if (newWiFiMode != null){
			if ("b+g+n".equals(newWiFiMode)){
				checkWifiSecurityBGN(newWiFiSecuLevel, newWiFiEncryptionMode, newWiFiKey);
			}else if ("b+g".equals(newWiFiMode)){
				checkWifiSecurityBG(newWiFiSecuLevel, newWiFiEncryptionMode, newWiFiKey);
			}
		}
		
		// Then we check there is no problem with the SSID
		if (newWiFiSSID!= null){
			String ssidStartRegex = updateProperty("wifiSSIDForbidden");
			// String.matches needs the whole SSID to match the wifiSSIDForbidden pattern; with no
			// pattern, this check is skipped.
			if ( (ssidStartRegex != null) && (newWiFiSSID.matches(ssidStartRegex)) ){
				String errortxt = "The SSID \""+ssidStartRegex+"\" is forbidden";
				BadWifiConfiguration e = new BadWifiConfiguration(errortxt);
			    throw e;
			}
		}
	}
		
		/**
		 * b+g+n rules: WEP and WPA throw; WPA2 requires AES and WPA or WPA2 requires AUTO, and
		 * both also need a key matching wifiWPAKeyRegexFormatter. A null encryption mode skips the
		 * mode test but not the key test. NONE passes.
		 */
		private void checkWifiSecurityBGN(String newWiFiSecuLevel,
				String newWiFiEncryptionMode, String newWiFiKey) {
			
			//In wi-fi BGN mode WEP and WPA are refused,
			// WPA2 needs AES encryption and WPA or WPA2 needs AUTO encryption
			
			String wpaWifiKeyFormatter = null;
			wpaWifiKeyFormatter = updateProperty("wifiWPAKeyRegexFormatter");
			
			if ( (newWiFiSecuLevel != null) && ("WEP".equals(newWiFiSecuLevel)) ){
				String errortxt = "WEP is not available with b+g+n wifi mode ";
				BadWifiConfiguration e = new BadWifiConfiguration(errortxt);
			    throw e;
			}
			
			if ( (newWiFiSecuLevel != null) && ("WPA".equals(newWiFiSecuLevel)) ){
				String errortxt = "WPA is not available with b+g+n wifi mode ";
				BadWifiConfiguration e = new BadWifiConfiguration(errortxt);
			    throw e;
			}
			
			if ( (newWiFiSecuLevel != null) && ("WPA2".equals(newWiFiSecuLevel)) ){
				if ((newWiFiEncryptionMode!=null) && (!"AES".equals(newWiFiEncryptionMode)) ){
					String errortxt = "WPA2 is only available with b+g+n wifi mode and AES encryption mode not with "+
																										newWiFiEncryptionMode;
					BadWifiConfiguration e = new BadWifiConfiguration(errortxt);
				    throw e;
				}
				
				//Else we will have to check the WPA2 encryption key format
				checkWPAKey(newWiFiKey, wpaWifiKeyFormatter);		
					
			}
			
			if ( (newWiFiSecuLevel != null) && ("WPA or WPA2".equals(newWiFiSecuLevel)) ){
				if ((newWiFiEncryptionMode!=null) && (!"AUTO".equals(newWiFiEncryptionMode)) ){
					String errortxt = "WPA or WPA2 is only available with b+g+n wifi mode and AUTO (TKIP/AES) encryption mode not with "+
					newWiFiEncryptionMode;
					BadWifiConfiguration e = new BadWifiConfiguration(errortxt);
				    throw e;
				}
				
				//Else we will have to check the WPA-WPA2 encryption key format
				checkWPAKey(newWiFiKey, wpaWifiKeyFormatter);		
					
			}
		}
		
		/**
		 * b+g rules: WEP requires 128 and a key matching wifiWEPKeyRegexFormatter. WPA requires
		 * TKIP, WPA2 AES, and WPA or WPA2 AUTO, each with a key matching the WPA pattern.
		 */
		private void checkWifiSecurityBG(String newWiFiSecuLevel,
				String newWiFiEncryptionMode, String newWiFiKey) {
			
			String wpaWifiKeyFormatter = null;
			wpaWifiKeyFormatter = updateProperty("wifiWPAKeyRegexFormatter");

			String wepWifiKeyFormatter = null;
			wepWifiKeyFormatter = updateProperty("wifiWEPKeyRegexFormatter");	
			
			if ( (newWiFiSecuLevel != null) && ("WEP".equals(newWiFiSecuLevel)) ){
				if ((newWiFiEncryptionMode!=null) && (!"128".equals(newWiFiEncryptionMode)) ){
					String errortxt = "WEP is only available with b+g wifi mode and 128 encryption mode not with "+newWiFiEncryptionMode;
					BadWifiConfiguration e = new BadWifiConfiguration(errortxt);
				    throw e;
				}
				
				//Else we will have to check the WEP encryption key format
				checkWEPKey(newWiFiKey, wepWifiKeyFormatter);
					
			}
			
			if ( (newWiFiSecuLevel != null) && ("WPA".equals(newWiFiSecuLevel)) ){
				if ((newWiFiEncryptionMode!=null) && (!"TKIP".equals(newWiFiEncryptionMode)) ){
					String errortxt = "WPA is only available with b+g wifi mode and TKIP encryption mode not with "+newWiFiEncryptionMode;
					BadWifiConfiguration e = new BadWifiConfiguration(errortxt);
				    throw e;
				}
				
				//Else we will have to check the WPA encryption key format
				checkWPAKey(newWiFiKey, wpaWifiKeyFormatter);		
					
			}
			
			if ( (newWiFiSecuLevel != null) && ("WPA2".equals(newWiFiSecuLevel)) ){
				if ((newWiFiEncryptionMode!=null) && (!"AES".equals(newWiFiEncryptionMode)) ){
					String errortxt = "WPA2 is only available with b+g wifi mode and AES encryption mode not with "+newWiFiEncryptionMode;
					BadWifiConfiguration e = new BadWifiConfiguration(errortxt);
				    throw e;
				}
				
				//Else we will have to check the WPA2 encryption key format
				checkWPAKey(newWiFiKey, wpaWifiKeyFormatter);		
					
			}
			
			if ( (newWiFiSecuLevel != null) && ("WPA or WPA2".equals(newWiFiSecuLevel)) ){
				if ((newWiFiEncryptionMode!=null) && (!"AUTO".equals(newWiFiEncryptionMode)) ){
					String errortxt = "WPA or WPA2 is only available with b+g wifi mode and AUTO encryption mode not with "+newWiFiEncryptionMode;
					BadWifiConfiguration e = new BadWifiConfiguration(errortxt);
				    throw e;
				}
				
				//Else we will have to check the WPA-WPA2 encryption key format
				checkWPAKey(newWiFiKey, wpaWifiKeyFormatter);		
					
			}
		}
		
	/**
	 * The key must match the configured pattern as a whole; both the key and the pattern must be
	 * non-null.
	 */
	private void checkWPAKey(String newWiFiKey, String wpaWifiKeyFormatter) {
		
		if (!newWiFiKey.matches(wpaWifiKeyFormatter)){
			String errortxt = "The WPA wifi key is not correct. The key must be betwwen 8 and 64 characters";
			BadWifiConfiguration e = new BadWifiConfiguration(errortxt);
		    throw e;
		}
	}

	/**
	 * The key must match the configured WEP pattern as a whole; both must be non-null.
	 */
	private void checkWEPKey(String newWiFiKey, String wepWifiKeyFormatter) {
		
		if (!newWiFiKey.matches(wepWifiKeyFormatter)){
			String errortxt = "The WEP wifi key is incorrect. The key must contains a string of 26 Hexadecimal characters (0-9 and A-F)";
			BadWifiConfiguration e = new BadWifiConfiguration(errortxt);
		    throw e;
		}
	}
		
	/**
	 * The range-end arguments must be empty strings, and a null one throws NullPointerException.
	 * Ranges go in the port fields as "start-end", and both ports are then checked by
	 * checkPortRange.
	 */
	private void checkNatConfiguration(String externalPort,
			String externalPortRangeEnd, String internalPort,
			String internPortRangeEnd) {
		
		
		//Specific to Livebox PRO A6 & derived
		if ( (externalPortRangeEnd.length() != 0) || (internPortRangeEnd.length() != 0) ){
			String errortxt = "The parameters externalPortRangeEnd and internPortRangeEnd are not used with this LiveBox. Please use the externalPort and internal to set your port range";
			BadNatConfiguration e = new BadNatConfiguration(errortxt);
		    throw e;
		}
		
		checkPortRange(externalPort);
		checkPortRange(internalPort);
	}

	/**
	 * Accepts "n" or "n-m" with each part in 0–65535 and n not above m. "8080" and "1000-2000"
	 * pass; "2000-1000" and "1-2-3" throw BadNatConfiguration. Non-numeric parts, including the
	 * empty first part of "-5", make Integer.valueOf throw NumberFormatException instead.
	 */
	private void checkPortRange(String port) {
		String[] tmpTable = port.split("-");
		
		if ( (tmpTable.length != 1) && (tmpTable.length != 2) ){
			String errortxt = "Bad port number or range.";
			BadNatConfiguration e = new BadNatConfiguration(errortxt);
		    throw e;
		}
		
		if (!checkPort(tmpTable[0])){
			String errortxt = "Bad port number or range.";
			BadNatConfiguration e = new BadNatConfiguration(errortxt);
		    throw e;
		}
		
		if (tmpTable.length == 2){
			
			if (!checkPort(tmpTable[1])){
				String errortxt = "Bad port number or range.";
				BadNatConfiguration e = new BadNatConfiguration(errortxt);
			    throw e;
			}
			
			if ((Integer.valueOf(tmpTable[0])).intValue() > (Integer.valueOf(tmpTable[1])).intValue() ){
				String errortxt = "Bad port number or range.";
				BadNatConfiguration e = new BadNatConfiguration(errortxt);
			    throw e;
			}
		}
		
		return;
	}

	/**
	 * Bounds are inclusive: 0 and 65535 pass, 65536 fails.
	 */
	private boolean checkPort(String port){
		
		int num = Integer.valueOf(port);
		
		if ((num < 0) || (num > 65535)){
			return false;
		}
		
		return true;
		
	}

	
	/**
	 * Adds a NAT/PAT rule by reposting every existing rule, with the new one appended as the last
	 * row, in a single submit. Existing rules come from getNatPatRules as
	 * "name;src;dst;protocol;host;ON|OFF" lines. Each row's service and protocol are read back
	 * from the natpat page, with one page fetch per lookup. The new row creates its own service
	 * (service -2) with the given ports and protocol and names its host in ipname with device -2.
	 * Any reply returns true.
	 */
	public boolean addNatPatRuleEntry(String ruleName, String knowAddr,
			String netProt, String externalPort, String internalPort,
			String externalPortRangeEnd, String internPortRangeEnd,
			boolean activate) throws BoxException{
		
		
		String natPatRules = getNatPatRules();
		String accessTypePOST = "index.cgi";
		Map<String,Object> postParam = new LinkedHashMap<String,Object>();
		int nbLine = 0;
		String[] natPatRules_Vector = null;
		int newLineID = 0;
		int i =0;
		String usedKnowAddr = null; //device value of an existing rule, "-2" when the host is not known by the livebox

		logger.info("Try to add new NAT PAT rule : name = "+ruleName+", host = "+knowAddr+", protocol = "+netProt
				+", externPort = "+externalPort+", internPort = "+internalPort+", activate rule = "+activate);
		
		// Ports are validated before any request; bad input throws BadNatConfiguration.
		checkNatConfiguration(externalPort, externalPortRangeEnd, internalPort, internPortRangeEnd);
		
		postParam.put("page", "natpat");
		postParam.put("action", "submit");
		postParam.put("sessionid", getParameters().getProperty("session_id"));	   	
		postParam.put("flagadd", "1");
		
		//possible host to hosted natpat rules
		String possibleHostedAddresses = getDefinedHostNatPat();
		// Host labels from the page's device list, in page order.
		String[] possibleHostedAddresses_Vector = possibleHostedAddresses.split(",");
		
		// getNatPatRules returns the literal "None" when there are no rules. Equal string literals
		// are one interned object, so this reference test catches that case.
		if ( !(natPatRules == null) && !(natPatRules == "None") ){
			natPatRules_Vector = natPatRules.split("\n");
			// nbrline is the number of rows already present, and the new row's index equals it.
			postParam.put("nbrline", Integer.valueOf(natPatRules_Vector.length).toString());
			
			//Get the configuration of each NAT PAT rules and add entry for POST parameter before add this rule
			for (i=0; i <natPatRules_Vector.length; i++){
				newLineID = i;
				String[] rule_elements = natPatRules_Vector[i].split(";");
				//check if addressed equipment is already known by the livebox PRO V2 (-1 when not found)
				for (nbLine = possibleHostedAddresses_Vector.length -1 ; nbLine >= 0; nbLine--){
					// Leaves nbLine at the index of this rule's host in the host list, or -1 when
					// it is absent.
					if ( possibleHostedAddresses_Vector[nbLine].trim().equals(rule_elements[4].trim())){ break; }
				}
				// Service value of row i as the page shows it. "-2" marks a row with its own name,
				// ports and protocol, which must be resent in full.
				String tmpParam = getNamePatRuleServiceValueByID(newLineID);
				logger.info("Set service"+newLineID+" value with: "+tmpParam);
				postParam.put("id"+newLineID, Integer.valueOf(newLineID).toString());
				postParam.put("service"+newLineID,tmpParam);
				
				//-2 is the id of UNKNOWN service to create a new service on name and port configuration
				if ("-2".equals(tmpParam)){
					postParam.put("svcname"+newLineID,rule_elements[0]);
					postParam.put("srcport"+newLineID,rule_elements[1]);
					// A destination port value containing a comma is left out of the post.
					if (!rule_elements[2].contains(",")){
						postParam.put("dstport"+newLineID,rule_elements[2]);
					}
					postParam.put("protocol"+newLineID,getProtocolIndexValueByID(newLineID));
					// When this rule's host is in the host list, the device value is the host
					// count minus its index. With hosts "a,b,c" a rule on "b" gets "2".
					// Otherwise -2 is posted.
					if (nbLine >= 0){
						usedKnowAddr = Integer.valueOf(possibleHostedAddresses_Vector.length-nbLine).toString();
					}else{
						usedKnowAddr = "-2";
					}
					postParam.put("device"+newLineID,usedKnowAddr);
					postParam.put("ipname"+newLineID,rule_elements[4]);
					logger.info("current status rule iteration = "+rule_elements[5].trim());
					postParam.put("status"+newLineID,"ON".equals(rule_elements[5].trim())?"1":"0");
				}else{
					// Rows bound to a predefined service send an empty name and only destination
					// port, device and status, with no source port, protocol or ipname.
					postParam.put("svcname"+newLineID, "");
					if (!rule_elements[2].contains(",")){
						postParam.put("dstport"+newLineID,rule_elements[2]);
					}
					if (nbLine >= 0){
						usedKnowAddr = Integer.valueOf(possibleHostedAddresses_Vector.length-nbLine).toString();
					}else{
						usedKnowAddr = "-2";
					}
					postParam.put("device"+newLineID,usedKnowAddr);
					logger.info("current status rule iteration = "+rule_elements[5].trim());
					postParam.put("status"+newLineID,"ON".equals(rule_elements[5].trim())?"1":"0");
				}			
				logger.info("iteration on parameter configuration request loop is: "+i);
				
			}
		}
		
		//look for the effective host equipment among the ones known by the LiveBox PRO V2
		for (int j=possibleHostedAddresses_Vector.length -1; j >= 0; j--){
			if (possibleHostedAddresses_Vector[j].trim().equals(knowAddr.trim())){ break; }
		}
				
		//Process end parameters request add to post request the new rule to add with effective context previously set
		if( natPatRules_Vector!= null){
			// Index of the new row; nbrline is set again to the same count.
			newLineID = natPatRules_Vector.length;
			postParam.put("nbrline", Integer.valueOf(newLineID).toString());
		}else{
			newLineID = 0;
			postParam.put("nbrline", Integer.valueOf(0).toString());
		}
		postParam.put("service"+newLineID,"-2"); //new rule are adding with create service directly (name, port and protocol)
		postParam.put("svcname"+newLineID,ruleName);
		postParam.put("srcport"+newLineID,externalPort);
		postParam.put("dstport"+newLineID,internalPort);
		// Protocol codes posted: TCP "6", UDP "17", BOTH "0"; any other netProt leaves null.
		String netProtIdePro = null;
		//specifying corresponding protocol id for Livebox PRO V2
		if("TCP".equals(netProt)){
			netProtIdePro = "6";
		}else if ("UDP".equals(netProt)){
			netProtIdePro = "17";
		}else if ("BOTH".equals(netProt)){
			netProtIdePro = "0";
		}
		postParam.put("protocol"+newLineID,netProtIdePro);
		postParam.put("device"+newLineID,"-2");//set effective host but not already known into the whole Livebox
		postParam.put("ipname"+newLineID,knowAddr);
		postParam.put("status"+newLineID,(activate?"1":"0"));
		
		for(Map.Entry<String, Object> entry : postParam.entrySet()){
			// The session id is masked in the log.
			Object loggedValue = "sessionid".equals(entry.getKey()) ? "****" : entry.getValue();
			logger.info("Post param request " + entry.getKey() + " = " + loggedValue + ".");
		}
		String natPatConfiguration = sendPOSTRequest("http://"+getActualProperty("IP")+"/"+accessTypePOST,postParam, false);	
		// Only the arrival of a reply is checked, not whether the rule now appears.
		if (natPatConfiguration != null){
			return true;
		}
		return false;
	}
	
	
	/**
	 * Deletes the first rule whose name equals ruleName. It returns true if the delete request got
	 * a reply and false if no rule matched. Ids count from the bottom of the list: with three
	 * rules, the first listed gets id 2 and the last gets id 0, matching how
	 * getNamePatRuleServiceValueByID picks rows. The request is a GET whose %page%, %sessionid%,
	 * %action% and %id% placeholders match the postParam keys.
	 */
	public boolean deleteNatPatRule(String ruleName) throws BoxException{
		
		boolean ruleNatPatIsRemoved = false;
		String accessTypePOST = "index.cgi";
		String natPatRuleToRemove = null;
		String[] ruleList_Vector = null;
		String natPatConfiguration = null;
		
		logger.info("Try to remove NAT PAT rule named: "+ruleName);
		String natPatRules_Vector = getNatPatRules();
		if ( !(natPatRules_Vector == null) ){
			ruleList_Vector = natPatRules_Vector.split("\n");
			// The loop stops at the first match; j runs down from the last index while i runs up.
			for (int i = 0, j = ruleList_Vector.length -1; i <ruleList_Vector.length && natPatRuleToRemove == null; i++){
				String[] rule_elements = ruleList_Vector[i].split(";");
				if ( rule_elements[0].equals(ruleName) ){
					natPatRuleToRemove = Integer.valueOf(j).toString();
				}
				j--;
			}
		}else{
			return false;
		}
		if (natPatRuleToRemove != null){
			Properties postParam = new Properties();
			postParam.put("page","natpat");
			postParam.put("sessionid",getParameters().getProperty("session_id"));
			postParam.put("action","delete");
			postParam.put("id",natPatRuleToRemove);
			natPatConfiguration = sendGETRequest("http://"+getActualProperty("IP")+"/"+accessTypePOST+"?page=%page%&sessionid=%sessionid%"+
					"&action=%action%&id=%id%", postParam, false);
			if (natPatConfiguration != null){	
				ruleNatPatIsRemoved = true;
			}
		}
		
		return ruleNatPatIsRemoved;
	}
	
	
	/**
	 * Fetches the natpat page and returns the option labels of a device select list joined with
	 * commas, or null when no such list is found.
	 */
	private String getDefinedHostNatPat(){
				
		//Used to access the NATPAT configuration page
		String accessTypePOST= "index.cgi";
		//parameters to get parameters configuration form
		Properties postParam = new Properties();
		String possibleHostNatPat = null;
			
		//Regex to select list of host on the LBPRO V2 and splited host pass in basic security with "," delimiters
		String hostedEquipmentSelectPattern = ".*<select name=\"device[0-9]+\".*?onchange=\".*UpdateForm\\(\\)\">(.*?)</select>.*";
		String hostedEquipmentOptionPattern = ".*<option value=\"[0-9]+\".*?>(.*?)</option>.*";
		
		postParam.put("page", "natpat");
		postParam.put("sessionid", getParameters().getProperty("session_id"));
		
		String natPatConfiguration = sendGETRequest("http://"+getActualProperty("IP")+"/"+accessTypePOST+"?"+
				"page=%page%&sessionid=%sessionid%", postParam, false);			
		String hostedEquipmentSelectForm = RegExpUtils.extract(hostedEquipmentSelectPattern, natPatConfiguration, 1);
		
		logger.info("Try to get possible host for NAT PAT rule.");
		if (hostedEquipmentSelectForm != null){
			logger.info("host option find.");
			String hostedEquipementOptionForm = hostedEquipmentSelectForm;		
			possibleHostNatPat = RegExpUtils.extract_recurse(hostedEquipmentOptionPattern,
					hostedEquipementOptionForm, 1, ",");
		}
		
		logger.info("possible host for NAT PAT rule is:"+possibleHostNatPat);
		
		return possibleHostNatPat;
	}
	
	/**
	 * Returns the service value selected for row serviceID, which is "-2" when that row defines
	 * its own service. Rows are split on "@" and indexed from the end: with three rows, serviceID
	 * 0 reads the third. When that row gives no "-2", the selected option of the service<ID>
	 * select anywhere on the page is used instead.
	 */
	private String getNamePatRuleServiceValueByID(int serviceID){
				
		//Used to access the NATPAT configuration page
		String accessTypePOST= "index.cgi";
		//parameters to get parameters configuration form
		Properties postParam = new Properties();
		String service = null;
		
		//Regex to select name of rule service id into html configuration page rule block
		String selectedServiceTrPattern = ".*<tr class=\"aodd\">\\p{Space}*<td class=\"aleft\">\\p{Space}*</td>\\p{Space}*<td>"+
				"(.*)</tr>.*";
		logger.info("Get service value for id = "+serviceID+".");
		String serviceSelectedPattern = ".*<select name=\"service"+serviceID+"\".*?\\p{Space}*<option value=\"([0-9]+)\" selected>.*?"+
				"</option>.*\\p{Space}*</select>.*";
		String serviceNotExistPattern = ".*<select name=\"service"+serviceID+"\".*?\\p{Space}*<option value=\"(-[2]{1})\" "+
				"style=\"font-style\\: italic\" selected>.*?</option>.*?</select>.*";
		
		postParam.put("page", "natpat");
		postParam.put("sessionid", getParameters().getProperty("session_id"));
		
		String natPatConfiguration = sendGETRequest("http://"+getActualProperty("IP")+"/"+accessTypePOST+"?"+
				"page=%page%&sessionid=%sessionid%", postParam, false);	
		// Whole-page result, replaced below whenever rows can be extracted.
		service = RegExpUtils.extract(serviceNotExistPattern, natPatConfiguration, 1);
		String ls_nat_pat_rules = RegExpUtils.extract_recurse(selectedServiceTrPattern,
				natPatConfiguration, 1, "@");
		if (ls_nat_pat_rules != null){
			String [] nat_pat_rules_vector = ls_nat_pat_rules.split("@");
			service = RegExpUtils.extract(serviceNotExistPattern, 
					nat_pat_rules_vector[nat_pat_rules_vector.length -1-serviceID] , 1);
		}
		
		if(service== null || !(service.equals("-2"))){
			service = RegExpUtils.extract(serviceSelectedPattern, natPatConfiguration, 1);
		}
		
		return service;
	}
	
	
	/**
	 * Fetches the natpat page and returns the value of the selected option in select protocol<ID>,
	 * or null when none is found.
	 */
	private String getProtocolIndexValueByID(int protocolID){
		
		//Used to access the NATPAT configuration page
		String accessTypePOST= "index.cgi";
		//parameters to get parameters configuration form
		Properties postParam = new Properties();
		String protocolID_2_Value = null;
		
		//Regex to select value of rule protocol id into html configuration page rule block
		String selectedProtocolPattern = ".*<select id=\"protocol"+protocolID+"\" name=\"protocol"+protocolID+"\".*?"+
				"\\p{Space}*<option value=\"([0-9]+)\" selected>.*?</option>.*\\p{Space}*</select>.*";
		
		postParam.put("page", "natpat");
		postParam.put("sessionid", getParameters().getProperty("session_id"));
		
		String natPatConfiguration = sendGETRequest("http://"+getActualProperty("IP")+"/"+accessTypePOST+"?"+
				"page=%page%&sessionid=%sessionid%", postParam, false);	
		
		protocolID_2_Value = RegExpUtils.extract(selectedProtocolPattern, natPatConfiguration, 1);
		
		return protocolID_2_Value;
	}
	
	/**
	 * Builds one line per natpat row: "name;srcport;dstport;protocol;host;ON" or "OFF", each
	 * ending in a newline, or returns "None" when no row yields a name. The name is the typed
	 * svcname field or else the selected predefined service label; a row with neither is skipped.
	 * The host is the selected device label or else the typed IP. A value not found is written as
	 * the text "null".
	 */
	public String getNatPatRules(){
		
		StringBuffer nat_pat_rule = new StringBuffer();
		String response = null;
		String host = getActualProperty("IP");
		String accessTypePOST= "index.cgi";
		
		//parameters to get parameters configuration form
		Properties postParam = new Properties();
		
		String ruleBlockPattern = ".*<tr.*class=\"aodd\".*>\\p{Space}*<td class=\"aleft\">\\p{Space}*</td>\\p{Space}*<td>"+
		"(.*)</tr>\\p{Space}*<tr.*class=\"aodd\".*";
		
		//Selected service name when push service name is defined at a existing service description
		String svcNameBlockPattern = ".*<div id=.* style=\"display: \">.*\\p{Space}*selected>([A-Za-z0-9 ]{1,17})</option>.*</div>\\p{Space}*<div id="+
		"\"divsvcname.*";
		
		//picked definition service name value
		String selectedPickedServiceNamePattern = ".*<input type=\"text\""+ 
			" name=\"svcname[0-9]+\" value=\"(\\p{Graph}+)\" onchange=\"UpdateForm\\(\\)\" onkeyup=\"UpdateForm\\(\\)\".*";		
		
		//Source port definition
		String srcPortPattern =  ".*<input type=\"text\" id=\"srcport[0-9]+\" name=\"srcport[0-9]+\""+
		" value=\"(.*?)\".*style=.*";
		
		//Destination port definition
		String dstPortPattern = ".*<input type=\"text\" id=\"dstport[0-9]+\" name=\"dstport[0-9]+\" "+
		"value=\"(.*?)\".*style=.*";		

		//Internet Network Protocol definition
		String protocolOptionPattern = ".*<select id=\"protocol[0-9]+\".*\\p{Space}*"+
		"<option value=\"[0-9]+\" selected>(Les deux|TCP|UDP)</option>.*</tr>.*?selected>.*";
		
		String protocolOptionPatternNoTabContent = ".*<select id=\"protocol[0-9]+\".*\\p{Space}*"+
		"<option value=\"[0-9]+\" selected>(Les deux|TCP|UDP)</option>.*</tr>.*";
		
		//Name of host on the LBPRO V2, to select pattern is the same as the configuration page for the 
		//new natpat rule entry, only the selected one is pick.
		String hostedEquipmentSelectPattern = ".*<select name=\"device[0-9]+\".*"+
		"\\p{Space}*<option value=\"[0-9]+\" selected>(\\p{Graph}+)</option>.*\\p{Space}*</select>.*";
		
		//IP address of host to one external address isn't know
		String unknownIPHostAddrModelPattern =  ".*<input type=\"text\" name=\"ipname[0-9]+\""+
		" value=\"(.*?)\" onchange=.*\">.*";
		
		//check if rule is activate or not
		String activateProfileStatusPattern = ".*<input type=\"checkbox\" name=\"status[0-9]+\" value=\"1\" title=\"Activer/D\u00e9sactiver la r\u00e8gle\".*onclick=\"UpdateForm\\(\\)\" (checked|)>.*";
		String paramStatusPattern = null;
		
		
		postParam.put("page", "natpat");
		postParam.put("sessionid", getParameters().getProperty("session_id"));
				
		response = sendGETRequest("http://"+host+"/"+accessTypePOST+"?page=%page%&sessionid=%sessionid%", postParam, false);
		
		//retrieve every natpat rules blocks configuration into an array split data with @
		String ls_nat_pat_rules = RegExpUtils.extract_recurse(ruleBlockPattern, response, 1, "@");
		
		if (ls_nat_pat_rules != null){
			
			String [] nat_pat_rules_vector = ls_nat_pat_rules.split("@");
			
			for (int j=0; j < nat_pat_rules_vector.length; j++ ){
				
				//Retrieve service name 
				String ls_nat_pat_svcname = RegExpUtils.extract(selectedPickedServiceNamePattern,nat_pat_rules_vector[j],1);
				if(ls_nat_pat_svcname == null){ls_nat_pat_svcname = RegExpUtils.extract(svcNameBlockPattern, nat_pat_rules_vector[j],1);}
				if (ls_nat_pat_svcname != null){nat_pat_rule.append((ls_nat_pat_svcname)+";");}else{continue;}
				
				//Retrieve rule source port value
				String ls_nat_pat_srcport = RegExpUtils.extract(srcPortPattern, nat_pat_rules_vector[j], 1);
				nat_pat_rule.append(ls_nat_pat_srcport+";");
				
				//Retrieve rule destination port value
				String ls_nat_pat_dstport = RegExpUtils.extract(dstPortPattern, nat_pat_rules_vector[j], 1);
				nat_pat_rule.append(ls_nat_pat_dstport+";");
				
				//retrieve protocol
				String ls_nat_pat_protocol = RegExpUtils.extract(protocolOptionPattern,
						nat_pat_rules_vector[j],1);
				if (ls_nat_pat_protocol == null){ls_nat_pat_protocol = RegExpUtils.extract(protocolOptionPatternNoTabContent,
						nat_pat_rules_vector[j],1);}
				// The page's French label for both protocols is stored as "TCP and UDP".
				if( "Les deux".equals(ls_nat_pat_protocol)){ls_nat_pat_protocol = "TCP and UDP";}
				nat_pat_rule.append(ls_nat_pat_protocol+";");
				
				//retrieve host
				String ls_nat_pat_host = RegExpUtils.extract(hostedEquipmentSelectPattern, nat_pat_rules_vector[j],1);
				if (ls_nat_pat_host == null){ls_nat_pat_host = RegExpUtils.extract(unknownIPHostAddrModelPattern, nat_pat_rules_vector[j],1);}
				nat_pat_rule.append(ls_nat_pat_host+";");
				
				//retrieve status of rule
				String lb_nat_pat_rule_activate = RegExpUtils.extract(activateProfileStatusPattern, nat_pat_rules_vector[j],1);
				// An empty capture means the box is unchecked, so the rule is reported OFF.
				paramStatusPattern =  "checked".equals(lb_nat_pat_rule_activate)?"ON;\n":"OFF;\n";
				nat_pat_rule.append(paramStatusPattern);
							
			}
		}
				
		// Any row adds far more than one character, so a length above 1 separates real output from
		// an empty buffer.
		return (nat_pat_rule.toString().length() > 1)?nat_pat_rule.toString():"None";
	}
	
	
	public static enum TEST{TEST1, TEST2}

}
