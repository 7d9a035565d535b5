package boxes.data;

import boxes.data.exception.BadAuthenticationException;
import boxes.data.exception.UnreachableBoxException;
import boxes.utils.CustomClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.logging.Logger;

/**
 * JSaHCMAPI implements the CMAPI Interface (ICMAPILiveBox). It is the API entry
 * point for all requests/data from/to the box, forwarded to the native library.
 */

public class JSaHCMAPI implements ICMAPILiveBox {

	/** conf value */
	public static volatile String cmapi_version = "2.2.50";

	/**
	 * The base names get "_" + cmapi_version appended in loadInstance, so changing cmapi_version
	 * before loadInstance changes which files are looked for.
	 */
	private static String cmapi_client_libName_nover = "cmapi_client";

	private static volatile String jSaHCMAPI_libName_nover = "JSaHCMAPI";
	private static Logger logger = Logger.getLogger(JSaHCMAPI.class.getName());

	// Log level values passed to the native library, after java.util.logging.Level
	/**
	 * OFF is a special level that can be used to turn off logging. This level is
	 * initialized to <CODE>2000</CODE>.
	 */
	private static final int OFF = 2000;

	/**
	 * SEVERE is a message level indicating a serious failure.
	 * <p>
	 * In general SEVERE messages should describe events that are of considerable
	 * importance and which will prevent normal program execution. They should be
	 * reasonably intelligible to end users and to system administrators. This
	 * level is initialized to <CODE>1000</CODE>.
	 */
	private static final int SEVERE = 1000;

	/**
	 * WARNING is a message level indicating a potential problem.
	 * <p>
	 * In general WARNING messages should describe events that will be of interest
	 * to end users or system managers, or which indicate potential problems. This
	 * level is initialized to <CODE>900</CODE>.
	 */
	private static final int WARNING = 900;

	/**
	 * INFO is a message level for informational messages.
	 * <p>
	 * Typically INFO messages will be written to the console or its equivalent. So
	 * the INFO level should only be used for reasonably significant messages that
	 * will make sense to end users and system admins. This level is initialized to
	 * <CODE>800</CODE>.
	 */
	private static final int INFO = 800;

	/**
	 * CONFIG is a message level for static configuration messages.
	 * <p>
	 * CONFIG messages are intended to provide a variety of static configuration
	 * information, to assist in debugging problems that may be associated with
	 * particular configurations. For example, CONFIG message might include the CPU
	 * type, the graphics depth, the GUI look-and-feel, etc. This level is
	 * initialized to <CODE>700</CODE>.
	 */
	private static final int CONFIG = 700;

	/**
	 * FINE is a message level providing tracing information.
	 * <p>
	 * All of FINE, FINER, and FINEST are intended for relatively detailed tracing.
	 * The exact meaning of the three levels will vary between subsystems, but in
	 * general, FINEST should be used for the most voluminous detailed output, FINER
	 * for somewhat less detailed output, and FINE for the lowest volume (and most
	 * important) messages.
	 * <p>
	 * In general the FINE level should be used for information that will be broadly
	 * interesting to developers who do not have a specialized interest in the
	 * specific subsystem.
	 * <p>
	 * FINE messages might include things like minor (recoverable) failures. Issues
	 * indicating potential performance problems are also worth logging as FINE.
	 * This level is initialized to <CODE>500</CODE>.
	 */
	private static final int FINE = 500;

	/**
	 * FINER indicates a fairly detailed tracing message. By default logging calls
	 * for entering, returning, or throwing an exception are traced at this level.
	 * This level is initialized to <CODE>400</CODE>.
	 */
	private static final int FINER = 400;

	/**
	 * FINEST indicates a highly detailed tracing message. This level is initialized
	 * to <CODE>300</CODE>.
	 */
	private static final int FINEST = 300;

	/**
	 * ALL indicates that all messages should be logged. This level is initialized
	 * to <CODE>0</CODE>.
	 */
	private static final int ALL = 0;

	/** Data Model kinds.
	 * Set thoses static value into JSaHCMAPI by setDataModelKind() */
	public static final int DM_IGD = 1;
	public static final int DM_ATOMIC = 2;
	public static final int DM_SYSTEM = 3;


	/**
	 * Selects how a library found in a jar is written out: a temp file when true, otherwise its
	 * usual name under pathForExtractedFiles.
	 */
	private boolean extractFilesAsTempFiles = false;
	private String pathForExtractedFiles = null;
	

	/**
	 * Filled by extractSOFromDirLibJar. Each entry starts with '/' and is relative to the
	 * extraction directory.
	 */
	private List<String> LinuxLibToLoadStep3 = new ArrayList<>();


