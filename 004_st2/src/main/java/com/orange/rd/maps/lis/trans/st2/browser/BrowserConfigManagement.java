package com.orange.rd.maps.lis.trans.st2.browser;

import org.apache.log4j.Logger;

/**
 * Interface qui regroupe les différentes méthodes
 * à mettre en oeuvre dans un {@link BrowserConfigManagement} pour la gestion
 * de la configuration du navigateur : gestion de la configuration proxy
 * et gestion de la configuration du cache du navigateur (taille et
 * effacement
 */
public interface BrowserConfigManagement {

	/**
	 * Cette méthode lit la configuration proxy utilisée par le navigateur
	 * gérée par cette instance.
	 * Le format de stockage des informations dans l'objet ProxyConfig est celui
	 * utilisé par l'objet ProxyConfig.
	 * Par exemple, si la configuration du navigateur ne va pas par un proxy,
	 * le champ uri de l'objet ProxyConfig renvoyé sera {@code null} ou une
	 * chaîne vide.
	 * Si l'accès se fait par un proxy, le champ uri sera raempli de manière
	 * concordante.
	 * Si une configuration automatique est utilisée, le champ uri renvoyé sera
	 * soit {@code null} s'il n'est pas possible de déterminer l'emplacement
	 * du script de configuration, soit une chaîne vide.
	 * <b>Cette méthode ne lit la configuration proxy que pour le premier
	 * compte utilisateur</b>
	 * <b>Cette méthode lit les fichiers de configuration généraux si aucun
	 * n'est trouvé au niveau du compte utilisateur</b>
	 * @return un objet ProxyConfig décrivant la configuration proxy actuelle
	 * du navigateur
	 * @throws Exception (internal generic exception)
	 */
	public ProxyConfig getProxyConfig() throws Exception;

	/**
	 * Cette méthode positionne ou modifie la configuration proxy utilisée
	 * par le navigateur gérée par cette instance.
	 * Le format d'entrée des informations dans l'objet ProxyConfig est celui
	 * utilisé par l'objet ProxyConfig.
	 * <b>Si l'entrée est à {@code null}, cette méthode remet à zéro la
	 * configuration proxy du navigateur</b>
	 * Par exemple, si le champ uri est {@code null} ou vide, la politique
	 * NONE est appliquée.
	 * Si l'accès doit se faire par un proxy, le champ uri doit être correctement
	 * renseigné et la politique PROXY est appliquée.
	 * Si une configuration automatique est utilisée, deux cas possibles :
	 * soit l'emplacement du script de configuration est précisé et alors
	 * il est utilisé dans le fichier de configuration du navigateur.
	 * Soit cet emplacement n'existe pas et alors seul le mode de configuration
	 * automatique est précisé.
	 * <b>Cette méthode ne modifie que la configuration proxy du premier
	 * compte utilisateur</b>
	 * <b>Cette méthode ne modifie pas les fichiers de configuration généraux
	 * si aucun fichier spécifique n'est trouvé au niveau du compte
	 * utilisateur</b>
	 * @param pc : un objet ProxyConfig décrivant la configuration proxy
	 * à écrire pour le navigateur
	 * @throws Exception (internal generic exception)
	 */
	public void setProxyConfig(ProxyConfig pc) throws Exception;

	/**
	 * Cette méthode lit la taille maximum en mégaoctets du cache utilisé par
	 * le navigateur gérée par cette instance.
	 * <b>Cette méthode ne lit la taille du cache que pour le premier compte
	 * utilisateur</b>
	 * <b>Cette méthode lit les fichiers de configuration généraux si aucun
	 * n'est trouvé au niveau du compte utilisateur</b>
	 * @return la taille maximum en mégaoctets du cache utilisé par le navigateur
	 * @throws Exception (internal generic exception)
	 */
	public int getCacheSize() throws Exception;

	/**
	 * Cette méthode positionne ou modifie la taille maximum en mégaoctets
	 * du cache utilisé par le navigateur gérée par cette instance.
	 * <b>Cette méthode ne modifie que la taille du cache du premier compte
	 * utilisateur</b>
	 * <b>Cette méthode ne modifie les fichiers de configuration généraux
	 * si aucun fichier spécifique n'est trouvé au niveau du compte
	 * utilisateur</b>
	 * @param size : la taille maximum en mégaoctets du cache du navigateur
	 * @throws Exception (internal generic exception)
	 */
	public void setCacheSize(int size) throws Exception;

	/**
	 * Cette méthode nettoie le cache du navigateur.
	 * @throws Exception (internal generic exception)
	 */
	public void cleanCache() throws Exception;
	
	/**
	 * Exception générale au paquet BrowserConfigManagement hérite de la
	 * classe java.lang.Exception
	 */
	public static class Exception extends java.lang.Exception {

		private static final long serialVersionUID = 1L;
		/**
		 * Every constructor logs a warning as soon as the exception is created. It is logged even
		 * when a caller catches and discards it, so one failure usually shows up several times in
		 * the log.
		 */
		static Logger logger = Logger.getLogger(Exception.class);

		/**
		 * Une exception sans message explicite
		 */
		public Exception() {
			// All messages carry the "Error while getting browser config" prefix, including
			// failures of write operations such as setCacheSize or cleanCache.
			super("Error while getting browser config");
			logger.warn("BrowserConfigManagement.Exception - Error while getting browser config");
		}

		/**
		 * Une exception générale avec un message explicite et la cause
		 * principale si cette exception est la suite d'une autre exception
		 * 
		 * @param message
		 *            : le message à associer à l'exception
		 * @param cause
		 *            : l'exception à l'origine de cette nouvelle que
		 *            l'on renvoie
		 */
		public Exception(String message, Throwable cause) {
			// The message follows ":" with no space, e.g. message "x" gives "Error while getting
			// browser config :x". A null message shows as "null".
			super("Error while getting browser config :" + message, cause);
			logger.warn("BrowserConfigManagement.Exception - Error while getting browser config - message = "
					+ message + " - cause = " + cause);
		}

		/**
		 * Une exception générale avec un message explicite
		 * 
		 * @param message
		 *            : le message à associer à l'exception
		 */
		public Exception(String message) {
			// Same prefix as the two-argument form, without a cause. getCause() returns null for
			// exceptions built this way.
			super("Error while getting browser config :" + message);
			logger.warn("BrowserConfigManagement.Exception - Error while getting browser config - message = "
					+ message);
		}

		/**
		 * Une exception générale avec la cause principale si cette exception
		 * est la suite d'une autre exception
		 * 
		 * @param cause
		 *            : l'exception à l'origine de cette nouvelle que
		 *            l'on renvoie
		 */
		public Exception(Throwable cause) {
			// The cause is kept, so its stack trace is available to whoever logs this exception.
			super("Error while getting browser config", cause);
			logger.warn("BrowserConfigManagement.Exception - Error while getting browser config - cause = "
					+ cause);
		}
	}

}
