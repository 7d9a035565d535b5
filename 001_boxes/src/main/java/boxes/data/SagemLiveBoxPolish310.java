package boxes.data;

import boxes.BoxesPackage;
import boxes.data.exception.BadAuthenticationException;
import boxes.data.exception.BoxException;
import boxes.data.exception.UnreachableBoxException;
import boxes.data.proxyliveboxfactory.LiveBoxAllBUFactory;
import boxes.utils.Digester;
import boxes.utils.RegExpUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implémentation concrete de Box pour une Livebox ADSL Sagem polonaise
 */

public class SagemLiveBoxPolish310 extends SagemLiveBoxPolish39 {

	public static final String defaultConfigFileName = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME + File.separator + "sagem_2601F4.260214.properties";
	private static String kind = "Livebox Sagem";
	/**
	 * The key has the form "<class name>*MRADetectionPattern" in the generic Livebox properties.
	 * It is loaded once, when the class initialises.
	 */
	protected static final String MRADetectionPattern = getLiveboxGenericProperties().getProperty(SagemLiveBoxPolish310.class.getName() + "*" + "MRADetectionPattern");	
	private static Logger logger = Logger.getLogger(SagemLiveBoxPolish310.class.getName());

	/**
	 * Constructeur
	 * 
	 * @param pIP
	 *            l'adresse IP de la box
	 * @param pLogin
	 *            le login
	 * @param pPassword
	 *            le mot de passe
	 * @throws BoxException en cas d'echec d'acces a la box
	 */
	public SagemLiveBoxPolish310(String pIP, String pLogin, String pPassword) throws BoxException {
		// A null suffix is passed when no MRA suffix applies.
		this(pIP, pLogin, pPassword, null);
	}

	/**
	 * Constructeur
	 * 
	 * @param pIP
	 *            l'adresse IP de la box
	 * @param pLogin
	 *            le login
	 * @param pPassword
	 *            le mot de passe
	 * @param pMRASuffix
	 * 			  le suffixe à ajouter au nom de la MRA
	 * @throws BoxException en cas d'echec d'acces a la box
	 */
	protected SagemLiveBoxPolish310(String pIP, String pLogin, String pPassword, String pMRASuffix) throws BoxException {
		super(pIP, pLogin, pPassword, pMRASuffix);
		firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(
				SagemLiveBoxPolish310.class.getName() + "*" + "FirmwareUpdatePattern");
		// This is set after the super constructor, so it replaces any vendor value the parent set.
		properties.setProperty("IDVendorModem", "SAGEM");
	}

	/**
	 * After a factory reset the box first shows a page that needs one login submit before the
	 * normal pages. When FirstPageAfterResetPattern matches, this method posts that submit,
	 * reloads the root page and captures parameters from the reloaded page. Otherwise tDoc is
	 * returned unchanged.
	 */
	protected static String firstPageAfterResetDetection(String pIP, String tDoc){
		String tRes = tDoc;
		// The pattern is read under the SagemLiveBox310 key, not the Polish310 key.
		String FPAR = getLiveboxGenericProperties().getProperty(SagemLiveBox310.class.getName() + "*" + "FirstPageAfterResetPattern");
		if (RegExpUtils.matches(FPAR, tRes)){
			// Premiere page apres un reset : il faut se ré-aquitter aupres de la box.
			Map tmpParams = new HashMap();
			tmpParams.put("active_page", getParameters().getProperty("active_page"));
			tmpParams.put("session_id", getParameters().getProperty("session_id"));
			tmpParams.put("mimic_button_field", "submit_button_login_submit: ..");
			tmpParams.put("transaction_id", getParameters().getProperty("transaction_id"));
			tmpParams.put("lang", "1");
			String tURL = "http://" + pIP + getParameters().getProperty("f_action");
			httpClient.sendPOSTRequest(tURL, tmpParams);
			tRes = LiveBox.getDoc("http://" + pIP, 200, false);
			captureParameters(tRes);
		}
		return tRes;
	}
	
	/**
     * Determine si la box adsl a tester est une SAGEM Polonaise dont
     * le firmware est dans l'une des plages supportees.
     * 
     * @param pIP
     *            IP
     * @param pDire
     *            user
     * @param pPwd
     *            password
     * @return true si la box et bien une SAGEM Polonaise
     * @throws BoxException
     *             UnreachableBoxException or BadAuthenticationException
     */
	public static boolean isSagemLiveboxPolish310(String pIP, String pDire, String pPwd) throws BoxException {
		
		//pour forcer l'authent
		LiveBoxAllBUFactory.doBasicAuthentication(pDire, pPwd);
		
		boolean tRes = false;
		// firmwareUpdatePattern is shared static state. Each static entry point overwrites it, so
		// its value is whatever the last caller loaded.
		firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(
				SagemLiveBox310.class.getName() + "*" + "FirmwareUpdatePattern");
		
		//verifier que les controles sont possibles (mauvais login-mdp ou freeze complet)
		if(httpClient.pingHttpSpecificUrl("http://" + pIP + "/adslinfo.html")==HttpURLConnection.HTTP_UNAUTHORIZED){
			throw new BadAuthenticationException("Authentication failed (401). Check login and password: (" + pDire + "/****) is bad.");		
		}
		String tGetDoc = LiveBox.getDoc("http://" + pIP, 200, false);
		if (tGetDoc == null){
			throw new UnreachableBoxException("Unable to reach " + pIP);
		}
		
		//on recupere les variables obligatoires dans la page principale
		getParameters().clear();
		captureParameters(tGetDoc);
		SagemMRAUtility.MRADetectionTest(pIP, tGetDoc, SagemLiveBoxPolish310.MRADetectionPattern);			
		// The returned page is not used here. What matters is the side effect: after a reset page
		// it logs in again and captures fresh session parameters before the DeviceInfo request.
		SagemLiveBoxPolish310.firstPageAfterResetDetection(pIP,tGetDoc);
		
		//test necessaire pour la detection polonaise
		tGetDoc = LiveBox.getDoc("http://" + pIP + "/get?object=InternetGatewayDevice.DeviceInfo", 200, false);
		if ((tGetDoc != null) && !tGetDoc.equals("") && tGetDoc.indexOf("Sagem") > 0) {
			String fwVersion = getFirmwareVersion(pIP);
			
			// La partie apres le premier point est comparee aux plages supportees
			if (fwVersion != null && fwVersion.indexOf('.') > -1) {
				// Only the text after the first dot is matched against the ranges. For example
				// "AB.0402" gives "0402". A version with no dot is never accepted.
				String fwPart5V = fwVersion.substring(fwVersion.indexOf('.') + 1);
				String properties = getLiveboxGenericProperties().getProperty(SagemLiveBox310.class.getName() + "*"+ "FirmwareRanges");
				// FirmwareRanges must be present under the SagemLiveBox310 key. Entries are
				// separated by commas and must not contain spaces, because split does not trim.
				String[] fwRanges = properties.split(",");
				String[] fwRange = null;
				// The loop stops at the first matching range, so the order of the ranges does not
				// change the result.
				for(int i=0; (i<fwRanges.length && !tRes); i++){
					fwRange = fwRanges[i].split("-");
					// The comparison is on strings, not numbers, so bounds and version parts must
					// have the same width and padding. For example "0402" lies in "0300-0500", but
					// "10" sorts before "9". Each entry must have the form low-high, and both
					// bounds are inclusive.
					tRes = (fwPart5V.compareTo(fwRange[0]) >= 0 && fwPart5V.compareTo(fwRange[1]) <= 0);
				}
			}
		}
		return tRes;
	}
	
