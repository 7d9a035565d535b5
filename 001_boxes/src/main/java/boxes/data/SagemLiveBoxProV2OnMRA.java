package boxes.data;

import boxes.data.exception.BadInternetAccountException;
import boxes.data.exception.BoxException;
import boxes.data.exception.UnreachableBoxException;
import boxes.utils.RegExpUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * <b>Livebox Pro V2 of Sagemcom, on MRA.</b>
 */
public class SagemLiveBoxProV2OnMRA extends SagemLiveBoxV2OnMRA {

	private static Logger logger = Logger.getLogger(SagemLiveBoxProV2OnMRA.class.getName());
	
	/**
	 * Constructor for a {@link LiveBox} Pro V2 on MRA
	 * @param IP the IP
	 * @param username the username
	 * @param password the password
	 */
	protected SagemLiveBoxProV2OnMRA(String IP, String username, String password) throws BoxException {
		this(IP,username,password,null);
	}
	
	/** 
	 * Do we have a LiveBox Pro V2 on MRA ?
	 * @param IP The IP
	 * @param root of the HTML page got by http://whateverIPyouthink
	 * @return <code>true</code> if it is a livebox pro V2 on MRA
	 * @throws BoxException 
	 */
	public static boolean isSagemLiveBoxProV2OnMRA(String IP,String root) throws BoxException {
		boolean found=false;
		// Only the nullness of root is checked. The MRA value is read from a freshly fetched root
		// page.
		if (root==null) throw new UnreachableBoxException("Unable to reach " + IP);
		else {
			// The wrong PPP ID alert is acknowledged before the page used for the MRA value is
			// fetched.
			ackWrongIDPPP(IP);
			String doc = getDoc("http://"+IP,200,false);
			String mraValue = SagemMRAUtility.getMRAfromPage(doc);
			// The "|" splits the whole pattern. Either the value ends with "LBV2_6101" plus two
			// characters, or it starts with "610" plus three, e.g. "610124".
			found = RegExpUtils.matches(".*LBV2_6101[0-9A-Z]{2}|610[0-9A-Z]{3}.*", mraValue);
		}
		return found;
	}
	
	/**
	 * Constructor for a {@link LiveBox} Pro V2 on MRA
	 * @param IP the IP
	 * @param username the username
	 * @param password the password
	 * @param configFileName the file name for configuration
	 * @throws BoxException
	 */
	protected SagemLiveBoxProV2OnMRA(String IP, String username,
			String password, String configFileName) throws BoxException {
		super(IP,username,password,configFileName);
		properties.setProperty("IDVendorModem", "SAGEM");
		// The alert is acknowledged again once the parent constructor has run.
		ackWrongIDPPP(IP);
	}


	@Override
	public String getFirmwareVersion() throws BoxException {
		return super.getFirmwareVersion();
	}



	@Override
	public String getKindOfLivebox() throws BoxException {
		return super.getKindOfLivebox();
	}


	@Override
	protected String guessConfigFileName() throws BoxException {
		return super.guessConfigFileName();
	}


	@Override
	public boolean updateInfo() throws BoxException {
		return super.updateInfo();
	}



	@Override
	public boolean waitForInternetConnection(int timeoutInSeconds)
	throws BoxException {
		return super.waitForInternetConnection(timeoutInSeconds);
	}



	@Override
	public boolean setInternetAccountAndWaitForConnexion(String username,
			String password, int timeoutInSeconds) {
		return super.setInternetAccountAndWaitForConnexion(username, password, timeoutInSeconds);
	}



