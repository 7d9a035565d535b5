package boxes.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <b>Authenticator Class</b>
 * 
 * <p>
 * Authenticator class which will be requested to get the credential for the connection.
 * </p>
 * <p>
 * It keeps the username and the password in memory, never on disk
 * </p>
 */
public class Authenticator38 extends Authenticator implements IAuthenticator38 {

	private IAuthenticator38 me;

	LiveBox currentLivebox = null;

	// Initialize the logger
	private static Logger logger = Logger.getLogger(Authenticator38.class
			.getName());

	// constants
	private static String pathIDFile = "ID.txt";

	// local variables: the credentials, as "login/password"
	private static String credentials;

	/**
	 * Stores the given credentials in memory and creates a new
	 * Authenticator.
	 * 
	 * @param login
	 * @param password
	 * @return
	 * @throws ClassNotFoundException
	 */
	public static IAuthenticator38 authenticator38GetInstance(String login,
			String password) throws ClassNotFoundException {
		// register the new credentials obtained
		credentials = login + "/" + password;
		return new Authenticator38();
	}

	/**
	 * initiate the authenticator by setting it to default
	 */
	public void setDefaultAuthenticator() {
		Authenticator.setDefault(this);
	}

	/**
	 * method which returns the login / password
	 */
	@Override
	protected PasswordAuthentication getPasswordAuthentication() {

		BufferedReader in = null;
		String line = null;

		// initialize the login / password value
		String userName = null;
		String password = null;

		try {
			Thread.sleep(1500);
		} catch (InterruptedException ie) {
			logger.log(Level.INFO, ie.getMessage(), ie);
		}

		try {
			// Read the credentials held in memory
			in = new BufferedReader(new StringReader(credentials));
			logger.info("read streamID");

			while ((line = in.readLine()) != null) {
				// read and split login/password
				String[] parts = line.split("/", 2);
				userName = parts[0];
				password = parts[1];
				logger.info("get login in the IDStream: " + userName);
				logger.info("get password in the IDStream: ****");
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// make sure it gets closed
			try {
				in.close();
			} catch (IOException ioe) {
				logger.severe("cannot close id stream");
				ioe.printStackTrace();
			}
		}

		return new PasswordAuthentication(userName, password.toCharArray());
	}

	/**
	 * @return the me
	 */
	public IAuthenticator38 getMe() {
		return me;
	}

	/**
	 * @param me
	 *            the me to set
	 */
	public void setMe(IAuthenticator38 me) {
		this.me = me;
	}

	/**
	 * @return the currentLivebox
	 */
	public LiveBox getCurrentLivebox() {
		return currentLivebox;
	}

	/**
	 * @param currentLivebox the currentLivebox to set
	 */
	public void setCurrentLivebox(LiveBox currentLivebox) {
		this.currentLivebox = currentLivebox;
	}
}
