/*
 * Checked exception for an operating system outside the supported set. The constructors that take
 * a message or a cause log a warning, and the message constructors append a fixed suffix to the
 * message.
 */
package com.orange.rd.maps.lis.trans.st2.util;

import org.apache.log4j.Logger;

public class UnsupportedOSException extends Exception {
	static Logger logger = Logger.getLogger(UnsupportedOSException.class);

	private static final long serialVersionUID = 1L;

	/**
	 * Sets no message and logs nothing.
	 */
	public UnsupportedOSException() {
	};

	public UnsupportedOSException(String message) {
		super(message + " is not a supported Operating System");
		logger.warn(message + " is not a supported Operating System");
	}

	public UnsupportedOSException(Throwable cause) {
		super(cause);
		logger.warn(" Not a supported Operating System");
	}

	public UnsupportedOSException(String message, Throwable cause) {
		super(message + " is not a supported Operating System", cause);
		logger.warn(message + " is not a supported Operating System");
	}
}
