package boxes;

import boxes.data.JMbusMiniLiveBox;
import boxes.utils.InputStreamUtils;
import boxes.utils.SpyProperties;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

/**
 * All values are in the config/boxesConfig.properties file.
 * Static values of this class are <b>ONLY</b> here to be accessible 
 * for making some tests in 'test' directory... By default, those static values are initialized by static init method
 * ...and ONLY one static init method call for the application life! If you change something in the props file,
 * you have to restart to modify one of the static variables.
 * 
 */
public class BoxesPackage {

	private static String CR = "";
	static {
		CR = CR + CR;
		CR = CR.substring(0, CR.length() / 2);
	}

	private static Logger logger = Logger.getLogger(BoxesPackage.class.getName());

	/** The Version of the package. Not really impacting. */
	public static final String VERSION = "";
	/** The Build number. */
	public static final String BUILD = "";
	/** The Build date. */
	public static final String BUILD_DATE = "";
	/** For keeping Debug code at compile time... optimisation. This is a constant! Do not put it into props!!! */
	public final static boolean DEBUG_ENABLED = false;

	/** Name of the configuration file. Located into the 'config' dir at root. */
	final public static String PKG_CONFIG_FILE = "config/boxesConfig.properties";
	
	/** The Business Unit associated to this package. */
	public static final String BUSINESS_UNIT_TARGET = "";

	/** Kind of HTTP client. */
	public static final String KIND_OF_HTTP_CLIENT = "BuiltIn";

	/** Name of the directory containing config files describing ALL livebox
	 * config files. Must be accessible this name ONLY in this package to maintain consistance of the loading of files. 
	 * MUST BE public to be used ONLY in Unit tests! */
	public static volatile String CONFIG_BOXES_DIRECTORY_NAME = "config_boxes";
	
	/** Name of the directory containing full "config" directory for the final application. */
	public static volatile String CONFIG_DIRECTORY_NAME ="config";
	
	/** In case Livebox Init is called with booleans. If set to true, Exception will be thrown as fast as possible */
	public static volatile boolean RESTRICTIVE_MODE = false;
	
	/** Extra message and possible print at run time. */
	private static volatile boolean DEBUG = true;
	
	/** Set the value of property 'boxesPackageCollectUsedConfigProperties'. */
	private static volatile boolean COLLECT_USED_CONFIGURATION_PROPERTIES = false;
	
	private static volatile String UCP_FILENAME="usedConfigProperties.txt";

	/** Waiting time in ms between to connection retries. */
	private static volatile int AUTHENTICATION_WAIT = 1000;
	private static volatile int MAX_AUTHENTICATION_WAIT = 4000; // 4 seconds
	/** Number of re-connection retries. */
	private static volatile int MAX_AUTHENTICATION_ATTEMPT = 5;

	/**************************************************************************************
	 * Set debugging 
	 *
	 * @param debugIt the debugIt to set
	 */
	public static void setDebug(boolean debugIt) {
		DEBUG = debugIt;
	}

	/**************************************************************************************
	 * An accessor/getter on the static/global variable DEBUG.
	 * @return the DEBUG
	 */
	public static boolean isDebug() {
		return DEBUG;
	}

	/**************************************************************************************
	 * @return the COLLECT_USED_CONFIGURATION_PROPERTIES
	 */
	public static boolean isCollectUsedConfigProp() {
		return COLLECT_USED_CONFIGURATION_PROPERTIES;
	}

	/**************************************************************************************
	 * @param b the COLLECT_USED_CONFIGURATION_PROPERTIES to set
	 */
	public static void setCollectUsedConfigProp(boolean b) {
		COLLECT_USED_CONFIGURATION_PROPERTIES=b;		
	}

	/**************************************************************************************
	 * @return the UCP_FILENAME
	 */
	public static String getFileForCollectUsedConfigProp() {
		return UCP_FILENAME;
	}
	/**************************************************************************************
	 * @param fileName the UCP_FILENAME to set
	 */
	public static void setFileForCollectUsedConfigProp(String fileName) {
		BoxesPackage.UCP_FILENAME=fileName;
	}

