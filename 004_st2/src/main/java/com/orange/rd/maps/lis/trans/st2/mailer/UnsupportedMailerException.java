/*
 * Checked exception for a mail program that is not supported; each constructor logs a warning
 * while the exception is built, and the forms that take a String append " is not a supported mail
 * software" to it.
 */
package com.orange.rd.maps.lis.trans.st2.mailer;

import org.apache.log4j.Logger;

public class UnsupportedMailerException extends Exception 
{
    static Logger logger = Logger.getLogger(UnsupportedMailerException.class);
	
	private static final long serialVersionUID = 1L;

	public UnsupportedMailerException(String message)
	{
		super(message+" is not a supported mail software");
		logger.warn("Error UnsupportedMailerException. "+message+" is not a supported mail software");
	}

	/**
	 * With no message given, Throwable uses cause.toString() as the message when cause is not
	 * null.
	 */
	public UnsupportedMailerException(Throwable cause) 
	{
		super(cause);
		logger.warn("Error UnsupportedMailerException. Not a supported mail software");
	}
	public UnsupportedMailerException(String message, Throwable cause) 
	{
		super(message+" is not a supported mail software", cause);
		logger.warn("Error UnsupportedMailerException. "+message+" is not a supported mail software");
	}

}
