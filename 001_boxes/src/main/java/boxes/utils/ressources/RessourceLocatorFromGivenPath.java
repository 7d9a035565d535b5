/*
 * Middle link of the locator chain: loads the name exactly as given through the
 * PropertiesWithImport loading chain and, on FileNotFoundException, clears what was read and asks
 * the configuration-directory locator.
 */
package boxes.utils.ressources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * Locator of ressources using a given path.
 * 
 */
public class RessourceLocatorFromGivenPath extends AbstractRessourceLocator implements IRessourceLocator {

	private Logger logger = Logger.getLogger(RessourceLocatorFromGivenPath.class.getName());


	public RessourceLocatorFromGivenPath() {
		super();
		this.nextRessourceLocator = new RessourceLocatorFromConfigDirectory();
	}


	/* (non-Javadoc)
	 * @see boxes.utils.ressources.AbstractRessourceLocator#getPropertiesFromFile(java.lang.String, boxes.utils.ressources.PropertiesWithImport)
	 */
	public PropertiesWithImport getPropertiesFromFile(String fileName, PropertiesWithImport properties) throws IOException {
		// result is a field, so it holds the object of the latest call on this locator.
		result = properties;

		try {
			result.load(fileName);
		} catch (FileNotFoundException e) {
			result.clear();
			result = nextRessourceLocator.getPropertiesFromFile(fileName, properties);
		} 
		return result;
	}


	/* (non-Javadoc)
	 * @see boxes.utils.ressources.AbstractRessourceLocator#getPropertiesFromFile(java.lang.String)
	 */
	public PropertiesWithImport getPropertiesFromFile(String fileName) throws IOException {
		result = new PropertiesWithImport();

		try {
			result.load(fileName);
		} catch (FileNotFoundException e) {
			result.clear();
			// Passing result here makes the configuration-directory locator fill the same object
			// this call created, instead of a new one.
			result = nextRessourceLocator.getPropertiesFromFile(fileName, result);
		} 
		return result;
	}

}
