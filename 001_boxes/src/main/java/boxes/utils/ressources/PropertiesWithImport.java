package boxes.utils.ressources;

import java.io.IOException;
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
public class PropertiesWithImport extends AbstractPropertiesWithImport implements IPropertiesWithImport {


	
	/**
	 * Creates a new Properties with the default configuration
	 */
	public PropertiesWithImport() {

		logger =  Logger.getLogger(PropertiesWithImport.class.getName());
		// Head of the load chain: clear file, then encrypted file, then jar, then encrypted jar.
		nextOne = new PropertiesWithImportInsideClearFile();
		// Must run after nextOne exists, so the whole chain gets this object as its facade.
		setFacade(this);
	}

	/**
	 * @see java.util.Properties#load(java.io.InputStream)
	 */
	public synchronized void load(String fileName) throws IOException {
		
		// This object opens nothing itself; its entries arrive through the facade.
		nextOne.load(fileName);
	}
}
