// Stands in for Windows WMI: SWbemLocator, which connects to a namespace of the local repository.
package wmi;

import com4j.Com4jObject;

public class ISWbemLocator extends Wbem {

	ISWbemLocator() {
	}

	/** Only the namespace is used: the stand-in is always the local machine, user and locale unused. */
	public ISWbemServices connectServer(String server, String namespace, String user, String password,
			String locale, String authority, int securityFlags, Com4jObject valueSet) {
		return new ISWbemServices(Repository.get().namespace(namespace));
	}
}
