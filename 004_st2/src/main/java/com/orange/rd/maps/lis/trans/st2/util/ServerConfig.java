package com.orange.rd.maps.lis.trans.st2.util;

/**
 * Nom et port d'un serveur (valeur immuable). Le port -1 signifie "pas de port précisé",
 * comme le renvoie URI.getPort().
 */
public class ServerConfig {
	private final String serverName;
	private final int serverPort;

	/**
	 * @throws IllegalArgumentException si le nom est absent ou le port hors de -1..65535
	 */
	public ServerConfig(String serverName, int serverPort) {
		if (serverName == null)
			throw new IllegalArgumentException("serverName can not be null");
		if (serverPort < -1 || serverPort > 65535)
			throw new IllegalArgumentException("serverPort out of range : " + serverPort);
		this.serverName = serverName.trim();
		this.serverPort = serverPort;
	}

	public String getServerName() {
		return serverName;
	}

	public int getServerPort() {
		return serverPort;
	}

	public boolean isEmpty() {
		return serverName.isEmpty();
	}

	@Override
	public int hashCode() {
		return 31 * serverName.hashCode() + serverPort;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ServerConfig))
			return false;
		ServerConfig other = (ServerConfig) obj;
		return serverPort == other.serverPort && serverName.equals(other.serverName);
	}
}
