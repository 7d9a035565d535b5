package boxes.data.proxyliveboxfactory;

import boxes.data.Authenticator38;
import boxes.data.Box;
import boxes.data.LiveBox;
import boxes.data.LiveBoxV2Step3;
import boxes.data.Mini71LiveBox;
import boxes.data.SagemLiveBox39;
import boxes.data.SagemLiveBoxPolish;
import boxes.data.SagemLiveBoxPolish310;
import boxes.data.SagemLiveBoxPolish39;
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
 * Factory for kinds 15, 18, 27, 7, 13 and 22. Every probe clears the static HTML cache, and most
 * also reset the default Authenticator. Both are process-wide, so one call changes what any
 * concurrent call sees.
 */
public class LiveBoxFactoryPL extends LiveBoxFactoryAbstract implements ILiveBoxFactory {
	
	private static Logger logger = Logger.getLogger(LiveBoxFactoryPL.class.getName());
	
	
	/** 
	 * Check if the HTTP socket is able to authenticate the user to Livebox specified by url  
	 * @param URL  http address of target Livebox
	 * @param Login user login
	 * @param Password user password
	 * @return true if authentication is possible on target Livebox with the specified credentials
	 */
	public static boolean checkAuthent(String URL, String Login, String Password) throws BoxException{
		// Detection runs again on every call, and it removes the default Authenticator before
		// probing.
		int currentKind = LiveBoxFactoryPL.kindOfLivebox(URL, Login, Password);
		// Kind 0 and any kind without a case here reach the final false.
		switch (currentKind){
			case 0:		return false;
			case 15: 	return SagemLiveBoxPolish.checkAuthent(URL, Login, Password);
			case 18: 	return SagemLiveBoxPolish39.checkAuthent(URL, Login, Password);
			case 27: 	return SagemLiveBoxPolish310.checkAuthentPolish310(URL, Login, Password);
			case 22: 	return LiveBoxV2Step3.checkAuthent(URL, Login, Password);
			case 7: 	return SpeedtouchModem.checkAuthent(URL, Login, Password);
			case 13: 	return ZTEZX10W300Modem.checkAuthent(URL, Login, Password);
		}
		return false;
	}
	
	/**
	 * Method that will identify the kind of LiveBox from its web page. This method 
	 * is generally called by <i>authenticate</i> or <i>checkAuthent</i> methods.
	 * This method will never cross authentication since operations like login or 
	 * logout is not supported by Livebox and most Modems.<br/>Once the kind of 
	 * LiveBox is known, this <i>kind</i> may be used for other methods such as 
	 * <i>isLiveBox</i> 
	 */
	public static int kindOfLivebox (String URL, String Login, String Password) throws BoxException{
		// 0 means an unknown kind
		int kind = 0;
		// Cleared so the detectors do not reuse HTML cached by an earlier probe.
		Box.clearHTMLCache();
		// Removes any default Authenticator, including the one doBasicAuthentication installs, so
		// detection runs without stored credentials.
		Authenticator.setDefault(null);
		// These tests are not chained with else. Every detector runs and the last one that matches
		// wins. A box matched by both the kind 15 test and the kind 22 test is reported as 22, so
		// where a test sits in this list decides its priority.
		if (SagemLiveBoxPolish.isSagemLiveboxPolish(URL)){
			kind = 15;
		}
		if (SagemLiveBoxPolish39.isSagemLiveboxPolish39(URL, Login, Password)){
			kind = 18;
		}
		if (SagemLiveBoxPolish310.isSagemLiveboxPolish310(URL, Login, Password)){
			kind = 27;
		}
		// Test if it may be a Speedtouch modem
		if (SpeedtouchModem.isSpeedTouch(URL)){
			kind = 7;
		}
		// Test if it may be a ZTE modem
		if (ZTEZX10W300Modem.isZTEZX10W300(URL)){
			kind = 13;
		}
		// Test if it may be a LiveBox V2 starting step 3
		if (LiveBoxV2Step3.isLiveBoxV2Step3(URL, Login, Password)){
			kind = 22;
		}
		// 0 when no detector matched.
		return kind;
	}
	
