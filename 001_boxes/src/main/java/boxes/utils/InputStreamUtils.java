package boxes.utils;

import boxes.BoxesPackage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.logging.Logger;

public class InputStreamUtils {

	private static Logger logger = Logger.getLogger(InputStreamUtils.class.getName());

	public static InputStream getInputStream(String filePath) throws FileNotFoundException {
		// see if I can open this file
		File f = new File(filePath);
		InputStream in = null;

		// the file exists
		if (f.exists()) {
			in = new FileInputStream(f);
		} else {
			// else try in the jar
			in = BoxesPackage.class.getResourceAsStream("/" + filePath);
			if (in == null) {
				throw new FileNotFoundException();
			}
		}

		return in;
	}

}
