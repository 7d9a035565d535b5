/*
 * Checks the rules of the mail configuration values. It builds MailServerConfig from URIs (host,
 * port and scheme), checks which constructor arguments are refused, and checks that MailConfig
 * treats null like empty. It also runs a read, write and read-back of WindowsMailConfigMgt on an
 * account file in a temporary folder, reached by overriding getConfigFilePath so the registry is
 * never read.
 */
package com.orange.rd.maps.lis.trans.st2.mailer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.orange.rd.maps.lis.trans.st2.mailer.MailServerConfig.MailServer;

public class MailRulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static MailServerConfig fromUri(String uri) throws Exception {
		URI u = new URI(uri);
		// URI.getPort() gives -1 when the URI has no port, and the scheme goes through
		// mailServerFromString.
		return new MailServerConfig(u.getHost(), u.getPort(), MailServerConfig.mailServerFromString(u.getScheme()));
	}

	@Test
	public void mailUrisBecomeServerConfigs() throws Exception {
		assertEquals("SMTP://smtp.example.fr:587", fromUri("smtp://smtp.example.fr:587").toUri());
		// The scheme is matched in any case and printed in upper case; a missing port prints as
		// -1.
		assertEquals("IMAP://imap.example.fr:-1", fromUri("Imap://imap.example.fr").toUri());
		// Both POP3 and POP map to the POP server type.
		assertEquals(MailServer.POP, fromUri("POP3://pop.example.fr:110").getMailServer());
		assertFalse(fromUri("POP://h:110").equals(fromUri("IMAP://h:110")));
		// The name is trimmed, so " h " equals h.
		assertTrue(new MailServerConfig(" h ", 25, MailServer.SMTP).equals(fromUri("SMTP://h:25")));
		char[] longName = new char[257];
		Arrays.fill(longName, 'a');
		// A null name, port 65536 and a 257-character name are each refused.
		for (Object[] bad : new Object[][] { { null, 25 }, { "h", 65536 }, { new String(longName), 25 } }) {
			try {
				new MailServerConfig((String) bad[0], (Integer) bad[1], MailServer.SMTP);
				fail(Arrays.toString(bad));
			} catch (IllegalArgumentException expected) {
			}
		}
		// a host-less URI is refused before any mailer is reached
		assertFalse(Mailer.doSetMailClientAccountConfig("THUNDERBIRD", "a@b.fr", new String[] { "SMTP:///nohost" }));
		// A null email is stored as "", so these two configurations are equal.
		assertEquals(new MailConfig(null, new MailServerConfig[] { fromUri("SMTP://h:25") }),
				new MailConfig("", new MailServerConfig[] { fromUri("SMTP://h:25") }));
		assertEquals(0, new MailConfig().getMailServerList().length);
	}

	/** Windows Mail on an account file of the test's own. */
	private static WindowsMailConfigMgt windowsMail(final File file) {
		return new WindowsMailConfigMgt() {
			// Only the no-argument lookup is replaced; the two-argument getConfigFilePath keeps
			// its checks, which the end of the test uses.
			protected String getConfigFilePath() {
				return file.getPath();
			}
		};
	}

	@Test
	public void windowsMailAccountFileRoundTrip() throws Exception {
		File file = tmp.newFile("account.oeaccount");
		Files.write(file.toPath(), Arrays.asList("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "<MessageAccount>",
				"\t<Account_Name type=\"SZ\">example.net</Account_Name>",
				"\t<POP3_Server type=\"SZ\">pop.example.net</POP3_Server>",
				"\t<SMTP_Server type=\"SZ\">smtp.example.net</SMTP_Server>",
				"\t<SMTP_Port type=\"DWORD\">0000024b</SMTP_Port>",
				"\t<SMTP_Email_Address type=\"SZ\">anne@example.net</SMTP_Email_Address>", "</MessageAccount>"));
		WindowsMailConfigMgt mgt = windowsMail(file);
		MailConfig config = mgt.getMailConfig();
		assertEquals("anne@example.net", config.getEmail());
		// The POP server with no port gets the default 110, and POP comes before SMTP whatever the
		// element order in the file.
		assertArrayEquals(new MailServerConfig[] { fromUri("POP://pop.example.net:110"), fromUri("SMTP://smtp.example.net:587") },
				config.getMailServerList());
		// With no SMTP_Use_Sicily element the state reads as 0.
		assertEquals(0, mgt.getMailStateSmtpAuthent());

		MailConfig imap = new MailConfig("paul@example.fr",
				new MailServerConfig[] { fromUri("IMAP://imap.example.fr:993"), fromUri("SMTP://smtp.example.fr:25") });
		assertTrue(mgt.setMailConfig(imap));
		assertTrue(mgt.setMailStateSmtpAuthent(2));
		assertEquals(imap, mgt.getMailConfig());
		assertEquals(2, mgt.getMailStateSmtpAuthent());
		String xml = new String(Files.readAllBytes(file.toPath()));
		// 993 is written as 000003e1, Account_Name is left in place, and every POP3 element has
		// gone.
		assertTrue(xml, xml.contains("<IMAP_Port type=\"DWORD\">000003e1</IMAP_Port>") && xml.contains("example.net</Account_Name>")
				&& !xml.contains("POP3"));

		try {
			// A file that does not exist is reported as MailerNotConfiguredException.
			windowsMail(new File(tmp.getRoot(), "none.oeaccount")).getMailConfig();
			fail();
		} catch (MailerNotConfiguredException expected) {
		}
		try {
			// An empty folder name is refused before any path is built.
			mgt.getConfigFilePath("", "account.oeaccount");
			fail();
		} catch (MailerNotConfiguredException expected) {
		}
		assertEquals("dir\\account.oeaccount", mgt.getConfigFilePath("dir", "account.oeaccount"));
	}
}
