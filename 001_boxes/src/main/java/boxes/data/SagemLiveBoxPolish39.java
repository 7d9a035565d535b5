/*
 * Drives the web administration pages of one Sagem Livebox model by reading its HTML and posting
 * its forms back. Detection and login are static (isSagemLiveboxPolish39, checkAuthent); they fill
 * the shared getParameters() store with hidden form values such as session_id, transaction_id,
 * f_action and active_page through captureParameters. Every later POST is built from that store,
 * and the overridden sendPOSTRequest captures the values again from each response, so each request
 * has to use the values returned by the one before it. The setters open a page (for example
 * gotoWifiConfigPage), post a form, then check the result by matching the returned HTML or by
 * reading a property again. Settings are read from the generic Livebox properties under keys made
 * of this class name plus "*Key".
 */
package boxes.data;

import boxes.BoxesPackage;
import boxes.configuration.ConfigurationProperties;
import boxes.configuration.ConfigurationProperty;
import boxes.data.exception.BadAuthenticationException;
import boxes.data.exception.BadInternetAccountException;
import boxes.data.exception.BadLanguagesException;
import boxes.data.exception.BoxException;
import boxes.data.exception.FirmwareUpgradeException;
import boxes.data.exception.TimeOutException;
import boxes.data.exception.UnreachableBoxException;
import boxes.data.proxyliveboxfactory.LiveBoxFactoryPL;
import boxes.utils.Digester;
import boxes.utils.RegExpUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Livebox POLISH 3.9 sagem
 * 
 */
public class SagemLiveBoxPolish39 extends LiveBox {

  /**
   * Built from the config directory, the platform separator and the "*DefaultConfigFile" property.
   * guessConfigFileName falls back to it when no versioned sagem file lies in the supported
   * firmware range.
   */
  public final static String defaultConfigFileName =
      BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME
      + File.separator 
      +getLiveboxGenericProperties().getProperty(SagemLiveBoxPolish39.class.getName()+"*DefaultConfigFile");

  /**
   * Pattern handed to SagemMRAUtility.MRADetectionTest on the index page, both during detection
   * and during login.
   */
  protected final static String MRADetectionPattern=getLiveboxGenericProperties().getProperty(SagemLiveBoxPolish39.class.getName()+"*MRADetectionPattern");
  
  private static Logger logger
         = Logger.getLogger(SagemLiveBoxPolish39.class.getName());

  // wifi form parameter name -> regex extracting its current value from the wifi config page
  private static Properties wifiParameterToRegex = new Properties() {
      // Needed because the anonymous subclass of Properties inherits Serializable from Hashtable.
      private static final long serialVersionUID = 1L;

      {
          // Each entry maps a wifi form field to a pattern whose group 1 holds the field's current
          // value. captureWifiParameters stores that group under the same key, and the wifi
          // setters copy the stored values back into their forms.
          put("pref_conn_set_ssid", ".*name\\=\"pref_conn_set_ssid\" value=\"(.*)\" size.*");
          // Accepts a single 0 or 1, the same two values setEnabledWifiSSIDBroadcast and
          // setWifiParameters_impl post for this field.
          put("pref_conn_set_is_ssid_broadcast_enabled_watermark",
                  ".*\"pref_conn_set_is_ssid_broadcast_enabled_watermark\" value=\"([0-1]{1})\".*");
          // Captures 1 or 2 from the selected option. setWifiParameters_impl and
          // setEnabledWifiMACFilter post "1" for filtering off and "2" for filtering on.
          put("pref_conn_set_wl_macmode",
                  ".*\\<SELECT name=.pref_conn_set_wl_macmode.*selected value\\=.([1-2]{1})..*");
          // Captures 0 to 2, the codes setWifiParameters_impl posts for no security, WEP and WPA.
          put("lb_wl_security_type",
                  ".*Sur le Changements\\: lb_wl_security_type\\.\\..*selected value\\=\"([0-2]{1})\".*");
          // The alternation accepts 1 to 9 or 10 to 13. For "10" the first branch matches only
          // "1", fails on the closing quote and backtracks into the 1[0-3] branch. The selected
          // option must be followed by a label of the form "N - x.xxxGHz".
          put("pref_conn_set_channel",
                  ".*\\<SELECT name\\=\"pref_conn_set_channel\".*selected value\\=\"([1-9]{1}|1[0-3]{1})\"\\>[0-9]+ \\- [0-9\\.]{5}GHz\\<.*");
          // The lazy quantifiers stop at the first selected OPTION after the SELECT, which yields
          // a single digit from 1 to 3. setWifiParameters_impl posts those same codes for the b+g,
          // g and b modes.
          put("pref_conn_set_wl_dot11_mode",
                  ".*\\<SELECT name=\"pref_conn_set_wl_dot11_mode\".*?\\<OPTION selected value=\"([1-3]{1})\"\\>802.11\\p{Space}?[bgn+]*.*?</OPTION>.*");
      }
  };


 /**
  * Passes null as the config file name to the protected constructor, leaving the choice of file to
  * LiveBox.
  */
 public SagemLiveBoxPolish39(String address, 
			  String authLogin, 
			  String authPassword) throws BoxException
 {
     this(address, authLogin, authPassword, null);
 }

  protected SagemLiveBoxPolish39(String address, 
				 String authLogin, 
				 String authPassword,
				 String configFileName) throws BoxException
  {
      // The base constructor runs first, so anything it does cannot yet see the vendor property
      // set below.
      super(address, authLogin, authPassword, configFileName);
      
      // firmwareUpdatePattern is static state shared by every instance. Each static entry point of
      // this class loads it again from the properties before touching the box.
      firmwareUpdatePattern=getLiveboxGenericProperties().getProperty(SagemLiveBoxPolish39.class.getName()+"*FirmwareUpdatePattern");
      
    // updateInfo sets the same vendor value again before every full read.
    properties.setProperty("IDVendorModem", "SAGEM");
 }

  
  /**
   * Livebox sagem polish 3.9 factory method. 
   * 1) Authenticate 
   * 2) Load html page
   * 3) test html page for a known pattern
   * 4) test firmware version to be in a given interval
   * @throws BoxException
   */
  public static boolean isSagemLiveboxPolish39(String address, 
      				String authLogin, String authPassword) throws BoxException {
      // The result starts as false here and becomes true only inside the firmware range loop. Any
      // missing page, missing "Sagem" marker or unparsable version therefore returns false rather
      // than throwing.
      firmwareUpdatePattern=getLiveboxGenericProperties().getProperty(SagemLiveBoxPolish39.class.getName()+"*FirmwareUpdatePattern");

      boolean ok=false;
  
      // test the authent
      //
      LiveBoxFactoryPL.doBasicAuthentication(authLogin, authPassword);
      // The credentials are installed on the shared client by doBasicAuthentication just above. A
      // 401 on adslinfo.html is turned into BadAuthenticationException, and the password is masked
      // in the message.
      if (httpClient.pingHttpSpecificUrl("http://"+address+"/adslinfo.html")==HttpURLConnection.HTTP_UNAUTHORIZED)
          throw  new BadAuthenticationException("Authentication failed (401). " +
     									"Check login and password: ("+
     									authLogin+"/****) is bad.");
      // get the index page
      //
      String doc = getDoc("http://"+address, 200, true);
      // A null page means the box did not answer on its root URL. Detection stops here with
      // UnreachableBoxException.
      if (doc==null)
        throw new UnreachableBoxException("Unable to reach "+address);
  
      // Clearing first keeps ids captured from an earlier box or session out of the forms built
      // from this page.
      getParameters().clear();
      captureParameters(doc);
     
     //
     // test the index page for a known pattern
     //
    SagemMRAUtility.MRADetectionTest(address, doc, MRADetectionPattern);

    // The returned page is ignored here. When the after-reset page is detected, the call still
    // posts the language form and captures fresh ids into the shared store.
    firstPageAfterResetDetection(address, doc);

    //
    // Check the firmware for supported version
    //
    String firmwareVersionPage = getDoc("http://"+address+"/get?object=InternetGatewayDevice.DeviceInfo", 200, false/*HTMLCache not used*/);
    
    // Reads DeviceInfo without the HTML cache. getFirmwareVersion below reads the same URL with
    // the cache enabled.
    if (firmwareVersionPage!=null && ! firmwareVersionPage.equals("")) {
      // indexOf(...)>0 needs "Sagem" at a position after the first character, so a page that
      // starts with the word does not count.
      if (firmwareVersionPage.indexOf("Sagem")>0) {
        String firmwareVersion = getFirmwareVersion(address);
        if (firmwareVersion!=null && firmwareVersion.indexOf('.')>-1) {
          // Keeps everything after the first dot; for example "5.14.3" gives "14.3". A version
          // with no dot skips the range check and leaves ok false.
          String version = firmwareVersion.substring(firmwareVersion.indexOf('.')+1); 
          // "*FirmwareRanges" holds comma-separated "low-high" pairs. The bounds are compared with
          // String.compareTo, character by character, so "099" sorts before "100" but "99" sorts
          // after it.
          String[] values = getLiveboxGenericProperties().getProperty(SagemLiveBoxPolish39.class.getName()+"*FirmwareRanges").split(",");
          for (int i = 0; i < values.length&&!ok; i++) {
            // An entry without "-" gives a one-element array, and reading values2[1] then throws
            // ArrayIndexOutOfBoundsException.
            String[] values2=values[i].split("-");
            // ok is inclusive at both ends, and the loop condition stops at the first range that
            // contains the version.
            ok=(version.compareTo(values2[0]) >= 0 && version.compareTo(values2[1]) <= 0 );
          }
        }
      }
    }
    return ok;
  }


  /**
   * Test html page for the login page. If it is so then
   * loads a post request with login info to go to the next page.
   * @param doc
   * @return the page to use afterwards
   */
  protected static String firstPageAfterResetDetection(String address,
          				String doc) {
      // Loads the shared update pattern and the after-reset page pattern. The pattern decides
      // whether the page is the screen the box shows after a reset.
      firmwareUpdatePattern=getLiveboxGenericProperties().getProperty(SagemLiveBoxPolish39.class.getName()+"*FirmwareUpdatePattern");
       String firstPageAfterResetPattern =getLiveboxGenericProperties().getProperty(SagemLiveBoxPolish39.class.getName()+"*FirstPageAfterResetPattern");
       
       String cleanDoc = doc;
       // On that screen the form is submitted with language "1" and the current session,
       // transaction and page ids. No credentials are sent.
       if (RegExpUtils.matches(firstPageAfterResetPattern, cleanDoc)) {
           Map content = new HashMap();
           content.put ("active_page", getParameters().getProperty("active_page"));
           content.put ("session_id", getParameters().getProperty("session_id"));
           content.put ("mimic_button_field", "submit_button_login_submit: ..");
           content.put ("transaction_id", getParameters().getProperty("transaction_id"));
           content.put ("lang", "1");
           // f_action is the path captured from the page script's f.action assignment, so it is
           // appended straight after the host.
           String url = "http://"+address +getParameters().getProperty("f_action");
          // The POST response is dropped. The root page is then loaded again without cache, giving
          // the page that follows the language form.
          String page = httpClient.sendPOSTRequest(url, content);
              
          page = getDoc("http://"+address, 200, false/*HTMLCache not used*/);
          
          // Capturing again here is what lets the caller's next form use the session and
          // transaction ids issued after the language step.
          captureParameters(page);

          return  page;
      }
      
      
      // Any other page is returned unchanged and leaves the store untouched.
      return doc;
  }