	/**
     * Teste si l'utilisateur existe en ce basant sur la version SAGEM-POLISH de BU
     * 
     * @param pIP
     *            IP
     * @param pDire
     *            user
     * @param pPwd
     *            password
     * @return true si le password donné correspond au compte sur cette box
     * @return false si le password donné ne correspond pas au compte sur cette box
     * @throws BoxException
     *             UnreachableBoxException or BadAuthenticationException
     */
	public static boolean checkAuthentPolish310(String pIP, String pDire, String pPwd)
			throws BoxException {
		
		firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(
				SagemLiveBox310.class.getName() + "*" + "FirmwareUpdatePattern");
		
		// Without credentials, no request is made. The answer is only whether a SID was captured
		// earlier.
		if (pDire == null || pPwd == null){
			return getParameters().getProperty("SID") != null;
		} 
		else {
			String SagemPass = LiveBox.getDoc("http://" + pIP, 200, true);
			getParameters().clear();
			captureParameters(SagemPass);
			SagemMRAUtility.MRADetectionTest(pIP, SagemPass, SagemLiveBoxPolish310.MRADetectionPattern);			
			SagemPass = firstPageAfterResetDetection(pIP,SagemPass);
			
			// construction du password
			String pwd_challenge = getParameters().getProperty("auth_key");
			// The password is hashed with the page's auth_key challenge as MD5(password +
			// auth_key). The plain password field below is sent empty, so only the hash leaves the
			// client.
			String pass_md5 = Digester.computeMD5(pPwd + pwd_challenge);
			
			Map tmpParams = new HashMap();
			tmpParams.put("active_page", getParameters().getProperty("active_page"));
			tmpParams.put("session_id", getParameters().getProperty("session_id"));
			tmpParams.put("prev_page", getParameters().getProperty("prev_page"));
			tmpParams.put("page_title", getParameters().getProperty("page_title"));
			tmpParams.put("nav_stack_0", getParameters().getProperty("nav_stack_0"));
			tmpParams.put("mimic_button_field", "submit_button_login_submit: ..");
			tmpParams.put("button_value", "");
			tmpParams.put("transaction_id", getParameters().getProperty("transaction_id"));
			tmpParams.put("lang", "1");
			tmpParams.put("user_name", pDire);
			// The plain password field name carries the session id. For example, session_id "42"
			// gives "password_42".
			tmpParams.put("password_" + getParameters().getProperty("session_id"), "");
			tmpParams.put("md5_pass", pass_md5);

			String t_auth_key = getParameters().getProperty("auth_key");
			if(t_auth_key == null){
			       if (SagemPass == null){
			           throw new UnreachableBoxException("Unable to reach " + pIP);
			       }
			       int index = SagemPass.indexOf("name=\"auth_key\"");
			        int len = SagemPass.length();
			        int beginIndex = Math.max(0, index - 15);
			        int endIndex = Math.min(len, index + 15);
			}
			tmpParams.put("auth_key", t_auth_key);
			String tURL = "http://" + pIP + getParameters().getProperty("f_action");
			String reponsePOST;
			try {
				// Success is recognised by the "[Accueil]" marker in the response. A null response
				// ends in the NullPointerException handler and gives false.
				reponsePOST = httpClient.sendPOSTRequest(tURL, tmpParams);
				// Determiner resultat de l'authent
				return reponsePOST.indexOf("[Accueil]") > -1;
			} catch (NullPointerException e) {logger.log(Level.INFO, e.getMessage(), e);return false;}
		}
	}

	private static String[] getSG310PolishConfigFileNames(){
		// The first and last versions and the pattern all come from the generic properties under
		// this class's name. The pattern's group 1 gives the version taken from each file name.
		String firstFWVersion = getLiveboxGenericProperties().getProperty(SagemLiveBoxPolish310.class.getName() + "*" + "FirstFirmwareVersion");
		String lastFWVersion = getLiveboxGenericProperties().getProperty(SagemLiveBoxPolish310.class.getName() + "*" + "LastFirmwareVersion");
		String fwVersionPattern = getLiveboxGenericProperties().getProperty(SagemLiveBoxPolish310.class.getName() + "*" + "FirmwareVersionPattern");
		String[] allFileNames = BoxesPackage.getConfigFileNames("sagem(?:.*?)(?:properties|bin)");
		String[] sageML310Files;
		Vector<String> tmpVect = new Vector<String>();
		for (int i=0; i<allFileNames.length; i++){
			String version = RegExpUtils.extract(fwVersionPattern, allFileNames[i], 1);
			// Bounds are inclusive and compared as strings. File names that the version pattern
			// does not match are skipped.
			if (version != null && version.compareTo(firstFWVersion) >= 0 && version.compareTo(lastFWVersion) <= 0)
				tmpVect.add(allFileNames[i]);
		}
		sageML310Files = new String[tmpVect.size()];
		for (int j=0; j<tmpVect.size(); j++){
			sageML310Files[j] = tmpVect.elementAt(j);
		}
		return sageML310Files;
	}
	
	/**
	 * Retourne le nom du fichier de configuration pour la derniere version de firware supportee
	 * 
	 * @return Le nom de fichier de configuration voulu
	 */
	public static String getLastSupportedFirmwareVersionConfigFileName() {
		String lastBoxPropFileName = null;
		String[] tmpBoxes = getSG310PolishConfigFileNames();
		// No matching file gives null, and the caller then falls back to defaultConfigFileName.
		if (tmpBoxes == null || tmpBoxes.length == 0) return null;
		// Files whose names start with "sagem." sort as the oldest. Other files are ordered by the
		// six hex digits after "sagem_XXXXXX.". For example "sagem_ABCDEF.00010A.properties" gives
		// 0x00010A = 266.
		Comparator<String> o = new Comparator<String>() {

			public int compare(String pFilename1, String pFilename2) {
				String tRef = "sagem_(?:\\p{Alnum}{6})\\.(\\p{XDigit}{6}).*";
				String tfilename1 = pFilename1;
				String tfilename2 = pFilename2;
				if (tfilename1.startsWith("sagem.")) return tfilename2.startsWith("sagem.") ? 0 : -1; // sagem.properties doit etre considéré comme le plus vieux des fichiers
				if (tfilename2.startsWith("sagem.")) return 1;
				try {
					String tfirmware1 = RegExpUtils.extract(tRef, tfilename1, 1);
					String tfirmware2 = RegExpUtils.extract(tRef, tfilename2, 1);
					int tValue1 = Integer.valueOf(tfirmware1, 16).intValue();
					int tValue2 = Integer.valueOf(tfirmware2, 16).intValue();
					if (tValue1 < tValue2) return -1;
					else if (tValue1 <= tValue2) return 0;
					else return 1;
				} catch (Exception e) {
					e.printStackTrace();
					return 0;
				}
			}

		};
		Arrays.sort(tmpBoxes, o);
		// After the ascending sort, the last entry is the highest supported firmware.
		lastBoxPropFileName = tmpBoxes[tmpBoxes.length -1];
		return lastBoxPropFileName;
	}
	
	/**
	 * Recherche et retourne la version du firware courant de la box
     *
	 * @param pIP
	 *            l'adresse IP de la box
     * @return la version du firware
     * @throws BoxException
     *             UnreachableBoxException ou AuthentificationFailedException
     */
	public static String getFirmwareVersion(String pIP) throws BoxException {
		String tVersion = null;		
		firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(
				SagemLiveBoxPolish310.class.getName() + "*" + "FirmwareUpdatePattern");		
		String tDoc = LiveBox.getDoc("http://" + pIP + "/get?object=InternetGatewayDevice.DeviceInfo", 200, true);
		// An unreachable box or an empty page gives null rather than an exception.
		if (tDoc != null && !tDoc.equals("")) {
			// The version is first read from literal XML tags. If that fails, the escaped form is
			// tried, written with "&lt"/"&gt" and no semicolons. Any surrounding whitespace is
			// trimmed.
			tVersion = RegExpUtils.extract(".*<ModemFirmwareVersion>(.*)</ModemFirmwareVersion>.*", tDoc, 1);
			if( tVersion == null){
				tVersion = RegExpUtils.extract(".*&ltModemFirmwareVersion&gt(.*)&lt/ModemFirmwareVersion&gt.*", tDoc, 1);
			}
			if (tVersion != null) {
				tVersion = tVersion.trim();
			}
		}
		return tVersion;
	}
	
	/**
	 * @see Box#guessConfigFileName
	 * @return le nom du fichier de configuration adapte a cette box
	 * @throws BoxException
	 *             UnreachableBoxException or BadAuthenticationException
	 */
	protected String guessConfigFileName() throws BoxException {
		String tLogin = null;
		String tPassword = null;
		String tIP = getActualProperty("IP");
		String tFirmware = SagemLiveBoxPolish310.getFirmwareVersion(tIP);
		String tPropFileName = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME
				+ File.separator + "sagem_" + tFirmware + ".properties";
		// Besides returning the name for the detected firmware, this sets the fallback file
		// to the newest supported config, or to defaultConfigFileName when none is found.
		this.defaultPropFileName = getLastSupportedFirmwareVersionConfigFileName();
		if (defaultPropFileName == null)
			defaultPropFileName = defaultConfigFileName;
		return tPropFileName;
	}
	
	/**
	 * @see boxes.data.Box#getFirmwareVersion()
	 */
	public String getFirmwareVersion() throws BoxException {
		String tIP = getActualProperty("IP");
		return SagemLiveBoxPolish310.getFirmwareVersion(tIP);
	}

	/**
	 * @see boxes.data.Box#getKindOfLivebox()
	 */
	public String getKindOfLivebox() {
		return "Livebox SAGEM 3.10";
	}

