package com.orange.rd.maps.lis.trans.st2.util;

import org.apache.log4j.Logger;

/**
 * Extrait des infos sur le système Windows ou est executée l'application
 * 
 */
public class OS_Util {
	/**
	 * Static helpers for the Windows host. Detection results are cached in the static fields
	 * below.
	 */
	static Logger logger = Logger.getLogger(OS_Util.class);

	/**
	 * Nom complet de l'OS récupéré dans les infos systeme de Java
	 * System.getProperty("os.name") Ex Windows 7 pour MS Windows
	 */
	private static String osName = "";
	/**
	 * Si l'OS fait partie des OS supportés par st2
	 * [Windows 7 Windows XP Windows Vista]
	 */
	private static boolean isSupportedOS = false;

	/**
	 * Si l'os en cours d'execution est une version 64bits
	 */
	private static boolean is64bitsOS = false;

	/**
	 * Permet de récuperer le nom complet de l'OS en cours d'execution et verifi
	 * que le nom fait ou partie des OS supportés par l'application st2
	 * 
	 * @return
	 * @throws UnsupportedOSException
	 */
	public static String getOSName() throws UnsupportedOSException {
		// Detection runs only while osName is still empty. Afterwards the cached name is returned.
		if (osName.isEmpty()) {
			osName = System.getProperty("os.name");
			if (osName.toLowerCase().startsWith("windows")) {
				// Only these exact names are accepted, ignoring case. Any other Windows release is
				// rejected.
				if (osName.equalsIgnoreCase("Windows 7") || osName.equalsIgnoreCase("Windows XP")
						|| osName.equalsIgnoreCase("Windows Vista")) {
					isSupportedOS = true;
				}
				;
			}
			if (!isSupportedOS) {
				// L'OS trouvé ne fait pas parti des OS supportés par st2
				// on lève une exception.
				throw new UnsupportedOSException(osName);
			}
			String programFilesX86 = System.getenv("ProgramFiles(x86)");
			is64bitsOS = programFilesX86 != null;
		}
		if (logger.isInfoEnabled()) {
			logger.info("OS is " + osName + ", is64bitsOS " + is64bitsOS);
		}

		return osName;
	}

	/**
	 * Renvoi vrai si l'OS courant est supporté par st2
	 * 
	 * @return
	 * @throws UnsupportedOSException
	 */
	public static boolean isSupportedOS() throws UnsupportedOSException {
		// On the first call this runs detection, so an unsupported OS throws
		// UnsupportedOSException instead of returning false.
		if (OS_Util.osName.isEmpty()) {
			OS_Util.getOSName();
		}
		return isSupportedOS;
	}

	/**
	 * Renvoi vrai si l'OS courant est une version 64bits
	 * 
	 * @return
	 * @throws UnsupportedOSException
	 */
	public static boolean is64bitsOS() throws UnsupportedOSException {
		if (OS_Util.osName.isEmpty()) {
			OS_Util.getOSName();
		}
		return is64bitsOS;
	}

	/**
	 * permet de récuperer la valeur associée à un couple clé/valeur dans la
	 * base de registre
	 * 
	 * @param registryPath
	 * @param registryKey
	 * @return
	 */
	public static String getWindowsRegistryKey(String registryPath, String registryKey) {
		StringBuffer registryValue = new StringBuffer();
		// Appel de la fonction du DLL externe
		if (!OsUtilJNI.getWindowsRegistryKey(registryPath, registryKey, registryValue)) {
			logger.error("Problème lors de la récupération de la clé de registre : " + 
					registryPath	+ ", :" + registryKey	+ ". Retourne la chaine vide");
			return "";
		}
		if (logger.isInfoEnabled()) {
			logger.info("registry value is " + registryValue.toString() + " for path " + registryPath	+ " and key " + registryKey);
		}
		return registryValue.toString();
	}
	
	public static String getWindowsRegistryDWORDKey(String registryPath, String registryKey) {
		StringBuffer registryValue = new StringBuffer();
		if (!OsUtilJNI.getWindowsRegistryDWORDKey(registryPath, registryKey, registryValue)) {
			logger.error("Problème lors de la récupération de la clé de registre : " + registryPath	+ ", :" + registryKey	+ ". Retourne la chaine vide");
			return "";
		}
		if (logger.isInfoEnabled()) {
			logger.info("getWindowsRegistryDWORDKey : registry value is " + registryValue.toString() + " for path " + registryPath	+ " and key " + registryKey);
		}
		return registryValue.toString();
	}
	
	/**
	 * Returns whether the native write reported success.
	 */
	public static boolean setWindowsRegistryDWORDKey(String registryPath, String registryKey, long registryValue) {
		if (!OsUtilJNI.setWindowsRegistryDWORDKey(registryPath, registryKey, registryValue)) {
			logger.error("Problème lors de la récupération de la clé de registre : " + registryPath	+ ", :" + registryKey	+ ". Retourne la chaine vide");
			return false;
		}
		if (logger.isInfoEnabled()) {
			logger.info("setWindowsRegistryDWORDKey : registry value for path " + registryPath	+ " and key " + registryKey);
		}
		return true;
	}

	
	/**
	 * Fonction à redéfinir pour tous les OS
	 * 
	 * @return chemin vers le dossier parent des données de compte
	 */
	public static String getAppDataDirPath() {
		// Null when APPDATA is not set in the environment.
		return System.getenv("APPDATA");
	}
	
	public static String getUserHomeDirPath() {
		return System.getProperty("user.home");
	}

}
