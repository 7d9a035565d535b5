package com.orange.probe;

import java.util.ArrayList;
import java.util.List;

import com.orange.probe.parameter.Parameter;
import com.orange.probe.parameter.ParameterDescription;

/**
 * Common base of the probe's measures and actions: a name, a description, the catalogue of its
 * parameters, and the probe that runs it. Measures reach the probe through getProbe(), actions
 * through the probe field; both read the probe's one parameter store.
 */
public abstract class Capability {

	protected String name;
	protected Probe probe;
	private String description;
	private final List<ParameterDescription> parameterDescriptions = new ArrayList<ParameterDescription>();

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void addParameterDescription(ParameterDescription parameterDescription) {
		parameterDescriptions.add(parameterDescription);
	}

	public Probe getProbe() {
		return probe;
	}

	/** The probe's parameter of that exact name, or null when it has none. */
	public Parameter<?> getParameter(String name) {
		return probe.getParameter(name);
	}

	public abstract void execute();
}