	/**
	 * Reset La box a partir de son IP, du login et du mot de passe exit->true on y est arrive
	 * 
	 * @see Box#reset()
	 * @return true or false if problem
	 * @throws BoxException
	 *             UnreachableBoxException or BadAuthenticationException
	 */
	public boolean reset() throws BoxException {
		String tIP = getActualProperty("IP");
		String tRes = null;
		String tUser = null;
		String tPassword = null;
		String twgetResetOKPattern = getProperty("ResetOKPattern");

		// Envoi du post vers la box
		gotoResetRebootPage();
		String tURL = "http://" + tIP + this.getParameters().getProperty("f_action");
		Map tmpParams = new HashMap();
		tmpParams.put("mimic_button_field", "submit_button_erase: ..");
		tmpParams.put("active_page", this.getParameters().getProperty("active_page"));
		tmpParams.put("prev_page", this.getParameters().getProperty("prev_page"));
		tmpParams.put("session_id", this.getParameters().getProperty("session_id"));
		tmpParams.put("transaction_id", this.getParameters().getProperty("transaction_id"));
		// Envoi des parametres en POST
		tRes = sendPOSTRequest(tURL, tmpParams, false);

		// The erase request is sent a second time with the same fields. Only the second response
		// is checked against ResetOKPattern.
		tURL = "http://" + tIP + this.getParameters().getProperty("f_action");
		Map tmpParams2 = new HashMap();
		tmpParams2.put("mimic_button_field", "submit_button_erase: ..");
		tmpParams2.put("active_page", this.getParameters().getProperty("active_page"));
		tmpParams2.put("prev_page", this.getParameters().getProperty("prev_page"));
		tmpParams2.put("session_id", this.getParameters().getProperty("session_id"));
		tmpParams2.put("transaction_id", this.getParameters().getProperty("transaction_id"));
		// Envoi des parametres en POST
		tRes = sendPOSTRequest(tURL, tmpParams2, false);
		// The session is closed before the result is judged, even when the post returned null.
		disconnect();
		if(tRes == null) {
			return false;
		}
		else {
			return RegExpUtils.matches(twgetResetOKPattern, tRes);
		}
	}
	
	/**
	 * @see Box#waitForInternetConnection(int)
	 */
	public boolean waitForInternetConnection(int pTimeToWaitForInternetConnection) throws BoxException {
		return super.waitForInternetConnection(pTimeToWaitForInternetConnection);
	}
	
	/**
	 * @see Box#setInternetAccountAndWaitForConnexion
	 */
	public boolean setInternetAccountAndWaitForConnexion(String pInternetLogin, String pInternetPassword, int pTimeToWaitForInternetConnection) throws BoxException {
		return super.setInternetAccountAndWaitForConnexion(pInternetLogin, pInternetPassword, pTimeToWaitForInternetConnection);
	}
	
	/**
	 * @see boxes.data.ManageableBox#setInternetAccount(String,String)
	 */
	public boolean setInternetAccount(String pLogin, String pPassword) throws BoxException {
		return super.setInternetAccount(pLogin, pPassword);
	}
	
	/**
	 * Ajoute une adresse MAC dans le filtre WIFI
	 * 
	 * @param pMAC
	 *            l'adresse MAC ou None
	 * @return true en cas de succés false sinon
	 * @throws BoxException exception BoxData 
	 */
	public boolean addMACAddress(String pMAC) throws BoxException {
		// "None", ignoring surrounding spaces, means nothing to add and counts as success with no
		// request.
		if (pMAC != null && pMAC.trim().equals("None"))
			return true;
		// Only six colon-separated hex pairs are accepted, for example "0a:1B:2c:3D:4e:5F".
		// Anything else, or null, gives false before any request is sent.
		if(pMAC == null || !pMAC.matches("[0-9a-fA-F]{2}(?::[0-9a-fA-F]{2}){5}")) return false ;
		{
			String tIP = getActualProperty("IP");

			// 1.On recupere les parametres
			gotoWifiConfigPage();

			/** 2.Ajout de l'adresse MAC */
			String tURL = "http://" + tIP + this.getParameters().getProperty("f_action");
			Map tmpParams = new HashMap();
			tmpParams.put("active_page", this.getParameters().getProperty("active_page"));
			tmpParams.put("prev_page", this.getParameters().getProperty("prev_page"));
			tmpParams.put("mimic_button_field", "submit_button_macadd: ..");
			tmpParams.put("session_id", this.getParameters().getProperty("session_id"));
			tmpParams.put("transaction_id", getParameters().getProperty("transaction_id"));
			// The validated address always splits into exactly six parts, one for each
			// lb_mac0..lb_mac5 field.
			String[] mac = pMAC.split(":");
			for(int i=0;i<6;i++){
				tmpParams.put("lb_mac"+i, mac[i]);
			}
			tmpParams.put("lb_ezp_watermark", getParameters().getProperty("lb_ezp_watermark"));
			if(this.getParameters().getProperty("lb_ezp") != null){
				tmpParams.put("lb_ezp",this.getParameters().getProperty("lb_ezp"));
			}
			tmpParams.put("lb_macmode",this.getParameters().getProperty("lb_macmode"));
			sendPOSTRequest(tURL, tmpParams, false);

			/** 3.On verifie que l'adresse MAC a bien ete ajoutee */
			String tMACFilterListOfLivebox = updateProperty("wifiMacAddressesList");
			// Success means the refreshed filter list contains the address, compared
			// case-insensitively.
			return (tMACFilterListOfLivebox != null && tMACFilterListOfLivebox.toLowerCase().indexOf(pMAC.toLowerCase()) > -1);
		}
	}

	/**
	 * Supprime une adresse MAC du filtre WIFI
	 * 
	 * @param pMAC
	 *            l'adresse MAC
	 * @return true en cas de succés false sinon
	 * @throws BoxException exception BoxData
	 */
	public boolean removeMACAddress(String pMAC) throws BoxException {
		if(!pMAC.matches("[0-9a-fA-F]{2}(?::[0-9a-fA-F]{2}){5}")) return false ;
		String tIP = getActualProperty("IP");

		// 1.On supprime l'adresse MAC
		String tDoc = gotoWifiConfigPage();
		// The row is found by the address text exactly as given, so this match is case-sensitive,
		// while the final check below ignores case. The group keeps the row's delete-button value
		// to be posted back.
		String butTOdelete = RegExpUtils.extract(".*" + pMAC + "</TD>.*?javascript:mimic_button\\('(mac_filter_del: [0-9]+\\.\\.)', 0\\).*?</TR>.*", tDoc, 1);
		// No delete button for the address means it is not in the list, which counts as success.
		if(butTOdelete == null) return true;
		// Envoi du post vers la box
		String num = "";
		num = RegExpUtils.extract(".*?([0-9]+).*", butTOdelete, 1);
		String tURL = "http://" + tIP + this.getParameters().getProperty("f_action");
		Map tmpParams = new HashMap();
		tmpParams.put("active_page", this.getParameters().getProperty("active_page"));
		tmpParams.put("prev_page", this.getParameters().getProperty("prev_page"));
		tmpParams.put("button_value", "lb_topbar_basic_wireless");
		tmpParams.put("mimic_button_field", butTOdelete);
		tmpParams.put("session_id", this.getParameters().getProperty("session_id"));
		tmpParams.put("transaction_id", getParameters().getProperty("transaction_id"));
		String tRes = sendPOSTRequest(tURL, tmpParams, false);	
		// The delete answer is a confirmation page with its own ids. Parameters are captured again
		// before the confirm post.
		captureParameters(tRes);
		captureWifiParameters(tRes);
		//confirmation.
		tURL = "http://" + tIP + this.getParameters().getProperty("f_action");
		Map tmpParams2 = new HashMap();
		tmpParams2.put("active_page", this.getParameters().getProperty("active_page"));
		tmpParams2.put("prev_page", this.getParameters().getProperty("prev_page"));
		tmpParams2.put("lb_macmode", this.getParameters().getProperty("lb_macmode"));
		tmpParams2.put("button_value", num);
		tmpParams2.put("mimic_button_field", "submit_button_confirm: ..");
		tmpParams2.put("session_id", this.getParameters().getProperty("session_id"));
		tmpParams2.put("transaction_id", getParameters().getProperty("transaction_id"));
		tRes = sendPOSTRequest(tURL, tmpParams2, false);
		

		// 2.On verifie que l'adresse MAC a bien ete supprimee
		String tMACFilterListOfLivebox = updateProperty("wifiMacAddressesList");
		// Success means the refreshed list no longer contains the address, ignoring case. A null
		// list gives false.
		return (tMACFilterListOfLivebox != null && tMACFilterListOfLivebox.toLowerCase().indexOf(pMAC.toLowerCase()) < 0);
	}

