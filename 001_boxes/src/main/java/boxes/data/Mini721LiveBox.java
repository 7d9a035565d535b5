package boxes.data;

import boxes.BoxesPackage;
import boxes.data.exception.BadConfigFileException;
import boxes.data.exception.BadStateMiniException;
import boxes.data.exception.BadWifiConfiguration;
import boxes.data.exception.BoxException;
import boxes.data.exception.UnreachableBoxException;
import boxes.utils.RegExpUtils;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Mini 7.2.1 box. Most overrides forward unchanged to Mini72LiveBox. Its own behaviour is
 * detection, config-file selection, the TV and TV-port auto-config writes, and the Wi-Fi parameter
 * checks.
 */
public class Mini721LiveBox extends Mini72LiveBox {
	
	/**
	 * The logger of this class
	 */
	private static Logger logger = Logger.getLogger(Mini721LiveBox.class.getName());
	
	/**
	 * The detection pattern for the Firmware version (either main or recovery)
	 * Retrieved at application startup time
	 */
	protected static final String MRADetectionPattern = 
		getLiveboxGenericProperties().getProperty(Mini721LiveBox.class.getName()+"*MRADetectionPattern");	
			
	/**
	 * The constructor opens a new Livebox connection, giving its Ip
	 * address
	 * 
	 * @param address the Livebox IP address
	 * @exception BoxException if the Livebox cannot be found
	 */
	public Mini721LiveBox(String address, String login, String password) throws BoxException {
		// Runs after the parent constructor, so while that constructor runs firmwareUpdatePattern
		// still holds the parent's value. Keys follow "<class name>*<name>", here
		// boxes.data.Mini721LiveBox*FirmwareUpdatePattern.
		super(address, login, password);
		
		//Retrieves the pattern from the generic properties file
		firmwareUpdatePattern = getLiveboxGenericProperties()
			.getProperty(Mini721LiveBox.class.getName()+"*FirmwareUpdatePattern");
		
	}
	
	/**
	 * The constructor opens a new Livebox connection, giving its Ip
	 * address and a cookie identifier
	 * 
	 * @param address the Livebox IP address
	 * @param cookieID the cookie identifier
	 * @exception BoxException if the Livebox cannot be found
	 */
	public Mini721LiveBox(String address, String login, String password, String cookieID) 
			throws BoxException {
		super(address, login, password, cookieID);
		
		//Retrieves the pattern from the generic properties file
		firmwareUpdatePattern = getLiveboxGenericProperties()
			.getProperty(Mini721LiveBox.class.getName()+"*FirmwareUpdatePattern");
	}							
	
	
	/**
	 * Returns the name of config files corresponding to this MINI generation
	 * optionally supported for this version.
	 * 
	 * @return the array of files names
	 */
	private static String[] getMini721ConfigFileNames(String metaSupplier) {
		/*
		 * The list of config files is filtered according to the
		 * firmware version.
		 * 
		 * Among the config files matching the nature (here Mini 7.2.1), only
		 * the ones whose version is inside the compatible firmware interval
		 * are kept. Files without a version are always kept.
		 */
		//Retrieves the first and last firmware version compatible with this firmware
		String minVersion 				= getLiveboxGenericProperties()
			.getProperty(Mini721LiveBox.class.getName()+"*FirstFirmwareVersion");
		String maxVersion 				= getLiveboxGenericProperties()
			.getProperty(Mini721LiveBox.class.getName()+"*LastFirmwareVersion");
		String firmwareVersionPattern 	= getLiveboxGenericProperties()
			.getProperty(Mini721LiveBox.class.getName()+"*FirmwareVersionPattern");
		
		//Filters out config files that are not geenric nor corresponding to the 
		//metatype supplier
		String[] configFileNames = BoxesPackage.getConfigFileNames("mini(?:_"+metaSupplier+"|\\.)(?:.*?)(?:properties|bin)");
		
		//Filter them out according to the firmware version intervals defined above
		Vector v = new Vector();		
		// Candidates are "mini." files and "mini_<metaSupplier>" files ending in properties or
		// bin; metaSupplier enters the regex unescaped.
		for (int i=0;i<configFileNames.length;i++) {
			//Retrieves the version of the ith file.
			String version = RegExpUtils.extract(firmwareVersionPattern,configFileNames[i],1);			
			// Versioned files are kept when minVersion <= version <= maxVersion, both bounds
			// inclusive and in string order. Both properties must then be set, or compareTo throws
			// NullPointerException. Unversioned files are always kept.
			if ( version != null) {
				//This is a versionned file. Let's check that it is in the
				//compatibility interval
				if (version.compareTo(minVersion) >=0 &&
					version.compareTo(maxVersion) <=0) {
					//Registers it
				v.add(configFileNames[i]);
			}
			} else {
				//This is not a versionned file, so is compatible by defectn
				v.add(configFileNames[i]);
			}			
		}
		
		//Copy all the elements in the vector in a new array and return it.
		String[] result = new String[v.size()];
		for (int i= 0;i<v.size();i++) {
			result[i]=(String)v.elementAt(i);
		}
		return result;
	}

