/*
 * A named measure value holding a boolean, or a string kept unparsed.
 */
package com.orange.probe.measure;

public class BooleanMeasureValue extends MeasureValue {

	public BooleanMeasureValue(String name, boolean value) {
		super(name, value);
	}

	public BooleanMeasureValue(String name, String value) {
		super(name, value);
	}
}
