/*
 * Binds Java to the native library NetworkAPI. The static block loads it when the class is first
 * used, so a missing library makes that first use fail with an error, and none of the native
 * methods can then be called. The int status constants 0, 1 and 2 follow the order of
 * INetwork.AdapterStatus. The native getters return only a boolean, so their values can come back
 * only through the StringBuffer arguments that the caller passes in.
 */
package com.orange.rd.maps.lis.trans.st2.network;

import org.apache.log4j.Logger;

public final class NetworkJNI {

	static Logger logger;

	static {
        // The library is loaded before the logger is assigned, so a load failure leaves no log
        // entry from this class.
        System.loadLibrary("NetworkAPI");
		logger = Logger.getLogger(NetworkJNI.class); 
    }
	
	/**
	 * L'adaptateur n'existe pas.
	 */
	public static final int ADAPTER_NOT_FOUND = 0;
	
	/**
	 * L'adaptateur existe mais est désactivé.
	 */
	public static final int DISABLED = 1;

	/**
	 * L'adaptateur existe et est activé.
	 */
	public static final int ENABLED = 2;

	public static final native boolean refreshAdapterList();

	public static final native int getEthAdapterStatus();

	public static final native int getWifiAdapterStatus();
	
	public static final native boolean getEthAdapterIPConf(StringBuffer address, 
			StringBuffer mask, 
			StringBuffer gateway);

	public static final native boolean getWifiAdapterIPConf(StringBuffer address, 
			StringBuffer mask, 
			StringBuffer gateway);

	public static final native boolean getEthAdapterDNSConf(StringBuffer dns);

	public static final native boolean getWifiAdapterDNSConf(StringBuffer dns);

	public static final native boolean enableEthAdapter();

	public static final native boolean enableWifiAdapter();

	public static final native boolean setEthAdapterIPConf(boolean isAutoIP, String address, String mask, String gateway);

	public static final native boolean setWifiAdapterIPConf(boolean isAutoIP, String address, String mask, String gateway);
	
	/**
	 * DNS is set here as a single String, unlike the String[] taken by INetwork.
	 */
	public static final native boolean setEthAdapterDNSConf(String dns);
	
	public static final native boolean setWifiAdapterDNSConf(String dns);

	public static final native boolean getEthAdapterConnectionState();
	
	public static final native boolean getWifiAdapterConnectionState();

	/**
	 * Always returns true, whether or not info logging is enabled.
	 */
	public static boolean Log(String log) {
		if (logger.isInfoEnabled()) {
			logger.info(log);
		}
		return true;
	}

	public static final native boolean getEthMacAddress(StringBuffer macAddress); 

	public static final native boolean getWifiMacAddress(StringBuffer macAddress); 
	
	public static final native boolean getWifiSSID(StringBuffer ssid); 
	
	
}
