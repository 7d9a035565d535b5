/*
 * Resolves a name inside the configuration directory and loads it, as the last locator of the
 * chain, since its next locator is null. A name that already starts with the directory and
 * separator is used as is; any other is prefixed with it. The directory comes from
 * setConfigDirectory, which the chain passes down from its head, so it has to be set before a
 * lookup. When no place holds the file, the properties are cleared, the path is logged and the
 * FileNotFoundException goes up to the caller.
 */
package boxes.utils.ressources;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * Locator of ressources in the configuration directory
 * 
 */
public class RessourceLocatorFromConfigDirectory extends AbstractRessourceLocator implements IRessourceLocator {

	
	
	private Logger logger = Logger.getLogger(RessourceLocatorFromConfigDirectory.class.getName());

	public RessourceLocatorFromConfigDirectory() {
		super();
		this.nextRessourceLocator = null;
	}

	
	/* (non-Javadoc)
	 * @see boxes.utils.ressources.AbstractRessourceLocator#getPropertiesFromFile(java.lang.String, boxes.utils.ressources.PropertiesWithImport)
	 */
	public PropertiesWithImport getPropertiesFromFile(String fileName, PropertiesWithImport properties) throws IOException {
		String path = null;
		result = properties;

		// do not reapply the lookup if relative url already provided.
		if (fileName.startsWith(configDirectory + File.separator)) {
			path = fileName;
		} else {
			if (fileName.indexOf(File.separatorChar) > -1) {
				path = fileName.substring(fileName.indexOf(File.separatorChar) + 1);
			}
			// Example with directory conf on a system using '/': a.properties becomes
			// conf/a.properties.
			path = configDirectory + File.separator + fileName;
		}
		try {
			result.load(path);
		} catch (FileNotFoundException e) {
			result.clear();
			logger.info("Enable to load \"" + path + "\".");
			throw e;
		}
		return result;
	}


	/* (non-Javadoc)
	 * @see boxes.utils.ressources.AbstractRessourceLocator#getPropertiesFromFile(java.lang.String)
	 */
	public PropertiesWithImport getPropertiesFromFile(String fileName) throws IOException {
		String path = null;

		result = new PropertiesWithImport();

		// do not reapply the lookup if relative url already provided.
		if (fileName.startsWith(configDirectory + File.separator)) {
			path = fileName;
		} else {
			if (fileName.indexOf(File.separatorChar) > -1) {
				path = fileName.substring(fileName.indexOf(File.separatorChar) + 1);
			}
			path = configDirectory + File.separator + fileName;
		}
		try {
			result.load(path);
		} catch (FileNotFoundException e) {
			result.clear();
			logger.info("Enable to load \"" + path + "\".");
			throw e;
		}
		return result;
	}

}
