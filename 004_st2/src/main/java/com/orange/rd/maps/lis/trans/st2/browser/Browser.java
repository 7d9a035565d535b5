package com.orange.rd.maps.lis.trans.st2.browser;

import org.apache.log4j.Logger;

/**
 * Static entry point for browser settings. Every call detects the default browser again through
 * the native library, then picks an implementation for it. Failures become return values (null, -1
 * or false) and are never thrown to the caller.
 */
public class Browser {
	static Logger logger = Logger.getLogger(Browser.class);

	public static enum BrowserSoftware {
		FIREFOX, INTERNET_EXPLORER, ORANGE, UNSUPPORTED_BROWSER
	}

	/**
	 * methode permettant d'obtenir le navigateur par defaut pour ouverture de
	 * fichier HTML Les navigateurs supportes pour le moment sont IE, Firefox
	 * et le Navigateur Orange.
	 * Si le navigateur par defaut n'est pas supporte ou ne peut etre determine,
	 * UNSUPPORTED_BROWSER est renvoye
	 * 
	 * @return BrowserSoftware : le navigateur par defaut
	 * @see BrowserJNI#getDefaultBrowser
	 */
	public static BrowserSoftware getDefaultBrowser() {
		if (logger.isDebugEnabled())
			logger.debug("getDefaultBrowser IN");

		try {
			StringBuffer sbDefaultBrowserName = new StringBuffer();
			// The native call fills the buffer and returns false when it fails. The exception
			// thrown here is caught below, so a failed lookup yields UNSUPPORTED_BROWSER.
			if (!BrowserJNI.getDefaultBrowser(sbDefaultBrowserName)) {
				logger.error("Problème lors de la récupération du DefaultBrowser. cf traces C++");
				throw new BrowserConfigManagement.Exception(
						"Problème lors de la récupération du DefaultBrowser");
			}

			String defaultBrowserName = sbDefaultBrowserName.toString();
			if (logger.isInfoEnabled())
				logger.info("defaultBrowserName :" + defaultBrowserName);

			// The name must match exactly, including case. Any other name, and an empty one, ends
			// as UNSUPPORTED_BROWSER.
			if (defaultBrowserName.equals("Internet Explorer")) {
				return BrowserSoftware.INTERNET_EXPLORER;
			} else if (defaultBrowserName.equals("Mozilla Firefox")) {
				return BrowserSoftware.FIREFOX;
			} else if (defaultBrowserName.equals("Navigateur Orange")) {
				return BrowserSoftware.ORANGE;
			} else {
				throw new UnsupportedBrowserException("'" + defaultBrowserName
						+ "'");
			}

		} catch (Exception e) {
			// Every failure ends here, including the unsupported-name exception thrown just above.
			// getCause() is null for exceptions built only from a message, so this log line often
			// ends with "null".
			logger.warn("Exception caught. return UNSUPPORTED_BROWSER. "
					+ e.getCause());
			return BrowserSoftware.UNSUPPORTED_BROWSER;
		}
	}

	/**
	 * methode permettant d'obtenir la configuration proxy du navigateur par
	 * defaut. Le navigateur supporte pour le moment sont IE et Firefox
	 * 
	 * @return <code>true</code> si la lecture s'est bien deroulee,
	 *         <code>false</code> sinon.
	 */
	public static boolean getBrowserProxyConfig(ProxyConfig pc) {
		try {
			// A null argument is reported through the catch below, so the caller gets false rather
			// than an exception.
			if (pc == null) {
				throw new IllegalArgumentException("ProxyConfig parameter is null");
			}

			// The no-argument overload returns null for every failure. In that case pc is left
			// untouched.
			ProxyConfig pcTemp = getBrowserProxyConfig();
			if (pcTemp != null) {
				pc.recopie(pcTemp);
			} else {
				return false;
			}

		} catch (Exception e) {
			logger.error("getBrowserProxyConfig error : " + e.getMessage());
			return false;
		}
		return true;
	}
	
