// Stands in for Windows WMI: SWbemObject, a class, an instance or a method's parameters. An object
// read from the repository is a copy taken by the query; its methods act on the stored object.
package wmi;

import java.util.TreeMap;

import com4j.Com4jObject;

public class ISWbemObject extends Wbem {

	final String className;
	/** The properties by name, any case; null is a property without value. */
	final TreeMap<String, Object> values;
	/** The stored object this one was read from, or null. */
	private final ISWbemObject source;

	ISWbemObject(String className, TreeMap<String, Object> values, ISWbemObject source) {
		this.className = className;
		this.values = values;
		this.source = source;
	}

	ISWbemObject copy(ISWbemObject source) {
		return new ISWbemObject(className, new TreeMap<String, Object>(values), source);
	}

	public ISWbemPropertySet properties_() {
		return new ISWbemPropertySet(this);
	}

	public ISWbemProperty properties_(String name, int flags) {
		if (name == null || !values.containsKey(name)) {
			throw new WbemException(WbemException.NOT_FOUND, "Not found: " + className + "." + name);
		}
		return new ISWbemProperty(this, values.ceilingKey(name));
	}

	public ISWbemMethod methods_(String name, int flags) {
		return new ISWbemMethod(Repository.parameters(className, name));
	}

	public ISWbemObject spawnInstance_(int flags) {
		return copy(null);
	}

	/** Runs the method on the stored object; the out-parameters hold its ReturnValue. */
	public ISWbemObject execMethod_(String method, Com4jObject inParameters, int flags, Com4jObject valueSet) {
		TreeMap<String, Object> in = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
		if (inParameters != null) {
			in.putAll(inParameters.queryInterface(ISWbemObject.class).values);
		}
		int result = Repository.get().execute(source != null ? source : this, method, in);
		TreeMap<String, Object> out = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
		out.put("ReturnValue", result);
		return new ISWbemObject("__PARAMETERS", out, null);
	}

	@Override
	public String toString() {
		return className + values;
	}
}
