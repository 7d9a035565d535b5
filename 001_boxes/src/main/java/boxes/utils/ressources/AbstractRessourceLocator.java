package boxes.utils.ressources;

import java.io.IOException;

/**
 * Abstract locator of ressources in the jar or filesystem
 * 
 */
public abstract class AbstractRessourceLocator implements IRessourceLocator {

	/**
	 * next ressource locator in the chain of responsability.
	 */
	protected AbstractRessourceLocator nextRessourceLocator;

	/**
	 * result
	 */
	protected PropertiesWithImport result = null;

	/**
	 * config dir name
	 */
	protected String configDirectory = null;

	/**
	 * Gets the properties corresponding to the resource file
	 * given in parameter. You can also give a path directly in which
	 * case this path will first be looked at.
	 * @param pathName a file name or a name including a path.
	 * @param properties the properties to fill.
	 */
	public abstract PropertiesWithImport getPropertiesFromFile(String pathName, PropertiesWithImport properties)
		throws IOException;

	/**
	 * Gets the properties corresponding to the resource file
	 * given in parameter. You can also give a path directly in which
	 * case this path will first be looked at.
	 * @param pathNameList a file name or a name including a path.
	 */
	public abstract PropertiesWithImport getPropertiesFromFile(String pathNameList) throws IOException;

	/**
	 * @return Returns the configDirectory.
	 */
	public String getConfigDirectory() {
		return configDirectory;
	}
	/**
	 * @param configDirectory The configDirectory to set.
	 */
	public void setConfigDirectory(String configDirectory) {
		// Pushed down the whole locator chain, because the configuration directory locator is the
		// last link and reads it.
		this.configDirectory = configDirectory;
		// The last link has no successor.
		if (nextRessourceLocator !=null) { // not the last
			nextRessourceLocator.setConfigDirectory(configDirectory);
		}
	}


}
