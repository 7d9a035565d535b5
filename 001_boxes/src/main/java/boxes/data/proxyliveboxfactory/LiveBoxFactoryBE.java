/*
 * Works out which Livebox model answers at a URL and builds the matching LiveBox object.
 * kindOfLivebox runs model probes in a fixed order and maps the first match to an int code.
 * checkAuthent, isLivebox and getLiveBox_internal all switch on that code and hand off to the
 * matching model class. getLiveBox_internal also resets the static Box parameters and HTML cache,
 * installs basic-auth credentials as the JVM-wide default Authenticator and pings the URL, so the
 * HTTP status decides between a box and an exception. The overload taking a kind skips detection
 * and tests only the named model.
 */
package boxes.data.proxyliveboxfactory;

import boxes.data.Authenticator38;
import boxes.data.Box;
import boxes.data.InventelLiveBox;
import boxes.data.InventelLiveBox310;
import boxes.data.InventelLiveBoxBE;
import boxes.data.LiveBox;
import boxes.data.Mini71LiveBox;
import boxes.data.SagemLiveBox39;
import boxes.data.SagemLiveBoxProV2A7;
import boxes.data.SagemLiveBoxV2Step2bisBE;
import boxes.data.exception.BadAuthenticationException;
import boxes.data.exception.BoxException;
import boxes.data.exception.ConfigFileException;
import boxes.data.exception.UnknownBoxException;
import boxes.data.exception.UnreachableBoxException;