	/**
	 * Builds versioned library names. With cmapi_version "2.2.50" these are "cmapi_client_2.2.50"
	 * and "JSaHCMAPI_2.2.50". It then creates the instance and loads cmapi_client before the
	 * JSaHCMAPI library. A failed load is only logged and the instance is still returned, so its
	 * native methods then throw UnsatisfiedLinkError when called.
	 */
	public static ICMAPILiveBox loadInstance()
			throws Exception, UnsatisfiedLinkError {

		/** add version suffix on lib name knowing class version */
		String cmapi_client_libName = cmapi_client_libName_nover + "_" + cmapi_version;
		String jSaHCMAPI_libName = jSaHCMAPI_libName_nover + "_" + cmapi_version;
	
		logger.info("cmapi_client_libName :" + cmapi_client_libName);
		logger.info("jSaHCMAPI_libName :" + jSaHCMAPI_libName);

		/**
		 * load the class through a custom ClassLoader
		 */
		ICMAPILiveBox inst = null;
		CustomClassLoader customClassLoader = null;

		try {
			customClassLoader = new CustomClassLoader();

			String className = JSaHCMAPI.class.getName();
			// The class is taken from the custom loader when it returns one, else this class is
			// used.
			Class c2 = customClassLoader.findClass(className);

			ICMAPILiveBox cp = null;

			if (c2 == null) {
				c2 = JSaHCMAPI.class;
			}

			if (c2 == null)
				throw new ClassNotFoundException(className);

			// create the plugin
			cp = (ICMAPILiveBox) c2.newInstance();

			inst = cp;
			logger.info("JSaHCMAPI instance load.");

			// Before cmapi_client is loaded, extraction from a jar writes under the library's
			// usual name in pathForExtractedFiles instead of a random temp file. With
			// pathForExtractedFiles still null, new File(null, name) resolves name against the
			// working directory.
			inst.setExtractFilesAsTempFiles(false);

			//
			// load cmapi_client and JSaHCMAPI
			//
			boolean res_load;
			// On Linux, the source maps to "libcmapi_client_2.2.50.so" and the target to
			// "liblib/cmapi_client.so", which loadLibraryAs rewrites to "lib/libcmapi_client.so".
			res_load = inst.loadLibraryAs(cmapi_client_libName, "lib" + File.separator + cmapi_client_libName_nover);
			logger.info(cmapi_client_libName + ((res_load) ? "" : " not") + " loaded!");
			if (!res_load) {
				/**
				 * try to load it with cmapi_client version from lib dir, but as file named
				 * cmapi_client.[dll|so], without version number
				 */
				res_load = inst.loadLibraryAs("lib" + File.separator + cmapi_client_libName,
						"lib" + File.separator + cmapi_client_libName_nover);
				logger.info("lib" + File.separator + cmapi_client_libName + ((res_load) ? "" : " not") + " loaded!");
			}

			// JSaHCMAPI is extracted as a temp file with a random name, unlike cmapi_client above.
			// Both flags are cleared by deleteOnExit, so every run extracts again.
			inst.setExtractFilesAsTempFiles(true);
			res_load = inst.loadLibrary(jSaHCMAPI_libName);
			logger.info(jSaHCMAPI_libName + ((res_load) ? "" : " not") + " loaded!");
			if (!res_load) {
				/**
				 * try to load JSaHCMAPI with version from lib dir
				 */
				res_load = inst.loadLibrary("lib" + File.separator + jSaHCMAPI_libName);
				logger.info("lib" + File.separator + jSaHCMAPI_libName + ((res_load) ? "" : " not") + " loaded!");
			}

		} catch (InstantiationException ex) {

			throw ex;
		} catch (IllegalAccessException ex) {

			throw ex;
		} catch (UnsatisfiedLinkError e) {

			throw e;
		}

		return inst;
	}

	/**
	 * public method c_getVertion
	 * 
	 * @return the version of the CMAPI
	 */
	public String getVersion() {
		return c_getVersion();
	}

	/**
	 * public method c_setDataModelKind
	 * 
	 */
	public void setDataModelKind(int value) {
		logger.info("set data model to:" + value);
		c_setDataModelKind(value);
	}

	/**
	 * public method c_setDebug
	 * 
	 * @param debug
	 */
	public void setDebug(boolean debug) {
		// debug flag is not forwarded to the native library
	}

	/**
	 * public method c_setLogLevel
	 * 
	 * @param level java logging Level values
	 */
	public void setLogLevel(java.util.logging.Level level) {

		// Unmatched levels, including null, leave the native log level at OFF. The numbers sent
		// are the intValue of each java.util.logging level.
		int iLevel = OFF;

		if (java.util.logging.Level.OFF.equals(level)) {
			iLevel = OFF;
		}
		if (java.util.logging.Level.SEVERE.equals(level)) {
			iLevel = SEVERE;
		}
		if (java.util.logging.Level.WARNING.equals(level)) {
			iLevel = WARNING;
		}
		if (java.util.logging.Level.INFO.equals(level)) {
			iLevel = INFO;
		}
		if (java.util.logging.Level.CONFIG.equals(level)) {
			iLevel = CONFIG;
		}
		if (java.util.logging.Level.FINE.equals(level)) {
			iLevel = FINE;
		}
		if (java.util.logging.Level.FINER.equals(level)) {
			iLevel = FINER;
		}
		if (java.util.logging.Level.FINEST.equals(level)) {
			iLevel = FINEST;
		}
		if (java.util.logging.Level.ALL.equals(level)) {
			iLevel = ALL;
		}

		c_setLogLevel(iLevel);
	}

	/**
	 * public method c_init
	 * 
	 * @param device_ip_address
	 * @param client_name
	 * 
	 * @return
	 * @throws UnreachableBoxException
	 */
	public boolean init(java.lang.String device_ip_address, java.lang.String client_name)
			throws UnreachableBoxException {

		return c_init(device_ip_address, client_name);
	}

	/**
	 * public method c_authenticate
	 * 
	 * @param login
	 * @param pwd
	 * @return
	 * @throws BadAuthenticationException
	 */
	public boolean authenticate(String login, String pwd) throws BadAuthenticationException {

		return c_authenticate(login, pwd);
	}

	/**
	 * public method c_getProperty
	 * 
	 * @param name
	 * @return
	 * @throws UnreachableBoxException
	 */
	public String getProperty(java.lang.String name) throws UnreachableBoxException {

		// A null name returns null without reaching the native library.
		if (name == null)
			return null;

		return c_getProperty(name);
	}

	/**
	* public method c_getProperties
	* 
	* @param name
	* @return
	* @throws UnreachableBoxException
	*/
	public String[] getProperties(String[] name) throws UnreachableBoxException {
		return c_getProperties(name);
	}

