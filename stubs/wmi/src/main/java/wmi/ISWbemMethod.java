// Stands in for Windows WMI: SWbemMethod, one method of a class.
package wmi;

import java.util.TreeMap;

public class ISWbemMethod extends Wbem {

	private final String[] parameters;

	ISWbemMethod(String[] parameters) {
		this.parameters = parameters;
	}

	/** The class of the in-parameters: each parameter a property, without value. */
	public ISWbemObject inParameters() {
		TreeMap<String, Object> values = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
		for (String parameter : parameters) {
			values.put(parameter, null);
		}
		return new ISWbemObject("__PARAMETERS", values, null);
	}
}
