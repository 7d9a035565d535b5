package com.orange.probe.parameter;

/** The name and meaning of a parameter a capability reads. */
public class ParameterDescription {

	private final String name;
	private final String description;

	public ParameterDescription(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String toString() {
		return name + ": " + description;
	}
}
