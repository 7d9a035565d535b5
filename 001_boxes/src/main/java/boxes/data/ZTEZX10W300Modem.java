package boxes.data;

import boxes.BoxesPackage;
import boxes.configuration.ConfigurationProperties;
import boxes.configuration.ConfigurationProperty;
import boxes.data.exception.BadAuthenticationException;
import boxes.data.exception.BoxException;
import boxes.data.exception.TimeOutException;
import boxes.utils.ClassicTelnetClient;
import boxes.utils.RegExpUtils;

import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * 
 * ZTE ZX10 W 300 Modem described by a telnet connection protocol
 */

public class ZTEZX10W300Modem extends LiveBox {

	/**
	 * logger
	 */
	private static Logger logger = Logger.getLogger(ZTEZX10W300Modem.class.getName());
	/**
	 * default properties file
	 */
	private final static String DEFAULT_PROP_FILE = "ztezx10w300_V5.1.00T07_4F" + ".properties";

	/**
	 * telnet client to Modem
	 */
	static {
		// One telnet client is created once for the class and shared by every instance and static
		// method, so login state and disconnects are global. The two strings are the password
		// prompt and the command prompt the client waits for.
		telnetClient = new ClassicTelnetClient(null, "Password: ", "ZTE>");
	}

	/**
	 * CRLF
	 */

	private static String CRLF = "\r\n";
	/**
	 * 10 secondes pour attendre le reboot
	 */
	private final static int MAX_TIME_TO_REBOOT = 10;

	/**
	 * 
	 * @param ip address for the live box
	 * @param login for authentification
	 * @param password for authentification
	 * @throws BoxException if an error occurred
	 */
	public ZTEZX10W300Modem(String ip, String login, String password)
			throws BoxException {
		this(ip, login, password, null);

	}

	/**
	 * 
	 * @param ip address for the live box
	 * @param login for authentification
	 * @param password for authentification
	 * @param config file name
	 * @throws BoxException if an error occurred
	 */

	protected ZTEZX10W300Modem(String ip, String login, String password,
			String configFileName) throws BoxException {
		super(ip, login, password, configFileName);
		firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(
				ZTEZX10W300Modem.class.getName() + "*FirmwareUpdatePattern");
	}

	protected static void checkFirmwareUpgrading(String ip) throws BoxException {
		// Re-read on every operation, so a changed generic property takes effect without
		// rebuilding the object.
		firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(
				ZTEZX10W300Modem.class.getName() + "*FirmwareUpdatePattern");
	}

	/**
	 * check if the router is a ZTE ZX10 W300
	 * 
	 * @param ip
	 * @return true if the router is a ZTE ZX10 W300
	 */
	public static boolean isZTEZX10W300(String ip) throws BoxException {
		checkFirmwareUpgrading(ip);
		String doc = getDoc("http://" + ip + "/status.html", 200, false);
		// No answer from the status page means the box is not this model.
		if (doc == null)
			return false;

		return doc.indexOf("ZXV10 W300") > 0;
	}

	/**
	 * check authentication
	 * 
	 * @param ip
	 * @param login
	 * @param passwd
	 * @return true if authentication is ok for the login and password given
	 * @throws BoxException if connexion failed, or another error occurs
	 */

