package com.orange.rd.maps.lis.trans.st2.browser;

import org.apache.log4j.Logger;

/**
 * Classe qui implémente la classe {@link BrowserConfigManagement}
 * dans le cas du navigateur Internet Explorer
 */
public class IEConfigManagement implements BrowserConfigManagement{

	/**
	 * Every operation goes through the native library. A false return from it becomes a
	 * BrowserConfigManagement.Exception.
	 */
	static Logger logger = Logger.getLogger(IEConfigManagement.class);

	/**
	 * Méthode qui nettoie le cache Internet Explorer
	 * Délègue à la méthode native BrowserJNI.cleanIECache
	 */
	@Override
	public void cleanCache()
			throws BrowserConfigManagement.Exception {
		if (!BrowserJNI.cleanIECache())
		{
			String message = "Erreur pendant le nettoyage du cache IE";
			logger.warn(message);
			throw new BrowserConfigManagement.Exception(message);
		}
		if (logger.isDebugEnabled()) logger.debug("Nettoyage cache IE réussie");
	}

	/**
	 * Methode qui renvoie la taille en mégaoctets
	 * du cache Internet Explorer.
	 * Cette méthode délègue à la méthode native BrowserJNI.getIECacheSize
	 * @return the current IE cache size
	 */
	@Override
	public int getCacheSize()
			throws BrowserConfigManagement.Exception {
		// The native call writes the size in bytes as decimal text.
		StringBuffer cs = new StringBuffer();
		if (!BrowserJNI.getIECacheSize(cs)) {
			String message = "Erreur pendant la récupération de la taille du cache IE";
			logger.warn(message);
			throw new BrowserConfigManagement.Exception(message);
		}

		long cacheSize;
		try {
			// The byte count is read as a long, so sizes of 2147483648 bytes (2 GiB) or more
			// are accepted.
			cacheSize = Long.parseLong(cs.toString());
		} catch(NumberFormatException nfe) {
			String message = "Erreur pendant la conversion en entier de la taille du cache IE";
			logger.warn(message);
			throw new BrowserConfigManagement.Exception(message);
		}
		if (logger.isDebugEnabled()) logger.debug("Récupération de la taille du cache IE réussie");

		/* Convert to MegaBytes */
		cacheSize /= (1024*1024);
		// The size is in whole megabytes, truncated: 52428800 bytes gives 50, and anything under
		// 1048576 bytes gives 0.
		return (int) cacheSize;
	}

	/**
	 * Methode qui renvoie la configuration proxy coté Internet Explorer
	 * (globale Windows ==> IE, Chrome, Edge)
	 * Cette méthode délègue à la méthode native BrowserJNI.getIEProxyConfig
	 * @return the current IE proxy record
	 * @throws BrowserConfigManagement.Exception
	 */
	@Override
	public ProxyConfig getProxyConfig()
			throws BrowserConfigManagement.Exception {
		StringBuffer jniProxy = new StringBuffer();
		
		// The native call writes the configuration as text in the same form as the Firefox read.
		// The ProxyConfig constructor below parses it.
		if (! BrowserJNI.getIEProxyConfig(jniProxy)) {
			String message = "Erreur pendant la récupération de la configuration proxy IE";
			logger.warn(message);
			throw new BrowserConfigManagement.Exception(message);
		}
		
		try {
			// If the text cannot be parsed, the resulting IllegalArgumentException is rethrown as
			// BrowserConfigManagement.Exception, so callers handle a single type.
			ProxyConfig pc = new ProxyConfig(jniProxy.toString());
			if (logger.isDebugEnabled()) logger.debug("Récupération de la configuration proxy IE réussie");
			return pc;	
		} catch(IllegalArgumentException iae) {
			String message = "Erreur pendant la conversion de la configuration proxy IE : " + iae.getMessage();
			logger.warn(message);
			throw new BrowserConfigManagement.Exception(message);
		}


	}

	/**
	 * Methode qui définit la taille en mégaoctets
	 * du cache Internet Explorer.
	 * Cette méthode délègue à la méthode native BrowserJNI.setIECacheSize
	 * @param size : la nouvelle taille du cache Internet Explorer (en Mo)
	 * @throws BrowserConfigManagement.Exception
	 */
	@Override
	public void setCacheSize(int size)
			throws BrowserConfigManagement.Exception {
		
		// The value is widened to long before multiplying, so 4096 MB gives 4294967296 bytes
		// without int overflow. Negative sizes are passed on unchanged.
		long sizeInBytes = size;
		sizeInBytes *= (1024*1024);
		
		if (! BrowserJNI.setIECacheSize(sizeInBytes)) {
			String message = "Erreur pendant l'écriture de la taille du cache IE";
			logger.warn(message);
			throw new BrowserConfigManagement.Exception(message);
		}
		if (logger.isDebugEnabled()) logger.debug("Ecriture de la taille du cache IE réussie");
	}

	/**
	 * Methode qui définit la configuration proxy coté Internet Explorer
	 * (globale Windows ==> IE, Chrome, Edge)
	 * Cette méthode délègue à la méthode native BrowserJNI.clearIEProxy
	 * @param pc : la configuration proxy a fixer (non utilisée)
	 * @throws BrowserConfigManagement.Exception
	 */
	@Override
	public void setProxyConfig(ProxyConfig pc)
			throws BrowserConfigManagement.Exception {

		/* Pour le moment, on ne gère que la suppression du proxy ...
		 */
		if (! BrowserJNI.clearIEProxy()) {
			String message = "Erreur pendant l'écriture (c.a.d. suppression) de la configuration proxy IE";
			logger.warn(message);
			throw new BrowserConfigManagement.Exception(message);
		}
		// Reached only after the native call has cleared the Windows-wide proxy, which is shared
		// by every WinINet browser.
		if (logger.isDebugEnabled()) logger.debug("Ecriture (c.a.d. suppression) de la configuration proxy IE réussie");

	}
}
