/*
 * Drives the web admin pages of one Livebox 2 variant over HTTP, as a subclass of
 * SagemLiveBoxV2Step2bis that mostly hands calls to its parent. The methods it implements itself
 * read values out of the admin HTML with regular expressions, through RegExpUtils.extract, and
 * store them in the property set returned by getParameters(). Because that method is also called
 * from static methods, the set is class-level state shared by every instance. Write operations
 * first GET a page to refresh that set, then build a form map and POST it to /index.cgi. The
 * session_id and IP properties must already be set, since every request URL is built from them.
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
 * Livebox 2 en version SAGEM retraibutee pour le SP 
 *
 */
public class SagemLiveBoxV2Step2bisSP extends SagemLiveBoxV2Step2bis {

	/**
	 * Fallback properties path inside the boxes configuration directory. guessConfigFileName uses
	 * it only when the parent reports no last supported firmware file.
	 */
	public final static String defaultConfigFileName = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME + File.separator
			+ "sagem_xxxxxx.691244.properties";

	/** logger */
	private static Logger logger = Logger.getLogger(SagemLiveBoxV2Step2bisSP.class.getName());

	/**
	 * Helper
	 * 
	 * @param ip
	 * @return firmware version string
	 * @throws BoxException
	 */
	public static String getFirmwareVersion(String ip) throws BoxException {
		// Static methods are hidden, not overridden, so this redeclaration makes
		// SagemLiveBoxV2Step2bisSP.getFirmwareVersion(ip) resolve here, and it simply runs the
		// parent's static lookup for the given address.
		return SagemLiveBoxV2Step2bis.getFirmwareVersion(ip);
	}

	/** {@inheritDoc} */
	@Override
	public String getKindOfLivebox() throws BoxException {
		// Fixed label returned without contacting the box. The text has no "bis" or "SP" in it, so
		// code that compares labels gets the same string it would get for "Livebox 2 SAGEM Step
		// 2".
		return "Livebox 2 SAGEM Step 2";
	}

	/**
	 * Helper
	 * 
	 * @return last supported firmware configuration file name
	 */
	public static String getLastSupportedFirmwareVersionConfigFileName() {
		return SagemLiveBoxV2Step2bis.getLastSupportedFirmwareVersionConfigFileName();
	}

	/** {@inheritDoc} */
	@Override
	protected boolean isAuthenticated() throws BoxException {
		// Pure pass-through, so authentication checking is identical to the parent's.
		return super.isAuthenticated();
	}

	/** {@inheritDoc} */
	@Override
	protected void readInformations(ConfigurationProperties configurationProperties, List configPropertylst, boolean removeIfNotFound)
			throws BoxException {
		// Delegates the reading of configuration properties unchanged. The removeIfNotFound flag
		// is forwarded as given.
		super.readInformations(configurationProperties, configPropertylst, removeIfNotFound);
	}

	/** {@inheritDoc} */
	@Override
	public boolean updateInfo() throws BoxException {
		return super.updateInfo();
	}

	/** {@inheritDoc} */
	@Override
	public String getFirmwareVersion() throws BoxException {
		// Instance form of the firmware query: it reads the box address from the "IP" property and
		// passes it to the static helper above. A missing IP property therefore reaches the
		// parent's lookup as whatever getActualProperty returns.
		return getFirmwareVersion(this.getActualProperty("IP"));
	}

	/**
	 * Helper
	 * 
	 * @param ip
	 * @return true if the box at this address is such a Livebox
	 * @throws BoxException
	 */
	public static boolean isASuchLivebox(String ip) throws BoxException {
		// Detection goes entirely through the parent, so any box the parent recognises is also
		// accepted when this class is asked.
		return SagemLiveBoxV2Step2bis.isASuchLivebox(ip);
	}

	/**
	 * Helper
	 * 
	 * @param ip
	 * @param login
	 * @param password
	 * @return authentication result
	 * @throws BoxException
	 */
	public static boolean checkAuthent(String ip, String login, String password) throws BoxException {
		// Login check with explicit credentials, done wholly by the parent's static method;
		// nothing is stored on this class.
		return SagemLiveBoxV2Step2bis.checkAuthent(ip, login, password);
	}

	/**
	 * Recuperation de parametres dans le code html de la page
	 * 
	 * @param page
	 */
	protected static void captureParameters(String page) {
		// Hides the parent's static captureParameters. Every call to captureParameters inside this
		// class (the POST responses and the goto...Page helpers) resolves to this method, which
		// forwards the page to the parent's version.
		SagemLiveBoxV2Step2bis.captureParameters(page);
	}

	/**
	 * redetecte la premiere page de login apres un reboot
	 * 
	 * @param oldFirstPage
	 * @param ip
	 * @return la premiere page
	 */
	protected static String firstPageAfterResetDetection(String oldFirstPage, String ip) {
		// Reset detection is the parent's. The old first page and the address are forwarded as
		// received.
		return SagemLiveBoxV2Step2bis.firstPageAfterResetDetection(oldFirstPage, ip);
	}

	/**
	 * Constructeur normal
	 * 
	 * @param ip
	 * @param login
	 * @param password
	 * @throws BoxException
	 */
	public SagemLiveBoxV2Step2bisSP(String ip, String login, String password) throws BoxException {
		// Passing null as the configuration file name leaves the choice of properties file to the
		// parent constructor, which in this class can call the guessConfigFileName override below.
		this(ip, login, password, null);
	}

	/**
	 * Constructeur
	 * 
	 * @param ip
	 * @param login
	 * @param password
	 * @param configFileName
	 *            propery file name if null guessed fron firmwareVersion
	 * @throws BoxException
	 */
	protected SagemLiveBoxV2Step2bisSP(String ip, String login, String password, String configFileName)
			throws BoxException {
		// All initialisation, including any network access the parent constructor performs,
		// happens in the parent; this class adds no instance fields of its own.
		super(ip, login, password, configFileName);
	}

