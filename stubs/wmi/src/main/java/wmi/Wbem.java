// Stands in for Windows WMI (its scripting objects reached through com4j): the common base of the
// stand-in's objects. They live in Java only, so nothing here reaches com4j's native code.
package wmi;

import com4j.Com4jObject;
import com4j.ComThread;
import com4j.EventCookie;

abstract class Wbem implements Com4jObject {

	public int getPtr() {
		return 0;
	}

	public long getPointer() {
		return 0;
	}

	public long getIUnknownPointer() {
		return 0;
	}

	public ComThread getComThread() {
		return null;
	}

	public void dispose() {
	}

	public <T extends Com4jObject> boolean is(Class<T> type) {
		return type.isInstance(this);
	}

	/** The stand-in's objects are their own interfaces: null when this object is not one of type. */
	public <T extends Com4jObject> T queryInterface(Class<T> type) {
		return type.isInstance(this) ? type.cast(this) : null;
	}

	public <T> EventCookie advise(Class<T> type, T receiver) {
		throw new UnsupportedOperationException("no WMI events in the stand-in");
	}

	public void setName(String name) {
	}
}