	/**
	 * Identify the kind of LiveBox from its web page and give its readable name.
	 */
	public static String kindOfLiveboxAsString (String URL, String Login, String Password) throws BoxException{
		String kind = "UNKNOWN Livebox";
		Authenticator.setDefault(null);
		// The name comes from the number, so it follows the same last-match rule as kindOfLivebox.
		return LiveBoxFactoryPL.getKindOfLiveboxAsString(kindOfLivebox(URL, Login, Password));
	}
	
	/**
	 * Test if the URL points to a known kind of LiveBox or Modem.
	 * 
	 * @param URL url of the Livebox
	 * @param Login Login to be used to access the Livebox
	 * @param Password Password to be used to access the Livebox
	 * @return true if a known kind of LiveBox was found
	 */
	public static boolean isLivebox (String URL, String Login, String Password) throws BoxException{
		// Runs the full detection, so every detector sends its requests even though only a
		// non-zero result matters.
		if (kindOfLivebox(URL, Login, Password) != 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Test if the URL points to a LiveBox of the given kind.
	 * 
	 * @return true if the url matches with a Livebox of that kind, false otherwise
	 */
	public static boolean isLivebox(String URL, String Login, String Password, int kind) throws BoxException{
		boolean isLivebox = false;
		// Runs just the detector for the given kind. Kind 0 and any kind not listed give false
		// without contacting the box.
		switch(kind){
			case 22:{
				isLivebox = LiveBoxV2Step3.isLiveBoxV2Step3(URL, Login, Password);
				break;
			}
			case 15:{
				isLivebox = SagemLiveBoxPolish.isSagemLiveboxPolish(URL);
				break;
			}
			case 18:{
				isLivebox = SagemLiveBoxPolish39.isSagemLiveboxPolish39(URL, Login, Password);
				break;
			}
			case 27:{
				isLivebox = SagemLiveBoxPolish310.isSagemLiveboxPolish310(URL, Login, Password);
				break;
			}
			case 7:{
				isLivebox = SpeedtouchModem.isSpeedTouch(URL);
				break;
			}
			case 13:{
				isLivebox = ZTEZX10W300Modem.isZTEZX10W300(URL);
				break;
			}
		}
		return isLivebox;
	}
	
	/**
	 * Test if an URL is reachable, then try to find the actual LiveBox kind. If 
	 * successful, an object dedicated to this LiveBox or Modem is created.
	 * 
	 * @param URL url of the Livebox
	 * @param Login Login to be used to access the Livebox
	 * @param Password Password to be used to access the Livebox
	 * @return Object which specifically manage current LiveBox  
	 */	
	public static LiveBox getLiveBox (String URL, String Login, String Password) throws BoxException{
		return getLiveBox_internal (URL, Login, Password);
	}
	
	/**
	 * Use the specified login and password to try basic authentication. 
	 * Used for old Liveboxes
	 * @param login user login
	 * @param password user password
	 */
	public static void doBasicAuthentication(	String login, 
												String password){
		
		try{
			// If either value is null nothing is installed, and any default Authenticator already
			// set stays in place.
			if ((login != null) && (password != null)){
				Authenticator38.authenticator38GetInstance(login, password).setDefaultAuthenticator();
			}
		}catch(ClassNotFoundException e){
			// The exception is printed and swallowed, so the caller carries on without basic
			// authentication.
			e.printStackTrace();
		}
	}
	
	/**
	 * Detects the kind, checks the credentials and builds the matching object. It throws
	 * BadAuthenticationException on a 401 or a failed check, UnknownBoxException when no kind
	 * matches, and UnreachableBoxException for other status codes.
	 */
	public static LiveBox getLiveBox_internal (String URL, String Login, String Password) throws BoxException{
		
		// create the object we will give as a result
		LiveBox livebox = null;
		// prepare an error code for socket status
		int HTTPerrorcode;

		// prepare an error code according to livebox kind search
		int kind = 0;
		
		// Reset the parameters and HTML cache
		Box.getParameters().clear();
		// Reset first so values read from an earlier box are not mixed into this one.
		Box.clearHTMLCache();

		// the URL may be for an old Livebox which is managed with
		// a basic authentication
		doBasicAuthentication(Login, Password);

		// let's see if we may reach the LiveBox through a ping
		// get the http status code
		HTTPerrorcode = Box.getHttpClient().pingHttp(URL);

		// Bad user login and password
		if (HTTPerrorcode == HttpURLConnection.HTTP_UNAUTHORIZED) 
			throw new BadAuthenticationException (
					"Authentication failed (401). Check login and password");	
		
		// Reachable box
		try{
			// 401 was already rejected, so this range admits 1xx to 4xx except 401. kindOfLivebox
			// removes the basic authenticator installed above, so checkAuthent runs without it.
			if ((HTTPerrorcode >= 100) && (HTTPerrorcode < 500)) {
				// search for the type of Livebox
				kind = kindOfLivebox(URL, Login, Password);

				// Each kind must pass its own checkAuthent before its object is built. A failed
				// check throws instead of returning null.
				switch (kind){
					// First, case when livebox not known
					case 0:
						throw new UnknownBoxException ("Unknowned kind of LiveBox");
					case 15: {
						if (SagemLiveBoxPolish.checkAuthent(URL, Login, Password))
							livebox = new SagemLiveBoxPolish(URL, Login, Password);
						else
							throw new BadAuthenticationException (
									"Authentication failed (401). Check login and password");			
						break;
					}
					case 18: {
						if (SagemLiveBoxPolish39.checkAuthent(URL, Login, Password))
							livebox = new SagemLiveBoxPolish39(URL, Login, Password);
						else
							throw new BadAuthenticationException (
									"Authentication failed (401). Check login and password");			
						break;
					}
					case 27: {
						if (SagemLiveBoxPolish310.checkAuthent(URL, Login, Password))
							livebox = new SagemLiveBoxPolish310(URL, Login, Password);
						else
							throw new BadAuthenticationException (
									"Authentication failed (401). Check login and password");			
						break;
					}
					case 22:{
						if (LiveBoxV2Step3.checkAuthent(URL, Login, Password))
							livebox = new LiveBoxV2Step3(URL, Login, Password);
						else
							throw new BadAuthenticationException (
									"Authentication failed. Check login and password");			
						break;
					}
					case 7:{
						if (SpeedtouchModem.checkAuthent(URL, Login, Password))
							livebox = new SpeedtouchModem(URL, Login, Password);
						else
							throw new BadAuthenticationException (
									"Authentication failed. Check login and password");			
						break;
					}
					case 13:{
						if (ZTEZX10W300Modem.checkAuthent(URL, Login, Password))
							livebox = new ZTEZX10W300Modem(URL, Login, Password);
						else
							throw new BadAuthenticationException (
									"Authentication failed (401). Check login and password");			
						break;
					}
					default:
						throw new UnknownBoxException ("Unknowned kind of LiveBox");
				}
			}else{
				// On -1 the two probes run only for the exceptions they may throw. Their results
				// are not used, so if neither throws UnreachableBoxException is thrown. Any code
				// of 500 or more, or below 100 other than -1, also ends in
				// UnreachableBoxException.
				if (HTTPerrorcode == -1){
					try {
						// No ping possible: probe the Livebox Pro Sagem in WAN mode
						SagemLiveBox39.isSagemLivebox39(URL);
					} catch (BoxException e) {
						throw e;
					}
					
					try {
						// Probe the LiveBox Mini 7.1
						Mini71LiveBox.isMini71Livebox (URL);
					} catch (BoxException e) {
						throw e;
					}
					throw new UnreachableBoxException (
							"Unable to reach " + URL + ". HTTP response code is " + HTTPerrorcode);
				}else{
					// if it is not a livebox probably it will be a bad url!
					throw new UnreachableBoxException (
							"Unable to reach " + URL + ". HTTP response code is " + HTTPerrorcode);
				}
			}
		}
		catch (ConfigFileException ife){
			// A ConfigFileException from any probe or constructor is rethrown as
			// UnknownBoxException with the same message.
			logger.log(Level.INFO, ife.getMessage(), ife);
			throw new UnknownBoxException (ife.getMessage());
		}

		return livebox;
	}

	/**
	 * Test if the URL points to a LiveBox of the given kind, that it is reachable,
	 * and that we have access to it using the given credential. 
	 * 
	 * @return Livebox object if the url matches with a Livebox of that kind
	 */
	public static LiveBox getLiveBox_internal (String URL, String Login, String Password, int kind) throws BoxException{
		
		// create the object we will give as a result
		LiveBox livebox = null;
		// prepare an error code for socket status
		int HTTPerrorcode;

		// Reset the parameters and HTML cache
		Box.getParameters().clear();
		Box.clearHTMLCache();
		
		// The kind is verified before basic authentication and the ping. Unlike kindOfLivebox,
		// this check does not reset the default Authenticator. Kind 0 and unlisted kinds fail
		// here, with the kind in the message.
		if (!isLivebox(URL, Login, Password, kind))
			throw new UnknownBoxException ("Not a Livebox of specified kind (" + kind + ")");

		// the URL may be for an old Livebox which is managed with
		// a basic authentication
		doBasicAuthentication(Login, Password);

		// let's see if we may reach the LiveBox through a ping
		// get the http status code
		HTTPerrorcode = Box.getHttpClient().pingHttp(URL);

		// Bad user login and password
		if (HTTPerrorcode == HttpURLConnection.HTTP_UNAUTHORIZED) 
			throw new BadAuthenticationException (
					"Authentication failed (401). Check login and password");	
		
		// Reachable box
		try{
			// Same status handling as the three-argument version, except that the kind comes from
			// the caller and is not detected again.
			if ((HTTPerrorcode >= 100) && (HTTPerrorcode < 500)) {
				switch (kind){
					// First, case when livebox not known
					case 0:
						throw new UnknownBoxException ("Unknowned kind of LiveBox");
					case 15: {
						if (SagemLiveBoxPolish.checkAuthent(URL, Login, Password))
							livebox = new SagemLiveBoxPolish(URL, Login, Password);
						else
							throw new BadAuthenticationException (
									"Authentication failed (401). Check login and password");			
						break;
					}
					case 18: {
						if (SagemLiveBoxPolish39.checkAuthent(URL, Login, Password))
							livebox = new SagemLiveBoxPolish39(URL, Login, Password);
						else
							throw new BadAuthenticationException (
									"Authentication failed (401). Check login and password");			
						break;
					}
					case 27: {
						if (SagemLiveBoxPolish310.checkAuthent(URL, Login, Password))
							livebox = new SagemLiveBoxPolish310(URL, Login, Password);
						else
							throw new BadAuthenticationException (
									"Authentication failed (401). Check login and password");			
						break;
					}
					case 22:{
						if (LiveBoxV2Step3.checkAuthent(URL, Login, Password))
							livebox = new LiveBoxV2Step3(URL, Login, Password);
						else
							throw new BadAuthenticationException (
									"Authentication failed. Check login and password");			
						break;
					}
					case 7:{
						if (SpeedtouchModem.checkAuthent(URL, Login, Password))
							livebox = new SpeedtouchModem(URL, Login, Password);
						else
							throw new BadAuthenticationException (
									"Authentication failed. Check login and password");			
						break;
					}
					case 13:{
						if (ZTEZX10W300Modem.checkAuthent(URL, Login, Password))
							livebox = new ZTEZX10W300Modem(URL, Login, Password);
						else
							throw new BadAuthenticationException (
									"Authentication failed (401). Check login and password");			
						break;
					}
					default:
						throw new UnknownBoxException ("Unknowned kind of LiveBox");
				}
			}else{
				// Same -1 path as above: UnreachableBoxException is thrown if neither probe throws.
				if (HTTPerrorcode == -1){
					try {
						// No ping possible: probe the Livebox Pro Sagem in WAN mode
						SagemLiveBox39.isSagemLivebox39(URL);
					} catch (BoxException e) {
						throw e;
					}
					
					try {
						// Probe the LiveBox Mini 7.1
						Mini71LiveBox.isMini71Livebox (URL);
					} catch (BoxException e) {
						throw e;
					}
					throw new UnreachableBoxException (
							"Unable to reach " + URL + ". HTTP response code is " + HTTPerrorcode);
				}else{
					// if it is not a livebox probably it will be a bad url!
					throw new UnreachableBoxException (
							"Unable to reach " + URL + ". HTTP response code is " + HTTPerrorcode);
				}
			}
		}
		catch (ConfigFileException ife){
			logger.log(Level.INFO, ife.getMessage(), ife);
			throw new UnknownBoxException (ife.getMessage());
		}

		return livebox;
	}



}
