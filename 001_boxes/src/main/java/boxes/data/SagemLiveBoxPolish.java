/*
 * Adapts the Sagem box driver to one regional model with its own properties, detection rules and
 * form values. The static methods each reload the shared firmwareUpdatePattern from the generic
 * Livebox properties before probing a box. isSagemLiveboxPolish combines an MRA check with a
 * firmware range check. guessConfigFileName derives a config file from the reported firmware, and
 * the TV and WiFi setters send GET forms built from current properties. invokeMethod_NoReflect
 * routes a few method names to local helpers and passes the others to the parent.
 */
package boxes.data;

import boxes.BoxesPackage;
import boxes.data.exception.BoxException;
import boxes.data.exception.UnreachableBoxException;
import boxes.utils.RegExpUtils;
import boxes.utils.ressources.RessourceLocatorProvider;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * <b>Livebox Sagem, Polish variant.</b>
 */
public class SagemLiveBoxPolish extends SagemLiveBox {

	/**
	 * Read once when the class loads, keyed by this class name plus "*MRADetectionPattern". It is
	 * null when the key is absent.
	 */
	protected static final String MRADetectionPattern = 
		getLiveboxGenericProperties().getProperty(SagemLiveBoxPolish.class.getName() + "*MRADetectionPattern");


	private static Logger logger = Logger.getLogger(SagemLiveBoxPolish.class.getName());

	public SagemLiveBoxPolish(String IP, String username, String password) {
		// Unlike the protected constructor, this one passes a null config file name and sets
		// neither firmwareUpdatePattern nor IDVendorModem.
		super(IP, username, password, null);
	}

	protected SagemLiveBoxPolish(String IP, String username, String password,
			String configFileName) throws BoxException {
		super(IP,username,password,configFileName);
		// firmwareUpdatePattern is also assigned from static methods, so one value is shared by
		// every instance and every subclass. Each entry point therefore reloads this variant's
		// pattern.
		firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(SagemLiveBoxPolish.class.getName() + "*FirmwareUpdatePattern");
		properties.setProperty("IDVendorModem", "SAGEM");

	}

	/**
	 * Do we have a {@link SagemLiveBoxPolish} ?
	 * @param IP the IP of the {@link LiveBox}
	 * @return true if it is a {@link SagemLiveBoxPolish}
	 * @throws BoxException
	 */
	public static boolean isSagemLiveboxPolish(String IP) throws BoxException {		
		// Reset here because other box types may have left their own pattern in the shared field.
		firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(SagemLiveBoxPolish.class.getName() + "*FirmwareUpdatePattern");
		boolean validFirmware = false;

		String doc = getDoc("http://"+IP+"/get?object=InternetGatewayDevice.DeviceInfo",200,false);
		// A null or empty DeviceInfo page falls back to the root page. Only a null root page
		// throws. In this branch validFirmware stays false, so the method returns false once the
		// MRA test has run.
		if ((doc == null) || doc.equals("")) {
			// try the root URL instead
			doc = getDoc("http://"+IP,0,true);
			if (doc==null) throw new UnreachableBoxException("Unable to reach " + IP);
			else SagemMRAUtility.MRADetectionTest(IP,doc,MRADetectionPattern);

		} else {
			SagemMRAUtility.MRADetectionTest(IP,doc,MRADetectionPattern);
			// The tag must appear after the first character of the page. The firmware is checked
			// only when it is present.
			if (doc.indexOf("Sagem")>0) { // Sagem tag found
				String fw = getFirmwareVersion(IP);
				if ((fw != null) && (fw.indexOf('.')>-1)){
					// Keeps the text after the first dot. For example, "ABC.610124" gives
					// "610124".
					String fwPart = fw.substring(fw.indexOf('.')+1);
					// The property holds comma-separated "min-max" pairs, such as
					// "610000-610200,700000-700100".
					String[] fwRanges = getLiveboxGenericProperties().getProperty(SagemLiveBoxPolish.class.getName() + "*FirmwareRanges").split(",");
					int i=0;
					String[] fwMinMax;
					while ((i<fwRanges.length) && !validFirmware) {
						fwMinMax = fwRanges[i].split("-");
						// The bounds are compared as strings, so ordering matches numeric order
						// only for equal-length values. "610124" falls within "610000"-"610200",
						// which ends the loop with true.
						validFirmware = ((fwPart.compareTo(fwMinMax[0])>=0) && (fwPart.compareTo(fwMinMax[1])<=0));
						i++;
					}
				}
			}
		}
		return validFirmware;
	}

