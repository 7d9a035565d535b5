/*
 * Checks the dotted-quad check of FormatChecker and that IpConfig trims and validates the address
 * and the gateway but keeps the mask as given.
 */
package com.orange.rd.maps.lis.trans.st2.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.orange.rd.maps.lis.trans.st2.util.FormatChecker;

public class IpConfigTest {

	@Test
	public void onlyDottedQuadsAreAddresses() {
		// A leading zero is accepted, as are the bounds 0 and 255 in every part.
		for (String ip : new String[] { "192.168.1.10", "0.0.0.0", "255.255.255.255", "010.1.1.1" })
			assertTrue(ip, FormatChecker.validateIPAddressFormat(ip));
		for (String ip : new String[] { "", "256.1.1.1", "1.2.3", "1.2.3.4.5", "1..2.3", "a.b.c.d", "1.2.3.4 ", "1234.1.1.1", "-1.2.3.4" })
			assertFalse(ip, FormatChecker.validateIPAddressFormat(ip));
	}

	@Test
	public void ipConfigChecksAddressAndGatewayButNotMask() throws Exception {
		assertEquals("IpConfig [address=, gateway=, mask=]", new IpConfig("", "", "").toString());
		// The constructor takes address, mask, gateway, while toString shows address, gateway,
		// mask; an empty gateway is allowed.
		assertEquals("IpConfig [address=10.0.0.5, gateway=, mask=255.0.0.0]", new IpConfig(" 10.0.0.5 ", "255.0.0.0", "").toString());
		assertEquals("255.0.0", new IpConfig("10.0.0.5", "255.0.0", "10.0.0.1").getMask());
		for (String[] bad : new String[][] { { "10.0.0.300", "255.0.0.0", "10.0.0.1" }, { "10.0.0.5", "255.0.0.0", "10.0.0" },
				{ "", "255.0.0.0", "" } }) {
			try {
				new IpConfig(bad[0], bad[1], bad[2]);
				fail(bad[0] + " " + bad[2]);
			} catch (BadIpConfigException expected) {
			}
		}
	}
}
