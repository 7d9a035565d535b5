package com.orange.probe.system;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import com.orange.probe.Main;

/** What the job tests share: Main run as a test reads it; a test class extending it runs on Windows 7. */
public class ProbeRun {

	private static String osName;

	/** Windows 7 once the process launcher and the socket options have loaded, as stubs.WindowsEntry does. */
	@BeforeClass
	public static void windows() throws Exception {
		Class.forName("java.lang.ProcessImpl");
		Class.forName("jdk.net.ExtendedSocketOptions");
		osName = System.getProperty("os.name");
		System.setProperty("os.name", "Windows 7");
	}

	@AfterClass
	public static void restoreOs() {
		System.setProperty("os.name", osName);
	}

	/** Runs Main, which must end with 0; returns what it prints. */
	public static String run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			assertEquals(0, Main.run(args));
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}
}
