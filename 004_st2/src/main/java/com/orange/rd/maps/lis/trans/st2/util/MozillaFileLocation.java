package com.orange.rd.maps.lis.trans.st2.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;
import java.util.Scanner;

import org.apache.log4j.Logger;

/**
 * Méthodes stas qui vont extraire des infos sur le système Windows la ou se
 * trouve les fichiers de conf de l'application Mozilla Firefox
 * 
 */
public class MozillaFileLocation {

	// Nom des fichiers contenant les préférences de l'application
	private static final String FF_PREF_FILE_NAME = "prefs.js";
	private static final String FF_USER_PREF_FILE_NAME = "user.js";

	/**
	 * Relative to the install directory read from the registry.
	 */
	private static final String FF_DEFAULT_PREF_FILE_SUB_PATH = "greprefs\\all.js";

	// Chemin de sous répertoire pour acceder aux fichiers de préférence
	private static final String FF_SUB_DIR = "Mozilla\\Firefox";
	/**
	 * Relative to user.home rather than APPDATA. The profile folder name is inserted after it.
	 */
	private static final String FF_CACHE_SUB_DIR = "Local Settings\\Application Data\\Mozilla\\Firefox";

	private static final String FF_REG_PATH = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Mozilla\\Mozilla Firefox";

	private static final String FF_CURRENT_VERSION_REG_KEY = "CurrentVersion";

	private static final String FF_INSTALL_DIR_REG_SUB_PATH = "Main";

	private static final String FF_INSTALL_DIR_REG_KEY = "Install Directory";
	static Logger logger = Logger.getLogger(MozillaFileLocation.class);

	private static final String PROFILE_FILE_NAME = "profiles.ini";

	public static class Exception extends java.lang.Exception {

		private static final long serialVersionUID = 1L;

		public Exception(String message) {
			super(message);
		}
	}

	/**
	 * Renvoi le dossier ou sont stocker les fichiers de configuration de
	 * Firefox dans le dossier utilisateur du compte par defaut
	 * 
	 * @return chemin du del'application Firefox
	 * @throws Exception
	 */
	public static String getFirefoxPreferenceDirPath() throws Exception {
		// Paths in this class use backslash separators and APPDATA, so they only resolve on
		// Windows.
		return getDefaultAccountConfigDirPath(FF_SUB_DIR);
	}

	/**
	 * Renvoi le chemin du fichier de préférence de l'application Mozilla
	 * Firefox pour le compte par défaut
	 * 
	 * @return le chemin du fichier prefs.js
	 * @throws Exception
	 */
	public static String getFirefoxPrefFilePath() throws Exception {
		return getFirefoxPreferenceDirPath() + "\\" + FF_PREF_FILE_NAME;
	}

	/**
	 * Renvoi le chemin du fichier de préférence utilisateur de l'application
	 * Mozilla Firefox pour le compte par défaut
	 * 
	 * @return le chemin du fichier user.js
	 * @throws Exception
	 */
	public static String getFirefoxUserPrefFilePath() throws Exception {
		return getFirefoxPreferenceDirPath() + "\\" + FF_USER_PREF_FILE_NAME;
	}

	/**
	 * Renvoi le chemin du fichier des préférence par defaut de l'application
	 * Firefox pour le compte par défaut
	 * 
	 * @return le chemin du fichier all.js
	 * @throws Exception
	 */
	public static String getFirefoxDefaultPrefFilePath() throws Exception {
		return getFirefoxInstallationDir() + "\\" + FF_DEFAULT_PREF_FILE_SUB_PATH;
	}

	/**
	 * Renvoi le dossier ou sont stocker les fichiers de cache Firefox pour le
	 * compte utilisateur en cours
	 * 
	 * @return
	 * @throws Exception
	 */
	public static String getFirefoxDefaultCacheDirPath() throws Exception {
		// For example: home\Local Settings\Application Data\Mozilla\Firefox\<profile>\Cache.
		return OS_Util.getUserHomeDirPath() + "\\" + FF_CACHE_SUB_DIR + "\\" + getFirefoxProfile() + "\\Cache";
	}

	/**
	 * Renvoi le nom du profil par defaut pour le compte utilisateur actif
	 * 
	 * @return
	 * @throws Exception
	 */
	public static String getFirefoxProfile() throws Exception {
		return getDefaultAccountName(FF_SUB_DIR);
	}