	/**
	 * Modifie la configuration de la box pour activer ou desactiver le service wifi
	 * 
	 * @param pEnabled
	 *            true pour activer, false pour desactiver
	 * @return true en cas de succes, false sinon
	 * @throws BoxException exception BoxData
	 */
	public boolean setEnabledWifi(boolean pEnabled) throws BoxException {
		boolean tRes = false;
		String tValue = null;
		String tDoc = null;
		int tRank = 0;
		String tIP = getActualProperty("IP");
		Map tmpParams = null;
		String tURL = null;
		
		//aller a la page des services sans fils
		tURL = "http://" + tIP + this.getParameters().getProperty("f_action");
		tmpParams = new HashMap();
		tmpParams.put("mimic_button_field", "sidebar: lb_topbar_basic_wireless..");
		tmpParams.put("active_page", this.getParameters().getProperty("active_page"));
		tmpParams.put("session_id", this.getParameters().getProperty("session_id"));
		// Envoi des parametres en POST
		tDoc = sendPOSTRequest(tURL, tmpParams, false);
		captureParameters(tDoc);

		//envoi du service sans fil
		tURL = "http://" + tIP + this.getParameters().getProperty("f_action");
		tmpParams = new HashMap();
		if(pEnabled) {
			tmpParams.put("mimic_button_field", "submit_button_activate: ..");
			tmpParams.put("active_page", this.getParameters().getProperty("active_page"));
			tmpParams.put("prev_page", this.getParameters().getProperty("prev_page"));
			tmpParams.put("session_id", this.getParameters().getProperty("session_id"));
			tmpParams.put("transaction_id", getParameters().getProperty("transaction_id"));
			tDoc = sendPOSTRequest(tURL, tmpParams, false);	
			tValue = updateProperty("wifiService");
			tRes = ("OK".equals(tValue));
		}
		else {
			tmpParams.put("mimic_button_field", "submit_button_deactivate: ..");
			tmpParams.put("active_page", this.getParameters().getProperty("active_page"));
			tmpParams.put("prev_page", this.getParameters().getProperty("prev_page"));
			tmpParams.put("session_id", this.getParameters().getProperty("session_id"));
			tmpParams.put("transaction_id", getParameters().getProperty("transaction_id"));
			tDoc = sendPOSTRequest(tURL, tmpParams, false);
			// Deactivation asks for a confirmation, and activation does not. Ids are captured from
			// the confirmation page before confirming.
			captureParameters(tDoc);
			//confirmation
			tURL = "http://" + tIP + this.getParameters().getProperty("f_action");
			tmpParams = new HashMap();
			tmpParams.put("mimic_button_field", "submit_button_confirm: ..");
			tmpParams.put("active_page", this.getParameters().getProperty("active_page"));
			tmpParams.put("prev_page", this.getParameters().getProperty("prev_page"));
			tmpParams.put("session_id", this.getParameters().getProperty("session_id"));
			tmpParams.put("transaction_id", getParameters().getProperty("transaction_id"));
			tDoc = sendPOSTRequest(tURL, tmpParams, false);	
			tValue = updateProperty("wifiService");
			// The service property reads "NOK" once wifi is off.
			tRes = "NOK".equals(tValue);
		}
		return tRes;
	}

	/**
	 * Modifie la configuration de la box pour activer ou desactiver la diffusion du SSID
	 * 
	 * @param pEnabled
	 *            true pour activer, false pour desactiver
	 * @return true en cas de succes, false sinon
	 * @throws BoxException exception BoxData 
	 */

	public boolean setEnabledWifiSSIDBroadcast(boolean pEnabled) throws BoxException {

		// The broadcast state is read back from this hidden field. It is present with value 1 only
		// while broadcast is on.
		String tWatermark = "<INPUT type=HIDDEN name=\"lb_brd_watermark\" value=\"1\">";
       boolean errorDetected = false;

		String tDoc = null;
		int tRank = 0;
		String tIP = null;
		String tURL = null;
		Map tmpParams = null;
		
		//Home => Basic => Wireless => Configure
		gotoWifiConfigPage();
		tIP = getActualProperty("IP");
		tDoc = gotoWifiConfigPage();
		// The form is reposted in full, so current values are captured first. Only lb_brd and its
		// watermark take the requested state.
		captureParameters(tDoc);
		captureWifiParameters(tDoc);
		
		// Envoi des parametres en POST
		tURL = "http://" + tIP + this.getParameters().getProperty("f_action");
		tmpParams = new HashMap();
		tmpParams.put("mimic_button_field", "submit_button_apply: ..");
		tmpParams.put("button_value", "lb_wl_security_type");
		tmpParams.put("active_page", this.getParameters().getProperty("active_page"));
		tmpParams.put("prev_page", this.getParameters().getProperty("prev_page"));
		tmpParams.put("nav_stack_0", this.getParameters().getProperty("nav_stack_0"));
		tmpParams.put("session_id", this.getParameters().getProperty("session_id"));
		tmpParams.put("transaction_id", getParameters().getProperty("transaction_id"));
		// The navigation field names are built from the current prev_page. For example, prev_page
		// "9" gives "nav_9_active_page".
		tmpParams.put("nav_" + this.getParameters().getProperty("prev_page") + "_active_page", this.getParameters().getProperty("prev_page"));	
		tmpParams.put("nav_" + this.getParameters().getProperty("prev_page") + "_button_value", "lb_topbar_basic_wireless");
		tmpParams.put("nav_" + this.getParameters().getProperty("prev_page") + "_mimic_button_field","submit_button_configure%3A+..");
		tmpParams.put("lb_ssid", this.getParameters().getProperty("lb_ssid"));
		tmpParams.put("lb_brd", (pEnabled ? "1" : "0"));
		tmpParams.put("lb_brd_watermark", (pEnabled ? "1" : "0"));
		tmpParams.put("lb_macmode",this.getParameters().getProperty("lb_macmode"));
		tmpParams.put("lb_wl_security_type", this.getParameters().getProperty("lb_wl_security_type"));
		tmpParams.put("lb_chan", "" + this.getParameters().getProperty("lb_chan"));
		tmpParams.put("lb_mode", this.getParameters().getProperty("lb_mode"));
		if(null != this.getParameters().getProperty("lb_ezp") )
			tmpParams.put("lb_ezp", this.getParameters().getProperty("lb_ezp"));
		tmpParams.put("lb_ezp_watermark", this.getParameters().getProperty("lb_ezp_watermark"));
		// The six MAC entry fields are always posted as "00" here. Addresses are added only
		// through addMACAddress.
		tmpParams.put("lb_mac0", "00");
		tmpParams.put("lb_mac1", "00");
		tmpParams.put("lb_mac2", "00");
		tmpParams.put("lb_mac3", "00");
		tmpParams.put("lb_mac4", "00");
		tmpParams.put("lb_mac5", "00");
		if(null != this.getParameters().getProperty("lb_wl_wep_key_type"))
			tmpParams.put("lb_wl_wep_key_type", this.getParameters().getProperty("lb_wl_wep_key_type"));
		if(null != this.getParameters().getProperty("lb_wl_wep_key"))
			tmpParams.put("lb_wl_wep_key", this.getParameters().getProperty("lb_wl_wep_key"));
		if(null != this.getParameters().getProperty("lb_wl_wpa_passphrase") )
			tmpParams.put("lb_wl_wpa_passphrase", this.getParameters().getProperty("lb_wl_wpa_passphrase"));
		if(null != this.getParameters().getProperty("lb_wl_wpa_encryption") )
			tmpParams.put("lb_wl_wpa_encryption", this.getParameters().getProperty("lb_wl_wpa_encryption"));

		tDoc = sendPOSTRequest(tURL, tmpParams, false);	
		errorDetected |= (tDoc == null);

		// A null response gives false. Otherwise enabling needs the watermark field in the answer,
		// and disabling needs it absent.
		return errorDetected ? false : pEnabled ? (tDoc.indexOf(tWatermark) > -1) : (tDoc.indexOf(tWatermark) == -1);
	}

