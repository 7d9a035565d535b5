package com.orange.rd.maps.lis.trans.st2.browser;

import com.orange.rd.maps.lis.trans.st2.util.FileUtil;
import com.orange.rd.maps.lis.trans.st2.util.MozillaConfigFile;
import com.orange.rd.maps.lis.trans.st2.util.MozillaFileLocation;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.log4j.Logger;

/**
 * Classe qui implémente la classe {@link BrowserConfigManagement}
 * dans le cas du navigateur Firefox
 */
public class FirefoxConfigManagement implements BrowserConfigManagement {

	/**
	 * Clé de configuration qui précise la manière d'accéder à Internet
	 */
	private static final String PROXY_TYPE_KEY = "network.proxy.type";
	/**
	 * Valeur correspondant à l'absence d'un proxy
	 */
	private static final int PROXY_TYPE_NONE = 0;
	/**
	 * Valeur correspondant à la configuration manuelle d'un proxy
	 */
	private static final int PROXY_TYPE_MANUAL = 1;
	/**
	 * Valeur correspondant à la configuration automatique d'un proxy
	 */
	private static final int PROXY_TYPE_AUTO_CONF = 2;
	/**
	 * Valeur correspondant à la détection automatique d'un proxy
	 */
	private static final int PROXY_TYPE_AUTO_DETECT = 4;
	/**
	 * Valeur correspondant à la configuration du proxy recherchée telle
	 * qu'elle est définie dans la configuration système
	 */
	private static final int PROXY_TYPE_SYSTEM = 5;
	/**
	 * Clé de la configuration où est stockée l'adresse du proxy Http
	 */
	private static final String HTTP_PROXY_KEY = "network.proxy.http";
	/**
	 * Clé de la configuration où est stockée le port du proxy Http
	 */
	private static final String HTTP_PROXY_PORT_KEY = "network.proxy.http_port";
	/**
	 * Clé de la configuration où est stockée l'adresse du proxy Socks
	 */
	private static final String SOCKS_PROXY_KEY = "network.proxy.socks";
	/**
	 * Clé de la configuration où est stockée le port du proxy Socks
	 */
	private static final String SOCKS_PROXY_PORT_KEY = "network.proxy.socks_port";
	/**
	 * Clé de la configuration où est stockée l'url du script de configuration
	 * du proxy (si PROXY_TYPE = PROXY_TYPE_AUTO_CONF)
	 */
	private static final String PROXY_AUTOCONFIG_URL_KEY = "network.proxy.autoconfig_url";
	/**
	 * Clé de la configuration où est stockée la taille du cache HTTP
	 * (en Ko)
	 */
	private static final String CACHE_CAPACITY_KEY = "browser.cache.disk.capacity";
	/**
	 * Valeur par défaut de la taille du cache HTTP (en Mo) lorsqu'il ne
	 * peut être déterminé à partir des fichiers de configuration
	 */
	private static final int CACHE_DEFAULT_CAPACITY = 500;
	/**
	 * Clé de la configuration où est stocké le répertoire du cache HTTP
	 */
	private static final String CACHE_LOCATION_KEY = "browser.cache.disk.parent_directory";

	/**
	 * The three configuration files below are cached in static fields. They are shared by every
	 * instance for the life of the JVM.
	 */
	static Logger logger = Logger.getLogger(FirefoxConfigManagement.class);

	/**
	 * Un objet MozillaConfigFile permettant de consulter ou modifier le
	 * fichier de configuration principal du profil utilisateur de FireFox
	 * (valeur mémorisée pour ne pas le recalculer à chaque consultation
	 */
	private static MozillaConfigFile configFile = null;
	/**
	 * Un objet MozillaConfigFile permettant de consulter ou modifier le
	 * fichier de configuration utilisateur du profil utilisateur de FireFox
	 * (valeur mémorisée pour ne pas le recalculer à chaque consultation
	 */
	private static MozillaConfigFile userConfigFile = null;
	/**
	 * Un objet MozillaConfigFile permettant de consulter ou modifier le
	 * fichier de configuration par défaut de FireFox
	 * (valeur mémorisée pour ne pas le recalculer à chaque consultation
	 */
	private static MozillaConfigFile configFileDefaultAccount = null;

