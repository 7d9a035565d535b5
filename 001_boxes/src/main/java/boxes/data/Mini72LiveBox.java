package boxes.data;

import boxes.data.exception.BadConfigFileException;
import boxes.data.exception.BoxException;
import boxes.data.exception.UnreachableBoxException;
import boxes.utils.RegExpUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.logging.Logger;

/**
 * Livebox Mini 7.2: driven as the Mini 7.1 (CMAPI session and HTTP pages),
 * identified by its own firmware bounds, and able to save its configuration
 * to a file and restore it through the backup/restore page of the box.
 */
public class Mini72LiveBox extends Mini71LiveBox {

	private static Logger logger = Logger.getLogger(Mini72LiveBox.class.getName());

	protected static final String MRADetectionPattern = getLiveboxGenericProperties().getProperty(Mini72LiveBox.class.getName()+"*MRADetectionPattern");

	public Mini72LiveBox(String ip, String login, String password) throws BoxException {
		super(ip, login, password);
		firmwareUpdatePattern=getLiveboxGenericProperties().getProperty(Mini72LiveBox.class.getName()+"*FirmwareUpdatePattern");
	}

	/**
	 * @param cookieID the identifier of an HTTP session already opened on the box
	 */
	public Mini72LiveBox(String ip, String login, String password, String cookieID) throws BoxException {
		this(ip, login, password);
		if(cookieID!=null){
			getParameters().setProperty("session_id", cookieID);
		}
	}

	public String getKindOfLivebox() {
		return "Livebox Mini 7.2";
	}

	public static boolean isMini72Livebox(String ip) throws BoxException {
		checkFirmwareUpgrading(ip);
		String html=getDoc("http://"+ip+"/hnm/standard/rs/html/administration.html",200,false);
		if(html==null){
			if(httpClient.pingHttp(ip)!=HttpURLConnection.HTTP_OK){
				throw new UnreachableBoxException("Unable to reach "+ip);
			}
			return false;
		}
		SagemMRAUtility.MRADetectionTest(ip,html,MRADetectionPattern);
		if(html.indexOf("Livebox2")>0){
			String softVersion=getFirmwareVersion(ip);
			if(softVersion!=null&&softVersion.indexOf('.')>-1){
				String fw_nb=RegExpUtils.extract(getLiveboxGenericProperties().getProperty(Mini72LiveBox.class.getName()+"*FirmwareVersionPattern"),softVersion,1);
				if(fw_nb==null){
					return false;
				}
				fw_nb=fw_nb.toUpperCase();
				String firstFwNumber=getLiveboxGenericProperties().getProperty(Mini72LiveBox.class.getName()+"*FirstFirmwareVersion");
				String lastFwNumber=getLiveboxGenericProperties().getProperty(Mini72LiveBox.class.getName()+"*LastFirmwareVersion");
				// first version included, last excluded, as for the Mini 7.1
				return fw_nb.compareTo(firstFwNumber)>=0 && fw_nb.compareTo(lastFwNumber)<0;
			}
		}
		return false;
	}

	/**
	 * The URL of the backup/restore page of the box for the current HTTP session
	 * (page name: generic property Mini72LiveBox*BackupRestorePageName).
	 */
	private String getBackupRestorePageURL(){
		String page_name=getLiveboxGenericProperties().getProperty(Mini72LiveBox.class.getName()+"*BackupRestorePageName");
		return "http://"+getActualProperty("IP")+"/hnm/standard/rs/html/"+page_name+"?SID="+getParameters().getProperty("session_id");
	}

	/**
	 * Opens the backup/restore page, so the box holds the session on it.
	 */
	protected void gotoBackupRestorePage() {
		httpClient.getDoc(getBackupRestorePageURL(), 0);
	}

	/**
	 * Saves the configuration of the box into the given file.
	 * @return true when the file has been written
	 */
	public boolean backupToFile(String filePath) throws BoxException {
		if(!checkAuthentHTTP()){
			return false;
		}
		gotoBackupRestorePage();
		return httpClient.downloadFilePOST(getBackupRestorePageURL()+"&frm_action=backup", null, new File(filePath));
	}

	/**
	 * Sends the given configuration file to the box.
	 * @return false when the file is missing or the box does not answer
	 */
	public boolean restoreFromFile_tmp(String filePath) throws BoxException, BadConfigFileException {
		File file=new File(filePath);
		if(!file.exists()){
			return false;
		}
		if(!checkAuthentHTTP()){
			return false;
		}
		gotoBackupRestorePage();
		String answer=httpClient.uploadFile(getBackupRestorePageURL()+"&frm_action=restore", "frm_file", "application/octet-stream", file);
		logger.info("restore answer: "+answer);
		return answer!=null;
	}
}
