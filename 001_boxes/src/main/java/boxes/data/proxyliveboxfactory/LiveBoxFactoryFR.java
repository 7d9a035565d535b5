/*
 * Finds out which kind of box answers at a URL and builds the matching LiveBox object for it.
 * kindOfLivebox runs a fixed chain of static model probes and turns the first one that matches
 * into an integer code. checkAuthent, isLivebox and the getLiveBox_internal overloads then switch
 * on a code to reach that model's own checkAuthent, probe or constructor. getLiveBox_internal
 * clears the parameters and HTML cache reached through Box, installs credentials, pings the URL,
 * then detects the model (or, in the typed overload, verifies it), checks credentials and
 * constructs it. Every method is static and acts on process-wide state: the java.net.Authenticator
 * default and what Box's static methods return.
 */
package boxes.data.proxyliveboxfactory;

import boxes.data.Authenticator38;
import boxes.data.Box;
import boxes.data.InventelLiveBox;
import boxes.data.InventelLiveBox310;
import boxes.data.LiveBox;
import boxes.data.LiveBoxV2Step3;
import boxes.data.Mini71LiveBox;
import boxes.data.Mini721LiveBox;
import boxes.data.Mini72LiveBox;
import boxes.data.SagemLiveBox;
import boxes.data.SagemLiveBox310;
import boxes.data.SagemLiveBox39;
import boxes.data.SagemLiveBoxProV2;
import boxes.data.SagemLiveBoxProV2A6;
import boxes.data.SagemLiveBoxProV2A7;
import boxes.data.SagemLiveBoxV2;
import boxes.data.SagemLiveBoxV2Step2;
import boxes.data.SagemLiveBoxV2Step2bis;
import boxes.data.SpeedtouchModem;
import boxes.data.ZTEZX10W300Modem;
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
 * Static factory with no instance state of its own; the only field is the shared logger.
 */
