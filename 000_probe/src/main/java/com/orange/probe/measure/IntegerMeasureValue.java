/*
 * A named measure value holding an int, boxed to an Integer.
 */
package com.orange.probe.measure;

public class IntegerMeasureValue extends MeasureValue {

	public IntegerMeasureValue(String name, int value) {
		super(name, value);
	}
}