  /**
   * Logs in on the box with the given login and password.
   * @return true if the welcome page is reached
   * @throws BoxException
   */
public static boolean checkAuthent(String address, String login, String password) throws BoxException {

      // With both login and password present, the method performs the form login. Otherwise the
      // result depends only on a SID parameter in the store.
      firmwareUpdatePattern=getLiveboxGenericProperties().getProperty(SagemLiveBoxPolish39.class.getName()+"*FirmwareUpdatePattern");
      
      if (login != null && password != null) {

        // get a doc
        // it is supposed the doc is the index page.
        //
          String doc = getDoc("http://"+address, 200, true);

          getParameters().clear();
          captureParameters(doc);
         
          SagemMRAUtility.MRADetectionTest(address, doc, MRADetectionPattern);
          //
          // on several livebox 3.9 a specific page appears after reset
          //
          String nextPage3 = firstPageAfterResetDetection(address, doc);
                  
          // Get MD5 password        
          String computedMd5Password = (Digester.computeMD5(password + getParameters().getProperty("auth_key")));  
          // Fill the html form for sendPost...  
          Map content = new HashMap();
          // Field names and values follow the login form captured from the index page.
          // mimic_button_field names the login button, and lang "1" matches the language step in
          // firstPageAfterResetDetection.
          content .put ("active_page", getParameters().getProperty("active_page"));
          content .put ("session_id", getParameters().getProperty("session_id"));
          content .put ("prev_page", getParameters().getProperty("prev_page"));
          content .put ("page_title", getParameters().getProperty("page_title"));
          content .put ("nav_stack_0", getParameters().getProperty("nav_stack_0"));
          content .put ("mimic_button_field", "submit_button_login_submit: ..");
          content .put ("button_value", "");
          content .put ("transaction_id", getParameters().getProperty("transaction_id"));
          content .put ("lang", "1");
          
          // The user name is posted in clear, while the password is posted only as the MD5 digest
          // computed above.
          content .put ("user_name", login);
          // the clear password field is sent empty, the md5 one carries the password
          content .put ("password_"+getParameters().getProperty("session_id"), "");
          // The digest is MD5 of the password followed by auth_key. If auth_key was not captured,
          // Java string concatenation appends the text "null" instead.
          content .put ("md5_pass", computedMd5Password);

          String auth_key = getParameters().getProperty("auth_key");
          if (auth_key==null) {
              int index = nextPage3.indexOf("name=\"auth_key\"");
              Math.max(0,index-15);
              Math.min(nextPage3.length(),index+15);
          }
          // auth_key is posted as captured, possibly null; the scan of nextPage3 above does not
          // change it.
          content.put ("auth_key", auth_key);
          
          String url = "http://"+address+getParameters().getProperty("f_action");
          // Send post
          String doc2=null;
          try {
              // This goes to the static httpClient directly, not to the overridden
              // sendPOSTRequest. Neither the cache nor captureParameters sees this response.
              doc2 = httpClient.sendPOSTRequest(url, content);

             // The welcome-page pattern read here decides success when the language is right.
             String patternPresentPLPwd2 =getLiveboxGenericProperties().getProperty(SagemLiveBoxPolish39.class.getName()+"*WelcomePagePattern");

              // A null response counts as a failed login rather than an error.
              if (doc2==null) return false;

              // an untranslated welcome page means the box language is not the expected one
              //
              if (RegExpUtils.matches(".*\\[Welcome\\].*", doc2)) {
                  // A literal "[Welcome]" in the page is taken as a language mismatch. The
                  // exception carries the HTTP client, country "pl", the form URL and the current
                  // page, session and transaction ids, so the form can be posted again from
                  // outside.
                  BadLanguagesException e =
                    new BadLanguagesException("Current language configuration different from default one.");
                  e.setHttpClient(httpClient);
                  e.setCountry("pl");
                  e.setAuthURL("http://"+address+parameters.getProperty("f_action"));
                  e.setActivePage(parameters.getProperty("active_page"));
                  e.setSessionID(parameters.getProperty("session_id"));
                  e.setTransactionID(parameters.getProperty("transaction_id"));
                  throw e;               
              }
              
              // Login succeeds only when the whole response matches the configured welcome
              // pattern. A NullPointerException on the way is caught below and reported as false.
              return RegExpUtils.matches(patternPresentPLPwd2, doc2);
              
          } catch (NullPointerException e) { logger.info("on page 2 null pionter exception"); return false; }
      }
      else {
		  // No method in this class stores a SID parameter, so this branch depends on what else
		  // has filled the shared store.
		  logger.info("try to get SID property");
          if (parameters.getProperty("SID")==null) return false;
          else return true;
      }

  }

  /**
   * Returns the last entry of the supported sagem file names after sorting them by the hex version
   * in each name. Returns null when no file is in range.
   */
  public static String getLastSupportedFirmwareVersionConfigFileName() {
    String[] configFileNames = getSGPolish39ConfigFileNames();

    if (configFileNames!=null && configFileNames.length!=0) {
     // Names starting with "sagem." sort before all others and tie among themselves. The rest are
     // ordered by the six hex digits after "sagem_", six alphanumerics and a dot.
     Arrays.sort(configFileNames,new Comparator(){
        public int compare(Object o1, Object o2) {
          String s1 = (String) o1;
          String s2 = (String) o2;

          if (s1.startsWith("sagem.")) return s2.startsWith("sagem.") ? 0 : -1;
          if (s2.startsWith("sagem.")) return +1;
          
          try {
          // we convert the string to int for sorting than...
          String s1b
            = RegExpUtils.extract("sagem_(?:\\p{Alnum}{6})\\.(\\p{XDigit}{6}).*", s1, 1);
          String s2b
            = RegExpUtils.extract("sagem_(?:\\p{Alnum}{6})\\.(\\p{XDigit}{6}).*", s2, 1);

          // Reads the six digits as base 16; for example "sagem_abcdef.0010FF.properties" gives
          // 4351, which sorts before "...001100..." at 4352. A name the pattern misses makes
          // valueOf throw, and the catch treats that pair as equal.
          int i1=Integer.valueOf(s1b, 16).intValue();
          int i2=Integer.valueOf(s2b, 16).intValue();
          
          if (i1<i2) return -1;
          else if (i1>i2) return +1;
          else return 0;
          } catch (Exception e) 
          { e.printStackTrace(); return 0; }
          
        }});
     
     // After the ascending sort, the last element is the name with the highest hex value.
     return configFileNames[configFileNames.length-1];
    }
    else
      return null;
  }


  public static String getFirmwareVersion(String address) 
  			throws BoxException 
  {
      // Reloads the shared update pattern like the other static entry points, then reads the
      // DeviceInfo page through the HTML cache.
      firmwareUpdatePattern = getLiveboxGenericProperties().getProperty(SagemLiveBoxPolish39.class.getName()+"*FirmwareUpdatePattern");

      String firmwareVersion = null;
      String doc = getDoc("http://"+address+"/get?object=InternetGatewayDevice.DeviceInfo", 200, true/*HTMLCache used*/);
  
      if (doc!=null && !doc.equals("")) {
        // Tries the plain XML tag first. The second pattern covers a page where the tag is
        // HTML-escaped as "&lt" and "&gt" without semicolons.
        firmwareVersion = RegExpUtils.extract(".*<ModemFirmwareVersion>(.*)</ModemFirmwareVersion>.*",
                doc, 1);
        if(firmwareVersion == null) {
          firmwareVersion = RegExpUtils.extract(".*&ltModemFirmwareVersion&gt(.*)&lt/ModemFirmwareVersion&gt.*",
                doc, 1);
        }
        // Trimming matters because guessConfigFileName builds a file name from this value.
        if (firmwareVersion!=null) firmwareVersion=firmwareVersion.trim();
      }
  
      // null when the page is missing or empty, or when neither tag form is present.
      return firmwareVersion;
  }
  
  private static String[] getSGPolish39ConfigFileNames() {
    // The inclusive bounds and the version-extracting pattern all come from the generic properties
    // under this class's keys.
    String lowerVersion = 
      getLiveboxGenericProperties().getProperty(SagemLiveBoxPolish39.class.getName()+"*FirstFirmwareVersion");
    String higherVersion = 
      getLiveboxGenericProperties().getProperty(SagemLiveBoxPolish39.class.getName()+"*LastFirmwareVersion");

    String firmwareVersionPattern = 
      getLiveboxGenericProperties().getProperty(SagemLiveBoxPolish39.class.getName()+"*FirmwareVersionPattern"); 
    
    // Lists config file names that start with "sagem" and end in "properties" or "bin".
    String[] configFileNames  =
      BoxesPackage.getConfigFileNames("sagem(?:.*?)(?:properties|bin)");
     

    Vector v = new Vector();
    for (int i = 0; i < configFileNames.length; i++) {
      String version = null;

        // Group 1 of "*FirmwareVersionPattern" is taken as the version inside the file name. Names
        // it does not match are skipped.
        version =
          RegExpUtils.extract(firmwareVersionPattern,
              configFileNames[i], 1);
        // The bound check is a String.compareTo range test. A missing "*FirstFirmwareVersion" or
        // "*LastFirmwareVersion" property makes compareTo throw NullPointerException.
        if(version != null)
          if(version.compareTo(lowerVersion) >=0 && version.compareTo(higherVersion) <= 0)
            v.add(configFileNames[i]);
    }

    // Copies the kept names into an array in the order getConfigFileNames returned them; the
    // sorting is done by the caller.
    String result[] = new String[v.size()];
    for (int i = 0; i < v.size(); i++) {
      result[i] = (String)v.elementAt(i);
    }
    
    return result;
  }
  
  /**
   * Logs in on demand before delegating the read. The HTML cache is cleared first so no page from
   * an earlier session is served. A failed login throws instead of reading stale pages.
   */
  @Override
  protected void readInformations(ConfigurationProperties configurationProperties,
      								List configPropertylst,
      								boolean removeIfNotFound) 
								 throws BoxException {

      if (!isAuthenticated()){
          Box.clearHTMLCache();
          boolean authOK = 
            checkAuthent(
      	              getActualProperty("IP"),
      	              getActualProperty("LOGIN"),
      	              getActualProperty("PASSWORD"));
          if (!authOK) {
          throw(new BadAuthenticationException(
        		  "Authentication failed (401). Check login and password"));
          }
      }
      super .readInformations(configurationProperties, configPropertylst, removeIfNotFound);
  }


  /**
   * An empty parameter store means no login has captured anything, so the method returns false
   * without any request. Otherwise it reads StatusADSLSynchro, and any non-null value counts as a
   * live session.
   */
  protected boolean isAuthenticated() throws BoxException {
      if (getParameters().size()==0) return false;
   
      ConfigurationProperty cp = configurationProperties.getConfigurationPropertyByName("StatusADSLSynchro");
      return (readInformation(configurationProperties, cp)!=null); 
  }

 /**
  * Caches responses under a key made from the URL and the whole parameter store, and captures the
  * new hidden ids from every non-null response.
  */
 @Override
 public String sendPOSTRequest(String url,
						       Map content,
						       boolean withHTMLCache) throws FirmwareUpgradeException {
     String doc = null;
     
     String debutUrl = url.substring(0, url.indexOf("cache/")+6); 
     String finUrl = url.substring(url.indexOf("index"));
     // Appending the store's toString means a cached page is reused only when every captured id is
     // the same as when it was stored. The key is built before the response updates the store.
     String urlForCache = debutUrl+finUrl+"&"+getParameters();
     // Every call in this class passes false, so responses are written to htmlPages but not read
     // back through this method.
     if (withHTMLCache)
       doc =(String)htmlPages.get(urlForCache);
     
     if (doc==null) {
       // The base request is always made without its own cache, since caching is handled here.
       doc = super .sendPOSTRequest(url , content, false);
     }
     
     if (doc!=null) {
         // This capture is what moves session_id, transaction_id, f_action and the page ids
         // forward after each post. Form builders that read getParameters() after a call see the
         // ids from its response.
         captureParameters(doc);
         htmlPages.put(urlForCache, doc);
     }
     
     return doc;
 }

 public static void captureParameters(String doc) {
     String tmp=null;

     // Each field is overwritten only when the page contains it. Values from earlier pages stay in
     // the store for pages that lack a field.
     tmp= RegExpUtils.extract(".*name=\"session_id\" value=\"([0-9]*)\".*",
             doc, 1);
     if (tmp!=null) getParameters().setProperty("session_id", tmp);

     // auth_key is read as letters and digits. checkAuthent appends it to the password before
     // hashing.
     tmp= RegExpUtils.extract(".*name=\"auth_key\" value=\"([0-9a-zA-Z]*)\".*", doc, 1);
     if (tmp!=null) getParameters().setProperty("auth_key", tmp);

     // f_action is taken from the page script: the f.action string that follows "case 0:" and an
     // f.encoding assignment. Every form URL in this class is the host plus this path.
     tmp=
         RegExpUtils.extract(
             ".*case 0:\\p{Space}*f.encoding=\"\\p{Graph}*\";\\p{Space}*f.action=\"(\\p{Graph}*)\".*",
             doc, 1);
     if (tmp!=null) getParameters().setProperty("f_action",tmp);

     tmp= RegExpUtils.extract(
             ".*name=\"transaction_id\" value=\"([0-9]*)\".*",
             doc, 1);
     // The previous transaction_id is kept as old_transaction_id. removeMACAddress, setEnabledTV
     // and setEnabledVisio post it in their nav_*_transaction_id fields.
     if (tmp!=null) {
       if (getParameters().getProperty("transaction_id")!=null) {

         getParameters().setProperty("old_transaction_id",
             getParameters().getProperty("transaction_id"));
       }
       getParameters().setProperty("transaction_id", tmp);
     }

     tmp=
         RegExpUtils.extract(
             ".*name=\"active_page\" value=\"([0-9]*)\".*",
             doc, 1);
     if (tmp!=null) getParameters().setProperty("active_page",tmp);

     tmp=
         RegExpUtils.extract(
             ".*name=\"prev_page\" value=\"([0-9]*)\".*",
             doc, 1);
     if (tmp!=null) getParameters().setProperty("prev_page",tmp);

     // page_title accepts only letters and spaces, so a title with other characters keeps its
     // earlier value.
     tmp=
         RegExpUtils.extract(
             ".*name=\"page_title\" value=\"([\\p{Alpha} ]*)\".*",
             doc, 1);
     if (tmp!=null) getParameters().setProperty("page_title",tmp);

     // nav_stack_0 to nav_stack_2 hold the page history that the multi-step forms replay.
     tmp=
         RegExpUtils.extract(
             ".*name=\"nav_stack_0\" value=\"([0-9]*)\".*",
             doc, 1);
     if (tmp!=null) getParameters().setProperty("nav_stack_0",tmp);

     tmp=
         RegExpUtils.extract(
             ".*name=\"nav_stack_1\" value=\"([0-9]*)\".*",
             doc, 1);
     if (tmp!=null) getParameters().setProperty("nav_stack_1",tmp);

     tmp=
         RegExpUtils.extract(
             ".*name=\"nav_stack_2\" value=\"([0-9]*)\".*",
             doc, 1);
     if (tmp!=null) getParameters().setProperty("nav_stack_2",tmp);

     // button_value is reset to empty on every capture, because checkAuthent posts it as found in
     // the store.
     getParameters().setProperty("button_value","");
 }

