package boxes.utils.http_utils;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface IHTTPClient {
	

	/**
	 * rough estimation, does not use ping, checks only for http response 
	 * @param url
	 * @return true if experiment dont show obvious errors
	 */
	public boolean ping(String url);

	
	/** http ping on the site, not an icmp ping
	 * @param url
	 * @return
	 */
	public int pingHttp(String url);

	/**
	 * Send a http request to the url.
	 * @param url
	 * @param timeout
	 * @return
	 */
	public String getDoc(final String url, int timeout);

	/**
	 * @param url
	 * @param timeout
	 * @param headers
	 * @return
	 */
	public String getDoc(final String url, int timeout,final Map<String,String> headers);

	/**
	 * Download a file from an URL and save it to target file.
	 * 
	 * @param url the url
	 * @param params the parameters
	 * @param headers the parameters of the header
	 * @param target the target file where to save the downloaded file
	 * @param progress shared flag returning the download progress
	 * 
	 * @return true on success, false otherwise
	 */
	public boolean downloadFileGET(String url,final Map params, Map headers,final File target, int[] progress);

	/**
	 * Download a file from an URL and save it to target file.
	 * 
	 * @param url the url
	 * @param params the parameters
	 * @param target the target file where to save the downloaded file
	 * 
	 * @return true on success, false otherwise
	 */
	public boolean downloadFilePOST(String url, Map params,File target) ;

	/**
	 * Upload a file using  POST method and return the answer.
	 * 
	 * @param urlStr the server url
	 * @param alias the post parameter alias
	 * @param filePath the file name from the client
	 * @param uploadFile the file
	 * @return the post answer
	 */
	public String uploadFile(String urlStr, String alias, String filePath,
			File uploadFile);

	/**
	 * Upload a file using POST method and return the answer.
	 * 
	 * @param urlStr the server url
	 * @param params the parameters to include along with the file
	 * @param alias the post parameter alias
	 * @param filePath the file name from the client
	 * @param uploadFile the file
	 * @return the post answer
	 */
	public String uploadFile(String urlStr, Map params, String alias, String filePath,
			File uploadFile);

	/**
	 * Send a HTTP GET request packet and return the server answer
	 * 
	 * @param url the server url
	 * @param params parameters to be send to server
	 * @return the server answer
	 */
	public String sendGETRequest(final String url,final Map params);

	/**
	 * Send a HTTP GET request packet and return the server answer
	 * 
	 * @param url the server url
	 * @param params parameters to be send to server
	 * @param headers the headers
	 * @return the server answer
	 */
	public String sendGETRequest(final String url,final Map params,final Map<String,String> headers);

	/**
	 * Send a HTTP POST request packet and return the server answer
	 * 
	 * @param url the server url
	 * @param params parameters to be send to server
	 * @return the server answer
	 */
	public String sendPOSTRequest(String url, final Map params);

	/**
	 * Send a HTTP POST request packet and return the server answer
	 * 
	 * @param url the server url
	 * @param params parameters to be send to server
	 * @param headers the headers
	 * @return the server answer
	 */
	public String sendPOSTRequest(String url, final Map params, final Map<String,String> headers);
	
	public List getDocList(String url);
	
	public final static String proxy_host = null;
	public final static int proxy_port = 80;
	public final static boolean use_proxy = false;
}
