package boxes.utils.http_utils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Base class of the HTTP clients. The default implementations only log that the function is not implemented.
 */
public abstract class AbstractHttpClient implements IHTTPClient {
	
	public static String default_charset = "ISO-8859-1";
	
	public Map<String,String> cookies =  new HashMap<String, String>();
	
	public String user_agent = null;
	
	private static Logger logger = Logger.getLogger(AbstractHttpClient.class.getName());
	
	private static String CR = "";
	
	static{
		CR+=CR;
		CR=CR.substring(0,CR.length()/2);
	}
	
	public void clearCookies() {
		cookies = new HashMap<String, String>();
	}
	
	/**
	 * Converts a string representation to URL object
	 * @param aURLAddressStr the web site URL
	 * @return an URL object
	 * @throws MalformedURLException 
	 */
	protected abstract URL addressToURL(String aURLAddressStr) throws MalformedURLException;

	/**
	 * Download a file from an URL and save it to target file.
	 * 
	 * @param url the url
	 * @param params the parameters
	 * @param headers the headers
	 * @param target the target file where to save the downloaded file
	 * @param progress shared flag returning the download progress
	 * 
	 * @return true on success, false otherwise
	 */
	public boolean downloadFileGET(String url,final Map params,final Map headers,final File target, int[] progress){
		logger.warning("function downloadFileGET: not implemented");
		return false;
	}

	/**
	 * Download a file from an URL and save it to target file.
	 * 
	 * @param url the url
	 * @param params the parameters
	 * @param target the target file where to save the downloaded file
	 * 
	 * @return true on success, false otherwise
	 * 
	 */
	public boolean downloadFilePOST(final String url,final Map params,final File target){
		logger.warning("function downloadFilePOST: not implemented");
		return false;
	}

	public  String getDoc(final String url, int timeout){
		logger.warning("function getDoc: not implemented");
		return null;
	}

	public void getDocWithoutAnswer(String url, int timeout) {
		logger.warning("function getDocWithoutAnswer: not implemented");
	}
	
	public  String getDoc(final String url, int timeout,final Map<String,String> headers){
		logger.warning("function getDoc: not implemented");
		return null;
	}

	public void getDocWithoutAnswer(String url, int timeout,final Map<String,String> headers) {
		logger.warning("function getDoc: not implemented");
	}
	
	public List getDocList(String url) {
		logger.warning("function getDocList: not implemented");
		return null;
	}

	/**
	 * rough estimation, does not use ping, checks only for http response 
	 * @param url
	 * @return true if experiment dont show obvious errors
	 */
	public boolean ping(String url){
		logger.warning("function ping: not implemented");
		return false;
	}
	
	// http ping on the site, not an icmp ping
	public int pingHttp(String url) {
		logger.warning("function pingHttp: not implemented");
		return 0;
	}

	public int pingHttpSpecificUrl(String url) {
		logger.warning("function pingHttpSpecificUrl: not implemented");
		return 0;
	}	
	
	// send a GET request
	public String sendGETRequest(final String url,final Map params){
		logger.warning("function pingHttp: not implemented");
		return null;
	}
	
	// send a GET request
	public String sendGETRequest(final String url,final Map params,final Map<String,String> headers){
		logger.warning("function sendGETRequest: not implemented");
		return null;
	}
	
	//send a POST request
	public String sendPOSTRequest(final String url,final Map params){
		logger.warning("function sendPOSTRequest: not implemented");
		return null;
	}
	
	// send a POST request
	public String sendPOSTRequest(final String url,final Map params,final Map<String,String> headers){
		logger.warning("function sendPOSTRequest: not implemented");
		return null;
	}
	

	public String uploadFile(String url, String fileField, String filePath,
			File uploadFile) {
		logger.warning("function uploadFile: not implemented");
		return null;
	}
	
	public String uploadFile(String url, Map params, String fileField, String filePath,
			File uploadedFile) {
		logger.warning("function uploadFile: not implemented");
		return null;
	}

}
