/*
 * Checked exception for a mail client that has no usable configuration. Every constructor puts its
 * message inside or after "Mail software ... is not configured". It also logs a warning through
 * the class logger when the object is built.
 */
package com.orange.rd.maps.lis.trans.st2.mailer;

import org.apache.log4j.Logger;

public class MailerNotConfiguredException extends Exception 
	{

	private static final long serialVersionUID = 1L;
	
	static Logger logger = Logger.getLogger(MailerNotConfiguredException.class);

	public MailerNotConfiguredException() 
		{
		super("Mail software is not configured");
		logger.warn("Error MailerNotConfiguredException. Mail software is not configured");
		}

	public MailerNotConfiguredException(String message, Throwable cause) 
		{
		super("Mail software is not configured. " + message, cause);
		logger.warn("Error MailerNotConfiguredException. Mail software is not configured. "+message);
		}

	/**
	 * The text is inserted into the sentence, so "Thunderbird" gives "Mail software Thunderbird is
	 * not configured". The two-argument form instead appends it after the full sentence.
	 */
	public MailerNotConfiguredException(String message) 
		{
		super("Mail software "+message+" is not configured");
		logger.warn("Error MailerNotConfiguredException. Mail software is not configured. "+message);
		}

	public MailerNotConfiguredException(Throwable cause) 
		{
		super("Mail software is not configured", cause);
		logger.warn("Error MailerNotConfiguredException. Mail software is not configured");
		}
	
	}
