package boxes.data;

import boxes.data.exception.BadAuthenticationException;
import boxes.data.exception.UnreachableBoxException;

import java.io.File;
import java.util.List;
import java.util.logging.Level;

/**
 * Low-level CMAPI session, plus the helpers that load its native libraries and extract files from
 * jars. Call order, as the method docs describe: init (which also starts authentication), then
 * getProperty, setProperty or getSubTree calls, then end to close the connection.
 */
public interface ICMAPILiveBox
{

	String getVersion();

	void setDebug(boolean debug);

	/**
	 * initializes the CMAPI connection 
	 *    - sends an HTTP get to check that livebox is reachable
	 *    - launch CMAPI authentication 
	 * @throws UnreachableBoxException Unable to connect to Livebox
	 */
	boolean init(String ip, String kind) throws UnreachableBoxException;

	/**
	 * Authenticates against CMAPI
	 * @param loginName Livebox username
	 * @param password Livebox password
	 * @return false if operation fails<br>
	 *         true if authentication succeeds
	 * @throws BadAuthenticationException if bad credentials
	 */
	boolean authenticate(String loginName, String password) throws BadAuthenticationException;

	/**
	 *  <font color="blue">CMAPI method</font>.
	 * This method gets a value from its path
	 * @param objectPath Path of the object to gets.
	 * @return object value (if OK) <br>
	 *         Null (if error occurs)
	 * @throws UnreachableBoxException 
	 */
	String getProperty(String objectPath) throws UnreachableBoxException;

	/**
	 * Batch form of getProperty, with one object path per array entry.
	 */
	String[] getProperties(String[] object) throws UnreachableBoxException;

	/**
	 * <font color="blue">CMAPI method</font>.<br>
	 * This method sets a value with its path
	 * @param name Path of the object.
	 * @param value the new object value
	 * @return false if operation fails<br>
	 *         true if value is correctly set
	 * @throws UnreachableBoxException 
	 */
	boolean setProperty(String name, String value) throws UnreachableBoxException;

	/**
	 * <font color="blue">CMAPI method</font>.<br>
	 * This method must be called to close CMAPI connection (when you finish calling methods)
	 * @return false if operation fails<br>
	 *         true if connection is correctly closed
	 * @throws UnreachableBoxException 
	 */
	boolean end() throws UnreachableBoxException;

	void setLogLevel(Level logLevel);

	/**
	 * Removes the object at objectPath. An unreachable box is raised as UnreachableBoxException
	 * rather than returned as false.
	 */
	boolean delete(String objectPath) throws UnreachableBoxException;

	/** <font color="blue">CMAPI method</font>.<br>
	* getSubTree : get a property subtree from a given starting point
	* @param objectpath 
	* @param intLevel : 0 leads to scanning the whole tree. Use a positive limit for a specific treeDepth.
	* @return an array of the leaves giving their paths and type (R,W,P,Integer etc.)
	* string is for example : 
	* leave.1
	*        |Path		= .usb.
	*        |Type		= P
	* leave.2
	*        |Path		= .usb.Device.
	*        |Type		= P
	* @throws UnreachableBoxException
	*/
	String getSubTree(String objectpath, int intLevel) throws UnreachableBoxException;

	/**
	 * Returns nothing, so the implementation keeps the result instead of giving it to the caller.
	 */
	void getDataModel(String dataModelValue) throws UnreachableBoxException;

	/**
	 * <font color="blue">CMAPI method</font>.<br>
	 * This set the data model that is used during the CMAPI session:<br>
	 * - extended: use extended data model
	 * - customer: use customer data model
	 * @param 	kind 
	 * 			0 = unknown,
	 * 			1 = DATAMODEL_EXTENDED;
	 * 			2 = DATAMODEL_CUSTOMER;
	 */
	void setDataModelKind(int kind);

	/**
	 * Unlike getProperty, setProperty and delete, this declares no UnreachableBoxException, so a
	 * lost connection cannot surface here as that checked exception.
	 */
	String addOject(String objectPath);

	/**
	 * Copies a file
	 */
	boolean copyFile(String prtHostInfo, String hostInfo);

	/**
	 * loads A class with A given name  
	 */
	boolean loadAs(String orgClassName, String destClassName);

	/**
	 * load A class
	 * @param missingClassName  
	 */
	boolean load(String missingClassName);

	/**
	 * Loads an extra library used by StepByStep under linux
	 */
	void loadExtraLibForStep3UnderLinux(String libDir);

	/**
	 * change extract file default behavior<br>
	 * True = extract the file in the temp rep<br>
	 * False = extract the file outside of JAR file (and cope)
	 * The advantage of second option is to ease the freeing of temp rep (for example, unloading this library)
	 */
	void setExtractFilesAsTempFiles(boolean tempExtract);

	/**
	 * load a lib 
	 */
	boolean loadLibrary(String libDir);

	/**
	 * Loads a library as another lib
	 * @param library A library name : tgt/ClassPathHelper.dll
	 * @param asLibrary A new library name CMAPI500Live.dll
	 */
	boolean loadLibraryAs(String library, String asLibrary);

	/**
	 * Add a jar of a given class to the Env
	 * The specified class corresponds to the target
	 */
	void addJarOfClassToEnv(Class targetClass, String envVarName);

	/**
	 * Add a path to the Env
	 */
	void addPathToEnv(File workingDir, String envVarName);

	/**
	 * Add a path to the Env
	 */
	void addPathToEnv(String path, String envVarName);

	/**
	 * Looks for a file that could be located in :<br>
	 * - the current directory<br>
	 * - the working directory<br>
	 * - in JAR file<br>
	 * @param filename : file to locate
	 * @param workingDir : working directory
	 * @return path of file
	 */
	String locateFileFrom(String filename, String workingDir);

	/**
	 * extract a particular file from a JAR archive
	 * @param jarArchive : path to jar archive
	 * @param packagedFile : path to packaged file
	 * @param extractedFile : path to extracted file
	 */
	boolean extractFileFromJar(String jarArchive, String packagedFile, File extractedFile);

	/**
	 * get file list from a given directory in jar archive
	 */
	List<String> getJarFileListing(String jarArchive, String directory);

	/**
	 * Declares no checked exception, so the boolean is the only failure signal.
	 */
	boolean extractSOFromDirLibJar(String workingDir, String packagedDir);
}
