/*
 * Handles the Sagem Livebox 2 Step 2 BE variant mostly by forwarding to SagemLiveBoxV2Step2bis,
 * including the static detection and firmware lookups. checkAuthent works on its own. It clears
 * the shared parameters, scrapes the login page and posts a double-MD5 login. It throws
 * BadLanguagesException when the reply shows the Router name or Naam Router label.
 * guessConfigFileName builds a sagem_ file name from the firmware version and takes the default
 * file from the parent's last supported version. setEnabledDHCPServer blocks for 50 seconds before
 * delegating, and getCountry stores its result in public static fields.
 */
package boxes.data;

import boxes.BoxesPackage;
import boxes.data.exception.BadLanguagesException;
import boxes.data.exception.BoxException;
import boxes.utils.Digester;
import boxes.utils.RegExpUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gestion des Livebox 2 Sagem Step 2 (BE).
 */
public class SagemLiveBoxV2Step2bisBE extends SagemLiveBoxV2Step2bis {

    /**
     * Read once when the class loads, from the generic properties keyed by this class.
     * checkAuthent passes it to SagemMRAUtility.MRADetectionTest.
     */
    protected static final String MRADetectionPattern = getLiveboxGenericProperties().getProperty(SagemLiveBoxV2Step2bisBE.class.getName()+"*MRADetectionPattern");

    /**
     * Written by getCountry. Because the field is public and static, its latest value is shared by
     * all instances and threads.
     */
    public static String country = "UNKNOWN";
    public static String countryCode = null;


    static {
        // Assigns an inherited static field when this class initialises, so the new value is seen
        // by every class that shares that field, not only by this one.
        firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(SagemLiveBoxV2Step2bisBE.class.getName()+"*FirmwareUpdatePattern");
    }

    /**
     * Logger specifique for this class
     */
    private static Logger logger = Logger.getLogger(SagemLiveBoxV2Step2bis.class.getName());

    /**
     * Constructeur sans paramètre supplémentaire.
     */
    public SagemLiveBoxV2Step2bisBE(String host,String login, String passwd)
            throws BoxException {
        // Calls the parent's four-argument constructor directly, so the IDVendorModem assignment
        // in this class's other constructor does not run on this path.
        super(host, login, passwd, null);
    }

    /**
     * Main constructor
     */
    protected SagemLiveBoxV2Step2bisBE(String host,String login, String passwd, String password)
            throws BoxException {
        super(host, login, passwd, password);
        properties.setProperty("IDVendorModem", "SAGEM");
    }

    /**
     * Vérification de la présence d'une telle Livebox:
     * Appel de la fonction niveau supérieur:
     * SagemLiveBoxV2Step2bis.isASuchLivebox(host);
     */
    public static boolean isASuchLivebox(String host) throws BoxException{
        return SagemLiveBoxV2Step2bis.isASuchLivebox(host);
    }

    /**
     * Extrait le pays de la langue configurée dans la page.
     * @param page
     * @return
     */
    private static String getCountry(String page) throws BoxException {
        // Any failure (a null page, no code found, or no message for the code) leaves country as
        // UNKNOWN. countryCode is overwritten by each extraction, with null too, and is left
        // untouched when page is null.
        if (page != null){
            // The regular expression comes from properties keyed by SagemLiveBoxV2 and is trimmed,
            // and its group 1 is the country code. For code fr, the message is read from the key
            // ending in language.message.fr.
            countryCode = RegExpUtils.extract(getLiveboxGenericProperties().getProperty(SagemLiveBoxV2.class.getName()+"*"+"language.regexp").trim(), page, 1);
            if (countryCode != null){
                country = getLiveboxGenericProperties().getProperty(SagemLiveBoxV2.class.getName()+"*language.message."+countryCode);
                if(country ==null){
                    country = "UNKNOWN";
                }
            }else{
                country = "UNKNOWN";
            }
        }else{
            country = "UNKNOWN";
        }
        return country;
    }

    public static String getFirmwareVersion(String host) throws BoxException {
        return SagemLiveBoxV2Step2bis.getFirmwareVersion(host);
    }

    /**
     * Détection de la première page après un reset.
     */
    protected static String firstPageAfterResetDetection (String host , String page){
        return SagemLiveBoxV2Step2bis.firstPageAfterResetDetection(host, page);
    }