	/**
	 * public method c_setProperty
	 * 
	 * @param name which variable
	 * @param value with this value
	 * @return
	 * @throws UnreachableBoxException
	 */
	public boolean setProperty(java.lang.String name, java.lang.String value) throws UnreachableBoxException {

		// A null name returns false without reaching the native library.
		if (name == null)
			return false;

		return c_setProperty(name, value);
	}

	/**
	 * public method c_delete
	 * 
	 * @param name variable to delete
	 * @return
	 * @throws UnreachableBoxException
	 */
	public boolean delete(java.lang.String name) throws UnreachableBoxException {

		boolean res = false;

		// A null name returns false without reaching the native library.
		if (name != null)
			res = c_delete(name);

		return res;
	}

	/**
	 * public method c_end
	 * 
	 * @return
	 * @throws UnreachableBoxException
	 */
	public boolean end() throws UnreachableBoxException {

		return c_end();
	}

	/**
	 * private native method c_getVersion
	 * 
	 * @return
	 */
	private native String c_getVersion();

	/* C functions and attributes */
	/**
	 * private native method c_setDebug
	 * 
	 * @param debug
	 */
	private native void c_setDebug(boolean debug);

	/**
	 * private native method c_setLogLevel
	 * 
	 * @param logLevel
	 */
	private native void c_setLogLevel(int logLevel);

	/**
	 * private native method c_init
	 * 
	 * @param device_ip_address
	 * @param client_name
	 * @return
	 * @throws UnreachableBoxException
	 */
	private native boolean c_init(java.lang.String device_ip_address,
			java.lang.String client_name) throws UnreachableBoxException;

	/**
	 * private native method c_authenticate
	 * 
	 * @param login
	 * @param pwd
	 * 
	 * @return
	 * @throws BadAuthenticationException
	 */
	private native boolean c_authenticate(java.lang.String login, java.lang.String pwd)
			throws BadAuthenticationException;

	/**
	 * private native method c_getProperty
	 * 
	 * @param path
	 * 
	 * @return
	 * @throws UnreachableBoxException
	 */
	private native String c_getProperty(String path) throws UnreachableBoxException;

	/**
	* private native method c_getProperties
	* 
	* @param pathAray
	* 
	* @return
	* @throws UnreachableBoxException
	*/
	private native String[] c_getProperties(String[] pathAray) throws UnreachableBoxException;

	/**
	 * private native method c_setProperty
	 * 
	 * @param name
	 * 
	 * @param value
	 * @return
	 * @throws UnreachableBoxException
	 */
	private native boolean c_setProperty(String name, String value) throws UnreachableBoxException;

	/**
	 * private native method c_delete
	 * 
	 * @param name
	 * @return
	 * @throws UnreachableBoxException
	 */
	private native boolean c_delete(java.lang.String name) throws UnreachableBoxException;

	/**
	 * private native method c_addOject
	 * 
	 * @param path
	 */
	private native String c_addObject(String path);

	/**
	 * private native method c_getDataModel
	 * 
	 * @param path
	 */
	private native void c_getDataModel(String path);

	/**
	 * private native method c_end
	 * 
	 * @return
	 * @throws UnreachableBoxException
	 */
	private native boolean c_end() throws UnreachableBoxException;

	/**
	 * private native method c_setDataModelKind
	 * 
	 * @return
	 */
	private native boolean c_setDataModelKind(int kind);

	/***************************************************************************/

