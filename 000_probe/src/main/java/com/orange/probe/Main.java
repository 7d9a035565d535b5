package com.orange.probe;

import java.util.HashMap;
import java.util.Map;

import com.orange.probe.measure.Measure;
import com.orange.probe.measure.MeasureValue;
import com.orange.probe.parameter.Parameter;

/**
 * The program's start: java com.orange.probe.Main [KEY=VALUE ...] Capability [Capability ...]
 * Every KEY=VALUE goes into the probe's parameters; every other argument names a measure or an
 * action (its simple or full class name), run in order in this JVM. After each run one line
 * "Capability: name=value" is printed per value and per parameter the run published; a capability
 * that throws prints an ERROR line and the run ends with exit code 1. KEY=@name chains the runs:
 * once a run publishes a value called name, the parameter KEY takes that value.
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
				Map<String, Parameter<?>> before = new HashMap<String, Parameter<?>>(probe.getParameters());
				Measure measure = probe.run(create(arg));
				for (MeasureValue value : measure.getValues()) {
					System.out.println(arg + ": " + value);
				}
				for (Parameter<?> parameter : probe.getParameters().values()) {
					if (before.get(parameter.getName()) != parameter) {
						System.out.println(arg + ": " + parameter.getName() + "=" + parameter);
					}
				}
				for (String chained : args) {
					int eq = chained.indexOf('=');
					MeasureValue value = chained.startsWith("@", eq + 1) ? measure.getValue(chained.substring(eq + 2)) : null;
					if (value != null) {
						probe.addParameter(new Parameter<String>(chained.substring(0, eq), String.valueOf(value.getValue())));
					}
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
