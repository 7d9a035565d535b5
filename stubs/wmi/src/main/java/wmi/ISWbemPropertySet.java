// Stands in for Windows WMI: SWbemPropertySet, the properties of one object.
package wmi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com4j.Com4jObject;

public class ISWbemPropertySet extends Wbem implements Iterable<Com4jObject> {

	private final ISWbemObject object;

	ISWbemPropertySet(ISWbemObject object) {
		this.object = object;
	}

	public ISWbemProperty item(String name, int flags) {
		return object.properties_(name, flags);
	}

	public Iterator<Com4jObject> iterator() {
		List<Com4jObject> properties = new ArrayList<Com4jObject>();
		for (String name : object.values.keySet()) {
			properties.add(new ISWbemProperty(object, name));
		}
		return properties.iterator();
	}
}
