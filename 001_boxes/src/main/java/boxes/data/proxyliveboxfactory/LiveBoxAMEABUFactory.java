package boxes.data.proxyliveboxfactory;

import boxes.data.Authenticator38;
import boxes.data.Box;
import boxes.data.LiveBox;
import boxes.data.Mini71LiveBox;
import boxes.data.SagemLiveBox39;
import boxes.data.SagemLiveBoxAMEA;
import boxes.data.SagemLiveBoxV2Step2bis;
import boxes.data.SagemLiveBoxV2Step2bisPT;
import boxes.data.exception.BadAuthenticationException;
import boxes.data.exception.BoxException;
import boxes.data.exception.ConfigFileException;
import boxes.data.exception.UnknownBoxException;
import boxes.data.exception.UnreachableBoxException;

import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This factory is used to return a ready-to-use LiveBox object in function
 * of a LiveBox IP Address, a login and a password.
 * Known kinds: 20 (Livebox 2 SAGEM Step 2), 21 (Livebox AMEA SAGEM), 0 (unknown).
 */
public class LiveBoxAMEABUFactory extends LiveBoxFactoryAbstract implements ILiveBoxFactory
{
    private static Logger logger = Logger.getLogger(LiveBoxAMEABUFactory.class.getName());

    /**
     * A method to check if authentication works throught the use
     * of the Livebox website.
     *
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
        // Every call probes the box again through kindOfLivebox, which also empties the HTML cache
        // and resets the default Authenticator. An unrecognised box (0 or any other code) yields
        // false rather than an exception, so false does not tell a refused password apart from an
        // unknown box.
        switch(kindOfLivebox(address, login, password))
        {
        case 20:
            return SagemLiveBoxV2Step2bis.checkAuthent(address, login, password);

        case 21:
            return SagemLiveBoxAMEA.checkAuthent(address, login, password);

        case 0:
        default:
            return false;
        }
    }

    /**
     * Returns 21 for an AMEA box, 20 for the version 2 box, and 0 when neither probe matches. The
     * AMEA probe runs first, so a box that passes both probes is reported as 21. Reordering the
     * checks changes that result.
     */
    public static int kindOfLivebox(String address,
                                    String login,
                                    String password) throws BoxException
    {
        // The cache and the default Authenticator are reset so the probes read fresh pages and
        // answer no challenge with credentials left from an earlier call. A caller that installed
        // credentials before calling this loses them as default.
        Box.clearHTMLCache();
        Authenticator.setDefault(null);

        // Test Box from more specialized to less specialized

        /*
         * AMEA Livebox
         */
        if (SagemLiveBoxAMEA.isSagemLiveboxAMEA(address))
        {
            return 21;
        }

        /*
         * Specific Livebox version 2
         */
        if (SagemLiveBoxV2Step2bisPT.isASuchLivebox(address))
        {
            return 20;
        }

        return 0;
    }

    /**
     * This must stay in step with kindOfLivebox: same probe order, with the three strings matching
     * 21, 20 and 0. Unlike kindOfLivebox it leaves the HTML cache as it is.
     */
    public static String kindOfLiveboxAsString(String address,
                                    String login,
                                    String password) throws BoxException
    {
        Authenticator.setDefault(null);

        // Test Box from more specialized to less specialized

        /*
         * AMEA Livebox
         */
        if (SagemLiveBoxAMEA.isSagemLiveboxAMEA(address))
        {
            return "Livebox AMEA SAGEM";
        }

        /*
         * Specific Livebox version 2
         */
        if (SagemLiveBoxV2Step2bisPT.isASuchLivebox(address))
        {
            return "Livebox 2 SAGEM Step 2 (after 6813B0)";
        }

        return "UNKNOWN Livebox";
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
        // Any nonzero kind counts, so both 20 and 21 give true.
        return kindOfLivebox(address, login, password) != 0;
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
                                    int kind) throws BoxException
    {
        // Only the probe for the requested kind runs, and the other kind is never tried. 0 and any
        // unlisted code give false without probing. Neither the HTML cache nor the default
        // Authenticator is reset here.
        boolean res = false;
        // Test Box from more specialized to less specialized
        switch(kind)
        {
        case 20:
            // Specific Livebox version 2
            res = SagemLiveBoxV2Step2bisPT.isASuchLivebox(address);
            break;

        case 21:
            // AMEA Livebox
            res = SagemLiveBoxAMEA.isSagemLiveboxAMEA(address);
            break;

        default:
            res = false;
            break;
        }

        return res;
    }