	/**
	 * methode permettant d'obtenir la configuration proxy du navigateur par
	 * defaut. Le navigateur supporte pour le moment sont IE et Firefox
	 * 
	 * @return ProxyConfig : la configuration proxy du navigateur par defaut
	 * @see ProxyConfig
	 */
	public static ProxyConfig getBrowserProxyConfig() {
		// Returns null when the browser is unsupported or the read fails. A null result therefore
		// never means "no proxy".
		if (logger.isDebugEnabled())
			logger.debug("getBrowserProxyConfig IN");

		try {
			BrowserConfigManagement browserCfgMgt = instanciateBrowserConfigManagement();
			return browserCfgMgt.getProxyConfig();
		} catch (UnsupportedBrowserException e) {
			logger.warn("UnsupportedBrowserException exception caught. Return null");
			return null;
		} catch (BrowserConfigManagement.Exception e) {
			logger.warn("BrowserConfigManagement.Exception caught. Return null");
			return null;
		} catch (Exception e) {
			logger.warn("Exception caught : " + e.getCause()
					+ ". Return null");
			return null;
		}
	}

	/**
	 * methode permettant d'obtenir la taille du cache configure pour le
	 * navigateur par defaut. Le navigateur supporte pour le moment sont IE et
	 * Firefox
	 * 
	 * @return int : taille en Mo du cache pour le navigateur par defaut
	 */
	public static int getBrowserCacheSize() {
		if (logger.isDebugEnabled())
			logger.debug("getBrowserCacheSize IN");

		try {
			BrowserConfigManagement browserCfgMgt = instanciateBrowserConfigManagement();
			// -1 signals failure. A real result of 0 is also possible, for example an Internet
			// Explorer cache smaller than 1 MB.
			return browserCfgMgt.getCacheSize();
		} catch (UnsupportedBrowserException e) {
			logger.warn("UnsupportedBrowserException exception caught. Return -1");
			return -1;
		} catch (BrowserConfigManagement.Exception e) {
			logger.warn("BrowserConfigManagement.Exception caught. Return -1");
			return -1;
		} catch (Exception e) {
			logger.warn("Exception caught : " + e.getCause() + ". Return -1");
			return -1;
		}
	}

	/**
	 * methode permettant de supprimer dans un navigateur supporte la
	 * configuration proxy du navigateur par defaut. Le navigateur supporte pour
	 * le moment sont IE et Firefox
	 * 
	 * @return <code>true</code> si la suppression de la configuration proxy du
	 *         navigateur s'est bien deroulee <code>false</code> sinon.
	 */
	public static boolean clearBrowserProxyConfig() {
		if (logger.isDebugEnabled())
			logger.debug("clearBrowserProxyConfig IN");

		try {
			BrowserConfigManagement browserCfgMgt = instanciateBrowserConfigManagement();
			// Per the interface contract, a null configuration resets the browser proxy
			// configuration.
			browserCfgMgt.setProxyConfig(null);
			return true;
		} catch (UnsupportedBrowserException e) {
			logger.warn("UnsupportedBrowserException exception caught. Return false");
			return false;
		} catch (BrowserConfigManagement.Exception e) {
			logger.warn("BrowserConfigManagement.Exception caught. Return false");
			return false;
		} catch (Exception e) {
			logger.warn("Exception caught : " + e.getCause()
					+ ". Return false");
			return false;
		}
	}

