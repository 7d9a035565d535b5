/*
 * Base class for connections to a Livebox modem. A single static instance is built through
 * LiveBoxFactory on the first getLiveBox call. Later calls get that same instance back while the
 * IP and credentials agree, until disconnect clears it. Each instance loads a
 * ConfigurationProperties file chosen by the subclass, which lists property names, update commands
 * and aliases. getProperty serves stored values and otherwise calls updateProperties, which clears
 * the shared page cache, drops the old values and calls readInformations to refill them. getDoc
 * and postDoc fetch pages through the shared client and cache, and raise FirmwareUpgradeException
 * when an answer shows an upgrade. The Commands methods default to "not supported" answers, and
 * getSupportedCommands reports which ones a concrete class overrides.
 */
package boxes.data;

import boxes.BoxesPackage;
import boxes.ConnectorException;
import boxes.configuration.ConfigurationProperties;
import boxes.configuration.ConfigurationProperty;
import boxes.data.exception.BadConfigFileException;
import boxes.data.exception.BadInternetAccountException;
import boxes.data.exception.BoxException;
import boxes.data.exception.ConfigFileException;
import boxes.data.exception.FirmwareUpgradeException;
import boxes.data.exception.NotSupportedFirmwareException;
import boxes.data.exception.NotYetImplementedException;
import boxes.data.exception.UnknownBoxException;
import boxes.data.proxyliveboxfactory.LiveBoxFactory;
import boxes.utils.RegExpUtils;
import boxes.utils.ressources.RessourceLocatorProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class LiveBox extends Box implements Commands {
    /**
     * The one shared connection. It is set by the getLiveBox methods and reset to null only by
     * disconnect, so connecting to a box with other parameters needs a disconnect first.
     */
    private static LiveBox _instance = null;
    private static Logger logger = Logger.getLogger(LiveBox.class.getName());

    /**
     * Lazily loaded contents of livebox.properties. It stays null when the file is missing, so
     * each later call tries to load it again.
     */
    private static Properties liveboxGenericProperties = null;

    /**
     * Creates the shared instance on the first call and lets the factory identify the kind of box.
     * Later calls return that same object instead of connecting again.
     */
    public static LiveBox getLiveBox(String host_or_ip, String login, String password) throws BoxException,
            ConnectorException {
        if (_instance == null) {
            _instance = LiveBoxFactory.getLiveBox_internal(host_or_ip, login, password);
        } else {
            // The credentials of the existing instance are read from its properties map.
            String _login = _instance.getActualProperty("LOGIN");
            String _password = _instance.getActualProperty("PASSWORD");

            // A stored login or password that is null is not compared, so only the IP must then
            // match. For example, an instance with no stored LOGIN is returned for any login given
            // with the same IP.
            if (!_instance.getActualProperty("IP").equals(host_or_ip)
                    || (_login != null && !_login.equals(login))
                    || (_password != null && !_password.equals(password))) {
                // The password is written as asterisks, so it never reaches the exception text.
                throw new ConnectorException("An instance already exists but does not correspond to the given parameters (ip:"
                        + host_or_ip
                        + ", login:"
                        + login
                        + ", password:"
                        + "****"
                        + ")."
                        + " You have to disconnect the existing instance before.");
            }
        }

        return _instance;
    }

    /**
     * Follows the same reuse rules as the three-argument form, but the first call asks the factory
     * to build the stated kind of box.
     */
    public static LiveBox getLiveBox(String host_or_ip, String login, String password, int kindOfBox)
            throws BoxException, ConnectorException {
        if (_instance == null) {
            // validates the given kind of box
            LiveBoxFactory.getKindOfLiveboxAsString(kindOfBox);
            try {
                // If the factory cannot build the requested kind, the box is identified the same
                // way as in the three-argument form.
                _instance = LiveBoxFactory.getLiveBox_internal(host_or_ip, login, password, kindOfBox);
            } catch (UnknownBoxException e) {
                // fallback to old identification
                _instance = LiveBoxFactory.getLiveBox_internal(host_or_ip, login, password);
            }
        } else {
            String _login = _instance.getActualProperty("LOGIN");
            String _password = _instance.getActualProperty("PASSWORD");

            if (!_instance.getActualProperty("IP").equals(host_or_ip)
                    || (_login != null && !_login.equals(login))
                    || (_password != null && !_password.equals(password))) {
                throw new ConnectorException("An instance already exists but does not correspond to the given parameters (ip:"
                        + host_or_ip
                        + ", login:"
                        + login
                        + ", password:"
                        + "****"
                        + ")."
                        + " You have to disconnect the existing instance before.");
            }
        }

        return _instance;
    }

    /**
     * Reads the generic file from the boxes configuration directory and, once it is found, returns
     * the same Properties on every call. Callers must accept null.
     */
    protected static Properties getLiveboxGenericProperties() {
        if (liveboxGenericProperties == null) {
            String fileName = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME + File.separator + "livebox.properties";
            try {
                liveboxGenericProperties = RessourceLocatorProvider.getPropertiesFromFile(fileName);
            } catch (FileNotFoundException e) {
                liveboxGenericProperties = null;
            } catch (IOException e) {
            }
        }

        return liveboxGenericProperties;
    }

    /**
     * Whether the firmware, compared on its part after the first dot, lies in one of the "min-max"
     * pairs (both bounds included) listed under <model class>*FirmwareRanges in livebox.properties.
     */
    protected static boolean isInFirmwareRanges(Class<?> model, String firmwareVersion) {
        Properties generic = getLiveboxGenericProperties();
        String ranges = generic == null ? null : generic.getProperty(model.getName() + "*FirmwareRanges");
        if (firmwareVersion == null || firmwareVersion.indexOf('.') == -1 || ranges == null) {
            return false;
        }
        // Only the part after the first dot is compared, as text, using String.compareTo. For
        // example, firmware "X.03.10" with ranges "01.00-02.99,03.00-03.50" gives "03.10". That
        // fails the first range, lies within the second, and so returns true.
        String version = firmwareVersion.substring(firmwareVersion.indexOf('.') + 1);
        for (String range : ranges.split(",")) {
            String[] bounds = range.split("-");
            // A range entry that does not split into exactly two bounds is skipped rather than
            // raising an error.
            if (bounds.length == 2 && version.compareTo(bounds[0]) >= 0 && version.compareTo(bounds[1]) <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Key names in the properties map, passed to getProperty or updateProperty to read the modem's
     * identity and its connection state.
     */
    public static final String ID_VENDOR_MODEM_KEY = "IDVendorModem";
    public static final String NUM_VENDOR_ID_CPE_KEY = "numVendorIdCpe";
    public static final String NUM_VERSION_CPE_SYST_KEY = "numVersionCPEsyst";
    public static final String SERIAL_NUMBER = "SerialNB";
    public static final String TEMPS_CONN_ADSL = "ShowTimeDuration";
    public static final String STATUS_ADSL_SYNCHRO_KEY = "StatusADSLSynchro";
    public static final String PHYSICAL_SUPPORT_KEY = "PhysicalSupport";
    public static final String PPP_SESSION_KEY = "PPPSession";
    public static final String CONNECTION_STATE_KEY = "Connection_State";
    public static final String ADSL_MODE_KEY = "ADSL_MODE";

    /**
     * Keys for the ADSL line measurements: noise margin, attenuation, attainable and current
     * rates, and error counters for each direction.
     */
    public static final String MARGE_BRUIT_DN_KEY = "ADSL_NOISE_MARGIN";
    public static final String MARGE_BRUIT_UP_KEY = "ADSL_NOISE_MARGIN_UP";
    public static final String ATTENUATION_DN_KEY = "ADSL_ATTENUATION";
    public static final String ATTENUATION_UP_KEY = "ADSL_ATTENUATION_UP";
    public static final String MAX_ATTAIN_BR_UP_KEY = "ADSL_ATTAINABLE_UP";
    public static final String MAX_ATTAIN_BR_DN_KEY = "ADSL_ATTAINABLE";
    public static final String TYPE_FAST_INTRLV_KEY = "ADSL_TYPE";
    public static final String CUR_BR_DN_KEY = "ADSL_DOWNSTREAM";
    public static final String CUR_BR_UP_KEY = "ADSL_UPSTREAM";
    public static final String CV_J_DN_KEY = "ADSL_RSUNCORR";
    public static final String CV_J_UP_KEY = "ADSL_RSUNCORR_UP";
    public static final String ES_J_DN_KEY = "ES_J_DN";
    public static final String FEC_J_UP_KEY = "ADSL_RSCORR_UP";
    public static final String FEC_J_DN_KEY = "ADSL_RSCORR";

    public static final String REINIT_KEY = "reinit";
    public static final String BOOT_KEY = "boot";

    /**
     * Constants for WifiLevel
     */
    public static final int WIFILEVEL_NONE = 0;
    public static final int WIFILEVEL_WEP = 1;
    public static final int WIFILEVEL_WEP_OR_WPA = 2;
    public static final int WIFILEVEL_WPA = 3;
    public static final int WIFILEVEL_WPA2PSK = 4;
    public static final int WIFILEVEL_WPA_OR_WPA2 = 5;

    /**
     * Constants for the Length of the WEP-Key
     */
    public static final int WIFILEVEL_WEP_KEY_LENGTH_64 = 0;
    public static final int WIFILEVEL_WEP_KEY_LENGTH_128 = 1;

    /**
     * Constants for the WPA Encryption
     */
    public static final int WIFILEVEL_WPA_ENCRYPTION_AUTO = 5;
    public static final int WIFILEVEL_WPA_ENCRYPTION_TKIP = 6;
    public static final int WIFILEVEL_WPA_ENCRYPTION_AES = 7;

    /**
     * Constants for the WIFI MODE
     */
    public static final int WIFIMODE_B = 0;
    public static final int WIFIMODE_G = 1;
    public static final int WIFIMODE_BG = 2;
    public static final int WIFIMODE_BGN = 3;
    public static final int WIFIMODE_N = 4;
    public static final int WIFIMODE_A = 5;

    /**
     * Name of the configuration file that is actually loaded: either the one passed to the
     * constructor or the one the subclass guessed.
     */
    protected String propFileName = null;
    /**
     * Fallback configuration file, used when propFileName cannot be read. Nothing in this class
     * assigns it, so it holds whatever a subclass set before the constructor reaches the fallback.
     */
    protected String defaultPropFileName = null;
    /**
     * Describes every property this box knows: names, accessibility, possible values, update
     * commands and aliases. updateProperties, getAllKeys, getPossibleValues and getUpdateCommand
     * all rely on it.
     */
    protected ConfigurationProperties configurationProperties;

    /**
     * Leaves the choice of configuration file to the subclass, through guessConfigFileName.
     */
    protected LiveBox(String host_or_ip, String login, String password) throws BoxException {
        this(host_or_ip, login, password, null);
    }

    /**
     * Connects through Box and then loads the configuration. If propFileName's file cannot be
     * read, restrictive mode rejects the firmware; otherwise the default file is loaded instead.
     */
    protected LiveBox(String host_or_ip, String login, String password, String fileName) throws BoxException {
        // call the parent constructor
        super(host_or_ip, login, password);

        if (fileName != null) {
            this.propFileName = fileName;
        } else {
            // guessConfigFileName is called from this constructor, so the override runs before the
            // subclass constructor body has run.
            this.propFileName = guessConfigFileName();
        }

        // DEBUG
        long _a = System.currentTimeMillis();

        try {
            this.configurationProperties = new ConfigurationProperties(this.propFileName);
        } catch (IOException e) {
            // In restrictive mode, an unreadable firmware-specific file stops construction instead
            // of falling back to the default file.
            if (BoxesPackage.RESTRICTIVE_MODE) {
                // Both versions are taken as the six hex digits that follow the fixed prefix in a
                // file name. For example, a name ending "sagem_xxxxxx.0a1b2c.properties" yields
                // "0a1b2c".
                String defaultFirmwareVersion = RegExpUtils.extract("sagem_xxxxxx\\.(\\p{XDigit}{6}).*",
                        defaultPropFileName, 1);

                String detectedFirmwareVersion = RegExpUtils.extract(".*sagem_xxxxxx\\.(\\p{XDigit}{6}).*",
                        this.propFileName, 1);

                throw new NotSupportedFirmwareException("Firmware not supported", detectedFirmwareVersion,
                        defaultFirmwareVersion, e.toString(), this);
            }

            // initialize the configuration
            try {
                // Outside restrictive mode, the box keeps working with the default property
                // definitions even though its firmware has no file of its own.
                this.configurationProperties = new ConfigurationProperties(this.defaultPropFileName);
            } catch (IOException ioe) {

                // Construction fails only when neither file can be read.
                throw new ConfigFileException("Base configuration file not available: "
                        + this.defaultPropFileName);
            }
        }

        // DEBUG
        long _b = System.currentTimeMillis();
    }

    /**
     * Probes the box's root page with no wait. A FirmwareUpgradeException counts as upgrading; any
     * other BoxException propagates to the caller.
     */
    public boolean isFirmwareUpgrading() throws BoxException {
        try {
            String ip = getActualProperty("IP");
            getDoc("http://" + ip, 0, false);
        } catch (FirmwareUpgradeException e) {
            return true;
        }
        return false;
    }

    /**
     * Returns the cached page when useCache is true and one exists. Otherwise it fetches the page
     * with the given mandatory wait, checks for an upgrade in progress and caches any non-null
     * answer.
     */
    public static String getDoc(String url, int mandatoryWaiting, boolean useCache) throws BoxException,
            FirmwareUpgradeException {
        String result = null;

        if (useCache) {
            result = htmlPages.get(url);
            if (result != null) {
                return result;
            }
        }

        result = httpClient.getDoc(url, mandatoryWaiting);

        if (isFirmwareUpgrading(result)) {
            throw new FirmwareUpgradeException("Livebox firmware upgrade in progress");
        }

        // The answer is stored even when useCache is false, so a later cached read returns this
        // fresh copy.
        if (result != null) {
            htmlPages.put(url, result);
        }

        return result;
    }

    /**
     * Works like getDoc but sends a POST. The cache key is the URL alone, so with useCache a
     * stored answer is returned whatever parameters are passed.
     */
    public static String postDoc(String url, Map<String, String> parameters, boolean useCache) throws BoxException,
            FirmwareUpgradeException {
        String result = null;

        if (useCache) {
            result = htmlPages.get(url);
            if (result != null) {
                return result;
            }
        }

        result = httpClient.sendPOSTRequest(url, parameters);

        if (isFirmwareUpgrading(result)) {
            throw new FirmwareUpgradeException("Livebox firmware upgrade in progress");
        }

        if (result != null) {
            htmlPages.put(url, result);
        }

        return result;
    }

    /**
     * Sends a GET whose answer is never read, so neither the upgrade check nor caching takes
     * place.
     */
    public void getDocWithoutAnswer(String url, int mandatoryWaiting) throws BoxException, FirmwareUpgradeException {
        httpClient.getDocWithoutAnswer(url, mandatoryWaiting);
    }

    /**
     * Uses requestIntervalWait, the configured delay between requests, as the mandatory wait.
     */
    public String getHtmlPage(String url, boolean useCache) throws BoxException {
        return getDoc(url, requestIntervalWait, useCache);
    }

    public void getHtmlPageWithoutAnswer(String url) throws BoxException {
        getDocWithoutAnswer(url, requestIntervalWait);
    }

    /**
     * Subclasses return the configuration file name for the detected firmware. The constructor
     * calls this when no name is given.
     */
    protected abstract String guessConfigFileName() throws BoxException;

    public abstract String getKindOfLivebox() throws BoxException;

    public abstract String getFirmwareVersion() throws BoxException;

    public ConfigurationProperties getConfigurationProperties() {
        return configurationProperties;
    }

    /**
     * Returns the current value of the Property with the given name without update the Property from the LiveBox. <br>
     * Equivalent to "getActualProperty(name, null).
     * 
     * @param name The Name of the property
     * @return the value, or null if none is found
     */
    public String getActualProperty(String name) {
        return getActualProperty(name, null);
    }

    /**
     * Returns the current value of the Property with the given name without update the Property from the LiveBox.
     * 
     * @param name The Name of the property
     * @param defaultValue The Value that is returned if no value is found
     * @return the value, or defaultValue if none is found
     */
    public String getActualProperty(String name, String defaultValue) {
        // Reads only the local properties map and never contacts the box.
        return properties.getProperty(name, defaultValue);
    }

    /**
     * Return the value of a property
     * 
     * @param key the name of the property
     * @throws boxes.data.exception.BoxException
     * @return the value
     */
    public String getProperty(String key) throws BoxException {
        // A missing value triggers a fresh read from the box for that key alone. A stored value is
        // returned without contacting the box.
        String value = properties.getProperty(key);
        if (value == null) {
            value = updateProperty(key);
        }
        return value;
    }

    /**
     * defaultValue is used only when the value is still null after that fresh read.
     */
    public String getProperty(String key, String defaultValue) throws BoxException {
        String value = getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    /**
     * Return the New value of a property after updating it
     * 
     * @param key the name of the property
     * @throws boxes.data.exception.BoxException
     * @return the value
     */
    public String updateProperty(String key) throws BoxException {
        // Remove from current properties otherwise not updated
        List listOfKeys = new ArrayList();
        listOfKeys.add(key);

        // Goes through the list-based update, so the key is removed and the page cache cleared
        // first. Returns null when the box gave no value.
        Properties newProperties = updateProperties(listOfKeys);
        return newProperties.getProperty(key);
    }

    /**
     * Keys that are not in the map are simply ignored.
     */
    protected void removePropertiesByKeys(List listOfKeys) {
        Iterator iter = listOfKeys.iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            properties.remove(key);
        }
    }

    /**
     * update the properties by the list of key given
     * 
     * @param listOfKeys
     * @return The result of the update properties
     * @throws boxes.data.exception.BoxException
     */
    public Properties updateProperties(List listOfKeys) throws BoxException {

        // Clearing the page cache makes readInformations fetch current pages instead of reusing
        // earlier answers.
        clearHTMLCache();

        // Removing the old values first means a key the box no longer reports comes back absent
        // rather than stale.
        removePropertiesByKeys(listOfKeys);

        // Maps the requested names to their configuration entries. These entries drive both the
        // read and the result built below.
        List listOfConfigurationProperties = this.configurationProperties
                .getConfigurationProperties(listOfKeys);

        try {
            // readInformations fills the properties map from the box. Box errors and firmware
            // upgrades propagate; any other failure is only logged, and the values read so far are
            // returned.
            readInformations(this.configurationProperties, listOfConfigurationProperties, false);
        } catch (FirmwareUpgradeException e) {
            throw e;
        } catch (BoxException e) {
            throw e;
        } catch (Exception e) {
            logger.info(getStackTrace(e));
        }

        Properties properties = new Properties();

        // Only entries that now hold a value are copied, so the result may have fewer keys than
        // requested, or none.
        Iterator iter = listOfConfigurationProperties.iterator();
        while (iter.hasNext()) {
            ConfigurationProperty property = (ConfigurationProperty) iter.next();

            String key = property.getName();
            String value = getActualProperty(key);
            if (value != null) {
                properties.setProperty(key, value);
            }
        }

        return properties;
    }

    /**
     * Get all Keys that are public
     * 
     * @return a list of all possible keys
     */
    public List getAllKeys() {
        List result = new ArrayList();
        List list = configurationProperties.getAllConfigurationProperties();

        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            ConfigurationProperty property = (ConfigurationProperty) iter.next();
            String key = property.getName();
            // A key is listed only when its entry is enabled and its accessibility is exactly
            // "public".
            if (!property.isDisabled() && "public".equals(property.getAccessibility())) {
                result.add(key);
            }
        }

        return result;
    }

    /**
     * Get all possible values of the property with the given name
     * 
     * @param keyName The Name of the property
     * @return a set of possible values
     */
    public Set getPossibleValues(String keyName) {
        return configurationProperties.getPossibleValues(keyName);
    }

    /**
     * Looks up the entry for key. If the entry has no command of its own but is an alias, it takes
     * the target entry's command, following the chain of aliases. Returns null for an unknown key
     * or when no entry in the chain has a command.
     */
    protected String getUpdateCommand(String key) {
        ConfigurationProperty property = configurationProperties.getConfigurationPropertyByName(key);
        String command = null;

        if (property != null) {
            command = property.getUpdateCommand();
            if (command == null && property.getAliasOf() != null) {
                command = getUpdateCommand(property.getAliasOf());
            }
        }

        return command;
    }

    /*
     * ########################################################## (Un)Synchro Internet Checks ##
     * ##########################################################
     */

    protected void waitABit(int time, boolean display) throws InterruptedException {
        // Sleeps in one-second steps, so time is counted in seconds. An interrupt ends the wait by
        // throwing InterruptedException to the caller.
        logger.info("wait: '" + time + "s'");
        for (int i = 1; i <= time; i++) {
            Thread.sleep(1000);
        }
    }

    public boolean isSynchro() throws BoxException {
        return isSynchronized();
    }

    /**
     * Is the modem synchronized to ISP (modem connected to ISP).
     * 
     * @return true if the modem is synchronized
     */
    public boolean isSynchronized() throws BoxException {
        // Always refreshes the status from the box rather than using a stored value. Any text
        // other than exactly "Synchronized" counts as not synchronized.
        return "Synchronized".equals(updateProperty(STATUS_ADSL_SYNCHRO_KEY));
    }

    /**
     * Is modem connected to ISP but not connected to Internet.
     * 
     * @return true if modem is connected to ISP and not connected to Internet
     */
    public boolean isConnectedToInternet() throws BoxException {
        // A PPP session value of exactly "1" means connected. The value is refreshed from the box
        // on each call.
        return ("1").equals(updateProperty(PPP_SESSION_KEY));
    }

    protected String runGETCommand(String command, Properties prop, boolean interception) throws BoxException {

        if (command.startsWith("\"") && command.endsWith("\""))
            command = command.substring(1, command.length() - 1);

        return sendGETRequest("http://" + getActualProperty("IP") + "/" + command, prop, interception);
    }

    /**
     * Builds the URL the same way as runGETCommand, but discards the answer.
     */
    protected void runGETCommandWithoutAnswer(String command, Properties prop) throws BoxException {
        if (command.startsWith("\"") && command.endsWith("\""))
            command = command.substring(1, command.length() - 1);
        sendGETRequestWithoutAnswer("http://" + getActualProperty("IP") + "/" + command, prop);
    }

    /****************************************************************************************************************
     * Commands *
     ***************************************************************************************************************/

    public boolean setInternetAccessMode(String parameter) throws BoxException {
        // Default answers for Commands: false means the command is not carried out on this box. A
        // subclass overrides the methods it supports, and getSupportedCommands detects those
        // overrides.
        return false;
    }

    public boolean waitForInternetConnection(int ihpMaxWaitSeconde) throws BoxException {
        return false;
    }

    public boolean setInternetAccountAndWaitForConnexion(String username, String password, int ihpMaxWaitSeconde)
            throws BoxException {
        return false;
    }

    public boolean addMACAddress(String valueToAdd) throws BoxException {
        return false;
    }

    public boolean removeMACAddress(String valueToRemove) throws BoxException {
        return false;
    }

    public boolean setEnabledWifi(boolean enable) throws BoxException {
        return false;
    }

    public boolean setEnabledWifiMACFilter(int typeFilter) throws BoxException {
        return false;
    }

    public boolean setEnabledWifiSSIDBroadcast(boolean parameter) throws BoxException {
        return false;
    }

    public boolean unmountUSBDevice(String usbKey) {
        return false;
    }

    public boolean clearAllDisconnectedUSBDevice() {
        return false;
    }

    public boolean setWiFiParameters(String ssid, String wificlef_type, String wep_mode, String wep_size,
            String valueWepKey1, String valueWepKey2, String valueWepKey3, String valueWepKey4, String wpaType,
            String valueWPA) throws BoxException {
        return false;
    }

    public boolean setEnabledDHCPServer(boolean parameter) throws BoxException {
        return false;
    }

    public boolean setEnabledTV(boolean parameter) throws BoxException {
        return false;
    }

    public boolean setEnabledTVForwardingMode(int parameter) throws BoxException {
        return false;
    }

    public boolean reInitializeConnection() {
        return false;
    }

    public boolean setEnableAutoConfYellowPort(boolean parameter) throws BoxException {
        return false;
    }

    public boolean setEnabledVisio(boolean parameter) throws BoxException {
        return false;
    }

    public boolean reset() throws BoxException {
        return false;
    }

    public boolean reboot() throws BoxException {
        return false;
    }

    /**
     * Nothing is sent to the box, yet this default reports success, unlike the other command
     * defaults.
     */
    public boolean saveInFlash() throws BoxException {
        return true;
    }

    public boolean upgradeFirmware() throws BoxException {
        return false;
    }

    public boolean setInternetAccount(String username, String password) throws BoxException {
        return false;
    }

    public boolean setEnabledInternet(boolean parameter) throws BoxException {
        return false;
    }

    /**
     * Backup and restore signal lack of support with an exception instead of returning false.
     */
    public boolean backupToFile(String fileName) throws BoxException, NotYetImplementedException {
        throw new NotYetImplementedException("backupToFile is not supported for this box");
    }

    public boolean restoreFromFile(String fileName) throws BoxException, BadConfigFileException,
            NotYetImplementedException {
        throw new NotYetImplementedException("restoreFromFile is not supported for this box");
    }

    public boolean activateVoIPTone(String tone, String type) throws BoxException {
        return false;
    }

    public boolean runPOTSAudioTest() throws BoxException {
        return false;
    }

    public boolean runDECTAudioTest() throws BoxException {
        return false;
    }

    public boolean runPOTSRingTest() throws BoxException {
        return false;
    }

    public boolean runPhoneRingingTest() throws BoxException {
        return false;
    }

    /**
     * Disconnect the live box
     */
    public void disconnect() throws BoxException {
        // Clearing the shared instance lets the next getLiveBox call connect with different
        // parameters.
        super.disconnect();
        _instance = null;
    }

    /**
     * Sets the Internet login through the update command configured for the "Username" property,
     * and reports whether the box accepted it.
     */
    public boolean _setInternetAccount(String username, String password) throws BoxException {
        String commandName = null;

        // An empty user name is replaced by "connector".
        if (username.length() == 0) {
            username = "connector";
        }

        // When the country property is "fr" in any case (also assumed when the box gives none),
        // the name gets the "fti/" prefix unless it already has it or is "adsl@adsl". For example,
        // "alice" becomes "fti/alice".
        if ("fr".equalsIgnoreCase(getProperty("country", "fr"))) {
            if (!username.startsWith("fti/") && !"adsl@adsl".equals(username)) {
                username = "fti/" + username;
            }
        }

        if (password.length() == 0) {
        }

        Properties props = new Properties();
        props.setProperty("Username", username);
        props.setProperty("Password", password);

        // Username and Password are sent together in one request to the command configured for
        // Username. Without such a command the account cannot be set, and false is returned.
        commandName = getUpdateCommand("Username");

        if (commandName == null) {
            return false;
        }

        // The same quote stripping as in runGETCommand.
        if (commandName.startsWith("\"") && commandName.endsWith("\"")) {
            commandName = commandName.substring(1, commandName.length() - 1);
        }

        String commandLine = "http://" + getActualProperty("IP") + "/" + commandName;
        String htmlSource = null;
        try {
            // An IllegalArgumentException from the request is reported as a bad user name or
            // password.
            htmlSource = sendGETRequest(commandLine, props, false);
        } catch (IllegalArgumentException e) {
            throw new BadInternetAccountException("bad user name and/or password", e);
        }
        // The 30-second pause happens whatever the answer, before the answer is examined.
        int nbSec = 30;
        logger.info("Waiting " + nbSec + " sec for changes to be done in the livebox ");

        try {
            waitABit(nbSec, logger.isLoggable(Level.FINE));
        } catch (InterruptedException e) {
            // An interrupt during the pause reports failure.
            return false;
        }

        // Success requires a page that does not contain the "QMsgError" marker.
        return htmlSource != null && htmlSource.indexOf("QMsgError") < 0;
    }

    /**
     * Sets the account and then waits for the connection. With a null user name or password it
     * only waits.
     */
    public boolean _setInternetAccountAndWaitForConnexion(String username, String password, int maxWaitOfNbSeconde)
            throws BoxException {
        String physicalLayer = getProperty("PhysicalLayer");

        boolean result = false;

        if (username == null || password == null) {
            return waitForInternetConnection(maxWaitOfNbSeconde);
        }

        // Any physical layer other than "FTTH" is treated as ADSL. The account is set only on a
        // synchronized line, and an unsynchronized line or a rejected account returns false
        // without waiting.
        if (!"FTTH".equals(physicalLayer)) {
            String pppSession = getProperty(PPP_SESSION_KEY);
            String adslSynchro = getProperty(STATUS_ADSL_SYNCHRO_KEY);
            String connectionState = getProperty(LiveBox.CONNECTION_STATE_KEY);

            // isSynchronized reads the status afresh from the box.
            boolean isSynchro = isSynchronized();

            if (isSynchro) {
                result = setInternetAccount(username, password);
            } else {
                return result;
            }

            if (!result) {
                return result;
            }

            // adsl case
            return waitForInternetConnection(maxWaitOfNbSeconde);
        } else {
            // On FTTH the account is set only when the fiber link reports "Synchronized", and the
            // result of setting it is not checked. The method then always waits for the
            // connection.
            String ftthSynchro = getProperty("StatusFTTHSynchro");

            if ("Synchronized".equals(ftthSynchro)) {
                setInternetAccount(username, password);
            }

            return waitForInternetConnection(maxWaitOfNbSeconde);
        }
    }

    public static List getAvailableCommands() {
        Method[] methods = Commands.class.getMethods();

        Vector result = new Vector();

        for (int i = 0; i < methods.length; i++) {
            result.add("@" + methods[i].getName() + "@");
        }

        return result;
    }

    /**
     * A method counts as supported only if this class itself declares it, its name is a Commands
     * method, and Commands has a method with the same parameter types. Methods inherited from a
     * superclass are not reported.
     */
    private static List getSupportedCommands(Class clazz) {
        List availableMethods = getAvailableCommands();

        Vector result = new Vector();

        Method[] methods = clazz.getDeclaredMethods();

        LOOP: for (int i = 0; i < methods.length; i++) {
            if (!availableMethods.contains("@" + methods[i].getName() + "@")) {
                continue LOOP;
            }

            if (!methods[i].getDeclaringClass().equals(clazz)) {
                continue LOOP;
            }

            Class[] paramTypes = methods[i].getParameterTypes();
            try {
                // getMethod throws when no Commands method has this parameter list, which skips
                // the method.
                Commands.class.getMethod(methods[i].getName(), paramTypes);
                result.add("@" + methods[i].getName() + "@");
            } catch (Exception e) {
                continue LOOP;
            }
        }

        return result;
    }

    /**
     * Uses the runtime class, so the answer reflects the concrete subclass's own declarations.
     */
    public List getSupportedCommands() {
        return getSupportedCommands(getClass());
    }

    public boolean isCommandSupported(String command) {
        List supportedCommands = getSupportedCommands();
        return supportedCommands.contains(command);
    }

    public boolean changeHSDPAPinCode(String actual_pin, String new_pin) {
        return false;
    }

    public boolean setEnabledHSDPA(boolean parameter) {
        return false;
    }

    public boolean setAudiphoneActivate(boolean parameter) {
        return false;
    }

    public boolean setAudiphoneSendingMode(boolean parameter) {
        return false;
    }

    /**
     * These list and set getters return null, not an empty collection, when a subclass does not
     * override them.
     */
    public List<String> getAudiphoneServiceAvailabilityTickets() {
        return null;
    }

    public List<String> getAudiphoneCallQoSTickets() {
        return null;
    }

    public boolean isGoodBu() throws BoxException {
        return false;
    }

    public Set<Host> getHosts() throws BoxException {
        return null;
    }

    public Set<WifiSchedulerActivationEntry> getWiFiScheduleEntries() throws BoxException {
        return null;
    }

    public boolean removeHost(String host) throws BoxException {
        return false;
    }

    public boolean setEnabledUPnPIGD(boolean parameter) throws BoxException {
        return false;
    }

    public boolean getDataDumpTree(String datamodelPath) throws BoxException {
        return false;
    }

    public boolean checkNumberOfHost() throws BoxException {
        return false;
    }

    public boolean checkPathEntryInDataModel() throws BoxException {
        return false;
    }

    public boolean setEnabledRTCVoIPRouting(boolean parameter) throws BoxException {
        return false;
    }

    public boolean internetProfileDetection() throws BoxException {
        return false;
    }

    public boolean setDataModelToUse(int model) {
        return false;
    }

    public boolean addNatPatRuleEntry(String source_network_end, String source_network_start,
            String port_external_end, String port_external_start, String source_end, String source_start,
            String application, boolean enable) throws BoxException {
        return false;
    }

    public boolean deleteNatPatRule(String ruleDescription) throws BoxException {
        return false;
    }

    /**
     * By default this also returns null rather than any rule text.
     */
    public String getNatPatRules() {
        return null;
    }

}
