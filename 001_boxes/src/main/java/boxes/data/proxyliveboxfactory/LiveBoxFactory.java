package boxes.data.proxyliveboxfactory;

import boxes.data.Box;
import boxes.data.LiveBox;
import boxes.data.exception.BoxException;

/**
 * This factory is used to return a ready-to-use LiveBox object in function
 * of a LiveBox IP Address, a login and a password.
 *<p>
 * Each method of <code>LiveBoxFactory</code> is delegating to the factory
 * of the active flavor (FR, PL, SP, ALL, AMEA, BE or CH).
 * </p>
 *
 */
public class LiveBoxFactory extends LiveBoxFactoryAbstract
{
    /**
     * A method to check if authentication works throught the use
     * of the Livebox website.
     *
     * @param address    the IP address of the Livebox
     * @param login      the login to authenticate if necessary
     * @param password   the password corresponding to the login
     *
     * @return true if a doAuthentication worked. False otherwise.
     *
     */
    public static boolean checkAuthent(String address,
                                       String login,
                                       String password) throws BoxException
    {
        // Active flavor
        String flavor = "SP";
        // The flavor is a local constant in every method, so only the "SP" branch ever runs.
        // Changing the flavor means editing the constant in each method alike; otherwise methods
        // would dispatch to different factories. Any unlisted flavor falls back to
        // LiveBoxAllBUFactory.
        boolean bool = false;

        // Static methods are hidden, not overridden, so the target factory has to be named
        // explicitly in each branch; no instance dispatch can pick it.
        if (flavor.equals("FR"))
        {
            bool = LiveBoxFactoryFR.checkAuthent(address, login, password);
        }
        else if (flavor.equals("PL"))
        {
            bool = LiveBoxFactoryPL.checkAuthent(address, login, password);
        }
        else if (flavor.equals("SP"))
        {
            bool = LiveBoxFactorySP.checkAuthent(address, login, password);
        }
        else if (flavor.equals("ALL"))
        {
            bool = LiveBoxAllBUFactory.checkAuthent(address, login, password);
        }
        else if (flavor.equals("AMEA"))
        {
            bool = LiveBoxAMEABUFactory.checkAuthent(address, login, password);
        }
        else if (flavor.equals("BE"))
        {
            bool = LiveBoxFactoryBE.checkAuthent(address, login, password);
        }
        else if (flavor.equals("CH"))
        {
            bool = LiveBoxFactoryCH.checkAuthent(address, login, password);
        }
        else
        {
            bool = LiveBoxAllBUFactory.checkAuthent(address, login, password);
        }

        return bool;
    }

    /**
     * Give the string value of the match Livebox kindof code
     * @param code to match to
     */
    public static String getKindOfLiveboxAsString(int code)
    {
        // Active flavor
        String flavor = "SP";
        // Every branch assigns str, so the initial null is never returned.
        String str = null;

        if (flavor.equals("FR"))
        {
            str = LiveBoxFactoryFR.getKindOfLiveboxAsString(code);
        }
        else if (flavor.equals("PL"))
        {
            str = LiveBoxFactoryPL.getKindOfLiveboxAsString(code);
        }
        else if (flavor.equals("SP"))
        {
            str = LiveBoxFactorySP.getKindOfLiveboxAsString(code);
        }
        else if (flavor.equals("ALL"))
        {
            str = LiveBoxAllBUFactory.getKindOfLiveboxAsString(code);
        }
        else if (flavor.equals("AMEA"))
        {
            // LiveBoxAMEABUFactory declares no getKindOfLiveboxAsString, so this resolves to the
            // LiveBoxFactoryAbstract version, which looks codes up in the LiveBoxAllBUFactory
            // tables.
            str = LiveBoxAMEABUFactory.getKindOfLiveboxAsString(code);
        }
        else if (flavor.equals("BE"))
        {
            str = LiveBoxFactoryBE.getKindOfLiveboxAsString(code);
        }
        else if (flavor.equals("CH"))
        {
            str = LiveBoxFactoryCH.getKindOfLiveboxAsString(code);
        }
        else
        {
            str = LiveBoxAllBUFactory.getKindOfLiveboxAsString(code);
        }

        return str;
    }

    public static int kindOfLivebox(String address,
                                    String login,
                                    String password) throws BoxException
    {
        // Active flavor
        String flavor = "SP";
        // 0 is the shared "unknown" code. The result is whatever the active flavor factory
        // reports.
        int kind = 0;

        if (flavor.equals("FR"))
        {
            kind = LiveBoxFactoryFR.kindOfLivebox(address, login, password);
        }
        else if (flavor.equals("PL"))
        {
            kind = LiveBoxFactoryPL.kindOfLivebox(address, login, password);
        }
        else if (flavor.equals("SP"))
        {
            kind = LiveBoxFactorySP.kindOfLivebox(address, login, password);
        }
        else if (flavor.equals("ALL"))
        {
            kind = LiveBoxAllBUFactory.kindOfLivebox(address, login, password);
        }
        else if (flavor.equals("AMEA"))
        {
            // For AMEA, detection also empties the HTML cache and resets the default Authenticator
            // before probing.
            kind = LiveBoxAMEABUFactory.kindOfLivebox(address, login, password);
        }
        else if (flavor.equals("BE"))
        {
            kind = LiveBoxFactoryBE.kindOfLivebox(address, login, password);
        }
        else if (flavor.equals("CH"))
        {
            kind = LiveBoxFactoryCH.kindOfLivebox(address, login, password);
        }
        else
        {
            kind = LiveBoxAllBUFactory.kindOfLivebox(address, login, password);
        }

        return kind;
    }

