/*
 * A named measure value holding an error text, printed as name=value.
 */
package com.orange.probe.measure;

public class ErrorMeasureValue extends MeasureValue {

	public ErrorMeasureValue(String name, String value) {
		super(name, value);
	}
}
