package com.orange.probe;

import java.util.HashMap;
import java.util.Map;

import com.orange.probe.measure.Measure;
import com.orange.probe.measure.MeasureValue;
import com.orange.probe.parameter.Parameter;

/**
 * The probe: one parameter store shared by every capability it runs (names are case-sensitive,
 * and capabilities may add to it), and one Measure per run. getLastMeasure() is the previous,
 * completed run, not the one in progress.
 */
public class Probe {

	private final Map<String, Parameter<?>> parameters = new HashMap<String, Parameter<?>>();
	private Measure current;
	private Measure last;

	public Parameter<?> getParameter(String name) {
		return parameters.get(name);
	}

	public Map<String, Parameter<?>> getParameters() {
		return parameters;
	}

	public void addParameter(Parameter<?> parameter) {
		parameters.put(parameter.getName(), parameter);
	}

	public void addMeasureValue(MeasureValue value) {
		current.add(value);
	}

	public Measure getLastMeasure() {
		return last;
	}

	/** Runs one capability; its values are kept as the last measure even when it throws. */
	public Measure run(Capability capability) {
		capability.probe = this;
		Measure measure = new Measure();
		current = measure;
		try {
			capability.execute();
		} finally {
			last = measure;
		}
		return measure;
	}
}