	/***
	 * No static access for that class, thru ihherited method
	 * 
	 * @return fileName based on firmware
	 * @throws BoxException
	 */
	@Override
	protected String guessConfigFileName() throws BoxException {
		// Builds the name of the firmware-specific properties file and, as a side effect, sets the
		// inherited defaultPropFileName used when that file is unknown.
		String ConfigFileName = null;
		// Asks the box for its firmware through the static helper, using the "IP" property, so the
		// box must be reachable at this point.
		String firmwareVersion = SagemLiveBoxV2Step2bisSP.getFirmwareVersion(this
				.getActualProperty("IP"));
		// Example: a firmware string of 5.2 gives CONFIG_BOXES_DIRECTORY_NAME + separator +
		// "sagem_5.2.properties". The firmware text is inserted verbatim, so a null result
		// produces "sagem_null.properties".
		ConfigFileName = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME + File.separator + "sagem_" + firmwareVersion
				+ ".properties";
		// Si fichier inconnu : on prend celui par defaut
		defaultPropFileName = getLastSupportedFirmwareVersionConfigFileName();
		// The parent's last supported file takes priority; only a null from it selects this
		// class's own defaultConfigFileName.
		if (defaultPropFileName == null) {
			defaultPropFileName = defaultConfigFileName;
		}
		// The return value is the firmware-based name even when that file may not exist; the
		// fallback is carried separately in defaultPropFileName.
		return ConfigFileName;
	}

	/**
	 * Active le mode d'acces Internet
	 * 
	 * @param internetAccessMode
	 *            mode d'acces Internet
	 * @return resultat de l'operation
	 */
	public boolean setInternetAccessMode(String internetAccessMode) {
		return super.setInternetAccessMode(internetAccessMode);
	}

	/**
	 * Configure le username et le password ppp
	 * 
	 * @param login
	 * @param password
	 * @return resultat de l'operation
	 * @throws BoxException
	 */

	public boolean setInternetAccount(String login, String password) throws BoxException {
		return super.setInternetAccount(login, password);
	}

	/**
	 * Attend que l'acces Internet apparaisse
	 * 
	 * @param timeout
	 *            temps d'attente maximum
	 * @return etat de la connexion
	 * @throws BoxException
	 */
	public boolean waitForInternetConnection(int timeout) throws BoxException {
		return super.waitForInternetConnection(timeout);

	}

	/**
	 * Recuperation de parametres dans le code html de la page
	 * 
	 * @param page
	 */
	protected static void captureInternetParameters(String page) {
		// Static, so it works on the shared parameter set rather than on one box instance. It is
		// called by gotoInternetConfigPage after captureParameters.
		String regularExpression = null;
		String parameter_uppassword = null;
		String parameter_uppincode = null;
		String parameter_wanmode = null;
		String parameter_wantype = null;
		// Each pattern ties a hidden field to the element that follows it (here the uppincode
		// input, separated by \p{Space}*), so the value is taken only when the page keeps that
		// exact order and markup.
		regularExpression = ".*<input type=\"hidden\" name=\"uppassword\" value=\"(.*)\">\\p{Space}*<input type=\"hidden\" name=\"uppincode\".*";
		parameter_uppassword = RegExpUtils.extract(regularExpression, page, 1);
		regularExpression = ".*<input type=\"hidden\" name=\"uppincode\" value=\"(.*)\">\\p{Space}*<table class=\"main\">.*";
		parameter_uppincode = RegExpUtils.extract(regularExpression, page, 1);
		// Only a checked wanmode radio with value 0 or 1 matches; a page with neither checked
		// leaves parameter_wanmode null.
		regularExpression = ".*<input type=\"radio\" name=\"wanmode\" value=\"(0|1)\" onchange=\"UpdateForm2\\(\\)\" onclick=\"UpdateForm2\\(\\)\" checked></td>.*";
		parameter_wanmode = RegExpUtils.extract(regularExpression, page, 1);
		// Captures the selected option value (1 or 2) only when its label is PPPoE. Any other
		// selected type leaves wantype unset by this method.
		regularExpression = ".*name=\"wantype\" size=\"1\" onChange=\"UpdateForm1\\(\\)\".*\\p{Space}*<option value=\"(1|2)\" selected>PPPoE</option>.*";
		parameter_wantype = RegExpUtils.extract(regularExpression, page, 1);

		// The Step2 capture runs between extraction and storing. Anything it puts under
		// uppassword, uppincode, wanmode or wantype is then overwritten below whenever this method
		// found a value for that key.
		SagemLiveBoxV2Step2.captureInternetParameters(page);

		// Keys are set only on a match. A missing field leaves the previous shared value in place
		// instead of clearing it, so a stale value from an earlier page can survive.
		if (parameter_uppassword != null) {
			getParameters().setProperty("uppassword", parameter_uppassword);
		}
		if (parameter_uppincode != null) {
			getParameters().setProperty("uppincode", parameter_uppincode);
		}
		if (parameter_wanmode != null) {
			getParameters().setProperty("wanmode", parameter_wanmode);
		}
		if (parameter_wantype != null) {
			getParameters().setProperty("wantype", parameter_wantype);
		}
	}

