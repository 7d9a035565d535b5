package boxes.utils.ressources;

import java.io.IOException;

/**
 * Defines the ressource locator. The Chain of responsability
 * is extensively used to find the needed resource
 * 
 */
public interface IRessourceLocator {

	/**
	 * Gets the properties corresponding to the resource file
	 * given in parameter. You can also give a path directly in which
	 * case this path will first be looked at.
	 * @param pathNameList a file name or a name including a path.
	 */
	public PropertiesWithImport getPropertiesFromFile(String pathNameList) throws IOException;

	/**
	 * Gets the properties corresponding to the resource file
	 * given in parameter. You can also give a path directly in which
	 * case this path will first be looked at.
	 * @param pathNameList a file name or a name including a path.
	 * @param properties the properties to fill.
	 */
	public PropertiesWithImport getPropertiesFromFile(String pathNameList, PropertiesWithImport properties) throws IOException;

}
