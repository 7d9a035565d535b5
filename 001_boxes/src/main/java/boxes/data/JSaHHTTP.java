/*
 * Reads and changes a device's data model over HTTP by turning dotted paths into REST URLs under a
 * fixed prefix. Reads go through the shared LiveBox.htmlPages cache keyed by request URL. A hit is
 * parsed in place, while a miss is fetched with LiveBox.getDoc and stored first. setProperty and
 * delete send their request and then refetch the affected object's page into the cache, so later
 * reads see the change. Paths may embed %key% patterns, which are replaced by reading those keys
 * before the request is built. init must run first, because every URL starts with the address it
 * stores.
 */
package boxes.data;

import boxes.data.exception.BadAuthenticationException;
import boxes.data.exception.UnreachableBoxException;
import boxes.utils.RegExpUtils;
import boxes.utils.http_utils.NetUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * @brief Reads and updates the box data model through its JSON REST HTTP interface.
 */
public class JSaHHTTP implements ICMAPILiveBox {
	private static Logger logger = Logger.getLogger(InventelLiveBox.class.getName());
	/**
	 * Set by setLogLevel and used only by loggerRecorder.
	 */
	private Level currentLogLevel;
	/**
	 * Stored by setDebug and read nowhere in this class.
	 */
	private boolean debug = false;
	/**
	 * Host placed in every request URL; set by init.
	 */
	private String inUseIP;
	/**
	 * Fixed depth 2, used by computeHTTPObjectGetPath for property reads and cache refreshes.
	 * getSubTree uses the form without a depth and appends its own.
	 */
	private static final String patternPostfix = "?_restFormat=json&_restDepth=2";
	private static final String patternPostfixWithoutDepth = "?_restFormat=json&_restDepth=";
	private static final String patternSetBegin = "?_restFormat=json&";
	private static final String patternSetEnd = "&_restAction=put" ;
	private static final String patternDelete = "_restFormat=json&_restAction=delete" ;
	private static final String patternPrefix = "/rest/api/IGD/";
	private static final String allDTRequest="/rest/api/IGD/InternetGatewayDevice?_restFormat=json&_restDepth=7";
	/**
	 * Wait argument passed to LiveBox.getDoc for reads, deletes and cache refreshes.
	 * setRequestIntervalWaitting keeps it above 1.
	 */
	private int requestIntervalWaitting = 20; //default value at 20 ms.
	
	/**
	 * Installs a default authenticator built from login and pass. The credentials count as valid
	 * when fetching index.html from the box returns a document, and a ClassNotFoundException gives
	 * false.
	 */
	@Override
	public boolean authenticate(String login, String pass)
			throws BadAuthenticationException { 
		boolean bAuthenticated=false;
		try {
			Authenticator38.authenticator38GetInstance(login, pass).setDefaultAuthenticator();
			bAuthenticated = LiveBox.getDoc("http://" + inUseIP + "/index.html", 200, false) != null;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			bAuthenticated=false;
		}		

		return bAuthenticated;
	}

	@Override
	public boolean delete(String path) throws UnreachableBoxException {
		// The reply to the delete request is discarded, and the method returns false whatever
		// happens.
		String getDocWithPathToDelete = computeHTTPObjectDeletePath(path);
		LiveBox.getDoc(getDocWithPathToDelete, requestIntervalWaitting, false);

		// Refetching the deleted object's own URL refreshes its cache entry, so later reads do not
		// return the removed data.
		String updateKey = computeHTTPObjectGetPath(path);
		LiveBox.htmlPages.put(updateKey, LiveBox.getDoc(updateKey,requestIntervalWaitting,false));
		return false;
	}

	/**
	 * Sends nothing and always returns true.
	 */
	@Override
	public boolean end() throws UnreachableBoxException {
		return true;
	}

	@Override
	public String[] getProperties(String[] paths) throws UnreachableBoxException {
		 // Each path goes through getProperty, so the result keeps the input order and length.
		 // Each uncached object costs one HTTP request.
		 List<String> pathList = Arrays.asList(paths);	 
	     List<String> valueList = new ArrayList<String>();
	        
	     for (String path : pathList) {
	    	 String value = getProperty(path);
	         valueList.add(value);
	     }
	     return valueList.toArray(new String[0]);
	}