			/**
	 * Get the last supported firmware version as a config fiel name
	 * 
	 * @param metaType the metatype of the property files
     *
	 * @return the name of the properties file to be used for retrieving the general properties of this box.
	 */
	public static String getLastSupportedFirmwareVersionConfigFileName(String metatype) {
		
		//First list the file names corresponding to this wireless identifier
		final String provider = metatype;		
		String[] configFileNames = getMini721ConfigFileNames(provider);
		//Then select the last in the version order
		if (configFileNames != null && configFileNames.length !=0) {
			// Order is "mini." files first, then "mini_<provider>." files, then versioned files by
			// version string. The last element is therefore the highest version, or the provider
			// or generic file when none is versioned. The sort works in place on the array just
			// built.
			Arrays.sort(configFileNames,new Comparator<Object>(){
						/**
				 * Compares two config-file names by their version.
				 * 
				 * mini.properties represents a release independant from the Mini provider
				 * mini_HW.properties represents a release for an instance of a Mini coming from the 
				 * HW provider. They also represents a version less than any versionned file version 
				 * associated with this provider.
				 * 
				 */
				public int compare(Object o1, Object o2) {
					String tmp1 = (String) o1;
					String tmp2 = (String) o2;		
					if (tmp1.startsWith("mini.")) {
						return tmp2.startsWith("mini.") ? 0 : -1;
					} else if (tmp2.startsWith("mini.")) {
						return 1;
					}
					if (tmp1.startsWith("mini_"+provider+".")) {
						return tmp2.startsWith("mini_"+provider+".") ? 0 : -1;
					} else if (tmp2.startsWith("mini_"+provider+".")) {
						return 1;
					}				
					try {
						String firmwareVersionPattern 	= getLiveboxGenericProperties()
							.getProperty(Mini721LiveBox.class.getName()+"*FirmwareVersionPattern");	
						String version1 = RegExpUtils.extract(firmwareVersionPattern,tmp1,1);			
						String version2 = RegExpUtils.extract(firmwareVersionPattern,tmp2,1);
						// A name the pattern does not match gives a null version; the resulting
						// exception is caught and the pair counts as equal.
						return version1.compareTo(version2);
					} catch (Exception e) {					
						e.printStackTrace();
						return 0;
					}
				}			
			});
			//Get the last in the array
			return configFileNames[configFileNames.length-1];
			
		} else {
			// Null when no candidate file exists; callers must handle it.
			return null;
		}											
	}
	
	
	
	/* (non-Javadoc)
	 * @see boxes.data.Mini72LiveBox#guessConfigFileName()
	 */
	public String guessConfigFileName() throws BoxException {
		return super.guessConfigFileName();
	}
		