	/**
	 * Private overload of wait with two parameters that calls Object.wait() with no time limit. It
	 * returns only when the monitor is notified or the thread is interrupted, and an
	 * InterruptedException is printed rather than rethrown.
	 */
	@SuppressWarnings("unused")
	private void wait(int timeout, boolean j) {
		try {
			super.wait();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reinitialise la connexion WAN
	 * 
	 * @return etat de la connexion
	 */
	public boolean reInitializeConnection() {
		return super.reInitializeConnection();
	}

	/**
	 * Configure le username et le password ppp et attend se connecter
	 * 
	 * @param login
	 * @param password
	 * @param timeout
	 *            temps d'attente maximum
	 * @return etat de la connexion
	 * @throws BoxException
	 */
	public boolean setInternetAccountAndWaitForConnexion(String login, String password, int timeout) throws BoxException {
		// Reads the current internet form, copies its visible settings into a POST, adds the new
		// PPP login and password, then blocks in the parent's waitForInternetConnection until it
		// reports the connection state or the timeout ends.
		String parameter_uppassword = null;
		String parameter_uppincode = null;
		String parameter_wanmode = null;
		String parameter_wantype = null;
		String parameter_enabledhcpautodetect = null;
		String parameter_page = null;
		String parameter_sessionid = null;
		String parameter_action = null;
		// The session id comes from the shared parameter set, so a prior login must have stored
		// session_id; otherwise the URL carries "null".
		String cgiPage = "/index.cgi?page=internet&sessionid=" + getParameters().getProperty("session_id");
		String page = sendGETRequest("http://" + getActualProperty("IP") + cgiPage, null, false);

		String page_cgi = "/index.cgi";
		Map parameters = new HashMap();
		String regularExpression = null;

		// Only a purely numeric uppincode is accepted. An empty value or one with other characters
		// gives no match, and the key is then left out of the form.
		regularExpression = ".*<input type\\=\"hidden\" name\\=\"uppincode\" value\\=\"([0-9]+)\">.*";
		parameter_uppincode = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_uppincode != null) {
			parameters.put("uppincode", parameter_uppincode);
		}
		// The PIN code itself is not written to the log
		logger.info("uppincode = " + (parameter_uppincode != null ? "****" : null));

		// uppassword is always posted as "1" regardless of the page, unlike setEnabledHSDPA, which
		// posts the captured value.
		parameter_uppassword = "1";
		parameters.put("uppassword", parameter_uppassword);
		logger.info("uppassword = " + parameter_uppassword);

		// Exactly one digit is captured from the checked wanmode radio, e.g. value="1" gives "1";
		// a two-digit value does not match.
		regularExpression = ".*<input type\\=\"radio\" name\\=\"wanmode\" value\\=\"([0-9]{1})\" onchange\\=\"UpdateForm2\\(\\)\" onclick\\=\"UpdateForm2\\(\\)\" checked>.*";
		parameter_wanmode = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_wanmode != null) {
			parameters.put("wanmode", parameter_wanmode);
		}
		logger.info("wanmode = " + parameter_wanmode);

		// The capture group can only be the literal word checked. The key is therefore sent as "1"
		// when the box is ticked and is not sent at all when it is not; the "0" branch cannot be
		// reached.
		regularExpression = ".*<input type\\=\"checkbox\" name\\=\"enabledhcpautodetect\" value\\=\"1\" onchange\\=\"UpdateForm3\\(\\)\" onclick\\=\"UpdateForm3\\(\\)\" title\\=\".*?\" (checked)>.*";
		parameter_enabledhcpautodetect = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_enabledhcpautodetect != null) {
			parameters.put("enabledhcpautodetect", "checked".equals(parameter_enabledhcpautodetect) ? "1" : "0");
		}
		logger.info("enabledhcpautodetect = " + parameter_enabledhcpautodetect);

