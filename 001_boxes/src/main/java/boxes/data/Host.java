package boxes.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A host (computer, phone, ...) known by the livebox, with its addresses, its
 * interface and the time bands during which it may reach the Internet.
 */
public class Host {

	public enum InterfaceType {ETHENET, WIFI, USB};

	public enum ActivationStatus {CONNECTED, NOT_CONNECTED};

	// Same order as the day checkboxes daystatus0..daystatus6 of the box pages
	public enum weekDay {MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY};

	protected String IP = null;
	protected String MAC = null;
	protected String hostName = null;
	protected String userFriendlyName = null;
	protected InterfaceType interfaceType = null;
	protected ActivationStatus activationStatus = ActivationStatus.NOT_CONNECTED;

	/** true when the access of this host is restricted to the allowed time bands */
	public boolean isAllowedTimeAccess = false;

	/** weekDay -> List of AllowedTimeAccess */
	public Map allowedTimeAccesses = new HashMap();

	public Host() {
	}

	public String getIP() {
		return IP;
	}

	public void setIP(String ip) {
		IP = ip;
	}

	public String getMAC() {
		return MAC;
	}

	public void setMAC(String mac) {
		MAC = mac;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getUserFriendlyName() {
		return userFriendlyName;
	}

	public void setUserFriendlyName(String userFriendlyName) {
		this.userFriendlyName = userFriendlyName;
	}

	public InterfaceType getInterfaceType() {
		return interfaceType;
	}

	public void setInterfaceType(InterfaceType interfaceType) {
		this.interfaceType = interfaceType;
	}

	public void setActivationStatus(ActivationStatus activationStatus) {
		this.activationStatus = activationStatus;
	}

	public boolean isActive() {
		return activationStatus == ActivationStatus.CONNECTED;
	}

	public boolean isAllowedTimeAccess() {
		return isAllowedTimeAccess;
	}

	public List<AllowedTimeAccess> getAllowedTimeAccess(weekDay day) {
		return (List<AllowedTimeAccess>) allowedTimeAccesses.get(day);
	}

	@Override
	public String toString() {
		return "[Host] " + hostName + " (" + userFriendlyName + ") IP=" + IP + " MAC=" + MAC + " "
				+ interfaceType + " " + activationStatus;
	}
}