  @Override
  protected String guessConfigFileName() throws BoxException {
    String result=null;
    // The config name is derived from the live firmware string; for example "V1.2" gives
    // "sagem_V1.2.properties" in the boxes config directory, and a null version gives
    // "sagem_null.properties".
    String firmwareVersion = getFirmwareVersion(getActualProperty("IP"));

    result= BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME+File.separator+"sagem_"+firmwareVersion+".properties";

    // Sets the fallback file as a side effect: the highest supported versioned file, or
    // defaultConfigFileName when none is in range.
    defaultPropFileName = getLastSupportedFirmwareVersionConfigFileName();

    if(defaultPropFileName == null) defaultPropFileName = defaultConfigFileName;   
    return result;
  }

  @Override
  public String getFirmwareVersion() throws BoxException {
    // Reads the live version from the box address held in the IP property.
    return getFirmwareVersion(getActualProperty("IP"));
  }

  @Override
  public String getKindOfLivebox() {
    return "Livebox SAGEM POLISH 3.9";
  }

  
    /**
     * Change the current internet acount setting and wait for AdslSynchro
     * @throws BoxException
     */
    @Override
	public boolean setInternetAccountAndWaitForConnexion(final String login, final String pwd, final int timeoutms)
    throws BoxException {
        // Delegates to the base helper unchanged.
        return super._setInternetAccountAndWaitForConnexion(login, pwd, timeoutms);
    }  
  
  /**
   * @see boxes.data.Box#addMACAddress(java.lang.String)
   */
  @Override
public boolean addMACAddress(final String address) throws BoxException {
    
    // Rejects null or any text that is not six colon-separated hex pairs, without contacting the
    // box. "00:1A:2b:3C:4d:5E" passes; "001A2B3C4D5E" does not.
    if( address == null || !address.matches("[0-9a-fA-F]{2}(?::[0-9a-fA-F]{2}){5}"))
      return false;
    
    String ip = getActualProperty("IP");

    // Opening the wireless page first refreshes f_action, the page ids and the captured wifi
    // fields that the next form reads.
    gotoWifiConfigPage();
    
    // go to wifi configuration page
    final String formActionWiFiPage = getParameters().getProperty("f_action");;
    // The first post presses the MAC filter add button. Its response is captured, so the second
    // form below takes its f_action and ids from it.
    Map parametersAddMac = new HashMap();
    parametersAddMac.put("active_page", getParameters().getProperty("active_page"));
    parametersAddMac.put("mimic_button_field", "mac_filter_add: ...");
    parametersAddMac.put("session_id", getParameters().getProperty("session_id"));
    
    String url = "http://" + ip + formActionWiFiPage;
    String doc2 = sendPOSTRequest(url, parametersAddMac, false);
    
    
    // add mac in wifi mac address filter list
    final String formAction = getParameters().getProperty("f_action");
    Map parameter = new HashMap();
    // Posts the octets as pref_conn_set_mac0 to pref_conn_set_mac5; "00:1A:2B:3C:4D:5E" gives
    // mac0="00" up to mac5="5E".
    String[] macAddressSubstrings = address.split(":");
    for(int i=0; i<6; i++) {
      parameter.put("pref_conn_set_mac"+(i), macAddressSubstrings[i]);
    }
    parameter.put("active_page", getParameters().getProperty("active_page"));
    parameter.put("prev_page", getParameters().getProperty("prev_page"));
    parameter.put("button_value", "eth1");
    parameter.put("mimic_button_field", "submit_button_submit: ..");
    parameter.put("session_id", getParameters().getProperty("session_id"));
    parameter.put("transaction_id", getParameters().getProperty("transaction_id"));
    
    url = "http://" + ip + formAction;
    doc2 = sendPOSTRequest(url, parameter, false);
    
    // Success is checked by reading the list from the box again. The test is a case-insensitive
    // substring search for the address in that list, and a null list gives false.
    final String macAddresses = updateProperty("wifiMacAddressesList");

    return macAddresses != null
    && macAddresses.toLowerCase().indexOf(address.toLowerCase()) > -1;
  }

  /**
   * Removes one address from the wifi MAC filter. The method finds the address's row on the
   * wireless page, presses its delete control, then submits the confirmation with the earlier page
   * state replayed in nav_ fields.
   */
  @Override
public boolean removeMACAddress(final String address) throws BoxException {
    if( !address.matches("[0-9a-fA-F]{2}(?::[0-9a-fA-F]{2}){5}"))
      return false;
    
    String ip = getActualProperty("IP");

    gotoWifiConfigPage();
    final String formActionSendPost = getParameters().getProperty("f_action");
    Map parameterPOST2 = new HashMap();
    // Pressing the wireless sidebar link returns the page whose rows list the filtered addresses.
    // That page is what the delete control is searched in.
    parameterPOST2.put ("mimic_button_field", "sidebar: lb_topbar_basic_wireless..");
    parameterPOST2.put ("session_id", getParameters().getProperty("session_id"));
    
    String url = "http://" + ip + formActionSendPost;
    String doc2 = sendPOSTRequest(url, parameterPOST2, false);
    
    // The page id is saved now because the next post replaces active_page. The confirmation below
    // names its nav_ fields after this value.
    String IDEthernetInterface = getParameters().getProperty("active_page");;
    // Within the row that holds the address, the first control of the form "mac_filter_del:
    // ethN/M" or "remove: N" is captured. The address is matched case-sensitively here, unlike the
    // final check.
    String idMACFilter = RegExpUtils.extract(".*" + address + "</TD>.*?(mac_filter_del\\:.eth[0-9]/[0-9]*|remove\\:.[0-9]*).*?</TR>.*", doc2,1);
    
    // An address with no row counts as already removed, and nothing more is posted.
    if(idMACFilter == null) return true;
    
    String topbarLink = getParameters().getProperty("prev_page");
    
    String SPIDx9 = getParameters().getProperty("f_action");
    Map parameter = new HashMap();
     parameter.put ("active_page", getParameters().getProperty("active_page"));
     parameter.put ("prev_page", getParameters().getProperty("prev_page"));
     parameter.put ("button_value", "lb_topbar_basic_wireless");
    // Presses the captured delete control. The form convention used throughout the class adds ".."
    // after the control name.
    parameter.put ("mimic_button_field", idMACFilter + "..");
    parameter.put ("session_id", getParameters().getProperty("session_id"));
    parameter.put ("transaction_id", getParameters().getProperty("transaction_id"));
    
    url = "http://" + ip + SPIDx9;
    doc2 = sendPOSTRequest(url, parameter, false);
    
    // The confirmation uses the ids captured from the delete response. nav_<id>_ fields keyed by
    // the saved page id replay the delete click; for example a saved id "123" gives
    // "nav_123_button_value".
    SPIDx9 = getParameters().getProperty("f_action");
    parameter = new HashMap();
     parameter.put ("active_page", getParameters().getProperty("active_page"));
     parameter.put ("prev_page", getParameters().getProperty("prev_page"));
     parameter.put ("pref_conn_set_wl_macmode", "2");
    parameter.put ("nav_stack_0", IDEthernetInterface);
    parameter.put ("nav_stack_1", topbarLink);
    parameter.put ("nav_" + IDEthernetInterface + "_button_value", "lb_topbar_basic_wireless");
    parameter.put ("nav_" + IDEthernetInterface + "_mimic_button_field", idMACFilter + "..");
    parameter.put ("nav_" + IDEthernetInterface + "_pref_conn_set_wl_macmode", "2");
    // old_transaction_id is the id that was current before the delete response was captured.
    parameter.put ("nav_" + IDEthernetInterface + "_transaction_id", getParameters().getProperty("old_transaction_id"));
    parameter.put ("nav_" + topbarLink + "_button_value", idMACFilter);
    parameter.put ("button_value", idMACFilter);
    parameter.put ("confirm_mimic_button_field", idMACFilter + "..");
    parameter.put ("mimic_button_field", "submit_button_submit: ..");
    parameter.put ("session_id", getParameters().getProperty("session_id"));
    parameter.put ("transaction_id", getParameters().getProperty("transaction_id"));
    
    url = "http://" + ip + SPIDx9;
    doc2 = sendPOSTRequest(url, parameter, false);
    
    // Succeeds when the freshly read list no longer contains the address, compared
    // case-insensitively. A null list counts as failure.
    final String macAddresses = updateProperty("wifiMacAddressesList");

    return macAddresses != null
    && macAddresses.toLowerCase().indexOf(address.toLowerCase()) < 0;
  }

  /**
   * Switches wifi with the activate or deactivate button on the wireless page. The result is
   * judged from the Polish status text in the response.
   */
  @Override
public boolean setEnabledWifi(final boolean enable) throws BoxException {

    int empty = 0;
    // go to wifi config page
    gotoWifiConfigPage();

    String ip=getActualProperty("IP");
    boolean ok = false;

    if (enable) { // select ON button to enable wifi
    	final String SPIDx9 = parameters.getProperty("f_action");
      Map parameter = new HashMap();
      parameter.put("mimic_button_field", "submit_button_activate: ..");
      parameter.put("button_value", "lb_topbar_basic_wireless");
      parameter.put("active_page", parameters.getProperty( "active_page"));
      parameter.put("prev_page", parameters.getProperty( "prev_page"));
      parameter.put("session_id", parameters.getProperty( "session_id"));
      parameter.put("transaction_id",
                    parameters.getProperty( "transaction_id"));
      
      final String url = "http://"+ip+SPIDx9;
      final String doc = sendPOSTRequest(url, parameter, false);
      
      // The alternation tries "Wy" before "W", so a status starting with "Wy" captures "Wy" and
      // any other status starting with "W" captures "W". Enabling expects "W".
      final String sWifiState
      	= RegExpUtils.extract(".*sieci bezprzewodowej jest obecnie : <SPAN class=\"service_status\">((Wy|W)).*</SPAN>.*", doc, 1);
      ok = sWifiState == null ? false : sWifiState.equals("W");
    }
    else // select the OFF to disable wifi service
    {
      String SPIDx9 = parameters.getProperty("f_action");
      Map parameter = new HashMap();
      parameter.put("mimic_button_field", "submit_button_deactivate: ..");
      parameter.put("button_value", "lb_topbar_basic_wireless");
      parameter.put("active_page", parameters.getProperty( "active_page"));
      parameter.put("prev_page", parameters.getProperty( "prev_page"));
      parameter.put("session_id", parameters.getProperty( "session_id"));
      parameter.put("transaction_id",
                    parameters.getProperty( "transaction_id"));
      
      String url = "http://"+ip+ SPIDx9;
      String doc = sendPOSTRequest(url, parameter, false);
      
      String sWifiState = RegExpUtils.extract(".*sieci bezprzewodowej jest obecnie : <SPAN class=\"service_status\">((Wy|W)).*</SPAN>.*", doc, 1);
      // Disabling succeeds only when the status captured is "Wy". A missing status yields false in
      // both branches.
      ok= sWifiState == null ? false : sWifiState.equals("Wy");

    }

    return ok;
  }