public class LiveBoxFactoryFR extends LiveBoxFactoryAbstract
        implements ILiveBoxFactory {
    /**
     * Used only to log a ConfigFileException at INFO before both getLiveBox_internal overloads
     * turn it into UnknownBoxException.
     */
    private static Logger logger =
        Logger.getLogger(
            LiveBoxFactoryFR.class.getName());

    /**
     * Detects the model with kindOfLivebox, so each call repeats the whole probe chain, then hands
     * the credential check to that model's checkAuthent. Codes 2 and 3 both go to InventelLiveBox,
     * and codes 10 and 26 both go to InventelLiveBox310. Code 0 (no probe matched) and any code
     * without a case return false rather than throwing; exceptions from the probes or checks
     * propagate.
     */
    public static boolean checkAuthent(String url, String login, String password)
        throws BoxException {
        
        switch (kindOfLivebox(url, login, password)) {
        case 1:
            return SagemLiveBox.checkAuthent(url, login, password);
        case 2:
            return InventelLiveBox.checkAuthent(url, login, password);
        case 4:
            return Mini71LiveBox.checkAuthent(url, login, password);
        case 8:
        	return Mini72LiveBox.checkAuthent(url, login, password);
        case 19:
        	return Mini721LiveBox.checkAuthent(url, login, password);
        case 3:
            return InventelLiveBox.checkAuthent(url, login, password);
        case 5:
            return SagemLiveBox39.checkAuthent(url, login, password);
        case 6:
            return SagemLiveBoxProV2.checkAuthent(url, login, password);
        case 12:
            return SagemLiveBoxProV2A6.checkAuthent(url, login, password);
        case 14:
            return SagemLiveBoxV2.checkAuthent(url, login, password);
        case 17:
            return SagemLiveBoxV2Step2.checkAuthent(url, login, password);
        case 20:
            return SagemLiveBoxV2Step2bis.checkAuthent(url, login, password);
        case 16:
            return SagemLiveBoxProV2A7.checkAuthent(url, login, password);
        case 9:
            return SagemLiveBox310.checkAuthent(url, login, password);
        case 10:
            return InventelLiveBox310.checkAuthent(url, login, password);
        case 26:
            return InventelLiveBox310.checkAuthent(url, login, password);
        case 22:
            return LiveBoxV2Step3.checkAuthent(url, login, password);
        case 7:
            return SpeedtouchModem.checkAuthent(url, login, password);
        case 13:
            return ZTEZX10W300Modem.checkAuthent(url, login, password);
        default:
            return false;
        }
    }

    /**
     * Returns the code of the first probe in the chain that answers true, or 0 when none does, so
     * the order of the tests decides the result whenever more than one could match. Only the
     * SagemLiveBox310 and LiveBoxV2Step3 probes receive login and password; all others see just
     * the URL. The codes are not in numeric order and some numbers, such as 11, are never
     * returned.
     */
    public static int kindOfLivebox(String url, String login, String password)
        throws BoxException {
        // Box's HTML cache is cleared before any probe in the chain runs.
        Box.clearHTMLCache();
        int result = 0;
        // Setting the default to null removes whatever authenticator was installed process-wide,
        // for example by doBasicAuthentication; it stays removed until one is set again.
        Authenticator.setDefault(null);
        if(SagemLiveBox.isSagemLivebox(url)) {
            result = 1;
        } else if(SagemLiveBox39.isSagemLivebox39(url)) {
            result = 5;
        } else if(SagemLiveBox310.isSagemLivebox310(url, login, password)) {
            result = 9;
        } else if(SagemLiveBoxV2.isSagemLiveBoxV2(url)) {
            result = 14;
        } else if(SagemLiveBoxV2Step2.isASuchLivebox(url)) {
            result = 17;
        } else if(SagemLiveBoxV2Step2bis.isASuchLivebox(url)) {
            result = 20;
        } else if(SagemLiveBoxProV2.isSagemProV2Livebox(url)) {
            result = 6;
        } else if(SagemLiveBoxProV2A6.isASuchLivebox(url)) {
            result = 12;
        } else if(SagemLiveBoxProV2A7.isSagemProV2A7Livebox(url)) {
            result = 16;
        } else if (InventelLiveBox310.isInventelLiveBox311(url)) {
	    result = 26;
        } else if (InventelLiveBox310.isInventelLiveBox310(url)) {
            result = 10;
        } else if (InventelLiveBox.isProLivebox(url)) {
            result = 3;
        } else if(InventelLiveBox.isInventelLivebox(url)) {
            result = 2;
        } else if(Mini71LiveBox.isMini71Livebox(url)) {
            result = 4;
        } else if(Mini72LiveBox.isMini72Livebox(url)) {
        	result = 8;
        } else if(Mini721LiveBox.isMini721Livebox(url)) {
        	result = 19;
        } else if (LiveBoxV2Step3.isLiveBoxV2Step3(url, login, password)) {
	    result = 22;
	} else if (SpeedtouchModem.isSpeedTouch(url)) {
            result = 7;
        } else if(ZTEZX10W300Modem.isZTEZX10W300(url)) {
            result = 13;
        }
        // 0 is the no-match value: getLiveBox_internal turns it into UnknownBoxException,
        // checkAuthent into false and isLivebox into false.
        return result;
    }

    /**
     * Runs its own copy of the probe chain and returns a display label instead of a code, or
     * "UNKNOWN Livebox" when nothing matches. Its order differs from kindOfLivebox. Here
     * isProLivebox runs before the Inventel 3.11 and 3.10 tests, so a box that passes both the Pro
     * test and a 3.1x test is labelled "Livebox PRO" here, while kindOfLivebox gives it code 26 or
     * 10.
     */
    public static String kindOfLiveboxAsString(String url, String login, String password) throws BoxException {
        String result = "UNKNOWN Livebox";
        // As in kindOfLivebox, the process-wide default authenticator is removed before probing.
        Authenticator.setDefault(null);
        if(SagemLiveBox.isSagemLivebox(url)) {
            result = "Livebox SAGEM";
        } else if(SagemLiveBox39.isSagemLivebox39(url)) {
            result = "Livebox SAGEM 3.9";
        } else if(SagemLiveBox310.isSagemLivebox310(url, login, password)) {
            result = "Livebox SAGEM 3.10";
        } else if(SagemLiveBoxV2.isSagemLiveBoxV2(url)) {
            result = "Livebox 2 SAGEM Step 1/1.1";
        } else if(SagemLiveBoxV2Step2.isASuchLivebox(url)) {
            result = "Livebox 2 SAGEM Step 2";
        } else if(SagemLiveBoxV2Step2bis.isASuchLivebox(url)) {
            result = "Livebox 2 SAGEM Step 2 (after 6813B0)";
        } else if(SagemLiveBoxProV2.isSagemProV2Livebox(url)) {
            result = "Livebox SAGEM PRO V2 A5";
        } else if(SagemLiveBoxProV2A6.isASuchLivebox(url)) {
            result = "Livebox SAGEM PRO V2 A6";
        } else if(SagemLiveBoxProV2A7.isSagemProV2A7Livebox(url)) {
            result = "Livebox SAGEM PRO V2 A7";
        } else if (InventelLiveBox.isProLivebox(url)) {
            result = "Livebox PRO";
        } else if (InventelLiveBox310.isInventelLiveBox311(url)) {
            result = "Livebox INVENTEL 3.11";
        } else if (InventelLiveBox310.isInventelLiveBox310(url)) {
            result = "Livebox INVENTEL 3.10";
        } else if(InventelLiveBox.isInventelLivebox(url)) {
            result = "Livebox INVENTEL";
        } else if(Mini71LiveBox.isMini71Livebox(url)) {
            result = "Livebox Mini 7.1";
        } else if(Mini72LiveBox.isMini72Livebox(url)) {
        	result = "Livebox Mini 7.2";
        } else if(Mini721LiveBox.isMini721Livebox(url)) {
        	result = "Livebox Mini 7.2.1";
        } else if (LiveBoxV2Step3.isLiveBoxV2Step3(url, login, password)) {
	    result = "Livebox 2 Step 3";
	} else if (SpeedtouchModem.isSpeedTouch(url)) {
            result = "SpeedTouch Modem";
        } else if(ZTEZX10W300Modem.isZTEZX10W300(url)) {
            result = "ZTE ZX10 W300 Modem";
        }
        return result;
    }

    /**
     * True whenever the chain finds any known model. It costs a full kindOfLivebox run, including
     * the cache clear and the authenticator reset.
     */
    public static boolean isLivebox(String url, String login, String password)
        throws BoxException {
        return kindOfLivebox(url, login, password) !=
            0;
    }

    /**
     * Runs only the one probe that belongs to the given code, instead of the whole chain, so the
     * answer does not depend on probe order. For example, with type 10 a box that would also pass
     * the 3.11 test still returns true. Login and password are passed on only for codes 9 and 22.
     */
    public static boolean isLivebox(String url,
                                    String login, String password,
                                    int type) throws BoxException {
        boolean result = false;

        switch (type) {
        case 1:
            result = SagemLiveBox.isSagemLivebox(url);
            break;
        case 2:
            result = InventelLiveBox.isInventelLivebox(url);
            break;
        case 3:
            result = InventelLiveBox.isProLivebox(url);
            break;
        case 4:
            result = Mini71LiveBox.isMini71Livebox(url);
            break;
        case 8:
        	result = Mini72LiveBox.isMini72Livebox(url);
        	break;
        case 19:
        	result = Mini721LiveBox.isMini721Livebox(url);
        	break;
        case 5:
            result = SagemLiveBox39.isSagemLivebox39(url);
            break;
        case 9:
            result = SagemLiveBox310.isSagemLivebox310(url, login,
                                                       password);
            break;
        case 14:
            result = SagemLiveBoxV2.isSagemLiveBoxV2(url);
            break;
        case 17:
            result = SagemLiveBoxV2Step2.isASuchLivebox(url);
            break;
        case 20:
            result = SagemLiveBoxV2Step2bis.isASuchLivebox(url);
            break;
        case 6:
            result = SagemLiveBoxProV2.isSagemProV2Livebox(url);
            break;
        case 12:
            result = SagemLiveBoxProV2A6.isASuchLivebox(url);
            break;
        case 16:
            result = SagemLiveBoxProV2A7.isSagemProV2A7Livebox(url);
            break;
        case 10:
            result = InventelLiveBox310.isInventelLiveBox310(url);
            break;
        case 26:
            result = InventelLiveBox310.isInventelLiveBox311(url);
            break;
        case 7:
            result = SpeedtouchModem.isSpeedTouch(url);
            break;
        case 13:
            result = ZTEZX10W300Modem.isZTEZX10W300(url);
            break;
        case 22:
            result = LiveBoxV2Step3.isLiveBoxV2Step3(url, login, password);
            break;
	// Codes with no case, 0 included, leave result false.
	default:
	    break;
        }
        return result;
    }

    // ----------------------------------------------------------------
    public static LiveBox getLiveBox(String url, String login,
                                     String password)
        throws BoxException {
        // Adds nothing of its own: detection, credential check and construction all happen in the
        // three-argument getLiveBox_internal.
        return getLiveBox_internal(url, login, password);
    }

    /**
     * Acts only when both login and password are non-null; otherwise the current default
     * authenticator is left as it is. The credentials go to Authenticator38, whose
     * setDefaultAuthenticator is called on the instance it returns.
     */
    public static void doBasicAuthentication(String login, String password) {
        if(login != null && password != null) {
            try {
                Authenticator38
                    .authenticator38GetInstance(login, password)
                    .setDefaultAuthenticator();
            } catch (ClassNotFoundException e) {
                // A ClassNotFoundException is printed and swallowed, so the method returns
                // normally and the caller carries on with no sign of the failure.
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a LiveBox by detecting its kind, in a fixed order. It resets Box's parameters and
     * HTML cache, installs the credentials and pings the URL. It then screens the ping code and
     * lets kindOfLivebox pick the model, whose checkAuthent must pass before its constructor runs.
     * It never returns null: every path either assigns livebox or throws.
     */
    public static LiveBox getLiveBox_internal(String url, String login,
					       String password)
        throws BoxException {
        LiveBox livebox = null;
        // Parameters held through Box from an earlier call are cleared before this box is
        // examined.
        Box.getParameters().clear();
        Box.clearHTMLCache();
        // Basic authentication
        
	doBasicAuthentication(login, password);
        // The ping code drives everything that follows; -1 is the value treated as no response.
        int result = Box.getHttpClient().pingHttp(url);
       
	// A 401 from the ping fails at once with BadAuthenticationException, before any model
	// detection.
	if (result == HttpURLConnection.HTTP_UNAUTHORIZED) {
	    throw new BadAuthenticationException("Authentication failed (401). Check login and password");
	}

	// This try exists to turn a ConfigFileException raised anywhere in the block into
	// UnknownBoxException.
	try {
	    // Try to get a Livebox 3.9 if not response from server
	    if (result < 100 || result >= 500) {
		// Codes from 100 to 499, other than 401, go on to detection. Below 100 or from 500 up,
		// only -1 reaches the probes. For example, 503 throws "Unable to reach <url>. HTTP
		// response code is 503", while 200 or 302 go to the switch.
		if (result != -1) {
		    throw new UnreachableBoxException("Unable to reach " + url + ". HTTP response code is " + result);
		}
		// With no response, these two probes run only for the exceptions they may throw. Their
		// results are discarded. If neither throws, UnreachableBoxException is thrown.
		try {
		    SagemLiveBox39.isSagemLivebox39(url);
		} catch (BoxException be) {
		    throw be;
		}
		try {
		    Mini71LiveBox.isMini71Livebox(url);
		} catch (BoxException be) {
		    throw be;
		}
		// Reached when neither probe threw; the message then reports code -1.
		throw new UnreachableBoxException("Unable to reach " + url + ". HTTP response code is " + result);
	    } else {			
		// The code selects the model, and that model's own checkAuthent must return true before
		// anything is constructed; false becomes BadAuthenticationException.
		switch (kindOfLivebox(url, login, password)) {
		case 2:
		    if(InventelLiveBox.checkAuthent(url, login, password)) {
			livebox =
			    new InventelLiveBox(url, login, password);
		    } else {
			throw new BadAuthenticationException("Authentication failed (401). Check login and password");
		    }
		    break;
		// Code 3 builds the same InventelLiveBox class as code 2, only with the Pro config file in
		// effect during construction.
		case 3:
		    if (InventelLiveBox.checkAuthent(url, login, password)) {
			// The config file name is a static field set before construction so the constructor
			// picks it up. The previous value is restored once the box is built.
			String previousConfigFileName = InventelLiveBox.defaultConfigFileName;
			InventelLiveBox.defaultConfigFileName = "config/pro.properties";
			try {
			    livebox = new InventelLiveBox(url, login, password);
			} finally {
			    InventelLiveBox.defaultConfigFileName = previousConfigFileName;
			}
		    } else {
			throw new BadAuthenticationException("Authentication failed (401). Check login and password");
		    }
		    break;
		case 1:
		    if(SagemLiveBox.checkAuthent(url, login, password)) {
			livebox = new SagemLiveBox(url, login,
						   password);
		    } else
			throw new BadAuthenticationException("Authentication failed (401). Check login and password");
		    break;
		case 4:
		    if(Mini71LiveBox.checkAuthent(url, login, password)) {
			livebox = new Mini71LiveBox(url, login, password);
        } else {
        	// This message lacks "(401)", unlike most branches; codes 8, 19, 7 and 22 use the same
        	// short form.
        	throw new BadAuthenticationException("Authentication failed. Check login and password");
        }
		    break;
        case 8:
	        if(Mini72LiveBox.checkAuthent(url, login, password)) {
	        	livebox = new Mini72LiveBox(url, login, password);
	        } else {
	        	throw new BadAuthenticationException("Authentication failed. Check login and password");
	        }
	        break;
        case 19:
	        if(Mini721LiveBox.checkAuthent(url, login, password)) {
	        	livebox = new Mini721LiveBox(url, login, password);
	        } else {
	        	throw new BadAuthenticationException("Authentication failed. Check login and password");
	        }
	        break;
		case 5:
		    if (SagemLiveBox39.checkAuthent(url, login, password)) {
			livebox = new SagemLiveBox39(url, login, password);
		    } else {
			throw new BadAuthenticationException("Authentication failed (401). Check login and password");
		    }
		    break;
		case 9:
		    if (SagemLiveBox310.checkAuthent(url, login, password)) {
			livebox = new SagemLiveBox310(url, login, password);
		    } else {
			throw new BadAuthenticationException("Authentication failed (401). Check login and password");
		    }
		    break;
		case 14:
		    if (SagemLiveBoxV2.checkAuthent(url, login, password)) {
			livebox = new SagemLiveBoxV2(url, login, password);
		    } else {
			throw new BadAuthenticationException("Authentication failed (401). Check login and password");
		    }
		    break;
		case 17:
		    if (SagemLiveBoxV2Step2.checkAuthent(url, login, password)) {
			livebox = new SagemLiveBoxV2Step2(url, login, password);
		    } else {
			throw new BadAuthenticationException("Authentication failed (401). Check login and password");
		    }
		    break;
		case 20:
		    if (SagemLiveBoxV2Step2bis.checkAuthent(url, login, password)) {
			livebox = new SagemLiveBoxV2Step2bis(url, login, password);
		    } else {
			throw new BadAuthenticationException("Authentication failed (401). Check login and password");
		    }
		    break;
		case 6:
		    if (SagemLiveBoxProV2.checkAuthent(url, login, password)) {
			livebox = new SagemLiveBoxProV2(url, login, password);
		    } else {
			throw new BadAuthenticationException("Authentication failed (401). Check login and password");
		    }
		    break;
		case 12:
		    if(SagemLiveBoxProV2A6.checkAuthent(url, login, password)) {
			livebox = new SagemLiveBoxProV2A6(url, login, password);
		    } else {
			throw new BadAuthenticationException("Authentication failed (401). Check login and password");
		    }
		    break;
		case 16:
		    if(SagemLiveBoxProV2A7.checkAuthent(url, login, password)) {
			livebox = new SagemLiveBoxProV2A7(url, login, password);
		    } else {
			throw new BadAuthenticationException("Authentication failed (401). Check login and password");
		    }
		    break;
		// Codes 10 and 26 both construct InventelLiveBox310; in this class the 3.10/3.11 split
		// affects only detection.
		case 10:
                    if(InventelLiveBox310.checkAuthent(url, login, password)) {
                        livebox =
                            new InventelLiveBox310(url, login, password);
                    } else {
                        throw new BadAuthenticationException("Authentication failed (401). Check login and password");
                    }
		    break;
                case 26:
		    if(InventelLiveBox310.checkAuthent(url, login, password)) {
                        livebox =
                            new InventelLiveBox310(url, login, password);
                    } else {
                        throw new BadAuthenticationException("Authentication failed (401). Check login and password");
                    }
                    break;
                // Code 0 is returned when no probe matched, and no constructor runs; its message
                // adds the wrong Business Unit hint, which the default case leaves out.
                case 0:
                    throw new UnknownBoxException("Unknowned kind of LiveBox or wrong Business Unit");
		case 13:
		    if(ZTEZX10W300Modem.checkAuthent(url, login, password)) {
			livebox = new ZTEZX10W300Modem(url, login, password);
  	        } else {
			throw new BadAuthenticationException("Authentication failed (401). Check login and password");
		    }
		    break;
		case 7:
		    if (SpeedtouchModem.checkAuthent(url, login, password)) {
			livebox = new SpeedtouchModem(url, login, password);
		    } else {
			throw new BadAuthenticationException("Authentication failed. Check login and password");
		    }
		    break;
		case 22:
		    if (LiveBoxV2Step3.checkAuthent(url, login, password)) {
			livebox = new LiveBoxV2Step3(url, login, password);
		    } else {
			throw new BadAuthenticationException("Authentication failed. Check login and password");
		    }
		    break;
		// Any code without a case ends here with the shorter message.
		default:
		    throw new UnknownBoxException("Unknowned kind of LiveBox");
		}
            }
	} catch (ConfigFileException e) {
	    // The cause is logged at INFO with its stack trace. Only its message is passed into
	    // UnknownBoxException.
	    logger.log(Level.INFO, e.getMessage(), e);
	    throw new UnknownBoxException(e.getMessage());
	}
        return livebox;
    }
    
    /**
     * Builds a LiveBox of a code the caller gives, instead of detecting one. The single probe for
     * that code (through isLivebox) runs first, before credentials are installed and before the
     * ping. After that it follows the same ping screening and checkAuthent-then-construct steps as
     * the detecting overload, but it switches on type directly and never calls kindOfLivebox.
     */
    public static LiveBox getLiveBox_internal(String url, String login,
					       String password,
					       int type)
        throws BoxException {
        LiveBox livebox = null;
        int result = 0;
        // As in the other overload, parameters and the HTML cache are reset first, so the type
        // probe below runs after the reset.
        Box.getParameters().clear();
        Box.clearHTMLCache();
        // Check specified kind is correct
        if(isLivebox(url, login, password, type)) {
            // Basic authentication
	    	
            doBasicAuthentication(login, password);
            // doBasicAuthentication has just run, so the ping is made with whatever default
            // authenticator is now in place.
            result = Box.getHttpClient()
                .pingHttp(url);
            
	        // A 401 stops here with BadAuthenticationException, before the switch, even though the
	        // type probe already passed.
	        if (result == HttpURLConnection.HTTP_UNAUTHORIZED) {
	        	throw new BadAuthenticationException("Authentication failed (401). Check login and password");
	        }
		try {
		    // Try to get a Livebox 3.9 if not response from server
		    if (result < 100 || result >= 500) {
			// The ping rules are the same as in the auto-detecting overload: -1 leads to the two
			// probes, and other codes outside 100..499 throw.
			if (result != -1) {
			    // Same screening as the detecting overload: for example 500 throws here with "HTTP
			    // response code is 500", and only -1 goes on to the two probes below.
			    throw new UnreachableBoxException("Unable to reach " + url + ". HTTP response code is " + result);
			}
			try {
			    SagemLiveBox39.isSagemLivebox39(url);
			} catch (BoxException be) {
			    throw be;
			}
			try {
			    Mini71LiveBox.isMini71Livebox(url);
			} catch (BoxException be) {
			    throw be;
			}
			// Reached when neither probe threw; the message then reports -1.
			throw new UnreachableBoxException("Unable to reach " + url + ". HTTP response code is " + result);
		    } else {		    
			// The type was already confirmed by isLivebox, so each case goes straight to its
			// model's checkAuthent.
			switch (type) {
			case 2:
			    if (InventelLiveBox.checkAuthent(url, login, password)) {
				livebox = new InventelLiveBox(url, login, password);
			    } else {
				throw new BadAuthenticationException("Authentication failed (401). Check login and password");
			    }
			    break;
			case 3:
			    if(InventelLiveBox.checkAuthent(url, login, password)) {
				// The static Pro config name is restored after construction, as in the other overload.
				String previousConfigFileName = InventelLiveBox.defaultConfigFileName;
				InventelLiveBox.defaultConfigFileName = "config/pro.properties";
				try {
				    livebox = new InventelLiveBox(url, login, password);
				} finally {
				    InventelLiveBox.defaultConfigFileName = previousConfigFileName;
				}
			    } else {
				throw new BadAuthenticationException("Authentication failed (401). Check login and password");
			    }
			    break;
			case 1:
			    if(SagemLiveBox.checkAuthent(url, login, password)) {
				livebox =
				    new SagemLiveBox(url, login, password);
			    } else {
				throw new BadAuthenticationException("Authentication failed (401). Check login and password");
			    }
			    break;
			case 4:
			    if(Mini71LiveBox.checkAuthent(url, login, password)) {
				livebox =
				    new Mini71LiveBox(url, login, password);
			    } else {
			    	throw new BadAuthenticationException("Authentication failed. Check login and password");
			    }
			    break;
            // Codes 8 and 19 follow the same pattern as code 4, including the failure message
            // without "(401)".
            case 8:
		    	if(Mini72LiveBox.checkAuthent(url, login, password)) {
		    		livebox =
		    			new Mini72LiveBox(url, login, password);
		    	} else {
		    		throw new BadAuthenticationException("Authentication failed. Check login and password");
		    	}
		    	break;
            case 19:
		    	if(Mini721LiveBox.checkAuthent(url, login, password)) {
		    		livebox =
		    			new Mini721LiveBox(url, login, password);
		    	} else {
		    		throw new BadAuthenticationException("Authentication failed. Check login and password");
		    	}
		    	break;
			case 5:
			    if (SagemLiveBox39.checkAuthent(url, login, password)) {
				livebox = new SagemLiveBox39(url, login, password);
			    } else {
				throw new BadAuthenticationException("Authentication failed (401). Check login and password");
			    }
			    break;
			case 9:
			    if (SagemLiveBox310.checkAuthent(url, login, password)) {
				livebox = new SagemLiveBox310(url, login, password);
			    } else {
				throw new BadAuthenticationException("Authentication failed (401). Check login and password");
			    }
			    break;
			case 14:
			    if (SagemLiveBoxV2.checkAuthent(url, login, password)) {
				livebox = new SagemLiveBoxV2(url, login, password);
			    } else {
				throw new BadAuthenticationException("Authentication failed (401). Check login and password");
			    }
			    break;
			case 17:
			    if (SagemLiveBoxV2Step2.checkAuthent(url, login, password)) {
				livebox = new SagemLiveBoxV2Step2(url, login, password);
			    } else {
				throw new BadAuthenticationException("Authentication failed (401). Check login and password");
			    }
			    break;
			case 20:
			    if (SagemLiveBoxV2Step2bis.checkAuthent(url, login, password)) {
				livebox = new SagemLiveBoxV2Step2bis(url, login, password);
			    } else {
				throw new BadAuthenticationException("Authentication failed (401). Check login and password");
			    }
			    break;
			case 6:
			    if (SagemLiveBoxProV2.checkAuthent(url, login, password)) {
				livebox = new SagemLiveBoxProV2(url, login, password);
			    } else {
				throw new BadAuthenticationException("Authentication failed (401). Check login and password");
			    }
			    break;
			case 12:
			    if (SagemLiveBoxProV2A6.checkAuthent(url, login, password)) {
				livebox = new SagemLiveBoxProV2A6(url, login, password);
			    } else {
				throw new BadAuthenticationException("Authentication failed (401). Check login and password");			    }
			    break;
			case 16:
			    if (SagemLiveBoxProV2A7.checkAuthent(url, login, password)) {
				livebox = new SagemLiveBoxProV2A7(url, login, password);
			    } else {
				throw new BadAuthenticationException("Authentication failed (401). Check login and password");
			    }
			    break;
			case 10:
			    if(InventelLiveBox310.checkAuthent(url, login, password)) {
				livebox = new InventelLiveBox310(url, login, password);
			    } else {
				throw new BadAuthenticationException("Authentication failed (401). Check login and password");
			    }
			    break;
			// Type 26 builds InventelLiveBox310, the same class as type 10.
			case 26:
			    if(InventelLiveBox310.checkAuthent(url, login, password)) {
				livebox = new InventelLiveBox310(url, login, password);
			    } else {
				throw new BadAuthenticationException("Authentication failed (401). Check login and password");
			    }
			    break;
			case 0:
			    throw new UnknownBoxException("Unknowned kind of LiveBox or wrong Business Unit");
			case 13:
			    if(ZTEZX10W300Modem.checkAuthent(url, login, password)) {
				livebox = new ZTEZX10W300Modem(url, login, password);
			    } else {
				throw new BadAuthenticationException("Authentication failed (401). Check login and password");
  		            }
			    break;
			case 7:
			    if (SpeedtouchModem.checkAuthent(url, login, password)) {
				livebox = new SpeedtouchModem(url, login, password);
			    } else {
				throw new BadAuthenticationException("Authentication failed. Check login and password");
			    }
			    break;
			case 22:
			    if (LiveBoxV2Step3.checkAuthent(url, login, password)) {
				livebox = new LiveBoxV2Step3(url, login, password);
			    } else {
				throw new BadAuthenticationException("Authentication failed. Check login and password");
			    }
			    break;
			default:
			    throw new UnknownBoxException("Unknowned kind of LiveBox");
			}
		    }
			
		} catch (ConfigFileException e) {
		    // Same conversion as the detecting overload: logged at INFO with its trace, then only
		    // the message is carried into UnknownBoxException.
		    logger.log(Level.INFO, e.getMessage(), e);
		    throw new UnknownBoxException(e.getMessage());
		}
        } else {
            // Reached when the single probe for type says no, and also for 0 or any code without a
            // case in isLivebox. For example, type 11 gives "Not a Livebox of specified kind
            // (11)".
            throw new UnknownBoxException("Not a Livebox of specified kind ("+ type +")");
        }
	
        // Non-null on every path that gets here, since each switch case either assigns livebox or
        // throws.
        return livebox;
    }

}
