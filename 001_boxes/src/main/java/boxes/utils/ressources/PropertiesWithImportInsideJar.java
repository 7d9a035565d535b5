package boxes.utils.ressources;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

/**
 * Used to load "import" properties. There is no password to read such kind
 * of files.
 */
public class PropertiesWithImportInsideJar  extends AbstractPropertiesWithImport  implements IPropertiesWithImport {


	/**
	 * Creates a new Properties with the default configuration
	 */
	public PropertiesWithImportInsideJar() {

		logger = Logger.getLogger(PropertiesWithImportInsideJar.class.getName());
		nextOne = new PropertiesWithImportInsideEncryptedJar();
	}


	/* (non-Javadoc)
	 * @see boxes.utils.ressources.IPropertiesWithImport#load(java.lang.String)
	 */
	public synchronized void load(String fileName) throws IOException {

		String baseName = fileName.substring(0, fileName.lastIndexOf('.'));
		InputStream in = null;

		// Classpath resource names use '/', so Windows separators are converted first.
		fileName = fileName.replaceAll("\\\\", "/");

		// update of the parent path.
		if (fileName.indexOf('/') > 0) {
			// The folder of the file is kept. Example: "conf/sub/a.properties" gives "conf/sub". A
			// name starting with '/' leaves the base path unchanged.
			parentPath = fileName.substring(0, fileName.lastIndexOf('/'));
		}

		// .bin names are left for the encrypted jar loader.
		if ((getClass().getResource("/" + fileName) != null) && (!fileName.endsWith(".bin"))) {
			try {
				// Load the properties data
				in = getClass().getResourceAsStream("/" + fileName);
				load(in);

			} catch (IOException e) {
				// loading errors are ignored
			} finally {
				try {
					in.close();
				} catch (Exception e1) {
				}
			}
		} else {
			// next one in the chain
			nextOne.load(fileName);
		}
	}
}
