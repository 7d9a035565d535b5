/*
 * Implements IOperatingSystem by passing each query straight to the native SystemJNI methods and
 * adding debug and info logging. Only the account type is translated, from the native integer code
 * to a UserLevel value. The firewall and antivirus strings and the firewall state are returned
 * exactly as the native code gives them.
 */
package com.orange.rd.maps.lis.trans.st2.system;

import org.apache.log4j.Logger;

public class OperatingSystemWMIImpl implements IOperatingSystem {
	static Logger logger = Logger.getLogger(OperatingSystemWMIImpl.class);

	@Override
	public UserLevel getUserAccountType() {
		if (logger.isDebugEnabled()) {
			logger.debug("getUserAccountType IN");
		}
		// Maps the native integer code to the enum, so code 1 (SystemJNI.ADMIN_USER) gives
		// ADMIN_USER.
		switch(SystemJNI.getUserAccountType())
		{
			case SystemJNI.ADMIN_USER: if (logger.isInfoEnabled()) {
				logger.info("getUserAccountType return :" + UserLevel.ADMIN_USER.toString());
			};
			return UserLevel.ADMIN_USER;
			
			// Any code other than 1 falls through to STANDARD_USER, including 0 and an unexpected
			// value such as 2.
			case SystemJNI.STANDARD_USER: default :
				if (logger.isInfoEnabled()) {
					logger.info("getUserAccountType return :" + UserLevel.STANDARD_USER.toString());
				};
			return UserLevel.STANDARD_USER;
		}
	}

	@Override
	public String getFirewallName() {
		if (logger.isDebugEnabled()) {
			logger.debug("getFirewallName IN");
		}
		return SystemJNI.getFirewallName();
	}

	@Override
	public String getFirewallVersion() {
		if (logger.isDebugEnabled()) {
			logger.debug("getFirewallVersion IN");
		}
		return SystemJNI.getFirewallVersion();
	}

	@Override
	public boolean getFirewallState() {
		if (logger.isDebugEnabled()) {
			logger.debug("getFirewallState IN");
		}
		return SystemJNI.getFirewallState();
	}

	@Override
	public String getAntivirusName() {
		if (logger.isDebugEnabled()) {
			logger.debug("getAntivirusName IN");
		}
		return SystemJNI.getAntivirusName();
	}

	@Override
	public String getAntivirusVersion() {
		if (logger.isDebugEnabled()) {
			logger.debug("getAntivirusVersion IN");
		}
		return SystemJNI.getAntivirusVersion();
	}

}
