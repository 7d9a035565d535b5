package boxes.data;

import boxes.BoxesPackage;
import boxes.data.exception.BadAuthenticationException;
import boxes.data.exception.UnreachableBoxException;
import boxes.utils.CustomClassLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

//CheckStyle:TypeName OFF
/**
 * <br>
 * <br>
 * This class implements the ICMAPILiveBox interface.
 * 
 *
 */ 
public class JMbusMiniLiveBox implements ICMAPILiveBox {
	/**
	 * jLog level value for none log display.
	 */
	private static final int OFF = 2000;
	/**
	 * jLog level value for severe log display.
	 */
	private static final int SEVERE = 1000;
	/**
	 * jLog level value for warning log display.
	 */
	private static final int WARNING = 900;
	/**
	 * jLog level value for information log display.
	 */
	private static final int INFO = 800;
	/**
	 * jLog level value for configuration log display.
	 */
	private static final int CONFIG = 700;
	/**
	 * jLog level value for fine log display.
	 */
	private static final int FINE = 500;
	/**
	 * jLog level value for finer log display.
	 */
	private static final int FINER = 400;
	/**
	 * jLog level value for finest log display.
	 */
	private static final int FINEST = 300;
	/**
	 * jLog level value for all log display.
	 */
	private static final int ALL = 0;
	/**
	 * Set data model to "classic" Boxes LiveBox data model.
	 */
	public static final int DM_IGD = 0;
	/**
	 * Set data model to atomic data model.
	 */
	public static final int DM_ATOMIC = 1;
	/**
	 * Set data model to system data model.
	 */
	public static final int DM_SYSTEM = 2;
	
	/**
	 * Path to  DLL/SO library.
	 */
	protected static String pathToJMbusLib = "lib/srvlbapi.so_OR_dll";
	/**
	 * Flag set to true once the DLL/SO has been extracted from a jar.
	 */
	private static boolean sharedLibExtractedFromJar = false;
	
	/**
	 * Temporary file the DLL/SO has been extracted to.
	 */
	private static File target_file = null;
	/**
	 * Absolute path to the folder containing the specified Class name. Default value at this time.
	 */
	private static String libDefaultPath;
	/**
	 * Default path to the .dLL to extract from the specified Class path.
	 */
	private static final String jarDefaultPathWin = "lib/srvlbapi.dll";
	/**
	 * Default path to the .SO to extract from the specified Class path.
	 */
	private static final String jarDefaultPathLinux = "lib/libsrvlbapi.so";
	/**
	 * Supported Operating Systems: Linux, Win.
	 */
	private static final int nbSupportedOperationSystem = 2;
	
	/**
	 * This static attribute indicates when a shared library was extracted from a jar.
	 */
	private static boolean isJMbusLibExtracted = false;
	/**
	 * Besides ordinary logging, this logger's effective level becomes the native log level in
	 * initLogLevel.
	 */
	private static Logger logger = Logger.getLogger(JMbusMiniLiveBox.class.getName());

	/**
	 * <br>
	 * <br>
	 * Returns a new instance of an ICMAPILiveBox implementation. The returned object has to be initiated and authenticated with success so as to obtain the JMBus data tree.<br>
	 * The method must be in this form: {@code ICMAPILiveBox box = JMbusMiniLiveBox.getInstance();}
	 * 
	 * @return a new instance 
	 */
	public static ICMAPILiveBox getInstance() {
		// May return null: loadJMbus turns every failed load strategy into a null result rather
		// than an exception.
		return loadJMbus();
	}

	/**
	 * <br>
	 * <br>
	 * Updates the path to the JMbus DLL/SO.
	 * 
	 * @param pathToJMbusLib path to the JMbus DLL/SO to update.
	 */
	public static void setPathToJMbusLib(String pathToJMbusLib) {
		// Takes effect only for later calls, since loadJMbus and createTmpLib read this static
		// field each time they run.
		JMbusMiniLiveBox.pathToJMbusLib = pathToJMbusLib;
	}
	