  /**
   * The apply form must carry the whole wireless configuration. The broadcast flag is set from the
   * argument and the other fields are copied from the values captured on the wireless page.
   */
  @Override
public boolean setEnabledWifiSSIDBroadcast(final boolean enable) throws BoxException {
  
    int empty = 0;
    // go to wifi configuration page
    gotoWifiConfigPage();
  
    String ip=getActualProperty("IP");

    //get the service configuration form
  	final String formAction = getParameters().getProperty("f_action");
    Map parameterPOST2 = new HashMap();
    parameterPOST2.put ("mimic_button_field", "submit_button_apply: ..");
    parameterPOST2.put ("button_value", "lb_topbar_basic_wireless");
    parameterPOST2.put ("active_page", getParameters().getProperty("active_page"));
    parameterPOST2.put ("nav_stack_0", getParameters().getProperty("nav_stack_0"));
    parameterPOST2.put ("prev_page", getParameters().getProperty("prev_page"));
    parameterPOST2.put ("session_id", getParameters().getProperty("session_id"));
    parameterPOST2.put ("transaction_id", getParameters().getProperty("transaction_id"));
    //set the parameter value
    if(enable){
    	// Both the checkbox field and its watermark carry the same value, and the watermark is
    	// what the response check reads.
    	parameterPOST2.put ("pref_conn_set_is_ssid_broadcast_enabled", "1");
    	parameterPOST2.put ("pref_conn_set_is_ssid_broadcast_enabled_watermark", "1");
    }else{
    	parameterPOST2.put ("pref_conn_set_is_ssid_broadcast_enabled", "0");
    	parameterPOST2.put ("pref_conn_set_is_ssid_broadcast_enabled_watermark", "0");
    }
    
		//copy the unchanged parameters 		
		if(null != getParameters().getProperty("pref_conn_set_ssid")){
			// captureWifiParameters removes a field that the page did not show. Such fields are
			// left out of the form rather than posted with a value from an earlier page.
			parameterPOST2.put ("pref_conn_set_ssid", getParameters().getProperty("pref_conn_set_ssid"));
		}
		if(null != getParameters().getProperty("pref_conn_set_wl_macmode")){
			parameterPOST2.put ("pref_conn_set_wl_macmode", getParameters().getProperty("pref_conn_set_wl_macmode"));
		}
		if(null != getParameters().getProperty("lb_wl_security_type")){
			parameterPOST2.put ("lb_wl_security_type", getParameters().getProperty("lb_wl_security_type"));
		}
		if(null != getParameters().getProperty("pref_conn_set_channel")){
			// The channel is posted as the captured text, for example "6".
			parameterPOST2.put ("pref_conn_set_channel", ""+getParameters().getProperty("pref_conn_set_channel"));
		}
		if(null != getParameters().getProperty("pref_conn_set_wl_dot11_mode")){
			parameterPOST2.put ("pref_conn_set_wl_dot11_mode", getParameters().getProperty("pref_conn_set_wl_dot11_mode"));
		}
		
		final String url = "http://"+ip+formAction;
		final String doc = sendPOSTRequest(url, parameterPOST2, false);

    final String sexpectSSIDBroadcastStatus
    	= (enable) ? "1" : "0";
    final String sSSIDBroadcastStatus
    	= RegExpUtils.extract(".*\"pref_conn_set_is_ssid_broadcast_enabled_watermark\" value=\"([0-1]{1})\".*", doc, 1);

    // Compares the watermark in the response with the expected "1" or "0". A missing watermark
    // yields false, since equals(null) is false.
    return sexpectSSIDBroadcastStatus.equals(sSSIDBroadcastStatus);
  }
  
  /**
   * Takes text values, fills each null from the current box properties, checks and maps each to
   * the integer codes setWifiParameters_impl expects, then applies them. Invalid input clears the
   * result, but the settings are still sent.
   */
  @Override
public boolean setWiFiParameters(
		  final  String newWiFiState,
		  String newWiFiSSID,
          final String newWiFiSSIDbroadcastStatus,
          String newWiFiMode,
          String newWiFiSecuLevel,
          String newWiFiEncryptionMode,
          String newWiFiKey,
          final String newWiFiChannel,
          String newWifiMacAddressesList,
          String newWiFiMacFilterMode
          ) throws BoxException {
	  //newWiFiEncryptionMode NONE / WEP : 64, 128 / WPA : TKIP / AES / AUTO
	  //newWiFiKey WEP 64 bits: 10 hex digits, WEP 128 bits: 26 hex digits / WPA: passphrase
	  
	  boolean newWiFiStateB = false;
	  boolean newWiFiSSIDBroadcastStatusB = false;
	  //	  newWiFiMode 0|1|2 b g b+g
	  int newWiFiModeI = 0;
	  // Integer codes: security NONE=0, WEP=1, WPA=3; encryption NONE/64=0, 128=1, AUTO=5, TKIP=6,
	  // AES=7; mode b=0, g=1, b+g=2; MAC filter OFF=0, PERMIT=1, DENY=2.
	  int newWiFiSecuL = 0;
	  int newWiFiEncrM = 0;
	  int newWiFiKeyL = 0;
	  int newWiFiMACAF = 0;
  
	  boolean everythingOK = true;
	  logger.info("try to set wifi service with parameters:");
	  logger.info("newWiFiState = "+newWiFiState);
	  logger.info("newWiFiSSID = "+newWiFiSSID);
	  logger.info("newWiFiSSIDbroadcastStatus = "+newWiFiSSIDbroadcastStatus);
	  logger.info("newWiFiMode = "+newWiFiMode);
	  logger.info("newWiFiSecuLevel = "+newWiFiSecuLevel);
	  logger.info("newWiFiEncryptionMode = "+newWiFiEncryptionMode);
	  // The key is masked in the log, while every other argument is logged as given.
	  logger.info("newWiFiKey = "+(newWiFiKey == null ? null : "********"));
	  logger.info("newWiFiChannel = "+newWiFiChannel);
	  logger.info("newWifiMacAddressesList = "+newWifiMacAddressesList);
	  logger.info("newWiFiMacFilterMode = "+newWiFiMacFilterMode);
	  
	  //special case if any parameters are set to null retrieve current parameters and use them
	  if(newWiFiState == null)
		  newWiFiStateB = getProperty("wifiState").equals("OK");
	  else if(newWiFiState.equals("OK")) newWiFiStateB = true;
	  else if(newWiFiState.equals("NOK")) newWiFiStateB = false;
	  else
	  {
		  // An unrecognised state keeps newWiFiStateB false. The final setEnabledWifi call in
		  // setWifiParameters_impl then switches wifi off.
		  logger.info("No way to configure WiFi state to "+newWiFiState);
		  logger.info("newWiFiState parameters should be equals to \"OK\" or \"NOK\" but not to :\""+newWiFiState+"\"");
		  everythingOK &=false;
	  }
	  // A null SSID keeps the box's current one.
	  if(newWiFiSSID == null) newWiFiSSID = getProperty("wifiSSID");
	  if(newWiFiSSIDbroadcastStatus == null) newWiFiSSIDBroadcastStatusB = getProperty("wifiSSIDBroadcast").equals("OK");
	  else if(newWiFiSSIDbroadcastStatus.equals("OK")) newWiFiSSIDBroadcastStatusB = true;
	  else if(newWiFiSSIDbroadcastStatus.equals("NOK")) newWiFiSSIDBroadcastStatusB = false;
	  else 
	  {
		  logger.info("No way to configure WiFi SSID broadcast status to "+newWiFiSSIDbroadcastStatus);
		  logger.info("newWiFiSSIDbroadcastStatus parameters should be equals to \"OK\" or \"NOK\" but not to :\""+newWiFiSSIDbroadcastStatus+"\"");
		  everythingOK &=false;
	  }
	  // Only "b", "g" and "b+g" are accepted after trimming. An invalid mode falls back to the
	  // current property and marks the call as failed.
	  if(newWiFiMode == null) newWiFiMode = getProperty("wifiMode");
	  else if (newWiFiMode.trim().equals("b") || newWiFiMode.trim().equals("g") || newWiFiMode.trim().equals("b+g") ) ;
	  else
	  {
		  logger.info("No way to configure WiFi Mode to "+newWiFiMode);
		  logger.info("newWiFiMode parameters should be equals to \"g\"; \"b\" or \"b+g\" but not to :\""+newWiFiMode+"\"");
		  newWiFiMode = getProperty("wifiMode");
		  everythingOK &=false;
	  }
	  // A current mode outside the three known texts leaves the code at 0, the b mode.
	  if(newWiFiMode.trim().equals("b")) newWiFiModeI = 0;
		    	else if(newWiFiMode.trim().equals("g")) newWiFiModeI = 1;
		    	else if(newWiFiMode.trim().equals("b+g")) newWiFiModeI = 2;
	  
	  // An invalid level falls back to the current one and marks failure. The WPA code 3 is posted
	  // as "2" by setWifiParameters_impl.
	  if(newWiFiSecuLevel == null) newWiFiSecuLevel = getProperty("wifiSecuLevel");
	  else if (newWiFiSecuLevel.trim().equals("WEP") || newWiFiSecuLevel.trim().equals("WPA") || newWiFiSecuLevel.trim().equals("NONE") ) ;
	  else
	  {
		  logger.info("No way to configure WiFi secu level to "+newWiFiSecuLevel);
		  logger.info("newWiFiSecuLevel parameters should be equals to \"WEP\"; \"WPA\" or \"NONE\" but not to :\""+newWiFiSecuLevel+"\"");
		  newWiFiSecuLevel = getProperty("wifiSecuLevel");
		  everythingOK &=false;
	  }	  
	  if(newWiFiSecuLevel.trim().equals("WEP")) newWiFiSecuL = 1;
	  		else if(newWiFiSecuLevel.trim().equals("WPA")) newWiFiSecuL = 3;
	  		else if(newWiFiSecuLevel.trim().equals("NONE")) newWiFiSecuL = 0;	
	  
	  // With no mode given, the current WEP-style setting is used if present, otherwise the WPA
	  // one.
	  if(newWiFiEncryptionMode == null) 
		  newWiFiEncryptionMode = (getProperty("wifiEncryptionMode")!= null)?getProperty("wifiEncryptionMode"):getProperty("wifiWPAEncryption");
	  else
	  {
		  // "NONE", "64", "128", "TKIP", "AES", "AUTO"
		  String expectedEncryptionMode = "";
		  // The allowed modes for the chosen level are tested with indexOf on a comma-separated
		  // string. For example, level "WPA" accepts "AES" because it occurs in "TKIP, AES, AUTO".
		  if("NONE".equals(newWiFiSecuLevel)) expectedEncryptionMode = "NONE";
		  else if("WEP".equals(newWiFiSecuLevel)) expectedEncryptionMode = "64, 128";
		  else if("WPA".equals(newWiFiSecuLevel)) expectedEncryptionMode = "TKIP, AES, AUTO";
		  
		  if (expectedEncryptionMode.indexOf(newWiFiEncryptionMode) != -1) ;
		  else
		  {
			  logger.info("No way to configure WiFi secu level to "+newWiFiSecuLevel+" and newWiFiEncryptionMode to "+newWiFiEncryptionMode);
			  logger.info("newWiFiEncryptionMode parameters should be one of "+expectedEncryptionMode+" for newWiFiSecuLevel "+newWiFiSecuLevel);
			  // With level NONE an unexpected mode is replaced by "NONE" without marking failure.
			  // For WEP or WPA it falls back to the current mode and marks failure.
			  if("NONE".equals(newWiFiSecuLevel)) newWiFiEncryptionMode = "NONE";
			  else
			  {	  
				  newWiFiEncryptionMode = (getProperty("wifiEncryptionMode")!= null)?getProperty("wifiEncryptionMode"):getProperty("wifiWPAEncryption");
				  everythingOK &=false;
			  }
		  }
	  }
	  
	  // NONE and 64 share code 0; setWifiParameters_impl tells them apart by the security level.
	  // For example, WEP with 64 gives level 1 and code 0, which posts key type "40".
	  if(newWiFiEncryptionMode.trim().equals("NONE")) newWiFiEncrM = 0;
			    	else if(newWiFiEncryptionMode.trim().equals("128")) newWiFiEncrM = 1;
			    	else if(newWiFiEncryptionMode.trim().equals("64")) newWiFiEncrM = 0;
			    	else if(newWiFiEncryptionMode.trim().equals("TKIP")) newWiFiEncrM = 6;
			    	else if(newWiFiEncryptionMode.trim().equals("AUTO")) newWiFiEncrM = 5;
			    	else if(newWiFiEncryptionMode.trim().equals("AES")) newWiFiEncrM = 7;
	  
	  if(newWiFiKey == null) newWiFiKey = getProperty("wifiKey");
	  int lgthWiFiKey = newWiFiKey.length();
	  // "WEP", "NONE", "WPA"
	  if("WEP".equals(newWiFiSecuLevel) && !((lgthWiFiKey == 10 && "64".equals(newWiFiEncryptionMode) ) || (lgthWiFiKey == 26 && "128".equals(newWiFiEncryptionMode) ))) 
	  {
		  // A WEP key must be 10 characters for 64 or 26 for 128. The length is taken before
		  // setWifiParameters_impl strips spaces, so any spaces count.
		  logger.info("No way to configure WiFi key ("+lgthWiFiKey+" digits) with newWiFiEncryptionMode to "+newWiFiEncryptionMode);
		  everythingOK &=false;
	  }
	  // The channel text is parsed with new Integer. Non-numeric text throws NumberFormatException
	  // out of the method, and no range check is made here.
	  int newWiFiChannelI = 0;
	  if(newWiFiChannel == null)
		  newWiFiChannelI = new Integer(getProperty("wifiChannel")).intValue();
	  else
		  newWiFiChannelI = new Integer(newWiFiChannel).intValue();
	  
	  // DENY maps to 2, but setWifiParameters_impl writes the mac mode field only for 0 and 1, so
	  // DENY leaves that field out of the form.
	  if(newWiFiMacFilterMode == null) newWiFiMacFilterMode = getProperty("wifiMacFilter");
	  if(newWiFiMacFilterMode.equals("PERMIT")) newWiFiMACAF = 1;
	  else if(newWiFiMacFilterMode.equals("OFF")) newWiFiMACAF = 0;
	  else if(newWiFiMacFilterMode.equals("DENY")) newWiFiMACAF = 2;
	  else
	  {
		  logger.info("No way to configure WiFi Mac Filter to "+newWiFiMacFilterMode);
		  logger.info("newWiFiMacFilterMode parameters should be equals to \"PERMIT\" or \"OFF\" but not to :\""+newWiFiMacFilterMode+"\"");
		  everythingOK &=false;
	  }
	  
	  // A null list keeps the box's current MAC list.
	  if(newWifiMacAddressesList == null) newWifiMacAddressesList = getProperty("wifiMacAddressesList");
	  
	  // The non-short-circuit & runs setWifiParameters_impl even when validation failed; the
	  // combined result is still false in that case.
	  return everythingOK & setWifiParameters_impl(newWiFiSSID, newWiFiSecuL, newWiFiKey, newWiFiEncrM, newWiFiChannelI, newWiFiModeI, newWiFiMACAF, newWifiMacAddressesList, newWiFiStateB, newWiFiSSIDBroadcastStatusB);
  }
  
