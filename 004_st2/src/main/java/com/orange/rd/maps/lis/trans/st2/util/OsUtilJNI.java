/*
 * Declares native registry access and IP-address validation, backed by the Tools library that is
 * loaded when the class initializes.
 */
package com.orange.rd.maps.lis.trans.st2.util;

public class OsUtilJNI {
	static {
		System.loadLibrary("Tools"); // Tools.dll (Windows) or libTools.so
									// (Unixes)
	}

	/**
	 * The value read comes back through the registryValue buffer, and the boolean reports success,
	 * which is how OS_Util uses it.
	 */
	public native static final boolean getWindowsRegistryKey(String registryPath, String registryKey,
			StringBuffer registryValue);

	public native static final boolean validateIPAddressFormat(String ipAddress);
	
	public native static final boolean getWindowsRegistryDWORDKey(String registryPath, String registryKey,
			StringBuffer registryValue);
	
	public native static final boolean setWindowsRegistryDWORDKey(String registryPath, String registryKey,
			long registryValue);
}
