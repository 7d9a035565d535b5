package boxes.data.proxyliveboxfactory;

import boxes.data.ArcadyanLiveBox;
import boxes.data.AstoriaYacomAdoptedLiveBox;
import boxes.data.Authenticator38;
import boxes.data.Box;
import boxes.data.Fast2604;
import boxes.data.InventelLiveBox;
import boxes.data.InventelLiveBox310;
import boxes.data.LiveBox;
import boxes.data.Mini71LiveBox;
import boxes.data.SagemLiveBox39;
import boxes.data.SagemLiveBoxProV2A7;
import boxes.data.SagemLiveBoxProV2Spain;
import boxes.data.SagemLiveBoxV2Step2bisSP;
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
 * Factory for kinds 2, 10, 11, 16, 20, 25, 28 and 30. Kind 28 is the only one built without a
 * credential check.
 */
public class LiveBoxFactorySP extends LiveBoxFactoryAbstract implements ILiveBoxFactory {
	
	private static Logger logger = Logger.getLogger(LiveBoxFactorySP.class.getName());
	
	
	/** 
	 * Check if the HTTP socket is able to authenticate the user to Livebox specified by url  
	 * @param URL  http address of target Livebox
	 * @param Login user login
	 * @param Password user password
	 * @return true if authentication is possible on target Livebox with the specified credentials
	 */
	public static boolean checkAuthent(String URL, String Login, String Password) throws BoxException{
		// Detection runs again on every call, with the default Authenticator removed first.
		int currentKind = LiveBoxFactorySP.kindOfLivebox(URL, Login, Password);
		switch (currentKind){
			case 0:		return false;
			case 2: 	return InventelLiveBox.checkAuthent (URL, Login, Password);
			case 10: 	return InventelLiveBox310.checkAuthent (URL, Login, Password);
			case 11: 	return SagemLiveBoxProV2Spain.checkAuthent(URL, Login, Password);
			case 16:	return SagemLiveBoxProV2A7.checkAuthent(URL, Login, Password);
			case 25:	return AstoriaYacomAdoptedLiveBox.checkAuthent(URL, Login, Password);
			// Kind 28 counts as authenticated without contacting the box again, matching
			// getLiveBox_internal, which builds it without a check.
			case 28:	return true;
			case 20:	return SagemLiveBoxV2Step2bisSP.checkAuthent(URL, Login, Password);
			case 30:	return ArcadyanLiveBox.checkAuthent(URL, Login, Password);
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
		// Removes any default Authenticator, including the one doBasicAuthentication installs.
		Authenticator.setDefault(null);
		// Else-if chain: the first matching detector wins, and the ones after it are not run.
		// Fast2604 is tried first and is the only detector given the credentials.
		// InventelLiveBox310 is tested before InventelLiveBox, so moving a test changes which kind
		// a box matching both is given.
		if (Fast2604.isFast2604(URL, Login, Password)){
			kind = 28;
		}else
		if (SagemLiveBoxV2Step2bisSP.isASuchLivebox(URL)){
			kind = 20;
		}else
		if (SagemLiveBoxProV2A7.isSagemProV2A7Livebox(URL)){
			kind = 16;
		}else
		if (SagemLiveBoxProV2Spain.isSagemProV2LiveboxSpain(URL)){
			kind = 11;
		}else
		if (InventelLiveBox310.isInventelLiveBox310(URL)){
			kind = 10;
		}else
		if (InventelLiveBox.isInventelLivebox(URL)){
			kind = 2;
		}else
		if (AstoriaYacomAdoptedLiveBox.isAstoriaYacomAdoptedLiveBox(URL)){
			kind = 25;
		}else
		if (ArcadyanLiveBox.isArcadyanLiveBox(URL)){
			kind = 30;
		}
		// 0 when nothing matched, including a box whose kind is known only to another factory.
		return kind;
	}
	
	/**
	 * Identify the kind of LiveBox from its web page and give its readable name.
	 */
	public static String kindOfLiveboxAsString (String URL, String Login, String Password) throws BoxException{
		// Repeats the detector chain of kindOfLivebox in the same order and maps each hit to a
		// name, so the two chains must change together. Unlike kindOfLivebox, this does not clear
		// the HTML cache first.
		String kind = "UNKNOWN Livebox";
		Authenticator.setDefault(null);
		if (Fast2604.isFast2604(URL, Login, Password)){
			kind = "Sagem Spanish Modem";
		} else
		if (SagemLiveBoxV2Step2bisSP.isASuchLivebox(URL)){
			kind = "Livebox 2 SAGEM Step 2 (after 6813B0)";
		} else
		if (SagemLiveBoxProV2A7.isSagemProV2A7Livebox(URL)){
			kind = "Livebox SAGEM PRO V2 A7";
		} else
		if (SagemLiveBoxProV2Spain.isSagemProV2LiveboxSpain(URL)){
			kind = "Livebox SAGEM PRO V2 SPAINISH";
		} else
		if (InventelLiveBox310.isInventelLiveBox310(URL)){
			kind = "Livebox INVENTEL 3.10";
		} else
		// Test if it may be an Inventel Livebox
		if (InventelLiveBox.isInventelLivebox (URL)){
			kind = "Livebox INVENTEL";
		} else
		// Test if it may be a Astoria Yacom adopted LiveBox
		if (AstoriaYacomAdoptedLiveBox.isAstoriaYacomAdoptedLiveBox(URL)){
			kind = "Astoria Yacom Spanish adopted LiveBox";
		} else
		// Test if it may be a Arcadyan Spanish LiveBox
		if (ArcadyanLiveBox.isArcadyanLiveBox(URL)){
			kind = "Arcadyan Spanish LiveBox";
		}
		// "UNKNOWN Livebox" when no detector matched.
		return kind;
	}
	
	/**
	 * True when any kind known to this factory matches. The chain stops at the first match.
	 */
	public static boolean isLivebox (String URL, String Login, String Password) throws BoxException{
		if (kindOfLivebox(URL, Login, Password) != 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Test if the URL points to a LiveBox of the given kind.
	 * 
	 * @param URL url of the Livebox
	 * @param Login Login to be used to access the Livebox
	 * @param Password Password to be used to access the Livebox
	 * @param kind expected kind of LiveBox
	 * @return true if the url matches with a Livebox of that kind  
	 */
	public static boolean isLivebox(String URL, String Login, String Password, int kind) throws BoxException{
		boolean isLivebox = false;
		// Runs just the detector for the given kind. Kind 0 and unlisted kinds give false without
		// contacting the box.
		switch(kind){
			case 2 : {
				isLivebox = InventelLiveBox.isInventelLivebox(URL);
				break;
			}
			case 10 : {
				isLivebox = InventelLiveBox310.isInventelLiveBox310(URL);
				break;
			}
			case 11 : {
				isLivebox = SagemLiveBoxProV2Spain.isSagemProV2LiveboxSpain (URL);
				break;
			}
			case 16 : {
				isLivebox = SagemLiveBoxProV2A7.isSagemProV2A7Livebox (URL);
				break;
			}
			case 20:{
				isLivebox = SagemLiveBoxV2Step2bisSP.isASuchLivebox(URL);
				break;
			}
			case 25:{
				isLivebox = AstoriaYacomAdoptedLiveBox.isAstoriaYacomAdoptedLiveBox(URL);
				break;
			}
			case 28:{
				isLivebox = Fast2604.isFast2604(URL, Login, Password);
				break;
			}
			case 30:{
				isLivebox = ArcadyanLiveBox.isArcadyanLiveBox(URL);
				break;
			}
		}
		return isLivebox;
	}
	
	public static LiveBox getLiveBox (String URL, String Login, String Password) throws BoxException{
		// Delegates with no extra checks.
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
	 * Test if an URL is reachable, then try to find the actual LiveBox kind. If 
	 * successful, an object dedicated to this LiveBox is created.
	 * 
	 * @param URL url of the Livebox
	 * @param Login Login to be used to access the Livebox
	 * @param Password Password to be used to access the Livebox
	 * @return Object which specifically manage current LiveBox  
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

				// Each kind except 28 must pass its own checkAuthent before its object is built. A
				// failed check throws instead of returning null.
				switch (kind){
					// First, case when livebox not known
					case 0:
						throw new UnknownBoxException ("Unknowned kind of LiveBox or wrong Business Unit");
					case 2:
						if (InventelLiveBox.checkAuthent(URL, Login, Password))
							livebox = new InventelLiveBox(URL, Login, Password);
						else
							throw new BadAuthenticationException (
									"Authentication failed (401). Check login and password");			
						break;
					case 10:
						if (InventelLiveBox310.checkAuthent(URL, Login, Password))
							livebox = new InventelLiveBox310(URL, Login, Password);
						else
							throw new BadAuthenticationException (
									"Authentication failed (401). Check login and password");			
						break;
					case 11: 
						if (SagemLiveBoxProV2Spain.checkAuthent(URL, Login, Password))
							livebox = new SagemLiveBoxProV2Spain(URL, Login, Password);
						else
							throw new BadAuthenticationException (
									"Authentication failed (401). Check login and password");			
						break;
					case 16: 
						if (SagemLiveBoxProV2A7.checkAuthent(URL, Login, Password))
							livebox = new SagemLiveBoxProV2A7(URL, Login, Password);
						else
							throw new BadAuthenticationException (
									"Authentication failed (401). Check login and password");			
						break;
					case 20: {
						if (SagemLiveBoxV2Step2bisSP.checkAuthent(URL, Login, Password))
							livebox = new SagemLiveBoxV2Step2bisSP(URL, Login, Password);
						else
							throw new BadAuthenticationException (
									"Authentication failed (401). Check login and password");			
						break;
					}
					case 25:{
						if (AstoriaYacomAdoptedLiveBox.checkAuthent(URL, Login, Password))
							livebox = new AstoriaYacomAdoptedLiveBox(URL, Login, Password);
						else
							throw new BadAuthenticationException (
									"Authentication failed (401). Check login and password");			
						break;
					}
					case 28:{
						// No checkAuthent call for this kind; its detector has already been given
						// the login and password.
						logger.info("No authentication on FAST2604");
						livebox = new Fast2604(URL, Login, Password);
						break;
					}
					case 30:{
						if (ArcadyanLiveBox.checkAuthent(URL, Login, Password))
							livebox = new ArcadyanLiveBox(URL, Login, Password);
						else
							throw new BadAuthenticationException (
									"Authentication failed (401). Check login and password");			
						break;
					}
					default:
						throw new UnknownBoxException ("Unknowned kind of LiveBox");
				}
			}else{
				// On -1 the two probes run only for the exceptions they may throw, so if neither
				// throws UnreachableBoxException is thrown. Any code of 500 or more, or below 100
				// other than -1, also ends in UnreachableBoxException.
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
	 * Test if the URL points to a LiveBox of the given kind and is reachable. If 
	 * successful, an object dedicated to this LiveBox is created.
	 * 
	 * @param URL url of the Livebox
	 * @param Login Login to be used to access the Livebox
	 * @param Password Password to be used to access the Livebox
	 * @param kind expected kind of LiveBox
	 * @return Object which specifically manage current LiveBox  
	 */
	public static LiveBox getLiveBox_internal (String URL, String Login, String Password, int kind) throws BoxException{
		
		// create the object we will give as a result
		LiveBox livebox = null;
		// prepare an error code for socket status
		int HTTPerrorcode;

		// Reset the parameters and HTML cache
		Box.getParameters().clear();
		Box.clearHTMLCache();
		
		// The kind is verified before basic authentication and the ping, and this check does not
		// reset the default Authenticator. Kind 0 and unlisted kinds fail here, with the kind in
		// the message.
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
						throw new UnknownBoxException ("Unknowned kind of LiveBox or wrong Business Unit");
					case 2:
						if (InventelLiveBox.checkAuthent(URL, Login, Password))
							livebox = new InventelLiveBox(URL, Login, Password);
						else
							throw new BadAuthenticationException (
									"Authentication failed (401). Check login and password");			
						break;
					case 10:
						if (InventelLiveBox310.checkAuthent(URL, Login, Password))
							livebox = new InventelLiveBox310(URL, Login, Password);
						else
							throw new BadAuthenticationException (
									"Authentication failed (401). Check login and password");			
						break;
					case 11: 
						if (SagemLiveBoxProV2Spain.checkAuthent(URL, Login, Password))
							livebox = new SagemLiveBoxProV2Spain(URL, Login, Password);
						else
							throw new BadAuthenticationException (
									"Authentication failed (401). Check login and password");			
						break;
					case 16: 
						if (SagemLiveBoxProV2A7.checkAuthent(URL, Login, Password))
							livebox = new SagemLiveBoxProV2A7(URL, Login, Password);
						else
							throw new BadAuthenticationException (
									"Authentication failed (401). Check login and password");			
						break;
					case 20: {
						if (SagemLiveBoxV2Step2bisSP.checkAuthent(URL, Login, Password))
							livebox = new SagemLiveBoxV2Step2bisSP(URL, Login, Password);
						else
							throw new BadAuthenticationException (
									"Authentication failed (401). Check login and password");			
						break;
					}
					case 25:{
						if (AstoriaYacomAdoptedLiveBox.checkAuthent(URL, Login, Password))
							livebox = new AstoriaYacomAdoptedLiveBox(URL, Login, Password);
						else
							throw new BadAuthenticationException (
									"Authentication failed (401). Check login and password");			
						break;
					}
					case 28:{
						logger.info("No authentication on FAST2604");
						livebox = new Fast2604(URL, Login, Password);
						break;
					}
					case 30:{
						if (ArcadyanLiveBox.checkAuthent(URL, Login, Password))
							livebox = new ArcadyanLiveBox(URL, Login, Password);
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