	@Override
	public String getProperty(String path) throws UnreachableBoxException {
		// Example: "Device.LAN.IP" gives key "IP", object path "Device.LAN" and a request to
		// .../rest/api/IGD/Device/LAN?_restFormat=json&_restDepth=2. The regex then captures the
		// quoted text after "IP":.
		long startTime = System.currentTimeMillis();
		// The key comes from the raw path, while the object path is taken after pattern
		// resolution, so a pattern in the last segment is not resolved for the key.
		String keyStr = getKeyFromPath(path);
		String keyRegex = resolveRegex(keyStr);	
			
		String noPatternPath = ObjectPath(resolvePatternInPath(path));
		String getDocWithPath = computeHTTPObjectGetPath(noPatternPath);
		String doc = null;
		String strValue ="";

		// Once stored, a page is reused until setProperty or delete refreshes it; nothing else
		// here expires entries.
		doc = LiveBox.htmlPages.get(getDocWithPath);
		if(doc != null)
		{
			logger.info("use cache to get property: " + path);
			strValue = RegExpUtils.extract(keyRegex, doc,1);
		}
		else
		{
			logger.info("reload each part of the data model to get key value: " + path);
			// The page is stored before parsing, so the next property on the same object is read
			// from the cache.
			LiveBox.htmlPages.put(getDocWithPath,LiveBox.getDoc(getDocWithPath,requestIntervalWaitting,false));
			strValue = RegExpUtils.extract(keyRegex, LiveBox.htmlPages.get(getDocWithPath),1);
		}
		long endTime = System.currentTimeMillis();
		logger.info("Capture properties in " + (endTime - startTime) + " ms");
		return strValue;
	}

	@Override
	public String getSubTree(String path, int depth)
			throws UnreachableBoxException {
		String doc = null;
		// Example: path "A.B" with depth 3 requests
		// .../rest/api/IGD/A/B?_restFormat=json&_restDepth=3. The cache key includes the depth, so
		// the same path at another depth is fetched separately.
		String newPath = path.replaceAll("\\.", "/");
		String requestString = null;	
		String requestResult = null;
		
		StringBuffer httpRequest = new StringBuffer();
		httpRequest.append("http://").append(inUseIP).append("/rest/api/IGD/");
		httpRequest.append(newPath).append(patternPostfixWithoutDepth).append(depth);
		requestString = httpRequest.toString();
		
		logger.info("get data model sub tree with root element: " + newPath);
		logger.info("http request used: " + requestString);
		// The raw JSON is returned unparsed, from the cache when present.
		doc = LiveBox.htmlPages.get(requestString);
		if(doc != null)
		{
			logger.info("use cache to get data model sub tree: " + newPath);
			requestResult = doc;
		}
		else
		{
			logger.info("get data model subtree without cache: " + newPath);
			LiveBox.htmlPages.put(requestString,LiveBox.getDoc(requestString,requestIntervalWaitting,false));
			requestResult = LiveBox.htmlPages.get(requestString);
		}
		logger.info("sub tree result: " + requestResult);
		return requestResult;
	}

	@Override
	public String getVersion() {
		return "cmapi http version 0.0.1a";
	}

	@Override
	public void setDataModelKind(int dataModelKind) {
		logger.info("Not yet implemented!");
	}

	@Override
	public boolean init(String inUseIP, String portLocal)
			throws UnreachableBoxException {
		// A null address falls back to a fixed default. The method always returns true and sends
		// no request.
		if(inUseIP != null)
		{
			this.inUseIP = inUseIP;
		}
		else{
			logger.warning("ip parameter of init function have to be set with valid ip address!");
			logger.info("use default ip address: 192.168.1.1");
			this.inUseIP = "192.168.1.1";
		} 
		return true;
	}

	@Override
	public void setDebug(boolean debugIsOn) {
		this.debug = debugIsOn;
	}
	
	@Override
	public void setLogLevel(Level level) {
		this.currentLogLevel = level;
	}

	@Override
	public boolean setProperty(String path, String value)
			throws UnreachableBoxException {
		String keyStr = getKeyFromPath(path);
		String noPatternPath =ObjectPath(resolvePatternInPath(path));
		String requestString = null;

		requestString = computeHTTPObjectSetPath(noPatternPath,keyStr,value);
		logger.info("http request is:" + requestString);

		logger.info("update Data Model.");
		// The reply is ignored, and this call passes a fixed wait of 20 rather than
		// requestIntervalWaitting.
		LiveBox.getDoc(requestString, 20, false);
		
		logger.info("update Cache.");
		//Update the cache node where set the value of key.
		String updateKey = computeHTTPObjectGetPath(noPatternPath);
		LiveBox.htmlPages.put(updateKey, LiveBox.getDoc(updateKey,requestIntervalWaitting,false));
		return true;

	}

