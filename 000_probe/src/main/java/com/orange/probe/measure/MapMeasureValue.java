/*
 * A named measure value holding a string-keyed map, also kept typed so getValues() returns it
 * without a cast.
 */
package com.orange.probe.measure;

import java.util.Map;

public class MapMeasureValue<T> extends MeasureValue {

	private final Map<String, T> values;

	public MapMeasureValue(String name, Map<String, T> values) {
		super(name, values);
		this.values = values;
	}

	public Map<String, T> getValues() {
		return values;
	}
}