  /**
   * Integer-code entry point: the SSID broadcast flag is not a parameter, so the box's current
   * setting is kept.
   */
  public boolean setWifiParameters(final String newWiFiSSID,
          final int newWiFiSecuLevel,
          final String newWiFiKey,
          final int newWiFiEncryptionMode,
          final int newWiFiChannel,
          final int newWiFiMode,
          final boolean enabledMACAddressFilter,
          final String newWifiMACAddresses,
          final boolean activatesWifi) throws BoxException {
    
	  // "OK".equals(...) treats a missing property as broadcast off.
	  final boolean newWiFiSSIDbroadcastStatus = "OK".equals(getProperty("wifiSSIDBroadcast"));

	    // The filter flag maps true -> 1 and false -> 0 in the code space that
	    // setWifiParameters_impl uses.
	    int newWiFiMACAddressFilter = enabledMACAddressFilter ? 1 : 0;
	    return setWifiParameters_impl( newWiFiSSID,  newWiFiSecuLevel,  newWiFiKey,  newWiFiEncryptionMode,  newWiFiChannel,  newWiFiMode,  newWiFiMACAddressFilter,  newWifiMACAddresses,  activatesWifi,  newWiFiSSIDbroadcastStatus);
  }

  /**
   * Posts the main wireless form, then the WEP or WPA sub-form for the chosen level, then rewrites
   * the MAC list and sets the on/off state. Each step is checked against the page it returns.
   */
  protected boolean setWifiParameters_impl(final String newWiFiSSID,
          final int newWiFiSecuLevel,
          final String newWiFiKey,
          final int newWiFiEncryptionMode,
          final int newWiFiChannel,
          final int newWiFiMode,
          final int newWiFiMACAddressFilter,
          final String newWifiMACAddresses,
          final boolean activatesWifi,
          final boolean newWiFiSSIDBroadcastStatusB) throws BoxException {

	  boolean everythingOK = true;

// Refreshing the wireless page first provides the f_action and ids used by the main form below.
gotoWifiConfigPage();
  String ip=getActualProperty("IP");

  // get the service configuration form
  String SPIDx9 = parameters.getProperty("f_action");
// The main apply form carries the SSID, broadcast flag, MAC mode, security type, channel and
// 802.11 mode in a single post.
Map parameterPOST2 = new HashMap();
  parameterPOST2.put ("mimic_button_field", "submit_button_apply: ..");
  parameterPOST2.put ("button_value", "lb_topbar_basic_wireless");
  parameterPOST2.put ("active_page", parameters.getProperty("active_page"));
  parameterPOST2.put ("prev_page", parameters.getProperty("prev_page"));
  parameterPOST2.put ("nav_stack_0", parameters.getProperty("nav_stack_0"));
  parameterPOST2.put ("session_id", parameters.getProperty("session_id"));
  parameterPOST2.put ("transaction_id", parameters.getProperty("transaction_id"));

  // set the parameter value
  // SSID
  parameterPOST2.put ("pref_conn_set_ssid", newWiFiSSID);
//SSIDBroadcast
  	if(newWiFiSSIDBroadcastStatusB){
  		// Checkbox and watermark are sent with the same value, as in setEnabledWifiSSIDBroadcast.
  		parameterPOST2.put ("pref_conn_set_is_ssid_broadcast_enabled", "1");
  		parameterPOST2.put ("pref_conn_set_is_ssid_broadcast_enabled_watermark", "1");
  	}else{
  		parameterPOST2.put ("pref_conn_set_is_ssid_broadcast_enabled", "0");
  		parameterPOST2.put ("pref_conn_set_is_ssid_broadcast_enabled_watermark", "0");
  	}
  // setting MAC Filtering mode (0 – disable, 1 – enable)
   if(newWiFiMACAddressFilter == 0)
	   parameterPOST2.put ("pref_conn_set_wl_macmode", "1"); 
   else if(newWiFiMACAddressFilter == 1)
	   parameterPOST2.put ("pref_conn_set_wl_macmode", "2");
  
  // 0 - none ; 1 - WEP ; 2 - WPA
  String s_secu_level = "2";
  // Levels 2 and 3 and any other value all post "2". Only 0 and 1 post their own digits.
  if(newWiFiSecuLevel == 0) s_secu_level = "0";
  else if(newWiFiSecuLevel == 1) s_secu_level = "1";
  else if(newWiFiSecuLevel == 2) s_secu_level = "2";
  else if(newWiFiSecuLevel == 3) s_secu_level = "2";
	   parameterPOST2.put ("lb_wl_security_type", s_secu_level);
   
  // Channel Number
  parameterPOST2.put ("pref_conn_set_channel", ""+newWiFiChannel);

  // 802.11 mode: b+g -> 1, g -> 2, b -> 3
  String s_newWiFiMode = "1";
  // Any mode code outside 0 to 2 posts "1", the same value as b+g.
  if(newWiFiMode == 2) s_newWiFiMode = "1";
  else if(newWiFiMode == 1) s_newWiFiMode = "2";
  else if(newWiFiMode == 0) s_newWiFiMode = "3";
  parameterPOST2.put("pref_conn_set_wl_dot11_mode", s_newWiFiMode);

  String url = "http://"+ip+SPIDx9;
  String doc2 = sendPOSTRequest(url, parameterPOST2, false);
  
  // The main form counts as applied only when the response contains the new SSID text.
  everythingOK &= (everythingOK && doc2 != null && doc2.indexOf(newWiFiSSID) > -1 );
  
  //	 security level 0 -> none ; 1 -> WEP ; otherwise WPA
	   if(newWiFiSecuLevel == 0 )
	          {
	          // no security: nothing more to send
	          }
	          else if(newWiFiSecuLevel == 1 )
	          {
	              // go to wep config menu, send session id
	        	  String SPID25 = parameters.getProperty("f_action");
	        	  // WEP takes two more posts: the first opens the WEP page. Its response is
	        	  // captured, so the second post uses the ids it returned.
	        	  Map parameterPOST25 = new HashMap();
	        	   parameterPOST25.put ("session_id", parameters.getProperty("session_id"));
	              parameterPOST25.put ("transaction_id", parameters.getProperty("transaction_id"));
	              parameterPOST25.put ("mimic_button_field", "submit_button_wep_config: ..");
	              parameterPOST25.put ("button_value", "lb_topbar_basic_wireless");
	              parameterPOST25.put ("active_page", parameters.getProperty("active_page"));
	              parameterPOST25.put ("prev_page", parameters.getProperty("prev_page"));

	          url = "http://"+ip+SPID25;
	          String doc25 = sendPOSTRequest(url, parameterPOST25, false);

	          // remove the spaces from the wep key
	          String sp_format= newWiFiKey.trim();
	          // Spaces inside the key are removed, for example "AB CD EF" becomes "ABCDEF". Runs
	          // of spaces split into empty pieces, which add nothing.
	          if (sp_format.indexOf(' ')>0) {
	        	  String 
	        	  	tab_sp_format[] = sp_format.split(" ");
	              StringBuilder test = new StringBuilder();
	              test.append("");
	              for (int i2=0;i2<tab_sp_format.length;i2++) {
	                  test.append(tab_sp_format[i2]);
	              }
	              sp_format = test.toString();
	          }
	          // go to menu wep cong
	          String prev_pageS = parameters.getProperty("prev_page");
	          String SPID29 = parameters.getProperty("f_action");
	          Map parameterPOST29 = new HashMap();
	           parameterPOST29.put ("session_id", parameters.getProperty("session_id"));
	          parameterPOST29.put ("transaction_id", parameters.getProperty("transaction_id"));
	          parameterPOST29.put ("mimic_button_field", "submit_button_apply: ..");
	          parameterPOST29.put ("button_value", "lb_topbar_basic_wireless");
	          parameterPOST29.put ("active_page", parameters.getProperty("active_page"));
	          parameterPOST29.put ("prev_page", parameters.getProperty("prev_page"));
	          // prev_pageS is read after the WEP page was captured. The nav_<prev_page>_ fields
	          // replay the click that opened that page.
	          parameterPOST29.put ("nav_" + prev_pageS + "_button_value", "lb_topbar_basic_wireless");
	          parameterPOST29.put ("nav_" + prev_pageS + "_mimic_button_field", "submit_button_wep_config: ..");
	          
	          // 64 - use 40bit; 128 - use 104
	          String s_lb_wl_wep_key_type = "104";
	          // Encryption code 1 (128) posts key type "104", code 0 posts "40", and any other
	          // code posts "104".
	          if(newWiFiEncryptionMode == 1) s_lb_wl_wep_key_type = "104";
	          else if(newWiFiEncryptionMode == 0) s_lb_wl_wep_key_type = "40";
	          parameterPOST29.put("lb_wl_wep_key_type",s_lb_wl_wep_key_type);
	          parameterPOST29.put("lb_wl_wep_key", sp_format);

	          url = "http://"+ip+SPID29;
	          String doc29 = sendPOSTRequest(url, parameterPOST29, false);
	          // The WEP step counts only when the response echoes the space-free key.
	          everythingOK = everythingOK && (doc29 != null && doc29.indexOf(sp_format)>-1);
	          
	          }
	          else
	          {
	              // go to wpa config menu, send session id
	        	  String SPID32 = parameters.getProperty("f_action");
	        	  // WPA also takes two posts: the first opens the WPA page, whose captured ids
	        	  // feed the passphrase form.
	        	  Map parameterPOST32 = new HashMap();
	              parameterPOST32.put ("session_id", parameters.getProperty("session_id"));
	              parameterPOST32.put ("transaction_id", parameters.getProperty("transaction_id"));
	              parameterPOST32.put ("mimic_button_field", "submit_button_wpa_config: ..");
	              parameterPOST32.put ("button_value", "lb_topbar_basic_wireless");
	              parameterPOST32.put ("active_page", parameters.getProperty("active_page"));
	              parameterPOST32.put ("prev_page", parameters.getProperty("prev_page"));

	          url = "http://"+ip+SPID32;
	          String doc32 = sendPOSTRequest(url, parameterPOST32, false);	         
	          // send wpa passphrase
	          String SPID33 = parameters.getProperty("f_action");
	            Map parameterPOST33 = new HashMap();
	            parameterPOST33.put ("session_id", parameters.getProperty("session_id"));
	            parameterPOST33.put ("transaction_id", parameters.getProperty("transaction_id"));
	            parameterPOST33.put ("mimic_button_field", "submit_button_apply: ..");
	            parameterPOST33.put ("button_value", "lb_topbar_basic_wireless");
	            parameterPOST33.put ("active_page", parameters.getProperty("active_page"));
	            parameterPOST33.put ("prev_page", parameters.getProperty("prev_page"));
	            
	            // Unlike the WEP key, the passphrase is posted exactly as given, spaces included.
	            parameterPOST33.put ("lb_wl_wpa_passphrase", newWiFiKey);
	            
	            // send encryption mode: AUTO -> 0, TKIP -> 1, AES -> 2
	            String s_lb_wl_wpa_encryption ="0";
	            // Maps AUTO 5 to "0", TKIP 6 to "1" and AES 7 to "2". Any other code, including 0
	            // or 1, posts "0".
	            if(newWiFiEncryptionMode == 5)  s_lb_wl_wpa_encryption ="0";
	            else if(newWiFiEncryptionMode == 6)  s_lb_wl_wpa_encryption ="1";
	            else if(newWiFiEncryptionMode == 7)  s_lb_wl_wpa_encryption ="2";
	            parameterPOST33.put("lb_wl_wpa_encryption", s_lb_wl_wpa_encryption);

	        url = "http://"+ip+SPID33;
	        String doc33 = sendPOSTRequest(url, parameterPOST33, false);
	        // The WPA step counts only when the response contains the passphrase.
	        everythingOK=everythingOK && (doc33 != null && doc33.indexOf(newWiFiKey)>-1);
	          
	          }
	  
  // The && chain short-circuits: once an earlier step has failed, the MAC list and the final
  // on/off state are not touched. Every address in the current list is removed before the new list
  // is added.
  everythingOK = everythingOK && removeMacAddresses(getProperty("wifiMacAddressesList")) && addMacAddresses(newWifiMACAddresses);
  
  // The on/off state is set last. setEnabledWifi opens the wireless page again itself, so it does
  // not depend on the pages left by the steps above.
  everythingOK = everythingOK && setEnabledWifi(activatesWifi);
  
  return everythingOK;
  }