	/**
	 * The value goes straight to native code; DM_IGD, DM_ATOMIC and DM_SYSTEM are the kinds this
	 * class defines.
	 */
	public void setDataModelKind(int kd) {
		c_setDataModelKind(kd);
	}

	/**
	 * <br>
	 * <br>
	 * Gets the path to JMbus DLL/ SO.
	 * 
	 * @return the path to JMbus DLL/SO
	 */
	public static String getPathToJMbusLib() {
		return JMbusMiniLiveBox.pathToJMbusLib;
	}

	/**
	 * <br>
	 * <br>
	 * Adapts to the name of the specified JMbus library file.
	 * 
	 * @param fName the name of the library file to adapt.
	 * @return the library file name, fully adapted.
	 */
	private static String adaptJMbusLibFileName(String fName) {
		String currentFilePath = null;
		// Drops only the last extension, so "lib/srvlbapi.so_OR_dll" becomes "lib/srvlbapi". A
		// name whose only dot is at index 0 keeps it.
		if (fName.indexOf('.') > 0) {
			fName = fName.substring(0, fName.lastIndexOf('.'));
		}
		// The directory part is kept and only the base name is mapped, e.g. "lib/libsrvlbapi.so"
		// on Linux or "lib/srvlbapi.dll" on Windows. A null name throws NullPointerException.
		if (fName.indexOf("/") > -1) {
			currentFilePath = fName.substring(0, fName.lastIndexOf("/"));
			fName = fName.substring(fName.lastIndexOf("/") + 1);
			fName = currentFilePath + "/" + System.mapLibraryName(fName);
		} else {
			fName = System.mapLibraryName(fName);
		}
		return fName;
	}

	/**
	 * <br>
	 * <br>
	 * Creates an instance from specified path.
	 * 
	 * @param path path to the instance to load.
	 * 
	 * @return newly created specified instance.
	 * 
	 * @throws Exception thrown when the class could not be found or instantiated.
	 * @throws UnsatisfiedLinkError thrown when the specified path could not be found.
	 */
	private static ICMAPILiveBox loadInstance(String path) throws Exception, UnsatisfiedLinkError {
		ICMAPILiveBox jb = null;
		String clazzName = JMbusMiniLiveBox.class.getName();
		Class<?> c = null;
		
		// No path means the no-argument constructor, which tries the default library and then the
		// automatic fallbacks.
		if (path == null) {
			try {
				CustomClassLoader cl = new CustomClassLoader();
				c = cl.findClass(clazzName);
				// Falls back to the class already loaded alongside this one when the custom loader
				// cannot find it.
				if (c==null) {
					c = JMbusMiniLiveBox.class;
				}
				// Sets libDefaultPath before instantiation, because the default constructor's
				// fallback in autoLoadLib reads it.
				initDefaultClassPath(clazzName);
				if (c == null) {
					throw new ClassNotFoundException(clazzName);
				}
				jb = (ICMAPILiveBox) c.newInstance();
			} catch (InstantiationException e) {
				throw e;
			} catch (IllegalAccessException e) {
				throw e;
			} catch (UnsatisfiedLinkError e) {
				throw e;
			}
		} else {
			// With a path, the String constructor is called reflectively. Anything that
			// constructor throws, including UnsatisfiedLinkError, arrives wrapped in
			// InvocationTargetException and leaves through the Exception branch.
			try {
				CustomClassLoader cl = new CustomClassLoader();
				c = cl.findClass(clazzName);
				if (c == null) {
					throw new ClassNotFoundException(clazzName);
				}
				@SuppressWarnings("rawtypes")
				Class[] paramTypes = new Class[1];
				paramTypes[0] = String.class;
				Object[] params = new Object[1];
				params[0] = path;
				logger.info("try to load instance with lib:" + path);
				jb = (ICMAPILiveBox) c.getConstructor(paramTypes).newInstance(params);
			} catch (UnsatisfiedLinkError e) {
				throw e;
			} catch (Exception e) {
				throw e;
			}
		}
		return jb;
	}
	