	public int getRequestIntervalWaitting() {
		return requestIntervalWaitting;
	}

	/**
	 * Values of 1 or less are replaced by the default 20.
	 */
	public void setRequestIntervalWaitting(int requestIntervalWaitting) {
		if(requestIntervalWaitting > 1){
			this.requestIntervalWaitting = requestIntervalWaitting;
		}
		else{
			logger.warning("requestIntervalWaitting value lowwer than 0!");
			logger.info("requestIntervalWaitting set with default value 20 ms minimal range between 2 HTTP request");
			this.requestIntervalWaitting = 20;
		}
	}

	/**
	 * Writes nothing and only logs.
	 */
	@Override
	public void getDataModel(String fileName) throws UnreachableBoxException {
		logger.info("not yet implemented");
	}

	/*-----------------------------------Private part implementation-----------------------------------*/


/**
 * Record debug mode message to logger.
 * @param message
 */
	private void loggerRecorder(String message)
	{
		logger.log(currentLogLevel,message);
	}
	
/**
 * Add pattern management to present implementation.
 * The Json representation of data model use relative path as a key
 * for example key1 key2 ...
 * Pattern is represent by a key surround by two "%" character.
 * This function replaces each pattern by the value of the key it names;
 * patterns whose key has no value are kept as they are.
 */
	private String resolvePatternInPath(String path)
	{
		// Example: "A.%B.C%.D" reads property "B.C", and with value "x" the path becomes "A.x.D".
		// A key with no value is rewritten as "@B.C@" so the loop stops finding it. The final step
		// turns every '@' back into '%', including any '@' already in the path. The inner
		// getProperty call resolves a path without '%', so the recursion ends there.
		String result = null;
		//tread current path to verify if contain any pattern information. 
		if(path != null){
			result = path;
			int indexFirstOccurence=0;
			int indexs=0;
			int indexe=0;
			while(result.indexOf('%') != -1)
			{
				indexFirstOccurence = result.indexOf('%');
				indexs=indexFirstOccurence; 
				indexe = result.indexOf('%',indexs+1);
				if(indexe > indexs)
				{
					String leftHandSideValue = result.substring(indexs+1, indexe);
					String rigthHandSideValue = getProperty(leftHandSideValue);
					if(rigthHandSideValue != null){
						result = result.replace("%"+leftHandSideValue+"%", rigthHandSideValue);
					}
					else{
						result = result.replaceAll("%"+leftHandSideValue+"%","@"+leftHandSideValue+"@");
					}
				}
				else
				{
					// unmatched '%': nothing left to resolve
					break;
				}
			}
			result = result.replaceAll("@","%");
		}
		return result;
	}
	
/*Subfunction used to compute the http requestString */
	/**
	 * Compute Regex for get Pattern
	 */
	private String resolveRegex(String keyStr){

		StringBuffer keyRegex = new StringBuffer();
		// For key "IP" the regex is .*\"IP":"([^"]+)".*, so only a non-empty quoted string value
		// is captured. Numbers, booleans and empty strings do not match.
		keyRegex.append(".*\\\"").append(keyStr).append("\":\"([^\"]+)\".*");
		return keyRegex.toString();
	}
	
	private String getKeyFromPath(String path)
	{
		// "A.B.C" gives "C". With no dot, lastIndexOf is -1 and the whole path is returned.
		return  path.substring(path.lastIndexOf(".")+1, path.length());
	}

	private String ObjectPath(String path){		
		String res = null;
		String str = path;
		int n = str.lastIndexOf('.');
		// "A.B.C" gives "A.B". A path with no dot gives an empty string, so the request targets
		// the prefix itself.
		res = n < 0 ? "" : str.substring(0, n);  
		return res;
	}

