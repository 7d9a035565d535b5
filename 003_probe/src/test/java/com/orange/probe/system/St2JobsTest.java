/*
 * Runs the browser, network adapter, mail and security jobs through ProbeRun.run. Most tests first
 * rebuild the host state file from ../stubs/native/host-state.sample with a few keys overridden,
 * and write the prefs.js, profiles.ini or account files the jobs read under APPDATA or target/run.
 * The tests usually read a setting, change it, and read it again in separate Main runs, so the
 * second read shows what the change wrote into the state file or profile files, which some tests
 * also inspect directly.
 */
package com.orange.probe.system;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The st2 jobs (browser, network adapters, mail clients, security) as Main runs them, against the
 * native stand-ins (state file PROBE_HOST_STATE) and Mozilla profiles under APPDATA.
 */
public class St2JobsTest extends ProbeRun {

	/**
	 * Paths.get(null) throws NullPointerException while the class loads if PROBE_HOST_STATE is not
	 * set.
	 */
	private static final Path STATE = Paths.get(System.getenv("PROBE_HOST_STATE"));
	private static final String APPDATA = System.getenv("APPDATA");

	/** Host state = the sample with the given key=value lines replacing or adding to its own. */
	private static void state(String... lines) throws IOException {
		// The sample is read fresh on each call, so overrides from one test never carry into the
		// next; state() with no arguments resets the file to the sample.
		List<String> state = new ArrayList<>(Files.readAllLines(Paths.get("../stubs/native/host-state.sample")));
		for (String line : lines) {
			// The key keeps its '=', so "eth.status=1" gives "eth.status=" and removes only that
			// key, not longer keys that share the prefix. A line with no '=' gives an empty key,
			// and removeIf then drops every line.
			String key = line.substring(0, line.indexOf('=') + 1);
			state.removeIf(l -> l.startsWith(key));
			// Each override is appended at the end, so a replaced key moves to the end of the
			// file.
			state.add(line);
		}
		Files.write(STATE, state);
	}

	private static void assertContains(String out, String... lines) {
		// Each expected line must be followed by "\n" in the output, so it has to end an output
		// line and cannot stop partway through one.
		for (String line : lines)
			assertTrue(out, out.contains(line + "\n"));
	}