	/**
	 * Modifie la configuration de la box pour activer ou desactiver la fonction MACFILTER
	 * 
	 * @param pModeFiltrage
	 *            0 pour desactiver, 1 pour permettre, 2 pour filtrer
	 * @return true en cas de reussite, false sinon
	 * @throws BoxException exception BoxData 
	 */
	public boolean setEnabledWifiMACFilter(int pModeFiltrage) throws BoxException {

		String tDoc = null;
		String tValue = null;
		String wifiMacFilterOfLivebox = getProperty("wifiMacFilter");
		int tRank = 0;
		String tIP = getActualProperty("IP");
		Map tmpParams = null;
		String tURL = null;
		boolean macFilteringEnabled = false;

		// Si l'etat est deja le bon, on sort
		if (("OFF".equals(wifiMacFilterOfLivebox) && pModeFiltrage == 0)
				|| ("PERMIT".equals(wifiMacFilterOfLivebox) && pModeFiltrage == 1)
				|| ("DENY".equals(wifiMacFilterOfLivebox) && pModeFiltrage == 2))
			return true;
		gotoWifiConfigPage();
		
		// Envoi du post vers la box
		tURL = "http://" + tIP + this.getParameters().getProperty("f_action");	
		tmpParams = new HashMap();
		tmpParams.put("active_page", this.getParameters().getProperty("active_page"));
		tmpParams.put("prev_page", this.getParameters().getProperty("prev_page"));
		tmpParams.put("button_value", "lb_macmode");
		tmpParams.put("mimic_button_field", "submit_button_apply2: ..");
		tmpParams.put("session_id", this.getParameters().getProperty("session_id"));
		tmpParams.put("transaction_id", getParameters().getProperty("transaction_id"));
		
		// The box form codes are shifted by one: mode 0 sends "1", 1 sends "2" and 2 sends "3".
		// Any other mode returns false after the wifi page has been opened.
		if (pModeFiltrage == 1)
			tmpParams.put("lb_macmode", "2");
			// parametrages du filtre à PERMIT ou DENY
		else if (pModeFiltrage == 2)
			tmpParams.put("lb_macmode", "3");
		else if (pModeFiltrage == 0)
			tmpParams.put("lb_macmode", "1");
		else {
			return false;
		}
			
		String tRes = sendPOSTRequest(tURL, tmpParams, false);
		captureParameters(tRes);
		
		// confirmation
		tURL = "http://" + tIP + this.getParameters().getProperty("f_action");
		tmpParams = new HashMap();
		
		// Only switching the filter off asks for a confirmation.
		if (pModeFiltrage == 0){
			tmpParams.put("active_page", this.getParameters().getProperty("active_page"));
			tmpParams.put("prev_page", this.getParameters().getProperty("prev_page"));
			tmpParams.put("button_value", "lb_macmode");
			tmpParams.put("mimic_button_field", "submit_button_confirm: ..");
			tmpParams.put("session_id", this.getParameters().getProperty("session_id"));
			tmpParams.put("transaction_id", getParameters().getProperty("transaction_id"));
			tRes = sendPOSTRequest(tURL, tmpParams, false);
		}
		
		// The result is read back from the box rather than taken from the post response.
		tValue = updateProperty("wifiMacFilter");
	
		if (pModeFiltrage == 1)
			macFilteringEnabled = "PERMIT".equalsIgnoreCase(tValue);
		else if (pModeFiltrage == 2)
			macFilteringEnabled = "DENY".equalsIgnoreCase(tValue);
		else if (pModeFiltrage == 0)
			macFilteringEnabled = "OFF".equalsIgnoreCase(tValue);
		return macFilteringEnabled;
	}

	/**
	 * Configure WiFi pour la box
	 * 
	 * @param pSSID
	 *            SSID a autoriser
	 * @param pBroadcastSSID
	 *            Mode de Broadcast du SSID
	 * @param pSecurityType
	 *            Type de securite a utiliser
	 * @param pKeyType
	 *            Type de la cle de securite
	 * @param pKey
	 *            Cle de securite
	 * @param pChannel
	 *            Numero de canal
	 * @param pMode
	 *            Mode WiFi
	 * @param pFilterMAC
	 *            Filtrage par MAC Adress
	 * @param pMACList
	 *            Liste des adresses MAC a autoriser
	 * @return true si tout s'est bien passe, faux sinon
	 * @throws BoxException exception BoxData 
	 */
	public boolean setWiFiParameters(String pSSID, String pBroadcastSSID,
			String pSecurityType, String pKeyType, String pKey, String pChannel,
			String pMode, String pFilterMAC, String pMACList, String pRegion) throws BoxException {
		return super.setWiFiParameters(pSSID, pBroadcastSSID, pSecurityType, pKeyType, pKey, pChannel, pMode, pFilterMAC, pMACList, pRegion);
	}

	/**
	 * Methode supplementaire pour la configuration du WiFi La configuration par cette methode doit retourner le meme resultat que celle demandee par:
	 * <code>setWifiParameters(String sSSID, int iSecurityType, String sKey, int iKeyType, int iChannelNumber, int iWifiMode, boolean bFilterMacEnabled, String sMACAddresses, boolean bBroadcastEnabled)</code>
	 * 
	 * @param pSSID
	 *            SSID a autoriser
	 * @param pSecurityType
	 *            Type de securite a utiliser
	 * @param pKey
	 *            Cle de chiffrement
	 * @param pKeyType
	 *            Type de la cle de securite
	 * @param pChannelNumber
	 *            Numero de canal
	 * @param pWifiMode
	 *            Mode WiFi
	 * @param pFilterMacEnabled
	 *            Filtrage par MAC Adress
	 * @param pMACAddresses
	 *            Liste des adresses MAC a autoriser, separees par une virgule
	 * @param pBroadcastSSID
	 *            Mode de Broadcast du SSID
	 * @return true si tout s'est bien passe, faux sinon
	 * @throws BoxException exception BoxData
	 */
	public boolean setWifiParameters(String pSSID, int pSecurityType,
			String pKey, int pKeyType, int pChannelNumber, int pWifiMode,
			boolean pFilterMacEnabled, String pMACAddresses,
			boolean pBroadcastSSID) throws BoxException {
		boolean tBroadcastEnabled = false;
		// The apply form keeps the broadcast flag currently on the box. pBroadcastSSID is passed
		// on separately.
		String tSSIDBroadcast = getProperty("wifiSSIDBroadcast");
		if ("OK".equals(tSSIDBroadcast)) {
			tBroadcastEnabled = true;
		}
		// A boolean filter maps to mode 2 (DENY) when true and 1 (PERMIT) when false, never to
		// OFF.
		return setWifiParameters_impl(pSSID, pSecurityType, pKey, pKeyType, pChannelNumber, pWifiMode, (pFilterMacEnabled ? 2 : 1), pMACAddresses,
				pBroadcastSSID, tBroadcastEnabled);
	}

