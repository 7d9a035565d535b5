// Stands in for Windows WMI: SWbemProperty, one property of an object, read and written in place.
package wmi;

import java.util.Arrays;
import java.util.Collections;

public class ISWbemProperty extends Wbem {

	private final ISWbemObject object;
	private final String name;

	ISWbemProperty(ISWbemObject object, String name) {
		this.object = object;
		this.name = name;
	}

	public String name() {
		return name;
	}

	/** The value, or null; an array property is a list, so its text shows its items. */
	public Object value() {
		return object.values.get(name);
	}

	public void value(Object value) {
		if (value instanceof Object[]) {
			value = Collections.unmodifiableList(Arrays.asList(((Object[]) value).clone()));
		}
		object.values.put(name, value);
	}
}
