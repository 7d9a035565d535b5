/*
 * A named measure value holding a list, printed through the list's own toString.
 */
package com.orange.probe.measure;

import java.util.List;

public class ListMeasureValue<T> extends MeasureValue {

	public ListMeasureValue(String name, List<T> values) {
		super(name, values);
	}
}