		// The lazy .*? stops at the first selected option after the wantype select, e.g. <option
		// value="2" selected> gives "2".
		regularExpression = ".*select name\\=\"wantype\".*?<option value\\=\"([0-9]+)\" selected>.*";
		parameter_wantype = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_wantype != null) {
			parameters.put("wantype", parameter_wantype);
		}
		logger.info("wantype = " + parameter_wantype);

		// These three header fields identify the form to /index.cgi; they are set on every call
		// whatever the page contained.
		parameter_page = "internet";
		parameters.put("page", parameter_page);
		parameter_sessionid = this.getParameters().getProperty("session_id");
		parameters.put("sessionid", parameter_sessionid);
		parameter_action = "submit";
		parameters.put("action", parameter_action);

		// HashMap accepts null values, so a null login or password is placed in the map as is.
		parameters.put("username", login);
		parameters.put("password", password);

		String url = "http://" + getActualProperty("IP") + page_cgi;

		// The response page is parsed with captureParameters so that values such as a renewed
		// session id are stored before the wait begins.
		captureParameters(httpClient.sendPOSTRequest(url, parameters));

		// Calls the parent's wait directly, so an override of waitForInternetConnection in a
		// subclass of this class is not used here.
		return super.waitForInternetConnection(timeout);
	}

	/**
	 * Active/desactive le serveur DHCP (ne fait que changer la configuration)
	 * 
	 * @param dhcpEnabled
	 * @return resultat de l'operation
	 * @throws BoxException
	 */
	public boolean setEnabledDHCPServer(boolean dhcpEnabled) throws BoxException {
		// Delegates to the parent; per its comment this only changes the configuration.
		return super.setEnabledDHCPServer(dhcpEnabled);
	}

	/**
	 * Recuperation des parametre du dhcp
	 * 
	 * @param page
	 */
	private static void captureDHCPParameters(String page) {
		// Fills the shared parameter set from the DHCP page. Two storing rules apply: the frm_dhcp
		// checkbox is removed when not checked, so a stale "1" cannot survive, while every other
		// field is only overwritten when found and keeps its previous value otherwise.
		String regularExpression = null;
		String parameter_frm_dhcp_watermark = null;
		String parameter_frm_dhcp = null;
		String parameter_frm_ip0 = null;
		String parameter_frm_ip1 = null;
		String parameter_frm_ip2 = null;
		String parameter_frm_ip3 = null;
		String parameter_pref_conn_set_dhcp_netmask0 = null;
		String parameter_pref_conn_set_dhcp_netmask1 = null;
		String parameter_pref_conn_set_dhcp_netmask2 = null;
		String parameter_pref_conn_set_dhcp_netmask3 = null;
		String parameter_pref_conn_set_start_ip0 = null;
		String parameter_pref_conn_set_start_ip1 = null;
		String parameter_pref_conn_set_start_ip2 = null;
		String parameter_pref_conn_set_start_ip3 = null;
		String parameter_pref_conn_set_end_ip0 = null;
		String parameter_pref_conn_set_end_ip1 = null;
		String parameter_pref_conn_set_end_ip2 = null;
		String parameter_pref_conn_set_end_ip3 = null;
		String parameter_entree = null;
		String parameter_modify_row = null;
		String parameter_erase_row = null;
		String parameter_show_add_line = null;
		String parameter_all_checkbox_select_watermark = null;
		String parameter_device_selected = null;
		String parameter_static_frm_ip0 = null;
		String parameter_static_frm_ip1 = null;
		String parameter_static_frm_ip2 = null;
		String parameter_static_frm_ip3 = null;

		// mark
		regularExpression = ".*name=\"frm_dhcp_watermark\" value=\"([0-9]+)\".*";
		// Watermark values must be one or more digits; an empty value does not match.
		parameter_frm_dhcp_watermark = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_frm_dhcp_watermark != null) {
			getParameters().setProperty("frm_dhcp_watermark", parameter_frm_dhcp_watermark);
		}

		// Requires checked to appear after the frm_dhcp input and before the "Activation du
		// serveur DHCP" label text. A page with different wording or order reads as not checked.
		regularExpression = ".*name=\"frm_dhcp\" value *=\"1\".*?(checked).*?Activation du serveur DHCP.*";
		parameter_frm_dhcp = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_frm_dhcp != null) {
			// The stored value is the constant "1", not the captured word.
			getParameters().setProperty("frm_dhcp", "1");
		} else {
			getParameters().remove("frm_dhcp");
		}

		// Membre 0 du champs d'IP
		regularExpression = ".*name=\"frm_ip0\" value=\"(\\p{Graph}*)\".*";
		parameter_frm_ip0 = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_frm_ip0 != null) {
			getParameters().setProperty("frm_ip0", parameter_frm_ip0);
		}

		// Membre 1 du champs d'IP
		regularExpression = ".*name=\"frm_ip1\" value=\"(\\p{Graph}*)\".*";
		parameter_frm_ip1 = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_frm_ip1 != null) {
			getParameters().setProperty("frm_ip1", parameter_frm_ip1);
		}

		// Membre 2 du champs d'IP
		regularExpression = ".*name=\"frm_ip2\" value=\"(\\p{Graph}*)\".*";
		parameter_frm_ip2 = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_frm_ip2 != null) {
			getParameters().setProperty("frm_ip2", parameter_frm_ip2);
		}

		// Membre 3 du champs d'IP
		regularExpression = ".*name=\"frm_ip3\" value=\"(\\p{Graph}*)\".*";
		parameter_frm_ip3 = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_frm_ip3 != null) {
			getParameters().setProperty("frm_ip3", parameter_frm_ip3);
		}

		// pref_conn_set_dhcp_netmask0
		regularExpression = ".*name=\"pref_conn_set_dhcp_netmask0\" value=\"(\\p{Graph}*)\".*";
		parameter_pref_conn_set_dhcp_netmask0 = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_pref_conn_set_dhcp_netmask0 != null) {
			getParameters().setProperty("pref_conn_set_dhcp_netmask0", parameter_pref_conn_set_dhcp_netmask0);
		}

		// pref_conn_set_dhcp_netmask1
		regularExpression = ".*name=\"pref_conn_set_dhcp_netmask1\" value=\"(\\p{Graph}*)\".*";
		parameter_pref_conn_set_dhcp_netmask1 = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_pref_conn_set_dhcp_netmask1 != null) {
			getParameters().setProperty("pref_conn_set_dhcp_netmask1", parameter_pref_conn_set_dhcp_netmask1);
		}

		// parameter_pref_conn_set_dhcp_netmask2
		regularExpression = ".*name=\"pref_conn_set_dhcp_netmask2\" value=\"(\\p{Graph}*)\".*";
		parameter_pref_conn_set_dhcp_netmask2 = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_pref_conn_set_dhcp_netmask2 != null) {
			getParameters().setProperty("pref_conn_set_dhcp_netmask2", parameter_pref_conn_set_dhcp_netmask2);
		}

		// pref_conn_set_dhcp_netmask3
		regularExpression = ".*name=\"pref_conn_set_dhcp_netmask3\" value=\"(\\p{Graph}*)\".*";
		parameter_pref_conn_set_dhcp_netmask3 = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_pref_conn_set_dhcp_netmask3 != null) {
			getParameters().setProperty("pref_conn_set_dhcp_netmask3", parameter_pref_conn_set_dhcp_netmask3);
		}

		// pref_conn_set_start_ip0
		regularExpression = ".*name=\"pref_conn_set_start_ip0\" value=\"(\\p{Graph}*)\".*";
		parameter_pref_conn_set_start_ip0 = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_pref_conn_set_start_ip0 != null) {
			getParameters().setProperty("pref_conn_set_start_ip0", parameter_pref_conn_set_start_ip0);
		}

		// parameter_pref_conn_set_start_ip1
		regularExpression = ".*name=\"pref_conn_set_start_ip1\" value=\"(\\p{Graph}*)\".*";
		parameter_pref_conn_set_start_ip1 = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_pref_conn_set_start_ip1 != null) {
			getParameters().setProperty("pref_conn_set_start_ip1", parameter_pref_conn_set_start_ip1);
		}

		// pref_conn_set_start_ip2
		regularExpression = ".*name=\"pref_conn_set_start_ip2\" value=\"(\\p{Graph}*)\".*";
		parameter_pref_conn_set_start_ip2 = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_pref_conn_set_start_ip2 != null) {
			getParameters().setProperty("pref_conn_set_start_ip2", parameter_pref_conn_set_start_ip2);
		}

		// pref_conn_set_start_ip3
		regularExpression = ".*name=\"pref_conn_set_start_ip3\" value=\"(\\p{Graph}*)\".*";
		parameter_pref_conn_set_start_ip3 = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_pref_conn_set_start_ip3 != null) {
			getParameters().setProperty("pref_conn_set_start_ip3", parameter_pref_conn_set_start_ip3);
		}

		// parameter_pref_conn_set_end_ip0
		regularExpression = ".*name=\"pref_conn_set_end_ip0\" value=\"(\\p{Graph}*)\".*";
		parameter_pref_conn_set_end_ip0 = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_pref_conn_set_end_ip0 != null) {
			getParameters().setProperty("pref_conn_set_end_ip0", parameter_pref_conn_set_end_ip0);
		}

		// pref_conn_set_end_ip1
		regularExpression = ".*name=\"pref_conn_set_end_ip1\" value=\"(\\p{Graph}*)\".*";
		parameter_pref_conn_set_end_ip1 = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_pref_conn_set_end_ip1 != null) {
			getParameters().setProperty("pref_conn_set_end_ip1", parameter_pref_conn_set_end_ip1);
		}

		// pref_conn_set_end_ip2
		regularExpression = ".*name=\"pref_conn_set_end_ip2\" value=\"(\\p{Graph}*)\".*";
		parameter_pref_conn_set_end_ip2 = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_pref_conn_set_end_ip2 != null) {
			getParameters().setProperty("pref_conn_set_end_ip2", parameter_pref_conn_set_end_ip2);
		}

		// pref_conn_set_end_ip3
		regularExpression = ".*name=\"pref_conn_set_end_ip3\" value=\"(\\p{Graph}*)\".*";
		parameter_pref_conn_set_end_ip3 = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_pref_conn_set_end_ip3 != null) {
			getParameters().setProperty("pref_conn_set_end_ip3", parameter_pref_conn_set_end_ip3);
		}

		// entree
		regularExpression = ".*name=\"entree\" value=\"([0-9]*)\".*";
		parameter_entree = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_entree != null) {
			getParameters().setProperty("entree", parameter_entree);
		}

		// modify_row
		regularExpression = ".*name=\"modify_row\" value=\"([0-9]+)\".*";
		parameter_modify_row = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_modify_row != null) {
			getParameters().setProperty("modify_row", parameter_modify_row);
		}

		// erase_row
		regularExpression = ".*name=\"erase_row\" value=\"([0-9]*)\".*";
		parameter_erase_row = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_erase_row != null) {
			getParameters().setProperty("erase_row", parameter_erase_row);
		}

		// show_add_line
		regularExpression = ".*name=\"show_add_line\" value=\"([0-9]*)\".*";
		parameter_show_add_line = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_show_add_line != null) {
			getParameters().setProperty("show_add_line", parameter_show_add_line);
		}

		// all_checkbox_select_watermark
		regularExpression = ".*name=\"all_checkbox_select_watermark\" value=\"([0-9]+)\".*";
		parameter_all_checkbox_select_watermark = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_all_checkbox_select_watermark != null) {
			getParameters().setProperty("all_checkbox_select_watermark", parameter_all_checkbox_select_watermark);
		}

		// device_selected
		regularExpression = ".*name=\"device_selected\".*?><OPTION.*? selected value=\"([0-9]+)\".*";
		parameter_device_selected = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_device_selected != null) {
			getParameters().setProperty("device_selected", parameter_device_selected);
		}

		// static_frm_ip0
		regularExpression = ".*name=\"static_frm_ip0\" value=\"(\\p{Graph}*)\".*";
		parameter_static_frm_ip0 = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_static_frm_ip0 != null) {
			getParameters().setProperty("static_frm_ip0", parameter_static_frm_ip0);
		}

		// static_frm_ip1
		regularExpression = ".*name=\"static_frm_ip1\" value=\"(\\p{Graph}*)\".*";
		parameter_static_frm_ip1 = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_static_frm_ip1 != null) {
			getParameters().setProperty("static_frm_ip1", parameter_static_frm_ip1);
		}

		// static_frm_ip2
		regularExpression = ".*name=\"static_frm_ip2\" value=\"(\\p{Graph}*)\".*";
		parameter_static_frm_ip2 = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_static_frm_ip2 != null) {
			getParameters().setProperty("static_frm_ip2", parameter_static_frm_ip2);
		}

		// static_frm_ip3
		regularExpression = ".*name=\"static_frm_ip3\" value=\"(\\p{Graph}*)\".*";
		parameter_static_frm_ip3 = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_static_frm_ip3 != null) {
			getParameters().setProperty("static_frm_ip3", parameter_static_frm_ip3);
		}
	}

	/**
	 * Active/desactive la tv sur la box. (ne fait que changer la configuration).
	 * 
	 * @param tvEnabled
	 * @return resultat de l'operation
	 * @throws BoxException
	 */
	public boolean setEnabledTV(boolean tvEnabled) throws BoxException {
		// Delegates to the parent; per its comment this only changes the configuration.
		return super.setEnabledTV(tvEnabled);
	}

	/**
	 * Active/desactive le WiFi (ne fait que changer la configuration)
	 * 
	 * @param wiFiEnabled
	 * @return resultat de l'operation
	 * @throws BoxException
	 */
	public boolean setEnabledWifi(boolean wiFiEnabled) throws BoxException {
		// Same delegation pattern as the TV and DHCP setters.
		return super.setEnabledWifi(wiFiEnabled);
	}

	public boolean setEnabledWifiMACFilter(int wiFiMACFilter) throws BoxException {
		// The MAC filter mode is passed as an integer exactly as received; no range check is done
		// here.
		return super.setEnabledWifiMACFilter(wiFiMACFilter);
	}

	/**
	 * Ajuste les divers paramètres du wifi
	 * 
	 * @param ssid
	 * @param channel
	 * @param wep
	 * @param standardg
	 * @param authmode
	 * @param wpa
	 * @param watermark
	 * @param mac
	 * @param pincode
	 * @param easypairing
	 * @return resultat de l'operation
	 * @throws BoxException
	 */
	public boolean setWiFiParameters(String ssid, String channel, String wep, String standardg, String authmode,
			String wpa, String watermark, String mac, String pincode, String easypairing) throws BoxException {
		// String-typed variant, forwarded argument for argument in the same order.
		return super.setWiFiParameters(ssid, channel, wep, standardg, authmode, wpa, watermark, mac, pincode, easypairing);
	}

	/**
	 * Ajuste les divers paramètres du wifi
	 * 
	 * @param ssid
	 * @param channel
	 * @param wep
	 * @param standardg
	 * @param authmode
	 * @param mac
	 * @param easypairing
	 * @param pincode
	 * @param ssidBroadcast
	 * @return resultat de l'operation
	 * @throws BoxException
	 */
	public boolean setWifiParameters(String ssid, int channel, String wep, int standardg, int authmode, int mac,
			boolean easypairing, String pincode, boolean ssidBroadcast) throws BoxException {
		// Typed variant; channel, standard, authentication mode and MAC mode travel as integers
		// and the rest as strings or booleans, all unchanged.
		return super.setWifiParameters(ssid, channel, wep, standardg, authmode, mac, easypairing, pincode, ssidBroadcast);

	}

	protected boolean setWifiParameters_impl(String ssid, int channel, String wep, int standardg, int authmode, int wpa,
			int watermark, String mac, boolean easypairing, boolean ssidBroadcast) throws BoxException {
		// Protected worker behind the public setters; overriding it here only forwards to the
		// parent's implementation.
		return super.setWifiParameters_impl(ssid, channel, wep, standardg, authmode, wpa, watermark, mac, easypairing,
				ssidBroadcast);
	}

	/**
	 * ajout d'une adresse MAC
	 * 
	 * @param mac
	 *            adresse MAC
	 * @return resultat de l'operation
	 * @throws BoxException
	 */
	public boolean addMACAddress(String mac) throws BoxException {

		// Adds one address through the parent; duplicate handling, if any, belongs to the parent.
		return super.addMACAddress(mac);
	}

	/**
	 * suppression d'une adresse MAC dans la liste blanche
	 * 
	 * @param mac
	 *            adresse MAC
	 * @return resultat de l'operation
	 * @throws BoxException
	 */
	public boolean removeMACAddress(String mac) throws BoxException {
		// Removal is the parent's, so its result reflects the parent's check of the page.
		return super.removeMACAddress(mac);
	}

	private boolean addMacAddresses(String mac) throws BoxException {
		// Private single-address wrapper around the parent's addMACAddress; despite the plural
		// name it takes one string.
		return super.addMACAddress(mac);
	}

	/**
	 * Recuperation de parametre de la page wifi
	 * 
	 * @param page
	 */
	private static void captureWifiParameters(String page) {
		// Fills the shared parameter set from the WiFi page. Checkbox flags and secrets (WPS pin,
		// WPA passphrase, WEP key) are removed when not found, while watermarks, SSID, mode,
		// channel, security type and MAC mode keep their old values when not found.
		String regularExpression = null;
		String parameter_lb_wl_actif_wifi_watermark = null;
		String parameter_lb_wl_actif_wifi = null;
		String parameter_pref_conn_set_ssid = null;
		String parameter_pref_conn_set_wl_dot11_mode = null;
		String parameter_pref_conn_set_channel = null;
		String parameter_lb_wl_security_type = null;
		String parameter_lb_wl_wpa_passphrase = null;
		String parameter_lb_wl_wep_key = null;
		String parameter_pref_conn_set_wl_macmode = null;
		String parameter_frm_easypairing = null;
		String parameter_lb_wl_wps_pincode = null;
		String parameter_frm_easypairing_watermark = null;

		regularExpression = ".*name=\"lb_wl_actif_wifi_watermark\" value=\"([0-9]+)\".*";
		parameter_lb_wl_actif_wifi_watermark = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_lb_wl_actif_wifi_watermark != null) {
			getParameters().setProperty("lb_wl_actif_wifi_watermark", parameter_lb_wl_actif_wifi_watermark);
		}

		// The checked mark must lie between the checkbox_wireless input and the "Activation du
		// WiFi" label. Otherwise lb_wl_actif_wifi is removed, which reads as WiFi disabled.
		regularExpression = ".*name=\"lb_wl_actif_wifi\" id=\"checkbox_wireless\" value=\"1\".*?(checked).*?Activation du WiFi.*";
		parameter_lb_wl_actif_wifi = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_lb_wl_actif_wifi != null) {
			getParameters().setProperty("lb_wl_actif_wifi", "1");
		} else {
			getParameters().remove("lb_wl_actif_wifi");
		}

		// \p{Graph} excludes spaces, so an SSID containing a space does not match, and the
		// previous stored SSID is kept.
		regularExpression = ".*name=\"pref_conn_set_ssid\" value=\"(\\p{Graph}*)\".*";
		parameter_pref_conn_set_ssid = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_pref_conn_set_ssid != null) {
			getParameters().setProperty("pref_conn_set_ssid", parameter_pref_conn_set_ssid);
		}

		// Standard 802.11 (mixte g/b/...)
		regularExpression = ".*name=\"pref_conn_set_wl_dot11_mode\" value=\"([0-9]+)\".*";
		parameter_pref_conn_set_wl_dot11_mode = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_pref_conn_set_wl_dot11_mode != null) {
			getParameters().setProperty("pref_conn_set_wl_dot11_mode", parameter_pref_conn_set_wl_dot11_mode);
		}

		// Canal Wifi
		regularExpression = ".*name=\"pref_conn_set_channel\"><OPTION.*? selected value=\"([0-9]+)\".*";
		parameter_pref_conn_set_channel = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_pref_conn_set_channel != null) {
			getParameters().setProperty("pref_conn_set_channel", parameter_pref_conn_set_channel);
		}

		regularExpression = ".*name=\"lb_wl_security_type\".*? selected value=\"([0-9]+)\".*";
		parameter_lb_wl_security_type = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_lb_wl_security_type != null) {
			getParameters().setProperty("lb_wl_security_type", parameter_lb_wl_security_type);
		}

		// Here checked must follow the value attribute after a single space; any other attribute
		// order reads as unchecked and removes the key.
		regularExpression = ".*name=\"frm_easypairing\" id=\"checkbox_easypairing\" value=\"1\" (checked).*";
		parameter_frm_easypairing = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_frm_easypairing != null) {
			getParameters().setProperty("frm_easypairing", "1");
		} else {
			getParameters().remove("frm_easypairing");
		}

		// Only hexadecimal characters are accepted, so a decimal pin such as 12345670 matches,
		// while a value with other characters removes the key.
		regularExpression = ".*name=\"lb_wl_wps_pincode\" value=\"([0-9a-fA-F]+)\".*";
		parameter_lb_wl_wps_pincode = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_lb_wl_wps_pincode != null) {
			getParameters().setProperty("lb_wl_wps_pincode", parameter_lb_wl_wps_pincode);
		} else {
			getParameters().remove("lb_wl_wps_pincode");
		}

		regularExpression = ".*name=\"frm_easypairing_watermark\" value=\"([0-9]+)\".*";
		parameter_frm_easypairing_watermark = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_frm_easypairing_watermark != null) {
			getParameters().setProperty("frm_easypairing_watermark", parameter_frm_easypairing_watermark);
		}

		regularExpression = ".*name=\"pref_conn_set_wl_macmode\"><OPTION.*? selected value=\"([0-9]+)\".*";
		parameter_pref_conn_set_wl_macmode = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_pref_conn_set_wl_macmode != null) {
			getParameters().setProperty("pref_conn_set_wl_macmode", parameter_pref_conn_set_wl_macmode);
		}

		// The passphrase pattern is hexadecimal only. A passphrase with letters beyond f, or with
		// punctuation, does not match, and lb_wl_wpa_passphrase is then removed rather than kept.
		regularExpression = ".*name=\"lb_wl_wpa_passphrase\" value=\"([0-9a-fA-F]+)\".*";
		parameter_lb_wl_wpa_passphrase = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_lb_wl_wpa_passphrase != null) {
			getParameters().setProperty("lb_wl_wpa_passphrase", parameter_lb_wl_wpa_passphrase);
		} else {
			getParameters().remove("lb_wl_wpa_passphrase");
		}

		// The WEP key follows the same hex-only rule and is likewise removed when it does not
		// match.
		regularExpression = ".*name=\"lb_wl_wep_key\" value=\"([0-9a-fA-F]+)\".*";
		parameter_lb_wl_wep_key = RegExpUtils.extract(regularExpression, page, 1);
		if (parameter_lb_wl_wep_key != null) {
			getParameters().setProperty("lb_wl_wep_key", parameter_lb_wl_wep_key);
		} else {
			getParameters().remove("lb_wl_wep_key");
		}

	}

	/**
	 * Active/desactive le forwading de la tv sur la box. (ne fait que changer la configuration).
	 * 
	 * @param tvForwardingMode
	 * @return resultat de l'operation
	 * @throws BoxException
	 */
	public boolean setEnabledTVForwardingMode(int tvForwardingMode) throws BoxException {
		// The forwarding mode integer goes to the parent unchecked.
		return super.setEnabledTVForwardingMode(tvForwardingMode);
	}

	/**
	 * Remise a zero complet de la box
	 * 
	 * @return resultat de l'operation
	 * @throws BoxException
	 */
	public boolean reset() throws BoxException {
		// Full reset is performed by the parent. Afterwards the login page may differ, which
		// firstPageAfterResetDetection handles.
		return super.reset();
	}

	/**
	 * Test Audio FXS
	 * 
	 * @return resultat du test
	 * @throws BoxException
	 */
	public boolean runPOTSAudioTest() throws BoxException {
		// Delegates the phone-line audio test to the parent and returns its result.
		return super.runPOTSAudioTest();
	}

	/**
	 * 
	 * Mets un numero de telephone en sonnerie
	 * 
	 * @return resultat du test
	 * @throws BoxException
	 */
	public boolean runPhoneRingingTest() throws BoxException {
		// Ringing test delegated in the same way.
		return super.runPhoneRingingTest();
	}

	/**
	 * Recuperation des parametres dans la page de config du wan
	 * 
	 * @return la page
	 * @throws BoxException
	 */
	private String gotoInternetConfigPage() throws BoxException {
		// GETs the internet page with the stored session id and runs both captures on it, general
		// parameters first and internet parameters second, so that the four WAN keys are current
		// before setEnabledHSDPA reads them.
		String cgiPage = "/index.cgi?page=internet&sessionid=" + this.getParameters().getProperty("session_id");
		String page = sendGETRequest("http://" + getActualProperty("IP") + cgiPage, null, false);
		captureParameters(page);
		captureInternetParameters(page);
		return page;
	}

	/**
	 * Recuperation des parametres dans la page de config du HSDPA
	 * 
	 * @return la page
	 * @throws BoxException
	 */
	private String gotoHSDPAPinCodeSettingPage() throws BoxException {
		// Same GET pattern for the pinadmin page, but only the general captureParameters runs on
		// it.
		String cgiPage = "/index.cgi?page=pinadmin&sessionid=" + this.getParameters().getProperty("session_id");
		String page = sendGETRequest("http://" + getActualProperty("IP") + cgiPage, null, false);
		captureParameters(page);
		return page;
	}

	/**
	 * Redemarrage de la livebox
	 * 
	 * @return resultat de l'operation
	 * @throws BoxException
	 */
	public boolean reboot() throws BoxException {
		// Reboot is delegated; the shared parameter set is not cleared here.
		return super.reboot();
	}

	/**
	 * deconnecte l'UI
	 * 
	 * @throws BoxException
	 */
	public void disconnect() throws BoxException {
		// Logout is delegated; the session_id in the shared set is not touched by this class.
		super.disconnect();
	}

	/**
	 * Changement du code Pin pour le HSDPA
	 * 
	 * @param initialPinCode
	 * @param newPinCode
	 * @return false if error is detected
	 * @throws BoxException
	 */
	public boolean changeHSDPAPinCode(String initialPinCode, String newPinCode) throws BoxException {

		// true means the POST completed without a NullPointerException, not that the box accepted
		// the pin; the response is only passed to captureParameters.
		boolean result = false;
		// Forcage de restauration des parametres de la page
		gotoHSDPAPinCodeSettingPage();

		try {

			String page_cgi = "/index.cgi";
			Map parameters = new HashMap();

			String parameter_page = null;
			String parameter_sessionid = null;
			String parameter_action = null;
			String parameter_currpincode = null;
			String parameter_currpincode1 = null;
			String parameter_currpincode2 = null;

			// Header
			parameter_page = "pinadmin";
			parameters.put("page", parameter_page);
			parameter_action = "submit";
			parameters.put("action", parameter_action);
			parameter_sessionid = this.getParameters().getProperty("session_id");
			parameters.put("sessionid", parameter_sessionid);

			// Action
			parameter_currpincode = initialPinCode;
			parameters.put("currpincode", parameter_currpincode);
			// The new pin is sent in both currpincode1 and currpincode2, so the box receives
			// matching entry and confirmation fields; the current pin goes in currpincode.
			parameter_currpincode2 = newPinCode;
			parameters.put("currpincode2", parameter_currpincode2);
			parameter_currpincode1 = newPinCode;
			parameters.put("currpincode1", parameter_currpincode1);

			String url = "http://" + getActualProperty("IP") + page_cgi;

			captureParameters(httpClient.sendPOSTRequest(url, parameters));

			result = true;

		} catch (NullPointerException e) {
			result = false;
		}

		return result;
	}

	/**
	 * Active/desactive le secours 3G (HSDPA)
	 * 
	 * @param enabled
	 * @return true, false en cas d'erreur
	 * @throws BoxException
	 */
	public boolean setEnabledHSDPA(boolean enabled) throws BoxException {
		// Declarations
		boolean result = false;
		// Forcage de restauration des parametres de la page
		gotoInternetConfigPage();

		try {
			String page_cgi = "/index.cgi";
			Map parameters = new HashMap();

			String parameter_page = null;
			String parameter_sessionid = null;
			String parameter_action = null;
			String parameter_uppassword = null;
			String parameter_uppincode = null;
			String parameter_wanmode = null;
			String parameter_wantype = null;
			String parameter_enablebackup3g = null;

			// Header
			parameter_page = "internet";
			parameters.put("page", parameter_page);
			parameter_action = "submit";
			parameters.put("action", parameter_action);
			parameter_sessionid = this.getParameters().getProperty("session_id");
			parameters.put("sessionid", parameter_sessionid);

			// Parametres
			// -> uppassword
			parameter_uppassword = this.getParameters().getProperty("uppassword");
			parameters.put("uppassword", parameter_uppassword);
			// -> uppincode
			parameter_uppincode = this.getParameters().getProperty("uppincode");
			parameters.put("uppincode", parameter_uppincode);
			// -> wanmode
			parameter_wanmode = this.getParameters().getProperty("wanmode");
			parameters.put("wanmode", parameter_wanmode);
			// -> wantype
			parameter_wantype = this.getParameters().getProperty("wantype");
			parameters.put("wantype", parameter_wantype);
			// -> enablebackup3g
			parameter_enablebackup3g = enabled ? "1" : "0";
			parameters.put("enablebackup3g", parameter_enablebackup3g);
			logger.info("enablebackup3g = " + parameter_enablebackup3g);

			String url = "http://" + getActualProperty("IP") + page_cgi;

			captureParameters(httpClient.sendPOSTRequest(url, parameters));

			// As in changeHSDPAPinCode, true only means no NullPointerException occurred while
			// building and sending the request.
			result = true;

		} catch (NullPointerException e) {
			result = false;
		}

		return result;
	}

	public boolean unmountUSBDevice(String path) {
		// Unmounting is delegated; this method declares no BoxException, matching the parent
		// signature it calls.
		return super.unmountUSBDevice(path);
	}

	public boolean clearAllDisconnectedUSBDevice() {
		// Clearing disconnected USB entries is handled entirely by the parent.
		return super.clearAllDisconnectedUSBDevice();
	}

	public boolean setEnabledWifiSSIDBroadcast(boolean enabled) throws BoxException {
		// SSID broadcast is toggled by the parent; the WiFi keys captured above are not refreshed
		// here.
		return super.setEnabledWifiSSIDBroadcast(enabled);
	}

	public boolean setEnabledUPnPIGD(boolean enabled) throws BoxException {
		// UPnP IGD switch delegated to the parent, the last of the pass-through setters.
		return super.setEnabledUPnPIGD(enabled);
	}

}