	@Override
	public boolean setInternetAccount(String username, String password) {

		ackWrongIDPPP(getActualProperty("IP")); //	 ack alert

		// This result is kept on the 610124 path unless "Fermez" is found. The other path
		// overwrites it.
		boolean success = checkPasswordAndUserName(username, password);

		//Pro V2 with firmware 610124 needs a specific form post
		if ("610124".equals(super.getFirmwareVersion())) {
			// The first POST carries no parameters. Its page supplies the session fields replayed
			// below.
			Map<String,String> postParams = null;
			Map<String,String> userPassParam = new HashMap<String,String>();
			String requestName = "http://"+getActualProperty("IP")+"/";

			//capture
			String doc2500161 = sendPOSTRequest(requestName,postParams,false);
			//capture parameters
			captureParameters(doc2500161);
			logger.info("session_id" + getParameters().getProperty("session_id"));
			// The four hidden fields are copied from the captured page, and any missing one is
			// stored as null.
			userPassParam.put("active_page",getParameters().getProperty("active_page"));
			userPassParam.put("session_id",getParameters().getProperty("session_id"));
			userPassParam.put("prev_page",getParameters().getProperty("prev_page"));
			userPassParam.put("transaction_id",getParameters().getProperty("transaction_id"));
			//mimic_button_field
			userPassParam.put("mimic_button_field", 
					"ADSL".equals(getProperty("PhysicalLayer")) ? "submit_button_adsl: .." : "submit_button_ftth: ..");
			//utilisateur
			userPassParam.put("lb_username",username==null?"fti/connector":username);
			// Null credentials fall back to the "fti/connector" and "connector" defaults.
			userPassParam.put("lb_password",password==null?"connector":password);
			//poster
			try {
				doc2500161 = sendPOSTRequest(requestName,userPassParam,false/*noEcho*/);
			} catch (IllegalArgumentException e) {
				// An IllegalArgumentException from the post is reported as a bad internet account.
				throw new BadInternetAccountException("bad user name and/or password", e);
			}
			//look if "Fermez" is present
			if (doc2500161.indexOf("Fermez") > -1) {
				// "Fermez" is searched in the post's response.
				success=false;
				ackWrongIDPPP(getActualProperty("IP"));
			}
		}
		else {
			success = super.setInternetAccount(username,password);
		}

		return success;
	}



	@Override
	public boolean setEnabledInternet(boolean bSetON) throws BoxException {
		return super.setEnabledInternet(bSetON);
	}



	@Override
	public boolean setInternetAccessMode(String newAccessMode) {

		boolean success = true;

		ackWrongIDPPP(getActualProperty("IP")); //	 ack alert

		// Same form replay as setInternetAccount, but the button follows newAccessMode.
		// Credentials come from the stored Username and Password properties.
		if ("610124".equals(super.getFirmwareVersion())) {
			//Pro V2 with firmware 610124 needs a specific form post
			Map<String,String> postParams = null;
			Map<String,String> userPassParam = new HashMap<String,String>();
			String requestName = "http://"+getActualProperty("IP")+"/";

			//capture
			String doc2500161 = sendPOSTRequest(requestName,postParams,false);
			//capture parameters
			captureParameters(doc2500161);
			logger.info("session_id" + getParameters().getProperty("session_id"));
			userPassParam.put("active_page",getParameters().getProperty("active_page"));
			userPassParam.put("session_id",getParameters().getProperty("session_id"));
			userPassParam.put("prev_page",getParameters().getProperty("prev_page"));
			userPassParam.put("transaction_id",getParameters().getProperty("transaction_id"));
			//mimic_button_field
			userPassParam.put("mimic_button_field", 
					"ADSL".equals(newAccessMode) ? "submit_button_adsl: .." : "submit_button_ftth: ..");
			//utilisateur
			userPassParam.put("lb_username",getProperty("Username")==null?"fti/connector":getProperty("Username"));
			userPassParam.put("lb_password",getProperty("Password")==null?"connector":getProperty("Password"));
			//poster
			doc2500161 = sendPOSTRequest(requestName,userPassParam,false/*noEcho*/);

			//look if "Fermez" is present
			if (doc2500161.indexOf("Fermez") > -1) {
				success=false;
				ackWrongIDPPP(getActualProperty("IP"));
			}
		} else {
			success = super.setInternetAccessMode(newAccessMode);
		}
		return success;
	}



}
