// Stands in for Windows WMI: SWbemServices, a connection to one namespace of the repository.
package wmi;

import com4j.Com4jObject;

public class ISWbemServices extends Wbem {

	private final String namespace;

	ISWbemServices(String namespace) {
		this.namespace = namespace;
	}

	/** Runs a WQL query (see Wql for the forms understood); the set is taken when the query runs. */
	public ISWbemObjectSet execQuery(String query, String language, int flags, Com4jObject valueSet) {
		return new ISWbemObjectSet(Repository.get().query(namespace, new Wql(query)));
	}

	/** The class object named by path (a class name), e.g. StdRegProv. */
	public ISWbemObject get(String path, int flags, Com4jObject valueSet) {
		ISWbemObject type = Repository.get().classObject(namespace, path);
		return type.copy(type);
	}
}