	/**************************************************************************************
	 * Generate the File of used config properties
	 */
	public static void generateUsedConfigPropNow(){
		Set /*<String>*/ usedConfigProperties = SpyProperties.getUsedConfigProperties();
		
		if (getFileForCollectUsedConfigProp() != null) {
			File fToBeUsed = new File(getFileForCollectUsedConfigProp());
			FileOutputStream fos = null;
			PrintStream ps = null;
			try {
				fos = new FileOutputStream(fToBeUsed);

				ps = new PrintStream(fos);
				ps.println("#" + usedConfigProperties.size() + " used config properties");
				for ( Iterator /*<String>*/ iterator = usedConfigProperties.iterator(); iterator.hasNext(); ) {
					ps.println((String)iterator.next());
				}

				ps.close();
				fos.close();
			} catch (IOException io) {
				if (ps != null) {
					ps.close();
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException innerIO) {
						// On s'en fout! on a jamais reussi!!! :-(
					}
				}
			}

		} else {
			PrintStream ps = System.out;
			ps.println("#" + usedConfigProperties.size() + " used config properties");
			for ( Iterator /*<String>*/ iterator = usedConfigProperties.iterator(); iterator.hasNext(); ) {
				ps.println((String)iterator.next());
			}
		}
	}

	/**************************************************************************************
	 * @return the AUTHENTICATION_WAIT in ms
	 */
	public static int getAuthenticationWait() {
		return AUTHENTICATION_WAIT;
	}

	/**************************************************************************************
	 * @return the MAX_AUTHENTICATION_WAIT in ms
	 */
	public static int getMaxAuthenticationWait() {
		return MAX_AUTHENTICATION_WAIT;
	}

	/** Display informations about current package. */
	public static void displayInformations(PrintStream out) {
		String titleLine = "-'boxes' package informations ";
		StringBuffer sb = new StringBuffer();
		String versionLine = "Version: 'G2R11' - Build: '11508M' - Built on: '2012-06-05_15h27'";
		String debugLine = "Debug flag: " + DEBUG;
		String buLine = "Business Unit Target: SP";
		String javaVersionLine = "java version: "+System.getProperty("java.version");

		int numberOfCommonChars = Math.max(versionLine.length(), debugLine.length());
		
		sb.append(titleLine);
		for (int i = 0; i < numberOfCommonChars - titleLine.length() + 3; i++) {
			sb.append('-');
		}

		StringBuffer sbEnd = new StringBuffer();
		for (int si = 0; si <sb.length(); si ++) {
			sbEnd.append('-');
		}
		logger.info(sb.toString());
		logger.info("   " + versionLine);
		if (DEBUG) {
			logger.info("   " + debugLine);
		}
		logger.info("   " + buLine);
		logger.info("   " + javaVersionLine);
		if (COLLECT_USED_CONFIGURATION_PROPERTIES) {
			logger.info("   Collect used config. prop.: " + COLLECT_USED_CONFIGURATION_PROPERTIES);
			String absolutePath = new File(UCP_FILENAME).getAbsolutePath();
			logger.info("" + absolutePath + "'");
		}
		logger.info(sbEnd.toString());
	}
	
	/** Entry point to read the main class properties. */
	static {
		init();
		/* Reduce the maxRedirect number and deactivate keep alive. */
		System.setProperty("http.maxRedirects", new Integer(MAX_AUTHENTICATION_ATTEMPT).toString());
		System.setProperty("http.keepAlive", "false");
	}	
	public static synchronized void init() {
		Properties p = new Properties();
		InputStream is = null;
		try {
			is = InputStreamUtils.getInputStream(PKG_CONFIG_FILE);
			p.load(is);
			is.close();
			
			CONFIG_BOXES_DIRECTORY_NAME = p.getProperty("liveboxConfigFilesDir", CONFIG_BOXES_DIRECTORY_NAME);
			DEBUG = (new Boolean(p.getProperty("boxesPackageDebug", "false"))).booleanValue();
			COLLECT_USED_CONFIGURATION_PROPERTIES = (new Boolean(p.getProperty("boxesPackageCollectUsedConfigProperties", "false"))).booleanValue();
			UCP_FILENAME = p.getProperty("boxesPackageCollectFileName", UCP_FILENAME);
			AUTHENTICATION_WAIT = Integer.parseInt(p.getProperty("liveboxAuthenticationWait", "" + AUTHENTICATION_WAIT));
			MAX_AUTHENTICATION_WAIT = Integer.parseInt(p.getProperty("liveboxAuthenticationMaxWait", "" + MAX_AUTHENTICATION_WAIT));
			MAX_AUTHENTICATION_ATTEMPT = Integer.parseInt(p.getProperty("liveboxAuthenticationMaxAttempt", "" + MAX_AUTHENTICATION_ATTEMPT));
			JMbusMiniLiveBox.setPathToJMbusLib(p.getProperty("pathToSharedLib", ""));
		} catch (FileNotFoundException fnfe) {
		} catch (IOException ioe) {
			if (is != null) {
				try {
					is.close();
				} catch (IOException innerIO) {
				}
			}
			// We keep default values: nothing to do!
		}
		
		displayInformations(System.out);
		setDebug(DEBUG);
	}

	/**************************************************************************************
	 * Utility method on config files.
	 * 
	 * @param filenameFilter a regular expression on file names.
	 * 
	 * @return an array of file names for configuration file!
	 *   if found and "config" sub directory in 'boxes' package. Path to those 
	 *         names: CONFIG_BOXES_DIRECTORY_NAME + "/" + [ file names]
	 *   Use a <i>String[] s = BoxesPackage.getConfigFileNames(".*\\.config");</i> call to get,
	 *         for example, a list of all files ending by ".config" in 'config_boxes' directory.
	 */
	public static String[] getConfigFileNames(final String filenameFilter) {
		String[] empty = new String[] {};
		FilenameFilter filter = new FilenameFilter() {

			public boolean accept(File dir, String name) {
				return name.matches(filenameFilter);
			}
		};
		
		/* We try to search directory into "config" package. */
		File directory = new File(CONFIG_BOXES_DIRECTORY_NAME);
		if (directory.exists() && directory.isDirectory()) {
			return directory.list(filter);
		} else {
			/* We try to search "config" directory into the JAR file of "boxes" package. */
			List /*<String>*/ filenames = new ArrayList /*<String>*/();
			URL url = BoxesPackage.class.getResource("/" + CONFIG_BOXES_DIRECTORY_NAME);
					
			if (url != null) {
				String url_as_string = url.getFile();
				if (url_as_string.indexOf('!') == -1) {
					/* Not inside a JAR: "config" is a plain directory of the class path. */
					String[] names = new File(URI.create(url.toString())).list(filter);
					return names != null ? names : empty;
				}
				int indexOfFirstExclamationMark = url_as_string.indexOf('!');
				/* Should be the URL of the JAR file, followed by "!"... */
				String url_for_jarname = url_as_string.substring(0, indexOfFirstExclamationMark);
				
				JarFile jarFile = null;
				
				try {
					File file = new File(new URI(url_for_jarname));
					jarFile = new JarFile(file);
					Enumeration entries = jarFile.entries();
					String objectName = null;
					while (entries.hasMoreElements()) {
						ZipEntry zipEntry = (ZipEntry) entries.nextElement();
						objectName = zipEntry.getName();
						/* If we get a file into the 'objectName' we add it to our list. */
						if (objectName.matches(CONFIG_BOXES_DIRECTORY_NAME + "/" + filenameFilter)) {
							filenames.add(objectName.substring(objectName.lastIndexOf("/") + 1));
						}
					}
					jarFile.close();
					
				} catch (URISyntaxException use) {
					// Nothing to do... return empty String[];
					return new String[] {};
				} catch (IOException io) {
					if (jarFile != null ) {
						try {
							jarFile.close();
						} catch (IOException innerio) {
							// Nothing to do ;-)
						}
					}
					return new String[] {};
				}
			}
			String[] toBeReturned =  (String[]) filenames.toArray(new String[filenames.size()]);
			if (toBeReturned.length == 0) {
				return new String[] {};
			} else {
				return toBeReturned;
			}
		}
	}
}