	/**
	 * <br>
	 * <br>
	 * Initiates the specified default path to the Class name.
	 * 
	 * @param clName class whose default path to initiate.
	 */
	private static void initDefaultClassPath(String clName) {
		// Turns a class name into a resource path, e.g. "boxes.data.JMbusMiniLiveBox" becomes
		// "boxes/data/JMbusMiniLiveBox.class".
		String nameWithoutPackage = clName.replace('.', '/') + ".class";
		libDefaultPath = BoxesPackage.class.getResource("/" + nameWithoutPackage).getPath();
		logger.info("get Default Class Path :" + libDefaultPath);
		// Inside a jar the URL path looks like "file:/x/app.jar!/boxes/...", and cutting at '!'
		// keeps "file:/x/app.jar" with its scheme, which createTmpLib parses as a URI. Outside a
		// jar the path is cut before the first "bin", e.g. "/x/proj/bin/boxes/..." becomes
		// "/x/proj/". A path without "bin" throws StringIndexOutOfBoundsException.
		if (libDefaultPath.indexOf('!') > -1) {
			libDefaultPath = libDefaultPath.substring(0, libDefaultPath.indexOf('!'));
		} else {
			libDefaultPath = libDefaultPath.substring(0, libDefaultPath.indexOf("bin"));
		}
	}

	/**
	 * <br>
	 * <br>
	 * Creates a JMbus Live Box object.
	 * 
	 * @return a new instance of this JMbus Live Box object
	 * 
	 * @throws UnsatisfiedLinkError thrown when the specified path could not be found.
	 */
	/*
	 * Try to load the library.
	 * This method tries to load the shared library on the input file system.
	 * If it fails, it will try to load the shared library inside the jar.
	 */
	public static ICMAPILiveBox loadJMbus() throws UnsatisfiedLinkError {
		String fileName = adaptJMbusLibFileName(JMbusMiniLiveBox.pathToJMbusLib), filePath;
		ICMAPILiveBox boxPipe = null;

		if (fileName == null) {
			try {
				boxPipe = loadInstance(null);
			} catch (Exception e1) {
				boxPipe = null;
			}
		} else {
			try {
				// The first attempt resolves the library relative to the working directory.
				boxPipe = loadInstance(System.getProperty("user.dir") + "/" + fileName);
			} catch ( UnsatisfiedLinkError | Exception e) {
				/*
				 * The directory containing the library file was not found in the java library path.
				 * So try to extract the shared library from the jar file!
				 */
				fileName.substring(fileName.indexOf('/') + 1);
				// Extraction runs at most once per JVM. Later calls skip to loading the static
				// target_file.
				if (sharedLibExtractedFromJar == false) {
					InputStream is = null;
					JarFile libJar = null;
					String[] jars = System.getProperty("java.class.path").split(System.getProperty("path.separator"));
					String targetName = "srvlbapi";

					for (int i = 0; i < jars.length; i++) {
						filePath = jars[i];
						// A directory entry is tried directly and returns at the first successful
						// load. Its failures only move on to the next entry.
						if (!filePath.endsWith(".jar")) {
							try {
								return loadInstance(filePath + "/" + fileName);
							} catch (Exception e1) {
								continue;
							}
						} else {
							try {
								JarFile jar = new JarFile(filePath);
								// The entry is looked up under the adapted name, e.g.
								// "lib/libsrvlbapi.so". The jar stays open because the stream is
								// still read below.
								JarEntry je = jar.getJarEntry(fileName);
								if (je != null) {
									is = jar.getInputStream(je);
									libJar = jar;
								} else {
									jar.close();
								}
							} catch (IOException e1) {
								e1.printStackTrace();
								is = null;
							}
						}
						// Stops at the first jar that holds the library.
						if (is != null) {
							break;
						}
					}

					// No jar holds the library, so the default constructor is the last resort, and
					// its failure yields null.
					if (is == null) {
						try {
							boxPipe = loadInstance(null);
						} catch (Exception e1) {
							boxPipe = null;
						} catch (UnsatisfiedLinkError e1) {
							boxPipe = null;
						}
						return boxPipe;
					}

					// The suffix starts one character before the dot, so "lib/srvlbapi.dll" gives
					// "i.dll".
					String suffix = fileName.substring(fileName.lastIndexOf('.') - 1);
					try {
						target_file = File.createTempFile(targetName, suffix);
						// The extracted copy is removed when the JVM exits normally.
						target_file.deleteOnExit();
						FileOutputStream fos = new FileOutputStream(target_file);
						byte[] buffer = new byte[4096];
						int length;
						while ((length = is.read(buffer)) != -1) {
							fos.write(buffer, 0, length);
						}

						is.close();
						fos.close();
						// Set only after a full copy. An IOException leaves it false, so a later
						// call tries extraction again.
						sharedLibExtractedFromJar = true;

					} catch (FileNotFoundException e1) {
						/* nop */
					} catch (IOException e1) {
						/* nop */
					}
					if (libJar != null) {
						try {
							libJar.close();
						} catch (IOException e1) {
							/* nop */
						}
					}
				}

				try {
					// target_file is static, so it may hold a copy extracted by an earlier call or
					// by createTmpLib.
					if (target_file != null) {
						boxPipe = loadInstance(target_file.getAbsolutePath());
					}
				} catch (Exception e1) {
					boxPipe = null;
				} catch (UnsatisfiedLinkError e1) {
					// A link failure on the extracted copy falls back to the default constructor.
					try {
						boxPipe = loadInstance(null);
					} catch (Exception e2) {
						boxPipe = null;
					}
				}
			}
		}
		return boxPipe;
	}