    /**
     * The string counterpart of kindOfLivebox. It should name the same kind for the same flavor.
     */
    public static String kindOfLiveboxAsString(String address,
                                    String login,
                                    String password) throws BoxException
    {
        // Active flavor
        String flavor = "SP";
        String str = null;

        if (flavor.equals("FR"))
        {
            str = LiveBoxFactoryFR.kindOfLiveboxAsString(address, login, password);
        }
        else if (flavor.equals("PL"))
        {
            str = LiveBoxFactoryPL.kindOfLiveboxAsString(address, login, password);
        }
        else if (flavor.equals("SP"))
        {
            str = LiveBoxFactorySP.kindOfLiveboxAsString(address, login, password);
        }
        else if (flavor.equals("ALL"))
        {
            str = LiveBoxAllBUFactory.kindOfLiveboxAsString(address, login, password);
        }
        else if (flavor.equals("AMEA"))
        {
            str = LiveBoxAMEABUFactory.kindOfLiveboxAsString(address, login, password);
        }
        else if (flavor.equals("BE"))
        {
            str = LiveBoxFactoryBE.kindOfLiveboxAsString(address, login, password);
        }
        else if (flavor.equals("CH"))
        {
            str = LiveBoxFactoryCH.kindOfLiveboxAsString(address, login, password);
        }
        else
        {
            str = LiveBoxAllBUFactory.kindOfLiveboxAsString(address, login, password);
        }

        return str;
    }

    /**
     * A method to check if the pointed box is really a Livebox or not
     *
     * @param address    the IP address of the Livebox
     * @param login      the login to authenticate if necessary
     * @param password   the password corresponding to the login
     *
     * @return true if the pointed box is really a Livebox
     */
    public static boolean isLivebox(String address,
                                    String login,
                                    String password) throws BoxException
    {
        // Active flavor
        String flavor = "SP";
        boolean res = false;

        if (flavor.equals("FR"))
        {
            res = LiveBoxFactoryFR.isLivebox(address, login, password);
        }
        else if (flavor.equals("PL"))
        {
            res = LiveBoxFactoryPL.isLivebox(address, login, password);
        }
        else if (flavor.equals("SP"))
        {
            res = LiveBoxFactorySP.isLivebox(address, login, password);
        }
        else if (flavor.equals("ALL"))
        {
            res = LiveBoxAllBUFactory.isLivebox(address, login, password);
        }
        else if (flavor.equals("AMEA"))
        {
            // For AMEA, true means the detected kind is nonzero, that is 20 or 21.
            res = LiveBoxAMEABUFactory.isLivebox(address, login, password);
        }
        else if (flavor.equals("BE"))
        {
            res = LiveBoxFactoryBE.isLivebox(address, login, password);
        }
        else if (flavor.equals("CH"))
        {
            res = LiveBoxFactoryCH.isLivebox(address, login, password);
        }
        else
        {
            res = LiveBoxAllBUFactory.isLivebox(address, login, password);
        }

        return res;
    }

    /**
     * A method to check if the pointed box really is a specific Livebox
     *
     * @param address    the IP address of the Livebox
     * @param login      the login to authenticate if necessary
     * @param password   the password corresponding to the login
     * @param kind of Livebox
     *
     * @return true if the pointed box is really a Livebox
     */
    public static boolean isLivebox(String address,
                                    String login,
                                    String password,
                                    int kind)
    {
        // Active flavor
        String flavor = "SP";
        // Kind codes are interpreted by the active flavor's factory. For AMEA only 20 and 21 can
        // give true.
        boolean res = false;

        if (flavor.equals("FR"))
        {
            res = LiveBoxFactoryFR.isLivebox(address, login, password, kind);
        }
        else if (flavor.equals("PL"))
        {
            res = LiveBoxFactoryPL.isLivebox(address, login, password, kind);
        }
        else if (flavor.equals("SP"))
        {
            res = LiveBoxFactorySP.isLivebox(address, login, password, kind);
        }
        else if (flavor.equals("ALL"))
        {
            res = LiveBoxAllBUFactory.isLivebox(address, login, password, kind);
        }
        else if (flavor.equals("AMEA"))
        {
            res = LiveBoxAMEABUFactory.isLivebox(address, login, password, kind);
        }
        else if (flavor.equals("BE"))
        {
            res = LiveBoxFactoryBE.isLivebox(address, login, password, kind);
        }
        else if (flavor.equals("CH"))
        {
            res = LiveBoxFactoryCH.isLivebox(address, login, password, kind);
        }
        else
        {
            res = LiveBoxAllBUFactory.isLivebox(address, login, password, kind);
        }

        return res;
    }

