/*
 * Tests how carteReseau reads one ipconfig /all card block, given as lines, and how Systeme's
 * commands list, change and ping cards. The Systeme tests first write the stubbed machine state
 * through CommandJobsTest.writeState and always put it back in a finally block, so a failure
 * cannot leak state into later tests. The listing test cuts the command output into card blocks
 * the way a caller would: an unindented line starts a new card.
 */
package com.orange.probe.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import com.orange.probe.system.CommandJobsTest;

/** carteReseau's parsing of an ipconfig /all card block, and Systeme's commands (stubs/bin). */
public class CarteReseauTest {

	private static carteReseau card(String... lines) {
		// carteReseau takes a Vector of lines, so the varargs are wrapped in one.
		return new carteReseau(new Vector<String>(Arrays.asList(lines)));
	}

	@Test
	public void cardBlockGivesItsFields() {
		// The only unindented line is the card header; the name is the text between "Carte
		// Ethernet " and the final colon.
		carteReseau c = card("Carte Ethernet Connexion au reseau local:",
				"        Suffixe DNS propre a la connexion : home",
				"        Description . . . . . . . . . . . : Realtek RTL8139",
				"        Adresse physique . . . . . . . . .: 00-1A-2B-3C-4D-5E",
				"        DHCP active. . . . . . . . . . . : Oui",
				"        Configuration automatique activee . . . : Oui",
				"        Adresse IP. . . . . . . . . . . . : 192.168.1.10",
				"        Masque de sous-reseau . . . . . . : 255.255.255.0",
				"        Passerelle par defaut . . . . . . : 192.168.1.1",
				"        Serveur DHCP. . . . . . . . . . . : 192.168.1.254",
				"        Serveurs DNS . . . . . . . . . . : 192.168.1.1",
				"                                            8.8.8.8",
				"        Bail obtenu . . . . . . . . . . . : lundi 1 juin 2026 10:00:00");
		assertTrue(c.isCarteReseau() && c.isConnected() && c.isDHCPActif() && c.isConfigAuto());
		assertTrue(c.isPrivateIP() && !c.isAutoIP() && !c.isDHCPRunning());
		assertEquals("Connexion au reseau local", c.getNomCarteReseau());
		// Most values keep the space that follows the colon; the IP address and the secondary DNS
		// do not. Dashes in the MAC become colons, and the secondary DNS is read from the indented
		// continuation line under "Serveurs DNS".
		assertEquals(Arrays.asList(" home", " Realtek RTL8139", " 00:1A:2B:3C:4D:5E", "192.168.1.10", " 255.255.255.0",
				" 192.168.1.1", " 192.168.1.254", " 192.168.1.1", "8.8.8.8", " lundi 1 juin 2026 10:00:00"),
				Arrays.asList(c.getSuffixeDNS(), c.getDescription(), c.getAdressePhysique(), c.getAdresseIP(),
						c.getMasqueReseau(), c.getPasserelle(), c.getServeurDHCP(), c.getServeurDNSPrimaire(),
						c.getServeurDNSSecondaire(), c.getDebutBailDHCP()));
	}

	@Test
	public void addressKindsDhcpAndLoneDnsServer() {
		// A 169.254 address counts as auto-configured. With no header line the block is not a
		// card, whatever its other lines say.
		carteReseau c = card("        Adresse IP d'autoconfiguration. . : 169.254.7.8", "        DHCP active . . : Non",
				"        Serveurs DNS . . . . . . . . . . : 10.0.0.1", "        Bail obtenu . . . . : lundi");
		assertTrue(c.isAutoIP() && !c.isPrivateIP() && !c.isDHCPActif() && !c.isCarteReseau());
		// A single DNS server leaves the secondary as the empty string.
		assertEquals("", c.getServeurDNSSecondaire());
		assertEquals(" lundi", c.getDebutBailDHCP());
		assertTrue(card("        Adresse IP. . . : 0.0.0.0").isAutoIP());
		c = card("        Adresse IP. . . : 10.0.0.5");
		assertFalse(c.isAutoIP() || c.isPrivateIP() || c.isDHCPRunning());
		assertTrue(card("        Adresse IP. . . : 0.1.2.3").isDHCPRunning());
		// The status text is "Média déconnecté" with its accents written as escapes; that status
		// makes the card not connected.
		assertFalse(card("        Statut du media . . . . : M\u00e9dia d\u00e9connect\u00e9").isConnected());
	}