	public static boolean isMini721Livebox(String address) 
	 throws BoxException {
		
		// Verifie d'abord que la page d'administration est accessible
		checkFirmwareUpgrading(address);
		String page_mesuree = getDoc("http://"+address+"/hnm/standard/rs/html/administration.html",200,true);
		// A null page triggers an HTTP reachability check: an unreachable box throws, and a
		// reachable one falls through to false.
		if (page_mesuree == null) {
			// Si la page mesuree est null j'ai un probleme de TCP/IP
			if (httpClient.pingHttp(address) != HttpURLConnection.HTTP_OK) {
				throw new UnreachableBoxException ("Unable to reach "+address);
			}
		} else if (page_mesuree.equals("")) {
			return false;
		} else if (page_mesuree.indexOf("An internal error") > -1) {
			throw new BadStateMiniException("firmware mini 7.2.1 with internal error reset the livebox");
		} else {
			String page_config_internet = getDoc("http://"+address+"/hnm/standard/rs/html/internetconfig.html",200,true);
			if (page_config_internet == null) {
				if (httpClient.pingHttp(address) != HttpURLConnection.HTTP_OK) {
					throw new UnreachableBoxException ("Unable to reach "+address);
				}
				return false;
			} else if (page_config_internet.indexOf("Erreur interne") > -1) {
				// Ends any open jmbus session before reporting the bad state.
				if (isJMbusOK())
					endJMbus();
				throw new BadStateMiniException("firmware mini 7.2.1 with internal error reset the livebox");
			} else {
			
				//Determines whether this is a Sagem Mini 7.21 livebox or not.
				//Rem. Mini 7.21 has a set of Livebox2 in its overall pattern		
				page_mesuree = getDoc("http://"+address+"/hnm/standard/rs/html/administration.html",200,false);
				
				//Check whether the page loading has been interrupted by a 401 authentication 
				//request indicating that this is a MRA Livebox 
				SagemMRAUtility.MRADetectionTest(address,page_mesuree,MRADetectionPattern);
				
				if (page_mesuree != null && page_mesuree.indexOf("Livebox2") > 0) {
					String firmware = getFirmwareVersion(address);			
		
					// The version must contain a dot before its number is extracted.
					if (firmware != null && firmware.indexOf('.') > -1) {
						
						//Extracts the firmware number from the firmware version
						String fw_nb = RegExpUtils.extract(getLiveboxGenericProperties()
								.getProperty(Mini721LiveBox.class.getName()+"*FirmwareVersionPattern")	,firmware,1);			
						// A firmware string the pattern cannot parse raises NullPointerException
						// instead of returning false.
						if (fw_nb == null)
							throw new NullPointerException("fw_nb is null");
						else
							fw_nb = fw_nb.toUpperCase();
						
						// Supported range here is first version inclusive, last exclusive,
						// compared in string order, so "9" ranks above "10".
						String firstFW        = getLiveboxGenericProperties().getProperty(Mini721LiveBox.class.getName()+"*FirstFirmwareVersion");
						String lastFW         = getLiveboxGenericProperties().getProperty(Mini721LiveBox.class.getName()+"*LastFirmwareVersion");
						
						//Only firmware versions from the first (included) to the
						//last (excluded) one are supported
						if (fw_nb.compareTo(firstFW) >= 0 &&
							fw_nb.compareTo(lastFW) <  0) {
					return true;				
				}
			}
		}
			  }
		  }
		return false;
	}
	
	/**	
	 * Polymorphic attribute : returns the String representing its particular kind
	 * of Livebox. 
	 * It helps UI to present more info about the box it is connected to
	 * 	
	 * @return the kind of Livebox
	 */
	public String getKindOfLivebox() {		

		return "Livebox Mini 7.2.1";
	}
	
	/* (non-Javadoc)
	 * @see boxes.data.Mini72LiveBox#getAuthentPageName()
	 */
	protected String getAuthentPageName() {
		return getLiveboxGenericProperties().getProperty(Mini721LiveBox.class.getName()+"*AuthentHTTPPageName");		
	}
	
	/**
	 * (non-Javadoc)
	 * @see boxes.data.Mini72LiveBox#setInternetAccount(java.lang.String, java.lang.String)
	 */
	public boolean setInternetAccount(String login, String password) 
	throws BoxException { 
		return super.setInternetAccount(login,password);
	}
	
			/**
	 * (non-Javadoc)
	 * @see boxes.data.Mini72LiveBox#setEnabledInternet(boolean)
	 */
	public boolean setEnabledInternet(boolean enabled)
		throws BoxException { return super.setEnabledInternet(enabled);
	}
	
	/**
	 * 
	 * @see boxes.data.Mini72LiveBox#waitForInternetConnection(int)
	 */
	public boolean waitForInternetConnection(int maxDelay) 
	throws BoxException { return super.waitForInternetConnection(maxDelay);
	}
	
	/**
	 * (non-Javadoc)
	 * @see boxes.data.Mini72LiveBox#setInternetAccountAndWaitForConnexion(java.lang.String, java.lang.String, int)
	 */
	public boolean setInternetAccountAndWaitForConnexion(
			String login, String password, int maxWaitingTime) throws BoxException {
		return super.setInternetAccountAndWaitForConnexion(login,password,maxWaitingTime);
	}
	
