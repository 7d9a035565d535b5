/*
 * Declares the user-account, firewall and antivirus queries that OperatingSystem forwards to an
 * OperatingSystemWMIImpl instance.
 */
package com.orange.rd.maps.lis.trans.st2.system;

public interface IOperatingSystem {

	enum UserLevel{ STANDARD_USER, ADMIN_USER};

	public UserLevel getUserAccountType();

	public String getFirewallName();
	
	public String getFirewallVersion();
	
	public boolean getFirewallState();
	
	public String getAntivirusName();
	
	public String getAntivirusVersion();
}
