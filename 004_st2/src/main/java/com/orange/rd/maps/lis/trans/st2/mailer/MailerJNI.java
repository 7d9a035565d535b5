package com.orange.rd.maps.lis.trans.st2.mailer;

import org.apache.log4j.Logger;

/**
 * Cette classe définit les méthodes devant s'interfacer avec les raw library du C++, permettant 
 * d'accéder directement aux informations stockées au sein du registre.
 * Elle est employé à toute les fins utiles par la classe Mailer.
 * 
 * @see Mailer
 * 
 *
 */
public class MailerJNI {
	static Logger logger;
	public static native final boolean getDefaultMailClient(StringBuffer sbMailClient);
	public static native final boolean getOutlookExpressAccountConfig(StringBuffer sbEmail, StringBuffer sbServers);
	public static native final boolean setOutlookExpressAccountConfig(String email, String servers);
	
	/* accessor for C method et catcher of traces*/
	
	 static{
		 // The logger is assigned only after the library loads, so native code must not call Log
		 // before this block completes.
		 System.loadLibrary("MailerAPI");

		 logger = Logger.getLogger(MailerJNI.class);
	    }
	 
	 /**
	  * call by JNI method for logger
	  * @param log
	  * @return
	  */
	 public static boolean Log(String log)
	 {
 		if(logger.isInfoEnabled()) {logger.info(log);}
 		return true;
	 }
}
