/*
 * A named measure value holding a string; a null string prints as name=null.
 */
package com.orange.probe.measure;

public class StringMeasureValue extends MeasureValue {

	public StringMeasureValue(String name, String value) {
		super(name, value);
	}
}