    /**
     * For AMEA, a null login or password installs nothing. A flavor factory without its own
     * version falls through to the base, which does nothing.
     */
    public static void doBasicAuthentication(String login,
                                             String password)
    {
        // Active flavor
        String flavor = "SP";
        
        if (flavor.equals("FR"))
        {
            LiveBoxFactoryFR.doBasicAuthentication(login, password);
        }
        else if(flavor.equals("PL"))
        {
            LiveBoxFactoryPL.doBasicAuthentication(login, password);
        }
        else if(flavor.equals("SP"))
        {
            LiveBoxFactorySP.doBasicAuthentication(login, password);
        }
        else if (flavor.equals("ALL"))
        {
            LiveBoxAllBUFactory.doBasicAuthentication(login, password);
        }
        else if (flavor.equals("AMEA"))
        {
            LiveBoxAMEABUFactory.doBasicAuthentication(login, password);
        }
        else if (flavor.equals("BE"))
        {
            LiveBoxFactoryBE.doBasicAuthentication(login, password);
        }
        else if (flavor.equals("CH"))
        {
            LiveBoxFactoryCH.doBasicAuthentication(login, password);
        }
        else
        {
            LiveBoxAllBUFactory.doBasicAuthentication(login, password);
        }
    }

    /**
     * Returns the initialized appropriate LiveBox object or null if it is not
     * a LiveBox
     */
    public static LiveBox getLiveBox_internal(String address,
                                              String login,
                                              String password) throws BoxException
    {
        // The result may be null from the base default, so callers must check before use.
        LiveBox theBox = null;

        // Active flavor
        String flavor = "SP";

        if (flavor.equals("FR"))
        {
            theBox = LiveBoxFactoryFR.getLiveBox_internal(address, login, password);
        }
        else if(flavor.equals("PL"))
        {
            theBox = LiveBoxFactoryPL.getLiveBox_internal(address, login, password);
        }
        else if(flavor.equals("SP"))
        {
            theBox = LiveBoxFactorySP.getLiveBox_internal(address, login, password);
        }
        else if(flavor.equals("ALL"))
        {
            theBox = LiveBoxAllBUFactory.getLiveBox_internal(address, login, password);
        }
        else if (flavor.equals("AMEA"))
        {
            theBox = LiveBoxAMEABUFactory.getLiveBox_internal(address, login, password);
        }
        else if (flavor.equals("BE"))
        {
            theBox = LiveBoxFactoryBE.getLiveBox_internal(address, login, password);
        }
        else if (flavor.equals("CH"))
        {
            theBox = LiveBoxFactoryCH.getLiveBox_internal(address, login, password);
        }
        else
        {
            theBox = LiveBoxAllBUFactory.getLiveBox_internal(address, login, password);
        }

        return theBox;
    }

    /**
     * Returns the initialized appropriate LiveBox object or null if it is not
     * a LiveBox of the specified kind
     */
    public static LiveBox getLiveBox_internal(String address,
                                              String login,
                                              String password,
                                              int kind) throws BoxException
    {
        // The same null rule applies. kind must use the active flavor's codes, otherwise the
        // flavor factory rejects it.
        LiveBox theBox = null;

        // Active flavor
        String flavor = "SP";

        if (flavor.equals("FR"))
        {
            theBox = LiveBoxFactoryFR.getLiveBox_internal(address, login, password, kind);
        }
        else if(flavor.equals("PL"))
        {
            theBox = LiveBoxFactoryPL.getLiveBox_internal(address, login, password, kind);
        }
        else if(flavor.equals("SP"))
        {
            theBox = LiveBoxFactorySP.getLiveBox_internal(address, login, password, kind);
        }
        else if (flavor.equals("ALL"))
        {
            theBox = LiveBoxAllBUFactory.getLiveBox_internal(address, login, password, kind);
        }
        else if (flavor.equals("AMEA"))
        {
            theBox = LiveBoxAMEABUFactory.getLiveBox_internal(address, login, password, kind);
        }
        else if (flavor.equals("BE"))
        {
            theBox = LiveBoxFactoryBE.getLiveBox_internal(address, login, password, kind);
        }
        else if (flavor.equals("CH"))
        {
            theBox = LiveBoxFactoryCH.getLiveBox_internal(address, login, password, kind);
        }
        else
        {
            theBox = LiveBoxAllBUFactory.getLiveBox_internal(address, login, password, kind);
        }

        return theBox;
    }

    /**
     * Clears the cache of pages loaded
     */
    public static void clearFullHtmlCache()
    {
        // This is the full clear. The factory methods shown call only Box.clearHTMLCache
        // themselves.
        Box.clearFullHTMLCache();
    }

} // End of class LiveBoxFactory
