/*
 * Starts the locator chain that RessourceLocatorProvider holds: the name is first loaded as given,
 * and on FileNotFoundException the given-path locator and then the configuration-directory locator
 * are tried in turn. Loading goes through the PropertiesWithImport chain, which tries a plain
 * file, a .bin file of the same base name, a jar resource and an encrypted jar resource. Only
 * FileNotFoundException moves the lookup on; other IOExceptions reach the caller.
 */
package boxes.utils.ressources;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * Locator of ressources in the current directory.
 * 
 */
public class RessourceLocatorFromCurrentDirectory extends AbstractRessourceLocator implements IRessourceLocator {

	private Logger logger = Logger.getLogger(RessourceLocatorFromCurrentDirectory.class.getName());


	public RessourceLocatorFromCurrentDirectory() {
		super();
		this.nextRessourceLocator = new RessourceLocatorFromGivenPath();
	}


	/* (non-Javadoc)
	 * @see boxes.utils.ressources.AbstractRessourceLocator#getPropertiesFromFile(java.lang.String, boxes.utils.ressources.PropertiesWithImport)
	 */
	public PropertiesWithImport getPropertiesFromFile(String fileName, PropertiesWithImport properties) throws IOException {
		String fileNameWithoutPath = null;
		result = properties;

		if (fileName.indexOf(File.separatorChar) > -1) {
			fileNameWithoutPath = fileName.substring(fileName.lastIndexOf(File.separatorChar) + 1, fileName.length());
		} else {
			fileNameWithoutPath = fileName;
		}
		try {
			result.load(fileName);
		} catch (FileNotFoundException e) {
			// Clearing drops keys read before the failure, so the next locator fills an empty
			// object.
			result.clear();
			// The two-argument call means the next link fills the object passed in.
			result = nextRessourceLocator.getPropertiesFromFile(fileName, properties);
		} 
		return result;
	}


	/* (non-Javadoc)
	 * @see boxes.utils.ressources.AbstractRessourceLocator#getPropertiesFromFile(java.lang.String)
	 */
	public PropertiesWithImport getPropertiesFromFile(String fileName) throws IOException {
		String fileNameWithoutPath = null;
		result = new PropertiesWithImport();

		if (fileName.indexOf(File.separatorChar) > -1) {
			fileNameWithoutPath = fileName.substring(fileName.lastIndexOf(File.separatorChar) + 1, fileName.length());
		} else {
			fileNameWithoutPath = fileName;
		}
		try {
			result.load(fileName);
		} catch (FileNotFoundException e) {
			result.clear();
			// The one-argument call gives the next locator its own new object instead of this one.
			result = nextRessourceLocator.getPropertiesFromFile(fileName);
		} 
		return result;
	}
}
