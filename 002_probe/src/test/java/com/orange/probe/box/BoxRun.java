package com.orange.probe.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import livebox.LiveboxStub;

import org.junit.After;

import com.orange.probe.Main;
import com.orange.probe.util.LiveBoxUtil;

/** What the box job tests share: Main run against the box stand-in, which stops after each test. */
public class BoxRun {

	/** Put after the box's address on each run. */
	private final String[] first;
	protected LiveboxStub box;

	protected BoxRun(String... first) {
		this.first = first;
	}

	@After
	public void stopBox() {
		LiveBoxUtil.setInstance(null);
		box.stop();
	}

	/** Runs Main with the box's address and the first arguments before args; returns what it prints. */
	protected String probe(String... args) {
		return probeAt("127.0.0.1:" + box.getPort(), args);
	}

	/** Runs Main with this address and the first arguments before args; returns what it prints. */
	protected String probeAt(String address, String... args) {
		List<String> all = new ArrayList<String>(Arrays.asList("ADDR=" + address));
		all.addAll(Arrays.asList(first));
		all.addAll(Arrays.asList(args));
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			assertEquals(0, Main.run(all.toArray(new String[0])));
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	protected static void assertHas(String out, String... lines) {
		for (String line : lines) {
			assertTrue(out, out.contains(line + "\n"));
		}
	}
}