	@Override
	public String getVersion() {
		return c_getVersion();
	}

	@Override
	public void setDebug(boolean debug) {
		c_setDebug(debug);
	}

	@Override
	public void setLogLevel(Level lrl) {
		// A null or unlisted level leaves the native side at OFF. Most values equal
		// Level.intValue(), but OFF and ALL are sent as 2000 and 0.
		int ll = JMbusMiniLiveBox.OFF;

		if (Level.OFF.equals(lrl)) {
			ll = JMbusMiniLiveBox.OFF;
		}
		if (Level.SEVERE.equals(lrl)) {
			ll = JMbusMiniLiveBox.SEVERE;
		}
		if (Level.WARNING.equals(lrl)) {
			ll = JMbusMiniLiveBox.WARNING;
		}
		if (Level.INFO.equals(lrl)) {
			ll = JMbusMiniLiveBox.INFO;
		}
		if (Level.CONFIG.equals(lrl)) {
			ll = JMbusMiniLiveBox.CONFIG;
		}
		if (Level.FINE.equals(lrl)) {
			ll = JMbusMiniLiveBox.FINE;
		}
		if (Level.FINER.equals(lrl)) {
			ll = JMbusMiniLiveBox.FINER;
		}
		if (Level.FINEST.equals(lrl)) {
			ll = JMbusMiniLiveBox.FINEST;
		}
		if (Level.ALL.equals(lrl)) {
			ll = JMbusMiniLiveBox.ALL;
		}
		c_setLogLevel(ll);
	}

	@Override
	public boolean init(String targetURL, String defaultLocalId) throws UnreachableBoxException {
		/*
		 * JNI call states that initialization of an object has been performed successfully.
		 */
		boolean ret = c_init(targetURL, defaultLocalId);
		return ret;
	}

	@Override
	public boolean authenticate(String userId, String pwd) throws BadAuthenticationException {
		/*
		 * JNI call states that authentication of an object has been performed successfully
		 */
		boolean authentified = false;
		authentified = c_authenticate(userId, pwd);
		return authentified;
	}

	@Override
	public String getProperty(String path) throws UnreachableBoxException {
		// A null path returns null without calling native code.
		if (path == null) {
			return null;
		}
		return c_getProperty(path);
	}

	@Override
	public String[] getProperties(String[] paths) throws UnreachableBoxException {
		return c_getProperties(paths);
	}

	@Override
	public void getDataModel(String path) throws UnreachableBoxException {
		c_getDataModel(path);
	}