	/*
	 * Cette methode ne s'execute pas de facon atomique
	 */
	protected boolean setWifiParameters_impl(String pSSID, int pSecurityType, String pKey, int pKeyType, int pChannelNumber, int pWifiMode, int pFilterMAC,
			String pMACList, boolean pBroadcastEnabled, boolean pCurrentBroadcastEnabled) throws BoxException {
		boolean tResult = true;
		boolean tWEPConfSuccessful = true;
		String tIP = getActualProperty("IP");
		String tDoc = null;
		Map tmpParams = null;
		String tURL = null;
		// pKey is dereferenced here, so it must not be null even when security type 0 sends no
		// key.
		boolean tIsWepConfiguration = (pKey.length() == 10 || pKey.length() == 26);

		// Lecture des parametres de la page de configuration wifi
		captureParameters(gotoWifiConfigPage());
		
		tURL = "http://" + tIP + this.getParameters().getProperty("f_action");
		tmpParams = new HashMap();
		tmpParams.put("mimic_button_field", "submit_button_apply: ..");
		tmpParams.put("button_value", "lb_wl_security_type");
		tmpParams.put("active_page", this.getParameters().getProperty("active_page"));
		tmpParams.put("prev_page", this.getParameters().getProperty("prev_page"));
		tmpParams.put("nav_stack_0", this.getParameters().getProperty("nav_stack_0"));
		tmpParams.put("session_id", this.getParameters().getProperty("session_id"));
		tmpParams.put("transaction_id", getParameters().getProperty("transaction_id"));
		tmpParams.put("nav_" + this.getParameters().getProperty("prev_page") + "_active_page", this.getParameters().getProperty("prev_page"));
		tmpParams.put("nav_" + this.getParameters().getProperty("prev_page") + "_button_value", "lb_topbar_basic_wireless");
		tmpParams.put("nav_" + this.getParameters().getProperty("prev_page") + "_mimic_button_field", "submit_button_configure%3A+..");
		tmpParams.put("lb_ssid", pSSID);
		tmpParams.put("lb_brd", (pCurrentBroadcastEnabled ? "1" : "0"));
		tmpParams.put("lb_brd_watermark", (pCurrentBroadcastEnabled ? "1" : "0"));

		// Security codes: 0 sends "0", 1 sends "1", and 2, 3 or any other value sends "2".
		String sWifiSecurityType = "2";
		if (pSecurityType == 0) {
			sWifiSecurityType = "0";
		} else if (pSecurityType == 1) {
			sWifiSecurityType = "1";
		} else if (pSecurityType == 2) {
			sWifiSecurityType = "2";
		} else if (pSecurityType == 3) {
			sWifiSecurityType = "2";
		}
		tmpParams.put("lb_wl_security_type", sWifiSecurityType);

		tmpParams.put("lb_chan", "" + pChannelNumber);

		// Wifi mode codes are reversed: 2 sends "1", 1 sends "2", 0 sends "3". Any other value
		// sends "1".
		String sWifiMode = "1";
		if (pWifiMode == 2) {
			sWifiMode = "1";
		} else if (pWifiMode == 1) {
			sWifiMode = "2";
		} else if (pWifiMode == 0) {
			sWifiMode = "3";
		}
		tmpParams.put("lb_mode", sWifiMode);
		if(null != this.getParameters().getProperty("lb_ezp") )
			tmpParams.put("lb_ezp", this.getParameters().getProperty("lb_ezp"));
		tmpParams.put("lb_ezp_watermark", this.getParameters().getProperty("lb_ezp_watermark"));
		tmpParams.put("lb_mac0", "00");
		tmpParams.put("lb_mac1", "00");
		tmpParams.put("lb_mac2", "00");
		tmpParams.put("lb_mac3", "00");
		tmpParams.put("lb_mac4", "00");
		tmpParams.put("lb_mac5", "00");
		
		// Security type 0 sends no key fields. Type 1 sends WEP fields, and every other type sends
		// WPA fields.
		if (pSecurityType == 0) {
		} else if (pSecurityType == 1) {
			String key = pKey.trim();
			// Inner spaces are removed from a WEP key, so "AB CD EF" becomes "ABCDEF".
			if (key.indexOf(' ') > 0) {
				String[] tmpArray = key.split(" ");
				StringBuilder builder = new StringBuilder();
				for (int j = 0; j < tmpArray.length; j++) {
					builder.append(tmpArray[j]);
				}
				key = builder.toString();
			}

			// WEP key type 0 sends "40". Any other value sends "104".
			String sWifiKeyType = "104";
			if (pKeyType == 1) {
				sWifiKeyType = "104";
			} else if (pKeyType == 0) {
				sWifiKeyType = "40";
			}
			tmpParams.put("lb_wl_wep_key_type", sWifiKeyType);
			tmpParams.put("lb_wl_wep_key", key);
		} else {
			tmpParams.put("lb_wl_wpa_passphrase", pKey);
			// WPA key types 5, 6 and 7 send "0", "1" and "2". Any other value sends "0".
			String shifValue = "0";
			if (pKeyType == 5) {
				shifValue = "0";
			} else if (pKeyType == 6) {
				shifValue = "1";
			} else if (pKeyType == 7) {
				shifValue = "2";
			}
			tmpParams.put("lb_wl_wpa_encryption", shifValue);
		}
		
		tDoc = sendPOSTRequest(tURL, tmpParams, false);
		// The apply is taken as successful when the response echoes the requested SSID.
		tWEPConfSuccessful = (tDoc != null) && (tDoc.indexOf(pSSID) > -1);
		// The overall result needs both a key of 10 or 26 characters and the new SSID echoed in
		// the response. Because &= does not short-circuit, every later step still runs when an
		// earlier one failed.
		tResult = tIsWepConfiguration & tWEPConfSuccessful;
		tResult &= setEnabledWifiMACFilter(pFilterMAC);

		/* On supprime les addresses MAC de l'ID-Box */
		tResult &= removeMacAddresses(getProperty("wifiMacAddressesList"));
		
		/* On ajoute les nouvelles adresses MAC*/
		tResult &= addMacAddresses(pMACList);

		/* Activation ou desactivation du wifi */
		tResult &= setEnabledWifi(pBroadcastEnabled);

		return tResult;
	}

	protected boolean addMacAddresses(String pMACList) throws BoxException {
		boolean tResult = true;
		// A null list or "None" adds nothing and returns true.
		if (pMACList != null && !"None".equals(pMACList)) {
			// Ce decoupage gere les espaces:
			// adresse,adresse,adresse
			// adresse, adresse, adresse
			String[] MACArray = pMACList.split(",");
			for (int i = 0; i < MACArray.length; i++) {
				tResult &= addMACAddress(MACArray[i].trim());
			}
		}
		return tResult;
	}

	/**
	 * Modifie la configuration de la box pour activer ou desactiver le serveur DHCP
	 * 
	 * @param flag
	 *            true pour activer, false pour desactiver
	 * @return true en cas de succes, false sinon
	 * @throws BoxException exception BoxData 
	 */
	public boolean setEnabledDHCPServer(boolean flag) throws BoxException {
		return super.setEnabledDHCPServer(flag);
	}

	/**
	 * Modifie la configuration de la box pour activer ou desactiver le service TV
	 * 
	 * @return true en cas de succes, false sinon
	 * @param pEnabled <code>true</code> pour activer, <code>false</code> pour desactiver
	 * @throws BoxException exception BoxData 
	 */
	public boolean setEnabledTV(boolean pEnabled) throws BoxException {
		boolean tRes = false;
		String tValue = null;
		String tDoc = null;
		int tRank = 0;
		String tIP = getActualProperty("IP");
		Map tmpParams = null;
		String tURL = null;
		// Yellow-port auto configuration is switched off first whenever the box reports that
		// setting.
		if (updateProperty("AutoConfTVPort") != null) {
			setEnableAutoConfYellowPort(false);
		}
		String TVServiceOfLivebox = updateProperty("TVService");

		// Null state gives false. A box already in the requested state also gives false, with no
		// request sent.
		if (TVServiceOfLivebox == null)
			return false;
		else if (pEnabled && TVServiceOfLivebox.equals("OK"))
			return false;
		else if (!pEnabled && TVServiceOfLivebox.equals("NOK"))
			return false;
		else {
			//Resaux => svcs => Service du boitier TV
			tURL = "http://" + tIP + this.getParameters().getProperty("f_action");
			tmpParams = new HashMap();
			tmpParams.put("mimic_button_field", "sidebar: lb_sidebar_svcs_tv_by_adsl..");
			tmpParams.put("active_page", this.getParameters().getProperty("active_page"));
			tmpParams.put("prev_page", this.getParameters().getProperty("prev_page"));
			tmpParams.put("session_id", this.getParameters().getProperty("session_id"));
			tmpParams.put("transaction_id", getParameters().getProperty("transaction_id"));
			// Envoi des parametres en POST
			tDoc = sendPOSTRequest(tURL, tmpParams, false);
			//on active ou on desactive le service TV		
			tURL = "http://" + tIP + this.getParameters().getProperty("f_action");
			tmpParams = new HashMap();	
			if (pEnabled){
				tmpParams.put("mimic_button_field", "submit_button_activate: ..");
				tmpParams.put("active_page", this.getParameters().getProperty("active_page"));
				tmpParams.put("prev_page", this.getParameters().getProperty("prev_page"));
				tmpParams.put("session_id", this.getParameters().getProperty("session_id"));
				tmpParams.put("transaction_id", getParameters().getProperty("transaction_id"));
				tDoc = sendPOSTRequest(tURL, tmpParams, false);		
				tValue = updateProperty("TVService");
				tRes = "OK".equals(tValue);
			}
			else {
				tmpParams.put("mimic_button_field", "submit_button_deactivate: ..");
				tmpParams.put("active_page", this.getParameters().getProperty("active_page"));
				tmpParams.put("prev_page", this.getParameters().getProperty("prev_page"));
				tmpParams.put("session_id", this.getParameters().getProperty("session_id"));
				tmpParams.put("transaction_id", getParameters().getProperty("transaction_id"));
				tDoc = sendPOSTRequest(tURL, tmpParams, false);		
				tValue = updateProperty("TVService");
				tRes = "NOK".equals(tValue);
			}
		}
		return tRes;
	}