    /**
     * A method that returns a Livebox object for the given address. The
     * factory detects the Livebox type and checks the authentication.
     * If a ConfigFileException is encountered, it is translated into an
     * UnknownBoxException and thrown.
     *
     *
     * @param address    the IP address of the Livebox
     * @param login      the login to authenticate if necessary
     * @param password   the password corresponding to the login
     *
     * @return a Livebox object, or null if the box could only be probed
     *
     * @throws UnknownBoxException when the Box is not known
     * @throws BadAuthenticationException if authentication failed
     * @throws UnreachableBoxException if connection failed
     */
    public static LiveBox getLiveBox(String address,
                                     String login,
                                     String password) throws BoxException
    {
        return getLiveBox_internal(address, login, password);
    }

    /**
     * The credentials are installed through Authenticator38 as the default authenticator. With a
     * null login or password nothing is installed, and whatever default is current stays. A
     * ClassNotFoundException is printed and swallowed, so the caller carries on without
     * credentials.
     */
    public static void doBasicAuthentication(String login,
                                             String password)
    {
        if (   (login != null) && (password != null))
        {
            // Do a login/password authentication
            try
            {
                Authenticator38.authenticator38GetInstance(login, password).setDefaultAuthenticator();
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            }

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
        LiveBox theBox = null;
        int res = 0;

        // Parameters and pages cached for a previous box are dropped first, so nothing read from
        // another address feeds into detection.
        Box.getParameters().clear();

        Box.clearHTMLCache();

        // Credentials are set before the ping so a box that asks for authentication can be
        // answered. A 401 then means they were refused or missing.
        doBasicAuthentication(login, password);

        res = Box.getHttpClient().pingHttp(address);
        // Test if unknown password
        if (res == HttpURLConnection.HTTP_UNAUTHORIZED)
        {
            throw new BadAuthenticationException("Authentication failed (401). Check login and password");
        }
        try
        {
            // Any HTTP answer from 100 to 499 (401 already excluded) counts as reachable and lets
            // detection run. For example, 200, 302 and 404 all proceed.
            if (((res >= 100) && (res < 500)))
            {
                // Test Box from more specialized to less specialized
                switch(kindOfLivebox(address, login, password))
                {
                // The box object is built only after checkAuthent returns true. A false result
                // throws BadAuthenticationException.
                case 20:
                    // Specific Livebox version 2
                    if (SagemLiveBoxV2Step2bisPT.checkAuthent(address, login, password)){
                        theBox = new SagemLiveBoxV2Step2bisPT(address, login, password);
                    }else{
                        throw new BadAuthenticationException("Authentication failed (401). Check login and password");
                    }
                    break;

                case 21:
                    // AMEA Livebox
                    if (SagemLiveBoxAMEA.checkAuthent(address, login, password)){
                        theBox = new SagemLiveBoxAMEA(address, login, password);
                    }else{
                        throw new BadAuthenticationException("Authentication failed (401). Check login and password");
                    }
                    break;

                case 0:
                default:
                    throw new UnknownBoxException("Unknowned kind of LiveBox");
                }
            }
            /*
             * Try specific livebox probes because the standard
             * URLs are not reachable (connection error)
             */
            else if (res == -1)
            {
                // -1 is taken as a connection error. An exception from either probe reaches the
                // caller unchanged. When both probes return normally, UnreachableBoxException is
                // thrown.
                try
                {
                    SagemLiveBox39.isSagemLivebox39(address);
                }
                catch (BoxException e1)
                {
                    throw e1;
                }
                try
                {
                    Mini71LiveBox.isMini71Livebox(address);
                }
                catch (BoxException e1)
                {
                    throw e1;
                }
                throw new UnreachableBoxException("Unable to reach " + address + ". HTTP response code is " + res);
            }
            else
            {
                // Codes of 500 and above, and any value below 100 other than -1, are reported as
                // unreachable.
                throw new UnreachableBoxException("Unable to reach " + address + ". HTTP response code is " + res);
            }
        }
        catch (ConfigFileException e)
        {
            logger.log(Level.INFO, e.getMessage(), e);
            // A ConfigFileException raised in detection, authentication or construction reaches
            // the caller as UnknownBoxException with the same message.
            throw new UnknownBoxException(e.getMessage());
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
        LiveBox theBox = null;
        int res = 0;

        Box.getParameters().clear();

        Box.clearHTMLCache();

        // The requested kind is probed before credentials are installed or the box is pinged, so a
        // wrong kind fails first with UnknownBoxException.
        if (isLivebox(address, login, password, kind) == false)
        {
            throw new UnknownBoxException("Not a Livebox of specified kind (" + kind + ")");
        }

        doBasicAuthentication(login, password);

        res = Box.getHttpClient().pingHttp(address);
        // Test if unknown password
        if (res == HttpURLConnection.HTTP_UNAUTHORIZED)
        {
            throw new BadAuthenticationException("Authentication failed (401). Check login and password");
        }
        try
        {
            // Same reachable range as the other overload. Here the caller's kind is taken as given
            // and kindOfLivebox is not called, so the default Authenticator set above is not reset
            // before checkAuthent.
            if (((res >= 100) && (res < 500)))
            {
                // Validate the kind of Livebox wanted by the factory caller
                switch(kind)
                {
                case 0:
                    throw new UnknownBoxException("Unknowned kind of LiveBox");

                case 20:
                    // Specific Livebox version 2
                    if (SagemLiveBoxV2Step2bisPT.checkAuthent(address, login, password)){
                        theBox = new SagemLiveBoxV2Step2bisPT(address, login, password);
                    }else{
                        throw new BadAuthenticationException("Authentication failed (401). Check login and password");
                    }
                    break;

                case 21:
                    // AMEA Livebox
                    if (SagemLiveBoxAMEA.checkAuthent(address, login, password)){
                        theBox = new SagemLiveBoxAMEA(address, login, password);
                    }else{
                        throw new BadAuthenticationException("Authentication failed (401). Check login and password");
                    }
                    break;

                default:
                    throw new UnknownBoxException("Unknowned kind of LiveBox");
                }
            }
            /*
             * Try specific livebox probes because the standard
             * URLs are not reachable (connection error)
             */
            else if (res == -1)
            {
                // Same as the other overload: a probe exception propagates, otherwise
                // UnreachableBoxException is thrown.
                try
                {
                    SagemLiveBox39.isSagemLivebox39(address);
                }
                catch (BoxException e1)
                {
                    throw e1;
                }
                try
                {
                    Mini71LiveBox.isMini71Livebox(address);
                }
                catch (BoxException e1)
                {
                    throw e1;
                }
                throw new UnreachableBoxException("Unable to reach " + address + ". HTTP response code is " + res);
            }
            else
            {
                throw new UnreachableBoxException("Unable to reach " + address + ". HTTP response code is " + res);
            }
        }
        catch (ConfigFileException e)
        {
            logger.log(Level.INFO, e.getMessage(), e);
            throw new UnknownBoxException(e.getMessage());
        }

        return theBox;
    }

}