	@Override
	public boolean setProperty(String path, String value) throws UnreachableBoxException {
		// A null path returns false without calling native code.
		if (path == null) {
			return false;
		}
		return c_setProperty(path, value);
	}

	@Override
	public boolean end() throws UnreachableBoxException {
		return c_end();
	}

	private native void c_setDataModelKind(int kd);

	private native String c_getVersion();

	private native void c_setDebug(boolean debug);

	private native void c_setLogLevel(int ll);

	private native boolean c_init(String boxURL, String boxName) throws UnreachableBoxException;

	private native boolean c_authenticate(String login, String pwd) throws BadAuthenticationException;

	private native String c_getProperty(String path) throws UnreachableBoxException;

	private native String[] c_getProperties(String[] paths) throws UnreachableBoxException;

	private native void c_getDataModel(String path) throws UnreachableBoxException;

	private native boolean c_setProperty(String path, String value) throws UnreachableBoxException;

	private native boolean c_end() throws UnreachableBoxException;

	private void initLogLevel() {
		// Native debug output is on only when the property is exactly "true".
		setDebug("true".equals(System.getProperty("boxes.srvlbapi.debug")));

		// Walks up to the first logger with an explicit level, as java.util.logging resolves an
		// effective level. INFO is used when none is set.
		Logger ml = logger;
		while (ml != null) {
			if (ml.getLevel() != null) {
				break;
			}
			ml = ml.getParent();
		}
		setLogLevel(ml == null ? Level.INFO : ml.getLevel());
	}

	/**
	 * <br>
	 * <br>
	 * Instantiates a JMbus Live Box object using the default JMbus DLL/SO.
	 * 
	 * @throws UnsatisfiedLinkError thrown when the JMbus DLL/SO could not be loaded.
	 */
	public JMbusMiniLiveBox() throws UnsatisfiedLinkError {
		// A null name makes loadLib load "lib/" + System.mapLibraryName("srvlbapi") from the working
		// directory.
		this(null);
	}

	/**
	 * <br>
	 * <br>
	 * Instantiates a JMbus Live Box object.<br> The given name will be used to find the JMbus DLL/SO.
	 * 
	 * @param fileName the name of the JMbus DLL/SO.
	 * 
	 * @throws UnsatisfiedLinkError thrown when the JMbus DLL/SO could not be loaded.
	 */
	public JMbusMiniLiveBox(String fileName) throws UnsatisfiedLinkError {
		try {
			// A false result still yields an instance. Its native methods then throw
			// UnsatisfiedLinkError when called.
			if ( !loadLib(fileName) ){
			}
			initLogLevel();
		} catch (UnsatisfiedLinkError e) {
			throw e;
		 }
	}

	/**
	 * <br>
	 * <br>
	 * Instantiates a JMbus Live Box object, specifying path to the JAR file containing the path to the JMbus DLL / SO, along with the path to the JMbus DLL / SO.
	 * 
	 * @param jar the path to the JAR file.
	 * @param shlib the path to JMbus DLL / SO.
	 * 
	 * @throws UnsatisfiedLinkError thrown when the specified DLL / SO path could not be found.
	 */
	private JMbusMiniLiveBox(String jar, String shlib) throws UnsatisfiedLinkError {
		boolean shlibLoaded = false;
		UnsatisfiedLinkError storedEx = null;
		String pom = null;
		File jarFile = null;

		try {
			// jar must be a URI string such as "file:/x/app.jar"; an unparsable one is reported as
			// UnsatisfiedLinkError.
			jarFile = new File(new URI(jar));
		} catch (URISyntaxException e) {
			e.printStackTrace();
			String message = "'" + jar + "' could not be parsed as a URI reference: " + e.getMessage();
			throw new UnsatisfiedLinkError(message);
		}

		if (!jarFile.exists()) {
			// A missing jar is replaced by this class's code source location.
			jar = getClass().getProtectionDomain().getCodeSource().getLocation().getFile();
		}

		try {
			// The error is kept rather than thrown, so the class path can still be searched.
			shlibLoaded = loadLibFromJar(jar, shlib);
		} catch (UnsatisfiedLinkError ule) {
			storedEx = ule;
		}

		if (!shlibLoaded) {
			pom = System.getProperty("java.class.path");
			/*
			 * The regex stands for ";" on Windows, and ":" on Linux.
			 */
			if (pom != null) {
				String[] search = System.getProperty("java.class.path").split(";|:");
				// The search stops at the first jar that loads the library. storedEx keeps only
				// the latest error.
				for (int i = 0; i < search.length && !shlibLoaded; i++) {
					pom = search[i];
					if (pom.endsWith(".jar")) {
						jar = pom;
						try {
							shlibLoaded = loadLibFromJar(jar, shlib);
						} catch (UnsatisfiedLinkError ule) {
							storedEx = ule;
						}
					}
				}
			}
		}

		if (!shlibLoaded) {
			// Falls back to the default library.
			shlibLoaded = loadLib(null);
		}

		// The stored error is rethrown only when every attempt failed.
		if (!shlibLoaded && storedEx != null) {
			throw storedEx;
		}

		initLogLevel();
	}

