/*
 * Gives static access to user-account, firewall and antivirus queries by forwarding each call to
 * one lazily created IOperatingSystem, an OperatingSystemWMIImpl, which calls native code. Callers
 * need no setup: the first call to any method creates the instance, and later calls reuse it.
 */
package com.orange.rd.maps.lis.trans.st2.system;

import org.apache.log4j.Logger;

public class OperatingSystem {	
	static Logger logger = Logger.getLogger(OperatingSystem.class);

	/**
	 * Stays null until the first getInstance call and is shared by every static method of the
	 * class.
	 */
	private static IOperatingSystem mOperatingSystem = null;
	
	/**
	 * S'assure que l'objet est bien initialisé
	 * @return
	 */
	private static IOperatingSystem getInstance()
	{
		if (logger.isDebugEnabled()) {
			logger.debug("OperatingSystem getInstance");
		}
		// Creates the instance on first use only; later calls return the same object.
		if (mOperatingSystem==null) {
			mOperatingSystem = new OperatingSystemWMIImpl();
		}
		
		return mOperatingSystem;
	}
	
	public static IOperatingSystem.UserLevel getUserAccountType()
	{
		if (logger.isDebugEnabled()) {
			logger.debug("getUserAccountType IN");
		}
		return getInstance().getUserAccountType();
	}
	
	public static String getFirewallName()
	{
		if (logger.isDebugEnabled()) {
			logger.debug("getFirewallName IN");
		}
		return getInstance().getFirewallName();
	}
	
	public static String getFirewallVersion()
	{
		if (logger.isDebugEnabled()) {
			logger.debug("getFirewallVersion IN");
		}
		return getInstance().getFirewallVersion();
	}
	
	public static boolean getFirewallState()
	{
		if (logger.isDebugEnabled()) {
			logger.debug("getFirewallState IN");
		}
		return getInstance().getFirewallState();
	}
	
	public static String getAntivirusName()
	{
		if (logger.isDebugEnabled()) {
			logger.debug("getAntivirusName IN");
		}
		return getInstance().getAntivirusName();
	}
	
	public static String getAntivirusVersion()
	{
		if (logger.isDebugEnabled()) {
			logger.debug("getAntivirusVersion IN");
		}
		return getInstance().getAntivirusVersion();
	}

}
