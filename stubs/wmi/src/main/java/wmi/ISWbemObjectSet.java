// Stands in for Windows WMI: SWbemObjectSet, the objects a query returned.
package wmi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com4j.Com4jObject;

public class ISWbemObjectSet extends Wbem implements Iterable<Com4jObject> {

	private final List<Com4jObject> objects;

	ISWbemObjectSet(List<? extends Com4jObject> objects) {
		this.objects = new ArrayList<Com4jObject>(objects);
	}

	/** Each call starts again at the first object. */
	public Iterator<Com4jObject> iterator() {
		return objects.iterator();
	}
}