	/**
	 * <br>
	 * <br>
	 * Loads a JMbus library contained in a jar file.<br>
	 * The library is extracted next to the jar file before being loaded.
	 * 
	 * @param jar the path to the JAR file to load.
	 * @param shlib a JMbus library contained in this jar file.
	 * 
	 * @return true, a JMbus library contained in a jar file was loaded successfully.
	 * 
	 * @throws UnsatisfiedLinkError exception thrown when a JMbus library contained in a jar file could not be loaded.
	 */
	private boolean loadLibFromJar(String jar, String shlib) throws UnsatisfiedLinkError {
		File jarFile = null;
		File extractedJarFile = null;
		ZipEntry zipEntry = null;
		FileOutputStream fileOS = null;
		InputStream jis = null;
		JarFile thisJar = null;
		String shlibNameRoot = null;

		// Static flag: once any instance has extracted the library, later calls return true
		// without loading again.
		if (isJMbusLibExtracted) {
			return true;
		}

		try {
			URI juri = null;
			try {
				juri = new URI(jar);
				jarFile = new File(juri);
			} catch (URISyntaxException e) {
				throw new UnsatisfiedLinkError(e.getMessage());
			}
			thisJar = new JarFile(jarFile);
			zipEntry = thisJar.getEntry(shlib);

			if (zipEntry == null) {
				thisJar.close();
				return false;
			}

			jis = thisJar.getInputStream(zipEntry);
			shlibNameRoot = shlib.substring(shlib.lastIndexOf('/') + 1);

			String extractedJarFileName = shlibNameRoot;
			// The library is written next to the jar under its bare name, e.g.
			// "lib/libsrvlbapi.so" becomes "libsrvlbapi.so", replacing any file of that name.
			extractedJarFile = new File(jarFile.getParentFile(), extractedJarFileName);

			fileOS = new FileOutputStream(extractedJarFile);

			int hasRead = 0;
			byte[] buffer = new byte[4096];
			while ((hasRead = jis.read(buffer)) != -1) {
				fileOS.write(buffer, 0, hasRead);
			}
			jis.close();
			fileOS.close();
			thisJar.close();
			// Set after copying and before loading, so a load failure does not clear it.
			isJMbusLibExtracted = true;
		} catch (IOException e) {
			isJMbusLibExtracted = false;
			if (extractedJarFile != null && extractedJarFile.exists()) {
			} 
			if (jis != null) {
				/* Try to close loadable streams. */
				try {
					jis.close();
				} catch (IOException e1) {
					/* NOP */
				}
			}
			if (fileOS != null) {
				try {
					fileOS.close();
				} catch (IOException e1) {
					/* NOP */
				}
			}
			if (thisJar != null) {
				try {
					thisJar.close();
				} catch (IOException e1) {
					/* NOP */
				}
			}
		}

		// Whatever file exists at the target is handed to loadLib.
		if (extractedJarFile != null && extractedJarFile.exists()) {
			return loadLib(extractedJarFile.getAbsolutePath());
		}
		return false;
	}

