/*
 * Drives one router model's web admin pages over HTTP. Most operations are passed straight to the
 * parent class; this class adds its own logic only for choosing the configuration file, detecting
 * the internet profile, changing the HSDPA PIN code, switching the 3G backup and switching RTC
 * VoIP routing. Pages are fetched by GET, and regular expressions copy the hidden fields and
 * selected options in their HTML into the property store returned by getParameters(). Later POST
 * requests read those stored values back. Every URL and form built here carries the stored
 * session_id, so that property must be set before any request method runs, and form-submitting
 * methods fetch their page first so the echoed fields match what the box currently shows.
 */
package boxes.data;

import boxes.BoxesPackage;
import boxes.configuration.ConfigurationProperties;
import boxes.data.exception.BoxException;
import boxes.utils.RegExpUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Overrides whose body only calls super keep the parent's behaviour unchanged; only the methods
 * with their own bodies alter how this model is driven.
 */
public class SagemLiveBoxV2Step2bisPT extends SagemLiveBoxV2Step2bis {

    /**
     * Fallback configuration path under the configuration directory, used by guessConfigFileName
     * only when the parent reports no last-supported firmware file.
     */
    public static final String defaultConfigFileName = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME + File.separator + "sagem_xxxxxx.6D1224.properties";
    private static Logger logger = Logger.getLogger(SagemLiveBoxV2Step2bisSP.class.getName());

    /**
     * Static firmware query by IP address that forwards to the parent, so its result and any
     * BoxException are the parent's.
     */
    public static String getFirmwareVersion(String IP) throws BoxException {
        return SagemLiveBoxV2Step2bis.getFirmwareVersion(IP);
    }

    @Override
    public String getKindOfLivebox() throws BoxException {
        // Fixed label built into the code: it never contacts the device, even though the signature
        // allows BoxException.
        return "Livebox 2 SAGEM Step 2";
    }

    /**
     * Forwards to the parent; a null result here is what makes guessConfigFileName fall back to
     * defaultConfigFileName.
     */
    public static String getLastSupportedFirmwareVersionConfigFileName() {
        return SagemLiveBoxV2Step2bis.getLastSupportedFirmwareVersionConfigFileName();
    }

    @Override
    protected boolean isAuthenticated() throws BoxException {
        return super.isAuthenticated();
    }

    @Override
    protected void readInformations(ConfigurationProperties configurationProperties, List configPropertylst, boolean removeIfNotFound) throws BoxException {
        super.readInformations(configurationProperties, configPropertylst, removeIfNotFound);
    }

    @Override
    public boolean updateInfo() throws BoxException {
        return super.updateInfo();
    }

    @Override
    public String getFirmwareVersion() throws BoxException {
        // Goes through the static forwarder with the IP held in the actual properties, so the
        // answer is whatever the parent's static query returns for that address.
        return SagemLiveBoxV2Step2bisPT.getFirmwareVersion(getActualProperty("IP"));
    }

    /**
     * retourne true si l'IP corresspond à une Livebox
     * @param IP
     * @return
     */
    public static boolean isASuchLivebox(String IP) throws BoxException {
        return SagemLiveBoxV2Step2bis.isASuchLivebox(IP);
    }

    public static boolean checkAuthent(String IP, String username, String pwd) throws BoxException {
        return SagemLiveBoxV2Step2bis.checkAuthent(IP, username, pwd);
    }

    /**
     * Static methods are hidden, not overridden, so unqualified captureParameters(page) calls
     * inside this class bind to this forwarder, which then runs the parent's version.
     */
    protected static void captureParameters(String page) {
        SagemLiveBoxV2Step2bis.captureParameters(page);
    }

    protected static String firstPageAfterResetDetection(String firstScreen, String finalScreen) {
        return SagemLiveBoxV2Step2bis.firstPageAfterResetDetection(firstScreen, finalScreen);
    }

    /**
     * Public constructor; passes a null raw configuration, leaving the parent to decide how to
     * configure itself without one.
     */
    public SagemLiveBoxV2Step2bisPT(String login, String username, String pwd) throws BoxException {
        this(login, username, pwd, null);
    }

    protected SagemLiveBoxV2Step2bisPT(String login, String username, String pwd, String rawConfig) throws BoxException {
        super(login, username, pwd, rawConfig);
    }

