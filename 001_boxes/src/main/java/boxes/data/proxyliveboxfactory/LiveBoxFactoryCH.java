/*
 * Works out which of two Livebox models, codes 23 and 24, answers at a URL and builds the matching
 * LiveBox object. kindOfLivebox maps a probe match to its code, and checkAuthent, isLivebox and
 * getLiveBox_internal switch on that code to reach the model class. getLiveBox_internal resets the
 * static Box parameters and HTML cache, installs basic-auth credentials and pings the URL before
 * detection, so the HTTP status decides between building a box and throwing. The overload taking a
 * kind runs only that model's probe.
 */
package boxes.data.proxyliveboxfactory;

import boxes.data.Authenticator38;
import boxes.data.BabyLiveBox;
import boxes.data.Box;
import boxes.data.LiveBox;
import boxes.data.Mini71LiveBox;
import boxes.data.SagemLiveBox39;
import boxes.data.SagemLiveBoxSwiss39;
import boxes.data.exception.BadAuthenticationException;
import boxes.data.exception.BoxException;
import boxes.data.exception.ConfigFileException;
import boxes.data.exception.UnknownBoxException;
import boxes.data.exception.UnreachableBoxException;

import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LiveBoxFactoryCH extends LiveBoxFactoryAbstract implements ILiveBoxFactory {

	/**
	 * Used only to record a ConfigFileException at INFO level before it is rethrown as
	 * UnknownBoxException.
	 */
	private static Logger logger = Logger.getLogger(LiveBoxFactoryCH.class.getName());
	
	/**
	 * Only codes 23 and 24 lead to a login check; 0 or any other code returns false without trying
	 * the credentials.
	 */
	public static boolean checkAuthent(String url, String login, String password) throws BoxException {
		switch(kindOfLivebox(url, login, password)) {
			case 23:
				return SagemLiveBoxSwiss39.checkAuthent(url, login, password);
			case 24:
				return BabyLiveBox.checkAuthent(url, login, password);
			case 0:
			default:
				return false;	
		}
	}
	
	/**
	 * Both probes always run and the later one wins. A URL both accept returns 24, one only the
	 * Swiss probe accepts returns 23, and one neither accepts returns 0. Only the Swiss probe is
	 * given login and password.
	 */
	public static int kindOfLivebox(String url, String login, String password) throws BoxException {
		Box.clearHTMLCache();
		// The default Authenticator is cleared before probing, so neither probe sees credentials
		// installed by an earlier doBasicAuthentication call.
		Authenticator.setDefault(null);
		int kind = 0;
		if (SagemLiveBoxSwiss39.isSagemLiveBoxSwiss39(url,login,password)) {
			kind = 23;
		}
		if (BabyLiveBox.isBabyLiveBox(url)) {
			kind = 24;
		}
		return kind;
	}

	/**
	 * Uses the same two probes and the same later-wins rule as kindOfLivebox, but returns a
	 * display name and does not clear the HTML cache.
	 */
	public static String kindOfLiveboxAsString(String url, String login, String password) throws BoxException {
		String kindName = "UNKNOWN Livebox";
		Authenticator.setDefault(null);
		if (SagemLiveBoxSwiss39.isSagemLiveBoxSwiss39(url,login,password)) {
			kindName = "Livebox SAGEM SWISS 3.9";
		}
		if (BabyLiveBox.isBabyLiveBox(url)) {
			kindName = "Baby LiveBox ZyXEL SWISS";
		}
		return kindName;
	}

	
	
	/**
	 * True when either probe matches.
	 */
	public static boolean isLivebox(String url, String login, String password) throws BoxException {
		return (kindOfLivebox(url,login,password) != 0);
	}

	/**
	 * Only 23 and 24 are recognised; 0 and any other code give false without probing.
	 */
	public static boolean isLivebox(String url, String login, String password, int kind) throws BoxException {
		boolean result = false;
		switch(kind) {
			case 23:
				result = SagemLiveBoxSwiss39.isSagemLiveBoxSwiss39(url,login,password);
				break;
			case 24:
				result = BabyLiveBox.isBabyLiveBox(url);
				break;
			default:
				// add test for other countries/Livebox versions here
		}
		
		return result;
	}

	/**
	 * Sets the JVM-wide default Authenticator only when both values are non-null. A
	 * ClassNotFoundException is printed and the method returns normally.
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
	 * Resets static Box state, installs credentials and pings before detecting the model. A normal
	 * return always carries a box, since every other path throws.
	 */
	public static LiveBox getLiveBox_internal(String url, String login, String password) throws BoxException {
		LiveBox box = null;
		Box.getParameters().clear();
		Box.clearHTMLCache();
			doBasicAuthentication(login, password);

		// A 401 throws at once and 100–499 leads to detection. -1 runs the two extra probes. Any
		// other code, such as 502, ends in UnreachableBoxException naming that code.
		int pingHttp = Box.getHttpClient().pingHttp(url);
		
		// Checked first because 401 lies inside the 100–499 range below.
		if (pingHttp == HttpURLConnection.HTTP_UNAUTHORIZED) {
			throw new BadAuthenticationException("Authentication failed (401). Check login and password");
		} 

		// A ConfigFileException from any call in this try, including the extra probes, is logged
		// and turned into UnknownBoxException; one from the ping is not.
		try {
			if (pingHttp >= 100 && pingHttp < 500)
			{
				switch(kindOfLivebox(url,login,password)) {
					case 0:
						throw new UnknownBoxException("Unknowned kind of LiveBox");
					case 23:
						// A detected model still needs checkAuthent to pass. A false result is
						// reported with the same message as an HTTP 401.
						if (SagemLiveBoxSwiss39.checkAuthent(url, login, password)) {
							box = new SagemLiveBoxSwiss39(url, login, password);
						} else {
							throw new BadAuthenticationException("Authentication failed (401). Check login and password");
						}
						break;
					case 24:
						if (BabyLiveBox.checkAuthent(url, login, password)) {
							box = new BabyLiveBox(url, login, password);
						} else {
							throw new BadAuthenticationException("Authentication failed (401). Check login and password");
						}
						break;
					default :
						// add test for other countries/Livebox versions here
						throw new UnknownBoxException("Unknowned kind of LiveBox");
				}
			} else if (pingHttp == -1) { // no HTTP answer: probe the other box kinds
				// Only exceptions from these probes matter; UnreachableBoxException is thrown if
				// neither throws. The Mini71 probe runs only if this one does not throw.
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

	
	
	/**
	 * Takes the kind from the caller and runs its probe before credentials are installed or the
	 * URL is pinged. For example, kind 7 fails at once with "Not a Livebox of specified kind (7)".
	 */
	public static LiveBox getLiveBox_internal(String url, String login, String password, int kind) throws BoxException {
		LiveBox box = null;
		Box.getParameters().clear();
		Box.clearHTMLCache();
		if (!isLivebox(url, login, password, kind))
			throw new UnknownBoxException("Not a Livebox of specified kind (" + kind + ")");
			doBasicAuthentication(login, password);

		int pingHttp = Box.getHttpClient().pingHttp(url);
		if (pingHttp == HttpURLConnection.HTTP_UNAUTHORIZED)
			throw new BadAuthenticationException("Authentication failed (401). Check login and password");
		try {
			if (pingHttp >= 100 && pingHttp < 500)
			{
				// Switches on the caller's kind, so only that one model is tried.
				switch(kind) {
					case 0:
						throw new UnknownBoxException("Unknowned kind of LiveBox");
					case 23:
						if (SagemLiveBoxSwiss39.checkAuthent(url, login, password)) {
							box = new SagemLiveBoxSwiss39(url, login, password);
						} else {
							throw new BadAuthenticationException("Authentication failed (401). Check login and password");
						}
						break;
					case 24:
						if (BabyLiveBox.checkAuthent(url, login, password)) {
							box = new BabyLiveBox(url, login, password);
						} else {
							throw new BadAuthenticationException("Authentication failed (401). Check login and password");
						}
						break;
					default:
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