	/**
	 * Modifie la configuration de la box pour activer ou desactiver l'autodetection de port TV
	 * 
	 * @return true en cas de succes, false sinon
	 * @param pEnabled <code>true</code> pour activer, <code>false</code> pour desactiver
	 * @throws BoxException
	 */
	public boolean setEnableAutoConfYellowPort(boolean pEnabled) throws BoxException {
		boolean tResult = false;
		String tIP = getActualProperty("IP");
		String tDoc = null;
		Map tmpParams = null;
		String tURL = null;

		// The same rules apply as for the TV service: null state, or a box already in the
		// requested state, gives false.
		String autoConfTVPortOfLivebox = updateProperty("AutoConfTVPort");

		if (autoConfTVPortOfLivebox == null)
			return false;
		else if (pEnabled && autoConfTVPortOfLivebox.equals("OK"))
			return false;
		else if (!pEnabled && autoConfTVPortOfLivebox.equals("NOK"))
			return false;
		else {
			//Resaux => svcs => Service du boitier TV
			tURL = "http://" + tIP + this.getParameters().getProperty("f_action");
			tmpParams = new HashMap();
			tmpParams.put("mimic_button_field", "sidebar: lb_sidebar_svcs_tv_by_adsl..");
			tmpParams.put("active_page", this.getParameters().getProperty("active_page"));
			tmpParams.put("prev_page", this.getParameters().getProperty("prev_page"));
			tmpParams.put("session_id", this.getParameters().getProperty("session_id"));
			tmpParams.put("transaction_id", getParameters().getProperty("transaction_id"));
			// Envoi des parametres en POST
			tDoc = sendPOSTRequest(tURL, tmpParams, false);
			//on active ou on desactive l'autoconfig de la prise Y	
			tURL = "http://" + tIP + this.getParameters().getProperty("f_action");
			tmpParams = new HashMap();
			if (pEnabled) {
				// This uses the activate2 and deactivate2 buttons on the same TV services page as
				// the TV service.
				tmpParams.put("mimic_button_field", "submit_button_activate2: ..");
				tmpParams.put("active_page", this.getParameters().getProperty("active_page"));
				tmpParams.put("prev_page", this.getParameters().getProperty("prev_page"));
				tmpParams.put("session_id", this.getParameters().getProperty("session_id"));
				tmpParams.put("transaction_id", getParameters().getProperty("transaction_id"));
				tDoc = sendPOSTRequest(tURL, tmpParams, false);
				tResult = "OK".equals(updateProperty("AutoConfTVPort"));
			} 
			else {
				tmpParams.put("mimic_button_field", "submit_button_deactivate2: ..");
				tmpParams.put("active_page", this.getParameters().getProperty("active_page"));
				tmpParams.put("prev_page", this.getParameters().getProperty("prev_page"));
				tmpParams.put("session_id", this.getParameters().getProperty("session_id"));
				tmpParams.put("transaction_id", getParameters().getProperty("transaction_id"));
				tDoc = sendPOSTRequest(tURL, tmpParams, false);
				tResult = "NOK".equals(updateProperty("AutoConfTVPort"));
			}
		}
		return tResult;
	}
	
	/**
	 * Reboot la box a partir de son IP, du login et du mot de passe exit->true on y est arrive
	 * 
	 * @see Box#reboot()
	 * @return true or false if problem
	 * @throws BoxException exception BoxData 
	 */
	public boolean reboot() throws BoxException {
		String tIP = getActualProperty("IP");
		String tRes = null;
		String tUser = null;
		String tPassword = null;
		String twgetRebootOKPattern = getProperty("RebootOKPattern");

		gotoResetRebootPage();

		// Envoi du post vers la box
		String tURL = "http://" + tIP + this.getParameters().getProperty("f_action");
		Map tmpParams = new HashMap();
		tmpParams.put("mimic_button_field", "submit_button_reboot: ..");
		tmpParams.put("active_page", this.getParameters().getProperty("active_page"));
		tmpParams.put("prev_page", this.getParameters().getProperty("prev_page"));
		tmpParams.put("session_id", this.getParameters().getProperty("session_id"));
		tmpParams.put("transaction_id", this.getParameters().getProperty("transaction_id"));
		// Envoi des parametres en POST
		tRes = sendPOSTRequest(tURL, tmpParams, false);
		// The session is closed before the result is judged, even when the post returned null.
		disconnect();
		if(tRes == null) {
			return false;
		}
		else {
			return RegExpUtils.matches(twgetRebootOKPattern, tRes);
		}
	}

	/**
	 * @see Box#upgradeFirmware()
	 */
	public boolean upgradeFirmware() throws BoxException {
		return super.upgradeFirmware();
	}
	
	/**
	 * @see Box#setEnabledInternet(boolean)
	 */
	public boolean setEnabledInternet(boolean pEnabled) throws BoxException {
		return super.setEnabledInternet(pEnabled);
	}
	
	/**
	 * @see boxes.data.Box#disconnect()
	 */
	public void disconnect() throws BoxException {
		super.disconnect();
	}

	 /**
     * @see boxes.data.Box#runPOTSAudioTest()
     */
    public boolean runPOTSAudioTest() throws BoxException {

    	String twrunPOTSAudioTestOKPattern = getProperty("runPOTSAudioTestOKPattern");
    	boolean res = false;
    	
    	gotoVoIPConfigPage();
    	
		String tURL = "http://" + getActualProperty("IP") + this.getParameters().getProperty("f_action");
		Map tmpParams = new HashMap();
		String tDoc = null;
		// The audio and ring tests post the same Test button. Only the pattern used to judge the
		// response differs.
		tmpParams.put("mimic_button_field", "submit_button_Test: ..");
		tmpParams.put("active_page", this.getParameters().getProperty("active_page"));
		tmpParams.put("session_id", this.getParameters().getProperty("session_id"));
		tDoc = sendPOSTRequest(tURL, tmpParams, false);

        if(tDoc == null) {
        	res = false;
        } else {
        	res = RegExpUtils.matches(twrunPOTSAudioTestOKPattern, tDoc);
        }
        return res;
    }
	
	
	/**
	 * @see boxes.data.Box#runPOTSRingTest()
	 */
	public boolean runPOTSRingTest() throws BoxException {
		
		    String twrunPOTSRingTestOKPattern = getProperty("runPOTSRingTestOKPattern");
	        boolean res = false;

	        gotoVoIPConfigPage();
	        
			String tURL = "http://" + getActualProperty("IP") + this.getParameters().getProperty("f_action");
			Map tmpParams = new HashMap();
			String tDoc = null;
			tmpParams.put("mimic_button_field", "submit_button_Test: ..");
			tmpParams.put("active_page", this.getParameters().getProperty("active_page"));
			tmpParams.put("session_id", this.getParameters().getProperty("session_id"));
			tDoc = sendPOSTRequest(tURL, tmpParams, false);

	        if(tDoc == null) {
	        	res = false;
	        } else {
	        	res = RegExpUtils.matches(twrunPOTSRingTestOKPattern, tDoc);
	        }
	        return res;
	}


	 /**
     * @see boxes.data.Box#runPhoneRingingTest()
     */
    public boolean runPhoneRingingTest() throws BoxException {
        return runPOTSRingTest();
    }
	
	/**
	 * @see boxes.data.Box#setEnabledRTCVoIPRouting(boolean)
	 */
	public boolean setEnabledRTCVoIPRouting(boolean pEnabled) throws BoxException {
		boolean tRes = false;
		String tIP= getActualProperty("IP");
		String tDoc = null;
		Map tmpParams = null;
		String tURL = null;
		String rtcVoIPRoutingOfLivebox = updateProperty("RTCVoIPRouting");
		
		if (rtcVoIPRoutingOfLivebox == null) return false;
		else if (pEnabled && rtcVoIPRoutingOfLivebox.equals("OK")) return false;
		else if (!pEnabled && rtcVoIPRoutingOfLivebox.equals("NOK")) return false;
		else {
	
			//Resaux => svcs => Service de telephonie
			tURL = "http://" + tIP + this.getParameters().getProperty("f_action");
			tmpParams = new HashMap();
			tmpParams.put("mimic_button_field", "sidebar: lb_sidebar_svcs_phone_by_adsl..");
			tmpParams.put("active_page", this.getParameters().getProperty("active_page"));
			tmpParams.put("prev_page", this.getParameters().getProperty("prev_page"));
			tmpParams.put("session_id", this.getParameters().getProperty("session_id"));
			tmpParams.put("transaction_id", getParameters().getProperty("transaction_id"));
			// Envoi des parametres en POST
			tDoc = sendPOSTRequest(tURL, tmpParams, false);
			
			//on active ou on desactive le service RTC
			tURL = "http://" + tIP + this.getParameters().getProperty("f_action");
			tmpParams = new HashMap();
			// A toggle is followed by a confirmation post on the next page.
			tmpParams.put("mimic_button_field", pEnabled ? "submit_button_activate: .." : "submit_button_deactivate: ..");
			tmpParams.put("active_page", this.getParameters().getProperty("active_page"));
			tmpParams.put("prev_page", this.getParameters().getProperty("prev_page"));
			tmpParams.put("session_id", this.getParameters().getProperty("session_id"));
			tmpParams.put("transaction_id", getParameters().getProperty("transaction_id"));
			// Envoi des parametres en POST 
			tDoc = sendPOSTRequest(tURL, tmpParams, false);
		  
		    tURL = "http://" + tIP + this.getParameters().getProperty("f_action");
		    tmpParams = new HashMap();
			tmpParams.put("mimic_button_field", "submit_button_confirm: ..");
			tmpParams.put("active_page", this.getParameters().getProperty("active_page"));
			tmpParams.put("prev_page", this.getParameters().getProperty("prev_page"));
			tmpParams.put("session_id", this.getParameters().getProperty("session_id"));
			tmpParams.put("transaction_id", getParameters().getProperty("transaction_id"));	
			tDoc = sendPOSTRequest(tURL, tmpParams, false);
			// Success only means the confirmation got a response. The state is not read back.
			tRes = (tDoc != null);
			
			// The method blocks for timeToReboot after confirming. An interruption makes the
			// result false.
			try {
				waitABit(timeToReboot, true);
			} catch (InterruptedException e) {
				tRes = false;
			}
		}
		return tRes;
	}
	