  /**
   * null and "None" mean an empty list and succeed at once. The list is split on commas followed
   * by an optional space; for example "AA:..:01, BB:..:02" removes two addresses.
   */
  protected boolean removeMacAddresses(final String macAddresses) throws BoxException {
    boolean everythingOK = true;
    if(  macAddresses == null
    || "None".equals(macAddresses))
      return everythingOK;
    
    String[] alMacAddrs = macAddresses.split(", ?");
    
    for (int i = 0; i < alMacAddrs.length; i++) {
      // The non-short-circuit &= keeps trying every address after a failure and reports the
      // combined result.
      everythingOK&=removeMACAddress(alMacAddrs[i].trim());
    }
    
    return everythingOK;
  }

/**
 * Splits on bare commas and trims each piece, so "A, B" also yields two addresses. null and "None"
 * succeed without any request.
 */
private boolean addMacAddresses(final String macAddresses) throws BoxException {
  boolean everythingOK = true;
  if (macAddresses == null || "None".equals(macAddresses))
    return everythingOK;
  String[] alMacAddrs = macAddresses.split(",");

  for (int i = 0; i < alMacAddrs.length; i++) {
    // Every address is attempted even after a failure, and the result is the AND of all attempts.
    everythingOK&=addMACAddress(alMacAddrs[i].trim());
  }
  
  return everythingOK;
}

  /**
   * Opens the DHCP page from whichever page is current, then presses start or stop. Success is
   * judged by the French success message in the response.
   */
  @Override
public boolean setEnabledDHCPServer(final boolean enable) throws BoxException {
    int lastResult = 0;
    final String ip = getActualProperty("IP");

    // go to lan setup page
    final String formActionSendPost = getParameters().getProperty("f_action");
    final Map parameterPOST2 = new HashMap();
    parameterPOST2.put ("mimic_button_field", "sidebar: lb_topbar_basic_lan_setup_dhcp..");
    parameterPOST2.put ("active_page", getParameters().getProperty("active_page"));
    parameterPOST2.put ("prev_page", getParameters().getProperty("prev_page"));
    parameterPOST2.put ("session_id", getParameters().getProperty("session_id"));
    parameterPOST2.put ("transaction_id", getParameters().getProperty("transaction_id"));
    
    String url = "http://"+ip+formActionSendPost;
    String doc2 = sendPOSTRequest(url, parameterPOST2, false);

    try {
      // Pauses through waitABit with an argument of 1. An interruption during the wait ends the
      // method with false.
      waitABit(1, false);
    } catch (InterruptedException e) {
      return false;
    }

    if (enable) { // le serveur dhcp est stopp, il faut le relancer
    	final String SPIDx9 = getParameters().getProperty("f_action");
    	// This local map shadows the inherited parameters field inside the branch. That is why the
    	// captured values are read through getParameters() here.
    	final Map parameters = new HashMap();
      parameters.put("active_page", getParameters().getProperty("active_page"));
      parameters.put("prev_page", getParameters().getProperty("prev_page"));
      parameters.put("button_value","lb_topbar_basic_lan_setup_dhcp");
      parameters.put("mimic_button_field", "submit_button_start: ..");
      parameters.put("session_id", getParameters().getProperty( "session_id"));
      parameters.put("transaction_id", getParameters().getProperty( "transaction_id"));
    
      url = "http://"+ip+SPIDx9;
      doc2 = sendPOSTRequest(url, parameters, false);
      
      // lastResult is 1 only when the response contains "réalisée avec succès", written with
      // Unicode escapes.
      lastResult = (doc2 == null) ? 0 : (doc2.indexOf("r\u00e9alis\u00e9e avec succ\u00e8s") > -1) ? 1 : 0;
      
    }
    else // dhcp actif, il faut le stopper
    {
    	final String SPIDx9 = getParameters().getProperty("f_action");
    	final Map parameters = new HashMap();
      parameters.put("active_page", getParameters().getProperty("active_page"));
      parameters.put("prev_page", getParameters().getProperty("prev_page"));
      parameters.put("button_value","lb_topbar_basic_lan_setup_dhcp");
      parameters.put("mimic_button_field", "submit_button_stop: ..");
      parameters.put("session_id", getParameters().getProperty( "session_id"));
      parameters.put("transaction_id", getParameters().getProperty( "transaction_id"));
    
      url = "http://"+ip+SPIDx9;
      doc2 = sendPOSTRequest(url, parameters, false);
      
      lastResult = (doc2 == null) ? 0 : (doc2.indexOf("r\u00e9alis\u00e9e avec succ\u00e8s") > -1) ? 1 : 0;
    }

    try {
      waitABit(1, false);
    } catch (InterruptedException e) {
      return false;
    }
    // Success reflects the start or stop response only; the page from the second pause is not
    // checked.
    return (lastResult == 1) ? true : false;
  }


  /**
   * Supports mode 0 (off, posted as "1") and mode 1 (permit, posted as "2"). Any other mode,
   * including 2, returns false before anything is posted. The rest of the wireless form is copied
   * from the captured values.
   */
  @Override
public boolean setEnabledWifiMACFilter(final int mode) throws BoxException {
    // 0 - none ; 1 - PERMIT ; 2 - DENY (not supported)
    gotoWifiConfigPage();
  
    String ip=getActualProperty("IP");
    String SPIDx9 = getParameters().getProperty("f_action");
Map parameterPOST2 = new HashMap();
  parameterPOST2.put ("mimic_button_field", "submit_button_apply: ..");
  parameterPOST2.put ("button_value", "lb_topbar_basic_wireless");
  parameterPOST2.put ("active_page", getParameters().getProperty("active_page"));
  parameterPOST2.put ("nav_stack_0", getParameters().getProperty("nav_stack_0"));
  parameterPOST2.put ("prev_page", getParameters().getProperty("prev_page"));
  parameterPOST2.put ("session_id", getParameters().getProperty("session_id"));
  parameterPOST2.put ("transaction_id", getParameters().getProperty("transaction_id"));
  
  // The broadcast checkbox is posted with the captured watermark value, because the box expects
  // both fields together.
  if (null != getParameters().getProperty("pref_conn_set_is_ssid_broadcast_enabled_watermark"))
	parameterPOST2.put ("pref_conn_set_is_ssid_broadcast_enabled", getParameters().getProperty("pref_conn_set_is_ssid_broadcast_enabled_watermark"));
  if (null != getParameters().getProperty("pref_conn_set_is_ssid_broadcast_enabled_watermark"))
  	parameterPOST2.put ("pref_conn_set_is_ssid_broadcast_enabled_watermark", getParameters().getProperty("pref_conn_set_is_ssid_broadcast_enabled_watermark"));
  if (null != getParameters().getProperty("pref_conn_set_ssid"))
  	parameterPOST2.put ("pref_conn_set_ssid", getParameters().getProperty("pref_conn_set_ssid"));
  // setting MAC Filtering mode (0 – disable, 1 – enable)
  if(mode == 0)    
	   parameterPOST2.put ("pref_conn_set_wl_macmode", "1"); 
  else if(mode == 1)
	   parameterPOST2.put ("pref_conn_set_wl_macmode", "2");
  else
    return false;
  // Security type, channel and 802.11 mode are copied only when they were found on the wireless
  // page.
  if (null != getParameters().getProperty("lb_wl_security_type"))
	  parameterPOST2.put ("lb_wl_security_type", getParameters().getProperty("lb_wl_security_type"));
    if (null != getParameters().getProperty("pref_conn_set_channel"))
  	  parameterPOST2.put ("pref_conn_set_channel", ""+getParameters().getProperty("pref_conn_set_channel"));
    if (null != getParameters().getProperty("pref_conn_set_wl_dot11_mode"))
  	  parameterPOST2.put ("pref_conn_set_wl_dot11_mode", getParameters().getProperty("pref_conn_set_wl_dot11_mode"));

  String url = "http://" + ip + SPIDx9;
  String doc2 = sendPOSTRequest(url, parameterPOST2, false);
  
  // Checks the result by reading wifiMacFilter from the box: mode 1 expects "PERMIT" and mode 0
  // expects "OFF", ignoring case.
  final String sactiv = updateProperty("wifiMacFilter");
  boolean isFilteringCorrect = false;
  if(mode == 1)
	  isFilteringCorrect = "PERMIT".equalsIgnoreCase(sactiv);
  else if(mode == 2)
	  isFilteringCorrect = "DENY".equalsIgnoreCase(sactiv);
  else
	  isFilteringCorrect = "OFF".equalsIgnoreCase(sactiv);
  
  return isFilteringCorrect;
  }