	/**
	 * <br>
	 * <br>
	 * Attempts to automatically load a default JMbus DLL / SO.
	 * 
	 * <p>
	 * <strong>Details: </strong> The Windows DLL is tried first, then the Linux SO.
	 * </p>
	 * 
	 * @return true, if a default JMbus DLL / SO was loaded successfully.
	 */
	private boolean autoLoadLib() {
		boolean result = false;
		int osId = 0; /* 0 -> win, 1 -> linux. */

		// Tries the Windows DLL, then the Linux SO, and stops at the first success. An
		// UnsatisfiedLinkError moves on to the next system.
		jumpToNextLib: while (!result && osId < nbSupportedOperationSystem) {
			try {
				// Recomputed on each pass because createTmpLib needs libDefaultPath.
				initDefaultClassPath(this.getClass().getName());
				result = (osId < 1) ? createTmpLib(libDefaultPath, jarDefaultPathWin) : createTmpLib(libDefaultPath, jarDefaultPathLinux);
				osId++;
			} catch (UnsatisfiedLinkError e) {
				osId++;
				continue jumpToNextLib;
			}
		}
		return result;
	}

	/**
	 * <br>
	 * <br>
	 * Loads a specified JMbus DLL / SO.
	 * 
	 * @param shlib the path to the DLL / SO to load.
	 * 
	 * @return true, a DLL / SO was loaded successfully.
	 * 
	 * @throws UnsatisfiedLinkError thrown when a DLL / SO could not be loaded.
	 */
	private boolean loadLib(String shlib) throws UnsatisfiedLinkError {
		try {
			// On failure the result of autoLoadLib is returned instead, so false only comes from
			// that fallback.
			String name = (shlib==null)? adaptJMbusLibFileName("lib/srvlbapi"): shlib;
			if (name.indexOf('/') > -1 || name.indexOf(File.separatorChar) > -1) {
				System.load(new File(name).getAbsolutePath());
			} else {
				System.loadLibrary(name);
			}
			return true;
		} catch (UnsatisfiedLinkError ule) {
			return autoLoadLib();
		}
	}

	/**
	 * <br>
	 * <br>
	 * Loads a temporary JMbus DLL / SO.
	 * 
	 * @param jar the path to the jar file containing the temporary DLL /  SO to load.
	 * @param shlib the path to the DLL / SO to load.
	 * 
	 * @return true, depending on whether the temporary DLL/ SO was loaded successfully.
	 * 
	 * @throws UnsatisfiedLinkError thrown when the temporary DLL/ SO could not be loaded.
	 */
	private boolean createTmpLib(String jar, String shlib) throws UnsatisfiedLinkError {
		File jarFile = null;
		boolean result = false;
		InputStream is = null;
		JarFile thisJar = null;
		// Only the suffix of this adapted name is used, for the temp file.
		String fileName = adaptJMbusLibFileName(JMbusMiniLiveBox.pathToJMbusLib);

		try {
			if (jar != null) {
				logger.info("pathJar: " + jar);
				try {
					// jar must be an absolute URI such as "file:/x/app.jar". A scheme-less
					// directory path throws IllegalArgumentException, which is caught below and
					// leads to the directory load at the end.
					jarFile = new File(new URI(jar));
				} catch (URISyntaxException e) {
					throw new UnsatisfiedLinkError(e.getMessage());
				}

				thisJar = new JarFile(jarFile);
				JarEntry je = thisJar.getJarEntry(shlib);

				if (je != null) {
					is = thisJar.getInputStream(je);
				}
			} else {
				is = null;
			}
		} catch (IOException ioex) {
			ioex.printStackTrace();
			is = null;
		} catch (IllegalArgumentException ile) {
			is = null;
		}

		if (is != null) {
			String targetName = "srvlbapi";
			// As in loadJMbus, the suffix keeps one character before the dot, e.g. "i.so".
			String suffix = fileName.substring(fileName.lastIndexOf('.') - 1);
			try {
				target_file = File.createTempFile(targetName, suffix);
				target_file.deleteOnExit();
				FileOutputStream fos = new FileOutputStream(target_file);
				byte[] buffer = new byte[4096];
				int length;
				while ((length = is.read(buffer)) != -1) {
					fos.write(buffer, 0, length);
				}

				is.close();
				fos.close();
				sharedLibExtractedFromJar = true;
			} catch (FileNotFoundException e) {
				/* nop */
			} catch (IOException e) {
				/* nop */
			}
		}

		if (thisJar != null) {
			try {
				thisJar.close();
			} catch (IOException e) {
				/* nop */
			}
		}

		// A temp copy left by an earlier extraction is loaded even if nothing was extracted in
		// this call.
		if (target_file != null && target_file.exists()) {
			try {
				System.load(target_file.getAbsolutePath());
				result = true;
			} catch (UnsatisfiedLinkError e) {
				throw e;
			}
			return result;
		}

		// Directory layout: the library is expected under "lib/" below jar, e.g. "/x/proj/" plus
		// "lib/libsrvlbapi.so". Any load failure propagates as UnsatisfiedLinkError.
		fileName = System.mapLibraryName("srvlbapi");
		System.load(jar + "lib/" + fileName);
		return true;
	}

