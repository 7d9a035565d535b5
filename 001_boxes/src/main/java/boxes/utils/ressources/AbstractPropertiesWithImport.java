package boxes.utils.ressources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * This class represents a
 * extension of properties files. The
 * notion of bundles has been introduced. In a properties file you could
 * add the import of another properties file using the
 * property <code>import</code> and giving for value the
 * name of a resource. It is a sort of cascading between
 * files, the properties in the imported file are added to the current
 * one only if they are not already defined. It is recursive, so you
 * will have to pay attention to parasite loops.
 */
abstract class AbstractPropertiesWithImport extends Properties implements IPropertiesWithImport {

	/**
	 * Shared by every instance: it holds the import names already followed, so a name is followed
	 * only once until its import ends or a load without an import clears the list.
	 */
	protected static List imported = new ArrayList();

	protected Logger logger;

	/**
	 * the object on which all the loaded properties are applied
	 */
	protected AbstractPropertiesWithImport facade = null;

	/**
	 * the next one in the chain of responsability
	 */
	protected AbstractPropertiesWithImport nextOne = null;

	/**
	 * Shared by every instance. It is set by load(File) and by the jar loader, and relative import
	 * names are resolved against it.
	 */
	protected static String parentPath = "";


	public AbstractPropertiesWithImport getFacade() {
		return facade;
	}

	/**
	 * In order to use the FACADE pattern by aggregation.
	 * The main class is declared as facade for all others in the chain of responsibility.
	 * That is to say that all method called inside the chain will be applied on the facade, like if you acted directly on it.
	 * 
	 * @param facade
	 */
	public void setFacade(AbstractPropertiesWithImport facade) {
		// Passed down the chain so that every link loads into the same object and lookups of
		// "import" see the merged entries.
		this.facade = facade;
		if (nextOne !=null) { // not the last in the chain
			nextOne.setFacade(facade);
		}
	}

	/**
	 * @see java.util.Properties#load(java.io.InputStream)
	 */
	public abstract void load(String fileName) throws IOException;

	/**
	 * Reads a property list (key and element pairs) from
	 * the specified file. The parent directory of the file
	 * is kept as the base path of the imported files.
	 * @param file The file.
	 */
	public synchronized void load(File file) throws IOException {
		// getParent() is null for a bare file name, so the previous base path is kept in that
		// case.
		if (file.getParent() != null) {
			parentPath = file.getParent();
			logger.info("parent Path = \"" + parentPath + "\"");
		}
		InputStream in = new FileInputStream(file);
		try {
			load(in);
		} finally {
			in.close();
		}
	}


	/**
	 * Plain Properties load into this object. load(InputStream) calls it on the facade, so entries
	 * land there and not in the link that read the stream.
	 */
	public synchronized void loadProperties(InputStream inStream) throws IOException {
		// load the file first to look if there is a property 'import'
		super.load(inStream);
	}
	
	/**
	 * Reads a property list (key and element pairs) href
	 * the specified inputstream..
	 * The file has to be ASCII based in
	 * the form of "a=1\nb=2\nc=3\n"...
	 * <code>import</code> is a reserved key word
	 * if you want to import another properties
	 * file.
	 * The property must be a legal resource. This object
	 * will contain the union of the keys from the two files
	 * in the limit of the overlaping
	 * otherwise are kept all the keys from the first one.
	 * @param inStream The input stream.
	 */
	public synchronized void load(InputStream inStream) throws IOException {

		// load the file first to look if there is a property 'import'
		facade.loadProperties(inStream);
		String importValue = facade.getProperty("import");
		String version = facade.getProperty("version", "0");

		if ((importValue != null) && (importValue.trim().length() > 0)) {
			// Loop guard: an import name already in the list is skipped, so A importing B
			// importing A stops at the second A.
			if (!imported.contains(importValue)) {
				// Recorded before recursing, so a cycle back to this name is already known.
				imported.add(importValue);

				// preparing recursivity
				facade.remove("import");
				// Version is removed here and rewritten after the merge, so the imported file's
				// version is never copied in by the merge loop.
				facade.remove("version");

				String path = importValue;
				// Example: a base path of "conf" and an import of "base.properties" give
				// "conf/base.properties" on a '/' separator system.
				if (parentPath.length() > 0) {
					path = (parentPath + File.separator + importValue);
				}

				// Used only in the error message. The import name must contain a dot, or substring
				// throws.
				String baseName = path.substring(0, path.lastIndexOf('.'));

				// A new object runs the whole load chain again for the imported name.
				PropertiesWithImport pwi = new PropertiesWithImport();
				try {
					pwi.load(path);
				} catch (FileNotFoundException e) {
					throw new FileNotFoundException("File not found: '" + baseName + "'");
				} finally {
					imported.remove(importValue);
				}

				// recursive
				// the imported keys are only added when not already defined
				for (Iterator iter = pwi.entrySet().iterator(); iter.hasNext();) {
					Map.Entry entry = (Map.Entry) iter.next();
					// Only absent keys are copied, so the importing file always wins over the
					// imported one.
					if (facade.get(entry.getKey()) == null) {
						facade.put(entry.getKey(), entry.getValue());
					}
				}

				// replace the version in the main properties file.
				String mergedVersion = version.replaceAll("%import\\.version%", pwi.getProperty("version", "0"));
				// Example: a version of "2.%import.version%" and an imported version of "3" give
				// "2.3".
				facade.put("version", mergedVersion);
			}
		} else {
			// A file with no import resets the list, so a later load may import the same names
			// again.
			imported.clear();
		}
	}


	/**
	 * Supplies the string the encrypted loaders turn into a key.
	 */
	protected static String getKey_str() {
		String key_str = "BLOWFISH_KEY_PLACEHOLDER";
		return key_str;
	}


}
