package com.orange.probe.measure;

/** A named value a capability publishes; toString() gives "name=value". */
public abstract class MeasureValue {

	private final String name;
	private final Object value;

	protected MeasureValue(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public String toString() {
		return name + "=" + value;
	}
}
