package com.orange.probe.parameter;

/** A named probe parameter; toString() gives the raw value text. */
public class Parameter<T> {

	private final String name;
	private final T value;

	public Parameter(String name, T value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public T getValue() {
		return value;
	}

	public String toString() {
		return String.valueOf(value);
	}
}
