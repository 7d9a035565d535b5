/*
 * Declares the operations on the Eth and Wifi adapters: reading their status, IP, DNS, MAC and
 * connection state, enabling them, and writing IP and DNS settings, with most operations reporting
 * success as a boolean.
 */
package com.orange.rd.maps.lis.trans.st2.network;

public interface INetwork {
	
	/**
	 * @return true si l'opération s'est bien passée
	 */
	boolean refreshAdapterList();
	
	AdapterStatus getEthAdapterStatus();
	
	AdapterStatus getWifiAdapterStatus();
	
	AdapterStatus getAdapterStatusFromIntValue(int value);
	
	IpConfig[] getEthAdapterIPConf();	
	
	IpConfig[] getWifiAdapterIPConf();

	String[] getEthAdapterDNSConf();
	
	String[] getWifiAdapterDNSConf();
	
	boolean enableEthAdapter();
	
	boolean enableWifiAdapter();
	
	/**
	 * Each adapter has two setters: this one takes address, mask and gateway as separate strings,
	 * and the next takes an IpConfig whose constructor has already checked the format.
	 */
	boolean setEthAdapterIPConf(boolean isAutoIP, String address, String mask, String gateway);

	boolean setEthAdapterIPConf(boolean isAutoIP, IpConfig ipConfig);
	
	boolean setWifiAdapterIPConf(boolean isAutoIP, String address, String mask, String gateway);
	
	boolean setWifiAdapterIPConf(boolean isAutoIP, IpConfig ipConfig);

	boolean setEthAdapterDNSConf(String[] listeIpDns);
	
	boolean setWifiAdapterDNSConf(String[] listeIpDns);
	
	// Connection State
	boolean getEthAdapterConnectionState();
	
	boolean getWifiAdapterConnectionState();
	
	String getEthMacAddress();
	
	String getWifiMacAddress();

	String getWifiSSID();
	
	/**
	 * Adapter Status enumeration
	 */
	public enum AdapterStatus {
		/**
		 * Declaration order gives ordinals 0, 1 and 2, the same values as the status constants in
		 * NetworkJNI.
		 */
		ADAPTER_NOT_FOUND, 
		DISABLED, 
		ENABLED
	}
}