	/**
	 * Cette méthode lit la taille du cache défini dans les fichiers
	 * de configuration de FireFox.
	 * (dans mozilla/firefox/profiles.ini, "xxxx.default/prefs.js
	 * et xxxx.default/user.js)
	 * Si le fichier de configuration n'est pas trouvé et/ou si la clé de
	 * configuration n'est pas présente, on renvoie la valeur par défaut
	 * CACHE_DEFAULT_CAPACITY
	 * @throws BrowserConfigManagement.Exception
	 */
	@Override
	public int getCacheSize()
			throws BrowserConfigManagement.Exception {
		// The key is stored in kilobytes, and the division truncates to whole megabytes: 358400 KB
		// gives 350 MB, and 1000 KB gives 0. The default value is already in megabytes and is
		// returned as is.
		String cacheSize = getValue(CACHE_CAPACITY_KEY);
		if (cacheSize != null) {
			try {
				return Integer.parseInt(cacheSize) / 1024;
			} catch (NumberFormatException e) {
				throw new BrowserConfigManagement.Exception(
						"getCacheSize - problème de parsing de la taille du cache - "
								+ e.getMessage());
			}
		} else {
			logger.warn("getCacheSize - can not found cache size in Firefox config files. Default value is returned. May not be the right one.");
			return CACHE_DEFAULT_CAPACITY;
		}
	}

	/**
	 * Cette méthode positionne ou modifie la taille maximum en mégaoctets
	 * du cache utilisé par le navigateur gérée par cette instance.
	 * La clé est supprimée du fichier de configuration spécifique s'il
	 * existe, et écrite dans le fichier principal de configuration.
	 * @param size : la taille maximum en mégaoctets du cache du navigateur
	 * @throws BrowserConfigManagement.Exception
	 */
	@Override
	public void setCacheSize(int size)
			throws BrowserConfigManagement.Exception {
		// The user file is read first by getValue. The key is removed from it so it cannot shadow
		// the value written to the main file.
		if (getUserConfigFile() != null) {
			getUserConfigFile().removeEntry(CACHE_CAPACITY_KEY);
		}
		// Megabytes to kilobytes: 350 gives 358400. The int product overflows from 2097152 MB
		// upward. No bound is checked, so 0 and negative sizes are written as given.
		getConfigFile().addEntry(CACHE_CAPACITY_KEY, size * 1024);
		// The user file is committed first. If its commit throws, the main file is not written.
		try {
			// If the user file could not be opened earlier, getUserConfigFile tries again here. It
			// may therefore return a file on which the removal above was never made.
			if (getUserConfigFile() != null) {
				getUserConfigFile().commit();
			}
			getConfigFile().commit();
		} catch (MozillaConfigFile.Exception e) {
			String message = "Problème lors de l'écriture de la taille du cache - Erreur : "
					+ e.getMessage();
			logger.error(message);
			configFile = null;
			userConfigFile = null;
			throw new BrowserConfigManagement.Exception(message);
		}
	}

