package com.orange.rd.maps.lis.trans.st2.browser;

import org.apache.log4j.Logger;

/**
 * Classe de méthodes statiques à implémenter en C++ et associées
 * à la classe {@link Browser} pour gérer la configuration des navigateurs
 */
public class BrowserJNI {

	static  {
		// Runs when the class is first used, before the logger field is set, since static
		// initializers run in textual order. If the library cannot be loaded, the JVM throws an
		// Error. It is not an Exception, so the catch (Exception) blocks in Browser do not catch
		// it.
		System.loadLibrary("BrowserAPI");
	}
	
	static Logger logger = Logger.getLogger(BrowserJNI.class);
	
	/**
	 * Cette méthode renvoie le nom du navigateur par défaut
	 * @param name : un objet StringBuffer dont le champ retourné
	 * 	contiendra le nom du navigateur
	 * @return <code>true</code> si la lecture s'est bien deroulee,
	 * 	<code>false</code> sinon.
	 */
	public final static native boolean getDefaultBrowser(StringBuffer name);

	/**
	 * Cette méthode renvoie la configuration proxy utilisée par le navigateur
	 * Internet Explorer de l'utilisateur (l'explorateur Windows utilise 
	 * également cette même configuration, de fait cette méthode lit en
	 * vérité la configuration de l'explorateur de fichier
	 * @param proxyConfig : un objet StringBuffer dont le champ retourné
	 * 	contiendra la configuration proxy sous la même forme que la méthode
	 * 	de lecture de Firefox
	 * @return <code>true</code> si la lecture s'est bien deroulee,
	 * 	<code>false</code> sinon.
	 */
	public final static native boolean getIEProxyConfig(StringBuffer proxyConfig);
	
	/**
	 * Cette méthode renvoie la taille du cache internet utilisée par le navigateur
	 * Internet Explorer de l'utilisateur
	 * @param cacheSize : un objet StringBuffer dont le champ retourné
	 * 	contiendra la taille maximum du cache en octets
	 * @return <code>true</code> si la lecture s'est bien deroulee,
	 * 	<code>false</code> sinon.
	 */
	public final static native boolean getIECacheSize(StringBuffer cacheSize);

	/**
	 * Cette méthode supprime le proxy pour le navigateur Internet Explorer
	 * NB : Le proxy est global à l'ensemble des navigateurs Windows adoptant
	 * WinINet : IE, Chrome et Edge
	 * @return <code>true</code> si la suppression de la configuration proxy IE
	 * 	s'est bien déroulée, <code>false</code> sinon.
	 */
	public final static native boolean clearIEProxy();
	
	/**
	 * Cette méthode modifie la taille maximum en octets du cache du navigateur
	 * Internet Explorer de l'utilisateur
	 * @param sizeInBytes : la nouvelle taille maximum en octets du cache
	 * @return <code>true</code> si la modification de la taille du cache s'est
	 *         bien deroulee <code>false</code> sinon.
	 */
	public final static native boolean setIECacheSize(long sizeInBytes);
	
	/**
	 * Cette méthode nettoie le cache Internet de l'utilisateur
	 * @return <code>true</code> si le nettoyage du cache s'est
	 *         bien déroulé <code>false</code> sinon.
	 */
	public final static native boolean cleanIECache();
	
	/**
	 * Logs at info level only. The return value is always true.
	 */
	public static boolean Log(String log){
		if (logger.isInfoEnabled())  logger.info(log);
		return true;
	}
}
