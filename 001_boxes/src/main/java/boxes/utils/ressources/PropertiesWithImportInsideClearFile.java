package boxes.utils.ressources;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * Loads properties from a clear file. There does not need password to read such file. 
 */
public class PropertiesWithImportInsideClearFile extends AbstractPropertiesWithImport implements IPropertiesWithImport {


	/**
	 * Creates a new Properties with the default configuration.
	 */
	public PropertiesWithImportInsideClearFile() {

		logger =  Logger.getLogger(PropertiesWithImportInsideClearFile.class.getName());
		nextOne = new PropertiesWithImportInsideEncryptedFile();
	}


	/* (non-Javadoc)
	 * @see boxes.utils.ressources.IPropertiesWithImport#load(java.lang.String)
	 */
	public synchronized void load(String fileName) throws IOException {

		File file = new File(fileName);
		// A missing file passes the name on unchanged. An existing one goes through load(File),
		// which also updates the base path.
		if (!file.exists()) {
			nextOne.load(fileName);
		} else {
			load(file);
		}
	}
}