	/**
	 * Cette méthode nettoie le cache du navigateur FireFox par suppression
	 * du répertoire du cache.
	 * Si le répertoire n'est pas déterminé depuis les fichier de configuration
	 * on utilisera l'emplacement par défaut de FireFox.
	 * @throws BrowserConfigManagement.Exception
	 */
	@Override
	public void cleanCache()
			throws BrowserConfigManagement.Exception {
		try {
			// Uses the same lookup order as every other key: user file, main file, then default
			// file. Only when all three lack the key does the Firefox default cache location
			// apply.
			String cacheDirPath=getValue(CACHE_LOCATION_KEY);
			if (cacheDirPath==null){
				cacheDirPath = MozillaFileLocation.getFirefoxDefaultCacheDirPath();
			} else {
				// the key names the directory that holds the Cache directory
				cacheDirPath += "\\Cache";
			}
			if (logger.isDebugEnabled())
				logger.debug("cleanCache - le répertoire du cache de FireFox est "
						+ cacheDirPath);
			
			File CacheFolder = new File(cacheDirPath);
			// A cache directory that does not exist counts as already cleaned, and the method
			// succeeds.
			if (CacheFolder.exists()) {
				if (!FileUtil.deleteDirectory(CacheFolder)) {
					throw new BrowserConfigManagement.Exception("Erreur pendant la suppression de " + cacheDirPath);
				}
			}
			
		}catch (MozillaFileLocation.Exception e) {
			throw new BrowserConfigManagement.Exception(e.getMessage());
		} catch (FileNotFoundException e) {
			throw new BrowserConfigManagement.Exception(e.getMessage());
		} 
	}

	/**
	 * Cette méthode lit la configuration proxy utilisée par le navigateur
	 * Firefox gérée par cette instance.
	 * Le format de stockage des informations dans l'objet ProxyConfig est celui
	 * utilisé par l'objet ProxyConfig.
	 * Par exemple, si la configuration du navigateur ne va pas par un proxy,
	 * le champ uri de l'objet ProxyConfig renvoyé sera {@code null}.
	 * Alors la politique est NONE.
	 * Si l'accès se fait par un proxy, le champ uri est rempli de manière
	 * concordante et la politique est PROXY.
	 * Si une configuration automatique est utilisée, le champ uri renvoyé sera
	 * l'url du script de configuration, ou {@code null} s'il n'est pas
	 * possible de déterminer son emplacement, et la politique est AUTO.
	 * Les valeurs de configuration sont d'abord cherchées dans le fichier de
	 * configuration spécifique à FireFox, ensuite depuis le fichier de
	 * configuration principal et enfin depuis le fichier de configuration
	 * général de FireFox.
	 * Si aucune valeur n'est lue, la configuration est NONE
	 * @return un objet ProxyConfig décrivant la configuration proxy actuelle
	 * du navigateur
	 * @throws BrowserConfigManagement.Exception
	 */
	@Override
	public ProxyConfig getProxyConfig()
			throws BrowserConfigManagement.Exception {
		// A missing type key is not an error. The method returns policy NONE.
		String sConfigType = getValue(PROXY_TYPE_KEY);
		if (sConfigType == null) {
			logger.warn("getProxyConfig - valeur de la clé "
					+ PROXY_TYPE_KEY
					+ " introuvable - configuration NONE renvoyée");
			return new ProxyConfig(null, ProxyConfig.Policy.NONE, null);
		}
		/* On parse maintenant le type du proxy défini dans la configuration */
		int iConfigType = -1;
		try {
			iConfigType = Integer.parseInt(sConfigType);
		} catch (NumberFormatException e) {
			throw new BrowserConfigManagement.Exception(
					"getProxyConfig - problème de parsing du type du proxy - "
							+ e.getMessage());
		}
		// Types 0, 1, 2, 4 and 5 are recognised. Any other integer, 3 included, falls to the
		// default case and gives NONE.
		switch (iConfigType) {
		case PROXY_TYPE_NONE:
			return new ProxyConfig(null, ProxyConfig.Policy.NONE, null);
		case PROXY_TYPE_AUTO_CONF:
			String uri = getValue(PROXY_AUTOCONFIG_URL_KEY);
			// An empty script URL is normalised to null, so callers only need to test for null.
			if ((uri == null) || (uri.isEmpty())) {
				logger.warn("getProxyConfig - configuration AUTO_CONF trouvée mais pas d'url vers script de configuration trouvée");
				uri = null;
			}
			return new ProxyConfig(uri, ProxyConfig.Policy.AUTO, null);
		case PROXY_TYPE_MANUAL:
			// HTTP takes precedence. SOCKS is read only when the HTTP host is missing or empty,
			// and the port is always taken from the same family as the host.
			String proxyUri = getValue(HTTP_PROXY_KEY);
			String valProxyUri = getValue(HTTP_PROXY_PORT_KEY);
			ProxyConfig.Type valType = ProxyConfig.Type.HTTP;

			/* Si proxyUri est nul, on regarde si c'est un proxy SOCKS qui est
			 * défini à la place */
			if ((proxyUri == null) || (proxyUri.isEmpty())) {
				proxyUri = getValue(SOCKS_PROXY_KEY);
				valProxyUri = getValue(SOCKS_PROXY_PORT_KEY);
				valType = ProxyConfig.Type.SOCKS;
				if ((proxyUri == null) || (proxyUri.isEmpty())) {
					logger.warn("getProxyConfig - configuration manuelle mais pas de proxy trouvé - politique NONE renvoyée - à vérifier");
					return new ProxyConfig(null, ProxyConfig.Policy.NONE, null);
				}
			}
			// The host is joined with its port when there is one: "proxy.local" and "8080" give
			// "proxy.local:8080". Without a port, the host alone is returned.
			if ((valProxyUri != null) && (!valProxyUri.isEmpty())) {
				proxyUri = proxyUri + ":" + valProxyUri;
			}
			return new ProxyConfig(proxyUri, ProxyConfig.Policy.PROXY, valType);
		case PROXY_TYPE_AUTO_DETECT:
			return new ProxyConfig(null, ProxyConfig.Policy.AUTO, null);
		// System mode reads the Windows-wide settings through the native library. Its failures
		// propagate as BrowserConfigManagement.Exception.
		case PROXY_TYPE_SYSTEM:
			/* Dans ce cas particulier, la configuration proxy est équivalente
			 * à la configuration de IE, c'est donc ce qu'on renvoie
			 */
			IEConfigManagement IEConfigMgt = new IEConfigManagement();
			return IEConfigMgt.getProxyConfig();
		default:
			logger.warn("getProxyConfig - valeur de la clé "
					+ PROXY_TYPE_KEY + " inconnue " + sConfigType
					+ " - configuration NONE renvoyée");
			return new ProxyConfig(null, ProxyConfig.Policy.NONE, null);
		}
	}