    /**
     * Methode statique pour permettre la verification des comptes de la Livebox.
     */
    public static boolean checkAuthent(String host, String login, String passwd)
            throws BoxException {
        String htm = null;
	    boolean  authenticated = true;
        // Unless both a login and a password are given, no request is made and the method returns
        // true.
        if ( login != null && passwd != null ){
            // Clears the shared parameters first, so values captured in an earlier session, such
            // as an old authkey or session_id, cannot carry over into this login.
            getParameters().clear();
            String urlString = "http://"+host;
            htm = LiveBox.getDoc(urlString,200,false);
            captureParameters(htm);
            // init du post des parametres
            SagemMRAUtility.MRADetectionTest(host, htm, MRADetectionPattern);
            firstPageAfterResetDetection(host, htm);
            String authaction ="login";
            // The digest is the MD5 of the password's MD5 joined with the authkey captured from
            // the login page. The plain authpasswd field is then posted empty.
            String authmd5passwd = Digester.computeMD5(Digester.computeMD5(passwd) + getParameters().getProperty("authkey"));
            Map params  = new HashMap();
            params.put("page", "home"); //parametres "page"=home
            params.put("authaction",authaction); // parametre "authaction=login"
            params.put("sessionid", getParameters().getProperty("session_id"));
            params.put("authkey", getParameters().getProperty("authkey"));
            params.put("authmd5passwd", authmd5passwd);
            params.put("authlogin", login);
            params.put("authpasswd", "");
            String urlAuth = "http://"+host+"/index.cgi" ;
            htm = httpClient.sendPOSTRequest(urlAuth,params);
            // The reply is captured again, so the session_id placed in the exceptions below comes
            // from the page returned after login.
            captureParameters(htm);
            // A page showing the English Router name label throws BadLanguagesException with
            // restore country en and target fr. The exception carries the HTTP client, the login
            // URL and the session id.
            if(RegExpUtils.matches(".*Router name.*",htm)){
                BadLanguagesException e_En = new BadLanguagesException("Current language configuration different from default one.");
                e_En.setHttpClient(httpClient);
                e_En.setRestoreCountry("en");
                e_En.setCountry("fr");
                e_En.setAuthURL("http://"+host);
                e_En.setLBV2(true);
                e_En.setSessionID(getParameters().getProperty("session_id"));
                throw e_En;
            }
            else if (RegExpUtils.matches(".*Naam Router.*",htm)) {
                BadLanguagesException e_En = new BadLanguagesException("Current language configuration different from default one.");
                e_En.setHttpClient(httpClient);
                e_En.setRestoreCountry("nd");
                e_En.setCountry("fr");
                e_En.setAuthURL("http://"+host);
                e_En.setLBV2(true);
                e_En.setSessionID(getParameters().getProperty("session_id"));
                throw e_En;
            }
            // This test runs only after the language tests, so a page with both a foreign label
            // and info_statusnok throws instead of returning false.
            if (htm.indexOf("info_statusnok") > -1 ){
                //cas de mauvais login ou pass
                authenticated = false;
            }
        }
        return authenticated;
    }

    @Override
    public String getFirmwareVersion() throws BoxException {
        // Reads the firmware through the static host lookup, using the stored IP property.
        return getFirmwareVersion(getActualProperty("IP"));
    }

    @Override
    public String getKindOfLivebox() throws BoxException {
        return "Livebox 2 SAGEM Step 2 BE";
    }

    /**
     * Called by guessConfigFileName (see below).
     */
    public static  String getLastSupportedFirmwareVersionConfigFileName() {
        return SagemLiveBoxV2Step2bis.getLastSupportedFirmwareVersionConfigFileName();
    }


    /**
     * Guess the properties file corresponding to the firmware version of the box.
     */
    @Override
    protected String guessConfigFileName() throws BoxException{

        String fileName = null;
        // Test de connexion web sur boxe:
        String firmwareVersion = getFirmwareVersion(getActualProperty("IP"));
        // Unlike the MRA classes, the name starts with sagem_: sagem_<version>.properties under
        // CONFIG_BOXES_DIRECTORY_NAME. Whether that file exists is not checked here.
        fileName = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME+File.separator+"sagem_"+firmwareVersion+".properties";
        // Sets the inherited defaultPropFileName from SagemLiveBoxV2Step2bis's last supported
        // version. When that gives null, it falls back to the inherited defaultConfigFileName.
        defaultPropFileName = getLastSupportedFirmwareVersionConfigFileName();
        // Si pas de fichier disponible:
        if (defaultPropFileName==null) defaultPropFileName =defaultConfigFileName;
        return fileName;
    }


    @Override
    public boolean reInitializeConnection() {
        return super.reInitializeConnection();
    }


    @Override
    public boolean setInternetAccount(String username, String password) {
        return super.setInternetAccount(username, password);
    }

    @Override
    public boolean waitForInternetConnection(int timeout) throws BoxException {
        return super.waitForInternetConnection(timeout);
    }

    @Override
    public boolean setInternetAccountAndWaitForConnexion(String username, String password, int timeout) {
        return super.setInternetAccountAndWaitForConnexion(username, password, timeout);
    }

    @Override
    public boolean addMACAddress(String address) throws BoxException {
        return super.addMACAddress(address);
    }

    @Override
    public boolean removeMACAddress(String address) throws BoxException {
        return super.removeMACAddress(address);
    }

    @Override
    public boolean setEnabledWifi(boolean enabled) throws BoxException {
        return super.setEnabledWifi(enabled);
    }

    @Override
    public boolean setEnabledWifiSSIDBroadcast(boolean enabled) throws BoxException {
        return super.setEnabledWifiSSIDBroadcast(enabled);
    }

    @Override
    public boolean setEnabledWifiMACFilter(int enabled) throws BoxException {
        return super.setEnabledWifiMACFilter(enabled);
    }

