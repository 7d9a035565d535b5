/*
 * Decides whether a Sagem Livebox V2 runs MRA firmware in the supported version range, chooses the
 * properties file for the running firmware, and fills in the internet-account form on the box's
 * root page. Detection and file selection are static. isSagemLiveBoxV2OnMRA matches the box's MRA
 * string, and getLastSupportedFirmwareVersionConfigFileName filters the sagemMRA config files by a
 * range read from the generic properties, then sorts them. The form methods first call
 * captureParameters on the box's page, which stores its hidden-field values in the shared
 * parameters. They then post those values back together with the account data. The remaining
 * overrides forward to SagemLiveBoxOnMRA unchanged.
 */
package boxes.data;

import boxes.BoxesPackage;
import boxes.data.exception.BadInternetAccountException;
import boxes.data.exception.BoxException;
import boxes.data.exception.UnreachableBoxException;
import boxes.utils.RegExpUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Gestion des Livebox Sagem V2 avec MRA.
 */
public class SagemLiveBoxV2OnMRA extends SagemLiveBoxOnMRA {

    //Logger.
    private static Logger logger = Logger.getLogger(SagemLiveBoxV2Step2OnMRA.class.getName());
    /**
     * Fichier de propriétés par défaut.
     */
    public static final String defaultConfigFileName 	= BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME+File.separator+
            getLiveboxGenericProperties().getProperty(SagemLiveBoxV2OnMRA.class.getName()+"*DefaultConfigFile");

    /**
     * Passes null as the fourth argument, so construction always goes through the four-argument
     * constructor below.
     */
    protected SagemLiveBoxV2OnMRA (String host,String login, String passwd)
            throws BoxException {
        this(host,login,passwd,null);
    }

    /**
     * The page argument is only checked for null. The decision itself fetches the box's root page
     * again through LiveBox.getDoc and tests the MRA string that SagemMRAUtility extracts from
     * that page.
     */
    public static boolean isSagemLiveBoxV2OnMRA(String host, String page) throws BoxException{
        int stat = 0;
        if (page == null){
            throw new UnreachableBoxException("Unable to reach "+host);
        }
        ackWrongIDPPP(host);
        // Accepts FAST3, any three characters, _6, one of 8, 9 or a, a digit 0 to 2, then a digit
        // 0 to 4 (plain form) or 0 to 2 (_MRA_ form), then two digits or capitals. For example,
        // FAST3xxx_6813AB matches because its fourth version digit, 3, lies in 0 to 4.
        if(RegExpUtils.matches(".*FAST3..._6[89a]{1}[012]{1}[0-4]{1}[0-9A-Z]{2}|FAST3..._MRA_6[89a]{1}[012]{1}[0-2]{1}[0-9A-Z]{2}.*",
                SagemMRAUtility.getMRAfromPage(LiveBox.getDoc("http://"+host, 200,false)))){
            stat = 1;
        }else{
            stat = 0;
        }
        return (stat==1) ? true : false;
    }

    /**
     * Retourne les fichiers de configuration dont la version de firmware est dans l'intervalle supporté.
     * @return
     */
    private static String[] getSGV2MRAConfigFileNames() {
        // The lower bound, the upper bound and the pattern that pulls the version out of a file
        // name all come from the generic Livebox properties, keyed by this class name.
        String value =getLiveboxGenericProperties().getProperty(SagemLiveBoxV2OnMRA.class.getName() + "*FirstFirmwareVersion");
        String value1 =getLiveboxGenericProperties().getProperty(SagemLiveBoxV2OnMRA.class.getName() + "*LastFirmwareVersion");
        String value2 =getLiveboxGenericProperties().getProperty(SagemLiveBoxV2OnMRA.class.getName() + "*FirmwareVersionPattern");
        // Lists every config file whose name contains sagemMRA and ends in properties or bin. The
        // range filter below narrows this list.
        String[] fileName 			= BoxesPackage.getConfigFileNames("sagemMRA(?:.*?)(?:properties|bin)");
        //filtrer
        Vector res = new Vector();
        for( int i =0; i<fileName.length; i++){
            // Group 1 of the version pattern is the version text. A name the pattern does not
            // match gives null and is dropped.
            String firmwareVersion =  RegExpUtils.extract(value2,fileName[i],1);
            // The bounds are compared as strings, so both ends are inclusive and the order is
            // lexicographic. With bounds 681000 and 682499, version 682000 is kept and 690000 is
            // not.
            if( firmwareVersion!= null && firmwareVersion.compareTo(value)>= 0 && firmwareVersion.compareTo(value1) <= 0){
                res.add(fileName[i]);
            }

        }
        String [] result =new String [res.size()];
        for(int j = 0 ; j< res.size();j++){
            result[j] = (String) res.elementAt(j);
        }
        return result;
    }

