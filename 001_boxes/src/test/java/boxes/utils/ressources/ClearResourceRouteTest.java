/*
 * Exercises RessourceLocatorProvider.getPropertiesFromFile. The tests that write a file under the
 * working directory delete it, and then the folders they made, in finally, so later tests again
 * see what the classpath or the configuration directory holds.
 */
package boxes.utils.ressources;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

/**
 * A clear-text resource is read from the working directory first, then from the classpath, then
 * from the configuration directory.
 */
public class ClearResourceRouteTest {

	private static final String NAME = "config_boxes/route_test.properties";

	@Test
	public void workingDirectoryThenClasspath() throws IOException {
		// With no file in the working directory yet, the classpath copy answers.
		assertEquals("classpath", RessourceLocatorProvider.getPropertiesFromFile(NAME).getProperty("where"));
		File file = new File(NAME);
		// Creates config_boxes under the working directory if it is absent.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "where=cwd\n".getBytes("ISO-8859-1"));
		try {
			assertEquals("cwd", RessourceLocatorProvider.getPropertiesFromFile(NAME).getProperty("where"));
		} finally {
			// Deleting a folder that still holds other files fails without an exception, so a
			// folder still in use is left in place.
			file.delete();
			file.getParentFile().delete();
		}
	}

	@Test
	public void configurationDirectoryLast() throws IOException {
		// The configuration directory is config under the working directory, holding the same
		// relative name.
		File file = new File("config/config_boxes/config_dir_test.properties");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "where=config\n".getBytes("ISO-8859-1"));
		try {
			assertEquals("config", RessourceLocatorProvider.getPropertiesFromFile("config_boxes/config_dir_test.properties").getProperty("where"));
		} finally {
			file.delete();
			file.getParentFile().delete();
			// Also removes config itself, two levels above the file.
			file.getParentFile().getParentFile().delete();
		}
	}

	@Test
	public void importFromTheSameFolder() throws IOException {
		// The nested file imports a file in the same folder: where comes from the importing file,
		// from comes from the imported one.
		Properties properties = RessourceLocatorProvider.getPropertiesFromFile("config_boxes/sub/import_nested_test.properties");
		assertEquals("nested", properties.getProperty("where"));
		assertEquals("sibling", properties.getProperty("from"));
	}

	@Test(expected = IOException.class)
	public void missingResourceFails() throws IOException {
		// A name found in no location must raise IOException rather than give empty properties.
		RessourceLocatorProvider.getPropertiesFromFile("config_boxes/no_such_model.properties");
	}
}