import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LiveBoxFactoryBE extends LiveBoxFactoryAbstract implements ILiveBoxFactory {

	/**
	 * Used only to record a ConfigFileException at INFO level before it is rethrown as
	 * UnknownBoxException.
	 */
	private static Logger logger = Logger.getLogger(LiveBoxFactoryBE.class.getName());
	
	/**
	 * Only kinds 2, 10, 31, 16 and 21 are checked here. 0 and any other code return false without
	 * a login check.
	 */
	public static boolean checkAuthent(String url, String login, String password) throws BoxException {
		// Detection runs first, so the login is tried only against the model that matched. For
		// example, a URL that passes the Step2bis probe is checked with
		// SagemLiveBoxV2Step2bisBE.checkAuthent alone.
		switch(kindOfLivebox(url, login, password)) {
			case 2:
				return InventelLiveBox.checkAuthent(url, login, password);
			case 10:
				return InventelLiveBox310.checkAuthent(url, login, password);
			case 31:
				return InventelLiveBoxBE.checkAuthent(url, login, password);
			case 16:
				return SagemLiveBoxProV2A7.checkAuthent(url, login, password);
			case 21:
				return SagemLiveBoxV2Step2bisBE.checkAuthent(url, login, password);
			case 0:
			default:
				return false;	
		}
	}
	
	/**
	 * Returns 21, 16, 10, 31 or 2 for the first probe that matches, tested in that order, and 0
	 * when none does; login and password are not used. The chain stops at the first match, so a
	 * URL that both InventelLiveBoxBE and InventelLiveBox accept comes back as 31, and reordering
	 * the tests changes results.
	 */
	public static int kindOfLivebox(String url, String login, String password) throws BoxException {
		// Clears the static HTML cache and the JVM-wide default Authenticator before probing, so
		// earlier calls leave no cached pages or installed credentials for these probes.
		Box.clearHTMLCache();
		Authenticator.setDefault(null);
		int kind = 0;
		if (SagemLiveBoxV2Step2bisBE.isASuchLivebox(url)) {
			kind = 21;
		} else if (SagemLiveBoxProV2A7.isSagemProV2A7Livebox(url)) {
			kind = 16;
		} else if (InventelLiveBox310.isInventelLiveBox310(url)) {
			kind = 10;
		} else if (InventelLiveBoxBE.isInventelLivebox(url)) {
			kind = 31;
		} else if(InventelLiveBox.isInventelLivebox(url)) {
			kind= 2;
		}		

		return kind;
	}

	/**
	 * Same probe order as kindOfLivebox, but it gives a display name instead of a code, and it
	 * does not clear the HTML cache.
	 */
	public static String kindOfLiveboxAsString(String url, String login, String password) throws BoxException {
		String kindName = "UNKNOWN Livebox";
		Authenticator.setDefault(null);
		if (SagemLiveBoxV2Step2bisBE.isASuchLivebox(url)) {
			kindName = "Livebox 2 SAGEM Step 2 BE";
		} else if (SagemLiveBoxProV2A7.isSagemProV2A7Livebox(url)) {
			kindName = "Livebox SAGEM PRO V2 A7";
		} else if (InventelLiveBox310.isInventelLiveBox310(url)) {
			kindName = "Livebox INVENTEL 3.10";
		} else if (InventelLiveBoxBE.isInventelLivebox(url)) {
			kindName = "Livebox INVENTEL Mobistar";
		} else if(InventelLiveBox.isInventelLivebox(url)) {
			kindName= "Livebox INVENTEL";
		}		
		
		return kindName;
	}

	
	
	/**
	 * True for any nonzero code from kindOfLivebox, so it runs the full probe chain.
	 */
	public static boolean isLivebox(String url, String login, String password) throws BoxException {
		return (kindOfLivebox(url,login,password) != 0);
	}

	/**
	 * Runs just the one probe for the given code. 0 and any code not listed give false without
	 * probing; for example, kind 23 returns false here.
	 */
	public static boolean isLivebox(String url, String login, String password, int kind) throws BoxException {
		boolean result = false;
		switch(kind) {
			case 2:
				result = InventelLiveBox.isInventelLivebox(url);
				break;
			case 0:
				break;
			case 10:
				result = InventelLiveBox310.isInventelLiveBox310(url);
				break;
			case 31:
				result = InventelLiveBoxBE.isInventelLivebox(url);
				break;
			case 16:
				result = SagemLiveBoxProV2A7.isSagemProV2A7Livebox(url);
				break;
			case 21:
				result = SagemLiveBoxV2Step2bisBE.isASuchLivebox(url);
				break;
			default:
				// add test for other countries/Livebox versions here
		}
		
		return result;
	}

	/**
	 * Auto-detecting entry point, with the same result and exceptions as getLiveBox_internal.
	 */
	public static LiveBox getLiveBox(String url, String login, String password) throws BoxException {
		return getLiveBox_internal(url, login, password);
	}

	
	/**
	 * Installs Authenticator38 as the JVM-wide default only when both login and password are
	 * non-null; otherwise the current default stays. A ClassNotFoundException is printed and
	 * swallowed, and the method returns normally.
	 */
	public static void doBasicAuthentication(String login, String password){
		if (login != null && password != null) {
			try {
				Authenticator38.authenticator38GetInstance(login, password).setDefaultAuthenticator();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}			
	}
	
	
	/**
	 * Works in order: reset static Box state, install credentials, ping, then detect the model and
	 * log in. A normal return always carries a box, because every path that leaves box null
	 * throws.
	 */
	public static LiveBox getLiveBox_internal(String url, String login, String password) throws BoxException {
		LiveBox box = null;
		Box.getParameters().clear();
		Box.clearHTMLCache();
			doBasicAuthentication(login,password);

		// The ping code picks the branch. 401 fails at once and 100–499 goes on to detection. -1
		// runs the extra probes. Any other code, such as 503 or 0, is reported as unreachable with
		// that code in the message.
		int pingHttp = Box.getHttpClient().pingHttp(url);
		
		// Tested before the range check because 401 also falls within 100–499 and would otherwise
		// reach detection.
		if (pingHttp == HttpURLConnection.HTTP_UNAUTHORIZED) {
			throw new BadAuthenticationException("Authentication failed (401). Check login and password");
		} 

		// Only a ConfigFileException from calls inside this try, including the rethrows from the
		// extra probes, becomes UnknownBoxException; the ping above lies outside it.
		try {
			if (pingHttp >= 100 && pingHttp < 500)
			{
				switch(kindOfLivebox(url,login,password)) {
					case 0:
						throw new UnknownBoxException("Unknowned kind of LiveBox or wrong Business Unit");
					case 2:
						// Detection alone does not create the box: checkAuthent must also pass. A
						// false result raises the same 401 message as a real 401 status.
						if (InventelLiveBox.checkAuthent(url, login, password)) {
							box = new InventelLiveBox(url, login, password);
						} else {
							throw new BadAuthenticationException("Authentication failed (401). Check login and password");
						}
						break;
					case 10:
						if (InventelLiveBox310.checkAuthent(url, login, password)) {
							box = new InventelLiveBox310(url, login, password);
						} else {
							throw new BadAuthenticationException("Authentication failed (401). Check login and password");
						}
						break;
					case 31:
						if (InventelLiveBoxBE.checkAuthent(url, login, password)) {
							box = new InventelLiveBoxBE(url, login, password);
						} else {
							throw new BadAuthenticationException("Authentication failed (401). Check login and password");
						}
						break;
					case 16:
						if (SagemLiveBoxProV2A7.checkAuthent(url, login, password)) {
							box = new SagemLiveBoxProV2A7(url, login, password);
						} else {
							throw new BadAuthenticationException("Authentication failed (401). Check login and password");
						}
						break;
					case 21:
						if (SagemLiveBoxV2Step2bisBE.checkAuthent(url, login, password)) {
							box = new SagemLiveBoxV2Step2bisBE(url, login, password);
						} else {
							throw new BadAuthenticationException("Authentication failed (401). Check login and password");
						}
						break;
					default :
						// add test for other countries/Livebox versions here
						throw new UnknownBoxException("Unknowned kind of LiveBox");
				}
			} else if (pingHttp == -1) { // no HTTP answer: probe the other box kinds
				// Only exceptions from these probes matter. Their results are ignored, and
				// UnreachableBoxException is thrown if neither throws. The Mini71 probe runs only
				// if this one does not throw.
				try {
					SagemLiveBox39.isSagemLivebox39(url);
				} catch (BoxException e) {
					throw e;
				}
				try {
					Mini71LiveBox.isMini71Livebox(url);
				} catch (BoxException e) {
					throw e;
				}
				throw new UnreachableBoxException("Unable to reach " + url + ". HTTP response code is " + pingHttp);
			} else {
				throw new UnreachableBoxException("Unable to reach " + url + ". HTTP response code is " + pingHttp);
			}
		} catch (ConfigFileException e) {
			logger.log(Level.INFO, e.getMessage(), e)
			;
			// The original exception is kept only in the log; the new one carries its message
			// alone.
			throw new UnknownBoxException(e.getMessage());
		}

		return box;
	}

	
	
	/**
	 * Same flow, but the caller fixes the model. Only that model's probe runs, and it runs before
	 * credentials are installed or pingHttp is called, so a wrong kind fails with
	 * UnknownBoxException. For example, kind 0 fails at the probe with "Not a Livebox of specified
	 * kind (0)".
	 */
	public static LiveBox getLiveBox_internal(String url, String login, String password, int kind) throws BoxException {
		LiveBox box = null;
		Box.getParameters().clear();
		Box.clearHTMLCache();
		if (!isLivebox(url, login, password, kind))
			throw new UnknownBoxException("Not a Livebox of specified kind (" + kind + ")");
			doBasicAuthentication(login,password);

		int pingHttp = Box.getHttpClient().pingHttp(url);
		if (pingHttp == HttpURLConnection.HTTP_UNAUTHORIZED)
			throw new BadAuthenticationException("Authentication failed (401). Check login and password");
		try {
			if (pingHttp >= 100 && pingHttp < 500)
			{
				// Switches on the caller's kind instead of detecting again, so kindOfLivebox's
				// probe order plays no part here.
				switch(kind) {
					case 0:
						throw new UnknownBoxException("Unknowned kind of LiveBox or wrong Business Unit");
					case 2:
						if (InventelLiveBox.checkAuthent(url, login, password)) {
							box = new InventelLiveBox(url, login, password);
						} else {
							throw new BadAuthenticationException("Authentication failed (401). Check login and password");
						}
						break;
					case 10:
						if (InventelLiveBox310.checkAuthent(url, login, password)) {
							box = new InventelLiveBox310(url, login, password);
						} else {
							throw new BadAuthenticationException("Authentication failed (401). Check login and password");
						}
						break;
					case 31:
						if (InventelLiveBoxBE.checkAuthent(url, login, password)) {
							box = new InventelLiveBoxBE(url, login, password);
						} else {
							throw new BadAuthenticationException("Authentication failed (401). Check login and password");
						}
						break;
					case 16:
						if (SagemLiveBoxProV2A7.checkAuthent(url, login, password)) {
							box = new SagemLiveBoxProV2A7(url, login, password);
						} else {
							throw new BadAuthenticationException("Authentication failed (401). Check login and password");
						}
						break;
					case 21:
						if (SagemLiveBoxV2Step2bisBE.checkAuthent(url, login, password)) {
							box = new SagemLiveBoxV2Step2bisBE(url, login, password);
						} else {
							throw new BadAuthenticationException("Authentication failed (401). Check login and password");
						}
						break;
					default :
						// add test for other countries/Livebox versions here
						throw new UnknownBoxException("Unknowned kind of LiveBox");
				}
			} else if (pingHttp == -1) { // no HTTP answer: probe the other box kinds
				try {
					SagemLiveBox39.isSagemLivebox39(url);
				} catch (BoxException e) {
					throw e;
				}
				try {
					Mini71LiveBox.isMini71Livebox(url);
				} catch (BoxException e) {
					throw e;
				}
				throw new UnreachableBoxException("Unable to reach " + url + ". HTTP response code is " + pingHttp);
			} else {
				throw new UnreachableBoxException("Unable to reach " + url + ". HTTP response code is " + pingHttp);
			}
		} catch (ConfigFileException e) {
			logger.log(Level.INFO, e.getMessage(), e);
			throw new UnknownBoxException(e.getMessage());
		}

		return box;
	}


}