    @Override
    public boolean setWiFiParameters(String ssid, String channel, String encryption, String security,
                                     String mode, String key1, String key2, String key3, String key4,String defaultKey) throws BoxException {
        return super.setWiFiParameters(ssid, channel, encryption, security, mode, key1, key2, key3, key4,defaultKey);
    }

    /**
     * Sleeps the given number of seconds.
     *
     * @param waitTimeInSeconds
     * Time to wait in seconds
     * @param displayDebugInfos
     * Not used
     */
    private void wait(int waitTimeInSeconds,
                      boolean displayDebugInfos){
        logger.info("Gonna wait: '"+waitTimeInSeconds+"s'.");
        // Sleeps one second per loop while counter runs from 1 to the given count. So wait(50,
        // true) sleeps about 50 seconds, and a count of zero or less does not sleep at all.
        int counter = 1;
        try {
            while (counter <= waitTimeInSeconds) {
                Thread.sleep(1000);
                counter++;
            }
        } catch (InterruptedException e) {
            logger.info(getStackTrace(e));
        } catch (Exception e) {
            logger.info(getStackTrace(e));
        }
    }

    /**
     * Active ou desactive le serveur DHCP, après une pause de 50 secondes.
     * @param enabled boolean True: activer le serveur DHCP, False: desactiver le serveur DHCP.
     * @return boolean True if action was a success
     * @throws BoxException
     */
    @Override
    public boolean setEnabledDHCPServer(boolean enabled) throws BoxException {
        // The pause runs whether enabling or disabling, and it blocks the calling thread for the
        // full 50 seconds before any request is sent.
        wait(50,true)	;
        return super.setEnabledDHCPServer(enabled);
    }

    /**
     * Reboot de la Livebox.
     * @return True if the request is a success and false if not
     */
    @Override
    public boolean reboot() throws BoxException {
        return super.reboot();
    }

    /**
     * Déconnexion.
     */
    @Override
    public void disconnect() throws BoxException{
        super.disconnect();
    }

    /**
     * Reset de la Livebox.
     */
    @Override
    public boolean reset() throws BoxException {
        return super.reset();
    }

    /**
     * Executer le test audio d'un poste téléphonique.
     */
    @Override
    public boolean runPOTSAudioTest() throws BoxException {
        return super.runPOTSAudioTest();
    }

    /**
     * Executer le test de sonnerie d'un téléphone.
     */
    @Override
    public boolean runPhoneRingingTest() throws BoxException {
        return super.runPhoneRingingTest();
    }

    /**
     * Return all the disconnected USB device
     *
     * @return String all the disconnected USB device with "," sparator
     */
    private String getAllDisconnectedUSBDevice(){
        String USBDevice = null;
        String page = "index.cgi";
        String p = ".*nbsp;(.*)</td>\\p{Space}*</tr>\\p{Space}*</table>\\p{Space}*<table class=\"body\">.*";
        StringBuffer StringBuffer = new StringBuffer();
        Pattern pattern_1 = Pattern.compile(p);
        Matcher matcher_0 = null;
        Properties prop = new Properties();
        // Asks the hwview page to refresh its device list with fixed filter values. It sends the
        // session_id already held in the shared parameters, so a session must have been captured
        // beforehand.
        prop.put("page", "hwview");
        prop.put("action", "refresh");
        prop.put("devicetype",	"-1"	);
        prop.put("status",	"0"	);
        prop.put("link",	 "3"	);
        prop.put("location",	"-1"	);
        prop.put("sessionid",	getParameters().getProperty("session_id")	);
        String htm = sendPOSTRequest("http://"+getActualProperty("IP")+"/"+page, prop, false);
        // Each match contributes its group 1: the cell text between nbsp; and the closing row,
        // table and body-table markup.
        matcher_0 = pattern_1.matcher(htm);
        while(matcher_0.find()){
            // When the cell holds a link, only its title is kept. That is the text from 10
            // characters after the start of <a title=" up to the first ">, so <a
            // title="Disk">x</a> yields Disk.
            if (matcher_0.group(1).indexOf("<a title=") >-1){
                StringBuffer.append((((matcher_0.group(1)).substring(matcher_0.group(1).indexOf("<a title=\"")+10,matcher_0.group(1).indexOf("\">"))))+",");
            }else{
                StringBuffer.append((matcher_0.group(1))+",");
            }
        }
        // Names are joined with commas and the trailing comma is removed, so two devices give
        // Disk,Printer. With no match, the result stays null rather than empty.
        if (StringBuffer.length()>0){
            USBDevice = StringBuffer.toString().substring(0,StringBuffer.toString().length()-1);
        }
        return USBDevice;
    }

    /**
     * Supprime les USB device déconnectés.
     */
    @Override
    public boolean clearAllDisconnectedUSBDevice() {
        return super.clearAllDisconnectedUSBDevice();
    }

    /**
     * Invocation des méthodes par mapping.
     */
    @Override
    protected String invokeMethod_NoReflect(String method) throws
            BoxException{
        // Mapping method names to actions is left entirely to the parent.
        return super.invokeMethod_NoReflect(method);
    }

    @Override
    public boolean unmountUSBDevice(String index){
        return super.unmountUSBDevice(index);
    }
}