    /**
     * Retourne le nom du fichier de configuration correspondant à la dernière version de firmware supportée.
     * @return
     */
    public static String getLastSupportedFirmwareVersionConfigFileName() {
        String[] fileNames = getSGV2MRAConfigFileNames();

        // A null or empty list returns null, which guessConfigFileName replaces with
        // defaultConfigFileName.
        if (fileNames!=null && fileNames.length!=0){
            // Redefine the sorting to avoid string comparison and use int value comparison
            Arrays.sort(fileNames,new Comparator() {
                public int compare(Object o1, Object o2) {
                    String n1 = (String)o1;
                    String n2 = (String)o2;
                    try {
                        // Reads the six hex digits after sagemMRA_ and compares them as numbers:
                        // sagemMRA_682100 sorts before sagemMRA_68A000 because 0x682100 is less
                        // than 0x68A000. A name without those digits makes parsing throw, and the
                        // catch then treats that pair as equal.
                        String v1 = (String) RegExpUtils.extract("sagemMRA_(\\p{XDigit}{6}).*",n1,1);
                        String v2 = (String) RegExpUtils.extract("sagemMRA_(\\p{XDigit}{6}).*",n2, 1);
                        int i1, i2;
                        i1 = Integer.valueOf(v1, 16).intValue();
                        i2 = Integer.valueOf(v2, 16).intValue();
                        if (i1 < i2) return -1;
                        if (i1 > i2)return 1;
                        return 0;
                    } catch (Exception e) {e.printStackTrace();return 0;}
                }});
            // After the ascending sort, the last entry holds the highest firmware version.
            String result = fileNames[fileNames.length-1];
            return result;
        }
        return  null;
    }


    /**
     * Sets the modem vendor to SAGEM after the parent constructor has run, then calls
     * ackWrongIDPPP on the host.
     */
    protected SagemLiveBoxV2OnMRA (String host,String login, String passwd, String password)
            throws BoxException {
        super(host, login, passwd, password);
        properties.setProperty("IDVendorModem", "SAGEM");
        ackWrongIDPPP(host);
    }

    /**
     * guessConfigFileName calls this.getFirmwareVersion, so a subclass that overrides this method
     * changes which sagemMRA_ file name is built.
     */
    @Override
    public String getFirmwareVersion() throws BoxException {
        return super.getFirmwareVersion();
    }

    /**
     * Retourne le type de Livebox.
     */
    @Override
    public String getKindOfLivebox() throws BoxException {
        return super.getKindOfLivebox();
    }

    /**
     * Trouve le fichier de propriétés correspondant à la version de firmware de la boxe,
     * et le fichier par défaut (dernière version supportée).
     */
    @Override
    protected String guessConfigFileName()
            throws BoxException {

        String fileName = null;
        // Test de connexion web sur boxe:
        String firmwareVersion = this.getFirmwareVersion();
        // Builds CONFIG_BOXES_DIRECTORY_NAME/sagemMRA_<version>.properties without checking that
        // the file exists. For firmware 682100 the name is sagemMRA_682100.properties.
        fileName = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME+File.separator+"sagemMRA_"+firmwareVersion+".properties";

        // As a side effect, also sets the inherited defaultPropFileName, so one call yields both
        // the specific name it returns and a default name.
        defaultPropFileName = getLastSupportedFirmwareVersionConfigFileName();
        // Si pas de fichier disponible:
        if (defaultPropFileName==null) defaultPropFileName =defaultConfigFileName;
        return fileName;
    }

    @Override
    public boolean updateInfo() throws BoxException {
        return super.updateInfo();
    }

    /**
     * Attendre de connecter à internet.
     * @param timeout
     * @return
     * @throws BoxException
     */
    @Override
    public boolean waitForInternetConnection(int timeout) throws BoxException {
        return super.waitForInternetConnection(timeout);
    }

    public static void captureParameters(String pageContent){
        // Each hidden input is read on its own. A field missing from the page leaves its earlier
        // value in the shared parameters, which outlive this call.
        String value = RegExpUtils.extract(".*name=\"session_id\" value=\"([0-9]*)\".*",pageContent,1);
        if (value!=null) getParameters().setProperty("session_id",value);
        value = RegExpUtils.extract(".*name=\"transaction_id\" value=\"([0-9]*)\".*",pageContent,1);
        if (value!=null){
            // Before transaction_id is overwritten, its previous value is kept as
            // old_transaction_id. After two pages with ids 5 and 6, the parameters hold old 5 and
            // current 6.
            if (getParameters().getProperty("transaction_id")!=null) {
                getParameters().setProperty("old_transaction_id",getParameters().getProperty("transaction_id"));
            }
            getParameters().setProperty("transaction_id",value);
        }
        value = RegExpUtils.extract(".*name=\"active_page\" value=\"([0-9]*)\".*",pageContent,1);
        if (value!=null) getParameters().setProperty("active_page",value);
        value = RegExpUtils.extract(".*name=\"prev_page\" value=\"([0-9]*)\".*",pageContent,1);
        if (value!=null) getParameters().setProperty("prev_page",value);
        // page_title matches only letters and spaces, so a title containing digits or punctuation
        // does not match and the old value stays.
        value = RegExpUtils.extract(".*name=\"page_title\" value=\"([\\p{Alpha} ]*)\".*",pageContent,1);
        if (value!=null) getParameters().setProperty("page_title",value);
        value = RegExpUtils.extract(".*name=\"nav_stack_0\" value=\"([0-9]*)\".*",pageContent,1);
        if (value!=null) getParameters().setProperty("nav_stack_0",value);
        // button_value is reset to an empty string on every call, whatever the page held.
        getParameters().setProperty("button_value","");
    }