	/**
	 * Returns the config file with the highest hex build number, or null if no file matches the
	 * pattern.
	 */
	public static String getLastSupportedFirmwareVersionConfigFileName() {
		// search available config files
		String configFileNameRegExp = "sagem[_|]2402E0\\.\\p{XDigit}{6}\\.(?:properties|bin)";
		String configFileNames[] = BoxesPackage.getConfigFileNames(configFileNameRegExp);

		if (configFileNames == null || configFileNames.length == 0) return null;
		else {
			// File names starting with "sagem." sort first. The others are ordered by the six hex
			// digits after "sagem_<6 alnum>.", so "00A1F0" (41456) comes before "00B000" (45056).
			// The last element is the newest build.
			Arrays.sort(configFileNames, new Comparator() {
				public int compare(Object s1, Object s2) {
					String fileName1 = (String) s1;
					String fileName2 = (String) s2;
					if (fileName1.startsWith("sagem.")) return -1;
					if (fileName2.startsWith("sagem.")) return 1;
					try {
						String build1AsString = RegExpUtils.extract(
								"sagem_(?:\\p{Alnum}{6})\\.(\\p{XDigit}{6}).*",	fileName1, 1);
						String build2AsString = RegExpUtils.extract(
								"sagem_(?:\\p{Alnum}{6})\\.(\\p{XDigit}{6}).*",	fileName2, 1);
						int build1 = Integer.valueOf(build1AsString,16);
						int build2 = Integer.valueOf(build2AsString,16);
						if (build1 < build2) return -1;
						else if (build1 > build2) return 1;
						else return 0;
					} catch (Exception e) {
						e.printStackTrace();
						return 0;
					}
				}
			});
		}		
		return configFileNames[configFileNames.length -1];
	}



	/**
	 * Get the firmware version number
	 * @param IP the IP of the box
	 * @return the firmware version
	 */
	public static String getFirmwareVersion(String IP) throws BoxException {
		// Returns the trimmed text between the ModemFirmwareVersion tags of the DeviceInfo page.
		// It is null when the page is null or empty.
		String firmwareVersion = null;
		firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(SagemLiveBoxPolish.class.getName() + "*FirmwareUpdatePattern");

		String doc = getDoc("http://"+IP+"/get?object=InternetGatewayDevice.DeviceInfo",200,true);
		if ((doc != null) && (!doc.equals(""))) {
			firmwareVersion = RegExpUtils.extract(".*<ModemFirmwareVersion>(.*)</ModemFirmwareVersion>.*",doc,1);
			if (firmwareVersion!=null) firmwareVersion = firmwareVersion.trim();
		}
		return firmwareVersion;
	}