    /**
     * Builds the expected configuration path from the firmware string the box reports: a firmware
     * string F gives the directory, the separator and then "sagem_F.properties". As a side effect
     * it also sets the inherited defaultPropFileName on every call, independent of the name
     * returned. The returned file is not checked for existence here.
     */
    @Override
    protected String guessConfigFileName() throws BoxException {
        String firmwareVersion = null;

        // This queries the device, and if it yields null, string concatenation puts the literal
        // text "null" into the file name.
        firmwareVersion = SagemLiveBoxV2Step2bisPT.getFirmwareVersion(getActualProperty("IP"));
        String fileName = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME + File.separator + "sagem_" + firmwareVersion + ".properties";
        // Prefers the parent's last-supported firmware file; only when that is null does the class
        // constant take its place.
        defaultPropFileName = SagemLiveBoxV2Step2bisPT.getLastSupportedFirmwareVersionConfigFileName();
        if (defaultPropFileName == null) {
            defaultPropFileName = SagemLiveBoxV2Step2bisPT.defaultConfigFileName;
        }
        return fileName;
    }

    @Override
    public boolean setInternetAccessMode(String wanmode) {
        return super.setInternetAccessMode(wanmode);
    }

    @Override
    public boolean setInternetAccount(String user, String pwd) throws BoxException {
        return super.setInternetAccount(user, pwd);
    }

    /**
     * Starts the box's ADSL auto-detection, then polls the status URL until the response no longer
     * contains the text "99". It returns true unless that final response contains "-1". Both
     * requests carry the stored session_id, which must already be present.
     */
    @Override
    public boolean internetProfileDetection() throws BoxException {
        String page = null;
        int loopCounter = 0;
        boolean result;
        String baseURL = "http://" + getActualProperty("IP") + "/index.cgi";
        try {
            // The kick-off page goes through captureParameters, so any fields it carries are
            // stored before polling starts.
            page = LiveBox.getDoc(baseURL + "?page=internet&action=adslautodetect&sessionid=" + getParameters().getProperty("session_id"), 200, false);
            captureParameters(page);
            do {
                page = LiveBox.getDoc(baseURL + "?script=adslautodetect&action=autodetectstatus&sessionid=" + getParameters().getProperty("session_id"), 200, false);
                // Each poll logs the whole response page, so the log grows with every iteration.
                logger.info("page = " + page);
                loopCounter++;
            } while (page.contains("99"));
            // loopCounter is used only in this log line; it never limits the loop.
            logger.info("loop counter is: " + loopCounter);
            // For example, a final page "0" gives true and "-1" gives false; any page text
            // containing "-1" counts as failure.
            result = !page.contains("-1");
        } catch (NullPointerException e) {
            result = false;
        }
        logger.info("Wan profile detection result: " + result);
        return result;
    }

    @Override
    public boolean waitForInternetConnection(int timeout) throws BoxException {
        return super.waitForInternetConnection(timeout);
    }

    /**
     * Scrapes four fields of the internet settings form from one page. The parent's
     * captureInternetParameters runs after the extractions but before the stores, so for any key
     * both of them set, the values found here win. A field that isn't found keeps whatever value
     * was stored before.
     */
    protected static void captureInternetParameters(String page) {
        // The greedy group runs up to the last closing quote-and-bracket that is followed by
        // optional whitespace and the uppincode input, so the value is bounded by that next field
        // rather than by its own quote.
        String uppassword_regexp = ".*<input type=\"hidden\" name=\"uppassword\" value=\"(.*)\">\\p{Space}*<input type=\"hidden\" name=\"uppincode\".*";
        String uppincode_regexp = ".*<input type=\"hidden\" name=\"uppincode\" value=\"(.*)\">\\p{Space}*<table class=\"main\">.*";
        // Only a radio input carrying the checked attribute matches, so the captured 0 or 1 is the
        // selected mode; if none is checked, the stored wanmode stays unchanged.
        String wanmode_regexp = ".*<input type=\"radio\" name=\"wanmode\" value=\"(0|1)\" onchange=\"UpdateForm2\\(\\)\" onclick=\"UpdateForm2\\(\\)\" checked></td>.*";
        // Captures 1 or 2 only when the selected option is the one labelled PPPoE; any other
        // selected option leaves wantype as stored before.
        String wantype_regexp = ".*name=\"wantype\" size=\"1\" onChange=\"UpdateForm1\\(\\)\".*\\p{Space}*<option value=\"(1|2)\" selected>PPPoE</option>.*";

        String value = RegExpUtils.extract(uppassword_regexp, page, 1);
        String uppincode = RegExpUtils.extract(uppincode_regexp, page, 1);
        String wanmode = RegExpUtils.extract(wanmode_regexp, page, 1);
        String wantype = RegExpUtils.extract(wantype_regexp, page, 1);

        SagemLiveBoxV2Step2.captureInternetParameters(page);
        if (value != null) {
            getParameters().setProperty("uppassword", value);
        }
        if (uppincode != null) {
            getParameters().setProperty("uppincode", uppincode);
        }
        if (wanmode != null) {
            getParameters().setProperty("wanmode", wanmode);
        }
        if (wantype != null) {
            getParameters().setProperty("wantype", wantype);
        }
    }

