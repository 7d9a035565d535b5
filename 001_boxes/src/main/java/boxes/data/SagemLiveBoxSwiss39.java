/*
 * Drives the web administration pages of a Sagem box over HTTP as a LiveBox subclass. Static
 * methods detect the model and its firmware range, log in, and pick a configuration file. Instance
 * methods read properties and change Wi-Fi, MAC filtering, DHCP, the Internet account, reset and
 * reboot by posting the box's form fields. Every request relies on the static parameter set from
 * getParameters(), which captureParameters refills from each returned page (session_id, auth_key,
 * f_action, transaction_id, page and navigation fields). Each step must therefore read f_action
 * and the IDs only after the previous POST has returned. Model-specific patterns, ranges and file
 * names come from the generic LiveBox properties, under keys prefixed with this class's name.
 */
package boxes.data;

import boxes.BoxesPackage;
import boxes.configuration.ConfigurationProperties;
import boxes.configuration.ConfigurationProperty;
import boxes.data.exception.BadAuthenticationException;
import boxes.data.exception.BadInternetAccountException;
import boxes.data.exception.BoxException;
import boxes.data.exception.FirmwareUpgradeException;
import boxes.data.exception.TimeOutException;
import boxes.data.exception.UnreachableBoxException;
import boxes.data.proxyliveboxfactory.LiveBoxFactoryPL;
import boxes.utils.Digester;
import boxes.utils.RegExpUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each box operation is a chain of form submissions in which every POST reuses the values captured
 * from the page the previous POST returned.
 */
public class SagemLiveBoxSwiss39 extends LiveBox {

    private static Logger logger = Logger.getLogger(SagemLiveBoxSwiss39.class.getName());

    /**
     * Fallback configuration path: the configuration directory plus the "*DefaultConfigFile"
     * generic property. guessConfigFileName uses it when no supported sagem file name is found.
     */
    public static final String defaultConfigFileName = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME + File.separator + getLiveboxGenericProperties().getProperty(SagemLiveBoxSwiss39.class.getName() + "*DefaultConfigFile");

    /**
     * Pattern handed to SagemMRAUtility.MRADetectionTest together with the first page fetched,
     * both during model detection and during login.
     */
    protected static final String MRADetectionPattern = getLiveboxGenericProperties().getProperty(SagemLiveBoxSwiss39.class.getName() + "*MRADetectionPattern");

    /**
     * Delegates with a null version, leaving version handling to the LiveBox constructor.
     */
    public SagemLiveBoxSwiss39(String addr_ip, String username, String password) throws BoxException {
        this(addr_ip, username, password, null);
    }

    /**
     * Sets the shared firmwareUpdatePattern to this model's pattern and tags the properties with
     * IDVendorModem=SAGEM, which updateInfo sets again before each full read.
     */
    protected SagemLiveBoxSwiss39(String addr_ip, String username, String password, String version) throws BoxException {
        super(addr_ip, username, password, version);
        firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(SagemLiveBoxSwiss39.class.getName() + "*FirmwareUpdatePattern");
        properties.setProperty("IDVendorModem", "SAGEM");
    }

    /**
     * Returns true only when the box answers without HTTP 401, its DeviceInfo page contains
     * "Sagem", and the part of its firmware version after the first dot lies inside one of the
     * "*FirmwareRanges" intervals. A 401 from adslinfo.html raises BadAuthenticationException, and
     * a null home page raises UnreachableBoxException. Along the way, the shared parameter set is
     * replaced with values captured from the home page.
     */
    public static boolean isSagemLiveBoxSwiss39(String addr_ip, String userName, String password) throws BoxException {
    	firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(SagemLiveBoxSwiss39.class.getName() + "*FirmwareUpdatePattern");
        boolean ok = false;

        // Basic credentials are installed before the probe, so a 401 here means they were rejected
        // rather than simply absent.
        LiveBoxFactoryPL.doBasicAuthentication(userName, password);
        if (httpClient.pingHttp("http://" + addr_ip + "/adslinfo.html") == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw new BadAuthenticationException("Authentication failed (" + HttpURLConnection.HTTP_UNAUTHORIZED + "). Check login and password: (" + userName + "/****) is bad.");
        }

        //Traitement standard d'une LiveBox Sagem par defaut

        String doc = getDoc("http://" + addr_ip, 200, false);
        if (doc == null) {
            throw new UnreachableBoxException("Unable to reach " + addr_ip);
        }

        // Cleared first so that session and form values captured from a previously handled box do
        // not mix with this box's values.
        getParameters().clear();
        captureParameters(doc);

        SagemMRAUtility.MRADetectionTest(addr_ip, doc, MRADetectionPattern);

        // If the home page is the one shown after a factory reset, it is submitted once and the
        // page that follows replaces doc.
        doc = firstPageAfterResetDetection(addr_ip, doc);

        doc = getDoc("http://" + addr_ip + "/get?object=InternetGatewayDevice.DeviceInfo", 200, false);

        // indexOf(...) <= 0 rejects both a missing "Sagem" and one found at position 0.
        if ((doc == null) || (doc.equals("")) || (doc.indexOf("Sagem") <= 0)) {
            return false;
        }

        String firmwareVersion = getFirmwareVersion(addr_ip);

        // A version without a dot leaves ok false, so the box is not accepted.
        if ((firmwareVersion != null) && (firmwareVersion.indexOf('.') > -1)) {
      
            Properties props = LiveBox.getLiveboxGenericProperties();

            // Keeps everything after the first dot, for example "V1.250" gives "250".
            String str1 = firmwareVersion.substring(firmwareVersion.indexOf('.') + 1);

            // The property must be present and hold comma-separated "low-high" pairs. Both bounds
            // are inclusive and both halves must exist, because borns[1] is read.
            String[] allRanges = props.getProperty(SagemLiveBoxSwiss39.class.getName() + "*FirmwareRanges").split(",");

            // Stops at the first range that contains the version. The comparisons are
            // String.compareTo, so they are lexicographic: "250" lies in "200-299", but "9"
            // compares above "10".
            for (int i = 0; (i < allRanges.length) && (!ok); i++) {
                String[] borns = allRanges[i].split("-");

                ok = str1.compareTo(borns[0]) >= 0;
                ok = (ok) && (str1.compareTo(borns[1]) <= 0);
            }

        }

        return ok;
    }

    /**
     * When the first page matches "*FirstPageAfterResetPattern", it is submitted to its f_action
     * with lang=1 and the captured IDs, and the reloaded home page is captured and returned.
     * Otherwise firstPage is returned unchanged. Callers must run captureParameters on firstPage
     * beforehand, because the POST is built from those values.
     */
    protected static String firstPageAfterResetDetection(String addr_ip, String firstPage) {
    	firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(SagemLiveBoxSwiss39.class.getName() + "*FirmwareUpdatePattern");
        String str = firstPage;

        if (RegExpUtils.matches(getLiveboxGenericProperties().getProperty(SagemLiveBoxSwiss39.class.getName() + "*FirstPageAfterResetPattern"), firstPage)) {
            Map HTTPParams = new HashMap();
            HTTPParams.put("active_page", getParameters().getProperty("active_page"));
            HTTPParams.put("session_id", getParameters().getProperty("session_id"));
            HTTPParams.put("mimic_button_field", "submit_button_login_submit: ..");
            HTTPParams.put("transaction_id", getParameters().getProperty("transaction_id"));
            HTTPParams.put("lang", "1");

            String url = "http://" + addr_ip + getParameters().getProperty("f_action");
            httpClient.sendPOSTRequest(url, HTTPParams);
            str = getDoc("http://" + addr_ip, 200, false);
            captureParameters(str);
        }

        return str;
    }

    /**
     * With both credentials given, this logs in and returns true when the reply matches
     * "*WelcomePagePattern". A null reply or a NullPointerException during the POST gives false.
     * With a null user name or password, no request is made and the result only says whether an
     * "SID" parameter is already held.
     */
    public static boolean checkAuthent(String addr_ip, String userName, String password) throws BoxException {
    	String  doc=null;
        boolean ok = false;
  
        firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(SagemLiveBoxSwiss39.class.getName() + "*FirmwareUpdatePattern");
        if ((userName != null) && (password != null)) {
            doc = getDoc("http://" + addr_ip, 200, true);

            // The parameter set is rebuilt from the freshly fetched home page, so the auth_key and
            // session_id used below belong to this login attempt.
            getParameters().clear();
            captureParameters(doc);

            SagemMRAUtility.MRADetectionTest(addr_ip, doc, MRADetectionPattern);

            String doc2 = firstPageAfterResetDetection(addr_ip, doc);

            // The password never travels in clear: md5_pass is the MD5 of the password followed by
            // the captured auth_key. For example, password "abc" with auth_key "K1" hashes the
            // string "abcK1".
            String authKey = Digester.computeMD5(password + getParameters().getProperty("auth_key"));

            Map HTTPParams = new HashMap();

            HTTPParams.put("active_page", getParameters().getProperty("active_page"));

            HTTPParams.put("session_id", getParameters().getProperty("session_id"));

            HTTPParams.put("prev_page", getParameters().getProperty("prev_page"));

            HTTPParams.put("page_title", getParameters().getProperty("page_title"));

            HTTPParams.put("nav_stack_0", getParameters().getProperty("nav_stack_0"));

            HTTPParams.put("mimic_button_field", "submit_button_login_submit: ..");

            HTTPParams.put("button_value", "");

            HTTPParams.put("transaction_id", getParameters().getProperty("transaction_id"));

            HTTPParams.put("lang", "1");

            HTTPParams.put("user_name", userName);

            // The password field's name carries the current session_id, and it is sent empty; only
            // md5_pass carries the credential.
            HTTPParams.put("password_" + getParameters().getProperty("session_id"), "");

            HTTPParams.put("md5_pass", authKey);

            String author = getParameters().getProperty("auth_key");

            if (author == null) {
                int ta = doc2.indexOf("name=\"auth_key\"");

                int ka = Math.max(0, ta - 15);

                int a = Math.min(doc2.length(), ta + 15);
            }

            HTTPParams.put("auth_key", author);

            // f_action is the form target captured from the page's script, appended to the box
            // address.
            String url = "http://" + addr_ip + getParameters().getProperty("f_action");
            try {
                doc2 = httpClient.sendPOSTRequest(url, HTTPParams);

                String h = getLiveboxGenericProperties().getProperty(SagemLiveBoxSwiss39.class.getName() + "*WelcomePagePattern");

                if (doc2 == null) {
                    return false;
                } else if (RegExpUtils.matches(h, doc2)) {
                    ok = true;
                }
            } catch (NullPointerException e) {
                logger.info("on page 2 null pionter exception");
                return false;
            }
        } else {
            logger.info("try to get SID property");

            ok = parameters.getProperty("SID") != null;
        }

        return ok;
    }