  /**
   * Opens the TV service page from the sidebar, then activates it in two posts or deactivates it
   * in one. Success is judged by the French status word in the final response.
   */
  @Override
  public boolean setEnabledTV(final boolean enable) throws BoxException {
    // TVService is read from the box again before the menu is opened.
    final String stv = updateProperty("TVService");
    
    //TVService=NOK -> off
    //TVService=OK -> on
    if( stv != null
    && ( !enable|| !stv.equals("OK") )
    && !enable
    && stv.equals("NOK") )
      
      ;
        
        String ip = getActualProperty("IP");

        // go to the tv menu
        String SPIDx9 = getParameters().getProperty("f_action");
        Map parameterPOST2 = new HashMap();
        parameterPOST2.put ("mimic_button_field", "sidebar: lb_sidebar_svcs_tv_by_adsl..");
        parameterPOST2.put ("button_value", "");
        parameterPOST2.put ("active_page", getParameters().getProperty("active_page"));
        parameterPOST2.put ("prev_page", getParameters().getProperty("prev_page"));
        parameterPOST2.put ("session_id", getParameters().getProperty("session_id"));
        parameterPOST2.put ("transaction_id", getParameters().getProperty("transaction_id"));

        String url = "http://"+ip+SPIDx9;
        // The response is captured, so the activate and deactivate forms below start from the ids
        // of the TV page.
        String doc2 = sendPOSTRequest(url, parameterPOST2, false);
        String s_newTVStatus=null;
        int b_newTVStatus =0;
        
        if (enable) {
            
            // prev_page and nav_stack_0 are saved before the activate post replaces them. The
            // confirmation needs the page the activate click came from.
            String prev_page = getParameters().getProperty("prev_page");
            String nav_stack_0 = getParameters().getProperty("nav_stack_0");
            String SPIDx9_2 = getParameters().getProperty("f_action");
            Map parameterPOST2_2 = new HashMap();
           parameterPOST2_2.put ("mimic_button_field", "submit_button_activate: ..");
           parameterPOST2_2.put ("button_value", "lb_sidebar_svcs_tv_by_adsl");
           parameterPOST2_2.put ("active_page", getParameters().getProperty("active_page"));
           parameterPOST2_2.put ("prev_page", getParameters().getProperty("prev_page"));
           parameterPOST2_2.put ("nav_stack_0", getParameters().getProperty("nav_stack_0"));
           parameterPOST2_2.put ("nav_" + nav_stack_0 + "_button_value", "lb_sidebar_svcs_tv_by_adsl");
           parameterPOST2_2.put ("session_id", getParameters().getProperty("session_id"));
           parameterPOST2_2.put ("transaction_id", getParameters().getProperty("transaction_id"));
            
         url = "http://"+ip+SPIDx9_2;
         doc2 = sendPOSTRequest(url, parameterPOST2_2, false);
            
            // The confirmation mixes two states: topbarLink1 is the page before activation, and
            // nav_stack_0 and prev_page are reread from the activate response.
            String topbarLink1 = prev_page;
            nav_stack_0 = getParameters().getProperty("nav_stack_0");
            prev_page = getParameters().getProperty("prev_page");
            String SPIDx9_3 = getParameters().getProperty("f_action");
            Map parameterPOST2_3 = new HashMap();
             // confirm_mimic_button_field replays the activate click while mimic_button_field
             // submits the confirmation. The nav_<stack>_ fields carry the earlier page with
             // old_transaction_id.
             parameterPOST2_3.put ("confirm_mimic_button_field", "submit_button_activate: ..");
             parameterPOST2_3.put ("mimic_button_field", "submit_button_submit: ..");
             parameterPOST2_3.put ("button_value", "lb_sidebar_svcs_tv_by_adsl");
             parameterPOST2_3.put ("active_page", getParameters().getProperty("active_page"));
             parameterPOST2_3.put ("prev_page", getParameters().getProperty("prev_page"));
             parameterPOST2_3.put ("nav_stack_0", nav_stack_0);
             parameterPOST2_3.put ("nav_stack_1", getParameters().getProperty("nav_stack_1"));
             parameterPOST2_3.put ("nav_" + nav_stack_0 + "_active_page", prev_page);
             parameterPOST2_3.put ("nav_" + nav_stack_0 + "_prev_page", topbarLink1);
             parameterPOST2_3.put ("nav_" + nav_stack_0 + "_button_value", "lb_sidebar_svcs_tv_by_adsl");
             parameterPOST2_3.put ("nav_" + nav_stack_0 + "_mimic_button_field", "submit_button_activate: ..");
             parameterPOST2_3.put ("nav_" + nav_stack_0 + "_mimic_button_field", "submit_button_activate: ..");           
             parameterPOST2_3.put ("nav_" + nav_stack_0 + "_transaction_id", getParameters().getProperty("old_transaction_id"));
             parameterPOST2_3.put ("session_id", getParameters().getProperty("session_id"));
             parameterPOST2_3.put ("transaction_id", getParameters().getProperty("transaction_id"));
             
        url = "http://"+ip+SPIDx9_3;
        doc2 = sendPOSTRequest(url, parameterPOST2_3, false);
            
         // indexOf is case-sensitive, so "Désactivée" does not contain "Activée", which has a
         // capital A. Only an activated status passes.
         b_newTVStatus = (doc2 != null)? ((doc2.indexOf("Activ\u00e9e")>-1)? 1 : 0) : 0;
        }
        else
        {
            String nav_stack_0 = getParameters().getProperty("nav_stack_0");
            String SPIDx9_2 = getParameters().getProperty("f_action");
            Map parameterPOST2_2 = new HashMap();
           parameterPOST2_2.put ("mimic_button_field", "submit_button_deactivate: ..");
           parameterPOST2_2.put ("button_value", "lb_sidebar_svcs_tv_by_adsl");
           parameterPOST2_2.put ("active_page", getParameters().getProperty("active_page"));
           parameterPOST2_2.put ("prev_page", getParameters().getProperty("prev_page"));
           parameterPOST2_2.put ("nav_stack_0", nav_stack_0);
           parameterPOST2_2.put ("nav_" + nav_stack_0 + "_button_value", "lb_sidebar_svcs_tv_by_adsl");
           parameterPOST2_2.put ("session_id", getParameters().getProperty("session_id"));
           parameterPOST2_2.put ("transaction_id", getParameters().getProperty("transaction_id"));
            
         url = "http://"+ip+SPIDx9_2;
         doc2 = sendPOSTRequest(url, parameterPOST2_2, false);
           
        // Deactivation takes a single post and succeeds when the response contains "Désactivée".
        b_newTVStatus = (doc2 != null)? ((doc2.indexOf("D\u00e9sactiv\u00e9e")>-1)? 1 : 0) : 0;
        }
        return (b_newTVStatus == 1);
  }

  /**
   * Works like setEnabledTV, but the page and navigation ids in these forms are literal values
   * rather than captured ones. Only session_id, transaction_id, old_transaction_id and f_action
   * come from the store.
   */
  @Override
  public boolean setEnabledVisio(final boolean enable) throws BoxException {
    // VisioService is read from the box again before the menu is opened.
    final String svisio = updateProperty("VisioService");

    //VisioService=NOK -> off
    //VisioService=OK -> on
    if((svisio != null)
       && ( !enable|| !svisio.equals("OK") )
       && ( !enable )
       && (svisio.equals("NOK") )
       )
        
    ;

        String  ip = getActualProperty("IP");

        // go to the visio menu
        String  SPIDx9 = getParameters().getProperty("f_action");
        Map parameterPOST2 = new HashMap();
        parameterPOST2.put ("mimic_button_field", "sidebar: lb_sidebar_svcs_video_by_adsl..");
        parameterPOST2.put ("button_value", "");
        parameterPOST2.put ("active_page", "9038");
        parameterPOST2.put ("prev_page", "9081");
        parameterPOST2.put ("session_id", getParameters().getProperty("session_id"));
        parameterPOST2.put ("transaction_id", getParameters().getProperty("transaction_id"));

        String url = "http://"+ip+SPIDx9;
        // Opens the video service page. The response supplies the f_action and transaction id used
        // by the next post.
        String doc2 = sendPOSTRequest(url, parameterPOST2, false);

        String  s_newVisioStatus = null;
        int b_newVisioStatus = 0;

        if (enable) {

            String SPIDx9_2 = getParameters().getProperty("f_action");
    Map parameterPOST2_2 = new HashMap();
       parameterPOST2_2.put ("mimic_button_field", "submit_button_activate: ..");
       parameterPOST2_2.put ("button_value", "9052");
       parameterPOST2_2.put ("active_page", "9052");
       parameterPOST2_2.put ("prev_page", "9038");
       parameterPOST2_2.put ("nav_stack_0", "9038");
       parameterPOST2_2.put ("nav_9038_button_value", "");
       parameterPOST2_2.put ("session_id", getParameters().getProperty("session_id"));
       parameterPOST2_2.put ("transaction_id", getParameters().getProperty("transaction_id"));

   url = "http://"+ip+SPIDx9_2;
   doc2 = sendPOSTRequest(url, parameterPOST2_2, false);

            // The confirmation describes a three-level navigation stack with literal ids.
            // nav_9052_transaction_id carries the transaction id from before the activate
            // response.
            String SPIDx9_3 = getParameters().getProperty("f_action");
            Map parameterPOST2_3 = new HashMap();
             parameterPOST2_3.put ("confirm_mimic_button_field", "submit_button_activate: ..");
             parameterPOST2_3.put ("mimic_button_field", "submit_button_submit: ..");
             parameterPOST2_3.put ("button_value", "9052");
             parameterPOST2_3.put ("active_page", "801");
             parameterPOST2_3.put ("prev_page", "9052");
             parameterPOST2_3.put ("nav_stack_0", "9038");
             parameterPOST2_3.put ("nav_stack_1", "9052");
             parameterPOST2_3.put ("nav_stack_2", "801");
             parameterPOST2_3.put ("nav_9038_active_page", "9038");
             parameterPOST2_3.put ("nav_9038_prev_page", "9081");
             parameterPOST2_3.put ("nav_9038_button_value", "9052");
             parameterPOST2_3.put ("nav_9038_mimic_button_field", "sidebar: lb_sidebar_svcs_video_by_adsl..");
             parameterPOST2_3.put ("nav_9052_active_page", "9052");
             parameterPOST2_3.put ("nav_9052_prev_page", "9038");
             parameterPOST2_3.put ("nav_9052_button_value", "9052");
             parameterPOST2_3.put ("nav_9052_mimic_button_field", "submit_button_activate: ..");
             parameterPOST2_3.put ("nav_9052_transaction_id", getParameters().getProperty("old_transaction_id"));
             parameterPOST2_3.put ("nav_801_button_value", "9052");
             parameterPOST2_3.put ("session_id", getParameters().getProperty("session_id"));
             parameterPOST2_3.put ("transaction_id", getParameters().getProperty("transaction_id"));

        url = "http://"+ip+SPIDx9_3;
        doc2 = sendPOSTRequest(url, parameterPOST2_3, false);

            // Success is the case-sensitive presence of "Activée"; "Désactivée" does not match it.
            b_newVisioStatus = (doc2 != null)? ((doc2.indexOf("Activ\u00e9e")>-1)? 1 : 0) : 0;
        }
        else
        {
            String SPIDx9_2 = getParameters().getProperty("f_action");
            Map parameterPOST2_2 = new HashMap();
           parameterPOST2_2.put ("mimic_button_field", "submit_button_deactivate: ..");
           parameterPOST2_2.put ("button_value", "9052");
           parameterPOST2_2.put ("active_page", "9052");
           parameterPOST2_2.put ("prev_page", "9038");
           parameterPOST2_2.put ("nav_stack_0", "9038");
           parameterPOST2_2.put ("nav_9038_button_value", "lb_sidebar_svcs_welcome");
           parameterPOST2_2.put ("session_id", getParameters().getProperty("session_id"));
           parameterPOST2_2.put ("transaction_id", getParameters().getProperty("transaction_id"));

         url = "http://"+ip+SPIDx9_2;
         doc2 = sendPOSTRequest(url, parameterPOST2_2, false);

         // Deactivation succeeds when the response contains "Désactivée".
         b_newVisioStatus = (doc2 != null)? ((doc2.indexOf("D\u00e9sactiv\u00e9e")>-1)? 1 : 0) : 0;
        }
        return (b_newVisioStatus == 1);
  }

  /**
   * Go to reset reboot page
   * @throws BoxException
   */
  private String gotoResetRebootPage() throws BoxException {
      // Presses the erase/reboot sidebar link. The overridden sendPOSTRequest captures the page
      // ids from the response, so callers read f_action and the page ids from the store
      // afterwards. No transaction_id is sent with this post.
      final String SPIDx9 = parameters.getProperty("f_action");
      final Map  parametersSend = new HashMap();
      parametersSend.put("mimic_button_field", "sidebar: lb_topbar_basic_erase_reboot..");
      parametersSend.put("active_page", parameters.getProperty( "active_page"));
      parametersSend.put("session_id", parameters.getProperty( "session_id"));

      final String url = "http://"+getActualProperty("IP")+SPIDx9;
      return sendPOSTRequest(url, parametersSend, false);
      
  }
  
  /**
   * Presses the erase button twice, each time with ids captured from the previous response, then
   * disconnects. Success is the second response matching the "ResetOKPattern" property.
   */
  @Override
public boolean reset() throws BoxException {
    String url=null;

    String formAction;

    String ip = getActualProperty("IP");
    String sresetpage = null;
    String sbut_erase = null;
        
    // The success pattern comes from the box's property set, not from the generic class
    // properties.
    sresetpage = getProperty("ResetOKPattern");  

    gotoResetRebootPage();

    formAction = parameters.getProperty("f_action");    
    Map parameters2 = new HashMap();
    parameters2.put("mimic_button_field", "submit_button_erase: ..");
    parameters2.put("active_page", parameters.getProperty("active_page"));
    parameters2.put("prev_page", parameters.getProperty("prev_page"));
    parameters2.put("session_id", parameters.getProperty("session_id"));
    parameters2.put("transaction_id", parameters.getProperty("transaction_id"));
    
    url = "http://"+ip+formAction;
    String doc2 = sendPOSTRequest(url, parameters2, false);
        
    formAction = parameters.getProperty("f_action");
    // The second post repeats the same button name, built from the ids captured from the first
    // erase response.
    parameters2 = new HashMap();
    parameters2.put("mimic_button_field", "submit_button_erase: ..");
    parameters2.put("active_page", parameters.getProperty("active_page"));
    parameters2.put("prev_page", parameters.getProperty("prev_page"));
    parameters2.put("session_id", parameters.getProperty("session_id"));
    parameters2.put("transaction_id", parameters.getProperty("transaction_id"));
   
    url = "http://"+ip+ formAction;
    doc2 = sendPOSTRequest(url, parameters2, false);
    
    // The session is closed before the check, and the check uses only the response already held.
    disconnect();
    
    return (doc2 != null) && RegExpUtils.matches(sresetpage,doc2);
  }

  /**
   * Delegates to the LiveBox implementation.
   */
  @Override
public boolean upgradeFirmware() throws BoxException {
    return super.upgradeFirmware();
  }

  @Override
public boolean setInternetAccount(final String newInternetLogin, final String newInternetPassword)
  throws BoxException {
    // Delegates to the base helper.
    return super._setInternetAccount(newInternetLogin, newInternetPassword);
  }

