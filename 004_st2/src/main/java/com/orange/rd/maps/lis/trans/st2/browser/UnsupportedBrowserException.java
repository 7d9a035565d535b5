/*
 * Checked exception reporting that a browser is not supported. Each constructor builds its message
 * from the browser name when one is given. It logs a warning through the shared log4j logger as
 * soon as the object is created, even if it is never thrown.
 */
package com.orange.rd.maps.lis.trans.st2.browser;

import org.apache.log4j.Logger;

public class UnsupportedBrowserException extends Exception 
	{	
	static Logger logger = Logger.getLogger(UnsupportedBrowserException.class);
	
	private static final long serialVersionUID = 1L;

	public UnsupportedBrowserException(String browserName) 
		{
		super(browserName+" is not a supported internet browser");
		logger.warn("Error UnsupportedBrowserException. "+browserName+" is not a supported internet browser");
		}

	/**
	 * Without a name, the message comes from the cause alone.
	 */
	public UnsupportedBrowserException(Throwable cause) 
		{
		super(cause);
		logger.warn("Error UnsupportedBrowserException. Not a supported internet browser");
		}

	public UnsupportedBrowserException(String browserName, Throwable cause) 
		{
		super(browserName+" is not a supported internet Browser", cause);
		logger.warn("Error UnsupportedBrowserException. "+browserName+" is not a supported internet browser");
		}
	}