	/**
	 * Compute HTTP REST request reading the object at path.
	 */	
	private String computeHTTPObjectGetPath(String path){
		StringBuffer httpRequest = new StringBuffer();	
		String newPath = path.replaceAll("\\.", "/");
		httpRequest.append("http://").append(inUseIP).append(patternPrefix).
		append(newPath).append(patternPostfix);
		return httpRequest.toString();
	}
	/**
	 * Compute HTTP REST request setting key of the object at path with value.
	 */	
	private String computeHTTPObjectSetPath(String path, String key,String value){
		StringBuffer httpRequest = new StringBuffer();	
		// Example: path "A.B", key "K" and value "x y" give
		// .../IGD/A/B?_restFormat=json&K=x+y&&_restAction=put. The value is URL-encoded but the
		// key is not.
		String newPath = path.replaceAll("\\.", "/");
		//http://ip/rest/api/IGD/XXX?_restFormat=json&key=value&&_restAction=put
		httpRequest.append("http://").append(inUseIP).append(patternPrefix).
		append(newPath).append(patternSetBegin).append(key).append("=").append(encodeValue(value)).
		append("&").append(patternSetEnd);
		return httpRequest.toString();
	}
	
	private String encodeValue(String value){
		// A null value passes through, and StringBuffer appends it as the text "null".
		if(value == null){
			return value;
		}
		try {
			// If NetUtils.default_charset is not supported, the value is sent unencoded.
			return URLEncoder.encode(value, NetUtils.default_charset);
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Compute HTTP REST request deleting the object at path.
	 * http://ip/rest/api/IGD/XXX?_restFormat=json&_restFormat=json&_restAction=delete
	 */	
	private String computeHTTPObjectDeletePath(String path){
		StringBuffer httpRequest = new StringBuffer();	
		String newPath = path.replaceAll("\\.", "/");
		httpRequest.append("http://").append(inUseIP).append(patternPrefix).
		append(newPath).append(patternSetBegin).append(patternDelete);
		return httpRequest.toString();
	}
	/*Private method for SAH specific requirement*/
	/**
	 * Compute HTTP request reading the whole data model.
	 */	
	private String computeHTTPObjectAllPath(){
		// Targets the InternetGatewayDevice root at depth 7.
		StringBuffer httpRequest = new StringBuffer();	
		httpRequest.append("http://").append(inUseIP).append(allDTRequest);
		return httpRequest.toString();
	}



	/**
	 * This and the remaining operations only log a message, and return false or null where they
	 * return anything.
	 */
	@Override
	public boolean copyFile(String pathFrom, String pathTo) {
		logger.info("no use in this implementation");
		return false;
	}
	@Override
	public boolean loadAs(String pathAnd, String oid) {
		logger.info("no use in this implementation");
		return false;
	}
	@Override
	public boolean load(String classNameToLoad) {
		logger.info("no use in this implementation");
		return false;
	}
	@Override
	public void loadExtraLibForStep3UnderLinux(String path) {
		logger.info("no use in this implementation");
	}
	@Override
	public void setExtractFilesAsTempFiles(boolean flag) {
		logger.info("no use in this implementation");
	}
	@Override
	public boolean loadLibrary(String filenameToLoad) {
		logger.info("no use in this implementation");
		return false;
	}
	@Override
	public boolean loadLibraryAs(String filenameToLoad, String objectId) {
		logger.info("no use in this implementation");
		return false;
	}
	@Override
	public void addJarOfClassToEnv(Class aClass, String folderToCopy) {
		logger.info("no use in this implementation");
	}
	@Override
	public void addPathToEnv(File folder, String envVar) {
		logger.info("no use int his implementation");
	}
	@Override
	public void addPathToEnv(String envVar, String pathToAdd) {
		logger.info("no use in this implementation");
	}
	@Override
	public String locateFileFrom(String envVar, String fileToLocate) {
		logger.info("no use in this implementation");
		return null;
	}
	@Override
	public boolean extractFileFromJar(String folderToCopy,
			String jarfileAbsPath, File newFilePath) {
		logger.info("no use in this implementation");
		return false;
	}
	@Override
	public List<String> getJarFileListing(String folderToCopy,
			String jarfileAbsPath) {
		logger.info("no use in this implementation");
		return null;
	}
	@Override
	public boolean extractSOFromDirLibJar(String folderToCopy, String pathToJar) {
		logger.info("no use in this implementation");
		return false;
	}
	
	@Override
	public String addOject(String objectPath) {
		logger.info("no use in this implementation");
		return null;
	}
	
}