  /**
   * Opens the internet access page, then presses connect or disconnect. The result is read from
   * the status span after the French label "actuellement:".
   */
  @Override
public boolean setEnabledInternet(final boolean enable) throws BoxException {

    String sisp = getProperty("Username");
    String sisppwd = getProperty("Password");

    // A missing Username property ends the call with false before any request is made.
    if (sisp==null) return false;

    boolean ok=false;
    String ip = getActualProperty("IP");

    String doc2 = null;
    String doc=null;

    final String SPIDx9 = getParameters().getProperty("f_action");
    Map parameterPOST2 = new HashMap();
    parameterPOST2.put ("mimic_button_field", "sidebar: lb_sidebar_svcs_internet_access..");
    parameterPOST2.put ("button_value", "");
    parameterPOST2.put ("active_page", getParameters().getProperty("active_page"));
    parameterPOST2.put ("prev_page", getParameters().getProperty("prev_page"));
    parameterPOST2.put ("session_id", getParameters().getProperty("session_id"));
    parameterPOST2.put ("transaction_id", getParameters().getProperty("transaction_id"));
  
   String url = "http://"+ip+SPIDx9;
   doc2 = sendPOSTRequest(url, parameterPOST2, false);

    // need to activate or desactivate the service

        if (enable) {

            String SPIDx9_2 = getParameters().getProperty("f_action");
            Map parameterPOST2_2 = new HashMap();
            // button_value is a literal here, while the page ids come from the internet access
            // page just captured.
            parameterPOST2_2.put ("mimic_button_field", "submit_button_conn_connect: ..");
            parameterPOST2_2.put ("button_value", "9048");
            parameterPOST2_2.put ("active_page", getParameters().getProperty("active_page"));
            parameterPOST2_2.put ("prev_page", getParameters().getProperty("prev_page"));
            parameterPOST2_2.put ("session_id", getParameters().getProperty("session_id"));
            parameterPOST2_2.put ("transaction_id", getParameters().getProperty("transaction_id"));

            String url_2 = "http://"+ip+SPIDx9_2;
            String doc2_2 = sendPOSTRequest(url_2, parameterPOST2_2, false);
            doc=doc2_2;

        String pstatus = RegExpUtils.extract(".*actuellement:</TD><TD align=LEFT valign=MIDDLE width=\"50%\"><SPAN class=\"service_status\">(.*?)</SPAN>.*", doc, 1);

            // Connecting succeeds when the status text lacks "déconnecté"; "connecté" gives true
            // and "déconnecté" gives false. A missing status gives false.
            ok = (pstatus != null)? ((pstatus.indexOf("d\u00e9connect\u00e9")<0)? true : false) : false;
      }
      else
      {
        String nav_stack_0 = getParameters().getProperty("nav_stack_0");
                
              // set the parameter

              String SPIDx9_2 = getParameters().getProperty("f_action");
              Map parameterPOST2_2 = new HashMap();
              parameterPOST2_2.put ("mimic_button_field", "submit_button_conn_disconect: ..");
              parameterPOST2_2.put ("button_value", "9048");
              parameterPOST2_2.put ("active_page", getParameters().getProperty("active_page"));
              parameterPOST2_2.put ("prev_page", getParameters().getProperty("prev_page"));
              parameterPOST2_2.put ("nav_stack_0", nav_stack_0);
              parameterPOST2_2.put ("nav_" + nav_stack_0 + "_button_value", "lb_sidebar_svcs_internet_access");
              parameterPOST2_2.put ("session_id", getParameters().getProperty("session_id"));
              parameterPOST2_2.put ("transaction_id", getParameters().getProperty("transaction_id"));

              String url_2 = "http://"+ip+SPIDx9_2;
              String doc2_2 = sendPOSTRequest(url_2, parameterPOST2_2, false);
              doc=doc2_2;

              final String pstatus = RegExpUtils.extract(".*actuellement:</TD><TD align=LEFT valign=MIDDLE width=\"50%\"><SPAN class=\"service_status\">(.*?)</SPAN>.*", doc, 1);
          ok = (pstatus != null)? ((pstatus.indexOf("d\u00E9connect\u00E9")>-1)? true : false) : false;
                
      }

      return ok;
  
}

  /**
   * Polls the PPP session, ADSL sync and connection state until the session reads "1" or the time
   * budget is spent. The internet service is switched on if it is off. Redirect and error pages
   * from the internet access page are retried.
   */
  @Override
@SuppressWarnings("unchecked")
  public boolean waitForInternetConnection(final int timeoutMs) throws BoxException {

    final long begin = System.currentTimeMillis();
    // Up to five error pages are tolerated across the whole call. c is not reset between outer
    // iterations.
    int count = 5;
    int c=0;
    boolean errorDetected = false;
    
    String sisp = null;
    String sstatus = null;
    String sloc = null;

    
    try {
      do {
        final List params = new ArrayList();

        params.add("PPPSession");              
        params.add("StatusADSLSynchro");
        params.add("Connection_State");                
        
        // The three properties are read from the box again on every outer pass before they are
        // tested.
        updateProperties(params );
        
        //get the session status
        sisp = getProperty("PPPSession");
        sstatus = getProperty("StatusADSLSynchro");
        sloc = getProperty("Connection_State");

        /// Test the ADSL synchronisation
        if (isSynchronized()) {
        
          // the page was loaded correctly. Synchronisation is ok. 
          
          boolean sessionTest = sisp.equals("1");
          // A PPPSession of exactly "1" ends the wait with success at once.
          if ( sessionTest ) return true;
          
          // The inner loop repeats only after a redirect or an error page, so each retry opens the
          // internet access page again.
          boolean isNecessaryToRetry = true;
      
          while (isNecessaryToRetry) {
                
                int tilOk1 = 1;
                
                            // The service state is checked again on each inner pass. A failed
                            // switch-on returns false; otherwise the method waits 15 seconds for
                            // the box.
                            if (updateProperty("InternetService").equals("NOK")) {
                              logger.info("InternetService is OFF. Swiching it ON...");
                              if (!setEnabledInternet(true)) {
                                  return false;
                              }
                              final int timetowait = 15;
                              logger.info("Waiting "+
                                timetowait+" sec for changes to be done in the livebox ");
                              waitABit(timetowait, true/*withHTMLCache*/);
                                                    
                            }
                
                              {
                      // go to the internet access menu

                      String SPIDx9_2 = getParameters().getProperty("f_action");
                      // Opens the internet access page with only the session id. Its HTML tells
                      // whether the box is redirecting or reporting an error.
                      Map parameterPOST2_2 = new HashMap();
                      parameterPOST2_2.put ("mimic_button_field", "sidebar: lb_sidebar_svcs_internet_access..");
                      parameterPOST2_2.put ("session_id", getParameters().getProperty("session_id"));

                              String url_2 = "http://"+getActualProperty("IP") +SPIDx9_2;
                              String doc2_2 = sendPOSTRequest(url_2, parameterPOST2_2, false);
                                String doc =doc2_2;

                              // test the page for a redirect
                              String tmpRedirect = RegExpUtils.extract(".*setTimeout\\(\"Redirect\\(\\)\", ([0-9]*)\\);.*", doc,1 );

                              if (tmpRedirect!=null) {
                                  // The delay comes from the page's setTimeout call in
                                  // milliseconds. The wait uses whole seconds by integer division,
                                  // so 2500 waits 2.
                                  int tc = Integer.parseInt(tmpRedirect);
                                  logger.info("page will be redirected in "+tc+
                                    " ms. Waiting for target page");
                                  waitABit(tc/1000, true/*withHTMLCache*/);
                                  //retest again the current page because redirect
                                  //
                                  tilOk1 = 0;
                              }

                                  else if (doc.indexOf("erron")>-1) {//  DETECT ERROR

                                      // detect error, try X times and than exit with error.
                                      errorDetected=true;

                                                 // A page containing "erron" counts as an error. On
                                                 // the fifth error BadInternetAccountException is
                                                 // thrown. Before that, the three properties are read
                                                 // again and the method waits 10 seconds before
                                                 // retrying.
                                                 errorDetected = true;
                                          c++;

                                          sisp = updateProperty("PPPSession");
                                          sstatus = updateProperty("StatusADSLSynchro");
                                          sloc = updateProperty("Connection_State");

                                          if (c >= count ) {
                                              throw (new BadInternetAccountException(
                                                "Bad internet account detected. "
                                                +"Check Internet username and password"));
                                          }
                                          else {
                                              final int timeToRetry = 10000;
                                              logger.info("waiting "+timeToRetry+" ms.");
                                              waitABit(timeToRetry/1000, true/*withHTMLCache*/);
                                              tilOk1=0;
                                          }
                                  } 
                  
                                  
                     }
                     
                       // A page that is neither a redirect nor an error leaves the inner loop, and
                       // the outer loop reads the properties again. The outer loop runs while
                       // elapsed time is at most timeoutMs; for example 60000 allows about a
                       // minute.
                       isNecessaryToRetry =(tilOk1==0);   
                      
              } // retry while a redirect or an error page is received

        } 
        else 
        {
          // ADSL Synchronisation is not ok.
          return false;
        }
        
      } while ((System.currentTimeMillis() - begin) <= timeoutMs);
      
      // The timeout message lists the last values read for the three properties.
      throw (new TimeOutException(
          "Timeout while waiting for connexion. Possible reasons:\n"+
          "- Need to wait more than "+timeoutMs+" ms?\n"+
          "- Bad login/password?\n"+
          "- Not synchronized?\n"+
          "- PPPSession="+sisp+"\n"+
          "- StatusADSLSynchro="+sstatus+"\n"+
          "- Connection_State="+sloc
          ));
    } catch (InterruptedException e) {
      // An interruption during any wait returns false instead of propagating.
      return false;
    }
    
  }

  @Override
public void disconnect() throws BoxException
  {
    // Delegates to the LiveBox implementation.
    super.disconnect();
  }
  
  @Override
  public boolean _setInternetAccount(final String newInternetLogin, final String newInternetPassword)
  throws BoxException{
    // Delegates to the base helper.
    return super._setInternetAccount(newInternetLogin, newInternetPassword);
  }
  
  /**
   * Change the current internet acount setting and wait for AdslSynchro
   * @throws BoxException
   */
  @Override
  public boolean _setInternetAccountAndWaitForConnexion(final String login, final String pwd, final int timeoutms)
  throws BoxException {
    // Delegates to the base helper.
    return super._setInternetAccountAndWaitForConnexion(login, pwd, timeoutms);
  }

  /**
   * Rereads every configuration property from the box. The HTML cache is cleared first so only
   * fresh pages are used.
   */
  @Override
public boolean updateInfo() throws BoxException{
      
      Box.clearHTMLCache();

      boolean result=false;
      
      getActualProperty("IP");

      try {
        // récupération des propriétés vendeur et version de firmware
        properties.setProperty("IDVendorModem", "SAGEM");
         // readInformations logs in first when the session is not live, then reads all configured
         // properties. The true flag is passed as removeIfNotFound.
         readInformations(configurationProperties, configurationProperties.getAllConfigurationProperties(), true);
         
         result= true;
      }
      catch (final BoxException be) {
        // Box errors propagate to the caller. Any other exception is printed, logged and reported
        // as false.
        throw(be);
      }
      catch (final Exception e) {
        e.printStackTrace(System.out);
        logger.info(getStackTrace(e));
        result= false;
      }

      return result;
  }

  /**
   * Captures the wifi form values from the page one after the other.
   * args[0] is the page, args[1] (optional) the index of the next parameter to capture.
   */
  private static void captureWifiParameters(String[] args) {
      // Captures one wifi field per call and recurses with the next index. args[0] is the page and
      // the optional args[1] is the index, so {page} starts at 0 and the chain ends after the last
      // entry. The entry order comes from the Hashtable and has no defined sequence, but each
      // entry is visited once.
      Object[] entries = wifiParameterToRegex.entrySet().toArray();
      int index;
      if (args.length == 1) {
          index = 0;
      } else {
          index = Integer.valueOf(args[1]);
      }
      if (index < entries.length) {
          Map.Entry entry = (Map.Entry) entries[index];
          logger.info("capture wifi parameter: " + (String) entry.getKey());
          logger.fine("with regex: " + (String) entry.getValue());
          String value = RegExpUtils.extract((String) entry.getValue(), args[0], 1);
          if (value != null) {
              getParameters().setProperty((String) entry.getKey(), value);
          } else {
              // A field missing from the page is removed from the store. The wifi setters test for
              // null and leave such fields out of their forms.
              getParameters().remove((String) entry.getKey());
          }
          index++;
          captureWifiParameters(new String[]{args[0], Integer.toString(index)});
      }
  }

  /**
   * Presses the wireless sidebar link. The overridden sendPOSTRequest captures the common ids,
   * then the wifi form values are captured from the same page. Every wifi setter calls this before
   * building its form.
   */
  private void gotoWifiConfigPage() throws BoxException {
      String formAction = getParameters().getProperty("f_action");
      Map parameter = new HashMap();
      parameter.put ("mimic_button_field", "sidebar: lb_topbar_basic_wireless..");
      parameter.put ("button_value", "");
      parameter.put ("active_page", getParameters().getProperty("active_page"));
      parameter.put ("prev_page", getParameters().getProperty("prev_page"));
      parameter.put ("session_id", getParameters().getProperty("session_id"));
      parameter.put ("transaction_id", getParameters().getProperty("transaction_id"));

      String url = "http://"+getActualProperty("IP")+formAction;
      String doc = sendPOSTRequest(url, parameter, false);
      captureWifiParameters(new String[]{doc});
  }

}
