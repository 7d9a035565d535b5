package boxes.utils.ressources;

import boxes.utils.BlowfishCrypto;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.util.logging.Logger;

/**
 * Loads properties from an encrypted file. There needs a certain password to read such kind of file. 
 */
public class PropertiesWithImportInsideEncryptedFile extends AbstractPropertiesWithImport  implements IPropertiesWithImport {


	/**
	 * Creates a new Properties with the default configuration
	 */
	public PropertiesWithImportInsideEncryptedFile() {

		logger = Logger.getLogger(PropertiesWithImportInsideEncryptedFile.class.getName());
		nextOne = new PropertiesWithImportInsideJar();
	}


	/* (non-Javadoc)
	 * @see boxes.utils.ressources.IPropertiesWithImport#load(java.lang.String)
	 */
	public synchronized void load(String fileName) throws IOException {
		Key key;
		File file;

		// The name must contain a dot. Example: "app.properties" is looked for as "app.bin".
		String baseName = fileName.substring(0, fileName.lastIndexOf('.'));
		String encryptedFileName = (fileName.substring(0, fileName.lastIndexOf('.')) + ".bin");

		file = new File(encryptedFileName);

		// Only the .bin sibling counts here; the plain file name is not checked again.
		if (file.exists()) {
			// the search for the file has not failed, the file is encrypted
			try {
				key = BlowfishCrypto.getKeyFromString(this.getKey_str());
				InputStream in = BlowfishCrypto.getInstance().getDecryptInputStream(file, key);
				try {
					load(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				throw new IOException("Unable to load'" + baseName + "': " + e.getMessage());
			}
		} else {
			nextOne.load(fileName);
		}
	}
}
