/*
 * Recognises Sagem Livebox V2 Step 2 units on MRA firmware, whose version has 3 as its fourth
 * digit. All other box behaviour comes from SagemLiveBoxV2OnMRA through overrides that only
 * forward.
 */
package boxes.data;

import boxes.data.exception.BoxException;
import boxes.data.exception.UnreachableBoxException;
import boxes.utils.RegExpUtils;

import java.util.logging.Logger;

public class SagemLiveBoxV2Step2OnMRA extends SagemLiveBoxV2OnMRA {

    //Logger.
    private static Logger logger = Logger.getLogger(SagemLiveBoxV2Step2OnMRA.class.getName());

    protected SagemLiveBoxV2Step2OnMRA (String host,String login, String passwd)
            throws BoxException {
        this(host,login,passwd,null);
    }

    /**
     * As in the parent test, the page is only checked for null, and the box's root page is fetched
     * again to get the MRA string.
     */
    public static boolean isSagemLiveBoxV2Step2OnMRA(String host,String page)
            throws BoxException{
        int stat = 0;
        if (page == null){
            throw new UnreachableBoxException("Unable to reach "+host);
        }
        ackWrongIDPPP(host);
        // Same shape as the parent pattern, but the fourth version digit must be 3:
        // FAST3xxx_6813AB matches and FAST3xxx_6812AB does not. The parent's plain form also
        // accepts the digit 3.
        if( RegExpUtils.matches(".*FAST3..._6[89a]{1}[012]{1}3[0-9A-Z]{2}|FAST3..._MRA_6[89a]{1}[012]{1}3[0-9A-Z]{2}.*",
                SagemMRAUtility.getMRAfromPage(LiveBox.getDoc("http://"+host, 200,false)))){
            stat = 1;
        }else{
            stat = 0;
        }
        return (stat==1) ? true : false;
    }

    protected SagemLiveBoxV2Step2OnMRA (String host,String login, String passwd, String password)
            throws BoxException {
        // The parent constructor already sets IDVendorModem and calls ackWrongIDPPP, so both steps
        // run twice for each construction.
        super(host, login, passwd, password);
        properties.setProperty("IDVendorModem", "SAGEM");
        ackWrongIDPPP(host);
    }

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
     * Trouve le fichier de propriétés correspondant à la version de firmware de la boxe.
     */
    @Override
    protected String guessConfigFileName()
            throws BoxException {
        // The inherited logic builds a sagemMRA_ file name and takes its default from the
        // SagemLiveBoxV2OnMRA firmware-range properties, because that static lookup is keyed on
        // the parent's class name.
        return super.guessConfigFileName();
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
        return super.setInternetAccount(username, password);
    }

    @Override
    public boolean setEnabledInternet(boolean enabled) throws BoxException {
        return super.setEnabledInternet(enabled);
    }

    @Override
    public boolean setInternetAccessMode(String accessMode) {
        return super.setInternetAccessMode(accessMode);
    }

}