	private static File write(String path, String... lines) throws IOException {
		File f = new File(path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), Arrays.asList(lines));
		return f;
	}

	private static void profile(String app, String... prefs) throws IOException {
		// profiles.ini declares a single default profile at the relative path p.default, where the
		// next line writes prefs.js.
		write(APPDATA + "\\" + app + "\\profiles.ini", "[Profile0]", "Name=default", "IsRelative=1", "Path=p.default", "Default=1");
		write(APPDATA + "\\" + app + "\\p.default\\prefs.js", prefs);
	}

	/** The browser's cache size and proxy as read; then set to size (no proxy), the cache cleaned, and read again. */
	private static void browserJobs(String browser, String cacheSize, String proxy, String size) {
		assertContains(run("SysGetDefaultBrowser", "SysGetBrowserCacheSize", "SysGetBrowserProxyConfig"),
				"SysGetDefaultBrowser: DefaultBrowser=" + browser, "SysGetBrowserCacheSize: BrowserTailleCache=" + cacheSize,
				"SysGetBrowserProxyConfig: BrowserProxyConfig=ProxyConfig [policy=PROXY, type=HTTP, uri=" + proxy + "]");
		// Empty PROXY_ADDRESS and PROXY_PORT turn the proxy off, as the third run's policy=NONE
		// shows.
		assertContains(run("SIZECACHEIE=" + size, "PROXY_ADDRESS=", "PROXY_PORT=", "SysDoSetBrowserCacheSize",
				"SysDoSetBrowserProxyConfig", "SysDoCleanBrowserCache"), "SysDoSetBrowserCacheSize: Result=0",
				"SysDoSetBrowserProxyConfig: Result=0", "SysDoCleanBrowserCache: Result=0");
		assertContains(run("SysGetBrowserCacheSize", "SysGetBrowserProxyConfig"), "SysGetBrowserCacheSize: BrowserTailleCache=" + size,
				"SysGetBrowserProxyConfig: BrowserProxyConfig=ProxyConfig [policy=NONE, type=UNKNOWN, uri=null]");
	}

	@Test
	public void internetExplorerJobs() throws IOException {
		// With no overrides the sample's default browser is reported as INTERNET_EXPLORER, with a
		// cache size of 50 and a proxy already set.
		state();
		// This file sits in the cache folder; SysDoCleanBrowserCache must delete it, which the
		// check after browserJobs confirms.
		File cached = write("target/run/Temporary Internet Files/Content.IE5/page.htm", "x");
		browserJobs("INTERNET_EXPLORER", "50", "proxy.local:8080", "120");
		assertFalse(cached.exists());
		assertContains(run("SIZECACHEIE=4096", "SysDoSetBrowserCacheSize", "SysGetBrowserCacheSize"),
				"SysGetBrowserCacheSize: BrowserTailleCache=4096");
	}

	@Test
	public void firefoxJobs() throws IOException {
		state("default.browser=Mozilla Firefox");
		// The cache file is placed under the parent_directory that prefs.js names, so the clean
		// job has to follow that preference to find it.
		File cached = write("target/ffcache\\Cache/_CACHE_MAP_", "x");
		// The capacity 358400 is reported as 350 and the size 200 is written back as 204800, a
		// factor of 1024 in both directions; proxy type 1 with an http host and port is reported
		// as an HTTP proxy.
		profile("Mozilla\\Firefox", "user_pref(\"browser.cache.disk.capacity\", 358400);",
				"user_pref(\"browser.cache.disk.parent_directory\", \"target/ffcache\");",
				"user_pref(\"network.proxy.type\", 1);", "user_pref(\"network.proxy.http\", \"proxy.example.net\");",
				"user_pref(\"network.proxy.http_port\", 3128);");
		browserJobs("FIREFOX", "350", "proxy.example.net:3128", "200");
		assertFalse(cached.exists());
		String prefs = new String(Files.readAllBytes(Paths.get(APPDATA + "\\Mozilla\\Firefox\\p.default\\prefs.js")));
		assertTrue(prefs, prefs.contains("user_pref(\"browser.cache.disk.capacity\", 204800);"));
	}

	@Test
	public void networkAdapterJobs() throws IOException {
		// Both adapters start at status 1, which reads as DISABLED; the enable jobs in the same
		// run then report Result=0.
		state("eth.status=1", "wifi.status=1");
		assertContains(run("SysGetEthAdapterStatus", "SysSetEnableEthAdapter", "SysSetEnableWifiAdapter"),
				"SysGetEthAdapterStatus: EthAdapterStatus=DISABLED", "SysSetEnableEthAdapter: Result=0");
		assertContains(run("SysGetEthAdapterStatus", "SysGetEthConnectionStatus", "SysGetEthMacAddress"),
				"SysGetEthAdapterStatus: EthAdapterStatus=ENABLED", "SysGetEthConnectionStatus: EthConnectionStatus=true",
				"SysGetEthMacAddress: EthMacAddress=00-1C-25-A1-B2-C3");
		assertContains(run("IPADDRESS=10.0.0.5", "SUBNETMASK=255.255.0.0", "GATEWAY=10.0.0.1", "SysDoSetEthAdapterIPConf",
				"SysDoSetWifiAdapterIPConf"), "SysDoSetEthAdapterIPConf: Result=0", "SysDoSetWifiAdapterIPConf: Result=0");
		// An octet of 300 makes the job return -1, and the later read still shows the earlier
		// static address, so the failed call changed nothing.
		assertContains(run("IPADDRESS=10.0.0.300", "SUBNETMASK=255.255.0.0", "GATEWAY=10.0.0.1", "SysDoSetEthAdapterIPConf"),
				"SysDoSetEthAdapterIPConf: Result=-1");
		// Two servers separated by ';' are read back as a list of two.
		assertContains(run("IPADDRESS=8.8.8.8;8.8.4.4", "SysDoSetEthAdapterDNSConf", "SysDoSetWifiAdapterDNSConf"),
				"SysDoSetEthAdapterDNSConf: Result=0", "SysDoSetWifiAdapterDNSConf: Result=0");
		assertContains(run("SysSetEthDHCP", "SysSetWifiDHCP"), "SysSetEthDHCP: Result=0", "SysSetWifiDHCP: Result=0");
		// After DHCP is switched on, the read still reports the static address and DNS, because
		// the state keeps the ip and dns keys next to dhcp=1, as the check below shows.
		assertContains(run("SysGetEthAdapterIPConf", "SysGetEthAdapterDNSConf"),
				"SysGetEthAdapterIPConf: EthAdapterIPConf=[IpConfig [address=10.0.0.5, gateway=10.0.0.1, mask=255.255.0.0]]",
				"SysGetEthAdapterDNSConf: EthAdapterDNSConf=[8.8.8.8, 8.8.4.4]");
		List<String> state = Files.readAllLines(STATE);
		// wifi.status=2 confirms that SysSetEnableWifiAdapter in the first run enabled the Wi-Fi
		// adapter.
		assertTrue(state.toString(), state.containsAll(Arrays.asList("wifi.status=2", "wifi.ip=10.0.0.5",
				"wifi.dns=8.8.8.8;8.8.4.4", "wifi.dhcp=1", "eth.dhcp=1")));
	}

	@Test
	public void outlookExpressJobs() throws IOException {
		state();
		assertContains(run("SysGetDefaultMailClient", "MAILERNAME=", "SysGetMailClientAccountConfig"),
				"SysGetDefaultMailClient: DefaultMailClient=OUTLOOK_EXPRESS",
				"SysGetMailClientAccountConfig: MailClientAccountConfig=jean.dupont@example.com",
				"SysGetMailClientAccountConfig: UriClientAccountConfig=SMTP://smtp.example.com:25;POP://pop.example.com:110");
		// The mailer name is accepted both as a display name here and as an enum-style name below;
		// the URI is written with POP first, but the read below lists SMTP first, so the read
		// order does not depend on the write order.
		assertContains(run("MAILERNAME=Outlook Express", "EMAIL=luc@example.com", "URI=POP://pop.isp.fr:995;SMTP://smtp.isp.fr:587",
				"StateSMTPServerAuthent=1", "SysDoSetMailClientAccountConfig", "SysDoSetSMTPServerAuthentication"),
				"SysDoSetMailClientAccountConfig: Result=0", "SysDoSetSMTPServerAuthentication: Result=0");
		assertContains(run("MAILERNAME=OUTLOOK_EXPRESS", "SysGetMailClientAccountConfig"),
				"SysGetMailClientAccountConfig: MailClientAccountConfig=luc@example.com",
				"SysGetMailClientAccountConfig: UriClientAccountConfig=SMTP://smtp.isp.fr:587;POP://pop.isp.fr:995");
		// StateSMTPServerAuthent=1 ends up as the account's "SMTP Use Sicily" registry value in
		// the state file.
		assertTrue(Files.readAllLines(STATE).contains(
				"reg.HKCU\\Software\\Microsoft\\Internet Account Manager\\Accounts\\00000001|SMTP Use Sicily=1"));
		// an unknown mailer: nothing is read or written
		assertContains(run("MAILERNAME=Eudora", "EMAIL=a@b.fr", "URI=SMTP://smtp.b.fr:25", "SysDoSetMailClientAccountConfig",
				"SysGetMailClientAccountConfig"), "SysDoSetMailClientAccountConfig: Result=-1",
				"SysGetMailClientAccountConfig: MailClientAccountConfig=");
		// an account without servers
		String account = "reg.HKCU\\Software\\Microsoft\\Internet Account Manager\\Accounts\\00000001|";
		// Both server keys are blanked; only the e-mail address is checked after this.
		state(account + "SMTP Server=", account + "POP3 Server=");
		assertContains(run("MAILERNAME=OUTLOOK_EXPRESS", "SysGetMailClientAccountConfig"),
				"SysGetMailClientAccountConfig: MailClientAccountConfig=jean.dupont@example.com");
	}

	@Test
	public void thunderbirdAndWindowsLiveMailJobs() throws IOException {
		state();
		// The default account leads to an identity, which gives the e-mail address and the SMTP
		// server, and to an IMAP server; only the SMTP port (465) is set in the preferences.
		profile("Thunderbird", "user_pref(\"mail.accountmanager.defaultaccount\", \"account1\");",
				"user_pref(\"mail.account.account1.identities\", \"id1\");", "user_pref(\"mail.account.account1.server\", \"server1\");",
				"user_pref(\"mail.identity.id1.useremail\", \"marie@example.org\");", "user_pref(\"mail.identity.id1.smtpServer\", \"smtp1\");",
				"user_pref(\"mail.server.server1.type\", \"imap\");", "user_pref(\"mail.server.server1.hostname\", \"imap.example.org\");",
				"user_pref(\"mail.smtpserver.smtp1.hostname\", \"smtp.example.org\");", "user_pref(\"mail.smtpserver.smtp1.port\", 465);");
		// The account file gives POP and SMTP hosts without ports.
		File account = write("target/run/Windows Live Mail\\account{1B2C3D4E-5F60-4718-9A2B-3C4D5E6F7A8B}.oeaccount",
				"<?xml version=\"1.0\" encoding=\"utf-8\"?>", "<MessageAccount>",
				"\t<POP3_Server type=\"SZ\">pop.example.net</POP3_Server>", "\t<SMTP_Server type=\"SZ\">smtp.example.net</SMTP_Server>",
				"\t<SMTP_Email_Address type=\"SZ\">anne@example.net</SMTP_Email_Address>", "</MessageAccount>");
		// The IMAP port is missing from prefs.js and is reported as 143; the SMTP port 465 comes
		// from prefs.js.
		assertContains(run("MAILERNAME=Mozilla Thunderbird", "SysGetMailClientAccountConfig"),
				"SysGetMailClientAccountConfig: MailClientAccountConfig=marie@example.org",
				"SysGetMailClientAccountConfig: UriClientAccountConfig=IMAP://imap.example.org:143;SMTP://smtp.example.org:465");
		// With no ports in the file, POP is reported on 110 and SMTP on 25.
		assertContains(run("MAILERNAME=Windows Live Mail", "SysGetMailClientAccountConfig"),
				"SysGetMailClientAccountConfig: MailClientAccountConfig=anne@example.net",
				"SysGetMailClientAccountConfig: UriClientAccountConfig=POP://pop.example.net:110;SMTP://smtp.example.net:25");
		for (String mailer : new String[] { "THUNDERBIRD", "WINDOWS_LIVE_MAIL" }) {
			assertContains(run("MAILERNAME=" + mailer, "EMAIL=paul@example.fr", "URI=IMAP://imap.example.fr:993;SMTP://smtp.example.fr:587",
					"SysDoSetMailClientAccountConfig"), "SysDoSetMailClientAccountConfig: Result=0");
			assertContains(run("MAILERNAME=" + mailer, "SysGetMailClientAccountConfig"),
					"SysGetMailClientAccountConfig: MailClientAccountConfig=paul@example.fr",
					"SysGetMailClientAccountConfig: UriClientAccountConfig=IMAP://imap.example.fr:993;SMTP://smtp.example.fr:587");
		}
		String prefs = new String(Files.readAllBytes(Paths.get(APPDATA + "\\Thunderbird\\p.default\\prefs.js")));
		// The write replaced the SMTP port 465 with 587 in the profile's prefs.js.
		assertTrue(prefs, prefs.contains("user_pref(\"mail.smtpserver.smtp1.port\", 587);"));
		assertContains(run("MAILERNAME=Windows Live Mail", "StateSMTPServerAuthent=2", "SysDoSetSMTPServerAuthentication"),
				"SysDoSetSMTPServerAuthentication: Result=0");
		String xml = new String(Files.readAllBytes(account.toPath()));
		// Authentication state 2 is stored as the DWORD 00000002, and no POP3 element remains,
		// because the earlier write with an IMAP URI replaced the POP server.
		assertTrue(xml, xml.contains("<SMTP_Use_Sicily type=\"DWORD\">00000002</SMTP_Use_Sicily>") && !xml.contains("POP3"));
	}

	@Test
	public void securityJobs() throws IOException {
		// An empty antivirus name is reported as "Aucun" and firewall.state=0 as False; the
		// versions come from the sample.
		state("antivirus.name=", "firewall.state=0");
		assertContains(run("SysGetFirewallName", "SysGetFirewallState", "SysGetFirewallVersion", "SysGetAntiVirusName",
				"SysGetAntiVirusVersion"), "SysGetFirewallName: FireWallName=Pare-feu Windows",
				"SysGetFirewallState: FireWallState=False", "SysGetFirewallVersion: FireWallVersion=6.1.7600.16385",
				"SysGetAntiVirusName: AntiVirusName=Aucun", "SysGetAntiVirusVersion: AntiVirusVersion=2.0.657.0");
	}
}
