/*
 * Binds the account, firewall and antivirus queries to the native SystemAPI library and adds a
 * logging helper.
 */
package com.orange.rd.maps.lis.trans.st2.system;

import org.apache.log4j.Logger;

public class SystemJNI {
	static Logger logger;
	
	static {
		// Runs once when the class is initialized; if the library cannot be found, the class fails
		// to initialize.
		System.loadLibrary("SystemAPI"); // SystemAPI.dll (Windows) or libSystemAPI.so (Unixes)
		logger = Logger.getLogger(SystemJNI.class);
	}
	
	public static final int STANDARD_USER=0;
	public static final int ADMIN_USER=1;

	public native static final int getUserAccountType();

	public native static final String getFirewallName();
	
	public native static final String getFirewallVersion();
	
	public native static final boolean getFirewallState();
	
	public native static final String getAntivirusName();
	
	public native static final String getAntivirusVersion();
	
	public static boolean Log(String log) {
		if (logger.isInfoEnabled()) {
			logger.info(log);
		}
		return true;
	}
}