	/**
	 * <br>
	 * <br>
	 * Adds the specified library path to the Java library path.
	 * 
	 * @param pathToAdd the library path to add.
	 * @throws IllegalArgumentException thrown when the specified path is not a directory.
	 */
	public static void addToJavaLibraryPath(File pathToAdd) {
		// Only directories are accepted.
		if (!pathToAdd.isDirectory()) {
			throw new IllegalArgumentException(pathToAdd + " is not a directory.");
		}
		String current = System.getProperty("java.library.path");
		// The path is appended after the current value using the platform separator.
		System.setProperty("java.library.path", current + File.pathSeparatorChar + pathToAdd.getAbsolutePath());
	}

	@Override
	public boolean delete(String path) throws UnreachableBoxException {
		return false;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public String getSubTree(String path, int ttl) throws UnreachableBoxException {
		logger.info("not yet implemented for JMbus");
		return null;
	}

	@Override
	public boolean copyFile(String sourcePath, String destinationPath) {
		logger.info("no use in this implementation");
		return false;
	}
	@Override
	public boolean loadAs(String node, String newName) {
		logger.info("no use in this implementation");
		return false;
		
	}
	
	@Override
	public boolean load(String path) {
		logger.info("no use in this implementation");
		return false;
	}
	@Override
	public void loadExtraLibForStep3UnderLinux(String extraLib) {
		logger.info("no use in this implementation");
		return;		
	}
	@Override
	public void setExtractFilesAsTempFiles(boolean exf) {
		logger.info("no use in this implementation");
		return;
		
	}
	@Override
	public boolean loadLibrary(String libname) {
		logger.info("no use in this implementation");
		return false;
	}
	
	@Override
	public boolean loadLibraryAs(String libname, String newName) {
		logger.info("no use in this implementation");
		return false;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public void addJarOfClassToEnv(Class mclazz, String envLib) {
		logger.info("no use in this implementation");
		return;
		
	}
	@Override
	public void addPathToEnv(File newPath, String envLib) {
		logger.info("no use in this implementation");
		return;
		
	}
	@Override
	public void addPathToEnv(String newPath, String envLib) {
		logger.info("no use in this implementation");
		return;
		
	}
	@Override
	public String locateFileFrom(String startPath, String toSearch) {
		logger.info("no use in this implementation");
		return null;
	}
	@Override
	public boolean extractFileFromJar(String jarFullPath,
			String jarInternalPath, File result) {
		logger.info("no use in this implementation");
		return false;
	}
	@Override
	public List<String> getJarFileListing(String jarPath, String suffix) {
		logger.info("no use in this implementation");
		return null;
	}
	@Override
	public boolean extractSOFromDirLibJar(String jar, String libFileName) {
		logger.info("no use in this implementation");
		return false;
	}
	@Override
	public String addOject(String patch) {
		logger.info("no use in this implementation");
		return null;
	}
}
//CheckStyle:TypeName ON