    private void wait(int timeToReboot, boolean uniqueRequest) {
        try {
            super.wait();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean reInitializeConnection() {
        return super.reInitializeConnection();
    }

    @Override
    public boolean setInternetAccountAndWaitForConnexion(String user, String pwd, int timeout) throws BoxException {
        // Short-circuit: if setInternetAccount returns false, no waiting happens and false is
        // returned; the timeout goes unchanged to waitForInternetConnection.
        return setInternetAccount(user, pwd) && waitForInternetConnection(timeout);
    }

    @Override
    public boolean setEnabledDHCPServer(boolean enabled) throws BoxException {
        return super.setEnabledDHCPServer(enabled);
    }

    /**
     * Scrapes the DHCP page's form into the parameter store. It takes the watermark, the enable
     * checkbox, the four-part frm_ip, netmask, start_ip, end_ip and static_frm_ip groups, the
     * row-editing fields and the selected device. Every field except frm_dhcp keeps its earlier
     * stored value when no match is found.
     */
    private static void captureDHCPParameters(String page) {
        // DHCP Server watermark
        String watermark = null;
        String watermark_regexp = ".*name=\"frm_dhcp_watermark\" value=\"([0-9]+)\".*";
        watermark = RegExpUtils.extract(watermark_regexp, page, 1);
        // The watermark pattern needs at least one digit, so an empty-valued watermark leaves the
        // previous one in place.
        if (watermark != null) {
            getParameters().setProperty("frm_dhcp_watermark", watermark);
        }
        // DHCP Server checkbox
        if (RegExpUtils.extract(".*name=\"frm_dhcp\" value *=\"1\".*?(checked).*?Activation du serveur DHCP.*", page, 1) != null) {
            // The flag is set only when the word "checked" appears between the value 1 input and
            // the activation label text. Otherwise the key is removed rather than stored as 0, so
            // reading it afterwards finds no entry.
            getParameters().setProperty("frm_dhcp", "1");
        } else {
            getParameters().remove("frm_dhcp");
        }
        // DHCP Server parameters
        String dhcpisbn_frm_ip0 = RegExpUtils.extract(".*name=\"frm_ip0\" value=\"(\\p{Graph}*)\".*", page, 1);
        // \p{Graph} admits only visible non-space ASCII characters, so a value with a space or a
        // non-ASCII letter fails to match and the old value stays; an empty value matches and
        // stores an empty string.
        if (dhcpisbn_frm_ip0 != null) {
            getParameters().setProperty("frm_ip0", dhcpisbn_frm_ip0);
        }
        String dhcpisbn_frm_ip1 = RegExpUtils.extract(".*name=\"frm_ip1\" value=\"(\\p{Graph}*)\".*", page, 1);
        if (dhcpisbn_frm_ip1 != null) {
            getParameters().setProperty("frm_ip1", dhcpisbn_frm_ip1);
        }
        String dhcpisbn_frm_ip2 = RegExpUtils.extract(".*name=\"frm_ip2\" value=\"(\\p{Graph}*)\".*", page, 1);
        if (dhcpisbn_frm_ip2 != null) {
            getParameters().setProperty("frm_ip2", dhcpisbn_frm_ip2);
        }
        String dhcpisbn_frm_ip3 = RegExpUtils.extract(".*name=\"frm_ip3\" value=\"(\\p{Graph}*)\".*", page, 1);
        if (dhcpisbn_frm_ip3 != null) {
            getParameters().setProperty("frm_ip3", dhcpisbn_frm_ip3);
        }
        String dhcpisbn_netmask0 = RegExpUtils.extract(".*name=\"pref_conn_set_dhcp_netmask0\" value=\"(\\p{Graph}*)\".*", page, 1);
        if (dhcpisbn_netmask0 != null) {
            getParameters().setProperty("pref_conn_set_dhcp_netmask0", dhcpisbn_netmask0);
        }
        String dhcpisbn_netmask1 = RegExpUtils.extract(".*name=\"pref_conn_set_dhcp_netmask1\" value=\"(\\p{Graph}*)\".*", page, 1);
        if (dhcpisbn_netmask1 != null) {
            getParameters().setProperty("pref_conn_set_dhcp_netmask1", dhcpisbn_netmask1);
        }
        String dhcpisbn_netmask2 = RegExpUtils.extract(".*name=\"pref_conn_set_dhcp_netmask2\" value=\"(\\p{Graph}*)\".*", page, 1);
        if (dhcpisbn_netmask2 != null) {
            getParameters().setProperty("pref_conn_set_dhcp_netmask2", dhcpisbn_netmask2);
        }
        String dhcpisbn_netmask3 = RegExpUtils.extract(".*name=\"pref_conn_set_dhcp_netmask3\" value=\"(\\p{Graph}*)\".*", page, 1);
        if (dhcpisbn_netmask3 != null) {
            getParameters().setProperty("pref_conn_set_dhcp_netmask3", dhcpisbn_netmask3);
        }
        String dhcpisbn_start_ip0 = RegExpUtils.extract(".*name=\"pref_conn_set_start_ip0\" value=\"(\\p{Graph}*)\".*", page, 1);
        if (dhcpisbn_start_ip0 != null) {
            getParameters().setProperty("pref_conn_set_start_ip0", dhcpisbn_start_ip0);
        }
        String dhcpisbn_start_ip1 = RegExpUtils.extract(".*name=\"pref_conn_set_start_ip1\" value=\"(\\p{Graph}*)\".*", page, 1);
        if (dhcpisbn_start_ip1 != null) {
            getParameters().setProperty("pref_conn_set_start_ip1", dhcpisbn_start_ip1);
        }
        String dhcpisbn_start_ip2 = RegExpUtils.extract(".*name=\"pref_conn_set_start_ip2\" value=\"(\\p{Graph}*)\".*", page, 1);
        if (dhcpisbn_start_ip2 != null) {
            getParameters().setProperty("pref_conn_set_start_ip2", dhcpisbn_start_ip2);
        }
        String dhcpisbn_start_ip3 = RegExpUtils.extract(".*name=\"pref_conn_set_start_ip3\" value=\"(\\p{Graph}*)\".*", page, 1);
        if (dhcpisbn_start_ip3 != null) {
            getParameters().setProperty("pref_conn_set_start_ip3", dhcpisbn_start_ip3);
        }
        String dhcpisbn_end_ip0 = RegExpUtils.extract(".*name=\"pref_conn_set_end_ip0\" value=\"(\\p{Graph}*)\".*", page, 1);
        if (dhcpisbn_end_ip0 != null) {
            getParameters().setProperty("pref_conn_set_end_ip0", dhcpisbn_end_ip0);
        }
        String dhcpisbn_end_ip1 = RegExpUtils.extract(".*name=\"pref_conn_set_end_ip1\" value=\"(\\p{Graph}*)\".*", page, 1);
        if (dhcpisbn_end_ip1 != null) {
            getParameters().setProperty("pref_conn_set_end_ip1", dhcpisbn_end_ip1);
        }
        String dhcpisbn_end_ip2 = RegExpUtils.extract(".*name=\"pref_conn_set_end_ip2\" value=\"(\\p{Graph}*)\".*", page, 1);
        if (dhcpisbn_end_ip2 != null) {
            getParameters().setProperty("pref_conn_set_end_ip2", dhcpisbn_end_ip2);
        }
        String dhcpisbn_end_ip3 = RegExpUtils.extract(".*name=\"pref_conn_set_end_ip3\" value=\"(\\p{Graph}*)\".*", page, 1);
        if (dhcpisbn_end_ip3 != null) {
            getParameters().setProperty("pref_conn_set_end_ip3", dhcpisbn_end_ip3);
        }
        String dhcpisbn_entree = RegExpUtils.extract(".*name=\"entree\" value=\"([0-9]*)\".*", page, 1);
        // entree, erase_row and show_add_line accept an empty digit string and so can store "",
        // while modify_row and all_checkbox_select_watermark need at least one digit.
        if (dhcpisbn_entree != null) {
            getParameters().setProperty("entree", dhcpisbn_entree);
        }
        String dhcpisbn_modify_row = RegExpUtils.extract(".*name=\"modify_row\" value=\"([0-9]+)\".*", page, 1);
        if (dhcpisbn_modify_row != null) {
            getParameters().setProperty("modify_row", dhcpisbn_modify_row);
        }
        String dhcpisbn_erase_row = RegExpUtils.extract(".*name=\"erase_row\" value=\"([0-9]*)\".*", page, 1);
        if (dhcpisbn_erase_row != null) {
            getParameters().setProperty("erase_row", dhcpisbn_erase_row);
        }
        String dhcpisbn_show_add_line = RegExpUtils.extract(".*name=\"show_add_line\" value=\"([0-9]*)\".*", page, 1);
        if (dhcpisbn_show_add_line != null) {
            getParameters().setProperty("show_add_line", dhcpisbn_show_add_line);
        }
        String dhcpisbn_all_checkbox_select_watermark = RegExpUtils.extract(".*name=\"all_checkbox_select_watermark\" value=\"([0-9]+)\".*", page, 1);
        if (dhcpisbn_all_checkbox_select_watermark != null) {
            getParameters().setProperty("all_checkbox_select_watermark", dhcpisbn_all_checkbox_select_watermark);
        }
        // The lazy wildcard reaches the first option marked selected after the device_selected
        // element, and the capture is that option's numeric value.
        String dhcpisbn_device_selected = RegExpUtils.extract(".*name=\"device_selected\".*?><OPTION.*? selected value=\"([0-9]+)\".*", page, 1);
        if (dhcpisbn_device_selected != null) {
            getParameters().setProperty("device_selected", dhcpisbn_device_selected);
        }
        String dhcpisbn_static_frm_ip0 = RegExpUtils.extract(".*name=\"static_frm_ip0\" value=\"(\\p{Graph}*)\".*", page, 1);
        if (dhcpisbn_static_frm_ip0 != null) {
            getParameters().setProperty("static_frm_ip0", dhcpisbn_static_frm_ip0);
        }
        String dhcpisbn_static_frm_ip1 = RegExpUtils.extract(".*name=\"static_frm_ip1\" value=\"(\\p{Graph}*)\".*", page, 1);
        if (dhcpisbn_static_frm_ip1 != null) {
            getParameters().setProperty("static_frm_ip1", dhcpisbn_static_frm_ip1);
        }
        String dhcpisbn_static_frm_ip2 = RegExpUtils.extract(".*name=\"static_frm_ip2\" value=\"(\\p{Graph}*)\".*", page, 1);
        if (dhcpisbn_static_frm_ip2 != null) {
            getParameters().setProperty("static_frm_ip2", dhcpisbn_static_frm_ip2);
        }
        String dhcpisbn_static_frm_ip3 = RegExpUtils.extract(".*name=\"static_frm_ip3\" value=\"(\\p{Graph}*)\".*", page, 1);
        if (dhcpisbn_static_frm_ip3 != null) {
            getParameters().setProperty("static_frm_ip3", dhcpisbn_static_frm_ip3);
        }
    }

    @Override
    public boolean setEnabledWifi(boolean b) throws BoxException {
        return super.setEnabledWifi(b);
    }

    @Override
    public boolean setEnabledWifiMACFilter(int mode) throws BoxException {
        return super.setEnabledWifiMACFilter(mode);
    }

    @Override
    public boolean setWiFiParameters(String wlan_ssid, String wlan_channel, String wlan_dot11_mode, String wlan_macmode, String wlan_security_type, String wlan_maclist_size, String enable_wifi, String lb_wl_wps_pincode, String wlan_wps_enable, String grain_for_GUI_update) throws BoxException {
        return super.setWiFiParameters(wlan_ssid, wlan_channel, wlan_dot11_mode, wlan_macmode, wlan_security_type, wlan_maclist_size, enable_wifi, lb_wl_wps_pincode, wlan_wps_enable, grain_for_GUI_update);
    }


    @Override
    public boolean setWifiParameters(String ssid, int channel, String mode, int wmm, int security, int encryption, boolean closedSsid, String key, boolean activated) throws BoxException {
        return super.setWifiParameters(ssid, channel, mode, wmm, security, encryption, closedSsid, key, activated);
    }

    @Override
    protected boolean setWifiParameters_impl(String ssid, int channel, String key, int wmm, int encryption, int security, int maclist, String mode, boolean closedSsid, boolean activated) throws BoxException {
        return super.setWifiParameters_impl(ssid, channel, key, wmm, encryption, security, maclist, mode, closedSsid, activated);
    }


    @Override
    public boolean addMACAddress(String address) throws BoxException {
        return super.addMACAddress(address);
    }

    @Override
    public boolean removeMACAddress(String address) throws BoxException {
        return super.removeMACAddress(address);
    }

    private boolean addMacAddresses(String mac) throws BoxException {
        return super.addMACAddress(mac);
    }

    /**
     * Scrapes the WiFi page into the parameter store in the same field-by-field way as the DHCP
     * capture. When no match is found, the two checkbox flags, the WPS PIN, the WPA passphrase and
     * the WEP key are removed from the store. Every other field instead keeps its earlier value,
     * so a key seen on one page does not carry over to a page that lacks it.
     */
    private static void captureWifiParameters(String page) {
        String wifi_watermark = null;
        String wifi_watermark_regexp = ".*name=\"lb_wl_actif_wifi_watermark\" value=\"([0-9]+)\".*";
        wifi_watermark = RegExpUtils.extract(wifi_watermark_regexp, page, 1);
        if (wifi_watermark != null) {
            getParameters().setProperty("lb_wl_actif_wifi_watermark", wifi_watermark);
        }

        // Sets the flag only when "checked" appears between the value 1 input and the WiFi
        // activation label; otherwise the key is removed.
        if (RegExpUtils.extract(".*name=\"lb_wl_actif_wifi\" id=\"checkbox_wireless\" value=\"1\".*?(checked).*?Activation du WiFi.*", page, 1) != null) {
            getParameters().setProperty("lb_wl_actif_wifi", "1");
        } else {
            getParameters().remove("lb_wl_actif_wifi");
        }

        String pref_conn_set_ssid;
        pref_conn_set_ssid = RegExpUtils.extract(".*name=\"pref_conn_set_ssid\" value=\"(\\p{Graph}*)\".*", page, 1);
        if (pref_conn_set_ssid != null) {
            getParameters().setProperty("pref_conn_set_ssid", pref_conn_set_ssid);
        }

        String wlan_dot11_mode_regexp = ".*name=\"pref_conn_set_wl_dot11_mode\" value=\"([0-9]+)\".*";
        String pref_conn_set_wl_dot11_mode;
        pref_conn_set_wl_dot11_mode = RegExpUtils.extract(wlan_dot11_mode_regexp, page, 1);
        if (pref_conn_set_wl_dot11_mode != null) {
            getParameters().setProperty("pref_conn_set_wl_dot11_mode", pref_conn_set_wl_dot11_mode);
        }

        // Matches only when the select tag closes right after its name attribute and is directly
        // followed by <OPTION, so any extra attribute on the select makes it miss and keeps the
        // old channel.
        String channel_regexp = ".*name=\"pref_conn_set_channel\"><OPTION.*? selected value=\"([0-9]+)\".*";
        String channel;
        channel = RegExpUtils.extract(channel_regexp, page, 1);
        if (channel != null) {
            getParameters().setProperty("pref_conn_set_channel", channel);
        }

        // Unlike the channel pattern, this one allows any text between the name attribute and the
        // selected option.
        String security_type_regexp = ".*name=\"lb_wl_security_type\".*? selected value=\"([0-9]+)\".*";
        String security_type;
        security_type = RegExpUtils.extract(security_type_regexp, page, 1);
        if (security_type != null) {
            getParameters().setProperty("lb_wl_security_type", security_type);
        }
        // Here "checked" must follow value="1" after exactly one space, unlike the other checkbox
        // patterns, which allow any text in between.
        if (RegExpUtils.extract(".*name=\"frm_easypairing\" id=\"checkbox_easypairing\" value=\"1\" (checked).*", page, 1) != null) {
            getParameters().setProperty("frm_easypairing", "1");
        } else {
            getParameters().remove("frm_easypairing");
        }
        // The PIN must be hexadecimal characters only; any other character means no match and
        // removal of the stored PIN.
        String lb_wl_wps_pincode_regexp = ".*name=\"lb_wl_wps_pincode\" value=\"([0-9a-fA-F]+)\".*";
        String lb_wl_wps_pincode;
        lb_wl_wps_pincode = RegExpUtils.extract(lb_wl_wps_pincode_regexp, page, 1);
        if (lb_wl_wps_pincode != null) {
            getParameters().setProperty("lb_wl_wps_pincode", lb_wl_wps_pincode);
        } else {
            getParameters().remove("lb_wl_wps_pincode");
        }
        String frm_easypairing_watermark_regexp = ".*name=\"frm_easypairing_watermark\" value=\"([0-9]+)\".*";
        String frm_easypairing_watermark;
        frm_easypairing_watermark = RegExpUtils.extract(frm_easypairing_watermark_regexp, page, 1);
        if (frm_easypairing_watermark != null) {
            getParameters().setProperty("frm_easypairing_watermark", frm_easypairing_watermark);
        }

        // Has the same tight layout rule as the channel pattern: the option tag must directly
        // follow the select's closing bracket.
        String macmode_regexp = ".*name=\"pref_conn_set_wl_macmode\"><OPTION.*? selected value=\"([0-9]+)\".*";
        String macmode;
        macmode = RegExpUtils.extract(macmode_regexp, page, 1);
        if (macmode != null) {
            getParameters().setProperty("pref_conn_set_wl_macmode", macmode);
        }
        // Only hexadecimal text is captured, so a passphrase containing any other character is not
        // stored and the previous one is removed.
        String lb_wl_wpa_passphrase_regexp = ".*name=\"lb_wl_wpa_passphrase\" value=\"([0-9a-fA-F]+)\".*";
        String lb_wl_wpa_passphrase;
        lb_wl_wpa_passphrase = RegExpUtils.extract(lb_wl_wpa_passphrase_regexp, page, 1);
        if (lb_wl_wpa_passphrase != null) {
            getParameters().setProperty("lb_wl_wpa_passphrase", lb_wl_wpa_passphrase);
        } else {
            getParameters().remove("lb_wl_wpa_passphrase");
        }

        // Uses the same hexadecimal-only rule as the passphrase; a key that doesn't match removes
        // the stored entry.
        String lb_wl_wep_key_regexp = ".*name=\"lb_wl_wep_key\" value=\"([0-9a-fA-F]+)\".*";
        String lb_wl_wep_key;
        lb_wl_wep_key = RegExpUtils.extract(lb_wl_wep_key_regexp, page, 1);
        if (lb_wl_wep_key != null) {
            getParameters().setProperty("lb_wl_wep_key", lb_wl_wep_key);
        } else {
            getParameters().remove("lb_wl_wep_key");
        }
    }

    @Override
    public boolean setEnabledTVForwardingMode(int selected) throws BoxException {
        return super.setEnabledTVForwardingMode(selected);
    }

    @Override
    public boolean reset() throws BoxException {
        return super.reset();
    }

    @Override
    public boolean runPOTSAudioTest() throws BoxException {
        return super.runPOTSAudioTest();
    }

    @Override
    public boolean runPhoneRingingTest() throws BoxException {
        return super.runPhoneRingingTest();
    }

    /**
     * GETs the internet settings page for the current session and runs both the general and the
     * internet-form captures on it. This means uppassword, uppincode, wanmode and wantype come
     * from this page whenever they are present on it.
     */
    private String gotoInternetConfigPage() throws BoxException {

        String page = null;
        String path = "/index.cgi?page=internet&sessionid=" + getParameters().getProperty("session_id");
        String url = "http://" + getActualProperty("IP") + path;
        page = sendGETRequest(url, null, false);
        captureParameters(page);
        captureInternetParameters(page);
        return page;
    }

    /**
     * GETs the PIN administration page and runs only the general capture; changeHSDPAPinCode calls
     * it before its POST, so that capture has already run on this page.
     */
    private String gotoHSDPAPinCodeSettingPage() throws BoxException {

        String page = null;
        String path = "/index.cgi?page=pinadmin&sessionid=" + getParameters().getProperty("session_id");
        String url = "http://" + getActualProperty("IP") + path;
        page = sendGETRequest(url, null, false);
        captureParameters(page);
        return page;
    }

    @Override
    public boolean reboot() throws BoxException {

        return super.reboot();
    }

    @Override
    public void disconnect() throws BoxException {
        super.disconnect();
    }

    /**
     * Posts the PIN admin form with the old code and the new code twice, once as currpincode1 and
     * once as currpincode2. It returns true whenever the POST and the capture finish without a
     * NullPointerException; the response content is not inspected.
     */
    @Override
    public boolean changeHSDPAPinCode(String oldPinCode, String newPinCode) throws BoxException {
        boolean result;
        String page = gotoHSDPAPinCodeSettingPage();

        String path = "/index.cgi";
        try {
            Map<String, String> parameters = null;
            parameters = new HashMap<String, String>();
            parameters.put("page", "pinadmin");
            parameters.put("action", "submit");
            parameters.put("sessionid", getParameters().getProperty("session_id"));
            parameters.put("currpincode", oldPinCode);
            parameters.put("currpincode2", newPinCode);
            parameters.put("currpincode1", newPinCode);

            String url = "http://" + getActualProperty("IP") + path;
            // sendPOSTRequest is called on the inherited httpClient, while the GETs in this class
            // go through sendGETRequest.
            String doc = httpClient.sendPOSTRequest(url, parameters);
            captureParameters(doc);
            result = true;
        } catch (NullPointerException e) {
            result = false;
        }
        return result;
    }

    /**
     * Resubmits the internet form with the four scraped fields plus enablebackup3g, which is sent
     * as 1 for true and 0 for false; for example, b=false sends enablebackup3g=0.
     */
    @Override
    public boolean setEnabledHSDPA(boolean b) throws BoxException {
        boolean result;
        // This must run first: the form values read below are the ones this call stores from the
        // freshly fetched page.
        String page = gotoInternetConfigPage();

        try {
            String path = "/index.cgi";
            Map<String, String> parameters = null;
            parameters = new HashMap<String, String>();
            parameters.put("page", "internet");
            parameters.put("sessionid", getParameters().getProperty("session_id"));
            parameters.put("action", "submit");
            // A field found neither on this page nor earlier reads as null and is put into the map
            // as null, which HashMap accepts.
            parameters.put("uppassword", getParameters().getProperty("uppassword"));
            parameters.put("uppincode", getParameters().getProperty("uppincode"));
            parameters.put("wanmode", getParameters().getProperty("wanmode"));
            parameters.put("wantype", getParameters().getProperty("wantype"));
            parameters.put("enablebackup3g", b ? "1" : "0");
            logger.info("enablebackup3g = " + parameters.get("enablebackup3g"));
            String url = "http://" + getActualProperty("IP") + path;
            page = httpClient.sendPOSTRequest(url, parameters);
            captureParameters(page);
            result = true;
        } catch (NullPointerException e) {
            result = false;
        }


        return result;
    }

    @Override
    public boolean unmountUSBDevice(String pLabel) {
        return super.unmountUSBDevice(pLabel);
    }

    @Override
    public boolean clearAllDisconnectedUSBDevice() {
        return super.clearAllDisconnectedUSBDevice();
    }

    @Override
    public boolean setEnabledWifiSSIDBroadcast(boolean enabled) throws BoxException {
        return super.setEnabledWifiSSIDBroadcast(enabled);
    }

    @Override
    public boolean setEnabledUPnPIGD(boolean b) throws BoxException {
        return super.setEnabledUPnPIGD(b);
    }

    /**
     * Fetches the VoIP page to read its hidden uppassword, posts the VoIP form back and waits,
     * then refreshes the RTCVoIPRouting property. The result is true when the POST returned a
     * non-null page.
     */
    @Override
    public boolean setEnabledRTCVoIPRouting(boolean b) throws BoxException {
        boolean result = false;

        String path = "/index.cgi";
        Map<String, String> parameters = new HashMap<String, String>();
        String page = null;
        String voipPath = "/index.cgi?page=voip&sessionid=" + getParameters().getProperty("session_id");
        String url = "http://" + getActualProperty("IP") + voipPath;
        page = sendGETRequest(url, null, false);
        // The lazy group stops at the first closing quote, unlike the greedy capture in
        // captureInternetParameters. The value is used directly and is never stored in the
        // parameter store.
        String value = RegExpUtils.extract(".*<input type=\"hidden\" name=\"uppassword\" value=\"(.*?)\".*", page, 1);
        parameters.put("page", "voip");
        parameters.put("sessionid", getParameters().getProperty("session_id"));
        parameters.put("action", "submit");
        parameters.put("uppassword", value);
        // pstnstatus is sent only when enabling; for false the field is left out of the form
        // instead of being sent as 0.
        if (b) {
            parameters.put("pstnstatus", "1");
        }
        url = "http://" + getActualProperty("IP") + path;
        page = httpClient.sendPOSTRequest(url, parameters);
        try {
            // The wait comes before the property refresh; if it is interrupted, the method returns
            // false and updateProperty is never reached.
            waitABit(timeToReboot, true);
        } catch (InterruptedException e) {
            return false;
        }
        updateProperty("RTCVoIPRouting");
        // The reply is judged only on being non-null, and it is not scraped here, unlike the other
        // POSTs in this class.
        result = (page != null);
        return result;
    }
}