    /**
     * Configure le compte internet puis attend la connexion.
     * @param timeout
     * @return
     */
    @Override
    public boolean setInternetAccountAndWaitForConnexion(String username, String password, int timeout) {
        return super.setInternetAccountAndWaitForConnexion(username, password, timeout);
    }

    @Override
    public boolean setInternetAccount(String username, String password) {
        Map prop = new HashMap();
        ackWrongIDPPP(getActualProperty("IP"));
        // The credential check's result becomes the return value. Only a reply containing Fermez
        // turns it to false.
        boolean newUN = checkPasswordAndUserName(username, password);
        String urlString = "http://"+getActualProperty("IP")+"/";
        // A first request without form values loads the root page, so that its session,
        // transaction and page fields can be captured and sent back in the real post.
        String htm = sendPOSTRequest(urlString,null,false);
        captureParameters(htm);
        logger.info("session_id" + (getParameters().getProperty("session_id") != null ? " captured" : " missing"));
        prop.put("active_page",getParameters().getProperty("active_page"));//page mapping
        prop.put("session_id",getParameters().getProperty("session_id")); //parametres de session
        prop.put("prev_page",getParameters().getProperty("prev_page")); //parametres de session
        prop.put("transaction_id",getParameters().getProperty("transaction_id")); //parametres de session
        // Chooses the submit button from the stored PhysicalLayer property: ADSL selects
        // submit_button_dual1, and any other value, or null, selects submit_button_dual2.
        prop.put("mimic_button_field", ("ADSL".equals(getProperty("PhysicalLayer")) ? "submit_button_dual1: .." : "submit_button_dual2: .."));
        // A null username or password is replaced by a built-in default account value instead of
        // being rejected.
        prop.put("lb_username", (username==null) ?
                "fti/connector" :
                username);// param connexion user name
        prop.put("lb_password",(password==null) ?
                "connector" :
                password);// param connexion password
        // An IllegalArgumentException from the post is rethrown as BadInternetAccountException,
        // with the original exception as its cause.
        try{
            htm = sendPOSTRequest(urlString, prop, false);
        }catch (IllegalArgumentException e){
            throw new BadInternetAccountException("bad user name and/or password",e);
        }
        // htm is the page returned by the post. When it contains "Fermez" the result is false
        // and ackWrongIDPPP is called again.
        if (htm.indexOf("Fermez") > -1){
            newUN = false;
            ackWrongIDPPP(getActualProperty("IP"));
        }
        return newUN;
    }



    @Override
    public boolean setEnabledInternet(boolean enabled) throws BoxException {
        return super.setEnabledInternet(enabled);
    }

    @Override
    public boolean setInternetAccessMode(String accessMode) {
        // Same sequence as setInternetAccount, but the button follows the accessMode argument and
        // credentials come from the stored Username and Password properties. Returns true unless
        // the post's reply contains "Fermez".
        Map prop = new HashMap();
        boolean result  = true;
        ackWrongIDPPP(getActualProperty("IP"));
        String urlString = "http://"+getActualProperty("IP")+"/";
        String htm = sendPOSTRequest(urlString,null,false);
        captureParameters(htm);
        logger.info("session_id" + (getParameters().getProperty("session_id") != null ? " captured" : " missing"));
        prop.put("active_page",getParameters().getProperty("active_page"));//page mapping
        prop.put("session_id",getParameters().getProperty("session_id")); //parametres de session
        prop.put("prev_page",getParameters().getProperty("prev_page")); //parametres de session
        prop.put("transaction_id",getParameters().getProperty("transaction_id")); //parametres de session
        prop.put("mimic_button_field", ("ADSL".equals(accessMode) ? "submit_button_dual1: .." : "submit_button_dual2: .."));
        prop.put("lb_username", (getProperty("Username") == null) ? "fti/connector" : getProperty("Username"));// param connexion user name
        prop.put("lb_password",(getProperty("Password") == null) ? "connector" :	getProperty("Password"));// param connexion password
        // Unlike in setInternetAccount, an IllegalArgumentException from this post is not
        // converted and reaches the caller.
        htm = sendPOSTRequest(urlString, prop, false);
        if (htm.indexOf("Fermez") > -1){
            result = false;
            ackWrongIDPPP(getActualProperty("IP"));
        }
        return result;
    }

}