	/**
	 * Cette méthode positionne ou modifie la configuration proxy utilisée
	 * par le navigateur gérée par cette instance.
	 * <b>À noter que pour le moment la politique et le champ uri ne sont pas pris
	 * en compte...</b>
	 * Seule est positionnée la politique NONE : la clé PROXY_TYPE_KEY est
	 * supprimée du fichier de configuration spécifique s'il existe, et
	 * positionnée à NONE dans le fichier principal de configuration.
	 * @param pc : un objet ProxyConfig décrivant la configuration proxy
	 * à écrire pour le navigateur
	 * @throws BrowserConfigManagement.Exception
	 */
	@Override
	public void setProxyConfig(ProxyConfig pc)
			throws BrowserConfigManagement.Exception {
		if (getUserConfigFile() != null) {
			getUserConfigFile().removeEntry(PROXY_TYPE_KEY);
		}
		// The literal 0 is PROXY_TYPE_NONE. Removing the key from the user file first keeps it
		// from overriding this value.
		getConfigFile().addEntry(PROXY_TYPE_KEY, 0);
		try {
			if (getUserConfigFile() != null) {
				getUserConfigFile().commit();
			}
			getConfigFile().commit();
		} catch (MozillaConfigFile.Exception e) {
			String message = "setProxyConfig - Erreur lors de l'écriture d'un des fichiers de config Firefox";
			logger.error(message);
			configFile = null;
			userConfigFile = null;
			throw new BrowserConfigManagement.Exception(e.getMessage());
		}
	}