	public static boolean checkAuthent(String ip, final String login,
			final String password) throws BoxException {

		int port = 0;
		telnetClient.init(ip);

		try {
			// A wrong login ends here with false. Other telnet errors propagate to the caller.
			telnetClient.authenticate(login, password, true);

			// Authentification en utilisant la servlet. La redirection n'est
			// pas
			// automatique : default 200
			Authenticator.setDefault(new Authenticator() {
				// Authenticator.setDefault is JVM-wide, so these credentials answer HTTP
				// authentication challenges for every connection in the process, not just this
				// box.
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(login,
							password.toCharArray());
				}
			});

			// A null page means the HTTP login with the same credentials failed.
			return (getDoc("http://" + ip, 200, true) != null);

		} catch (BadAuthenticationException ex) {

			return false;
		}
	}

	/**
	 * get the firmware version
	 * 
	 * @param ip
	 * @return the firmware version
	 * @throws BoxException if connexion failed, or another error occurs
	 */
	public static String getFirmwareVersion(String ip) throws BoxException {
		String doc = telnetClient.sendTelnetCommand("sys version");
		// Captures the text after "RAS version: " up to the whitespace before CRLF. For example,
		// "RAS version: V5.1.00T07_4F \r\n" yields "V5.1.00T07_4F". This reads through the shared
		// telnet session, so that session must already be logged in.
		return RegExpUtils.extract(".*RAS version: (.*?)\\p{Space}*" + CRLF
				+ ".*", doc, 1);
	}

	/**
	 * 
	 * @param ip
	 * @return the model of box
	 * @throws BoxException if problem in connection or if model not found
	 */
	public static String getModel(String ip) throws BoxException {
		return "ZTEzx10w300";
	}

	/**
	 * try to guess the config file for the hardware detected
	 * 
	 * @return the config file or null if not found
	 */
	public String guessConfigFileName() throws BoxException {

		String propFileName = null;

		String ip = getActualProperty("IP");

		String firmwareVersion = ZTEZX10W300Modem.getFirmwareVersion(ip);
		String model = ZTEZX10W300Modem.getModel(ip);

		if (model != null) {
			model = model.toLowerCase().replace(' ', '_');
		}

		// For model "ZTEzx10w300" and that version, this gives
		// "<dir>/ztezx10w300_V5.1.00T07_4F.properties", the same name as the default file set
		// below as the fallback.
		propFileName = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME + File.separator + model
				+ "_" + firmwareVersion + ".properties";

		defaultPropFileName = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME + File.separator
				+ DEFAULT_PROP_FILE;

		return propFileName;
	}

	/**
	 * get the firmware version
	 * 
	 * @return the firmware version
	 * @throws BoxException if connexion failed, or another error occurs
	 */
	@Override
	public String getFirmwareVersion() throws BoxException {

		String ip = getActualProperty("IP");

		return getFirmwareVersion(ip);
	}

	/**
	 * 
	 * @return kind of live box
	 */
	public String getKindOfLivebox() {
		return "ZTE ZX10 W300 Modem";
	}

	/**
	 * update live box information according to current properties which are
	 * marked with telnet_command or pathToFile not null
	 * 
	 * @throws BoxException
	 */
	public boolean updateInfo() throws BoxException {

		// on flush le cache
		clearHTMLCache();

		String ip = getActualProperty("IP");

		// ok passe a true si la lecture a reussi
		boolean ok = false;

		try {
			readInformations(configurationProperties,
					configurationProperties.getAllConfigurationProperties(),
					true);

			ok = true;

		}
		// if error code, throw it
		catch (BoxException bex) {

			// Box errors reach the caller. Any other exception is only logged, and the method
			// returns false.
			throw bex;
		}

		// if another exception is caught, sent without throwing it (without
		// interrupting connexion)!
		catch (Exception e) {
			logger.info(getStackTrace(e));
		}

		return ok;

	}

	/**
	 * update a property (only if it is a command or a doc reference!)
	 * 
	 * @throws BoxException
	 */
	protected String readInformation(
			ConfigurationProperties configurationProperties,
			ConfigurationProperty property)
			throws BoxException {

		String value = null;
		String string = null;

		String aliasOf = property.getAliasOf();
		ConfigurationProperty realProperty = null;

		String ip = getActualProperty("IP");

		// on regarde si c'est un alias
		if (aliasOf != null) {
			realProperty = configurationProperties
					.getConfigurationPropertyByName(aliasOf);

			// Aliases are resolved recursively, so the real property's own alias, forced value or
			// source is used. An alias cycle would never end.
			return readInformation(configurationProperties, realProperty);
		}

		// for a forced value simply update
		if (property.getForcedValue() != null) {
			return resolve(property.getForcedValue());
		}

		if (null != property.getTelnetCommand()) {
			String command = completeString(property.getTelnetCommand());
			// A telnet command takes precedence over pathToFile. When both are set, the HTTP
			// request is never made.
			string = telnetClient.sendTelnetCommand(command);
		} else {
			String pathToFile = property.getPathToFile();
			
			string = sendGETRequest("http://" + ip + "/" + pathToFile, null,
					false);

			logger.fine("http request response:" + string);

		}

		// on met a jour la valeur avec une expression reguliere
		String regexp = property.getRegexp();
		String listSeparator = property.getListSeparator();
		boolean recurse = property.isRecurse();

		if (regexp != null) {
			// enlevement des delimiteurs de l'expression
			String expr = completeString(regexp.substring(1, regexp.length() - 1));

			// si une reponse a ete recue...
			if (string != null) {
				if (recurse) {
					value = RegExpUtils.extract_recurse(expr, string, 1,
							listSeparator);
				} else {
					value = RegExpUtils.extract(expr, string, 1);
				}
			}
		}

		// appliquage operation
		// etape 1 : mapping
		String result = null;
		// Only an extracted value is trimmed, mapped and passed through the operation. A
		// default_value is used exactly as configured. Every result, null included, then goes
		// through the replace pattern.
		if (value != null)
			result = property.applyOperation(property.getMappedValue(value
					.trim()));

		else {
			// possibilite de valeur par defaut (clef : default_value)
			String default_value = property.getDefault_value();
			if (default_value != null) {
				result = default_value;
			} else {
				result = property.getMappedValue(value);
			}

		}

		if (result == null) {
			if (property.isMandatory() && property.getRegexp() != null) {
				if (result == null) {
				}
			}
		}

		// if apply replace pattern
		result = property.applyReplacePattern(result);

		return result;

	}

	/**
	 * update properties
	 * 
	 * @throws BoxException
	 */
	protected void readInformations(
			ConfigurationProperties configurationProperties,
			List propertiesWhoseNamesAreToUpdate, boolean clearProperties)
			throws BoxException {

		String ip = getActualProperty("IP");
		
		checkFirmwareUpgrading(ip);

		// si le telnet client n'est pas connecte => checkAuthent
		if (!telnetClient.isOK()
				&& !checkAuthent(
						ip,
						getActualProperty("LOGIN"),
						getActualProperty("PASSWORD"))) {
			// The session is reopened only when it is down. A rejected login becomes this
			// exception, and any other connection failure propagates as BoxException.
			throw new BadAuthenticationException(
					"Authentication failed (401). Check login and password");

		}

		// check requestWait interval
		String interval = getConstantConfigurationPropertyValue(
				configurationProperties, "requestIntervalWait");

		// A non-numeric constant is ignored, and the previous requestIntervalWait is kept.
		// timeToReboot below follows the same rule.
		if (interval != null) {
			try {
				requestIntervalWait = Integer.parseInt(interval);
			} catch (NumberFormatException ne) {

			}

		}

		// Check TimeTo Reboot
		interval = getConstantConfigurationPropertyValue(
				configurationProperties, "timeToReboot");

		if (interval != null) {
			try {
				timeToReboot = Integer.parseInt(interval);
			} catch (NumberFormatException ne) {

			}

		}

		for (Iterator iter = propertiesWhoseNamesAreToUpdate.iterator(); iter.hasNext();) {
			ConfigurationProperty property = (ConfigurationProperty) iter.next();

			String propertyName = property.getName();

			if (property.isDisabled()) {
				continue;
			}

			String telnetCommand = property.getTelnetCommand();
			String forcedValue = property.getForcedValue();

			String aliasOf = property.getAliasOf();

			String pathToFile = property.getPathToFile();

			// Properties with no telnet command, file, forced value or alias are not read here and
			// keep their current value.
			if ((telnetCommand == null) && (pathToFile == null)
					&& (forcedValue == null) && (aliasOf == null)) {
				continue;
			}

			// get old value
			String oldValue = properties.getProperty(propertyName);

			String newValue = this.readInformation(configurationProperties,
					property);

			// A null read erases the stored value only when clearProperties is set. Listeners then
			// get (name, null, old) even if old was already null. Without clearProperties the
			// previous value is kept.
			if (newValue == null) {
				if (clearProperties) {
					properties.remove(propertyName);

					List listeners = (List) propertyListeners.get(propertyName);

					if (listeners != null) {
						for (Iterator iterListeners = listeners.iterator(); iterListeners
								.hasNext();) {
							IPropertyValueChangeListener listener = (IPropertyValueChangeListener) iterListeners
									.next();
							listener.propertyChange(propertyName, null,
									oldValue);
						}
					}
				}

				if (property.isMandatory()) {

				}

			} else {
				// clef pour nouvel equipement WIFI
				if (propertyName.equals("wifiMacAddressesList")
						|| propertyName.equals("wifiMACAddr")) {
					newValue = formatMacAddress(newValue);
				}

				properties.setProperty(propertyName, newValue);

				// Listeners fire only on a real change, but the value is stored either way.
				if (!newValue.equals(oldValue)) {
					// declencher des listeners
					List listeners = (List) propertyListeners.get(propertyName);

					if (listeners != null) {
						for (Iterator iterListeners = listeners.iterator(); iterListeners
								.hasNext();) {
							IPropertyValueChangeListener listener = (IPropertyValueChangeListener) iterListeners
									.next();
							listener.propertyChange(propertyName, newValue,
									oldValue);
						}
					}
				}

			}
		}

	}

	// pour les propriete MAC Address => format avec des deux-points
	private String formatMacAddress(String newValue) {

		// The literal "None" marks an empty list and is returned unchanged.
		if (!newValue.equals("None")) {
			String[] tab = newValue.split(",");
			String[] val = new String[6];
			newValue = "";
			for (int i = 0; i < tab.length; i++) {
				for (int j = 0; j < 6; j++) {
					// Each comma-separated entry must have at least 12 characters. Anything past
					// 12 is dropped, and a shorter entry throws StringIndexOutOfBoundsException.
					// For example, "001122AABBCC,0A0B0C0D0E0F" becomes
					// "00:11:22:AA:BB:CC,0A:0B:0C:0D:0E:0F".
					val[j] = tab[i].substring(j * 2, j * 2 + 2);
				}

				tab[i] = "";
				for (int j = 0; j < 6; j++) {
					tab[i] += "" + val[j] + (j < 5 ? ":" : "");

				}
				newValue += tab[i] + (i < tab.length - 1 ? "," : "");
			}

		}
		return newValue;
	}

	/**
	 * close connexion
	 * 
	 * @throws BoxException
	 */
	protected void finalize() throws Throwable {
		super.finalize();
		// The telnet client is static, so finalizing any one instance closes the session that all
		// other instances use.
		disconnect();
	}

	// save workin config
	public boolean saveInFlash() throws BoxException {

		String ip = getActualProperty("IP");
		checkFirmwareUpgrading(ip);
		// si le telnet client n'est pas connecte => checkAuthent
		if (!telnetClient.isOK()
				&& !checkAuthent(
						ip,
						getActualProperty("LOGIN"),
						getActualProperty("PASSWORD"))) {
			throw new BadAuthenticationException(
					"Authentication failed (401). Check login and password");

		}
		// Writes the running configuration to flash. Changes made before this line are otherwise
		// not persisted.
		telnetClient.sendTelnetCommand("sys save");

		return true;
	}

	/**
	 * set wifi parmeters
	 * 
	 * @param ssid. May not be null
	 *            (nor empty)
	 * @param securityMode (none, wep, wpa et wpa2)
	 * @param wpaKey : mandatory for WPA1,WPA2, any
	 *            mode
	 * @param wepKeyLength : mandatory for fixed wep
	 *            (0 for 64 bits, 1 for 128 bits)
	 * @param channel : wifi channel
	 * @param wepKeyIndex : mandatory for fixed wep
	 *            (only 1... and 1 for WPA)
	 * @param wepKeyAscii : true for ASCII and false
	 *            for HEX
	 * @param macAddresses : comma separated MAC addresses to add
	 * @param enabled :
	 * true wifi enabled, false disabled
	 * @return true if the operation succeeded, false otherwise ! One parameter
	 *         may raise a false return
	 * @throws BoxException
	 */

	public boolean setWifiParameters(String ssid, int securityMode,
			String wpaKey, int wepKeyLength, int channel, int wepKeyIndex,
			boolean wepKeyAscii, String macAddresses, boolean enabled)
			throws BoxException {

		String ip = getActualProperty("IP");
		checkFirmwareUpgrading(ip);

		// si le telnet client n'est pas connecte => checkAuthent
		if (!telnetClient.isOK()
				&& !checkAuthent(
						ip,
						getActualProperty("LOGIN"),
						getActualProperty("PASSWORD"))) {
			throw new BadAuthenticationException(
					"Authentication failed (401). Check login and password");

		}
		boolean ok = true;

		// Mode 2, any mode above 5 and a WEP length other than 0 or 1 return false before any
		// command is sent. Nothing is changed in those cases.
		switch (securityMode) {

		// aucune securite
		case 0:

			telnetClient.sendTelnetCommand(getProperty("changeAuthenticationMode")
							+ " " + "open");
			telnetClient.sendTelnetCommand(getProperty("changeEncryptType")
							+ " " + "none");

			break;

		// WEP fixe
		case 1:

			// params
			if (wepKeyLength == 0) {
				telnetClient.sendTelnetCommand(getProperty("changeEncryptType")
								+ " " + "wep64");
				telnetClient.sendTelnetCommand(getProperty("changeAuthenticationMode")
								+ " " + "wep64");

			} else if (wepKeyLength == 1) {
				telnetClient.sendTelnetCommand(getProperty("changeEncryptType")
								+ " " + "wep128");
				telnetClient.sendTelnetCommand(getProperty("changeAuthenticationMode")
								+ " " + "wep128");
				;

			} else {
				return false;
			}

			break;
		// interdit!
		case 2:
			return false;

		// WPA
		case 3:

			telnetClient.sendTelnetCommand(getProperty("changeEncryptType")
					+ " " + "tkip");
			telnetClient.sendTelnetCommand(getProperty("changeAuthenticationMode")
					+ " " + "wpapsk");

			// A null key leaves the device's current WPA key unchanged.
			if (wpaKey != null) {
				// envoi de la cle WPA
				telnetClient.sendTelnetCommand(getProperty("changeWpaKey")
						+ " " + wpaKey);
			}

			break;
		// WPA2
		case 4:

			telnetClient.sendTelnetCommand(getProperty("changeEncryptType")
					+ " " + "tkip");
			telnetClient.sendTelnetCommand(getProperty("changeAuthenticationMode")
					+ " " + "wpa2psk");

			if (wpaKey != null) {
				// envoi de la cle WPA
				telnetClient.sendTelnetCommand(getProperty("changeWpaKey")
						+ " " + wpaKey);
			}

			break;

		// WPA ou WPA2
		case 5:

			telnetClient.sendTelnetCommand(getProperty("changeEncryptType")
					+ " " + "tkip");
			telnetClient.sendTelnetCommand(getProperty("changeAuthenticationMode")
					+ " " + "WPAPSKWPA2PSK");

			if (wpaKey != null) {
				// envoi de la cle WPA
				telnetClient.sendTelnetCommand(getProperty("changeWpaKey")
						+ " " + wpaKey);
			}

			break;

		default:
			return false;
		}

		// active ou desactive
		setEnabledWifi(enabled);

		// si OK alors on change le SSID et le canal
		telnetClient.sendTelnetCommand(getProperty("changeSsid") + " " + ssid);
		// Order: security, then enable state, then SSID and channel, then the MAC list.
		// macAddresses must not be null, because it is split below.
		telnetClient.sendTelnetCommand(getProperty("changeWifiChannel") + " " + channel);

		// resultat de la Mac Addresses list
		ok = ok && addMacAddresses(macAddresses);

		return ok;
	}

	private boolean addMacAddresses(String macAddresses) throws BoxException {

		boolean ok = true;

		String[] tab = macAddresses.split(",");

		for (int i = 0; i < tab.length; i++) {
			// Stops adding at the first address that fails to show up in the re-read list.
			ok = ok && addMACAddress(tab[i].trim());
		}
		return ok;
	}

	/**
	 * add a MAC address by appending to previous MACAddresslist since ZTE modem
	 * doesn't allow to directly add a item
	 * 
	 * @param macAddress for adding
	 * @return true if the operation succeeded false otherwise !
	 * @throws BoxException if connexion failed
	 */
	public boolean addMACAddress(String macAddress) throws BoxException {

		// get current list of MAC Addresses
		String currentMacAddressList = (String) this.properties
				.get("wifiMacAddressesList");

		String ip = getActualProperty("IP");

		checkFirmwareUpgrading(ip);
		// if telnet client not OK && authentification failed => ERROR
		if (!telnetClient.isOK()
				&& !checkAuthent(
						ip,
						getActualProperty("LOGIN"),
						getActualProperty("PASSWORD"))) {
			throw new BadAuthenticationException(
					"Authentication failed (401). Check login and password");

		}

		// The device replaces the whole access list on each command, so the new address is
		// appended to the stored list with ';' separators. For example, stored
		// "00:11:22:33:44:55,66:77:88:99:AA:BB" gives "rtwlan aclist
		// 00:11:22:33:44:55;66:77:88:99:AA:BB;<new>". wifiMacAddressesList must already have been
		// read, or this line throws.
		currentMacAddressList = currentMacAddressList.replace(',', ';');

		String command = "rtwlan aclist "
				+ ("None".equals(currentMacAddressList) ? "" : currentMacAddressList + ";")
				+ macAddress;

		// adding new macAddress
		telnetClient.sendTelnetCommand(command);

		// check added MACaddress (update item/property)
		return updateProperty("wifiMacAddressesList").matches(
				".*(" + macAddress.replaceAll("\\:", "\\:") + ").*");

	}

	/**
	 * must remove MAC Address in previous MAC List Instead of removing MAC
	 * Address in the list : Put the list without the macAddress
	 * 
	 * @param macAddress for removing
	 * @return true if the operation succeeded false otherwise ! MAC addresse
	 *         must respect the firmware format (caution between - and : )
	 * @throws BoxException if connexion failed
	 */
	public boolean removeMACAddress(String macAddress) throws BoxException {

		boolean ok = false;

		String ip = getActualProperty("IP");

		checkFirmwareUpgrading(ip);

		// si le telnet client n'est pas connecte => checkAuthent
		if (!telnetClient.isOK()
				&& !checkAuthent(
						ip,
						getActualProperty("LOGIN"),
						getActualProperty("PASSWORD"))) {
			throw new BadAuthenticationException(
					"Authentication failed (401). Check login and password");

		}

		// get current list of MAC Addresses
		String currentMacAddressList = (String) this.properties
				.get("wifiMacAddressesList");

		// update list
		if (currentMacAddressList.matches(".*("
				+ macAddress.replaceAll("\\:", "\\:") + ").*")) {

			currentMacAddressList = currentMacAddressList.replace(',', ';');

			// The address is removed with its trailing ';' first, then bare, so a last entry with
			// no separator is removed too. For example, removing C from "A;B;C" leaves "A;B;", and
			// removing B leaves "A;C". The address is used as a regular expression.
			currentMacAddressList = currentMacAddressList.replaceAll(macAddress
					+ ";", "");
			currentMacAddressList = currentMacAddressList.replaceAll(
					macAddress, "");

			String command = "rtwlan aclist " + currentMacAddressList;

			// sending the list without macAddress
			telnetClient.sendTelnetCommand(command);

			// check removed MACaddress (update item/property)
			String currentMacList = updateProperty("wifiMacAddressesList");

			// format mac Address
			currentMacList = formatMacAddress(currentMacList);

			// The re-read list is stored in colon form, so later matches compare like with like.
			properties.setProperty("wifiMacAddressesList", currentMacList);

			ok = (!currentMacList.matches(".*("
					+ macAddress.replaceAll("\\:", "\\:") + ").*"));

		}

		return ok;

	}

	/**
	 * set off/on wifi
	 * 
	 * @param enabled (true on, false off)
	 * @return true if the operation succeeded false otherwise !
	 * @throws BoxException if connexion failed
	 */
	public boolean setEnabledWifi(boolean enabled) throws BoxException {

		// re-try this nb
		final int maxNb = 10;

		String ip = getActualProperty("IP");

		// update property name (for Firmwork)
		checkFirmwareUpgrading(ip);

		// si le telnet client n'est pas connecte => checkAuthent
		if (!telnetClient.isOK()
				&& !checkAuthent(
						ip,
						getActualProperty("LOGIN"),
						getActualProperty("PASSWORD"))) {
			throw new BadAuthenticationException(
					"Authentication failed (401). Check login and password");

		}

		// activate or disable
		telnetClient.sendTelnetCommand(enabled ? getProperty("activeWifiService"): getProperty("disableWifiService"));

		// attendre pour avoir une info
		int nb = 0;

		// Turning wifi off or on can break the telnet session. The state is polled once per
		// second, at most 10 times, and then read once more for the result.
		do {
			// couper le WIFI provoque la confusion de socket/telnet -->
			// deconnexion
			// wait while...
			wait(1, true);

		} while (((enabled ? "1" : "0").equals(updateProperty("wifiService"))==false) && ++nb < maxNb);

		return ((enabled ? "1" : "0").equals(updateProperty("wifiService")));

	}

	
	private void wait(int seconds, boolean show) {

		logger.info("Gonna wait: '" + seconds + "s'.");

		try {
			// attendre la mise a jour de web admin
			for (int i = 1; i <= seconds; i++) {
				Thread.sleep(1000);
			}
		} catch (InterruptedException e) {
			// An interrupt only ends the wait early, and it is logged.
			logger.info(getStackTrace(e));

		} catch (Exception e) {
			logger.info(getStackTrace(e));

		}

	}

	public void disconnect() throws BoxException {
		super.disconnect();
		try {
			telnetClient.disconnect();
		} catch (IOException e) {

			// A failed telnet close is printed, not thrown, so disconnect still completes.
			e.printStackTrace();
		}
	}

	/**
	 * reboot
	 * 
	 * @return true if disconnected (loss of telnet connexion)
	 * @throws BoxException if connexion failed
	 */
	public boolean reboot() throws BoxException {

		String ip = getActualProperty("IP");

		checkFirmwareUpgrading(ip);

		// si le telnet client n'est pas connecte => checkAuthent
		if (!telnetClient.isOK()
				&& !checkAuthent(
						ip,
						getActualProperty("LOGIN"),
						getActualProperty("PASSWORD"))) {
			throw new BadAuthenticationException(
					"Authentication failed (401). Check login and password");

		}

		telnetClient.sendTelnetCommand(getProperty("rebootCommand"));

		// test connxion
		boolean testFlag = true;

		int nb = 0;

		// Waits one second at a time while the session stays up, up to 11 waits in total. The
		// method returns true only once the connection has actually dropped.
		do {
			wait(1, testFlag);

		} while (telnetClient.isOK() && nb++ < MAX_TIME_TO_REBOOT);

		return !telnetClient.isOK();
	}

	/**
	 * factory reset
	 * 
	 * @return true if disconnected (loss of telnet connexion)
	 * @throws BoxException if connexion failed
	 */
	public boolean reset() throws BoxException {

		String ip = getActualProperty("IP");

		checkFirmwareUpgrading(ip);

		// si le telnet client n'est pas connecte => checkAuthent
		if (!telnetClient.isOK()
				&& !checkAuthent(
						ip,
						getActualProperty("LOGIN"),
						getActualProperty("PASSWORD"))) {
			throw new BadAuthenticationException(
					"Authentication failed (401). Check login and password");

		}

		telnetClient.sendTelnetCommand(getProperty("resetCommand"));

		// test connxion
		boolean testFlag = true;

		int nb = 0;

		// Uses the same up-to-11-second wait as reboot. True means the session was lost after the
		// reset command.
		do {
			wait(1, testFlag);

		} while (telnetClient.isOK() && nb++ < MAX_TIME_TO_REBOOT);

		return !telnetClient.isOK();
	}

	/**
	 * enabled or disable the internet access
	 * 
	 * @param enable : true to enable internet or false to disable it
	 * @return true if operation succeeded, false otherwise
	 */

	public boolean setEnabledInternet(boolean enable) throws BoxException {

		// selectionner Network/Internet
		telnetClient.sendTelnetCommand(getProperty("selectNodeInternet"));

		// activer ou desactiver le service
		telnetClient.sendTelnetCommand(getProperty("internetServiceStateControlCommand")
				+ " " + (enable ? "enable" : "disable"));

		// save current selected Node
		telnetClient.sendTelnetCommand(getProperty("saveCurrentSelectedNode"));

		// The service state is read back and compared to "OK" or "NOK".
		return updateProperty("InternetService").equals(enable ? "OK" : "NOK");

	}

	/**
	 * Specify the Internet account: "fti/" is prepended to the login unless
	 * already present or the login is "adsl@adsl"
	 * 
	 * @param login for internet access, "fti/connector" if null or empty
	 * @param password
	 * @return true if it succeeded (check anyway to have an internet connection
	 *         by another call to getProperty ("Status") !
	 * @throws BoxException if connexion failed
	 */
	public boolean setInternetAccount(String login, String password) {

		// appender fti/ au login si necessaire
		String ip = getActualProperty("IP");

		// update configuration if needed
		checkFirmwareUpgrading(ip);

		// null or empty gives "fti/connector", "user" gives "fti/user", and "fti/user" and
		// "adsl@adsl" are kept as they are.
		if (login == null || login.length() == 0) {
			login = "fti/connector";

		} else if (!login.startsWith("fti/") && !"adsl@adsl".equals(login)) {
			login = "fti/" + login;
		}

		// An empty password returns false before any command is sent.
		if (password == null || password.length() == 0) {
			return false;
		}

		// si le telnet client n'est pas connecte => checkAuthent
		if (!telnetClient.isOK()
				&& !checkAuthent(
						ip,
						getActualProperty("LOGIN"),
						getActualProperty("PASSWORD"))) {
			throw new BadAuthenticationException(
					"Authentication failed (401). Check login and password");

		}

		

		// selectionner Network/Internet
		telnetClient.sendTelnetCommand(getProperty("selectNodeInternet"));
		

		// set connection name
		telnetClient.sendTelnetCommand(getProperty("setUserName")
						+ " " + login);
				
		// set password
		telnetClient.sendTelnetCommand(getProperty("setPassword")
						+ " " + password);
		
		// save current selected Node
		telnetClient.sendTelnetCommand(getProperty("saveCurrentSelectedNode"));

		// Success means both values read back from the device equal what was sent.
		return (updateProperty("Username").equals(login) && (updateProperty(
				"Password").equals(password)));

	}

	/**
	 * ATTENTION hardcore: fonction de verification de l'interet de la patience
	 * redigee pour cette box car aucun Ack ne remonte facilement vers le client
	 * lorsque l'operation est terminee
	 * @throws BoxException 
	 */

	public boolean waitForInternetConnection(int timeOut) throws BoxException {
		long startDate = System.currentTimeMillis();

		// get modem Status
		String ppp = null;
		String adsl = null;
		String ipad = null;

		// prereading a liste of property
		ArrayList list = new ArrayList();
		list.add("PPPSession");
		list.add("StatusADSLSynchro");
		list.add("Connection_State");
		this.updateProperties(list);

		// test the encoded Key
		ppp = this.getProperty("PPPSession");
		adsl = this.getProperty("StatusADSLSynchro");
		ipad = this.getProperty("Connection_State");

		// ADSL synchronisation is a precondition. Without it, the method gives up at once instead
		// of waiting out the timeout.
		if (!adsl.equals("Synchronized")) {
			return false;
		}

		if (ppp.equals("1")) {
			return true;
		}

		// attendre 15s POUR EVITER DE TROP TESTER

		this.wait(15, true);

		// timeOut is in milliseconds and is measured from entry, including the first 15 s wait.
		// For example, with 60000 the loop re-reads about every 5 s until 60 s have passed. After
		// that it throws TimeOutException.
		do {
			// recharger les proprietes

			this.updateProperties(list);

			// test the encoded Key
			ppp = this.getProperty("PPPSession");
			adsl = this.getProperty("StatusADSLSynchro");
			ipad = this.getProperty("Connection_State");

			// ADSL must be synchronized
			if (adsl.equals("Synchronized") == false) {
				return false;
			}

			// ppp ok => get out of the loop(no further wait and no more tests)
			if (ppp.equals("1")) {
				// return immediatly
				return true;

			}

			// wait and retry if needed
			// could go out if timeot (no need to test more)

			this.wait(5, true);

			// alternative test
			if (this.isConnectedToInternet()) {
				return true;
			}

		} while ((System.currentTimeMillis() - startDate) <= timeOut);

		// else throw exception
		String message = "Timeout while waiting for connexion. Possible reasons:\n"
				+ "- Need to wait more than "
				+ timeOut
				+ " ms,\n"
				+ "- Bad login/password,\n"
				+ "- Not synchronized,\n"
				+ "Status:\n"
				+ "- PPPSession="
				+ ppp
				+ ",\n"
				+ "- StatusADSLSynchro="
				+ adsl
				+ "\n"
				+ "- Connection_State="
				+ ipad;

		throw new TimeOutException(message);

	}

	/**
	 * set the internet account then wait for the internet connection
	 * 
	 * @param login for internet access
	 * @param password
	 * @param timeOut in ms
	 * @return true if the account was set and the connection established
	 */
	public boolean setInternetAccountAndWaitForConnexion(String login,
			String password, int timeOut) {
		// Short-circuits, so nothing is waited for when the account could not be set or read back.
		return setInternetAccount(login, password)
				&& waitForInternetConnection(timeOut);
	}

	/**
	 * set enabled DHCPServer
	 * 
	 * @param true to enable or false to stop DHCP server
	 * @return true if operable succeeded (by checking a property updated by
	 *         this method !), false otherwise
	 */
	public boolean setEnabledDHCPServer(boolean flag) throws BoxException {


		String ip = getActualProperty("IP");

		checkFirmwareUpgrading(ip);

		// authent
		if (!telnetClient.isOK()
				&& !checkAuthent(
						ip,
						getActualProperty("LOGIN"),
						getActualProperty("PASSWORD"))) {
			throw new BadAuthenticationException(
					"Authentication failed (401). Check login and password");

		}

		// executer les deux commandes
		// Par défaut : Server ou None
		telnetClient.sendTelnetCommand(getProperty("updateDHCPstate")
						+ " " + (flag ? "server" : "none"));

		if (flag) {
			// on ajoute un range 192.168.1.2 a 192.168.1.254 (nb = 253)
			telnetClient.sendTelnetCommand(getProperty("setIpPool")
					+ " " + "192.168.1.2 253");

		}

		// Success is judged only by the DHCPServerStatus read back after the commands.
		return (updateProperty("DHCPServerStatus").equals((flag ? "OK" : "NOK")));

	}

}