	/**
	 * (non-Javadoc)
	 * @see boxes.data.Mini72LiveBox#addMACAddress(java.lang.String)
	 */
	public boolean addMACAddress(String MACAddress) 
	throws BoxException {
		return super.addMACAddress(MACAddress);
	}
	
	/**
	 * (non-Javadoc)
	 * @see boxes.data.Mini72LiveBox#removeMACAddress(java.lang.String)
	 */
	public boolean removeMACAddress(String MACAddress) 
	throws BoxException {
		return super.removeMACAddress(MACAddress);
	}
	
	/**
	 * (non-Javadoc)
	 * @see boxes.data.Mini72LiveBox#setEnabledWifi(boolean)
	 */
	public boolean setEnabledWifi(boolean enabled)
	throws BoxException {
		return super.setEnabledWifi(enabled);
	}
	
	/**
	 * (non-Javadoc)
	 * @see boxes.data.Mini72LiveBox#setEnabledWifiMACFilter(int)
	 */
	public boolean setEnabledWifiMACFilter(int mode) 
	throws BoxException {
		return super.setEnabledWifiMACFilter(mode);
	}
	
	/**
	 * (non-Javadoc)
	 * @see boxes.data.Mini72LiveBox#setEnabledWifiSSIDBroadcast(boolean)	
	 */
	public boolean setEnabledWifiSSIDBroadcast(boolean enabled) throws BoxException{
		return super.setEnabledWifiSSIDBroadcast(enabled);
	}
	
	/**
	 * (non-Javadoc)
	 * @see boxes.data.Mini72LiveBox#setWifiParameters(java.lang.String, int, java.lang.String, int, int, int, boolean, java.lang.String, boolean)
	 */
	public boolean setWifiParameters(String navId, int channel, String mode,
			int signalMaxFrequency, int MACFilterMode,
			int securityType, boolean securityEnabled, String key, boolean advancedActivated) throws BoxException {
		
		return super.setWifiParameters(navId,channel,mode,signalMaxFrequency,
							MACFilterMode,securityType,securityEnabled,key,advancedActivated);
		
	}
	
	/* (non-Javadoc)
	 * @see boxes.data.Mini72LiveBox#setWiFiParameters(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public boolean setWiFiParameters(String navId, String channel, String mode,
			String signalMaxFrequency, String securityType,
			String WPAVersion, String key, String keySize, String advancedActivated,
			String MACFilterMode) throws BoxException {
		
		// The check runs before anything is sent, so a rejected configuration never reaches the
		// box.
		checkWifiConfiguration(securityType,WPAVersion, key,MACFilterMode);
		return super.setWiFiParameters(navId,channel,mode,signalMaxFrequency,securityType,WPAVersion,
										key,keySize,advancedActivated,MACFilterMode);
	}
	
	/**
	 * (non-Javadoc)
	 * @see boxes.data.Mini72LiveBox#setEnabledDHCPServer(boolean)
	 */
	public boolean setEnabledDHCPServer(boolean enabled)
	throws BoxException {
		return super.setEnabledDHCPServer(enabled);
	}
	
	/**
	 * (non-Javadoc)
	 * @see boxes.data.Mini72LiveBox#setEnabledTV(boolean)
	 */
	public boolean setEnabledTV(boolean enabled) 
	throws BoxException {
		
		checkFirmwareUpgrading(getActualProperty("IP"));
		
		
		// Auto-config is switched off before the TV write, and that call alone blocks for about
		// two minutes.
		if ("OK".equals(getProperty("AutoConfTVPort"))){
			this.setEnableAutoConfYellowPort(false);
		}
		
		//Builds the string indicating if the TV is set to on or off
		String enabledAsString = "0";
		if (enabled) enabledAsString = "1";
		
		//Writes the property into the box using the jmbus
		//Rem. The name if taken from the getTV operation in the data model 
		//		(as we cannot use this method, that relies on the jmbus)
		
		String enabledFullName = getResolvedFullPath("TVService");
		
		//La sauvegarde en flash n'est faite que si l'ecriture a reussi
		boolean res = jmbus.setProperty(enabledFullName,enabledAsString) && saveInFlash();
		//Results contient OK si la TV est activee, NOK sinon		
		String result = (enabled)?"OK":"NOK";		 
		// Polls TV_Status once a second, at most 30 times (about 30 s). If the status never
		// matches, the loop just ends: the returned value reflects only the write and the flash
		// save.
		int nb=0,max=30;
		do {
			try {
				// An interrupt is logged and polling goes on; the sleep that threw has already
				// cleared the thread's interrupt flag.
				waitABit(1, true);
			} catch (InterruptedException e) {
				logger.severe(e.getMessage());
			}
			nb++;
		} while((result.equals(updateProperty("TV_Status"))==false) && (nb != max) );
		
		logger.info("TV_Status = "+getProperty("TV_Status"));
		return res;
	}
	
