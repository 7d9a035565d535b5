/*
 * Serves the box data-model interface from a local text file of "key: value" lines held in a
 * Properties map. init reads the file and then passes this object to a LoadDataDumpFileTrigger;
 * reload rebuilds the map from the same file into a fresh object. authenticate sets the access
 * string that setProperty, delete and end check before changing anything, so until it runs every
 * change is refused, while reads never check access. end writes the map back only with write
 * access and then shuts the trigger down, so it relies on a successful init having created that
 * trigger.
 */
package boxes.data;

import boxes.data.exception.BadAuthenticationException;
import boxes.data.exception.UnreachableBoxException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * @brief Implementation of data model dump managment in mbus mini live box
 * @details Dump implementation allow to use a dump file for data model, it is possible to
 *          modify the file during run time. A trigger checks if the file is modified or not.
 */

public class JMbusMiniLiveBoxDump implements ICMAPILiveBox,IDataDumpFileListener {

	/**
	 * Path of the dump file. init takes it from the argument named for an IP address, and reload
	 * and end reuse it.
	 */
	private String dumpRefFileName;
	/**
	 * Holds "r" or "r+w" once authenticate has run, and null before. Only the exact value "r+w"
	 * allows setProperty, delete and the write-back in end.
	 */
	private String openRigth ;
	/**
	 * reload swaps in a new object rather than clearing this one, so a map obtained from
	 * getProperties() before a reload keeps the old entries.
	 */
	private Properties properties = new Properties();
	private  LoadDataDumpFileTrigger triggerDumpChange;
	private static Logger logger = Logger.getLogger(JMbusMiniLiveBoxDump.class.getName());

	@Override
	public String getVersion() {
		return "JMbus dump file";
	}

	@Override
	public void setDataModelKind(int dataModelKind) {
		logger.info("Nothing to deal with in the implementation.");
		
	}

	@Override
	public void setDebug(boolean debugIsOn) {
		logger.info("Nothing to deal with in the implementation.");
		
	}

	@Override
	public boolean init(String inUseIP, String portLocal)
			throws UnreachableBoxException {
		// Stays false when the file cannot be opened or read. It becomes true only after every
		// line is loaded and the trigger is set up.
		boolean bAuthenticated=false;
		// Ip in this case is the path of dump data model file
		dumpRefFileName = inUseIP;
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(dumpRefFileName));

			String line;

