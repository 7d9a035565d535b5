/*
 * Static entry point to the network operations: the public methods forward to one shared INetwork,
 * and all but doSetWifiAdapterIPConf first log at debug level. That instance is created as a
 * NetworkWMIImpl on the first call and reused afterwards, so callers never create or hold the
 * implementation themselves. The methods prefixed "do" pass raw strings or a DNS array straight
 * through. The setEthAdapterIPConf and setWifiAdapterIPConf methods instead take an IpConfig.
 */
package com.orange.rd.maps.lis.trans.st2.network;

import java.util.Arrays;

import org.apache.log4j.Logger;

public class Network {

	static Logger logger;

	static {
		logger = Logger.getLogger(Network.class); 
	}

	/**
	 * Cached implementation: null until getInstance first runs, then kept for the life of the
	 * class.
	 */
	private static INetwork mNetwork = null;
	
	/**
	 * Retourne une instance de INetwork
	 * En pratique il s'agit d'un NetworkWMIImpl
	 * 
	 * @return 
	 * 		Une instance de INetwork
	 */
	private static INetwork getInstance() {
		if (logger.isDebugEnabled()) {
			logger.debug("Network getInstance");
		}
		// The first call of any public method builds the instance, and every later call returns
		// that same object.
		if (mNetwork==null) {
			mNetwork = new NetworkWMIImpl();
		}
		return mNetwork;
	}

	public static boolean refreshAdapterList() {
		if (logger.isDebugEnabled()) {
			logger.debug("refreshAdapterList IN");
		}
		return getInstance().refreshAdapterList();
	}

	public static INetwork.AdapterStatus getEthAdapterStatus() {
		if (logger.isDebugEnabled()) {
			logger.debug("getEthAdapterStatus IN");
		}
		return getInstance().getEthAdapterStatus();
	}

	public static INetwork.AdapterStatus getWifiAdapterStatus() {
		if (logger.isDebugEnabled()) {
			logger.debug("getWifiAdapterStatus IN");
		}
		return getInstance().getWifiAdapterStatus();
	}

	public static IpConfig[] getEthAdapterIPConf() {
		if (logger.isDebugEnabled()) {
			logger.debug("getEthAdapterIPConf IN");
		}
		return getInstance().getEthAdapterIPConf();
	}

	public static IpConfig[] getWifiAdapterIPConf() {
		if (logger.isDebugEnabled()) {
			logger.debug("getWifiAdapterIPConf IN");
		}
		return getInstance().getWifiAdapterIPConf();
	}

	public static String[] getEthAdapterDNSConf() {
		if (logger.isDebugEnabled()) {
			logger.debug("getEthAdapterDNSConf IN");
		}
		return getInstance().getEthAdapterDNSConf();
	}

	public static String[] getWifiAdapterDNSConf() {
		if (logger.isDebugEnabled()) {
			logger.debug("getWifiAdapterDNSConf IN");
		}
		return getInstance().getWifiAdapterDNSConf();
	}

	public static boolean enableEthAdapter() {
		if (logger.isDebugEnabled()) {
			logger.debug("enableEthAdapter IN");
		}
		return getInstance().enableEthAdapter();
	}

	public static boolean enableWifiAdapter() {
		if (logger.isDebugEnabled()) {
			logger.debug("enableWifiAdapter IN");
		}
		return getInstance().enableWifiAdapter();
	}

	/**
	 * Address, mask and gateway go through as given, without the format checks an IpConfig would
	 * apply, so whether they are accepted is left to the implementation.
	 */
	public static boolean doSetEthAdapterIPConf(boolean isAutoIP, String address, String mask, String gateway) {
		if (logger.isDebugEnabled()) {
			logger.debug("doSetEthAdapterIPConf IN");
		}
		return getInstance().setEthAdapterIPConf(isAutoIP, address, mask, gateway);
	}

	/**
	 * The IpConfig has passed its own format checks on construction; toString is used only to
	 * build the debug line.
	 */
	public static boolean setEthAdapterIPConf(boolean isAutoIP, IpConfig ipConfig) {
		if (logger.isDebugEnabled()) {
			logger.debug("setEthAdapterIPConf IN, isAutoIP:" + isAutoIP + ", ipConfig:" + ipConfig.toString());
		}
		return getInstance().setEthAdapterIPConf(isAutoIP, ipConfig);
	}

	/**
	 * Same forwarding path as the Eth variant, but without a debug log line.
	 */
	public static boolean doSetWifiAdapterIPConf(boolean isAutoIP, String address, String mask, String gateway) {
		return getInstance().setWifiAdapterIPConf(isAutoIP, address, mask, gateway);
	}

	public static boolean setWifiAdapterIPConf(boolean isAutoIP, IpConfig ipConfig) {
		if (logger.isDebugEnabled()) {
			logger.debug("setWifiAdapterIPConf IN, isAutoIP:" + isAutoIP + ", ipConfig:" + ipConfig.toString());
		}
		return getInstance().setWifiAdapterIPConf(isAutoIP, ipConfig);
	}

	/**
	 * Arrays.toString prints "null" for a null array, so the log line is still built in that case;
	 * the array itself is passed on as is.
	 */
	public static boolean doSetEthAdapterDNSConf(String[] listeIpDns) {
		if (logger.isDebugEnabled()) {
			logger.debug("setEthAdapterDNSConf IN,  listeIpDns:" + Arrays.toString(listeIpDns));
		}
		return getInstance().setEthAdapterDNSConf(listeIpDns);
	}

	public static boolean doSetWifiAdapterDNSConf(String[] listeIpDns) {
		if (logger.isDebugEnabled()) {
			logger.debug("setWifiAdapterDNSConf IN, listeIpDns:" + Arrays.toString(listeIpDns));
		}
		return getInstance().setWifiAdapterDNSConf(listeIpDns);
	}
	
	/**
	 * The boolean comes straight from the implementation, which decides what true means.
	 */
	public static boolean	getEthAdapterConnectionState() {
		if (logger.isDebugEnabled()) {
			logger.debug("getEthAdapterConnectionState IN");
		}
		return getInstance().getEthAdapterConnectionState();
	}
	
	public static boolean getWifiAdapterConnectionState() {
		if (logger.isDebugEnabled()) {
			logger.debug("getWifiAdapterConnectionState IN");
		}
		return getInstance().getWifiAdapterConnectionState();
	}
	
	public static String getEthMacAddress() {
		if (logger.isDebugEnabled()) {
			logger.debug("getEthMacAddress IN");
		}
		return getInstance().getEthMacAddress();
	}

	public static String getWifiMacAddress() {
		if (logger.isDebugEnabled()) {
			logger.debug("getWifiMacAddress IN");
		}
		return getInstance().getWifiMacAddress();
	}

	/**
	 * The SSID exists only for the Wifi adapter; there is no Eth counterpart.
	 */
	public static String getWifiSSID() {
		if (logger.isDebugEnabled()) {
			logger.debug("getWifiSSID IN");
		}
		return getInstance().getWifiSSID();
	}
	
	
}