	/* (non-Javadoc)
	* @see boxes.data.Mini72LiveBox#setEnabledTVForwardingMode(int)
	*/
	public boolean setEnabledTVForwardingMode(int forwardingMode)
	throws BoxException {
		
		String bridged = "Bridged";
		String full_routed = "FullRouted";
		String off  = "OFF";
		
		checkFirmwareUpgrading(getActualProperty("IP"));
		
		if ("OK".equals(getProperty("AutoConfTVPort"))) {
			this.setEnableAutoConfYellowPort(false);
		}
		
		//The mode to be set is kept in the "forwardingMode" field:
		//0 for OFF, 2 for bridged, 3 for full routed.
		//The value returned by the Livebox afterwards is one of the
		//corresponding firmware values :
		//"Bridged" for bridged
		//"FullRouted" for routed
		//"OFF" for OFF !!!
		
		//Transform the forwarding mode as a parameter to be fed to the firmware
		String forwardingModeAsString = "0";
		// Modes other than 0, 2 and 3 are sent as "0".
		if (forwardingMode == 0) {
			forwardingModeAsString= "0";
		} else if (forwardingMode == 2) {
			forwardingModeAsString= "2";
		} else if (forwardingMode == 3) {
			forwardingModeAsString= "3";
		}
		logger.info("forwardingMode = "+forwardingMode);
		
		//Writes the property into the box using the jmbus
		//Rem. The name if taken from the getTV operation in the data model 
		//		(as we cannot use this method, that relies on the jmbus)		
		String forwardingModeFullName = this.getResolvedFullPath("TVRoutingMode");
		
		//La sauvegarde en flash n'est faite que si l'ecriture a reussi
		boolean res = jmbus.setProperty(forwardingModeFullName, forwardingModeAsString) && saveInFlash();
		
		//Results contient le mode de routage attendu		
		String result= (forwardingMode == 0)?off:(forwardingMode == 2)?bridged:full_routed; 
		// Expected firmware text: 0 gives "OFF", 2 gives "Bridged", and any other mode gives
		// "FullRouted".
		logger.info("wanted result: "+result);
		// Same 30-round, one-second poll as setEnabledTV. Each round queries TVRoutingMode twice,
		// once for the log and once for the test.
		int nb=0,max=30;
		do {
			try {
				super.waitABit(1, true);
				logger.info("actual TV routing mode: "+updateProperty("TVRoutingMode"));
			} catch (InterruptedException e) {
				logger.severe(e.getMessage());
			}
			nb++;
		} while( !result.equals(updateProperty("TVRoutingMode")) && (nb != max) );
		logger.info("TVRoutingMode = "+getProperty("TVRoutingMode"));
		
		return res;
	}
	
	
	/**
	 * Waits the given number of seconds
	 * 
	 * @param delay
	 * @param log
	 * @throws InterruptedException
	 */
	protected void waitABit(int delay,boolean log) throws InterruptedException {
		logger.info("Wait: '"+delay+"'s");
		
		// Sleeps whole seconds, so a delay of 5 waits 5 s; zero or negative returns at once.
		for (int i= 1;i<=delay;i++) {
			Thread.sleep(1000);	
		}
	}
	
