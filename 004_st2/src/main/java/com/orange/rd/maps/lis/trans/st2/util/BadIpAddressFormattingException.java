/*
 * Checked exception for a malformed IP address. Every constructor logs a warning as the object is
 * built, so each instance is logged even if it is never thrown.
 */
package com.orange.rd.maps.lis.trans.st2.util;

import org.apache.log4j.Logger;

public class BadIpAddressFormattingException extends Exception {
	static Logger logger = Logger.getLogger(BadIpAddressFormattingException.class);

	private static final long serialVersionUID = 1L;

	/**
	 * Appends a fixed suffix to the message, so passing "10.0.0" gives "10.0.0 is not a well
	 * formatted IP address".
	 */
	public BadIpAddressFormattingException(String message) {
		super(message + " is not a well formatted IP address");
		logger.warn("Error BadIpAddressFormattingException. " + message + " is not  a well formatted IP address");
	}

	public BadIpAddressFormattingException(Throwable cause) {
		super(cause);
		logger.warn("Error BadIpAddressFormattingException. Not  a well formatted IP address");
	}

	public BadIpAddressFormattingException(String message, Throwable cause) {
		super(message + " is not a well formatted IP address", cause);
		logger.warn("Error BadIpAddressFormattingException. " + message + " is not  a well formatted IP address");
	}
}