	public static void main(String[] args) {
		System.out.println("-- Test JSaHCMAPI --");

		ICMAPILiveBox cmapi = null;

		boolean init_ok = false;
		boolean auth_ok = false;

		try {
			cmapi = loadInstance();
		} catch (UnsatisfiedLinkError e) {
			System.out.println("UnsatisfiedLinkError: " + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("Exception: " + e.getMessage());
			e.printStackTrace();
		}

		if (cmapi != null) {
			cmapi.setDebug(true);
			cmapi.setLogLevel(java.util.logging.Level.INFO);
			System.out.println("  JSaHCMAPI version = " + cmapi.getVersion());
            init_ok=false;
            auth_ok = false;
			init_ok = cmapi.init("192.168.1.1","client_name");
			System.out.println("init_ok=" + init_ok);

			if (init_ok) {
				auth_ok = cmapi.authenticate("admin", "admin");
				System.out.println("auth_ok=" + auth_ok);
			}

            if (auth_ok) {
               String sVar = "InternetGatewayDevice.WANDevice.1.WANConnectionDevice.1.WANPPPConnection.1.Username";
               String sVal;
               sVal = cmapi.getProperty(sVar);
               System.out.println("key: " + sVar + " - val=" + sVal);
               boolean res = cmapi.setProperty(sVar, "adsl@adsl");

               System.out.println("res=" + res);

               sVar = "InternetGatewayDevice.WANDevice.1.WANConnectionDevice.1.WANPPPConnection.1.Username";
               sVal = cmapi.getProperty(sVar);
               System.out.println("key: " + sVar + " - val=" + sVal);

               {
                  // Native logging is off for the loop: 200 passes times 6 LEDs gives 1200
                  // setProperty calls, alternating Off and Solid, starting with Off.
                  cmapi.setLogLevel(java.util.logging.Level.OFF);
                  int count = 100;
                  System.out.println("Loop " + count + " times...");

                  String sLedPath = "InternetGatewayDevice.UserInterface.X_ORANGE-COM_LED";

                  int color = 0; // 0=off, 1=solid

                  for (int cpt = 0; cpt < count * 2; cpt++) {
                     for (int i = 1; i < 7; i++) {
                        if (color != 0)
                           cmapi.setProperty(sLedPath + "." + i + ".State", "Solid");
                        else
                           cmapi.setProperty(sLedPath + "." + i + ".State", "Off");
                     }
                     color = (color == 0) ? 1 : 0;
                  }
                  cmapi.setLogLevel(java.util.logging.Level.INFO);
               }
            }
			// end is called whenever init succeeded, even if authentication failed.
			if (init_ok) {
				boolean res = cmapi.end();
				System.out.println("end_ok=" + res);
			}
		}

		System.out.println("Press a key+enter to unload lib...");
		BufferedReader keyboard = new BufferedReader(
				new InputStreamReader(System.in));
		String line = "";
		while (line.length() == 0) {
			try {
				line = keyboard.readLine();
			} catch (IOException e) {
				e.printStackTrace(System.out);
			}
		}

		// The two pauses let the process be observed before and after the reference is dropped and
		// a collection is requested.
		cmapi = null;

		// release the instance and request a garbage collection
		System.gc();
		System.out.println("Press a key+enter...");

		keyboard = new BufferedReader(new InputStreamReader(System.in));
		line = "";
		while (line.length() == 0) {
			try {
				line = keyboard.readLine();
			} catch (IOException e) {
				e.printStackTrace(System.out);
			}
		}

		System.out.println("Bye");
	}

	@Override
	public String getSubTree(String path, int rec_depth_level) throws UnreachableBoxException {
		// This always returns null.
		logger.info("not yet implemented");
		return null;
	}

	@Override
	public void getDataModel(String path) throws UnreachableBoxException {
		c_getDataModel(path);
	}

	@Override
	public String addOject(String path) {
		return c_addObject(path);
	}

	// **********
	// load C dll
	// **********

	/**
	 * @return the extractFilesAsTempFiles
	 */
	public boolean isExtractFilesAsTempFiles() {
		return extractFilesAsTempFiles;
	}

	/**
	 * If true, files from jar will be extracted as tmp files, else a file is
	 * created into pathForExtractedFiles
	 * 
	 * @param extractFilesAsTempFiles
	 * 
	 */
	public void setExtractFilesAsTempFiles(boolean extractFilesAsTempFiles) {

		this.extractFilesAsTempFiles = extractFilesAsTempFiles;
	}

	public String getPathForExtractedFiles() {
		return pathForExtractedFiles;
	}

	public void setPathForExtractedFiles(String pathForExtractedFiles) {
		this.pathForExtractedFiles = pathForExtractedFiles;
	}

	/**
	 * This overwrites dest_filename using a 4096-byte buffer. A missing source or an I/O error
	 * returns false and is logged at fine level only.
	 */
	public boolean copyFile(String source_filename, String dest_filename) {
		boolean result = false;

		logger.fine("Copying file '" + source_filename + "' into '" + dest_filename + "'");

		try (FileInputStream inFile = new FileInputStream(new File(source_filename));
				FileOutputStream outFile = new FileOutputStream(dest_filename)) {

			byte[] buffer = new byte[1024 * 4];
			int len = 0;
			while ((len = inFile.read(buffer)) != -1) {
				outFile.write(buffer, 0, len);

			}
			inFile.close();
			outFile.close();
			result = true;
		} catch (FileNotFoundException e1) {
			logger.fine("Unable to find file. " + e1.getMessage());
		} catch (IOException e) {
			logger.fine("IOException. " + e.getMessage());
		}

		return result;
	}

	public boolean loadAs(String source_filename, String lib_filename) {

		try {
			/** System can load only a file with extension as .dll or .so */
			copyFile(source_filename, lib_filename);
			// System.load needs an absolute path, so this first attempt only succeeds when
			// lib_filename is absolute. Relative names fall through to the user.dir attempt.
			System.load(lib_filename);
			logger.info("Loaded file :'" + source_filename + "' as '" + lib_filename + "'");

			return true;
		}

		catch (UnsatisfiedLinkError e) {
			logger.info("UnsatisfiedLinkError" + e.getMessage());
			logger.info("Unable to load file '" + source_filename + "' as '" + lib_filename + "'");
		}

		/**
		 * do the same, but from 'user.dir' directory
		 */
		try {
			// The target is deleted first, so a failed copy leaves no older file under that name
			// to load.
			boolean filedeleted = new File(
					System.getProperty("user.dir") + File.separator + lib_filename).delete();
			logger.info("delete file: '" + System.getProperty("user.dir") + File.separator
					+ lib_filename + "' result = " + filedeleted);

			copyFile(System.getProperty("user.dir") + File.separator + source_filename,
					System.getProperty("user.dir") + File.separator + lib_filename);
			System.load(System.getProperty("user.dir") + File.separator + lib_filename);
			logger.info("Loaded file :'" + System.getProperty("user.dir") + File.separator
					+ lib_filename + "' as '" + System.getProperty("user.dir") + File.separator
					+ lib_filename + "'");

			return true;
		} catch (UnsatisfiedLinkError e) {
			logger.info("UnsatisfiedLinkError" + e.getMessage());
			logger.info("Unable to load file '" + System.getProperty("user.dir") + File.separator
					+ source_filename + "' as '" + System.getProperty("user.dir") + File.separator
					+ lib_filename + "'");
		}

		/**
		 * ok, it's time to to load from jar, then we extract lib into tmp
		 */

		/**
		 * add the jar of this class into java.library.path before searching it
		 */
		this.addJarOfClassToEnv(this.getClass(), "java.library.path");

		String path_to_lib = locateFileFrom(source_filename, "java.library.path");
		if (path_to_lib == null)
			path_to_lib = locateFileFrom(source_filename, "java.class.path");

		if (path_to_lib != null) {

			if (path_to_lib.endsWith(".jar")) {

				// lib_filename must contain both File.separator and '.', or substring throws. For
				// "lib/libcmapi_client.so" the prefix is "libcmapi_client" and the suffix is
				// ".so". File.createTempFile rejects a prefix shorter than three characters.
				String tmp_path = lib_filename.substring(0, lib_filename.lastIndexOf(File.separator));
				String tmp_prefix = lib_filename.substring(
						lib_filename.lastIndexOf(File.separatorChar) + 1, lib_filename.lastIndexOf('.'));
				String tmp_suffix = lib_filename.substring(lib_filename.lastIndexOf('.'));

				try {
					/* extract only this single lib file */
					File tmp_lib_file;
					if(this.extractFilesAsTempFiles) {
						tmp_lib_file = File.createTempFile(tmp_prefix, tmp_suffix);
					}
					else {
						// The name is lib_filename cut after its own last separator. With lib
						// "lib/libcmapi_client.so", this gives "libcmapi_client.so".
						String usual_filename = lib_filename.substring(lib_filename.lastIndexOf(File.separatorChar) + 1);
						tmp_lib_file = new File(pathForExtractedFiles, usual_filename);
					}
					tmp_lib_file.deleteOnExit();

					String tmp_jar_path = this.locateFileFrom(path_to_lib, "java.class.path");
					if (tmp_jar_path == null)
						tmp_jar_path = this.locateFileFrom(source_filename, "java.library.path");
					if (tmp_jar_path == null) {
						/* just try this one and search into */
						logger.info("set manualy path to jar");
						tmp_jar_path = path_to_lib;
					}
					logger.info("path_to_jar = " + tmp_jar_path);

					boolean success = this.extractFileFromJar(source_filename, tmp_jar_path, tmp_lib_file);

					if (success)
						logger.info(
								source_filename + " extracted from '" + tmp_jar_path + "' into file '"
										+ tmp_lib_file.getAbsolutePath() + "'");
					else
						logger.info("Unable to extract " + source_filename + " from '" + tmp_jar_path
								+ "' into file '" + tmp_lib_file.getAbsolutePath() + "'");

					// The load is tried even when extraction failed, so a failed extraction
					// surfaces here as UnsatisfiedLinkError.
					try {
						System.load(tmp_lib_file.getAbsolutePath());
						logger.fine("Loaded file :'" + path_to_lib + File.separator + source_filename + "' as '"
								+ tmp_lib_file.getAbsolutePath() + "'");
						return true;
					} catch (UnsatisfiedLinkError e) {
						logger.fine("Unable to load '" + path_to_lib + File.separator + source_filename + "' as '"
								+ tmp_lib_file.getAbsolutePath() + "'");
					}

				} catch (IOException e) {
					logger.fine("IOException: " + e.getMessage());
				}

			} else {

				// For a directory entry, the library is copied beside itself under lib_filename
				// and loaded from that absolute path.
				try {
					boolean filedeleted = new File(
							path_to_lib + File.separator + lib_filename).delete();
					logger.info("delete file: '" + path_to_lib + File.separator + lib_filename
							+ "' result = " + filedeleted);

					copyFile(
							path_to_lib + File.separator + source_filename,
							path_to_lib + File.separator + lib_filename);
					System.load(new File(path_to_lib + File.separator + lib_filename)
							.getAbsolutePath());
					logger.fine("Loaded file :'" + path_to_lib + File.separator + source_filename
							+ "' as '" + path_to_lib + File.separator + lib_filename + "'");
					return true;

				} catch (UnsatisfiedLinkError e) {
					logger.fine("Unable to load file '" + path_to_lib + File.separator + source_filename
							+ "' as '" + path_to_lib + File.separator + lib_filename + "'");
				}
			}

		} else
			return false;

		return false;
	}
	 
	
	/**
	 * Try to load the library file as given, then from the 'user.dir' directory,
	 * then from a directory or jar listed in java.library.path or
	 * java.class.path (a lib found in a jar is extracted first), and at last
	 * from the 'user.dir'/lib directory.
	 * 
	 * @param libName lib file name with extension such as jdbther.dll or
	 *          libjdbther.so
	 * 
	 */
	public boolean load(String libName) {

		try {
			System.load(libName);
			logger.info("Loaded file :'" + libName + "'");
			return true;
		} catch (UnsatisfiedLinkError e) {
			logger.info("UnsatisfiedLinkError: " + e.getMessage());
			logger.info("Unable to load file '" + libName + "'");
		}

		/**
		 * do the same, but from 'user.dir' directory
		 */
		try {

			System.load(System.getProperty("user.dir") + File.separator + libName);
			logger.info("Loaded file :'" + System.getProperty("user.dir") + File.separator + libName
					+ "'");
			return true;
		} catch (UnsatisfiedLinkError e) {
			logger.info("UnsatisfiedLinkError: " + e.getMessage());
			logger.info("Unable to load file '" + System.getProperty("user.dir") + File.separator
					+ libName + "'");
		}

		/**
		 * ok, it's time to to load from jar, then we extract lib into tmp file
		 */

		/**
		 * add the jar of this class into java.library.path before searching it
		 */
		this.addJarOfClassToEnv(this.getClass(), "java.library.path");

		String path = locateFileFrom(libName, "java.library.path");
		if (path == null)
			path = locateFileFrom(libName, "java.class.path");

		logger.info("path = " + path);

		if (path != null) {

			if (path.endsWith(".jar")) {

				// For "lib/libJSaHCMAPI_2.2.50.so" the prefix is "libJSaHCMAPI_2.2.50" and the
				// suffix is ".so", because the cut is at the last '.'.
				String tmp_prefix = libName.substring(libName.lastIndexOf(File.separatorChar) + 1, libName
						.lastIndexOf('.'));
				String tmp_suffix = libName.substring(libName.lastIndexOf('.'));

				try {

					/* extract only this single lib file */
					File tmp_lib_file;
					if(this.extractFilesAsTempFiles) {
						tmp_lib_file = File.createTempFile(tmp_prefix, tmp_suffix);
					}
					else {
						String usual_filename = libName.substring(libName.lastIndexOf(File.separatorChar) + 1);
						tmp_lib_file = new File(pathForExtractedFiles, usual_filename);
					}					
					tmp_lib_file.deleteOnExit();

					String tmp_jar_path = this.locateFileFrom(path, "java.class.path");
					if (tmp_jar_path == null)
						tmp_jar_path = this.locateFileFrom(libName, "java.library.path");
					if (tmp_jar_path == null) {
						/* just try this one and search into */
						logger.info("set manualy path to jar");
						tmp_jar_path = path;
					}
					logger.info("path_to_jar = " + tmp_jar_path);

					/** special linux loading */
					if (libName.contains(".so"))
						loadExtraLibForStep3UnderLinux(tmp_jar_path);

					boolean success = this.extractFileFromJar(libName, tmp_jar_path, tmp_lib_file);

					if (success)
						logger.info(libName + " extracted from '" + tmp_jar_path + "' into file '"
								+ tmp_lib_file.getAbsolutePath() + "'");
					else
						logger.info("Unable to extract from '" + tmp_jar_path + "' into file '"
								+ tmp_lib_file.getAbsolutePath() + "'");

					try {
						logger.info("Try to load file :'" + tmp_lib_file.getAbsolutePath() + "'");
						System.load(tmp_lib_file.getAbsolutePath());

						logger.info("Loaded file :'" + tmp_lib_file.getAbsolutePath() + "'");
						return true;
					}
					catch (UnsatisfiedLinkError e) {
						logger.info("UnsatisfiedLinkError" + e.getMessage());
						logger.info("Unable to load '" + tmp_lib_file.getAbsolutePath() + "': " + e.getMessage());
					}

				} catch (IOException e) {
					logger.fine("IOException: " + e.getMessage());
				}

			}

			else {

				try {
					System.load(path + File.separator + libName);
					logger.fine("Loaded file :'" + path + File.separator + libName + "'");
					return true;
				} catch (UnsatisfiedLinkError e) {
					logger.fine("Unable to load file '" + path + File.separator + libName + "': "
							+ e.getMessage());
				}

			}

		}

		/**
		 * 
		 * do the final try, from 'user.dir'+/lib directory
		 */
		path = System.getProperty("user.dir") + File.separator
				+ "lib";

		try {
			System.load(path + File.separator + libName);
			logger.info("Loaded file :'" + path + File.separator + libName + "'");
			return true;
		} catch (UnsatisfiedLinkError e) {
			logger.info("UnsatisfiedLinkError: " + e.getMessage());
			logger.info("Unable to load file '" + path + File.separator + libName + "': "
					+ e.getMessage());
		}

		return false;

	}

	
	public void loadExtraLibForStep3UnderLinux(String tmp_jar_path) {

		/** for lib with extension .so */

		/** extract each .so into the local dir, listed into the LinuxLibToLoadStep3 field */
		logger.info("add all .so to local dir");
		extractSOFromDirLibJar(tmp_jar_path, System.getProperty("user.dir").toString());

		List<String> remainingLib = new ArrayList<String>();
		List<String> remainingLib2 = new ArrayList<String>();
		// Each entry gets up to three passes. A library that fails only because another entry of
		// the list is not loaded yet gets a later chance. Entries still failing after the third
		// pass are only logged.
		for (String entry : LinuxLibToLoadStep3) {

			try {
				// Entries begin with '/', so plain concatenation gives a path. For example, jar
				// entry "lib/libx.so" is recorded as "/libx.so" and loaded from user.dir +
				// "/libx.so".
				System.load(System.getProperty("user.dir").toString() + entry);
				logger.info("Loaded file :'" + System.getProperty("user.dir").toString() + entry + "'");
			} catch (UnsatisfiedLinkError e) {
				logger.info("UnsatisfiedLinkError: " + e.getMessage());
				logger.info("Unable to load file '" + entry + "'");

				remainingLib.add(entry);
			}

		}
		logger.info("nb lib to reload = " + remainingLib.size());
		for (String entry : remainingLib) {

			try {
				System.load(System.getProperty("user.dir").toString() + entry);
				logger.info("re-Loaded file :'" + System.getProperty("user.dir").toString() + entry + "'");
			} catch (UnsatisfiedLinkError e) {
				logger.info("UnsatisfiedLinkError: " + e.getMessage());
				logger.info("Unable to re-load file '" + entry + "'");

				remainingLib2.add(entry);
			}

		}
		logger.info("nb lib to reload = " + remainingLib.size());
		for (String entry : remainingLib2) {

			try {
				System.load(System.getProperty("user.dir").toString() + entry);
				logger.info("re-Loaded (thrid time) file :'" + System.getProperty("user.dir").toString() + entry
						+ "'");
			} catch (UnsatisfiedLinkError e) {
				logger.info("UnsatisfiedLinkError: " + e.getMessage());
				logger.info("Unable to re-load (thrid time) file '" + entry + "'");
			}

		}
	}

	/**
	 * Try to load the library by its name with System.loadLibrary, else load
	 * its mapped library file name with load(String).
	 * 
	 * @param libName
	 *          lib name without prefix nor extension, such as jdbther
	 * 
	 */
	public boolean loadLibrary(String libName) {

		try {
			
			System.loadLibrary(libName);
			logger.fine("Loaded library :'" + libName + "'");
			return true;
		} catch (UnsatisfiedLinkError e) {
			logger.fine("Unable to load lib named '" + libName + "'");

			// On Linux "JSaHCMAPI_2.2.50" maps to "libJSaHCMAPI_2.2.50.so", and on Windows to
			// "JSaHCMAPI_2.2.50.dll".
			String libDllName = System.mapLibraryName(libName);
			/* move the 'lib' prefix after the lib directory */
			if (libDllName.equals("liblib/" + jSaHCMAPI_libName_nover + "_" + cmapi_version + ".so"))
				libDllName = "lib/lib" + jSaHCMAPI_libName_nover + "_" + cmapi_version + ".so";
			
			logger.info("load library mappedname='" + libDllName + "'");
			return load(libDllName);

		}
	}

	/**
	 * Load the library libName as a file named after asName, using their mapped
	 * library file names with loadAs(String, String).
	 * 
	 * @param libName
	 *          lib name without prefix nor extension, such as jdbther
	 * @param asName
	 *          lib name to load it as, such as cmapi
	 * 
	 */
	public boolean loadLibraryAs(String libName, String asName) {

		logger.info("load library '" + libName + "' as '" + asName + "'");

		// Unlike loadLibrary, this never tries System.loadLibrary. The file is always copied under
		// the asName file name and loaded from there.
		String libDllName = System.mapLibraryName(libName);
		/* move the 'lib' prefix after the lib directory */
		if (libDllName.equals("liblib/" + cmapi_client_libName_nover + "_" + cmapi_version + ".so"))
			libDllName = "lib/libcmapi_client.so.2";
		
		String as_DllName = System.mapLibraryName(asName);
		/* move the 'lib' prefix after the lib directory */
		if (as_DllName.equals("liblib/cmapi_client.so"))
			as_DllName = "lib/libcmapi_client.so";
		
		logger.info("load library mappedname='" + libDllName + "' as mappedname='"+as_DllName+"'");
		
		return loadAs(libDllName, as_DllName);

	
	}

	/***************************************************************************/

	public void addJarOfClassToEnv(Class fileClass, String env_name) {

		// The resource is looked up through this object's class, not through fileClass. For a
		// class in a jar, the path looks like "file:/C:/dir/app.jar!/boxes/data/JSaHCMAPI.class".
		// Everything before '!' is the jar; on Windows stripping "file:/" (6 characters) leaves
		// "C:/dir/app.jar", while on Unix only "file:" is stripped to keep the leading '/'.
		String respath = fileClass.getName().replace('.', '/') + ".class";
		java.net.URL fileCompleteURL = getClass().getResource("/" + respath);
		if (fileCompleteURL == null) {
			logger.severe("Unable to find resource '/" + respath + "'");
			return;
		}
		String filePathInJar = fileCompleteURL.getPath();
		String decodedPath;
		try {
			// decode URL-escaped characters of the path
			decodedPath = java.net.URLDecoder.decode(filePathInJar, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			logger.warning(e.getMessage());
			decodedPath = fileCompleteURL.getPath();
		}
		logger.fine("Path to class " + fileClass.getName() + " is '" + decodedPath + "'");

		String jarPath = "";

		if (decodedPath.indexOf('!') > -1) {
			jarPath = decodedPath.substring(0, decodedPath.indexOf('!'));

			if (jarPath.startsWith("file:/"))
				jarPath = jarPath.substring(File.separatorChar == '/' ? 5 : 6);

			addPathToEnv(jarPath, env_name);
		} else
			logger.info("Class " + fileClass.getName()
					+ " do not comes from a jar file. Nothing added to '" + env_name + "'");

	}

	public void addPathToEnv(File dir, String env_name) {
		// A non-directory is logged but still added.
		if (!dir.isDirectory())
			logger.info(dir + " is not a directory. Not added to 'java.library.path'");

		addPathToEnv(dir.getAbsolutePath(), env_name);

	}

	public void addPathToEnv(String path, String env_name) {

		String env = System.getProperty(env_name);
		String new_env = env + File.pathSeparatorChar + path;
		// The path is appended at the end, so entries already in the property are searched first
		// by locateFileFrom.
		System.setProperty(env_name, new_env);
		logger.info("'" + path + "' added to '" + env_name + "'");
	}

	/**
	 * This returns the containing classpath or library path entry (a directory or a jar), not the
	 * full path of the file. The first entry in property order wins.
	 */
	public String locateFileFrom(String filename, String env_name) {

		String path_to_dll = null;
		String paths = System.getProperty(env_name);
		String[] path = paths.split(System.getProperty("path.separator"));
		InputStream in = null;
		boolean found = false;
		for (int c = 0; !found && c < path.length; c++) {
			path_to_dll = path[c];
			if (path_to_dll.endsWith(".jar")) {
				File jFile = new File(path_to_dll);
				try (JarFile jarFile = new JarFile(jFile)) {
					/* not the separator you think, in jar it is always '/' */
					filename = filename.replace('\\', '/');
					JarEntry jarEntry = jarFile.getJarEntry(filename);

					if (jarEntry != null)
						in = jarFile.getInputStream(jarEntry);

				} catch (IOException e) {
					logger.fine("IOException: " + e.getMessage());
					in = null;
				}
				if (in != null)
					found = true;
			} else {
				File jFile = new File(path_to_dll, filename);
				if (jFile.exists())
					found = true;
			}
		}

		if (found) {
			logger.fine("Found file '" + filename + "' in " + env_name + " '" + path_to_dll + "'");
			return path_to_dll;
		} else {
			logger.fine("Unable to find file '" + filename + "' in " + env_name + " (dirs or jars) '"
					+ paths + "'");
		}

		return null;
	}

	/**
	 * Extract a file from a jar.
	 * 
	 * @param in_jar_path path in jar from '/', sample '/result/data001.db'
	 * @param jar_path path of the jar file
	 * @param dest_file file on which recording from jar
	 * @return true if operation succeed
	 */
	public boolean extractFileFromJar(String in_jar_path, String jar_path, File dest_file) {

		// A null jar path gives false. It also returns false when the jar or entry is missing or
		// an I/O error occurs. dest_file is overwritten.
		if (jar_path == null)
			return false;

		// Jar entry names always use '/', so Windows separators are replaced.
		String from_jar_path = in_jar_path.replace('\\', '/');
		logger.fine("extracting file '" + from_jar_path + "' from jar '" + jar_path + "'");

		boolean result = false;
		InputStream in = null;
		JarFile jarFile = null;
		try {
			File jFile = null;

			jFile = new File(jar_path);

			if (jFile != null && jFile.exists()) {

				jarFile = new JarFile(jFile);

				JarEntry jarEntry = jarFile.getJarEntry(from_jar_path);

				if (jarEntry != null)
					in = jarFile.getInputStream(jarEntry);

			} else
				logger.fine("No jar file named '" + jar_path + "'");

		}

		catch (IOException e) {
			logger.fine(e.getMessage());
			in = null;
		} catch (IllegalArgumentException e) {
			logger.fine(e.getMessage());
			in = null;
		}

		if (in != null) {

			logger.fine("Extracting file '" + from_jar_path + "' into '" + dest_file.getAbsolutePath()
					+ "'");
			try (FileOutputStream outFile = new FileOutputStream(dest_file)) {

				byte[] buffer = new byte[1024 * 4];
				int len = 0;
				while ((len = in.read(buffer)) != -1) {
					outFile.write(buffer, 0, len);

				}
				in.close();
				outFile.close();
				result = true;
			} catch (FileNotFoundException e1) {
				logger.fine("Unable to find file. " + e1.getMessage());
			} catch (IOException e) {
				logger.fine("IOException. " + e.getMessage());
			}
		}

		if (jarFile != null) {
			try {
				jarFile.close();
			} catch (IOException e) {
				logger.fine(e.getMessage());
			}
		}

		return result;
	}

	public List<String> getJarFileListing(String jar_location, String filtrer_regular_expr) {

		List<String> listingPaths = new ArrayList<>();

		JarEntry jarEntry;

		// A null location gives an empty list, not an exception.
		if (jar_location == null) {
			return listingPaths;
		}

		logger.info("jarlocation = " + jar_location);

		try (JarInputStream jarInputStream = new JarInputStream(new FileInputStream(jar_location))) {
			do {
				jarEntry = jarInputStream.getNextJarEntry();
				if (jarEntry != null) {
					logger.info("add " + jarEntry.getName() + "to .so jar listing");
					String url = jarEntry.getName();
					// String.matches needs the whole entry name to match. A null expression keeps
					// every entry. "lib/.*.so.*" matches both "lib/libx.so" and "lib/libx.so.2".
					if (filtrer_regular_expr == null || url.matches(filtrer_regular_expr)) {
						listingPaths.add(url);
					}
				}
			} while (jarEntry != null);

		} catch (IOException e) {
			// Unlike the other helpers, which return false, an unreadable jar here is rethrown as
			// RuntimeException.
			throw new RuntimeException(
					"Unable to get Jar input stream from '" + jar_location + "'", e);
		}

		return listingPaths;
	}

	/**
	 * extract from jar all .so like files.
	 * 
	 * @param jar_path  path of the jar file
	 * @param dest_directory  directory on which recording from jar
	 * @return  true if operation succeed
	 */
	public boolean extractSOFromDirLibJar(String jar_path, String dest_directory) {

		InputStream in = null;
		JarFile jarFile = null;

		if (jar_path == null)
			return false;

		boolean result = false;

		try {
			File jFile = null;

			jFile = new File(jar_path);

			if (jFile != null && jFile.exists()) {

				jarFile = new JarFile(jFile);

				/* get each .so inside jar */

				logger.info("get each .so inside jar");
				List<String> SOPaths = getJarFileListing(jar_path, "lib/.*.so.*");

				logger.info("Gonna to extract " + SOPaths.size() + " .so file inside jar archive.");

				// This is reset on every call, so it holds only the files from the last jar
				// extracted.
				this.LinuxLibToLoadStep3 = new ArrayList<>();

				for (String SOPath : SOPaths) {

					JarEntry jarEntry = jarFile.getJarEntry(SOPath);

					if (jarEntry != null) {
						in = jarFile.getInputStream(jarEntry);

						if (in != null) {
							logger.info("Extracting file '" + SOPath + "' into '" + dest_directory
									+ SOPath.substring(SOPath.indexOf("/")) + "'");
							try {
								// The name is kept from the first '/' on, so subdirectories are
								// kept too. "lib/sub/libx.so" goes to dest_directory +
								// "/sub/libx.so", and that directory must already exist. Otherwise
								// FileNotFoundException is logged and the entry is skipped.
								File destfile = new File(dest_directory + SOPath.substring(SOPath.indexOf("/")));
								destfile.deleteOnExit();

								try (FileOutputStream outFile = new FileOutputStream(destfile)) {

								// The entry is recorded once its output file is open, before the
								// copy. A file whose copy then throws IOException is still tried
								// by loadExtraLibForStep3UnderLinux.
								this.LinuxLibToLoadStep3.add(SOPath.substring(SOPath.indexOf("/")));

								byte[] buffer = new byte[1024 * 4];
								int len = 0;
								while ((len = in.read(buffer)) != -1) {
									outFile.write(buffer, 0, len);

								}
								in.close();
								outFile.close();
								}
							} catch (FileNotFoundException e1) {
								logger.info("Unable to find file. " + e1.getMessage());
							} catch (IOException e) {
								logger.info("IOException. " + e.getMessage());
							}
						}

					}

				}

				// This is true as soon as the jar could be opened and listed, even if some entries
				// failed to extract.
				result = true;
			} else
				logger.info("No jar file named '" + jar_path + "'");

		}

		catch (IOException e) {
			logger.fine(e.getMessage());
			in = null;
		} catch (IllegalArgumentException e) {
			logger.fine(e.getMessage());
			in = null;
		} finally {
			if (jarFile != null) {
				try {
					jarFile.close();
				} catch (IOException e) {
					logger.fine(e.getMessage());
				}
			}
		}

		return result;
	}

}