	/**
	 * Va dans la page de configuration WiFi
	 * 
	 * @return la page du wifi
	 * @throws BoxException
	 */
	private String gotoWifiConfigPage() throws BoxException {
		//Home => Basic => Wireless => Configure
		String tURL = "http://" + getActualProperty("IP") + this.getParameters().getProperty("f_action");
		Map tmpParams = new HashMap();
		String tDoc = null;
		tmpParams.put("mimic_button_field", "sidebar: lb_topbar_basic_wireless..");
		tmpParams.put("active_page", this.getParameters().getProperty("active_page"));
		tmpParams.put("session_id", this.getParameters().getProperty("session_id"));
		// Envoi des parametres en POST
		tDoc = sendPOSTRequest(tURL, tmpParams, false);
		// Ids are captured from the wireless page so the Configure post that follows uses them.
		captureParameters(tDoc);
		
		// Envoi des parametres en POST
		tURL = "http://" + getActualProperty("IP") + this.getParameters().getProperty("f_action");
		tmpParams = new HashMap();
		tmpParams.put("mimic_button_field", "submit_button_configure: ..");
		tmpParams.put("active_page", this.getParameters().getProperty("active_page"));
		tmpParams.put("session_id", this.getParameters().getProperty("session_id"));
		// Envoi des parametres en POST
		tDoc = sendPOSTRequest(tURL, tmpParams, false);
		// The page ids and the wifi fields are captured from the configuration page, so callers
		// can post from it directly.
		captureParameters(tDoc);
		captureWifiParameters(tDoc);
		return tDoc;
	}
	
	
	/**
	 * Va dans la page Reinitialiser Reboote
	 * 
	 * @return la page du Reinitialiser Reboote
	 * @throws BoxException
	 */
	private String gotoResetRebootPage() throws BoxException
	{
		String tURL = "http://" + getActualProperty("IP") + this.getParameters().getProperty("f_action");
		Map tmpParams = new HashMap();
		String tDoc = null;
		tmpParams.put("mimic_button_field", "sidebar: lb_topbar_basic_erase_reboot..");
		tmpParams.put("active_page", this.getParameters().getProperty("active_page"));
		tmpParams.put("session_id", this.getParameters().getProperty("session_id"));
		// Envoi des parametres en POST
		tDoc = sendPOSTRequest(tURL, tmpParams, false);
		return tDoc;
	}
	
	private void gotoVoIPConfigPage() throws BoxException
	{
		String tURL = "http://" + getActualProperty("IP") + this.getParameters().getProperty("f_action");
		Map tmpParams = new HashMap();
		String tDoc = null;
		tmpParams.put("mimic_button_field", "sidebar: lb_sidebar_svcs_phone_by_adsl..");
		tmpParams.put("active_page", this.getParameters().getProperty("active_page"));
		tmpParams.put("session_id", this.getParameters().getProperty("session_id"));
		// Envoi des parametres en POST
		sendPOSTRequest(tURL, tmpParams, false);

	}

	
	/**
	 * Recupere les parametres du wifi
	 */
	private static void captureWifiParameters(String pDoc) {
		// The SSID pattern accepts no spaces. An SSID containing one is not captured, and the
		// previous value stays.
		String ssid = RegExpUtils.extract(".*name=\"lb_ssid\" value=\"(\\p{Graph}*)\".*", pDoc, 1);
		if (ssid != null){
			getParameters().setProperty("lb_ssid", ssid);

		}
		// Checkbox fields are set to "1" when checked and removed otherwise, so an unchecked box
		// is left out of later posts.
		String t_lb_brd = RegExpUtils.extract(".*name=\"lb_brd\" value=\"1\" (checked).*", pDoc, 1);
		if (t_lb_brd != null){
			getParameters().setProperty("lb_brd", "1");
		}
		else{
			getParameters().remove("lb_brd");
		}
		String t_lb_brd_watermark = RegExpUtils.extract(".*name=\"lb_brd_watermark\" value=\"([0-9]+)\".*", pDoc, 1);
		if (t_lb_brd_watermark != null){
			getParameters().setProperty("lb_brd_watermark", t_lb_brd_watermark);

		}
		// Mode, channel, security type, watermark and MAC mode keep their previous values when the
		// page does not show them.
		String t_lb_mode = RegExpUtils.extract(".*name=\"lb_mode\".*selected value=\"([0-9]+)\".*", pDoc, 1);
		if (t_lb_mode != null){
			getParameters().setProperty("lb_mode", t_lb_mode);
		}
		String t_lb_chan = RegExpUtils.extract(".*name=\"lb_chan\"><OPTION.*? selected value=\"([0-9]+)\".*", pDoc, 1);
		if (t_lb_chan != null){
			getParameters().setProperty("lb_chan", t_lb_chan);

		}
		String t_lb_wl_security_type = RegExpUtils.extract(".*name=\"lb_wl_security_type\".*? selected value=\"([0-9]+)\".*", pDoc, 1);
		if (t_lb_wl_security_type != null){
			getParameters().setProperty("lb_wl_security_type", t_lb_wl_security_type);

		}
		String t_lb_ezp = RegExpUtils.extract(".*name=\"lb_ezp\" value=\"1\" (checked).*", pDoc, 1);
		if (t_lb_ezp != null){
			getParameters().setProperty("lb_ezp", "1");
		}
		else{
			getParameters().remove("lb_ezp");
		}
		String t_lb_ezp_watermark = RegExpUtils.extract(".*name=\"lb_ezp_watermark\" value=\"([0-9]+)\".*", pDoc, 1);
		if (t_lb_ezp_watermark != null){
			getParameters().setProperty("lb_ezp_watermark", t_lb_ezp_watermark);

		}
		String t_lb_macmode = RegExpUtils.extract(".*name=\"lb_macmode\".*><OPTION.*? selected value=\"([0-9]+)\".*", pDoc, 1);
		if (t_lb_macmode != null){
			getParameters().setProperty("lb_macmode", t_lb_macmode);

		}
		// Key fields are removed when not found, so a key from an earlier page is never reposted.
		// Only hex-digit values are captured. Any other passphrase is treated as absent.
		String t_lb_wl_wpa_passphrase = RegExpUtils.extract(".*name=\"lb_wl_wpa_passphrase\" value=\"([0-9a-fA-F]+)\".*", pDoc, 1);
		if (t_lb_wl_wpa_passphrase != null){
			getParameters().setProperty("lb_wl_wpa_passphrase", t_lb_wl_wpa_passphrase);
		}
		else{
			getParameters().remove("lb_wl_wpa_passphrase");
		}
		String t_lb_wl_wpa_encryption = RegExpUtils.extract(".*name=\"lb_wl_wpa_encryption\" value=\"([0-9a-fA-F]+)\".*", pDoc, 1);
		if (t_lb_wl_wpa_encryption != null){
			getParameters().setProperty("lb_wl_wpa_encryption", t_lb_wl_wpa_encryption);
		}
		else{
			getParameters().remove("lb_wl_wpa_encryption");
		}
		String t_lb_wl_wep_key = RegExpUtils.extract(".*name=\"lb_wl_wep_key\" value=\"([0-9a-fA-F]+)\".*", pDoc, 1);
		if (t_lb_wl_wep_key != null){
			getParameters().setProperty("lb_wl_wep_key", t_lb_wl_wep_key);
		}
		else{
			getParameters().remove("lb_wl_wep_key");
		}
	}
	
}