	/**
	 * Installs a default authenticator only when both credentials are non-null, then treats a
	 * non-null root page as a successful login.
	 */
	public static boolean checkAuthent(String IP,String username,String password)  throws BoxException {
		firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(SagemLiveBoxPolish.class.getName() + "*FirmwareUpdatePattern");

		if (username!=null && password!=null) {
			try {
				logger.info("(Sagem polish) check auth with: " + username);
				Authenticator38.authenticator38GetInstance(username,password).setDefaultAuthenticator();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		String doc = getDoc("http://"+IP,200,true);
		return (doc!=null);
	}

	/**
	 * Guess properties file name from the firmware version of the Livebox,
	 * and set the default properties file name to the last supported one.
	 * @return the properties file name
	 */
	@Override
	public String guessConfigFileName() throws BoxException {
		// Tries "sagem_<firmware>.properties" in the config directory first. For firmware
		// "X.610124", that is sagem_X.610124.properties.
		String actualConfigFile = null;
		String firmwareVersion = getFirmwareVersion(getActualProperty("IP")) ;
		actualConfigFile = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME +
		File.separator + "sagem_" + firmwareVersion + ".properties";
		try {
			RessourceLocatorProvider.getPropertiesFromFile(actualConfigFile);
		} catch (IOException e) { //config file not found
			// If that file cannot be read, falls back to "sagem_anyapp1.<text after the first
			// dot>.properties", for example sagem_anyapp1.610124.properties. The existence of this
			// fallback file is not checked.
			String fwPattern = (firmwareVersion == null) ? null : firmwareVersion.substring(firmwareVersion.indexOf('.')+1);
			actualConfigFile = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME +
			File.separator + "sagem_anyapp1." + fwPattern + ".properties";
		}

		// Side effect: sets the default properties file to the newest available build, or to
		// defaultConfigFileName when none is found.
		defaultPropFileName = getLastSupportedFirmwareVersionConfigFileName();
		if (defaultPropFileName == null) {
			defaultPropFileName = defaultConfigFileName;
		}

		return actualConfigFile;
	}


	@Override
	public void disconnect() throws BoxException {
		super.disconnect();
	}




	@Override
	public String getFirmwareVersion() throws BoxException {
		return getFirmwareVersion(getActualProperty("IP"));
	}



	@Override
	public String getKindOfLivebox() {
		return "Livebox SAGEM POLISH";
	}



	/**
	 * Set-up (<b>bSetTrue</b>=<code>true</code>) or stop (<b>bSetTrue</b>=<code>false</code>) the TV service
	 * @return <code>true</code> if the operation success
	 * @throws BoxException if TV service can't be set
	 * @see boxes.data.LiveBox#setEnabledTV(boolean)
	 */
	@Override
	public boolean setEnabledTV(boolean bSetTrue) throws BoxException {
		// The state currently stored is only logged. The request below is sent whatever that state
		// is.
		String current = getProperty("TVService");
		if (bSetTrue && current.equals("OK")|| !bSetTrue && current.equals("NOK")) {
			;
		}
		logger.info("TVService = " + current);
		Properties p = new Properties();
		// The form value pairs the action name with an HTML-entity-encoded button label, sent as
		// the box's form expects it.
		p.setProperty("TVService", bSetTrue?
				"ACTION_ACTIVATE=W&#322;&#261;cz":"ACTION_DEACTIVATE=Wy&#322;&#261;cz");
		String updateTVService = getUpdateCommand("TVService");
		if (updateTVService == null) return false;
		// The configured command may be quoted, so the surrounding quotes are removed. For
		// example, "\"cmd\"" becomes cmd.
		if (updateTVService.startsWith("\"") && updateTVService.endsWith("\"")) { // clean property
			updateTVService = updateTVService.substring(1, updateTVService.length()-1);
		}

		String doc = sendGETRequest(
				"http://"+getActualProperty("IP")+"/"+updateTVService, p, false); //parameters are in the URL
		
		// The box needs time to restart after a TV change. If the wait is interrupted, the method
		// returns false even when the request succeeded.
		logger.info("Waiting " + this.timeToReboot + " secondes for the box to be up");
		try {
			waitABit(this.timeToReboot,true);
		} catch (InterruptedException e) {
			return false; 
		}
		// Success means the box replied, and its reply contains no "QMsgError" marker.
		return (doc != null && doc.indexOf("QMsgError")<0);
	}

	/**
	 * Set-up (<b>bSetTrue</b>=<code>true</code>) or stop (<b>bSetTrue</b>=<code>false</code>) the WiFi service
	 * @return <code>true</code> if the operation success
	 * @throws BoxException if WiFi service can't be set
	 * @see boxes.data.LiveBox#setEnabledWifi(boolean)
	 */
	@Override
	public boolean setEnabledWifi(boolean bSetTrue) throws BoxException {
		// The current SSID, MAC filter, channel, chip mode and security level are sent along with
		// the new state in one form. Unlike the TV setter, no reboot wait follows.
		Properties p = new Properties();
		p.setProperty("wifiState", bSetTrue?
				"ACTION_ACTIVATE=W&#322;&#261;cz":"ACTION_DEACTIVATE=Wy&#322;&#261;cz");
		p.setProperty("wifiSSID", getProperty("wifiSSID"));
		p.setProperty("macfilter", getProperty("wifiMacFilter"));
		p.setProperty("wifiChannel", getProperty("wifiChannel"));
		p.setProperty("Chip_mode", getProperty("Chip_mode"));
		p.setProperty("Secu_level", getProperty("Secu_level"));

		String updateWiFi = getUpdateCommand("wifiService");
		if (updateWiFi == null) return false;
		if (updateWiFi.startsWith("\"") && updateWiFi.endsWith("\"")) { // clean property
			updateWiFi = updateWiFi.substring(1, updateWiFi.length()-1);
		}
		// Success is judged the same way as for TV: a non-null reply without "QMsgError".
		String doc = sendGETRequest(
				"http://"+getActualProperty("IP")+"/"+updateWiFi, p, false);

		return (doc != null && doc.indexOf("QMsgError")<0);
	}


	@Override
	public boolean upgradeFirmware() throws BoxException {
		return super.upgradeFirmware();
	}



	@Override
	public boolean addMACAddress(String macAddress) throws BoxException {
		return super.addMACAddress(macAddress);
	}



	@Override
	public boolean removeMACAddress(String macAddress) throws BoxException {
		return super.removeMACAddress(macAddress.trim()); // remove trailing spaces if any
	}




	@Override
	public boolean setEnabledDHCPServer(boolean restartDHCP) throws BoxException {
		return super.setEnabledDHCPServer(restartDHCP);
	}




	@Override
	public boolean reboot() throws BoxException {
		return super.reboot();
	}


	@Override
	public boolean reset() throws BoxException {
		return super.reset();
	}




	@Override
	public boolean saveInFlash() throws BoxException {
		return super.saveInFlash();
	}



	@Override
	public boolean updateInfo() throws BoxException {
		return super.updateInfo();
	}



	@Override
	public boolean setInternetAccount(String username, String password)
			throws BoxException {
		return super.setInternetAccount(username, password);
	}



	@Override
	public boolean waitForInternetConnection(int timeoutInSeconds)
			throws BoxException {
		return super.waitForInternetConnection(timeoutInSeconds);
	}



	@Override
	public boolean setInternetAccountAndWaitForConnexion(String username,
			String password, int timeoutInSeconds) throws BoxException {
		return super.setInternetAccountAndWaitForConnexion(username, password,
				timeoutInSeconds);
	}



	@Override
	public boolean setEnabledInternet(boolean setEnabled) throws BoxException {
		return super.setEnabledInternet(setEnabled);
	}

	/**
	 * Reads wpaconfig.html only when Secu_level is SECU_WPA and returns TKIP_AES, TKIP or AES. In
	 * any other case it returns null.
	 */
	private String getWPAEncryption() {
		String doc;
		String encryption = null;
		String current = getProperty("Secu_level");
		if ("SECU_WPA".equals(current)) {
			doc = sendGETRequest("http://"+getActualProperty("IP")+"/wpaconfig.html",null, false);
			encryption = RegExpUtils.extract(".*var v_Chip_mode\\p{Space}*= \"MODE_(TKIP_AES|TKIP|AES)\".*", doc, 1);
		}
		return encryption;
	}

	/**
	 * Reads wepconfig.html only when Secu_level is SECU_WEP and returns "64" or "128". In any
	 * other case it returns null.
	 */
	private String getWifiKeyLength() {
		String doc;
		String wepKeyLength = null;
		String current = getProperty("Secu_level");
		if ("SECU_WEP".equals(current)) {
			doc = sendGETRequest("http://"+getActualProperty("IP")+"/wepconfig.html",null, false);
			wepKeyLength = RegExpUtils.extract(".*var v_select64_128.*= \"(64|128)\".*", doc, 1);
		}
		return wepKeyLength;
	}

	/**
	 * Returns the WEP key only when wifiSecuLevel is exactly "WEP". Any other value, including
	 * null, yields the WPA key.
	 */
	private String getWifiKey() {
		String wifiSecuLevel = getProperty("wifiSecuLevel");
		String wifiPassword = null;
		if ("WEP".equals(wifiSecuLevel))
			wifiPassword = getProperty("wifiKeyWEP");
		else
			wifiPassword = getProperty("wifiKeyWPA");

		return wifiPassword;
	}

	/**
	 * Names are matched without regard to case. Any name not listed here goes to the parent's
	 * invokeMethod.
	 */
	@Override
	protected String invokeMethod_NoReflect(String methodName)
	throws BoxException {
		if ("getWifiEncryptionMode".equalsIgnoreCase(methodName))
			return getWifiEncryptionMode();
		else if ("getWPAEncryption".equalsIgnoreCase(methodName))
			return getWPAEncryption();
		else if ("getWifiKeyLength".equalsIgnoreCase(methodName))
			return getWifiKeyLength();
		else if ("getWifiKey".equalsIgnoreCase(methodName))
			return getWifiKey();
		else return super.invokeMethod(methodName);
	}

}
