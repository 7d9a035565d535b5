package boxes.data;

import boxes.BoxesPackage;
import boxes.data.exception.BadInternetAccountException;
import boxes.data.exception.BoxException;
import boxes.data.exception.TimeOutException;
import boxes.data.exception.UnreachableBoxException;
import boxes.utils.RegExpUtils;

import java.io.File;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * This class is the main class to manage a Sagem LiveBox. It contains all the
 * methods to send order, get info, ... to a LiveBox
 * </p>
 * 
 */
public class SagemLiveBox extends LiveBox {

	public static final String defaultConfigFileName = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME + File.separator + "sagem.properties";

	private static Logger logger = Logger.getLogger(SagemLiveBox.class.getName());

	/** document result of adsl info request page */
	protected String adslinfoPage = null;
	protected String adslstatsPage = null;

	/**
	 * This constructor is the constructor that must be used to create a
	 * instance of SagemLiveBox.
	 * 
	 * @param live_IP
	 *            the IP address of the livebox
	 * @param login
	 *            the login of the livebox
	 * @param password
	 *            the password of the livebox
	 * @throws BoxException
	 */
	public SagemLiveBox(String live_IP, String login, String password) throws BoxException {
		this(live_IP, login, password, null);
	}

	protected SagemLiveBox(String live_IP, String login, String password, String configFileName) throws BoxException {

		super(live_IP, login, password, configFileName);

		firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(SagemLiveBox.class.getName() + "*FirmwareUpdatePattern");

		properties.setProperty("IDVendorModem", "SAGEM");
	}

	/** MRA expirated civil date detection */
	protected static final String MRADetectionPattern = LiveBox.getLiveboxGenericProperties().getProperty(SagemLiveBox.class.getName()+"*MRADetectionPattern");



	/**
	 * Reports whether the box at live_IP is a Sagem Livebox whose firmware falls in one of the
	 * configured ranges. Like the other static entry points, it reloads firmwareUpdatePattern
	 * first, so the shared field is set even before any instance exists. The MRA check runs on
	 * whichever page was fetched.
	 */
	public static boolean isSagemLivebox(String live_IP) throws BoxException {
		/*
		 * <Description>Livebox SAGEM</Description>
		 * <Manufacturer>Sagem</Manufacturer> <ModelName>SAGEM</ModelName>
		 */
		//
		// FIRMWARE UPDATE PATTERN ( GENERIC SAGEM LIVEBOX )
		//
		firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(SagemLiveBox.class.getName() + "*FirmwareUpdatePattern");

		boolean isSagemLiveBox = false;
		String doc = getDoc("http://" + live_IP + "/get?object=InternetGatewayDevice.DeviceInfo", 200, false);

		if (doc != null && !doc.equals("")) {

			// check MRA detection pattern
			SagemMRAUtility.MRADetectionTest(live_IP,doc,MRADetectionPattern);
			
			// check the manufacturer
			if (doc.indexOf("Sagem") > 0) {
				// check the firmware version

				String firmwareVersion = SagemLiveBox.getFirmwareVersion(live_IP);
				if (firmwareVersion != null && firmwareVersion.indexOf('.') > -1) {
					String version = firmwareVersion.substring(firmwareVersion.indexOf('.') + 1);
					// The loop stops at the first range that contains the version.
					String[] ranges = getLiveboxGenericProperties().getProperty(SagemLiveBox.class.getName() + "*FirmwareRanges").split(",");

					// each range is "lower-upper"
					for (int i = 0; i < ranges.length && !isSagemLiveBox; i++) {
						// Each FirmwareRanges entry must contain a '-' with both bounds present,
						// or bounds[1] does not exist.
						String[] bounds = ranges[i].split("-");
						// The bounds are compared as strings, not numbers, so "2.10" sorts before
						// "2.9". Firmware "x.2.5" gives version "2.5", which falls in the range
						// "2.0-2.9".
						isSagemLiveBox = version.compareTo(bounds[0]) >= 0 && version.compareTo(bounds[1]) <= 0;
					}
				}
			}
		} else {
			// unable to get the device info page

			doc = getDoc("http://" + live_IP, 0, true);
			// Only this fallback path throws when the box cannot be reached. A device info page
			// with no matching vendor or range just returns false.
			if (doc == null) {
				throw new UnreachableBoxException("Unable to reach " + live_IP);
			}

			//
			// alert of expired MRA page detected ?
			//
			SagemMRAUtility.MRADetectionTest(live_IP,doc,MRADetectionPattern);

		}

		return isSagemLiveBox;

	}

