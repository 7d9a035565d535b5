package com.orange.probe.measure;

import java.util.ArrayList;
import java.util.List;

/** The values one run of a capability published, in order. */
public class Measure {

	private final List<MeasureValue> values = new ArrayList<MeasureValue>();

	public void add(MeasureValue value) {
		values.add(value);
	}

	public List<MeasureValue> getValues() {
		return values;
	}

	/** The last value published under that name, or null. */
	public MeasureValue getValue(String name) {
		MeasureValue found = null;
		for (MeasureValue value : values) {
			if (value.getName().equals(name)) {
				found = value;
			}
		}
		return found;
	}
}