	/**
	 * Enable or not the TV Port Autoconfig in the CPE
	 * 
	 * @param enable
	 * 
	 * @return false if it fails
	 * @throws BoxException 
	 */
	public boolean setEnableAutoConfYellowPort (boolean enable) 
		throws BoxException{
		
		checkFirmwareUpgrading(getActualProperty("IP"));
		
		//Convention retenue : 
		//		true => activation de l'autoconfiguration du port TV
		//		false => pas d'activation de l'autoconfiguration du port TV
		
		String valbool = (enable)?"1":"0";
		
		String propertyFullName = this.getResolvedFullPath("AutoConfTVPort");
		boolean res = false;
		// The write is made only when the property can be read; otherwise nothing is written and
		// false is returned.
		if (getProperty("AutoConfTVPort")!=null) {
			res = jmbus.setProperty(propertyFullName, valbool) && saveInFlash();
			
			//On attend que la prise en compte soit faite !
			int nb=0,max=120;
			// Waits a fixed 120 rounds of one second, about two minutes, with no early exit
			// whatever the box reports. setEnabledTV and setEnabledTVForwardingMode pay this cost
			// whenever auto-config reads "OK".
			do {									
				try {
					super.waitABit(1, true);
				} catch (InterruptedException e) {
					logger.severe(e.getMessage());
				}								
				nb++;
			} while( nb != max );
			
			logger.info("AutoConfTVPort = "+updateProperty("AutoConfTVPort"));
		} else {
			logger.info("AutoConfTVPort property not define on this firmware version!");
		}
		
		return res;
	}

	
	/* (non-Javadoc)
	 * @see boxes.data.Mini72LiveBox#setEnabledVisio(boolean)
	 */
	public boolean setEnabledVisio(boolean enabled) 
	throws BoxException {
		return super.setEnabledVisio(enabled);
	}
	
	/**
	 * @see boxes.data.Mini72LiveBox#reset()
	 */
	public boolean reset() throws BoxException {
		return super.reset();
	}
	
		/**
	 * @see boxes.data.Mini72LiveBox#reboot()
	 */
	public boolean reboot() throws BoxException {
		return super.reboot();
	}
	
	/**
	 * @see boxes.data.Mini72LiveBox#saveInFlash()
	 */
	public boolean saveInFlash() throws BoxException {
		return super.saveInFlash();
	}
	
	/**
	 * (non-Javadoc)
	 * @see boxes.data.Mini72LiveBox#upgradeFirmware()
	 */
	public boolean upgradeFirmware() throws BoxException {
		return super.upgradeFirmware();
	}
	
	/**
	 * (non-Javadoc)
	 * @see boxes.data.Mini72LiveBox#gotoBackupRestorePage()
	 */
	protected void gotoBackupRestorePage() {
		super.gotoBackupRestorePage();
	}
	
	/**
	 * (non-Javadoc)
	 * @see boxes.data.Mini72LiveBox#backupToFile(java.lang.String)
	 */
	public boolean backupToFile(String filePath) 
	throws BoxException {
		return super.backupToFile(filePath);
	}	
	
	/**
	 * @see boxes.data.Mini72LiveBox#restoreFromFile_tmp(java.lang.String)
	 */
	public boolean restoreFromFile_tmp(String filePath) 
		throws BoxException, BadConfigFileException { 
		return super.restoreFromFile_tmp(filePath);
	}
	
	/**
	 * @see boxes.data.LiveBox#runPOTSAudioTest()
	 */
	public boolean runPOTSAudioTest() throws BoxException{
		return super.runPOTSAudioTest();
	};
	
	/**
	 * @see boxes.data.LiveBox#runPOTSRingTest()
	 */
	public boolean runPOTSRingTest() throws BoxException{
		return super.runPOTSRingTest();
	};
	
	/**
	 * @see boxes.data.LiveBox#runPhoneRingingTest()
	 */
	public boolean runPhoneRingingTest() throws BoxException{
		return super.runPhoneRingingTest();
	};
	
	public void disconnect() throws BoxException{
		super.disconnect();
	}
	
	public boolean setAudiphoneActivate(boolean activate) {
		return super.setAudiphoneActivate(activate);
	}
	
	public boolean setAudiphoneSendingMode(boolean sendMode) {		
		return super.setAudiphoneSendingMode(sendMode);
	}
	
	public List<String> getAudiphoneServiceAvailabilityTickets() {
		return super.getAudiphoneServiceAvailabilityTickets();
	}
	
	public List<String> getAudiphoneCallQoSTickets() {
		return super.getAudiphoneCallQoSTickets();
	}
		
	/**
	 * Reinitialize IP connection : shutdown internet from the LiveBox, 
	 * wait a bit, then restart internet from the Livebox if the shutdown succeeded
	 */
	public boolean reInitializeConnection() {
		
		//1- Shutdown internet
		boolean res = this.setEnabledInternet(false);
	    try {
	        this.waitABit(5, true);
	    } catch (InterruptedException e){
	        e.printStackTrace();
	     }
		// && short-circuits, so internet is re-enabled only if the shutdown reported success, and
		// an interrupted wait still goes on to re-enable. setEnabledInternet declares BoxException
		// while this method does not, so BoxException must be unchecked.
		return res && this.setEnabledInternet(true);	
	}
	
