package com.orange.probe.parameter;

import java.util.List;

/** A parameter holding a list of strings. */
public class StringListParameter extends Parameter<List<String>> {

	public StringListParameter(String name, List<String> values) {
		super(name, values);
	}
}
