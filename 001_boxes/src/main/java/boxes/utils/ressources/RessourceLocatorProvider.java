package boxes.utils.ressources;

import boxes.BoxesPackage;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * transparent provider for ressource locator
 * 
 */
public class RessourceLocatorProvider {

	private static Logger logger = Logger.getLogger(RessourceLocatorProvider.class.getName());

	/**
	 * One static chain serves every caller, and each locator's result field is overwritten on each
	 * lookup.
	 */
	private static AbstractRessourceLocator chainOfResponsibilityLocator = new RessourceLocatorFromCurrentDirectory();

	/**
	 * Gets the properties corresponding to the resource file
	 * given in parameter. You can also give a path directly in which
	 * case this path will first be looked at.
	 * @param pathNameList a file name or a name including a path.
	 */
	public static Properties getPropertiesFromFile(String pathNameList) throws IOException {

		// Set before every lookup so the last link, the configuration directory locator, always
		// has the directory.
		chainOfResponsibilityLocator.setConfigDirectory(BoxesPackage.CONFIG_DIRECTORY_NAME);
		return chainOfResponsibilityLocator.getPropertiesFromFile(pathNameList);
	}





}