	/**
	 * methode permettant de modifier la taille du cache configure pour le
	 * navigateur par defaut. Le navigateur supporte pour le moment sont IE et
	 * Firefox
	 * 
	 * @param cacheSize
	 *            : la nouvelle taille en Mo du cache
	 * @return <code>true</code> si la modification de la taille du cache s'est
	 *         bien deroulee <code>false</code> sinon.
	 */
	public static boolean doSetBrowserCacheSize(int cacheSize) {
		if (logger.isDebugEnabled())
			logger.debug("setBrowserCacheSize IN, cacheSize:" + cacheSize);

		try {
			BrowserConfigManagement browserCfgMgt = instanciateBrowserConfigManagement();
			browserCfgMgt.setCacheSize(cacheSize);
			return true;
		} catch (UnsupportedBrowserException e) {
			logger.warn("UnsupportedBrowserException exception caught. Return false");
			return false;
		} catch (BrowserConfigManagement.Exception e) {
			logger.warn("BrowserConfigManagement.Exception caught. Return false");
			return false;
		} catch (Exception e) {
			logger.warn("Exception caught : " + e.getCause() + ". Return false");
			return false;
		}
	}

	/**
	 * methode permettant de positionner la configuration proxy du navigateur
	 * par defaut. Le navigateur supporte pour le moment sont IE et Firefox
	 * 
	 * @param uri
	 *            : la nouvelle configuration proxy
	 * @return <code>true</code> si la modification de la configuration proxy du
	 *         navigateur s'est bien deroulee <code>false</code> sinon.
	 */
	public static boolean doSetBrowserProxyConfig(String uri) {
		if (logger.isDebugEnabled())
			logger.debug("doSetBrowserProxyConfig IN");

		try {
			BrowserConfigManagement browserCfgMgt = instanciateBrowserConfigManagement();
			// If the ProxyConfig constructor rejects uri, the exception falls into the generic
			// catch and the method returns false.
			ProxyConfig proxyConfig = new ProxyConfig(uri);
			browserCfgMgt.setProxyConfig(proxyConfig);
			return true;
		} catch (UnsupportedBrowserException e) {
			logger.warn("UnsupportedBrowserException exception caught. Return false");
			return false;
		} catch (BrowserConfigManagement.Exception e) {
			logger.warn("BrowserConfigManagement.Exception caught. Return false");
			return false;
		} catch (Exception e) {
			logger.warn("Exception caught. Return false");
			return false;
		}
	}

	/**
	 * methode permettant de supprimer dans le navigateur par defaut le cache.
	 * Le navigateur supporte pour le moment sont IE et Firefox
	 * 
	 * @return <code>true</code> si la suppression du cache s'est bien deroulee
	 *         <code>false</code> sinon.
	 */
	public static boolean clearBrowserCache() {
		if (logger.isDebugEnabled())
			logger.debug("clearBrowserCache IN");

		try {
			BrowserConfigManagement browserCfgMgt = instanciateBrowserConfigManagement();
			browserCfgMgt.cleanCache();
			return true;
		} catch (UnsupportedBrowserException e) {
			logger.warn("UnsupportedBrowserException exception caught. Return false");
			return false;
		} catch (BrowserConfigManagement.Exception e) {
			logger.warn("BrowserConfigManagement.Exception caught. Return false");
			return false;
		} catch (Exception e) {
			logger.warn("clearBrowserCache error : Exception caught : " + e.getCause()
					+ ". Return false.");
			return false;
		}
	}

	/**
	 * Never returns null: unsupported browsers throw instead. Each call goes through the native
	 * browser detection again.
	 */
	private static BrowserConfigManagement instanciateBrowserConfigManagement()
			throws UnsupportedBrowserException {
		if (logger.isDebugEnabled())
			logger.debug("instanciateBrowserConfigManagement IN");

		BrowserSoftware defaultBrowser = Browser.getDefaultBrowser();
		BrowserConfigManagement browserConfigMgt = null;
		switch (defaultBrowser) {
		case FIREFOX:
			browserConfigMgt = new FirefoxConfigManagement();
			break;
		case INTERNET_EXPLORER:
		// The ORANGE browser shares the Internet Explorer implementation, which reads and writes
		// the Windows-wide proxy and cache settings.
		case ORANGE:
			browserConfigMgt = new IEConfigManagement();
			break;
		default:
			throw new UnsupportedBrowserException("Unsupported Browser");
		}

		return browserConfigMgt;
	}

}