	/**
	 * Renvoi le dossier d'installation de mozilla Firefox
	 * 
	 * @return
	 */
	public static String getFirefoxInstallationDir() {
		// On lit dand la base de registre la clé qui nous intéresse
		String currentVersion = OS_Util.getWindowsRegistryKey(FF_REG_PATH, FF_CURRENT_VERSION_REG_KEY);
		// Two registry reads: the CurrentVersion value names the subkey, so version V gives
		// FF_REG_PATH\V\Main. A failed read returns "" rather than null.
		String finalKeyPath = FF_REG_PATH + "\\" + currentVersion + "\\" + FF_INSTALL_DIR_REG_SUB_PATH;
		return OS_Util.getWindowsRegistryKey(finalKeyPath, FF_INSTALL_DIR_REG_KEY);
	}

	/**
	 * Renvoi le nom du profil par defaut de l'application chercher dans le
	 * fichier de configuration ne correspond à rémpertoire où sont storées les
	 * fichier de conf
	 * 
	 * @return
	 * @throws Exception
	 */
	public static String getDefaultAccountName(String appliSubDir) throws Exception {

		// On récupère le dossier parent des applications Windows
		String profileFilePath = OS_Util.getAppDataDirPath();
		// For FF_SUB_DIR this gives APPDATA\Mozilla\Firefox\profiles.ini.
		profileFilePath += "\\" + appliSubDir + "\\" + PROFILE_FILE_NAME;

		if (logger.isDebugEnabled()) {
			logger.debug("Look for default account name in file " + profileFilePath);
		}

		Properties props = new Properties();
		try {
			// Read as a Properties file, so section headers become empty keys and a repeated key
			// keeps its last value. A Default=1 anywhere switches to a line-by-line scan.
			FileInputStream in = new FileInputStream(profileFilePath);
			try {
				props.load(in);
			} finally {
				in.close();
			}
			String defaultExists = props.getProperty("Default");
			if (defaultExists != null && defaultExists.equals("1")) {
				props = null; // nettoyage memoire
				return getDefaultProfile(profileFilePath);
			} else {
				// Otherwise the last Path= value in the file, or null if there is none.
				return props.getProperty("Path");			
			}
			
		} catch (IOException e) {
			String message = "Problème lors de la lecture du fichier des profils " + profileFilePath
					+ ". L'erreur était : " + e.getMessage();
			logger.error(message);
			throw new Exception(message);
		}
	}

	/**
	 * Renvoi le nom du dossier du compte Windows utilisé (par defaut on prend
	 * le premier compte)
	 * 
	 * Ex placehere est le dossier d'un compte : \placehere\
	 * 
	 * @return
	 * @throws Exception
	 */
	public static String getDefaultAccountConfigDirPath(String appliSubDir) throws Exception {
		// On récupère le dossier parent des applications Windows
		String dirPath = OS_Util.getAppDataDirPath();
		// On construit le chemin du dossier des applis
		String accountName = getDefaultAccountName(appliSubDir);
		dirPath += "\\" + appliSubDir + "\\" + accountName;

		if (accountName == null || accountName.trim().isEmpty()) {
			logger.error("Répertoire de configuration du compte par défaut pour Application Mozilla non trouvé !");
			throw new Exception("Fichier de configuration du compte par défaut pour Mozilla non trouvé !");
		}

		if (logger.isDebugEnabled()) {
			logger.debug("getDefaultAccountConfigDirPath : répertoire du compte par défaut : " + dirPath);
		}
		return dirPath;
	}
	
	
	/**
	 * Returns the text after "Path=" on a line directly followed by a Default=1 line. For example,
	 * "Path=Profiles/abc.default" then "Default=1" gives "Profiles/abc.default". Returns null if
	 * no such pair exists.
	 */
	public static String getDefaultProfile (String profileFilePath) throws FileNotFoundException {
		Scanner scanner = new Scanner(new File(profileFilePath));
		String currentLine = "";
		// Lines are split on the platform line separator, and each line is trimmed before testing.
		scanner.useDelimiter(System.getProperty("line.separator"));
		while (scanner.hasNext()) {
			currentLine = scanner.next().trim();
			// The line after Path= is consumed whether it matches or not, so the two lines must be
			// adjacent and in this order.
			if (currentLine.startsWith("Path=") && scanner.hasNext()) {
				String nextLine = scanner.next().trim();
				if (nextLine.startsWith("Default=1")) {
					scanner.close();
					return currentLine.substring(5).trim();
				}
			}
		}
		scanner.close();
		return null;
	}

}
