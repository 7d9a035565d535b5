package com.orange.probe;

import com.orange.probe.measure.MeasureValue;
import com.orange.probe.parameter.Parameter;

/**
 * The program's start: java com.orange.probe.Main [KEY=VALUE ...] Capability [Capability ...]
 * Every KEY=VALUE goes into the probe's parameters; every other argument names a measure or an
 * action (its simple or full class name), run in order in this JVM. After each run one line
 * "Capability: name=value" is printed per value; a capability that throws prints an ERROR line
 * and the run ends with exit code 1.
 */
public class Main {

	private static final String[] PACKAGES = { "", "com.orange.probe.box.measure.", "com.orange.probe.box.action.",
			"com.orange.probe.system.measure.", "com.orange.probe.system.action." };

	public static void main(String[] args) {
		System.exit(run(args));
	}

	public static int run(String[] args) {
		Probe probe = new Probe();
		for (String arg : args) {
			int eq = arg.indexOf('=');
			if (eq > 0) {
				probe.addParameter(new Parameter<String>(arg.substring(0, eq), arg.substring(eq + 1)));
			}
		}
		for (String arg : args) {
			if (arg.indexOf('=') > 0) {
				continue;
			}
			try {
				for (MeasureValue value : probe.run(create(arg)).getValues()) {
					System.out.println(arg + ": " + value);
				}
			} catch (Throwable e) {
				System.out.println(arg + ": ERROR " + e);
				return 1;
			}
		}
		return 0;
	}

	private static Capability create(String name) throws ReflectiveOperationException {
		for (String pkg : PACKAGES) {
			try {
				return (Capability) Class.forName(pkg + name).getDeclaredConstructor().newInstance();
			} catch (ClassNotFoundException e) {
				// next package
			}
		}
		throw new ClassNotFoundException("no capability " + name);
	}
}
