/*
 * Reports a malformed IP configuration: each constructor appends " is not a well formatted IP
 * configuration" to its message and logs a warning as soon as the exception is built, even if it
 * is later caught; for example "Bad Gateway (1.2.3)" becomes "Bad Gateway (1.2.3) is not a well
 * formatted IP configuration".
 */
package com.orange.rd.maps.lis.trans.st2.network;

import org.apache.log4j.Logger;

public class BadIpConfigException extends Exception {
	// Attributs de classe
	static Logger logger;

	static {
		logger = Logger.getLogger(BadIpConfigException.class); 
	}

	/**
	 * Default serial ID
	 */
	private static final long serialVersionUID = 1L;

	public BadIpConfigException(String message) {
		super (message + " is not a well formatted IP configuration");
		logger.warn("Error BadIpConfigException. " + message + " is not  a well formatted IP configuration");
	}

	/**
	 * With only a cause, the message is taken from the cause, or is null when the cause is null.
	 */
	public BadIpConfigException(Throwable cause) {
		super (cause);
		logger.warn("Error BadIpConfigException. Not  a well formatted IP configuration");
	}

	public BadIpConfigException(String message, Throwable cause) {
		super (message + " is not a well formatted IP configuration", cause);
		logger.warn("Error BadIpConfigException. " + message + " is not  a well formatted IP configuration");
	}
}