	/**
	 * Cette méthode recherche une clé de configuration dans les différents
	 * fichiers : le fichier spécifique de FireFox, le fichier principal
	 * et enfin le fichier par défaut.
	 * La valeur de la clé du premier fichier lu est renvoyée.
	 * Si aucune valeur n'est renvoyée, c'est {@code null} qui est renvoyé.
	 * @param key : la clé de configuration recherchée
	 * @return la valeur correspondant à la clé de configuration
	 * @throws BrowserConfigManagement.Exception
	 */
	private String getValue(String key)
			throws BrowserConfigManagement.Exception {
		// Returns the first non-null value in the order user file, main file, default file. An
		// empty string counts as found and stops the search. The user file is optional. The main
		// and default files throw if they cannot be opened.
		String value = null;
		if (getUserConfigFile() != null) {
			value = getUserConfigFile().getEntry(key);
		}
		if (value != null) {
			return value;
		} else {
			value = getConfigFile().getEntry(key);
			if (value != null) {
				return value;
			} else {
				value = getDefaultConfigFile().getEntry(key);
				return value;
			}
		}
	}

	/**
	 * Cette méthode consulte le chemin vers le fichier de configuration
	 * spécifique à FireFox pour obtenir le bon répertoire par rapport au
	 * profil courant
	 */
	private MozillaConfigFile getUserConfigFile()
			throws BrowserConfigManagement.Exception {
		// A failure to open the user file is only logged, and null is returned. Because null is
		// not cached, every later call tries again. After the first success, later path changes
		// are not seen.
		if (userConfigFile == null) {
			try {
				String userConfigFilePath = MozillaFileLocation
						.getFirefoxUserPrefFilePath();
				userConfigFile = new MozillaConfigFile(
						userConfigFilePath);
			} catch (java.lang.Exception e) {
				String message = "Problème lors de la consultation du fichier de config utilisateur de Firefox - erreur = "
						+ e.getMessage();
				logger.error(message);
				userConfigFile = null;
			}
		}// fin if configfile == null
		return userConfigFile;
	}

	/**
	 * Cette méthode ouvre le fichier de configuration principal de FireFox
	 */
	private MozillaConfigFile getConfigFile()
			throws BrowserConfigManagement.Exception {
		// Unlike the user file, failing to open the main file throws. Every read and write depends
		// on the main file.
		if (configFile == null) {
			try {
				String configFilePath = MozillaFileLocation.getFirefoxPrefFilePath();
				configFile = new MozillaConfigFile(
						configFilePath);
			} catch (java.lang.Exception e) {
				String message = "Problème lors de la consultation du fichier de config général de Firefox - erreur = "
						+ e.getMessage();
				logger.error(message);
				throw new BrowserConfigManagement.Exception(message);
			}
		}// fin if configfile == null
		return configFile;
	}

	/**
	 * Cette méthode ouvre le fichier de configuration par défaut de FireFox
	 */
	private MozillaConfigFile getDefaultConfigFile()
			throws BrowserConfigManagement.Exception {
		// Opened only when neither the user file nor the main file holds the key. An open failure
		// here therefore surfaces only on those lookups.
		if (configFileDefaultAccount == null) {
			try {
				String defaultConfigFilePath = MozillaFileLocation
						.getFirefoxDefaultPrefFilePath();
				configFileDefaultAccount =
						new MozillaConfigFile(defaultConfigFilePath, "pref");
			} catch (java.lang.Exception e) {
				String message = "Problème lors de la consultation du fichier de config par défaut de Firefox - erreur = "
						+ e.getMessage();
				logger.error(message);
				throw new BrowserConfigManagement.Exception(message);
			}
		}// fin if configfile == null
		return configFileDefaultAccount;
	}

}
