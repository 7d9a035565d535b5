package boxes.data.proxyliveboxfactory;

import boxes.data.Authenticator38;

/**
 * The factory of the "ALL" flavor (every business unit). It keeps the
 * defaults of LiveBoxFactoryAbstract and the kind tables of ILiveBoxFactory
 * (allKindOfLivebox, allKindOfLivebox_String), and installs the basic
 * authentication used by the older Liveboxes.
 */
public class LiveBoxAllBUFactory extends LiveBoxFactoryAbstract implements ILiveBoxFactory
{
	/**
	 * Use the specified login and password to try basic authentication.
	 * Used for old Liveboxes
	 * @param login user login
	 * @param password user password
	 */
	public static void doBasicAuthentication(String login, String password)
	{
		try {
			if ((login != null) && (password != null)) {
				Authenticator38.authenticator38GetInstance(login, password).setDefaultAuthenticator();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
}