			// Entries are added to the current map without clearing it, and a key seen on two
			// lines keeps the value from the last one.
			while((line = in.readLine()) != null){
				// Each line is split at its first colon. The trimmed text before it is the key, and
				// the rest is the value, so "A.B: 12:30" gives key "A.B" and value "12:30". A line
				// with no colon (a blank one too) is skipped.
				String[] TempTab = line.split(":", 2);
				if (TempTab.length < 2) {
					continue;
				}
				logger.fine("Add path :" + TempTab[0].trim());
				logger.fine("With value:" + TempTab[1].trim());
				properties.put(TempTab[0].trim(), TempTab[1].trim());
			}
			// The trigger is given this object as its listener, which is how file changes reach
			// reload.
			triggerDumpChange = new LoadDataDumpFileTrigger();
			triggerDumpChange.init(dumpRefFileName, this);
			bAuthenticated=true;
		} catch (FileNotFoundException e1) {
			logger.info("Open data model dump file failed!");
		} catch (IOException e) {
			logger.info(e.getMessage());
		} finally { 
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					logger.info(e.getMessage());
				}
			}
		} 
		return bAuthenticated;
	}

	@Override
	public void reload() {
		BufferedReader in = null;
		// The old map is dropped before the file is opened, so a file that cannot be read leaves
		// the data model empty rather than stale.
		properties = new Properties();
		try {
			in = new BufferedReader(new FileReader(dumpRefFileName));

			String line;

			while((line = in.readLine()) != null){
				String[] TempTab = line.split(":", 2);
				if (TempTab.length < 2) {
					continue;
				}
				logger.info("Add path :" + TempTab[0].trim());
				logger.info("With value:" + TempTab[1].trim());
				properties.put(TempTab[0].trim(), TempTab[1].trim());
			}
			logger.info("event data dump changed, Reloading data model finish.");
		} catch (FileNotFoundException e1) {
			logger.info("Open data model dump file failed!");
		} catch (IOException e) {
			logger.info(e.getMessage());
		} finally { 
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					logger.info(e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Access depends only on whether login and password both match the fixed pair tested below: a
	 * match gives "r+w", and anything else gives "r". The method returns true in both cases, so a
	 * mismatch is not reported to the caller.
	 */
	@Override
	public boolean authenticate(String login, String password)
			throws BadAuthenticationException {
		//check variable openRigth permit update property.
		if("admin".equals(login) && "admin".equals(password))
		{
			this.openRigth = "r+w";
			logger.info("access granted on data model");
		}	
		else
		{
			this.openRigth = "r";
			logger.info("read only access on data model");
		}
		return true;
	}

	/**
	 * Returns null for a path that has no entry.
	 */
	@Override
	public String getProperty(String path) throws UnreachableBoxException {

		return properties.getProperty(path);
	}

	/**
	 * The result has one slot per requested path, in the same order, with null for each path not
	 * in the map.
	 */
	@Override
	public String[] getProperties(String[] paths) throws UnreachableBoxException {
		Object[] array = new String[paths.length];
		for (int ibcl=0 ; ibcl<paths.length ; ibcl++){
			array[ibcl] = properties.getProperty((String)paths[ibcl]);
		}
		return (String[])array;
	}

	/**
	 * Returns the live map itself, so edits made through it are not checked against the access
	 * string.
	 */
	@Override
	public Properties getProperties() {
		return this.properties;
	}

	/**
	 * The change stays in memory and reaches the file only when end runs with write access.
	 */
	@Override
	public boolean setProperty(String path, String value)
			throws UnreachableBoxException {
		// properties.setProperty interdit la concurence d'acces au properties.
		boolean bSetOk = false; 
		if("r+w".equals(openRigth))
		{
			//Update the value
			properties.setProperty(path, value);
			bSetOk = true;
		}
		else
		{
			logger.info("Read only access to data model dump!");
		}
		return bSetOk;
	}

	/**
	 * Writes "key: value" lines, which init and reload read back by splitting at the first colon. The
	 * file is rewritten only with "r+w" access. The trigger is shut down in both cases, and false
	 * is always returned.
	 */
	@Override
	public boolean end() throws UnreachableBoxException {	
		PrintWriter out = null;
		if("r+w".equals(openRigth))
		{
			try {
				// FileWriter truncates the file first. The lines then follow the map's iteration
				// order, not the order of the original file.
				out = new PrintWriter(new BufferedWriter( new FileWriter(dumpRefFileName))); 
				for(Map.Entry<Object,Object> anEntry : properties.entrySet()){
					out.println(anEntry.getKey().toString() + ": " + anEntry.getValue().toString());
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				if (out != null) {
					out.close();
				}
				}  
		}
		else
		{
			logger.info("Nothing to do with dump file");
		}
		// Runs whether or not the file was written.
		triggerDumpChange.shutdown();
		return false;
	}

	@Override
	public void setLogLevel(Level level) {
		logger.info("Nothing to do with log level in this implementation");
	}

	/**
	 * Returns true with write access even when the path had no entry.
	 */
	@Override
	public boolean delete(String path) throws UnreachableBoxException {
		boolean  result = false;
		if("r+w".equals(openRigth))
		{
			properties.remove(path);
			result = true; 
		}
		else
		{
			logger.info("Read only access to data model dump!");
		}
		return result;
	}

	@Override
	// to be tested ...
	public String getSubTree(String path, int depth)
			throws UnreachableBoxException {
		
		// Keys are collected in TreeMaps so that the output lists them in sorted order.
		Map<String,String> tmpAllProp= new TreeMap<String,String>();
		Map<String,String> tmp= new TreeMap<String,String>();
		StringBuffer result = new StringBuffer();
		int nbOfElem = 0;
		int ibcl = 0 ;
		// depthAbsolut is the largest number of dots a kept key may have. For "A.B" with depth 1,
		// the split gives 2 parts, so it is 2 + 1 - 1 = 2. For "A.B." split drops the trailing
		// empty part, which gives 2 and ignores depth. A path without a dot uses depth as given.
		int depthAbsolut;
		if(path.contains(".")){
			if(path.endsWith(".")){
				String[] tempSplit = path.split("\\.");
				depthAbsolut =tempSplit.length;
			}
			else{
				String[] tempSplit = path.split("\\.");
				depthAbsolut =tempSplit.length + depth-1;
			}
		}
		else{
			depthAbsolut = depth;
		}
		//keep only property containing path
		for(Map.Entry<Object,Object> anEntry : properties.entrySet()){
			if (anEntry.getKey().toString().contains(path)){
				tmpAllProp.put(anEntry.getKey().toString(), anEntry.getValue().toString());
			}
		}
		int nbOfPoint = 0;
		if(tmpAllProp.size()>0){
			// Both branches set nbOfPoint to the key's dot count: "A.B.C" splits into 3 parts and
			// gives 2, and "A.B." splits into 2 parts and gives 2. With depthAbsolut 2, "A.B" and
			// "A.B.C" are kept and "A.B.C.D" is dropped.
			for(Map.Entry<String,String> anEntry : tmpAllProp.entrySet()){
				if(anEntry.getKey().contains(".")){
					if(anEntry.getKey().endsWith(".")){
						String[] tempSplit = anEntry.getKey().split("\\.");
						nbOfPoint =tempSplit.length;
					}
					else{
						String[] tempSplit = anEntry.getKey().split("\\.");
						nbOfPoint =tempSplit.length - 1;
					}
				}
				else {
					nbOfPoint =  0;
				}
				if(nbOfPoint<=depthAbsolut)
				{
					tmp.put(anEntry.getKey(), anEntry.getValue());
					nbOfElem++;
					logger.fine(anEntry.getKey() + ": " + anEntry.getValue());
				}
			}
		}
		//put data into json format
		if(nbOfElem> 0){
		for(Map.Entry<String,String> anEntry : tmp.entrySet()){
			ibcl++;
			// Dots in both key and value become "." between quotes, so key "A.B" with value "1.2"
			// gives "A"."B": "1"."2". Entries are joined by commas with no trailing one and no
			// surrounding braces, and no match gives an empty string.
			result.append("\"").append(anEntry.getKey().replaceAll("\\.", "\".\"")).append("\": ");
			result.append("\"").append(anEntry.getValue().replaceAll("\\.", "\".\"")).append("\"");
				if (ibcl < nbOfElem) {
					result.append(",");
				}
			}
		}
		return result.toString();
	}

	/**
	 * Writes the same "key: value" format as end to any file name, regardless of access. An
	 * IOException is printed and not thrown.
	 */
	@Override 
	public void getDataModel(String fileName) throws UnreachableBoxException {
		PrintWriter out = null;
		try {
			out = new PrintWriter(new BufferedWriter( new FileWriter(fileName))); 
			for(Map.Entry<Object,Object> anEntry : properties.entrySet()){
				out.println(anEntry.getKey().toString() + ": " + anEntry.getValue().toString());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (out != null) {
				out.close();
			}
			} 
		
	}

	/**
	 * This and the remaining operations only log a message, and return false or null where they
	 * return anything.
	 */
	@Override
	public boolean copyFile(String pathFrom, String pathTo) {
		logger.info("No use in this implmentation");
		return false;
	}

	@Override
	public boolean loadAs(String pathAnd, String oid) {
		logger.info("No use in this implmentation");
		return false;
	}

	@Override
	public boolean load(String classNameToLoad) {
		logger.info("No use in this implmentation");
		return false;
	}

	@Override
	public void loadExtraLibForStep3UnderLinux(String path) {
		logger.info("No use in this implmentation");
	}

	@Override
	public void setExtractFilesAsTempFiles(boolean flag) {
		logger.info("No use in this implmentation");
	}

	@Override
	public boolean loadLibrary(String filenameToLoad) {
		logger.info("No use in this implmentation");
		return false;
	}

	@Override
	public boolean loadLibraryAs(String filenameToLoad, String objectId) {
		logger.info("No use in this implmentation");
		return false;
	}

	@Override	
	public void addJarOfClassToEnv(Class aClass, String folderToCopy) {
		logger.info("No use in this implmentation");
	}

	@Override
	public void addPathToEnv(File folder, String envVar) {
		logger.info("No use in this implmentation");		
	}

	@Override
	public void addPathToEnv(String envVar, String pathToAdd) {
		logger.info("No use in this implmentation");
		
	}

	@Override
	public String locateFileFrom(String envVar, String fileToLocate) {
		logger.info("No use in this implmentation");
		return null;
	}

	@Override
	public boolean extractFileFromJar(String folderToCopy,
			String jarfileAbsPath, File newFilePath) {
		logger.info("No use in this implmentation");
		return false;
	}

	@Override
	public List<String> getJarFileListing(String folderToCopy,
			String jarfileAbsPath) {
		logger.info("No use in this implmentation");
		return null;
	}

	@Override
	public boolean extractSOFromDirLibJar(String folderToCopy, String pathToJar) {
		logger.info("No use in this implmentation");
		return false;
	}

	@Override
	public String addOject(String objectPath) {
		logger.info("no use in this implementation");
		return null;
	}

}
