package boxes.data.proxyliveboxfactory;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The kind names a caller gives and the codes the factories work with.
 */
public class KindOfLiveboxTest {

	@Test
	public void namesAndCodes() {
		assertEquals(28, LiveBoxFactory.getKindOfLiveboxAsInt("Sagem Spanish Modem"));
		assertEquals(2, LiveBoxFactory.getKindOfLiveboxAsInt("Livebox INVENTEL"));
		assertEquals(0, LiveBoxFactory.getKindOfLiveboxAsInt("no such box"));
		assertEquals(0, LiveBoxFactory.getKindOfLiveboxAsInt(null));
		assertEquals("Arcadyan Spanish LiveBox", LiveBoxFactory.getKindOfLiveboxAsString(30));
		// 21 is given twice: the first name listed wins
		assertEquals("Livebox AMEA SAGEM", LiveBoxFactory.getKindOfLiveboxAsString(21));
		assertEquals("UNKNOWN Livebox", LiveBoxFactory.getKindOfLiveboxAsString(99));
	}
}