	/**
	 * Sets the data model to use
	 * 
	 * @param data model to use 
	 */
	public boolean setDataModelToUse(int typeOfDataModelToUse) {
		return super.setDataModelToUse(typeOfDataModelToUse);
	}
	/**
	 * Extract the hosts list in HTML page
	 * 
	 * @return boolean : true when the hosts list is correct else false
	 */
	public boolean checkNumberOfHost() throws BoxException {		
		return super.checkNumberOfHost();
	}
	
	public boolean checkPathEntryInDataModel() throws BoxException {		
		return super.checkPathEntryInDataModel();
	}
	
	/**
	 * Save in flash the Tree in a ".dat" file
	 * 
	 * @param : the name of the ".dat" file
	 * @return boolean : true when find else false
	 */
	public boolean getDataDumpTree(String filePath) {
		
		return super.getDataDumpTree(filePath);
	}
	
	/*---- PRIVATE METHODS -------------------------------------------------------------------------*/
	
	/**
	 * @param securityType
	 * @param WPAVersion
	 * @param key
	 * @param MACFilterMode
	 * @throws BoxException
	 */
	private void checkWifiConfiguration(String securityType, String WPAVersion,	String key, String MACFilterMode) throws BoxException {
			
		// The ternary binds loosest, so this reads as (type "NONE" and filter mode non-null) ?
		// filter mode equals "OFF" : false. No security together with MAC filtering "OFF" is
		// refused, and a null filter mode passes.
		if (securityType != null && "NONE".equals(securityType) && (MACFilterMode!=null)?MACFilterMode.equals("OFF"):false) {
			throw new BadWifiConfiguration("In case of no wifi security level, activate the MAC address filtering mode");
			
		}
		checkWifiSecurity(securityType, WPAVersion, key);
	}

	/**
	 * @param securityType
	 * @param WPAVersion
	 * @param key
	 */
	private void checkWifiSecurity(String securityType, String WPAVersion, String key) {
		
		// Both key formats are read from box properties on every call, even when no key is
		// checked.
		String wpa_key_format_regexp = this.updateProperty("wifiWPAKeyRegexFormatter");
		String wep_key_format_regexp = this.updateProperty("wifiWEPKeyRegexFormatter");
		
		// Each type fixes its mode: WEP needs "128", WPA "TKIP", WPA2 "AES". A null mode skips
		// that test but not the key check, and other types, "NONE" included, check no key.
		if (securityType != null && "WEP".equals(securityType)) {
			if (WPAVersion != null && !"128".equals(WPAVersion))
				throw new BadWifiConfiguration("WEP is only available with 128 encryption mode not with "+WPAVersion);
			checkWEPKey(key, wep_key_format_regexp);
		}
			
		if (securityType != null && "WPA".equals(securityType)) {
			if (WPAVersion != null && !"TKIP".equals(WPAVersion))
				throw new BadWifiConfiguration("WPA is only available with TKIP encryption mode not with "+WPAVersion);
			checkWPAKey(key, wpa_key_format_regexp);
		}
		
		if (securityType != null &&	"WPA2".equals(securityType)) {
			if (WPAVersion != null && !"AES".equals(WPAVersion))
				throw new BadWifiConfiguration("WPA2 is only available with AES encryption mode not with "+WPAVersion);
			this.checkWPAKey(key, wpa_key_format_regexp);
		}	
	}
	
	/**
	 * @param key
	 * @param wpa_key_format_regexp
	 */
	private void checkWPAKey(String key, String wpa_key_format_regexp) {
		// For WEP, WPA and WPA2 the key must be non-null and must match the whole regex read from
		// the box.
		if (!key.matches(wpa_key_format_regexp))
			throw new BadWifiConfiguration("The WPA wifi key is not correct. " +
											"The key must be betwwen 8 and 64 characters without accent");
	}
	
	/**
	 * @param key
	 * @param wep_key_format_regexp
	 */
	private void checkWEPKey(String key,String wep_key_format_regexp) {
		if (!key.matches(wep_key_format_regexp))
			throw new BadWifiConfiguration("The WEP wifi key is incorrect. The key must contains a string of 26 Hexadecimal characters (0-9 and A-F) for an 128 bits encryption mode");
	}
}