    /**
     * Returns the highest-ordered candidate configuration file name, or null when no file name
     * passes the firmware range filter in getSG39SwissFileNames.
     */
    public static String getLastSupportedFirmwareVersionConfigFileName() {
        String ret = null;

        String[] propFileNames = getSG39SwissFileNames();

        if ((propFileNames == null) || (propFileNames.length == 0)) {
            return null;
        }

        // Ascending order: names beginning with "sagem." come first, and among themselves they
        // count as equal. The others are ordered by the six hex digits after "sagem_", six
        // alphanumerics and a dot, read in base 16. For example, "sagem_ABCDEF.00010A.properties"
        // (0x10A = 266) sorts after "sagem_ABCDEF.0000FF.properties" (0xFF = 255).
        Arrays.sort(propFileNames, new Comparator() {

            public int compare(Object o1, Object o2) {
                String n1 = (String) o1;
                String n2 = (String) o2;

                if (n1.startsWith("sagem.")) {
                    return n2.startsWith("sagem.") ? 0 : -1;
                }

                if (n2.startsWith("sagem.")) {
                    return 1;
                }
            
                // If either name lacks that shape, the parse throws, the trace is printed, and the
                // pair falls through to return 0, so it counts as equal.
                try {
                    String h = "sagem_(?:\\p{Alnum}{6})\\.(\\p{XDigit}{6}).*";

                    String s1 = RegExpUtils.extract(h, n1, 1);

                    String s2 = RegExpUtils.extract(h, n2, 1);

                    Integer i1 = Integer.valueOf(s1, 16);

                    Integer i2 = Integer.valueOf(s2, 16);
                    if (i1 < i2) {
                        return -1;
                    } else if (i1 <= i2) {
                        return 0;
                    } else {
                        return 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return 0;
            }

        });

        // After the ascending sort, the last element carries the largest hex revision.
        ret = propFileNames[propFileNames.length - 1];

        return ret;
    }

    /**
     * Reads the DeviceInfo object page and extracts the ModemFirmwareVersion element. The element
     * may be written as a plain tag or with the "&lt"/"&gt" escapes. Returns the trimmed text, or
     * null when the page is null, empty or has neither form.
     */
    public static String getFirmwareVersion(String IP) throws BoxException {
        firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(SagemLiveBoxSwiss39.class.getName() + "*FirmwareUpdatePattern");
        String v = null;

        String doc = getDoc("http://" + IP + "/get?object=InternetGatewayDevice.DeviceInfo", 200, true);
        if ((doc != null) && (!doc.equals(""))) {
            v = RegExpUtils.extract(".*<ModemFirmwareVersion>(.*)</ModemFirmwareVersion>.*", doc, 1);

            if (v == null) {
                v = RegExpUtils.extract(".*&ltModemFirmwareVersion&gt(.*)&lt/ModemFirmwareVersion&gt.*", doc, 1);
            }

            if (v != null) {
                v = v.trim();
            }
        }

        return v;
    }

    /**
     * Keeps the configuration file names matching "sagem…properties|bin" whose
     * "*FirmwareVersionPattern" group lies between "*FirstFirmwareVersion" and
     * "*LastFirmwareVersion", both inclusive and compared as strings. Names the pattern does not
     * capture from are dropped. The result keeps the listing order and may be empty.
     */
    private static String[] getSG39SwissFileNames() {
        String svnRevMin = getLiveboxGenericProperties().getProperty(SagemLiveBoxSwiss39.class.getName() + "*FirstFirmwareVersion");

        String svnRevMax = getLiveboxGenericProperties().getProperty(SagemLiveBoxSwiss39.class.getName() + "*LastFirmwareVersion");

        String allowedFWVersionPattern = getLiveboxGenericProperties().getProperty(SagemLiveBoxSwiss39.class.getName() + "*FirmwareVersionPattern");

        String[] allFileNames = BoxesPackage.getConfigFileNames("sagem(?:.*?)(?:properties|bin)");

        java.util.Vector<String> interestingVector = new java.util.Vector();

        for (int i = 0; i < allFileNames.length; i++) {
            String versionFW = RegExpUtils.extract(allowedFWVersionPattern, allFileNames[i], 1);

            if ((versionFW != null) && (versionFW.compareTo(svnRevMin) >= 0) && (versionFW.compareTo(svnRevMax) <= 0)) {
                interestingVector.add(allFileNames[i]);
            }
        }

        String[] interestinNames = new String[interestingVector.size()];

        for (int i = 0; i < interestingVector.size(); i++) {
            interestinNames[i] = ((String) interestingVector.elementAt(i));
        }

        return interestinNames;
    }

    /**
     * Returns the path "sagem_<firmware>.properties" in the configuration directory for the
     * firmware the box reports. As a side effect, defaultPropFileName is set to the newest
     * supported file name, or to defaultConfigFileName when none is found.
     */
    @Override
    protected String guessConfigFileName() throws BoxException {
        String ret = null;

        String IP = getActualProperty("IP");

        String firmwareVersion = getFirmwareVersion(IP);

        String p = "sagem_" + firmwareVersion;

        ret = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME + File.separator + p + ".properties";

        defaultPropFileName = getLastSupportedFirmwareVersionConfigFileName();

        if (defaultPropFileName == null) {
            defaultPropFileName = defaultConfigFileName;
        }

        return ret;
    }

    /**
     * Asks the box at this instance's "IP" property, so every call makes a fresh request.
     */
    @Override
    public String getFirmwareVersion() throws BoxException {
        return getFirmwareVersion(getActualProperty("IP"));
    }

    @Override
    public String getKindOfLivebox() {
        return "Livebox SAGEM SWISS 3.9";
    }

    /**
     * Logs in first when no session is usable, clearing the HTML page cache so that pages from an
     * old session are not served. A failed login raises BadAuthenticationException before anything
     * is read. The read itself is left to LiveBox.
     */
    @Override
    protected void readInformations(ConfigurationProperties configurationProperties, List configPropertylst, boolean removeIfNotFound) throws BoxException {
        if (!isAuthenticated()) {
            Box.clearHTMLCache();

            if (!checkAuthent(getActualProperty("IP"), getActualProperty("LOGIN"), getActualProperty("PASSWORD"))) {
                throw new BadAuthenticationException("Authentication failed (" + HttpURLConnection.HTTP_UNAUTHORIZED + "). Check login and password");
            }
        }

        super.readInformations(configurationProperties, configPropertylst, removeIfNotFound);
    }

    
    /**
     * An empty parameter set means no login has happened yet. Otherwise the session is probed by
     * reading the StatusADSLSynchro property: a non-null result shows that the box still serves
     * the status pages.
     */
    protected boolean isAuthenticated() throws BoxException {
        if (getParameters().size() == 0) {
            return false;
        }
        ConfigurationProperty config_property = configurationProperties.getConfigurationPropertyByName("StatusADSLSynchro");

        return readInformation(configurationProperties, config_property) != null;
    }

    @Override
    public String sendPOSTRequest(String url, Map HTTPParams, boolean tryCache) throws FirmwareUpgradeException {
        String HTMLPage = null;

        String urlBegin = url.substring(0, url.indexOf("cache/") + "cache/".length());
        String urlEnd = url.substring(url.indexOf("index"));
        String urlParam = getParameters() + "";
        String key = urlBegin + urlEnd + "&" + urlParam;

        if (tryCache) {
            HTMLPage = (String) htmlPages.get(key);
        }
        // A cache miss or tryCache=false goes to the network. tryCache=false is also passed
        // upward, so the LiveBox implementation does not answer from its own cache.
        if (HTMLPage == null) {
            HTMLPage = super.sendPOSTRequest(url, HTTPParams, false);
        }
        
        if (HTMLPage != null) {
            captureParameters(HTMLPage);
            htmlPages.put(key, HTMLPage);
        }

        return HTMLPage;
    }

    /**
     * Extracts the hidden form values of an HTML page into the shared parameter set. A value is
     * written only when found, so keys from earlier pages survive a page that lacks them. f_action
     * comes from the "case 0: f.encoding=…; f.action=…" script block.
     */
    public static void captureParameters(String html) {
        String sessionID = RegExpUtils.extract(".*name=\"session_id\" value=\"([0-9]*)\".*", html, 1);
       
        if (sessionID != null) {
            getParameters().setProperty("session_id", sessionID);
        }

        String auth_key = RegExpUtils.extract(".*name=\"auth_key\" value=\"([0-9a-zA-Z]*)\".*", html, 1);
    
        if (auth_key != null) {
            getParameters().setProperty("auth_key", auth_key);
        }

        String f_action = RegExpUtils.extract(".*case 0:\\p{Space}*f.encoding=\"\\p{Graph}*\";\\p{Space}*f.action=\"(\\p{Graph}*)\".*", html, 1);
     
        if (f_action != null) {
            getParameters().setProperty("f_action", f_action);
        }

        String transaction_id = RegExpUtils.extract(".*name=\"transaction_id\" value=\"([0-9]*)\".*", html, 1);
       
        // The previous transaction_id is kept as old_transaction_id, because removeMACAddress has
        // to send the ID of an earlier page back along with the current one.
        if (transaction_id != null) {
            if (getParameters().getProperty("transaction_id") != null) {
                getParameters().setProperty("old_transaction_id", getParameters().getProperty("transaction_id"));
            }

            getParameters().setProperty("transaction_id", transaction_id);
        }

        String active_page = RegExpUtils.extract(".*name=\"active_page\" value=\"([0-9]*)\".*", html, 1);
        
        if (active_page != null) {
            getParameters().setProperty("active_page", active_page);
        }

        String prev_page = RegExpUtils.extract(".*name=\"prev_page\" value=\"([0-9]*)\".*", html, 1);
 
        if (prev_page != null) {
            getParameters().setProperty("prev_page", prev_page);
        }

        String page_title = RegExpUtils.extract(".*name=\"page_title\" value=\"([\\p{Alpha} ]*)\".*", html, 1);
 
        if (page_title != null) {
            getParameters().setProperty("page_title", page_title);
        }

        String nav_stack_0 = RegExpUtils.extract(".*name=\"nav_stack_0\" value=\"([0-9]*)\".*", html, 1);
        if (nav_stack_0 != null) {
            getParameters().setProperty("nav_stack_0", nav_stack_0);
        }

        String nav_stack_1 = RegExpUtils.extract(".*name=\"nav_stack_1\" value=\"([0-9]*)\".*", html, 1);
        if (nav_stack_1 != null) {
            getParameters().setProperty("nav_stack_1", nav_stack_1);
        }

        String nav_stack_2 = RegExpUtils.extract(".*name=\"nav_stack_2\" value=\"([0-9]*)\".*", html, 1);
        if (nav_stack_2 != null) {
            getParameters().setProperty("nav_stack_2", nav_stack_2);
        }

        // Reset on every capture, so a button value from one form is never carried into the next
        // request.
        getParameters().setProperty("button_value", "");

    }

    /**
     * Routes the public entry point to the LiveBox underscore variant, passing delaySec as its
     * time limit.
     */
    @Override
    public boolean setInternetAccountAndWaitForConnexion(String username, String password, int delaySec) throws BoxException {
        return super._setInternetAccountAndWaitForConnexion(username, password, delaySec);
    }

    /**
     * Accepts only six colon-separated hex pairs, such as "00:1a:2B:3c:4D:5e"; anything else,
     * including null, returns false without a request. The method opens the wireless page, presses
     * the add button, posts the six octets, and then succeeds when the refreshed MAC list contains
     * the address, ignoring case.
     */
    @Override
    public boolean addMACAddress(String hexMAC) throws BoxException {
        if ((hexMAC != null) && (hexMAC.matches("[0-9a-fA-F]{2}(?::[0-9a-fA-F]{2}){5}"))) {
            String IP = getActualProperty("IP");

            gotoWifiConfigPage();

            String action = getParameters().getProperty("f_action");

            Map HTTPParams = new HashMap();
            HTTPParams.put("active_page", getParameters().getProperty("active_page"));
            HTTPParams.put("mimic_button_field", "mac_filter_add: ...");
            HTTPParams.put("session_id", getParameters().getProperty("session_id"));

            String doc = sendPOSTRequest("http://" + IP + action, HTTPParams, false);

            // Reread because the previous POST's reply replaced f_action and the page IDs through
            // captureParameters.
            action = getParameters().getProperty("f_action");

            HTTPParams = new HashMap();

            // "00:1a:2B:3c:4D:5e" becomes pref_conn_set_mac0="00" through pref_conn_set_mac5="5e".
            String[] hexaMACs = hexMAC.split(":");

            int i = 0;
            while (i < 6) {
                HTTPParams.put("pref_conn_set_mac" + i, hexaMACs[i]);

                i++;
            }

            HTTPParams.put("active_page", getParameters().getProperty("active_page"));

            HTTPParams.put("prev_page", getParameters().getProperty("prev_page"));

            HTTPParams.put("button_value", "eth1");

            HTTPParams.put("mimic_button_field", "submit_button_submit: ..");

            HTTPParams.put("session_id", getParameters().getProperty("session_id"));

            HTTPParams.put("transaction_id", getParameters().getProperty("transaction_id"));

            String doc2 = sendPOSTRequest("http://" + IP + action, HTTPParams, false);

            // The result is judged from a fresh read of the list property, not from the reply to
            // the submission.
            doc2 = updateProperty("wifiMacAddressesList");

            return (doc2 != null) && (doc2.toLowerCase().indexOf(hexMAC.toLowerCase()) > -1);
        }

        return false;
    }

    /**
     * Removes one filtered MAC in three posts: open the wireless page, press that row's delete
     * control, then confirm with the navigation stack. Returns true without deleting when the
     * address has no row. Otherwise it returns true only when the refreshed list no longer
     * contains it. The pattern check rejects malformed addresses with false.
     */
    @Override
    public boolean removeMACAddress(String hexMAC) throws BoxException {
        if (!hexMAC.matches("[0-9a-fA-F]{2}(?::[0-9a-fA-F]{2}){5}")) {
            return false;
        }
        String IP = getActualProperty("IP");

        gotoWifiConfigPage();

        String action = getParameters().getProperty("f_action");

        Map HTTPParams = new HashMap();
        HTTPParams.put("mimic_button_field", "sidebar: lb_topbar_basic_wireless..");
        HTTPParams.put("session_id", getParameters().getProperty("session_id"));

        String doc = sendPOSTRequest("http://" + IP + action, HTTPParams, false);
        // Saved before the next POST overwrites active_page, because the confirmation refers back
        // to this page.
        String page1 = getParameters().getProperty("active_page");

        String n1 = hexMAC;
        // The address is inserted as typed and matched case-sensitively against the table. For a
        // row "00:11:22:33:44:55</TD>…mac_filter_del: eth1/3…</TR>", the group is "mac_filter_del:
        // eth1/3", or "remove: N" on the other table layout.
        String h = ".*" + n1 + "</TD>.*?(mac_filter_del\\:.eth[0-9]/[0-9]*" + "|remove\\:.[0-9]*).*?</TR>.*";
        String n = RegExpUtils.extract(h, doc, 1);

        if (n == null) {
            return true;
        }

        // Saved before the delete press, so the confirmation can name it as nav_stack_1.
        String prev_page = getParameters().getProperty("prev_page");
        String action2 = getParameters().getProperty("f_action");
        HTTPParams = new HashMap();
        HTTPParams.put("active_page", getParameters().getProperty("active_page"));

        HTTPParams.put("prev_page", getParameters().getProperty("prev_page"));

        HTTPParams.put("button_value", "lb_topbar_basic_wireless");

        HTTPParams.put("mimic_button_field", n + "..");

        HTTPParams.put("session_id", getParameters().getProperty("session_id"));

        HTTPParams.put("transaction_id", getParameters().getProperty("transaction_id"));

        // Pressing the delete control returns a confirmation page whose own IDs are captured and
        // read below as page2, prev_page2 and action3.
        doc = sendPOSTRequest("http://" + IP + action2, HTTPParams, false);

        String page2 = getParameters().getProperty("active_page");
        String prev_page2 = getParameters().getProperty("prev_page");
        String action3 = getParameters().getProperty("f_action");

        HTTPParams = new HashMap();
        HTTPParams.put("active_page", page2);
        HTTPParams.put("prev_page", prev_page2);

        HTTPParams.put("pref_conn_set_wl_macmode", "2");

        HTTPParams.put("nav_stack_0", page1);
        HTTPParams.put("nav_stack_1", prev_page);

        HTTPParams.put("nav_" + page1 + "_button_value", "lb_topbar_basic_wireless");
        HTTPParams.put("nav_" + page1 + "_mimic_button_field", n + "..");
        HTTPParams.put("nav_" + page1 + "_pref_conn_set_wl_macmode", "2");
        // old_transaction_id now holds the transaction_id that was current before the delete
        // press, which belongs to page1's form.
        HTTPParams.put("nav_" + page1 + "_transaction_id", getParameters().getProperty("old_transaction_id"));
        HTTPParams.put("nav_" + prev_page + "_button_value", n);

        HTTPParams.put("button_value", n);

        HTTPParams.put("confirm_mimic_button_field", n + "..");
        HTTPParams.put("mimic_button_field", "submit_button_submit: ..");

        HTTPParams.put("session_id", getParameters().getProperty("session_id"));
        HTTPParams.put("transaction_id", getParameters().getProperty("transaction_id"));

        doc = sendPOSTRequest("http://" + IP + action3, HTTPParams, false);

        doc = updateProperty("wifiMacAddressesList");

        boolean ok = (doc != null) && (doc.toLowerCase().indexOf(hexMAC.toLowerCase()) < 0);

        return ok;
    }

    /**
     * Opens the wireless page and presses the activate or deactivate button. The result is read
     * from the service_status span of the reply: enabling succeeds when the status starts with
     * "A", disabling when it starts with "D". A missing span gives false.
     */
    @Override
    public boolean setEnabledWifi(boolean enabled) throws BoxException {
        boolean ok = false;
        gotoWifiConfigPage();
        String IP = getActualProperty("IP");

        if (enabled) {
            String action = parameters.getProperty("f_action");
            Map HTTPParams = new HashMap();

            HTTPParams.put("mimic_button_field", "submit_button_activate: ..");
            HTTPParams.put("button_value", "lb_topbar_basic_wireless");
          
            HTTPParams.put("active_page", parameters.getProperty("active_page"));

            HTTPParams.put("prev_page", parameters.getProperty("prev_page"));

            HTTPParams.put("session_id", parameters.getProperty("session_id"));

            HTTPParams.put("transaction_id", parameters.getProperty("transaction_id"));

            String status = RegExpUtils.extract(".*<SPAN class\\=\"service_status\">([^\\<]+)</SPAN>.*", sendPOSTRequest("http://" + IP + action, HTTPParams, false), 1);

            ok = status != null ? status.startsWith("A") : false;
        } else {
   
            String action = parameters.getProperty("f_action");
            Map HTTPParams = new HashMap();
            HTTPParams.put("mimic_button_field", "submit_button_deactivate: ..");
    
            HTTPParams.put("button_value", "lb_topbar_basic_wireless");
 
            HTTPParams.put("active_page", parameters.getProperty("active_page"));

            HTTPParams.put("prev_page", parameters.getProperty("prev_page"));

            HTTPParams.put("session_id", parameters.getProperty("session_id"));

            HTTPParams.put("transaction_id", parameters.getProperty("transaction_id"));

            String status = RegExpUtils.extract(".*<SPAN class\\=\"service_status\">([^\\<]+)</SPAN>.*", sendPOSTRequest("http://" + IP + action, HTTPParams, false), 1);

            ok = status != null ? status.startsWith("D") : false;
        }

        return ok;
    }

    /**
     * Resubmits the wireless form and changes only the two SSID broadcast flags. The SSID, MAC
     * mode, security type, channel and 802.11 mode that gotoWifiConfigPage captured are sent back
     * so they stay as they are; any of them not captured is left out of the form.
     */
    @Override
    public boolean setEnabledWifiSSIDBroadcast(boolean enabled) throws BoxException {
        boolean ok = false;
        gotoWifiConfigPage();

        String IP = getActualProperty("IP");

        String action = getParameters().getProperty("f_action");

        Map HTTPParams = new HashMap();

        HTTPParams.put("mimic_button_field", "submit_button_apply: ..");
        HTTPParams.put("button_value", "lb_topbar_basic_wireless");
       
        HTTPParams.put("active_page", getParameters().getProperty("active_page"));

        HTTPParams.put("nav_stack_0", getParameters().getProperty("nav_stack_0"));

        HTTPParams.put("prev_page", getParameters().getProperty("prev_page"));

        HTTPParams.put("session_id", getParameters().getProperty("session_id"));

        HTTPParams.put("transaction_id", getParameters().getProperty("transaction_id"));

        if (enabled) {
            HTTPParams.put("pref_conn_set_is_ssid_broadcast_enabled", "1");

            HTTPParams.put("pref_conn_set_is_ssid_broadcast_enabled_watermark", "1");
        } else {
            HTTPParams.put("pref_conn_set_is_ssid_broadcast_enabled", "0");

            HTTPParams.put("pref_conn_set_is_ssid_broadcast_enabled_watermark", "0");
        }

        if (null != getParameters().getProperty("pref_conn_set_ssid")) {
            HTTPParams.put("pref_conn_set_ssid", getParameters().getProperty("pref_conn_set_ssid"));
        }
        
        if (null != getParameters().getProperty("pref_conn_set_wl_macmode")) {
            HTTPParams.put("pref_conn_set_wl_macmode", getParameters().getProperty("pref_conn_set_wl_macmode"));
        }
        
        if (null != getParameters().getProperty("lb_wl_security_type")) {
            HTTPParams.put("lb_wl_security_type", getParameters().getProperty("lb_wl_security_type"));
        }
        
        if (null != getParameters().getProperty("pref_conn_set_channel")) {
            HTTPParams.put("pref_conn_set_channel", "" + getParameters().getProperty("pref_conn_set_channel"));
        }
       
        if (null != getParameters().getProperty("pref_conn_set_wl_dot11_mode")) {
            HTTPParams.put("pref_conn_set_wl_dot11_mode", getParameters().getProperty("pref_conn_set_wl_dot11_mode"));
        }
        
        String doc = sendPOSTRequest("http://" + IP + action, HTTPParams, false);

        // The reply must show a watermark equal to the requested flag: "1" when enabling, "0" when
        // disabling.
        String SSIDStatus = (enabled ? "1" : "0");

        ok = SSIDStatus.equals(RegExpUtils.extract(".*\"pref_conn_set_is_ssid_broadcast_enabled_watermark\" value=\"([0-1]{1})\".*", doc, 1));

        return ok;
    }

    /**
     * Best-effort Wi-Fi setup. Each null argument is replaced by the current property value. An
     * unrecognised value is logged and clears bestEffortSetupOK. Depending on the field, the
     * current value is kept in its place or the code's default is left. The remaining values are
     * still applied through setWifiParameters_impl, and the result is false if any check failed or
     * the box did not confirm.
     */
    @Override
    public boolean setWiFiParameters(String newWiFiState, String newWiFiSSID, String newWiFiSSIDbroadcastStatus, String newWiFiMode, String newWiFiSecuLevel, String newWiFiEncryptionMode, String newWiFiKey, String newWiFiChannel, String newWifiMacAddressesList, String newWiFiMacFilterMode) throws BoxException {
        boolean bestEffortSetupOK = true;
        boolean enabled = false;
        boolean SSIDBroadastEnabled = false;

        int wifiMode = 0;
        int securityLevel = 0;
        int encryption = 0;
        int key = 0;
        int macFilterCode = 0;

        logger.info("try to set wifi service with parameters:");
        logger.info("newWiFiState = " + newWiFiState);
        logger.info("newWiFiSSID = " + newWiFiSSID);
        logger.info("newWiFiSSIDbroadcastStatus = " + newWiFiSSIDbroadcastStatus);
        logger.info("newWiFiMode = " + newWiFiMode);
        logger.info("newWiFiSecuLevel = " + newWiFiSecuLevel);
        logger.info("newWiFiEncryptionMode = " + newWiFiEncryptionMode);
        logger.info("newWiFiKey = " + (newWiFiKey == null ? null : "****"));
        logger.info("newWiFiChannel = " + newWiFiChannel);
        logger.info("newWifiMacAddressesList = " + newWifiMacAddressesList);
        logger.info("newWiFiMacFilterMode = " + newWiFiMacFilterMode);

        // With an unrecognised state, enabled keeps its initial false, so the final setEnabledWifi
        // step asks for Wi-Fi off.
        if (newWiFiState == null) {
            enabled = getProperty("wifiState").equals("OK");
        } else if (newWiFiState.equals("OK")) {
            enabled = true;
        } else if (newWiFiState.equals("NOK")) {
            enabled = false;
        } else {
            logger.info("No way to configure WiFi state to " + newWiFiState);
            logger.info("newWiFiState parameters should be equals to \"OK\" or \"NOK\" but not to :\"" + newWiFiState + "\"");
            bestEffortSetupOK &= false;
        }
 
        if (newWiFiSSID == null) {
            newWiFiSSID = getProperty("wifiSSID");
        }

        if (newWiFiSSIDbroadcastStatus == null) {
            SSIDBroadastEnabled = getProperty("wifiSSIDBroadcast").equals("OK");
        } else if (newWiFiSSIDbroadcastStatus.equals("OK")) {
            SSIDBroadastEnabled = true;
        } else if (newWiFiSSIDbroadcastStatus.equals("NOK")) {
            SSIDBroadastEnabled = false;
        } else {
            logger.info("No way to configure WiFi SSID broadcast status to " + newWiFiSSIDbroadcastStatus);
            logger.info("newWiFiSSIDbroadcastStatus parameters should be equals to \"OK\" or \"NOK\" but not to :\"" + newWiFiSSIDbroadcastStatus + "\"");

            bestEffortSetupOK &= false;
        }

        if (newWiFiMode == null) {
            newWiFiMode = getProperty("wifiMode");
        } else if ((newWiFiMode.trim().equals("b")) || (newWiFiMode.trim().equals("g")) || (newWiFiMode.trim().equals("b+g"))) {
            //OK
        } else {
            logger.info("No way to configure WiFi Mode to " + newWiFiMode);
            logger.info("newWiFiMode parameters should be equals to \"g\"; \"b\" or \"b+g\" but not to :\"" + newWiFiMode + "\"");
            newWiFiMode = getProperty("wifiMode");

            bestEffortSetupOK &= false;
        }

        // "b" maps to 0, "g" to 1 and "b+g" to 2; setWifiParameters_impl then turns these into
        // dot11 mode values "3", "2" and "1".
        if (newWiFiMode.trim().equals("b")) {
            wifiMode = 0;
        } else if (newWiFiMode.trim().equals("g")) {
            wifiMode = 1;
        } else if (newWiFiMode.trim().equals("b+g")) {
            wifiMode = 2;
        }

        if (newWiFiSecuLevel == null) {
            newWiFiSecuLevel = getProperty("wifiSecuLevel");
        } else if ((newWiFiSecuLevel.trim().equals("WEP")) || (newWiFiSecuLevel.trim().equals("WPA")) || (newWiFiSecuLevel.trim().equals("NONE"))) {
         
        } else {
            logger.info("No way to configure WiFi secu level to " + newWiFiSecuLevel);

            logger.info("newWiFiSecuLevel parameters should be equals to \"WEP\"; \"WPA\" or \"NONE\" but not to :\"" + newWiFiSecuLevel + "\"");

            newWiFiSecuLevel = getProperty("wifiSecuLevel");

            bestEffortSetupOK &= false;
        }

        // WEP maps to 1, WPA to 3 and NONE to 0. In setWifiParameters_impl, 1 selects the WEP key
        // pages, 0 skips key setup, and 3 takes the WPA pages.
        if (newWiFiSecuLevel.trim().equals("WEP")) {
            securityLevel = 1;
        } else if (newWiFiSecuLevel.trim().equals("WPA")) {
            securityLevel = 3;
        } else if (newWiFiSecuLevel.trim().equals("NONE")) {
            securityLevel = 0;
        }

        if (newWiFiEncryptionMode == null) {
            newWiFiEncryptionMode = getProperty("wifiEncryptionMode") != null ? getProperty("wifiEncryptionMode") : getProperty("wifiWPAEncryption");
        } else {
            String legalModes = "";

            if ("NONE".equals(newWiFiSecuLevel)) {
                legalModes = "NONE";
            } else if ("WEP".equals(newWiFiSecuLevel)) {
                legalModes = "64, 128";
            } else if ("WPA".equals(newWiFiSecuLevel)) {
                legalModes = "TKIP, AES, AUTO";
            }

            // Membership is a substring test on the comma-separated list; for example, "AES" is
            // found in "TKIP, AES, AUTO".
            if (legalModes.indexOf(newWiFiEncryptionMode) == -1) {
                logger.info("No way to configure WiFi secu level to " + newWiFiSecuLevel + " and newWiFiEncryptionMode to " + newWiFiEncryptionMode);

                logger.info("newWiFiEncryptionMode parameters should be one of " + legalModes + " for newWiFiSecuLevel " + newWiFiSecuLevel);

                // For NONE, a wrong mode is silently corrected to "NONE" and bestEffortSetupOK is
                // left unchanged.
                if ("NONE".equals(newWiFiSecuLevel)) {
                    newWiFiEncryptionMode = "NONE";
                } else {
                    newWiFiEncryptionMode = getProperty("wifiEncryptionMode") != null ? getProperty("wifiEncryptionMode") : getProperty("wifiWPAEncryption");

                    bestEffortSetupOK &= false;
                }
            }
        }

        // Codes: NONE and 64 map to 0, 128 to 1, AUTO to 5, TKIP to 6 and AES to 7. For WEP,
        // setWifiParameters_impl sends key type "40" for 0 and "104" for 1. For WPA, it sends "0"
        // for 5, "1" for 6 and "2" for 7.
        if (newWiFiEncryptionMode.trim().equals("NONE")) {
            encryption = 0;
        } else if (newWiFiEncryptionMode.trim().equals("128")) {
            encryption = 1;
        } else if (newWiFiEncryptionMode.trim().equals("64")) {
            encryption = 0;
        } else if (newWiFiEncryptionMode.trim().equals("TKIP")) {
            encryption = 6;
        } else if (newWiFiEncryptionMode.trim().equals("AUTO")) {
            encryption = 5;
        } else if (newWiFiEncryptionMode.trim().equals("AES")) {
            encryption = 7;
        }

        if (newWiFiKey == null) {
            newWiFiKey = getProperty("wifiKey");
        }

        int len = newWiFiKey.length();
        // A WEP key must be 10 characters with "64" or 26 characters with "128". For example, a
        // 26-character key with "64" is flagged but still sent.
        if ("WEP".equals(newWiFiSecuLevel)) {
            if (((len != 10) || (!("64".equals(newWiFiEncryptionMode))))
                    && ((len != 26) || (!("128".equals(newWiFiEncryptionMode))))) {
                logger.info("No way to configure WiFi key to **** (" + len + " digits) with newWiFiEncryptionMode to " + newWiFiEncryptionMode);

                bestEffortSetupOK &= false;
            }
        }

        // Normalises the channel through int, so "06" becomes "6"; non-numeric text throws
        // NumberFormatException.
        if (newWiFiChannel == null) {
            newWiFiChannel = Integer.parseInt(getProperty("wifiChannel")) + "";
        } else {
            newWiFiChannel = Integer.parseInt(newWiFiChannel) + "";
        }

        if (newWiFiMacFilterMode == null) {
            newWiFiMacFilterMode = getProperty("wifiMacFilter");
        }

        // PERMIT maps to 1, OFF to 0 and DENY to 2. setWifiParameters_impl sends a MAC mode only
        // for 0 ("1") and 1 ("2"), so DENY leaves the box's MAC mode field out of the form.
        if (newWiFiMacFilterMode.equals("PERMIT")) {
            macFilterCode = 1;
        } else if (newWiFiMacFilterMode.equals("OFF")) {
            macFilterCode = 0;
        } else if (newWiFiMacFilterMode.equals("DENY")) {
            macFilterCode = 2;
        } else {
            logger.info("No way to configure WiFi Mac Filter to " + newWiFiMacFilterMode);

            logger.info("newWiFiMacFilterMode parameters should be equals to \"PERMIT\" or \"OFF\" but not to :\"" + newWiFiMacFilterMode + "\"");
            bestEffortSetupOK &= false;
        }

        if (newWifiMacAddressesList == null) {
            newWifiMacAddressesList = getProperty("wifiMacAddressesList");
        }

        // The non-short-circuit & makes setWifiParameters_impl run even when validation has
        // already failed.
        bestEffortSetupOK = (bestEffortSetupOK) & (setWifiParameters_impl(newWiFiSSID, securityLevel, newWiFiKey, encryption, Integer.parseInt(newWiFiChannel), wifiMode, macFilterCode, newWifiMacAddressesList, enabled, SSIDBroadastEnabled));

        return bestEffortSetupOK;
    }

    /**
     * Older signature: deny=true becomes MAC filter code 2 and false becomes 1. SSID broadcast
     * stays as the cached "wifiSSIDBroadcast" property reports it.
     */
    public boolean setWifiParameters(String SSID, int securityLevel, String key, int encryption, int channel, int wifiMode, boolean deny, String newWifiMacAddressesList, boolean enabled) throws BoxException {
        boolean SSIDBroadcastStatus = false;

        if ("OK".equals(getProperty("wifiSSIDBroadcast"))) {
            SSIDBroadcastStatus = true;
        }

        return setWifiParameters_impl(SSID, securityLevel, key, encryption, channel, wifiMode, deny ? 2 : 1, newWifiMacAddressesList, enabled, SSIDBroadcastStatus);
    }

    /**
     * Applies Wi-Fi settings in order: the main wireless form, then the WEP or WPA key sub-page
     * unless securityLevel is 0, then replacing the filtered MAC list, then switching Wi-Fi on or
     * off. Checks are joined with &&. Once one fails, the MAC list and on/off steps are skipped,
     * although the key pages are still posted.
     */
    protected boolean setWifiParameters_impl(String SSID, int securityLevel, String key, int encryption, int channel, int wifiMode, int macFilterCode, String newWifiMacAddressesList, boolean enabled, boolean SSIDBroadcastStatus) throws BoxException {
        boolean ok = true;

        gotoWifiConfigPage();
        String IP = getActualProperty("IP");

        String action = parameters.getProperty("f_action");

        Map HTTPParams = new HashMap();
        HTTPParams.put("mimic_button_field", "submit_button_apply: ..");
        HTTPParams.put("button_value", "lb_topbar_basic_wireless");
        HTTPParams.put("active_page", parameters.getProperty("active_page"));
        HTTPParams.put("prev_page", parameters.getProperty("prev_page"));
        HTTPParams.put("nav_stack_0", parameters.getProperty("nav_stack_0"));
        HTTPParams.put("session_id", parameters.getProperty("session_id"));
        HTTPParams.put("transaction_id", parameters.getProperty("transaction_id"));

        HTTPParams.put("pref_conn_set_ssid", SSID);
        if (SSIDBroadcastStatus) {
            HTTPParams.put("pref_conn_set_is_ssid_broadcast_enabled", "1");
            HTTPParams.put("pref_conn_set_is_ssid_broadcast_enabled_watermark", "1");
        } else {
            HTTPParams.put("pref_conn_set_is_ssid_broadcast_enabled", "0");
            HTTPParams.put("pref_conn_set_is_ssid_broadcast_enabled_watermark", "0");
        }

        if (macFilterCode == 0) {
            HTTPParams.put("pref_conn_set_wl_macmode", "1");
        } else if (macFilterCode == 1) {
            HTTPParams.put("pref_conn_set_wl_macmode", "2");
        }

        // Starts at "2", so any level other than 0 and 1 (here 2 or 3) selects security type "2".
        String lb_wl_security_typeSetup = "2";
        if (securityLevel == 0) {
            lb_wl_security_typeSetup = "0";
        } else if (securityLevel == 1) {
            lb_wl_security_typeSetup = "1";
        } else if (securityLevel == 2) {
            lb_wl_security_typeSetup = "2";
        } else if (securityLevel == 3) {
            lb_wl_security_typeSetup = "2";
        }
        HTTPParams.put("lb_wl_security_type", lb_wl_security_typeSetup);

        HTTPParams.put("pref_conn_set_channel", "" + channel);

        // wifiMode 2 maps to "1", 1 to "2", 0 to "3", and any other value keeps "1".
        String wifi_modeSetup = "1";
        if (wifiMode == 2) {
            wifi_modeSetup = "1";
        } else if (wifiMode == 1) {
            wifi_modeSetup = "2";
        } else if (wifiMode == 0) {
            wifi_modeSetup = "3";
        }
        HTTPParams.put("pref_conn_set_wl_dot11_mode", wifi_modeSetup);

        String doc = sendPOSTRequest("http://" + IP + action, HTTPParams, false);

        // The main form counts as applied when the SSID text appears anywhere in the reply.
        ok = (ok) && (doc != null) && (doc.indexOf(SSID) > -1);

        if (securityLevel == 0) {
            
            //Nothing to do
        } else if (securityLevel == 1) {
            
            String action2 = parameters.getProperty("f_action");
            Map HTTPParams2 = new HashMap();
            HTTPParams2.put("session_id", parameters.getProperty("session_id"));
            HTTPParams2.put("transaction_id", parameters.getProperty("transaction_id"));
            HTTPParams2.put("mimic_button_field", "submit_button_wep_config: ..");
            HTTPParams2.put("button_value", "lb_topbar_basic_wireless");
            HTTPParams2.put("active_page", parameters.getProperty("active_page"));
            HTTPParams2.put("prev_page", parameters.getProperty("prev_page"));

            doc = sendPOSTRequest("http://" + IP + action2, HTTPParams2, false);

            int h = 0;
            // Spaces are removed from a WEP key, so "12 34 56" is sent as "123456". After the
            // trim, a space can no longer sit at index 0, so > 0 finds any remaining space.
            key = key.trim();
            if (key.indexOf(32) > 0) {
                String[] keys = key.split(" ");
                key = "";
                for (h = 0; h < keys.length; h++) {
                    key += keys[h];
                }
            }
        
            // The WEP page's prev_page names the navigation entries below, so it is read before
            // the next POST replaces it.
            String page3 = parameters.getProperty("prev_page");
            String f_action3 = parameters.getProperty("f_action");
            Map HTTPParams3 = new HashMap();

            HTTPParams3.put("session_id", parameters.getProperty("session_id"));
            HTTPParams3.put("transaction_id", parameters.getProperty("transaction_id"));
            HTTPParams3.put("mimic_button_field", "submit_button_apply: ..");

            HTTPParams3.put("button_value", "lb_topbar_basic_wireless");
            HTTPParams3.put("active_page", parameters.getProperty("active_page"));
            HTTPParams3.put("prev_page", page3);
            HTTPParams3.put("nav_" + page3 + "_button_value", "lb_topbar_basic_wireless");
            HTTPParams3.put("nav_" + page3 + "_mimic_button_field", "submit_button_wep_config: ..");

            String encryptionSetup = "104";
            if (encryption == 1) {
                encryptionSetup = "104";
            } else if (encryption == 0) {
                encryptionSetup = "40";
            }
            HTTPParams3.put("lb_wl_wep_key_type", encryptionSetup);

            HTTPParams3.put("lb_wl_wep_key", key);

            doc = sendPOSTRequest("http://" + IP + f_action3, HTTPParams3, false);
            // The key counts as stored when its text appears in the reply.
            ok = (ok) && (doc != null) && (doc.indexOf(key) > -1);
        } else {
            String action2 = parameters.getProperty("f_action");
            Map HTTPParams2 = new HashMap();

            HTTPParams2.put("session_id", parameters.getProperty("session_id"));

            HTTPParams2.put("transaction_id", parameters.getProperty("transaction_id"));

            HTTPParams2.put("mimic_button_field", "submit_button_wpa_config: ..");

            HTTPParams2.put("button_value", "lb_topbar_basic_wireless");
       
            HTTPParams2.put("active_page", parameters.getProperty("active_page"));

            HTTPParams2.put("prev_page", parameters.getProperty("prev_page"));

            doc = sendPOSTRequest("http://" + IP + action2, HTTPParams2, false);

            String f_action3 = parameters.getProperty("f_action");
            Map HTTPParams3 = new HashMap();

            HTTPParams3.put("session_id", parameters.getProperty("session_id"));

            HTTPParams3.put("transaction_id", parameters.getProperty("transaction_id"));

            HTTPParams3.put("mimic_button_field", "submit_button_apply: ..");

            HTTPParams3.put("button_value", "lb_topbar_basic_wireless");

            HTTPParams3.put("active_page", parameters.getProperty("active_page"));

            HTTPParams3.put("prev_page", parameters.getProperty("prev_page"));

            HTTPParams3.put("lb_wl_wpa_passphrase", key);

            String wpaEncryptionSetup = "0";
            if (encryption == 5) {
                wpaEncryptionSetup = "0";
            } else if (encryption == 6) {
                wpaEncryptionSetup = "1";
            } else if (encryption == 7) {
                wpaEncryptionSetup = "2";
            }
            HTTPParams3.put("lb_wl_wpa_encryption", wpaEncryptionSetup);

            doc = sendPOSTRequest("http://" + IP + f_action3, HTTPParams3, false);
            ok = (ok) && (doc != null) && (doc.indexOf(key) > -1);
        }
        // Every address in the cached current list is removed before the requested list is added,
        // so the box ends with exactly the requested addresses if all steps succeed.
        ok = (ok) && (removeMacAddresses(getProperty("wifiMacAddressesList")));
        ok = (ok) && (addMacAddresses(newWifiMacAddressesList));

        ok = (ok) && (setEnabledWifi(enabled));

        return ok;
    }

    /**
     * Removes each address of a comma-separated list, with an optional space after each comma.
     * Null or "None" means an empty list and gives true. Every address is attempted, because &=
     * does not short-circuit, and each attempt reopens the wireless page.
     */
    protected boolean removeMacAddresses(String newWifiMacAddressesList) throws BoxException {
        boolean ok = true;

        if ((newWifiMacAddressesList != null) && (!"None".equals(newWifiMacAddressesList))) {
            String[] macs = newWifiMacAddressesList.split(", ?");

            for (int i = 0; i < macs.length; i++) {
                ok &= removeMACAddress(macs[i].trim());
            }
        }
        return ok;
    }

    /**
     * Adds each address of a comma-separated list, trimming each entry. Null or "None" means
     * nothing to add and gives true. The result is true only if every add was confirmed.
     */
    private boolean addMacAddresses(String newWifiMacAddressesList) throws BoxException {
        boolean ok = true;
        if ((newWifiMacAddressesList == null) || ("None".equals(newWifiMacAddressesList))) {
            return ok;
        }

        String[] macs = newWifiMacAddressesList.split(",");

        for (int i = 0; i < macs.length; i++) {
            ok &= addMACAddress(macs[i].trim());
        }
        return ok;
    }

    /**
     * Opens the DHCP page from whatever page is current, waits a second, then presses start or
     * stop. Success means the reply contains "réalisée avec succès". An interrupted wait returns
     * false, and the first one returns before any change is pressed.
     */
    @Override
    public boolean setEnabledDHCPServer(boolean enabled) throws BoxException {
        boolean ok = false;

        String IP = getActualProperty("IP");

        String action = getParameters().getProperty("f_action");

        Map HTTPParams = new HashMap();
        HTTPParams.put("mimic_button_field", "sidebar: lb_topbar_basic_lan_setup_dhcp..");
   
        HTTPParams.put("active_page", getParameters().getProperty("active_page"));
        HTTPParams.put("prev_page", getParameters().getProperty("prev_page"));

        HTTPParams.put("session_id", getParameters().getProperty("session_id"));
        
        HTTPParams.put("transaction_id", getParameters().getProperty("transaction_id"));
        sendPOSTRequest("http://" + IP + action, HTTPParams, false);

        try {
            waitABit(1, false);
        } catch (InterruptedException e) {
            return ok;
        }

        if (enabled) {
            String action2 = getParameters().getProperty("f_action");

            Map HTTPParams2 = new HashMap();
            HTTPParams2.put("active_page", getParameters().getProperty("active_page"));
            HTTPParams2.put("prev_page", getParameters().getProperty("prev_page"));
   
            HTTPParams2.put("button_value", "lb_topbar_basic_lan_setup_dhcp");
  
            HTTPParams2.put("mimic_button_field", "submit_button_start: ..");

            HTTPParams2.put("session_id", getParameters().getProperty("session_id"));

            HTTPParams2.put("transaction_id", getParameters().getProperty("transaction_id"));

            String doc2 = sendPOSTRequest("http://" + IP + action2, HTTPParams2, false);

            ok = doc2 != null ? doc2.indexOf("r\u00e9alis\u00e9e avec succ\u00e8s") > -1 : false;
        } else {
            String action2 = getParameters().getProperty("f_action");

            Map HTTPParams2 = new HashMap();
            HTTPParams2.put("active_page", getParameters().getProperty("active_page"));
            HTTPParams2.put("prev_page", getParameters().getProperty("prev_page"));

            HTTPParams2.put("button_value", "lb_topbar_basic_lan_setup_dhcp");
   
            HTTPParams2.put("mimic_button_field", "submit_button_stop: ..");

            HTTPParams2.put("session_id", getParameters().getProperty("session_id"));

            HTTPParams2.put("transaction_id", getParameters().getProperty("transaction_id"));

            String doc2 = sendPOSTRequest("http://" + IP + action2, HTTPParams2, false);

            ok = doc2 != null ? doc2.indexOf("r\u00e9alis\u00e9e avec succ\u00e8s") > -1 : false;
        }

        try {
            waitABit(1, false);
        } catch (InterruptedException e) {
            return false;
        }
        
        return ok;
    }

    /**
     * Opens the erase/reboot page through its sidebar entry. The reply's captured f_action and IDs
     * are what reset then submits to.
     */
    private String gotoResetRebootPage() throws BoxException {
        String action = parameters.getProperty("f_action");

        String doc = null;
        Map HTTPParams = new HashMap();
        HTTPParams.put("mimic_button_field", "sidebar: lb_topbar_basic_erase_reboot..");
      
        HTTPParams.put("active_page", parameters.getProperty("active_page"));
     
        HTTPParams.put("session_id", parameters.getProperty("session_id"));

        doc = sendPOSTRequest("http://" + getActualProperty("IP") + action, HTTPParams, false);
        return doc;
    }

    /**
     * Posts the erase button, then posts it again with the f_action and IDs captured from the
     * first reply, and disconnects. Success means the second reply matches the box's
     * "ResetOKPattern" property; a null reply gives false.
     */
    @Override
    public boolean reset() throws BoxException {
        boolean ok = false;

        String IP = getActualProperty("IP");

        String doc = null;
        String doc2 = null;

        String doc3 = null;

        String okPattern = getProperty("ResetOKPattern");
        
        doc = gotoResetRebootPage();

        String action = parameters.getProperty("f_action");
        Map HTTPParams = new HashMap();
        HTTPParams.put("mimic_button_field", "submit_button_erase: ..");

        HTTPParams.put("active_page", parameters.getProperty("active_page"));

        HTTPParams.put("prev_page", parameters.getProperty("prev_page"));

        HTTPParams.put("session_id", parameters.getProperty("session_id"));

        HTTPParams.put("transaction_id", parameters.getProperty("transaction_id"));

        doc2 = sendPOSTRequest("http://" + IP + action, HTTPParams, false);

        String action2 = parameters.getProperty("f_action");
        Map HTTPParams2 = new HashMap();

        HTTPParams2.put("mimic_button_field", "submit_button_erase: ..");

        HTTPParams2.put("active_page", parameters.getProperty("active_page"));

        HTTPParams2.put("prev_page", parameters.getProperty("prev_page"));

        HTTPParams2.put("session_id", parameters.getProperty("session_id"));

        HTTPParams2.put("transaction_id", parameters.getProperty("transaction_id"));

        doc3 = sendPOSTRequest("http://" + IP + action2, HTTPParams2, false);
        disconnect();
        
        ok = doc3 != null ? RegExpUtils.matches(okPattern, doc3) : false;
 
        return ok;
    }

    /**
     * Builds the reboot request from the "Reboot" configuration property: its update command is
     * the path and its POST parameters are the form, both passed through completeString. A null
     * command returns false without a request. Success means the reply matches "RebootOKPattern".
     */
    @Override
    public boolean reboot() throws BoxException {
        boolean ok = false;

        String IP = getActualProperty("IP");
        String doc = null;

        String okPattern = getProperty("RebootOKPattern");
        ConfigurationProperty pro = configurationProperties.getConfigurationPropertyByName("Reboot");
        String action = completeString(pro.getUpdateCommand());
        if (action == null) {
            return ok;
        }

        String params = completeString(pro.getUpdateCommand_POSTParameters());
        Map HTTPParams = getMapFromParamString(params);
        doc = sendPOSTRequest("http://" + IP + action, HTTPParams, false);
        disconnect();
       
        ok = doc != null ? RegExpUtils.matches(okPattern, doc) : false;
       
        return ok;
    }

    @Override
    public boolean upgradeFirmware() throws BoxException {
        return super.upgradeFirmware();
    }

    /**
     * Sets the Internet login. An empty login is replaced by "connector". The password field's
     * name carries the session_id. The same map is posted twice, and an IllegalArgumentException
     * from the second post becomes BadInternetAccountException. After a 30-second wait, success
     * means the freshly read Username equals the login.
     */
    @Override
    public boolean setInternetAccount(String login, String passwd) throws BoxException {
        String doc = null;
        String doc2 = null;
        String IP = getActualProperty("IP");
        String action = null;

        if (login.length() == 0) {
            login = "connector";
        }

        if (passwd.length() == 0) {
            passwd = " ".trim();
        }
      
        Properties prop = new Properties();
      
        action = parameters.getProperty("f_action");
        Map HTTPParams = new HashMap();
        HTTPParams.put("mimic_button_field", "submit_button_lb_apply: ..");
        // The page ID is fixed here instead of being taken from the captured parameters.
        HTTPParams.put("active_page", "9047");
     
        HTTPParams.put("session_id", parameters.getProperty("session_id"));
     
        HTTPParams.put("transaction_id", parameters.getProperty("transaction_id"));
       
        HTTPParams.put("button_value", "lb_sidebar_svcs_internet_access");
       
        HTTPParams.put("lb_username", login);
       
        HTTPParams.put("lb_password_" + parameters.getProperty("session_id"), passwd);
        
        doc2 = sendPOSTRequest("http://" + IP + action, HTTPParams, false);
        // The map is not rebuilt, so the second post repeats the session_id and transaction_id
        // captured before the first post.
        try {
            doc = sendPOSTRequest("http://" + IP + action, HTTPParams, false);
        } catch (IllegalArgumentException e) {
            throw new BadInternetAccountException("bad user name and/or password", e);
        }

        boolean ok = false;

        int timeToWaitSec = 30;

        logger.info("Waiting " + timeToWaitSec + " sec for changes to be done in the livebox ");
        try {
            waitABit(timeToWaitSec, logger.isLoggable(Level.FINE));
        } catch (InterruptedException e) {
            return ok;
        }

        ok = login.equals(updateProperty("Username"));
        
        return ok;
    }

    /**
     * Connects or disconnects the Internet session from the Internet access page. With no cached
     * Username, it returns false without a request. The status text following "actuellement:"
     * decides the result: connecting succeeds when it lacks "déconnecté", and disconnecting
     * succeeds when it contains it.
     */
    @Override
    public boolean setEnabledInternet(boolean enabled) throws BoxException {
        boolean ok = false;

        String user = getProperty("Username");

        String password = getProperty("Password");

        if (user == null) {
            return ok;
        }
        String IP = getActualProperty("IP");

        String doc = null;
        String action = getParameters().getProperty("f_action");
        Map HTTPParams = new HashMap();
        HTTPParams.put("mimic_button_field", "sidebar: lb_sidebar_svcs_internet_access..");
        HTTPParams.put("button_value", "");
        HTTPParams.put("active_page", getParameters().getProperty("active_page"));

        HTTPParams.put("prev_page", getParameters().getProperty("prev_page"));

        HTTPParams.put("session_id", getParameters().getProperty("session_id"));

        HTTPParams.put("transaction_id", getParameters().getProperty("transaction_id"));

        doc = sendPOSTRequest("http://" + IP + action, HTTPParams, false);

        if (enabled) {
            String action2 = getParameters().getProperty("f_action");

            Map HTTPParams2 = new HashMap();

            HTTPParams2.put("mimic_button_field", "submit_button_conn_connect: ..");
         
            HTTPParams2.put("button_value", "9048");

            HTTPParams2.put("active_page", getParameters().getProperty("active_page"));
  
            HTTPParams2.put("prev_page", getParameters().getProperty("prev_page"));
  
            HTTPParams2.put("session_id", getParameters().getProperty("session_id"));

            HTTPParams2.put("transaction_id", getParameters().getProperty("transaction_id"));

            doc = sendPOSTRequest("http://" + IP + action2, HTTPParams2, false);

            String h = ".*actuellement:</TD><TD align=LEFT valign=MIDDLE width=\"50%\"><SPAN class=\"service_status\">(.*?)</SPAN>.*";
            
            String status = RegExpUtils.extract(h, doc, 1);
           
            ok = status != null ? status.indexOf("déconnecté") < 0 : false;
        } else {
            // Read before the POST below replaces it, because the disconnect form names its
            // navigation field after this value.
            String navStack0 = getParameters().getProperty("nav_stack_0");
            String action2 = getParameters().getProperty("f_action");

            Map HTTPParams2 = new HashMap();

            HTTPParams2.put("mimic_button_field", "submit_button_conn_disconect: ..");
          
            HTTPParams2.put("button_value", "9048");
          
            HTTPParams2.put("active_page", getParameters().getProperty("active_page"));
      
            HTTPParams2.put("prev_page", getParameters().getProperty("prev_page"));
            
            HTTPParams2.put("nav_stack_0", navStack0);
            HTTPParams2.put("nav_" + navStack0 + "_button_value", "lb_sidebar_svcs_internet_access");

            HTTPParams2.put("session_id", getParameters().getProperty("session_id"));
            HTTPParams2.put("transaction_id", getParameters().getProperty("transaction_id"));

            doc = sendPOSTRequest("http://" + IP + action2, HTTPParams2, false);

            String h = ".*actuellement:</TD><TD align=LEFT valign=MIDDLE width=\"50%\"><SPAN class=\"service_status\">(.*?)</SPAN>.*";
            String status = RegExpUtils.extract(h, doc, 1);
            ok = status != null ? status.indexOf("déconnecté") > -1 : false;
        }
     
        return ok;
    }

    /**
     * Polls until PPPSession is "1" (true) or timeOut milliseconds have passed. Each round
     * refreshes three properties and returns false when the line is not synchronised. It switches
     * InternetService on if needed, then follows the access page's redirect delay and its error
     * text. Five pages containing "erron" raise BadInternetAccountException, expiry raises
     * TimeOutException with the last values read, and an interrupted wait returns false.
     */
    @Override
    public boolean waitForInternetConnection(int timeOut) throws BoxException {
        long t0 = System.currentTimeMillis();
        String PPSession = null;
        String StatusADSLSynchro = null;
        String connState = null;
        int errCount = 0;
        int errLimit = 5;
        boolean readInternetInfosAgain;
        try {
            do {
                List validProps = new ArrayList<String>();
                validProps.add("PPPSession");
                validProps.add("StatusADSLSynchro");
                validProps.add("Connection_State");

                updateProperties(validProps);
               
                PPSession = getProperty("PPPSession");

                StatusADSLSynchro = getProperty("StatusADSLSynchro");

                connState = getProperty("Connection_State");

                if (!isSynchronized()) {
                    return false;
                }

                // PPSession comes from the cached property just refreshed above; a null value
                // would throw here.
                if (PPSession.equals("1")) {
                    return true;
                }

                readInternetInfosAgain = true;

                // Time is checked only by the outer loop, so redirect and error waits in this loop
                // can run past timeOut.
                while (readInternetInfosAgain) {
                    String internetService = updateProperty("InternetService");

                    if (internetService.equals("NOK")) {
                        logger.info("InternetService is OFF. Swiching it ON...");
                        if (!setEnabledInternet(true)) {
                            return false;
                        }

                        int timeToWaitSec = 15;

                        logger.info("Waiting " + timeToWaitSec + " sec for changes to be done in the livebox ");

                        waitABit(timeToWaitSec, true);
                       
                    }

                    String IP = getActualProperty("IP");

                    String action = getParameters().getProperty("f_action");
                  
                    Map HTTPParams = new HashMap();
                    HTTPParams.put("mimic_button_field", "sidebar: lb_sidebar_svcs_internet_access..");
                  
                    HTTPParams.put("session_id", getParameters().getProperty("session_id"));

                    String doc = sendPOSTRequest("http://" + IP + action, HTTPParams, false);
                    // The box's redirect delay in milliseconds. Waiting uses whole seconds, so
                    // 2500 ms waits 2 s and a delay under 1000 ms does not wait. The continue then
                    // reloads the page, because readInternetInfosAgain is still true.
                    String wait = RegExpUtils.extract(".*setTimeout\\(\"Redirect\\(\\)\", ([0-9]*)\\);.*", doc, 1);
                 
                    if (wait != null) {
                        int timeToWaitMillisec = Integer.parseInt(wait);

                        logger.info("page will be redirected in " + timeToWaitMillisec + " ms. Waiting for target page");

                        waitABit(timeToWaitMillisec / 1000, true);
                        continue;
                    } else {
                        readInternetInfosAgain = false;
                    }

                    // Reached only once the page has stopped redirecting. Each error page counts
                    // towards the limit of 5 and triggers a 10-second wait before the page is read
                    // again.
                    if (doc.indexOf("erron") > -1) {
                        errCount++;

                        PPSession = updateProperty("PPPSession");

                        StatusADSLSynchro = updateProperty("StatusADSLSynchro");

                        connState = updateProperty("Connection_State");
                 
                        if (errCount >= errLimit) {
                            throw new BadInternetAccountException("Bad internet account detected. Check Internet username and password");
                        }

                        readInternetInfosAgain = true;

                        int timeToWaitMillisec = 10000;

                        logger.info("waiting " + timeToWaitMillisec + " ms.");

                        waitABit(timeToWaitMillisec / 1000, true);

                    }
                }
            } while (System.currentTimeMillis() - t0 <= timeOut);

            StringBuilder sb = new StringBuilder();
            sb.append("Timeout while waiting for connexion. Possible reasons:");
            sb.append("\n").append("- Need to wait more than ").append(timeOut).append(" ms?");
            sb.append("\n").append("- Bad login/password?");
            sb.append("\n").append("- Not synchronized?");
            sb.append("\n").append("- PPPSession=").append(PPSession);
            sb.append("\n").append("- StatusADSLSynchro=").append(StatusADSLSynchro);
            sb.append("\n").append("- Connection_State=").append(connState);

            String message = sb.toString();

            throw new TimeOutException(message);
        } catch (InterruptedException e) {
            return false;
        }
    }

    /**
     * Resubmits the wireless form with the captured SSID broadcast, SSID, security, channel and
     * 802.11 mode values, changing only the MAC mode. Code 0 sends "1" and 1 sends "2". Success is
     * judged from the refreshed wifiMacFilter: "OFF" for 0 and "PERMIT" for 1.
     */
    @Override
    public boolean setEnabledWifiMACFilter(int activeOrDenied) throws BoxException {
        boolean ok = false;
        gotoWifiConfigPage();
        String IP = getActualProperty("IP");

        String action = getParameters().getProperty("f_action");

        Map HTTPParams = new HashMap();
        HTTPParams.put("mimic_button_field", "submit_button_apply: ..");
        HTTPParams.put("button_value", "lb_topbar_basic_wireless");
      
        HTTPParams.put("active_page", getParameters().getProperty("active_page"));

        HTTPParams.put("nav_stack_0", getParameters().getProperty("nav_stack_0"));
       
        HTTPParams.put("prev_page", getParameters().getProperty("prev_page"));
   
        HTTPParams.put("session_id", getParameters().getProperty("session_id"));
       
        HTTPParams.put("transaction_id", getParameters().getProperty("transaction_id"));
       
        if (null != getParameters().getProperty("pref_conn_set_is_ssid_broadcast_enabled")) {
            HTTPParams.put("pref_conn_set_is_ssid_broadcast_enabled",
                    getParameters().getProperty("pref_conn_set_is_ssid_broadcast_enabled"));
        }
      
        if (null != getParameters().getProperty("pref_conn_set_is_ssid_broadcast_enabled_watermark")) {
            HTTPParams.put("pref_conn_set_is_ssid_broadcast_enabled_watermark",
                    getParameters().getProperty("pref_conn_set_is_ssid_broadcast_enabled_watermark"));
        }
        
        if (null != getParameters().getProperty("pref_conn_set_ssid")) {
            HTTPParams.put("pref_conn_set_ssid", getParameters().getProperty("pref_conn_set_ssid"));
        }

        if (activeOrDenied == 0) {
            HTTPParams.put("pref_conn_set_wl_macmode", "1");
        } else if (activeOrDenied == 1) {
            HTTPParams.put("pref_conn_set_wl_macmode", "2");
        } else {
            // DENY and unknown modes are not supported on this box
            return false;
        }

        if (null != getParameters().getProperty("lb_wl_security_type")) {
            HTTPParams.put("lb_wl_security_type", getParameters().getProperty("lb_wl_security_type"));
        }
      
        if (null != getParameters().getProperty("pref_conn_set_channel")) {
            HTTPParams.put("pref_conn_set_channel", "" + getParameters().getProperty("pref_conn_set_channel"));
        }
     
        if (null != getParameters().getProperty("pref_conn_set_wl_dot11_mode")) {
            HTTPParams.put("pref_conn_set_wl_dot11_mode", getParameters().getProperty("pref_conn_set_wl_dot11_mode"));
        }
      
        String doc = sendPOSTRequest("http://" + IP + action, HTTPParams, false);
        
        String wifiMacFilter = updateProperty("wifiMacFilter");
        if (activeOrDenied == 1) {
            ok = "PERMIT".equalsIgnoreCase(wifiMacFilter);
        } else if (activeOrDenied == 2) {
            ok = "DENY".equalsIgnoreCase(wifiMacFilter);
        } else if (activeOrDenied == 0) {
            ok = "OFF".equalsIgnoreCase(wifiMacFilter);
        }

        return ok;
    }

    /**
     * Delegates to LiveBox; reset and reboot call it right after their final request.
     */
    @Override
    public void disconnect() throws BoxException {
        super.disconnect();
    }

    @Override
    public boolean _setInternetAccount(String username, String passwd) throws BoxException {
        return super._setInternetAccount(username, passwd);
    }

    @Override
    public boolean _setInternetAccountAndWaitForConnexion(String username, String passwd, int timeOut) throws BoxException {
        return super._setInternetAccountAndWaitForConnexion(username, passwd, timeOut);
    }

    /**
     * Rereads every configuration property from fresh pages, with removeIfNotFound set. The HTML
     * cache is cleared first and the vendor tag is set again. A BoxException propagates; any other
     * exception is logged and gives false.
     */
    @Override
    public boolean updateInfo() throws BoxException {
        Box.clearHTMLCache();
       
        String IP = getActualProperty("IP");

        boolean ok = false;
        try {
            properties.setProperty("IDVendorModem", "SAGEM");
            readInformations(configurationProperties, configurationProperties.getAllConfigurationProperties(), true);
            ok = true;
        } catch (BoxException be) {
            throw be;
        } catch (Exception e) {
            logger.info(getStackTrace(e));
        }
        return ok;
    }

    /**
     * Maps each Wi-Fi key captured from the wireless page to its extraction pattern. The accepted
     * values are: MAC mode 1–2, security type 0–2, channel 1–13 followed by a "N - x.xxxGHz"
     * label, 802.11 mode 1–3, and single-digit broadcast flags.
     */
    private static Properties wifiParameterToRegex = new Properties() {
        private static final long serialVersionUID = 1L;

        {
            put("pref_conn_set_ssid", ".*name\\=\"pref_conn_set_ssid\" value=\"(.*)\" size.*");
            put("pref_conn_set_wl_macmode", ".*\\<SELECT name=.pref_conn_set_wl_macmode.*selected value\\=.([1-2]{1})..*");
            put("lb_wl_security_type", ".*\\: lb_wl_security_type\\.\\..*selected value\\=\"([0-2]{1})\".*");
            // The alternation tries one digit first, then backtracks to 10–13 when the closing
            // quote does not follow, so "11" is read whole.
            put("pref_conn_set_channel", ".*\\<SELECT name\\=\"pref_conn_set_channel\".*selected value\\=\"([1-9]{1}|1[0-3]{1})\"\\>[0-9]+ \\- [0-9\\.]{5}GHz\\<.*");
            put("pref_conn_set_wl_dot11_mode", ".*pref_conn_set_wl_dot11_mode.*?<OPTION selected value=\"([1-3]{1})\".*");
            put("pref_conn_set_is_ssid_broadcast_enabled", ".*pref_conn_set_is_ssid_broadcast_enabled\" value=\"([0-9]{1})\".*");
            put("pref_conn_set_is_ssid_broadcast_enabled_watermark", ".*pref_conn_set_is_ssid_broadcast_enabled_watermark\" value=\"([0-9]{1})\".*");
        }
    };

    /**
     * Walks the map's entries recursively. args[0] is the page, and args[1], when present, is the
     * index of the next entry as text. Each key is set when its pattern matches and removed
     * otherwise, so no value from an older page survives. The recursion goes as deep as the map
     * has entries.
     */
    private static void captureWifiParameters(String[] args) {
        Object[] wifiParameterNames = wifiParameterToRegex.entrySet().toArray();
       
        int startIndex = 0;
        if (args.length == 1) {
            startIndex = 0;
        } else {
            startIndex = Integer.valueOf(args[1]);
        }
        if (startIndex < wifiParameterNames.length) {
            Map.Entry entry = (Map.Entry) wifiParameterNames[startIndex];
           
            logger.info("capture wifi parameter: " + (String) entry.getKey());
           
            logger.fine("with regex: " + (String) entry.getValue());

            String val = RegExpUtils.extract((String) entry.getValue(), args[0], 1);
            
            if (val != null) {
                getParameters().setProperty((String) entry.getKey(), val);
            } else {
                getParameters().remove((String) entry.getKey());
            }

            startIndex++;
            captureWifiParameters(new String[]{args[0], Integer.toString(startIndex)});
        }
    }

    /**
     * Opens the wireless page from the current page and captures its Wi-Fi fields. Callers run it
     * first, so the f_action, page IDs and current settings they resend belong to the wireless
     * form.
     */
    private void gotoWifiConfigPage() throws BoxException {
        String action = getParameters().getProperty("f_action");

        Map HTTPParams = new HashMap();
        HTTPParams.put("mimic_button_field", "sidebar: lb_topbar_basic_wireless..");
        HTTPParams.put("button_value", "");
       
        HTTPParams.put("active_page", getParameters().getProperty("active_page"));
        
        HTTPParams.put("prev_page", getParameters().getProperty("prev_page"));

        HTTPParams.put("session_id", getParameters().getProperty("session_id"));
     
        HTTPParams.put("transaction_id", getParameters().getProperty("transaction_id"));

        String doc2 = sendPOSTRequest("http://" + getActualProperty("IP") + action, HTTPParams, false);

        captureWifiParameters(new String[]{doc2});
    }

    /**
     * Answers three getter names case-insensitively with the local computations below; any other
     * name goes to LiveBox.
     */
    @Override
    protected String invokeMethod_NoReflect(String methodName) throws BoxException {

        if ("getWifiKey".equalsIgnoreCase(methodName)) {
            return getWifiKey();
        }

        if ("getWifiEncryptionMode".equalsIgnoreCase(methodName)) {
            return getWifiEncryptionMode();
        }
        
        if ("getDMZ_IP".equalsIgnoreCase(methodName)) {
            return getDMZ_IP();
        }
        
        return super.invokeMethod_NoReflect(methodName);
    }

    /**
     * A WPA level returns the WPA encryption property and a WEP level returns the key length
     * property. Any other level, null included, returns "NONE". The level is trimmed before
     * comparing.
     */
    @Override
    public String getWifiEncryptionMode() {
        String securityLevel = getProperty("wifiSecuLevel");
        
        String encryptionMode = null;
        
        if (securityLevel != null) {
            securityLevel = securityLevel.trim();
        }

        if ("WPA".equals(securityLevel)) {
            encryptionMode = getProperty("wifiWPAEncryption");
         
        } else if ("WEP".equals(securityLevel)) {
            encryptionMode = getProperty("wifiKeyLength");
          
        } else {
            encryptionMode = "NONE";
           
        }

        return encryptionMode;
    }

    /**
     * Chooses the WEP key property for a WEP level and the WPA key property for any other level,
     * null included.
     */
    private String getWifiKey() {
        String key;
         
        String securityLevel = getProperty("wifiSecuLevel");
      
        if ("WEP".equals(securityLevel)) {
            key = getProperty("wifiKeyWEP");
            
        } else {
            key = getProperty("wifiKeyWPA");
           
        }

        return key;
    }
    
    /**
     * Joins dmzHost0 to dmzHost3 with dots, so "a", "b", "c", "d" gives "a.b.c.d". A missing part
     * is appended as the text "null".
     */
    private String getDMZ_IP() {
    	StringBuffer dmz = new StringBuffer();        	
    	dmz.append(getProperty("dmzHost0"));
    	dmz.append("."+getProperty("dmzHost1"));
    	dmz.append("."+getProperty("dmzHost2"));
    	dmz.append("."+getProperty("dmzHost3"));
    	return dmz.toString();         	
    }
}
