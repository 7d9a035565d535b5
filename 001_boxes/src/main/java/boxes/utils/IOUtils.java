/*
 * Loads a properties file, and if the given path is missing, retries it inside the configuration
 * directory.
 */
package boxes.utils;

import boxes.BoxesPackage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Logger;

public class IOUtils {

	private static Logger logger = Logger.getLogger(IOUtils.class.getName());

	public static Properties getPropertiesFromFile(String filePath) throws IOException {
		
		PropertiesWithImport properties = new PropertiesWithImport();
	
		try {
			properties.load(filePath);
		} catch (FileNotFoundException eFF) {
			// A path already inside the configuration directory gets no second try.
			if (filePath.startsWith(BoxesPackage.CONFIG_DIRECTORY_NAME + File.separator)) {
				properties.clear();
				throw eFF;
			}
			// else try within the conf directory
			String relativeFilePath = filePath;
			if (relativeFilePath.indexOf(File.separatorChar) > -1) {
				// Only the part up to the first separator is dropped, so a/b/c.properties is
				// retried as the configuration directory joined with b/c.properties.
				relativeFilePath = relativeFilePath.substring(relativeFilePath.indexOf(File.separatorChar) + 1);
			}
			relativeFilePath = BoxesPackage.CONFIG_DIRECTORY_NAME + File.separator + relativeFilePath;
			try {
				properties.load(relativeFilePath);
			} catch (FileNotFoundException eF) {
				properties.clear();
				// The first exception, for the path the caller gave, is the one that propagates.
				throw eFF;
			}
		} catch (IOException e) {
			properties.clear();
			throw e;
		}
		
		
		return properties;

	}
}
