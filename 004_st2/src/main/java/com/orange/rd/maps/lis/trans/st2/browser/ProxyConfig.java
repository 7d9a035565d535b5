package com.orange.rd.maps.lis.trans.st2.browser;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Cette classe modélise la configuration proxy définie au sein d'un navigateur internet.
 *
 */
public class ProxyConfig {
	
	/**
	 * Définition de la politique du proxy. A none, aucun proxy. A proxy, utiliser le proxy quelqconque.
	 * A auto, l'URL fournie est un pac ou un wpad.
	 * 
	 *
	 */
	public enum Policy { NONE, PROXY, AUTO };
	
	/** 
	 * Définition du type de proxy. A ce jour, essentiellement SOCKS ou HTTP.
	 * 
	 *
	 */
	public enum Type { UNKNOWN, HTTP, SOCKS	};
	

	/**
	 * Construction d'une configuration proxy à partir d'une définition telle que trouvée au sein 
	 * d'un navigateur internet, à savoir un preicsion à propos de la politique suivie (cf Policy)
	 * et une URI pour la fourniture du proxy. Ainsi :
	 * <ul>
	 * <li>none;</li>
	 * <li>auto;URI du pac</li>
	 * <li>proxy;URI du proxy</li>
	 * </ul>
	 * 
	 * @param proxyConfigDefinition
	 * @throws IllegalArgumentException
	 */
	public ProxyConfig(String proxyConfigDefinition) {
		// Null or empty input yields policy NONE with no URI and type UNKNOWN. Anything else must
		// match the pattern in parseDefinition or an IllegalArgumentException is thrown.
		parseDefinition(proxyConfigDefinition);
	}

	/**
	 * Construction possible à partir de paramètres distincts.
	 * 
	 * @param uriParam
	 * @param policyParam
	 * @param typeParam
	 * @throws IllegalArgumentException
	 */
	public ProxyConfig(String uriParam, Policy policyParam, Type typeParam) {
		// Only the policy is required. A null URI leaves uri null, and a null type keeps UNKNOWN.
		if (policyParam == null)
			throw new IllegalArgumentException("URI et politique de proxy obligatoires");
		policy = policyParam;
		
		try {
			if (uriParam != null) 
				uri = new URI(uriParam);
			} 
			catch (URISyntaxException e) {
				throw new IllegalArgumentException("Erreur de syntaxe dans l'URI de la définition du proxy : " + e.getMessage());
			}

		if (typeParam != null)
			type = typeParam;
	}
	
	/**
	 * Leaves policy and uri null and type UNKNOWN, ready to be filled by recopie.
	 */
	public ProxyConfig() {
		
	}

	/**
	 * Retourne la politique de proxy utilisée.
	 * 
	 * @return
	 */
	public Policy getPolicy() {
		return policy;
	}
	
	/**
	 * Retourne l'URI permettant de récupérer le proxy ou le pac/wpad.
	 * 
	 * @return
	 */
	public URI getUri() {
		return uri;
	}
	
	/**
	 * Retourne le type du proxy.
	 * 
	 * @return
	 */
	public Type getType() {
		return type;
	}

	/**
	 * Permet d'affecter à cet objet l'ensemble des propriétés positionnées
	 * dans un autre objet de même type.
	 * 
	 * @param newProxyConfig
	 */
	public void recopie(ProxyConfig newProxyConfig) {
		// A null source leaves this object unchanged. The URI is shared by reference, not rebuilt.
		if (newProxyConfig != null) {
			policy = newProxyConfig.getPolicy();
			uri = newProxyConfig.getUri();
			type = newProxyConfig.getType();
		}
	}
	
	@Override
	public String toString() {
		return "ProxyConfig [policy=" + policy + ", type=" + type + ", uri=" + uri + "]";
	}
	
	/*
	 * Parse une définition telle que fournie par Internet Explorer 
	 * ou Firefox. La politique et l'URI éventuelle sont positionnées;
	 * le type n'est positionné (à HTTP) que pour la politique proxy.
	 */
	private void parseDefinition(String proxyDefinition) {
		if (proxyDefinition == null) {
			policy = Policy.NONE;
			return;
		}
		if (proxyDefinition.isEmpty()) {
			policy = Policy.NONE;
			return;		
		}
		
		// The semicolon is mandatory, so "none" alone is rejected while "none;" passes. The URI
		// part may be empty but may hold no space or semicolon.
		if (!proxyDefinition.matches("(none|auto|proxy);[^; ]*")) 
			throw new IllegalArgumentException("Erreur de syntaxe dans la définition du proxy : " + proxyDefinition);
		
		String[] values = proxyDefinition.split(";");
		
		if (values.length == 2) {
			try {
				uri = new URI(values[1]);
				} 
			catch (URISyntaxException e) {
				throw new IllegalArgumentException("Erreur de syntaxe dans l'URI de la définition du proxy : " + e.getMessage());
				}
		}

		policy = fromStringToPolicy(values[0]);
		// Only the proxy policy sets a type. NONE and AUTO keep UNKNOWN.
		if (policy == Policy.PROXY)
			type = Type.HTTP;
	}

	/**
	 * Any value other than "none" or "auto" maps to PROXY. The pattern check ensures only "proxy"
	 * reaches that fallback.
	 */
	private static Policy fromStringToPolicy(String sPolicy) {
		if (sPolicy.equals("none")) return Policy.NONE;
		if (sPolicy.equals("auto")) return Policy.AUTO;
		return Policy.PROXY;
	}
	
	/** 
	 * Compare la politique, le type et l'URI des deux configurations.
	 * 
	 * @param pc
	 * @return
	 */
	public boolean compareTo(ProxyConfig pc) {
		// This is an equality test returning a boolean, not an ordering. A null argument is never
		// equal.
		if (pc == null) 			return false;
		if (policy != pc.getPolicy()) 	return false;
		if (type != pc.getType()) 		return false;
		
		URI uriComp = pc.getUri();
		// Two null URIs count as equal. A null URI never equals a non-null one.
		if (uri == null) 			return (uriComp == null);
		
		return uri.equals(uriComp);
	}
	
	// ATTRIBUTS
	private Policy policy = null;
	private URI uri = null;
	private Type type = Type.UNKNOWN;
}
