/*
 * Checks the Mozilla file helpers on files written to a temporary folder: choosing the default
 * profile from profiles.ini, and reading, changing and writing back a prefs.js through
 * MozillaConfigFile, whose changes reach the file only on commit.
 */
package com.orange.rd.maps.lis.trans.st2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MozillaFilesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String name, String... lines) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), Arrays.asList(lines));
		return f;
	}

	@Test
	public void theProfileMarkedDefaultIsChosen() throws Exception {
		// A blank line separates the sections; the profile with Default=1 is chosen even though it
		// is not the first.
		File ini = write("profiles.ini", "[Profile0]", "Path=a.first", "", "[Profile1]", "Path=b.second", "Default=1");
		assertEquals("b.second", MozillaFileLocation.getDefaultProfile(ini.getPath()));
		ini = write("profiles.ini", "[Profile0]", "Path=a.first", "Name=a");
		// When no profile is marked Default the result is null.
		assertNull(MozillaFileLocation.getDefaultProfile(ini.getPath()));
	}

	@Test
	public void prefsAreReadAndWrittenBack() throws Exception {
		File prefs = write("prefs.js", "# Mozilla User Preferences", "",
				"user_pref(\"browser.cache.disk.capacity\", 358400);", "user_pref(\"network.proxy.http\", \"proxy.example.net\");",
				"user_pref(\"network.proxy.type\", 1);");
		MozillaConfigFile file = new MozillaConfigFile(prefs.getPath());
		assertEquals("358400", file.getEntry("browser.cache.disk.capacity"));
		assertEquals("proxy.example.net", file.getEntry("network.proxy.http"));
		// An int value overwrites an existing key, a string adds a new key, and a key is removed;
		// nothing is written before commit.
		file.addEntry("browser.cache.disk.capacity", 204800);
		file.addEntry("mail.identity.id1.useremail", "paul@example.fr");
		file.removeEntry("network.proxy.type");
		file.commit();

		// commit leaves a copy of the file with the _backup suffix.
		assertTrue(new File(prefs.getPath() + "_backup").exists());
		String text = new String(Files.readAllBytes(prefs.toPath()));
		// The leading comment line is kept when the file is rewritten.
		assertTrue(text, text.startsWith("# Mozilla User Preferences") && !text.contains("network.proxy.type"));
		MozillaConfigFile reread = new MozillaConfigFile(prefs.getPath());
		assertEquals("204800", reread.getEntry("browser.cache.disk.capacity"));
		assertEquals("paul@example.fr", reread.getEntry("mail.identity.id1.useremail"));
		assertNull(reread.getEntry("network.proxy.type"));
	}
}
