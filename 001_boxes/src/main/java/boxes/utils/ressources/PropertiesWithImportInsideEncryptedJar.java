package boxes.utils.ressources;

import boxes.utils.BlowfishCrypto;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.util.logging.Logger;

/**
 * Loads properties from an encrypted resource in the jar. There needs a certain password to read such kind of file. 
 */
public class PropertiesWithImportInsideEncryptedJar extends AbstractPropertiesWithImport  implements IPropertiesWithImport {


	/**
	 * Creates a new Properties with the default configuration
	 */
	public PropertiesWithImportInsideEncryptedJar() {

		logger = Logger.getLogger(PropertiesWithImportInsideEncryptedJar.class.getName());
		// End of the chain; there is no further place to look.
		nextOne = null;
	}


	/* (non-Javadoc)
	 * @see boxes.utils.ressources.IPropertiesWithImport#load(java.lang.String)
	 */
	public synchronized void load(String fileName) throws IOException {

		String baseName = fileName.substring(0, fileName.lastIndexOf('.'));
		Key key; 
		String encryptedFileName = (fileName.substring(0, fileName.lastIndexOf('.')) + ".bin");

		InputStream in = null;

		// The leading "/" looks the name up from the classpath root, not from this package.
		if (getClass().getResource("/" + encryptedFileName) != null) {
			try {

				key = BlowfishCrypto.getKeyFromString(this.getKey_str());
				in = BlowfishCrypto.getInstance().getDecryptInputStream(getClass().getResourceAsStream("/" + encryptedFileName), key);
				load(in);
			} catch (Exception e) {
				throw new IOException("Unable to load'" + baseName + "': " + e.getMessage());
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e1) {
				}
			}
		} else {
			// A FileNotFoundException, so the locators go on to the next place to look.
			throw new FileNotFoundException("'" + baseName + "' not found in jar");
		}
	}
}
