/*
 * Runs Main.run in-process against capabilities declared here and checks the printed lines and the
 * exit code. Echo reports parameter X and the previous run's x, Publish adds a value and a
 * parameter, and Broken throws; each is named by its full class name, which Main finds through its
 * empty package prefix.
 */
package com.orange.probe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.probe.parameter.Parameter;

public class MainTest {

	/** Publishes its parameter X, absent or not, and the previous run's value "x". */
	public static class Echo extends AbstractMeasureCapability {
		public void execute() {
			Parameter<?> x = getProbe().getParameter("X");
			String before = getProbe().getLastMeasure() == null ? "none"
					: String.valueOf(getProbe().getLastMeasure().getValue("x"));
			getProbe().addMeasureValue(new StringMeasureValue("x", x == null ? null : x.toString()));
			getProbe().addMeasureValue(new StringMeasureValue("before", before));
		}
	}

	/** Publishes the value v and the parameter P, as BoxGetUsbNames publishes "arg". */
	public static class Publish extends AbstractMeasureCapability {
		public void execute() {
			getProbe().addMeasureValue(new StringMeasureValue("v", "/tmp/profile.xml"));
			getProbe().addParameter(new Parameter<String>("P", "disk1"));
		}
	}

	public static class Broken extends AbstractMeasureCapability {
		public void execute() {
			throw new UnsatisfiedLinkError("no native library");
		}
	}

	/**
	 * Output goes to a buffer; the finally block restores System.out even when the exit-code
	 * assertion fails.
	 */
	private String run(int expectedExit, String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			assertEquals(expectedExit, Main.run(args));
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	public void parametersAreCaseSensitiveAndLastMeasureIsThePreviousRun() {
		String echo = Echo.class.getName();
		// "X=a=b" splits at the first '=', so X holds "a=b", while lowercase "x=lower" stays a
		// separate parameter that Echo never reads; the second Echo sees the first run's x as
		// before.
		String out = run(0, "x=lower", "X=a=b", echo, echo);
		assertTrue(out, out.contains(echo + ": x=a=b\n" + echo + ": before=none\n"));
		assertTrue(out, out.contains(echo + ": x=a=b\n" + echo + ": before=x=a=b\n"));
		assertTrue(run(0, echo).contains(echo + ": x=null"));
	}

	@Test
	public void publishedParametersArePrintedAndValuesChainIntoParameters() {
		// After Publish runs, X=@v copies its value v into X, so Echo reads /tmp/profile.xml; P is
		// printed because it was absent before Publish ran.
		String out = run(0, "X=@v", Publish.class.getName(), Echo.class.getName());
		assertTrue(out, out.contains(Publish.class.getName() + ": P=disk1\n"));
		assertTrue(out, out.contains(Echo.class.getName() + ": x=/tmp/profile.xml\n"));
	}

	@Test
	public void unknownOrThrowingCapabilityEndsTheRunWithAnError() {
		String echo = Echo.class.getName();
		// Main stops at the first error, so Echo never runs and the ERROR line is the whole
		// output.
		String out = run(1, Broken.class.getName(), echo);
		assertEquals(Broken.class.getName() + ": ERROR java.lang.UnsatisfiedLinkError: no native library\n", out);
		assertTrue(run(1, "NoSuchCapability").startsWith("NoSuchCapability: ERROR "));
	}

}