	@Test
	public void systemeListsTheCardsOfIpconfig() throws Exception {
		// eth.* and wifi.* describe two cards; several DNS servers are separated by ';' and an
		// empty value leaves the field blank.
		CommandJobsTest.writeState("eth.name=LAN\neth.description=Realtek\neth.status=2\neth.connected=1\neth.dhcp=0\n"
				+ "eth.ip=192.168.1.20\neth.mask=255.255.255.0\neth.gateway=192.168.1.1\neth.dns=192.168.1.1;8.8.4.4\n"
				+ "eth.mac=00-1A-2B-3C-4D-5E\nwifi.name=Wi-Fi\nwifi.status=2\nwifi.connected=1\nwifi.dhcp=1\n"
				+ "wifi.ip=169.254.3.4\nwifi.mask=255.255.0.0\nwifi.gateway=\nwifi.dns=\n");
		List<carteReseau> cards = new ArrayList<carteReseau>();
		try {
			Vector<String> block = new Vector<String>();
			// The first unindented line adds a card from the lines gathered before it, even if
			// none were, so the first entries are not cards.
			for (String line : Systeme.getInterfacesReseauxIpConfig()) {
				if (!line.startsWith(" ")) {
					cards.add(new carteReseau(block));
					block = new Vector<String>();
				}
				block.add(line);
			}
			cards.add(new carteReseau(block));
		} finally {
			CommandJobsTest.restoreState();
		}
		// Four entries: the block before the first unindented line, the block that line starts,
		// then LAN and Wi-Fi.
		assertEquals(4, cards.size());
		carteReseau lan = cards.get(2), wifi = cards.get(3);
		// dhcp=0 reads as false, and the second DNS server comes out without a leading space.
		assertEquals("LAN/192.168.1.20/ 00:1A:2B:3C:4D:5E/false/ 192.168.1.1/8.8.4.4", lan.getNomCarteReseau() + "/"
				+ lan.getAdresseIP() + "/" + lan.getAdressePhysique() + "/" + lan.isDHCPActif() + "/"
				+ lan.getServeurDNSPrimaire() + "/" + lan.getServeurDNSSecondaire());
		assertTrue(lan.isCarteReseau() && lan.isPrivateIP() && wifi.isAutoIP() && wifi.isDHCPActif());
		assertEquals("Wi-Fi", wifi.getNomCarteReseau());
	}

	@Test
	public void systemeSetsTheAddressOfTheNamedCard() throws Exception {
		String card = "Connexion au reseau local";
		CommandJobsTest.writeState("eth.name=" + card + "\neth.status=2\neth.connected=1\neth.dhcp=1\neth.ip=192.168.1.10\n"
				+ "eth.mask=255.255.255.0\neth.gateway=192.168.1.1\n");
		String fixed, dhcp;
		try {
			// The order matters: the fixed address is set first, then an unknown card name is
			// tried, which leaves the fixed address in place, as the check on fixed shows.
			Systeme.setAdresseFixe(card, "10.0.0.5", "255.0.0.0", "10.0.0.1", "1");
			Systeme.setDHCPAdress("Absente");
			fixed = String.join("\n", Systeme.getInterfacesReseauxIpConfig());
			// DHCP on the named card brings back "Oui".
			Systeme.setDHCPAdress(card);
			dhcp = String.join("\n", Systeme.getInterfacesReseauxIpConfig());
		} finally {
			CommandJobsTest.restoreState();
		}
		assertTrue(fixed, fixed.contains("DHCP active. . . . . . . . . . . : Non\n        Adresse IP. . . . . . . . . . . . : 10.0.0.5\n"
				+ "        Masque de sous-reseau . . . . . . : 255.0.0.0\n        Passerelle par defaut . . . . . . : 10.0.0.1"));
		assertTrue(dhcp, dhcp.contains("DHCP active. . . . . . . . . . . : Oui"));
	}

	@Test
	public void systemePingsFourTimes() {
		String out = Systeme.ping("127.0.0.1");
		// Splitting on the reply prefix gives one more piece than there are replies, so four
		// replies give five pieces.
		assertEquals(out, 4, out.split("Reponse de 127.0.0.1 : ").length - 1);
		assertTrue(out, out.contains("Paquets : envoyes = 4, recus = 4, perdus = 0 (perte 0%)"));
	}
}