	public static boolean checkAuthent(final String live_IP, final String login, final String password) throws BoxException {
		//
		// FIRMWARE UPDATE PATTERN ( GENERIC SAGEM LIVEBOX )
		//
		firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(SagemLiveBox.class.getName() + "*FirmwareUpdatePattern");

		if (login != null && password != null) {
			// setDefault replaces the authenticator for every HTTP connection in the JVM, not just
			// this box. With a null login or password, the previously installed authenticator
			// stays in effect.
			Authenticator.setDefault(new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					// Each credential request is answered only after 1.5 s.
					try {
						// delay before answering the authentication challenge
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						logger.log(Level.INFO, e.getMessage(), e);
					}
					return (new PasswordAuthentication(login, password.toCharArray()));
				}
			});
		}
		// The credentials count as accepted when the root page can be fetched at all.
		boolean res = getDoc("http://" + live_IP, 200, true) != null;
		return res;
	}

	public static String getLastSupportedFirmwareVersionConfigFileName() {

		// Matches names that start with sagem_ or sagem|, then six hex digits, ".24", four more
		// hex digits, and a .properties or .bin extension.
		String[] configFileNames = BoxesPackage.getConfigFileNames("sagem[_|]\\p{XDigit}{6}\\.24\\p{XDigit}{4}\\.(?:properties|bin)");

		if (configFileNames == null || configFileNames.length == 0) {
			return null;
		} else {
			// Sorts the names in ascending order so the last one is the newest. Names starting
			// with "sagem." sort first. The rest sort by the six hex digits after the first dot,
			// read as a number; for "sagem_0A0B0C.240010.properties" the key is 0x240010. If
			// parsing throws, the pair compares as equal.
			Arrays.sort(configFileNames, new Comparator<String>() {
				@Override
				public int compare(String a, String b) {
					String s1 = a;
					String s2 = b;
					if (s1.startsWith("sagem.")) {
						return -1;
					}
					if (s2.startsWith("sagem.")) {
						return 1;
					}
					try {
						String _s1 = RegExpUtils.extract("sagem_(?:\\p{Alnum}{6})\\.(\\p{XDigit}{6}).*", s1, 1);
						String _s2 = RegExpUtils.extract("sagem_(?:\\p{Alnum}{6})\\.(\\p{XDigit}{6}).*", s2, 1);
						int i1 = Integer.valueOf(_s1, 16);
						int i2 = Integer.valueOf(_s2, 16);
						if (i1 < i2) {
							return -1;
						} else if (i1 > i2) {
							return 1;
						} else {
							return 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
						return 0;
					}
				}
			});
			// After the ascending sort, the last name is the newest firmware.
			return configFileNames[configFileNames.length - 1];
		}
	}

	public static String getFirmwareVersion(String live_IP) throws BoxException {
		//
		// FIRMWARE UPDATE PATTERN ( GENERIC SAGEM LIVEBOX )
		//
		firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(SagemLiveBox.class.getName() + "*FirmwareUpdatePattern");

		String res = null;

		String doc = getDoc("http://" + live_IP + "/get?object=InternetGatewayDevice.DeviceInfo", 200, true);

		if (doc != null && !doc.equals("")) {
			// Null when the tag is absent; otherwise the tag content with surrounding whitespace
			// removed.
			res = RegExpUtils.extract(".*<ModemFirmwareVersion>(.*)</ModemFirmwareVersion>.*", doc, 1);
			if (res != null) {
				res = res.trim();
			}
		}

		return res;
	}

	@Override
	public String guessConfigFileName() throws BoxException {

		String configFileName = null;

		String actualIP = getActualProperty("IP");
		String firmwareVersion = getFirmwareVersion(actualIP);
		// The returned name is built from the firmware version the box reports.
		configFileName = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME + File.separator + "sagem_" + firmwareVersion + ".properties";

		// Also sets defaultPropFileName as a side effect: the newest supported config file, or
		// sagem.properties when none is found.
		String cf = getLastSupportedFirmwareVersionConfigFileName();
		if (cf != null) {
			defaultPropFileName = cf;
		} else {
			defaultPropFileName = defaultConfigFileName;
		}

		return configFileName;
	}

	@Override
	public String getFirmwareVersion() throws BoxException {
		String actualIP = getActualProperty("IP");
		return SagemLiveBox.getFirmwareVersion(actualIP);
	}

	@Override
	public String getKindOfLivebox() {
		return "Livebox SAGEM";
	}

	@Override
	public boolean updateInfo() throws BoxException {

		// The HTML cache is cleared so every property is read from fresh pages.
		Box.clearHTMLCache();

		getActualProperty("IP");

		boolean success = false;

		try {

			properties.setProperty("IDVendorModem", "SAGEM");

			readInformations(configurationProperties, configurationProperties.getAllConfigurationProperties(), true);

			success = true;
		}
		// In case of a known exception, sending of the exception
		catch (BoxException e) {
			// A BoxException reaches the caller; any other failure is logged and reported as
			// false.
			throw e;
		}
		// In case of a unknown exception
		catch (Exception e) {
			logger.info(getStackTrace(e));
		}

		return success;
	}

	/**
	 * Sends a request to reset the LiveBox
	 * 
	 * @return <code>true</code> if the reset was successfully sent to the
	 *         LiveBox, <code>false</code> if an error occurred.
	 * @throws BoxException
	 */
	@Override
	public boolean reset() throws BoxException {

		String cmd = getUpdateCommand("Reset");
		if (cmd == null) {
			return false;
		}

		boolean ok = false;

		String command = cmd;
		// Commands may be stored wrapped in double quotes; one pair is stripped before building
		// the URL.
		if (command.startsWith("\"") && command.endsWith("\"")) {
			command = command.substring(1, command.length() - 1);
		}
		String res = sendPOSTRequest("http://" + getActualProperty("IP") + "/" + command, null, false);

		disconnect();

		// Any response without "QMsgError" counts as success.
		ok = res != null && res.indexOf("QMsgError") < 0;

		return ok;
	}

	/**
	 * Sends a request to set the Internet Account.
	 * 
	 * @param login
	 *            the login of the new Internet Account
	 * @param password
	 *            the password of the new Internet Account
	 * @return <code>true</code> if the internet account was successfully set,
	 *         <code>false</code> if it wasn't
	 */
	@Override
	public boolean setInternetAccount(String login, String password) throws BoxException {
		if (!isSynchronized()) {
		}

		return super._setInternetAccount(login, password);
	}

	/**
	 * @param millis
	 *            maximum time
	 * @return true connected
	 */
	@Override
	public boolean waitForInternetConnection(int millis) throws BoxException {
		// Polls until PPPSession reads "1". Elapsed time is checked only after each 10 s or 30 s
		// wait, so the call can overrun millis by about 30 s plus request time before
		// TimeOutException is thrown. An interrupted wait returns false.
		long currentTime = System.currentTimeMillis();
		String statusADSLSynchro = null;
		String connectionState = null;
		String doc;
		String pppSession = null;

		try {
			do {

				List<String> list = new ArrayList<String>();

				list.add("PPPSession");
				list.add("StatusADSLSynchro");
				list.add("Connection_State");

				updateProperties(list);

				pppSession = getProperty("PPPSession");
				statusADSLSynchro = getProperty("StatusADSLSynchro");
				connectionState = getProperty("Connection_State");

				if ("1".equals(pppSession)) {
					return true;
				}

				// verify there is no bad internet account configurated

				doc = getDoc("http://" + getActualProperty("IP") + "/quickconfpppcnxing.html", 200, false);
				if (doc == null) {
					doc = "";
				}

				// The box reports a rejected login in French, and the text is matched only up to
				// "erron".
				if (doc.indexOf("Votre nom d'utilisateur ou votre mot de passe est erron") > -1) {
					throw new BadInternetAccountException("Bad internet account detected. Check Internet username and password");
				}

				// While PPP is still negotiating and the page shows no connection error, just
				// wait. Otherwise re-enable Internet and give the box 30 s to apply it.
				if (connectionState.indexOf("NM_NEGOTIATING") > -1 && doc.indexOf("Erreur de connexion :") < 0) {
					int deltaTime = 10;
					logger.info("connexionState: " + connectionState + " -> Waiting " + deltaTime + " sec ...");
					waitABit(deltaTime, true);

					long duration = System.currentTimeMillis() - currentTime;

					if (duration <= millis) {
						continue;
					}

					String msg = "Timeout while waiting for connexion. Possible reasons:\n" + //
							"- Need to wait more than " + millis + " ms\n" + //
							"- Bad login/password\n" + //
							"- StatusADSLSynchro=" + statusADSLSynchro + "\n" + //
							"- Connection_State=" + connectionState;

					throw new TimeOutException(msg);

				} else {
					// Gives up without a timeout when the line is not synchronized or the connect
					// request fails.
					if (!isSynchronized() || !setEnabledInternet(true)) {
						return false;
					}

					int deltaTime = 30;
					logger.info("Waiting " + deltaTime + " sec for changes to be done in the livebox ");
					waitABit(deltaTime, true);

					long duration = System.currentTimeMillis() - currentTime;

					if (duration <= millis) {
						continue;
					}

					String msg = "Timeout while waiting for connexion. Possible reasons:\n" + //
							"- Need to wait more than " + millis + " ms\n" + //
							"- Bad login/password\n" + //
							"- StatusADSLSynchro=" + statusADSLSynchro + "\n" + //
							"- Connection_State=" + connectionState;

					throw new TimeOutException(msg);
				}

			} while (true);

		} catch (InterruptedException e) {
			return false;
		}

	}

	@Override
	public boolean setInternetAccountAndWaitForConnexion(String login, String password, int timeout) throws BoxException {
		return super._setInternetAccountAndWaitForConnexion(login, password, timeout);
	}

	/**
	 * Add a MAC address to the Wifi MAC Filter. MAC address must look like
	 * 00:11:22:33:44:55.
	 * 
	 * @param macAddress
	 *            The MAC address to add to the WIFI MAC filter.
	 * @return <code>true</code> if the MAC address was successfully added to
	 *         the WIFI MAC filter, <code>false</code> if an error occurred.
	 */
	@Override
	public boolean addMACAddress(String macAddress) throws BoxException {
		getProperty("MACOption");

		// Only the layout is checked: any character is accepted where a hex digit is expected.
		if (!macAddress.matches("..:..:..:..:..:..")) {
			return false;
		}

		Properties prop = new Properties();
		prop.setProperty("NewMacAddress", macAddress);

		String cmd = getUpdateCommand("AddMacAddress");
		if (cmd == null) {
			return false;
		}

		boolean ok = false;

		// The configured command may be a comma-separated list. Only the first URL gets the
		// parameters and decides the result; the rest are sent with no parameters and their
		// responses are ignored.
		String commands[] = cmd.split(",");
		String command = commands[0];
		if (command.startsWith("\"") && command.endsWith("\"")) {
			command = command.substring(1, command.length() - 1);
		}
		String res = sendGETRequest("http://" + getActualProperty("IP") + "/" + command, prop, false);
		if (commands.length > 1) {
			for (int i = 1; i < commands.length; i++) {
				command = commands[i];
				if (command.startsWith("\"") && command.endsWith("\"")) {
					command = command.substring(1, command.length() - 1);
				}
				sendGETRequest("http://" + getActualProperty("IP") + "/" + command, null, false);
			}
		}

		// "Success" must appear after the first character of the response.
		ok = res != null && res.indexOf("Success") > 0;

		return ok;
	}

	/**
	 * Remove a MAC address from the Wifi MAC Filter. MAC address must look
	 * like 00:11:22:33:44:55.
	 * 
	 * @param macAddress
	 *            The MAC address to remove from the WIFI MAC filter.
	 * @return <code>true</code> if the MAC address was successfully removed
	 *         from the WIFI MAC filter, <code>false</code> if an error occurred.
	 */
	@Override
	public boolean removeMACAddress(String macAddress) throws BoxException {

		getProperty("MACOption");

		logger.info(" try to remove mac address: " + macAddress);

		String macAdddressList;

		if (!macAddress.matches("..:..:..:..:..:..")) {
			return false;
		}

		macAdddressList = getProperty("wifiMacAddressesList");

		// This is a plain substring test. An address that is already absent counts as removed, and
		// no request is sent.
		if (macAdddressList.indexOf(macAddress) < 0) {
			return true;
		}

		Properties prop = new Properties();
		prop.setProperty("MacAddressToRemove", macAddress);

		String cmd = getUpdateCommand("RemoveMacAddress");
		if (cmd == null) {
			return false;
		}

		boolean ok = false;

		String commands[] = cmd.split(",");
		String command = commands[0];
		if (command.startsWith("\"") && command.endsWith("\"")) {
			command = command.substring(1, command.length() - 1);
		}
		String res = sendGETRequest("http://" + getActualProperty("IP") + "/" + command, prop, false);
		if (commands.length > 1) {
			for (int i = 1; i < commands.length; i++) {
				command = commands[i];
				if (command.startsWith("\"") && command.endsWith("\"")) {
					command = command.substring(1, command.length() - 1);
				}
				sendGETRequest("http://" + getActualProperty("IP") + "/" + command, null, false);
			}
		}

		ok = res != null && res.indexOf("QMsgError") < 0;

		return ok;
	}

	/**
	 * Sends a request to enable/disable all the wifi services (WPA, MAC, ...)
	 * of the LiveBox.
	 * 
	 * @return <code>true</code> if the request was successfully sent to the
	 *         LiveBox, <code>false</code> if an error occurred.
	 */
	@Override
	public boolean setEnabledWifi(boolean enabled) throws BoxException {
		Properties prop = new Properties();
		prop.setProperty("wifiState", enabled ? "ACTION_ACTIVATE=Activer" : "ACTION_DEACTIVATE=D\u00e9sactiver");
		prop.setProperty("wifiSSID", getProperty("wifiSSID"));
		prop.setProperty("macfilter", getProperty("wifiMacFilter"));
		prop.setProperty("wifiChannel", getProperty("wifiChannel"));
		prop.setProperty("Chip_mode", getProperty("Chip_mode"));
		prop.setProperty("Secu_level", getProperty("Secu_level"));

		String cmd = getUpdateCommand("wifiService");
		if (cmd == null) {
			return false;
		}

		boolean ok = false;

		String command = cmd;
		if (command.startsWith("\"") && command.endsWith("\"")) {
			command = command.substring(1, command.length() - 1);
		}
		String res = sendGETRequest("http://" + getActualProperty("IP") + "/" + command, prop, false);
		ok = res != null && res.indexOf("QMsgError") < 0;

		return ok;
	}

	@Override
	public boolean setEnabledDHCPServer(boolean enabled) throws BoxException {

		boolean ok = false;

		Properties prop = new Properties();
		prop.setProperty("dhcp_status", enabled ? "ACTION_START=D\u00e9marrer" : "ACTION_STOP=Arr\u00eater");

		String cmd = getUpdateCommand("DHCPServerStatus");
		if (cmd == null) {
			return false;
		}

		String command = cmd;
		if (command.startsWith("\"") && command.endsWith("\"")) {
			command = command.substring(1, command.length() - 1);
		}
		String res = sendGETRequest("http://" + getActualProperty("IP") + "/" + command, prop, false);

		// save in flash + restart
		saveInFlash();
		reboot();
		logger.info("Waiting " + timeToReboot + " secondes for the box to be up");
		try {
			waitABit(timeToReboot, true);
		} catch (InterruptedException e) {
			return false;
		}

		ok = res != null && res.indexOf("QMsgError") < 0;

		return ok;
	}

	@Override
	public boolean setEnabledTV(boolean enabled) throws BoxException {

		boolean ok = false;

		String tvService = getProperty("TVService");

		if (enabled && tvService.equals("OK") || enabled || tvService.equals("NOK")) {
			// nothing to do

		}

		Properties prop = new Properties();
		prop.setProperty("TVService", enabled ? "ACTION_ACTIVATE=Activer" : "ACTION_DEACTIVATE=D\u00e9sactiver");

		String cmd = getUpdateCommand("TVService");
		if (cmd == null) {
			return false;
		}

		String command = cmd;
		if (command.startsWith("\"") && command.endsWith("\"")) {
			command = command.substring(1, command.length() - 1);
		}
		String res = sendGETRequest("http://" + getActualProperty("IP") + "/" + command, prop, false);

		// Blocks for timeToReboot seconds after sending the change, before reporting the result.
		logger.info("Waiting " + timeToReboot + " secondes for the box to be up");
		try {
			waitABit(timeToReboot, true);
		} catch (InterruptedException e) {
			return false;
		}

		ok = res != null && res.indexOf("QMsgError") < 0;

		return ok;

	}

	@Override
	public boolean setEnabledVisio(boolean enabled) throws BoxException {
		boolean ok = false;

		String tvService = getProperty("VisioService");

		if (enabled && tvService.equals("OK") || enabled || tvService.equals("NOK")) {
			// nothing to do

		}

		Properties prop = new Properties();
		prop.setProperty("VisioService", enabled ? "ACTION_ACTIVATE=Activer" : "ACTION_DEACTIVATE=D\u00e9sactiver");

		String cmd = getUpdateCommand("VisioService");
		if (cmd == null) {
			return false;
		}

		String command = cmd;
		if (command.startsWith("\"") && command.endsWith("\"")) {
			command = command.substring(1, command.length() - 1);
		}
		String res = sendGETRequest("http://" + getActualProperty("IP") + "/" + command, prop, false);

		// Blocks for timeToReboot seconds after sending the change, before reporting the result.
		logger.info("Waiting " + timeToReboot + " secondes for the box to be up");
		try {
			waitABit(timeToReboot, true);
		} catch (InterruptedException e) {
			return false;
		}

		ok = res != null && res.indexOf("QMsgError") < 0;

		return ok;
	}

	/**
	 * Sends a request to reboot the LiveBox
	 * 
	 * @return <code>true</code> if the reboot was successfully sent to the
	 *         LiveBox, <code>false</code> if an error occurred.
	 */
	@Override
	public boolean reboot() throws BoxException {

		String cmd = getUpdateCommand("Reboot");
		if (cmd == null) {
			return false;
		}

		boolean ok = false;

		String command = cmd;
		if (command.startsWith("\"") && command.endsWith("\"")) {
			command = command.substring(1, command.length() - 1);
		}
		String res = sendGETRequest("http://" + getActualProperty("IP") + "/" + command, null, false);

		disconnect();

		ok = res != null && res.indexOf("QMsgError") < 0;

		return ok;

	}

	/**
	 * Sends a request to save all in flash
	 * 
	 * @return <code>true</code> if the request was successfully sent to the
	 *         LiveBox, <code>false</code> if an error occurred.
	 */
	@Override
	public boolean saveInFlash() throws BoxException {

		String cmd = getUpdateCommand("SaveInFlash");
		if (cmd == null) {
			return false;
		}

		boolean ok = false;

		String command = cmd;
		if (command.startsWith("\"") && command.endsWith("\"")) {
			command = command.substring(1, command.length() - 1);
		}
		String res = sendGETRequest("http://" + getActualProperty("IP") + "/" + command, null, false);

		ok = res != null && res.indexOf("QMsgError") < 0;

		return ok;

	}

	/**
	 * Sends a request to upgrade the firmware of the livebox.
	 * 
	 * @return <code>true</code> if the upgrade was successfully requested on
	 *         the LiveBox, <code>false</code> if an error occurred.
	 */
	@Override
	public boolean upgradeFirmware() throws BoxException {

		String cmd = getUpdateCommand("UpgradeFirmware");
		if (cmd == null) {
			return false;
		}

		boolean ok = false;

		String command = cmd;
		if (command.startsWith("\"") && command.endsWith("\"")) {
			command = command.substring(1, command.length() - 1);
		}
		String res = sendPOSTRequest("http://" + getProperty("IP") + "/" + command, null, false);

		disconnect();

		// Success is recognised by the confirmation page title, not by the absence of QMsgError.
		ok = res != null && res.indexOf("<TITLE>firmware_update_okrequest.html</TITLE>") >= 0;

		return ok;

	}

	/**
	 * Sends a request to set the Internet access enabled/disabled on the
	 * LiveBox
	 * 
	 * @param enabled
	 *            <code>true</code> to set the Internet access enabled on the
	 *            Livebox <code>false</code> to set the Internet access disabled
	 *            on the Livebox
	 * @return <code>true</code> if the Internet access was successfully
	 *         set/unset on the LiveBox, <code>false</code> if an error
	 *         occurred
	 */
	@Override
	public boolean setEnabledInternet(boolean enabled) throws BoxException {

		boolean ok = false;

		if (isSynchronized()) {
			// AUCUN INTERÊT POUR LE MOMENT
		}

		String internetLogin = getProperty("Username");
		getProperty("Password");

		if (internetLogin != null) {
			// Only logins starting with "fti/" or equal to "adsl@adsl" are handled. Any other
			// login, and a null one, returns false with no request sent.
			if (!internetLogin.startsWith("fti/") && !internetLogin.equals("adsl@adsl")) {
				// unmanaged connection type
				// TODO exception
				return false;
			}

			String command = getUpdateCommand("InternetService");
			if (command == null) {
				return false;
			}

			if (command.startsWith("\"") && command.endsWith("\"")) {
				command = command.substring(1, command.length() - 1);
			}
			String req = "http://" + getActualProperty("IP") + "/" + command;

			Properties prop = new Properties();
			prop.setProperty("InternetService", enabled ? "ACTION_CONNECT=Connecter" : "ACTION_DISCONNECT=D\u00e9connecter");

			String res = sendGETRequest(req, prop, false);

			ok = res != null && res.indexOf("QMsgError") < 0;

		}

		return ok;

	}

	@Override
	public void disconnect() throws BoxException {
		super.disconnect();
	}

}
