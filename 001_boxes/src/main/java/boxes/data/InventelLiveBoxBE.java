/*
 * Recognises one regional variant of the box and tunes its configuration, while the Commands
 * operations are handed to the parent class. The static isInventelLivebox probes an address over
 * HTTP in order: the ADSL info page must carry a vendor marker, the device-info object must
 * answer, the firmware version must yield a known country, that country must pass isBuConfigured,
 * and the version must fall within a configured range. The static country field holds the resolved
 * country. Every instance and static check in this class reads and shares it.
 */
package boxes.data;

import boxes.BoxesPackage;
import boxes.data.exception.BadConfigFileException;
import boxes.data.exception.BoxException;
import boxes.data.exception.UnreachableBoxException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class InventelLiveBoxBE extends InventelLiveBox
{

	/**
	 * Fallback configuration path. guessConfigFileName uses it only when defaultPropFileName is
	 * still null and no firmware version can be read.
	 */
	public static String defaultConfigFileName = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME + File.separator + "inventel_v5.10.b-mobistar-be.properties";

	protected String adslinfoPage = null;

	protected String statsAdslPage = null;

	protected String adslTestPage = null;
	
	protected List logCmdHtm = new ArrayList();

	private static String kind = "Livebox INVENTEL Mobistar";

	private static Logger logger = Logger.getLogger(InventelLiveBoxBE.class.getName());

	/**
	 * "UNKNOWN" means not yet resolved. isInventelLivebox fills it on the first probe and keeps it
	 * for later probes.
	 */
	public static String country = "UNKNOWN";

	public static String countryCode = null;

	public InventelLiveBoxBE(String ip, String user, String pass) throws BoxException
	{
		// Passes a null configuration file name to the protected constructor.
		this(ip, user, pass, null);
	}
	
	protected InventelLiveBoxBE(String ip, String user, String pass, String configFileName) throws BoxException
	{
		super(ip, user, pass, configFileName);
		
		// loads GENERAL PROPERTIES
		firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(InventelLiveBoxBE.class.getName() + "*FirmwareUpdatePattern");
		// Runs after the parent constructor, so it writes into the properties the parent has
		// already loaded.
		properties.setProperty("IDVendorModem", "INVENTEL");
	}

	public static boolean isInventelLivebox(String adr) throws BoxException
	{
		// The property key is the class name plus "*FirmwareUpdatePattern". The value is stored in
		// the static field, so the static probe sets it before any instance exists.
		firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(InventelLiveBoxBE.class.getName() + "*FirmwareUpdatePattern");
		boolean ret = false;
		String typIvanHtmPage = LiveBox.getDoc("http://" + adr + "/adslinfo.html", 200, false);
		// A null or empty page means nothing answered, and the method returns false.
		if (typIvanHtmPage != null && !typIvanHtmPage.equals(""))
		{
			// A result greater than zero is required, so a marker at position 0 does not count.
			if (typIvanHtmPage.indexOf("Inventel") > 0)
			{
				// check if firmware version is good
				String firmwareVers = LiveBox.getDoc("http://" + adr + "/get?object=InternetGatewayDevice.DeviceInfo", 200, false);
				// This response is only checked for being non-empty. Its content is not parsed.
				if (firmwareVers == null || firmwareVers.equals(""))
				{
					return ret;
				}
				String firmwareversion = getFirmwareVersion(adr);
				// The country is looked up only while it is still unresolved. After that the
				// cached value is reused.
				if (country == null || country.equals("UNKNOWN"))
					country = getCountry(firmwareversion);
				if (country == null || country.equals("UNKNOWN"))
					return ret;
				if (!isBuConfigured())
					return ret;
				if (firmwareversion != null && firmwareversion.indexOf('.') > -1)
				{
					// The format is "min:max" pairs separated by commas. The loop stops at the
					// first pair that matches. The comparison is String compareTo, for example
					// "5.10" lies within "5.08:5.12" because "5.10" >= "5.08" and "5.10" <=
					// "5.12".
					String firmwareRanges = getLiveboxGenericProperties().getProperty(InventelLiveBoxBE.class.getName() + "*FirmwareRanges");
					// compatible firmware range
					String[] range = firmwareRanges.split(",");
					for (int i = 0; i < range.length && ret == false; i++)
					{
						logger.info("firmwareRanges=" + range[i]);
						String[] firmwareRange = range[i].split(":");
						ret = firmwareversion.compareTo(firmwareRange[0]) >= 0 && firmwareversion.compareTo(firmwareRange[1]) <= 0;
					}
				}
				return ret;

			}
			return ret;
		}
		return ret;
	}

	/**
	 * Returns true only when the cached country equals "SP".
	 */
	public static boolean isBuConfigured()
	{
		if ("SP".equals("ALL"))
			return true;
		if (country.equals("SP"))
			return true;
		return false;
	}

	/**
	 * return the country code "SP", "FT" ...
	 * @param firmversion
	 */
	public static String getCountry(String firmversion) throws BoxException
	{
		// Static helpers hide the parent's statics rather than override them, so calls go to the
		// parent's version.
		return InventelLiveBox.getCountry(firmversion);
	}

	public static boolean checkAuthent(String adr, String username, String password) throws BoxException
	{
		return InventelLiveBox.checkAuthent(adr, username, password);
	}

	public static String getFirmwareVersion(String adr) throws BoxException
	{
		return InventelLiveBox.getFirmwareVersion(adr);
	}

	@Override
	public String guessConfigFileName() throws BoxException
	{
		// The fallback is set lazily here on the first call.
		if (defaultPropFileName == null)
			defaultPropFileName = defaultConfigFileName;
		String adr = getActualProperty("IP");
		String name = null;
		String firmwareVersion = getFirmwareVersion(adr);
		// look for firmware version
		if (firmwareVersion != null)
		{
			// replace ':' by '_'
			name = firmwareVersion.replace(':', '_');
			// A colon in the version becomes an underscore, so firmware "5.10:b" gives a file name
			// ending in "_5.10_b.properties" inside the config directory.
			name = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME + File.separator + "inventel_" + name + ".properties";
		}
		else
			name = defaultPropFileName;
		return name;
	}

	@Override
	public String getFirmwareVersion() throws BoxException
	{
		// The IP comes from the instance properties, and each call fetches the version over the
		// network again.
		String adr = getActualProperty("IP");
		return getFirmwareVersion(adr);
	}

	@Override
	public String getKindOfLivebox() throws BoxException
	{
		// A null version is reported as UnreachableBoxException. Otherwise the fixed kind string
		// is returned.
		String firmware = getFirmwareVersion();
		if (firmware == null)
			throw new UnreachableBoxException("Unable to capture firmware version");
		if (firmware.indexOf("-pro-") < -1)
		{}
		return kind;
	}


	@Override
	protected String invokeMethod_NoReflect(String methodName) throws BoxException
	{
		return super.invokeMethod_NoReflect(methodName);
	}

	@Override
	public boolean setInternetAccount(String l, String p) throws BoxException
	{
		// Calls the parent's underscore-prefixed helper rather than the parent's own override.
		return super._setInternetAccount(l, p);
	}

	/**
	 * This override and the others below pass their arguments unchanged to the parent.
	 */
	@Override
	public boolean waitForInternetConnection(int timeoutInSecond) throws BoxException
	{
		return super.waitForInternetConnection(timeoutInSecond);
	}

	@Override
	public boolean setInternetAccountAndWaitForConnexion(String l, String p, int timeoutInSecond) throws BoxException
	{
		return super._setInternetAccountAndWaitForConnexion(l, p, timeoutInSecond);
	}

	@Override
	public boolean removeMACAddress(String addr) throws BoxException
	{
		return super.removeMACAddress(addr);
	}

	@Override
	public boolean runPhoneRingingTest() throws BoxException
	{
		return super.runPhoneRingingTest();
	}

	@Override
	public boolean runPOTSAudioTest() throws BoxException
	{
		return super.runPOTSAudioTest();
	}

	@Override
	public boolean setEnabledWifi(boolean b) throws BoxException
	{
		return super.setEnabledWifi(b);
	}

	/**
	 * A typed overload that is not part of Commands and takes no level argument.
	 */
	@Override
	public boolean setWifiParameters(String ssid, int channel, String encryptionKey, int wirelessMode, int authenticationMode, int cryptoMode, boolean isBroadCastOn, String txtPowerLevel, boolean isEnableWifi) throws BoxException
	{
		return super.setWifiParameters(ssid, channel, encryptionKey, wirelessMode, authenticationMode, cryptoMode, isBroadCastOn, txtPowerLevel, isEnableWifi);
	}

	@Override
	public boolean setWiFiParameters(String isEnableWifi, String ssid, String wirelessMode, String channel, String encryptionKey, String cryptoMode, String authenticationMode, String txtPowerLevel, String isBroadCastOn, String level) throws BoxException
	{
		// Arguments are forwarded by position. The parameter names here follow a different order
		// from the Commands declaration, so the position of an argument, not its name, decides
		// what the parent receives.
		return super.setWiFiParameters(isEnableWifi, ssid, wirelessMode, channel, encryptionKey, cryptoMode, authenticationMode, txtPowerLevel, isBroadCastOn, level);
	}

	@Override
	public boolean setEnabledDHCPServer(boolean b) throws BoxException
	{
		return super.setEnabledDHCPServer(b);
	}

	@Override
	public boolean reboot() throws BoxException
	{
		return super.reboot();
	}

	@Override
	public boolean upgradeFirmware() throws BoxException
	{
		return super.upgradeFirmware();
	}

	@Override
	public boolean setEnabledInternet(boolean b) throws BoxException
	{
		return super.setEnabledInternet(b);
	}

	@Override
	public boolean backupToFile(String filename) throws BoxException
	{
		return super.backupToFile(filename);
	}

	@Override
	public boolean restoreFromFile(String url) throws BoxException, BadConfigFileException
	{
		return super.restoreFromFile(url);
	}

	@Override
	public void disconnect() throws BoxException
	{
		super.disconnect();
	}

}
