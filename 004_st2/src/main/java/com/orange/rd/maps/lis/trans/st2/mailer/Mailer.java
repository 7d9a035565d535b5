package com.orange.rd.maps.lis.trans.st2.mailer;

import com.orange.rd.maps.lis.trans.st2.util.OS_Util;
import com.orange.rd.maps.lis.trans.st2.util.UnsupportedOSException;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

/**
 * La classe Mailer est la classe de base permettant de gérer un client de mail (configuration, détection d'erreurs etc).
 *
 */
public class Mailer {
	static Logger logger = Logger.getLogger(Mailer.class);
	
	/**
	 * Enumération des clients mail potentiellement supportés.
	 * 
	 */
	public enum MailSoftware {
		THUNDERBIRD, WINDOWS_MAIL, WINDOWS_LIVE_MAIL, OUTLOOK_EXPRESS, UNKNOWN_MAILER
	};

	
	/**
	 * Accepts both the display name and the enum constant name, ignoring case. "thunderbird" and
	 * "Mozilla Thunderbird" both give THUNDERBIRD. A null name throws NullPointerException.
	 */
	private static MailSoftware fromString(String MailerName)
		{
		if( (MailerName.equalsIgnoreCase("Windows Live Mail")) || (MailerName.equalsIgnoreCase("WINDOWS_LIVE_MAIL")) ) {return MailSoftware.WINDOWS_LIVE_MAIL;}
		if( (MailerName.equalsIgnoreCase("Outlook Express")) || (MailerName.equalsIgnoreCase("OUTLOOK_EXPRESS")) ) {return MailSoftware.OUTLOOK_EXPRESS;}
		if( (MailerName.equalsIgnoreCase("Mozilla Thunderbird")) || (MailerName.equalsIgnoreCase("THUNDERBIRD")) ) {return MailSoftware.THUNDERBIRD;}
		if( (MailerName.equalsIgnoreCase("Windows Mail")) || (MailerName.equalsIgnoreCase("WINDOWS_MAIL")) ) {return MailSoftware.WINDOWS_MAIL;}
		
		return MailSoftware.UNKNOWN_MAILER;	
		}
	
	/**
	 * Les différents états possibles d'une connexion à un serveur.
	 * 
	 */
	public enum ServerConnectionState {CONNECTION_OK, UNKNOWN_HOST, UNREACHABLE};
	
	/**
	 * 
	 * La fonction renvoie le client mail qui est actuellement la référence "défaut" au sein 
	 * du système d'exploitation utilisé, cad retrouver dans "ma liste des programmes accessibles". 
	 * En cas d'erreur, UNKNOWN_MAILER est renvoyé.
	 * 
	 * @return MailSoftware
	 */
	public static MailSoftware getDefaultMailClient() 
		{
		if(logger.isDebugEnabled()) {logger.debug("getDefaultMailClient IN");}
		
		// This method never throws. Every failure becomes UNKNOWN_MAILER.
		try
			{
			// Only an exception from this call aborts the lookup. Any return value is discarded.
			OS_Util.isSupportedOS();
			StringBuffer sbDefaultMailClient = new StringBuffer();
			
			// The native call writes the client name into the buffer and returns false on failure.
			if( MailerJNI.getDefaultMailClient(sbDefaultMailClient) == false )
				{
				logger.error("Problème lors de la récupération du DefaultMailer. cf traces C++");
				throw new UnsupportedMailerException("Problème lors de la récupération du DefaultMailer");
				}
			
			String defaultMailClient = sbDefaultMailClient.toString();
			
			if(logger.isInfoEnabled()) {logger.info("defaultMailClient : "+ defaultMailClient);}

			MailSoftware enRet = fromString(defaultMailClient);
			
			 
			// An unrecognised client is returned as UNKNOWN_MAILER and only logged, not thrown.
			if ( enRet == MailSoftware.UNKNOWN_MAILER)
			{
				// si supportedOS ne déclenche pas  d'exception, mais que le mailer est inconnu, il faut le renvoyer quand même
				logger.warn("UnsupportedMailerException :'"+defaultMailClient+"' return UNKNOWN_MAILER");
				// on moins on enregistre le problème au sein de nos traces...
			}
			return enRet;
			}
		catch(Exception e)
			{
			logger.warn("Exception caught. return UNKNOWN_MAILER. " +e.getMessage());
			return MailSoftware.UNKNOWN_MAILER;
			}
		}
	
	/**
	 * Cette méthode effectue la récupération de la configuration du Mailer et la renvoie.
	 * En cas d'erreur, une configuration vide est renvoyée.
	 * 
	 * @param MailerName
	 * @return MailConfig "l'email" de l'utilisateur du logiciel mail
	 */
	public static MailConfig getMailClientAccountConfig(String MailerName)
		{
		if(logger.isDebugEnabled()) {logger.debug("getMailClientAccountConfig IN");}
		// A null or empty name uses the system default client. Any failure yields an empty
		// MailConfig rather than an exception.
		try {
			MailerConfigManagement mailerCfgMgt = instanciateMailerConfigManagement(MailerName);
			return mailerCfgMgt.getMailConfig();
		} catch (Exception e) {
			logger.warn("Exception caught. return Empty Mail Config. " +e.getMessage());
			return new MailConfig();
		}
	}

	/**
	 * Récupère l'état de l'authentification SMTP du Mailer.
	 * En cas d'erreur, 0 est renvoyé.
	 * 
	 * @param MailerName
	 * @return mailstatesmtpauth
	 */
	public static int getMailClientStateSmtpAuthent(String MailerName)
		{
		if(logger.isDebugEnabled()) {logger.debug("getMailClientStateSmtpAuthent IN");}

		try {
			MailerConfigManagement mailerCfgMgt = instanciateMailerConfigManagement(MailerName);
			return mailerCfgMgt.getMailStateSmtpAuthent(); 
		} catch (Exception e) {
			logger.warn("Exception caught. return Empty State SMTP Authentication. " +e.getMessage());
			// Because 0 is returned on any failure, callers cannot tell it apart from a stored
			// state of 0.
			return 0;
		}
	}

	/**
	 * Mise à jour de l'état de l'authentification SMTP d'un Mailer.
	 * En cas d'erreur, false est renvoyé.
	 * 
	 * @param MailerName
	 * @param state
	 * @return mailstatesmtpauth
	 */
	public static boolean setMailClientStateSmtpAuthent(String MailerName, int state)
		{
			if(logger.isDebugEnabled()) {logger.debug("setMailClientStateSmtpAuthent IN");}

			try {
				MailerConfigManagement mailerCfgMgt = instanciateMailerConfigManagement(MailerName);
				return mailerCfgMgt.setMailStateSmtpAuthent(state);
			} catch (Exception e) {
				logger.warn("Exception caught. Error Set State SMTP Authentication. " +e.getMessage());
				return false;
			}
	}
	
	/**
	 * Cette méthode effectue la récupération de la configuration du Mailer et la recopie dans mc.
	 * 
	 * @param String MailerName
	 * @param MailConfig mc "l'email" de l'utilisateur du logiciel mail
	 * @return true si la récupération a réussi, false sinon
	 */
	public static boolean getMailClientAccountConfig(String MailerName, MailConfig mc)
		{
		if(logger.isDebugEnabled()) {logger.debug("getMailClientAccountConfig IN");}
		try {
			MailerConfigManagement mailerCfgMgt = instanciateMailerConfigManagement(MailerName);
			// mc is modified only when retrieval succeeds. A null mc ends in the catch and returns
			// false.
			mc.recopie(mailerCfgMgt.getMailConfig());
			return true;
		} catch (Exception e) {
			logger.warn("Exception caught. return Empty Mail Config. " +e.getMessage());
			return false;
		}
	}

	/**
	 * Utility function for mailer services instanciation
	 * 
	 * @param MailerName
	 * @return MailerConfigManagement, null if unknown mail software
	 * @throws UnsupportedMailerException
	 * @throws UnsupportedOSException
	 */
	private static MailerConfigManagement instanciateMailerConfigManagement(String MailerName) throws UnsupportedMailerException, UnsupportedOSException 
	{
		if(logger.isDebugEnabled()) {logger.debug("instanciateMailerConfigManagement IN");}

		// A null or empty name triggers the native default-client lookup. Otherwise the name is
		// mapped directly without consulting the system.
		MailSoftware defaultMailer = MailSoftware.UNKNOWN_MAILER;
		//Let's discover the Mailer 
		if ( MailerName == null || MailerName.isEmpty() )
		{
			defaultMailer = getDefaultMailClient();
		} 
		else 
		{
			defaultMailer = fromString(MailerName);
		}

		MailerConfigManagement mailerCfgMgt = null;


		//select which MailerConfigManagement to use
		if ( defaultMailer.equals(MailSoftware.WINDOWS_LIVE_MAIL))
			mailerCfgMgt = new WindowsLiveMailConfigMgt();

		if ( defaultMailer.equals(MailSoftware.THUNDERBIRD))
			mailerCfgMgt = new ThunderbirdConfigMgt();

		if ( defaultMailer.equals(MailSoftware.OUTLOOK_EXPRESS))
			mailerCfgMgt = new OutlookExpressConfigMgt();

		if ( defaultMailer.equals(MailSoftware.WINDOWS_MAIL))
			mailerCfgMgt = new WindowsMailConfigMgt();
		
		
		if(logger.isDebugEnabled()) {logger.debug("instanciateMailerConfigManagement OUT");}
		return mailerCfgMgt;
	}
	
    /**
	 * Met à jour la configuration du Mailer à partir d'un email et d'une liste d'URI de serveurs.
	 * En cas d'erreur, false est renvoyé.
	 * 
	 * @param MailerName
	 * @param email "l'email" de l'utilisateur du logiciel mail
	 * @param serversURI liste des URI des serveurs de niveau POP, SMTP, IMAP.
	 * @return true si la mise à jour a réussi
	 */
	public static boolean doSetMailClientAccountConfig(
			String MailerName, 
			String email, 
			String[] serversURI) {
		if(logger.isDebugEnabled()) {logger.debug("doSetMailClientAccountConfig IN");}
		try {
			MailServerConfig[] mailServerList = new MailServerConfig[serversURI.length];
			for (int i = 0; i < serversURI.length; i++) {
				URI curURI = new URI(serversURI[i]);
				mailServerList[i] = new MailServerConfig(curURI.getHost(), curURI.getPort(), MailServerConfig.mailServerFromString(curURI.getScheme()));
			} 
			// Every URI is converted before anything is written, so one bad entry makes the whole
			// update return false with nothing applied.
			MailConfig newMailConfig = new MailConfig(email, mailServerList); 
			return setMailClientAccountConfig(MailerName, newMailConfig);
		} catch (Exception e) {
			logger.warn("Exception caught. return Empty Mail Config. " +e.getMessage());
			return false;		}
	}
	
	/*Mise à jour de la configuration*/
	/**
	 * Met à jour la configuration du Mailer.
	 * 
	 * @param MailerName
	 * @param MailConfig "l'email" de l'utilisateur du logiciel mail
	 * @return true si la mise à jour a réussi
	 * @throws MailerNotConfiguredException if no profile found
	 * @throws UnsupportedMailerException if unknow supported Mailer
	 * @throws UnsupportedOSException if not supported OS
	 */
	public static boolean setMailClientAccountConfig(String MailerName, MailConfig newMailConfig) throws UnsupportedMailerException, UnsupportedOSException, MailerNotConfiguredException
		{
		
			// Unlike the other entry points, this method propagates its exceptions instead of
			// returning a default. The null check runs before any mailer is resolved.
			if( newMailConfig == null)
				{throw new IllegalArgumentException ("MailConfig newMailConfig can not be null for SET method");}
			
			if(logger.isDebugEnabled()) {logger.debug("setMailClientAccountConfig IN, MailConfig:"+newMailConfig.toString());}
		
			MailerConfigManagement mailerCfgMgt = instanciateMailerConfigManagement(MailerName);
			if (mailerCfgMgt == null)
				{throw new UnsupportedMailerException(MailerName);}
			return mailerCfgMgt.setMailConfig(newMailConfig);
		}

	/*Tests du serveur voulu*/
	
	/**
	 * Ordonne le test d'un serveur SMTP relativement à sa disponibilité. Le serveur est identifié au travers de son nom et de son port.
	 * Seule l'ouverture d'une socket est testée.
	 * 
	 * @param serverName
	 * @param serverPort
	 * @return
	 */
	public static ServerConnectionState checkSMTP(String serverName, int serverPort) 
	{
		try {
			// Construction errors, such as a name over 256 characters, are reported as UNREACHABLE
			// rather than thrown.
			return checkSMTP( new MailServerConfig(serverName, serverPort, MailServerConfig.MailServer.SMTP) );
		} catch (Exception e) {
			logger.warn("Exception caught. return Empty Mail Config. " +e.getMessage());
			return ServerConnectionState.UNREACHABLE;
		}
	}
	
	/**
	 * Ordonne le test d'un serveur SMTP relativement à sa disponibilité. Le serveur est identifié au travers de sa configuration.
	 * Seule l'ouverture d'une socket est testée.
	 * 
	 * @param smtpMailServer
	 * @return
	 * @throws IllegalArgumentException si la configuration n'est pas typée SMTP
	 */
	public static ServerConnectionState checkSMTP(MailServerConfig smtpMailServer)
	{
		if(logger.isDebugEnabled()) {logger.debug("checkSMTP IN, smtpMailServer:"+smtpMailServer.toString());}
		// A configuration of another protocol type is rejected with an exception. A null
		// configuration throws NullPointerException.
		if ( smtpMailServer.getMailServer().equals(MailServerConfig.MailServer.SMTP) ) {
			return checkMailServer( smtpMailServer.getServerName(), smtpMailServer.getServerPort() );
		}
		else {
			logger.warn("checkSMTP le paramètre n'est pas typé SMTP, donc il n'est pas testé. smtpMailServer : "+smtpMailServer.toString());
			throw new IllegalArgumentException ("checkSMTP le paramètre n'est pas typé SMTP(cf smtpMailServer.getMailServer()), donc MailServerConfig n'est pas testé.");
		}
		
	}
	
	/**
	 * Ordonne le test d'un serveur POP relativement à sa disponibilité. Le serveur est identifié au travers de son nom et de son port.
	 * Seule l'ouverture d'une socket est testée.
	 * 
	 * @param serverName
	 * @param serverPort
	 * @return
	 */
	public static ServerConnectionState checkPOP(String serverName, int serverPort) {
		try {
			return checkPOP( new MailServerConfig(serverName, serverPort, MailServerConfig.MailServer.POP) );
		} catch (Exception e) {
			logger.warn("Exception caught. return Empty Mail Config. " +e.getMessage());
			return ServerConnectionState.UNREACHABLE;		}
	}
	
	/**
	 * Ordonne le test d'un serveur POP relativement à sa disponibilité. Le serveur est identifié au travers de sa configuration.
	 * Seule l'ouverture d'une socket est testée.
	 * 
	 * @param popMailServer
	 * @return
	 * @throws IllegalArgumentException si la configuration n'est pas typée POP
	 */
	public static ServerConnectionState checkPOP(MailServerConfig popMailServer) {
		if(logger.isDebugEnabled()) {logger.debug("checkPOP IN, popMailServer:"+popMailServer.toString());}
		
		// Same rule as checkSMTP: only a POP-typed configuration is tested.
		if ( popMailServer.getMailServer().equals(MailServerConfig.MailServer.POP) ) {
			return checkMailServer( popMailServer.getServerName(), popMailServer.getServerPort() );
		}
		else {
			logger.warn("checkPOP le paramètre n'est pas typé POP, donc il n'est pas testé. popMailServer : "+popMailServer.toString());
			throw new IllegalArgumentException ("checkPOP le paramètre n'est pas typé POP (cf popMailServer.getMailServer()), donc MailServerConfig n'est pas testé.");
		}
	}
	
	/**
	 * Ordonne le test d'un serveur IMAP relativement à sa disponibilité. Le serveur est identifié au travers de son nom et de son port.
	 * Seule l'ouverture d'une socket est testée.
	 * 
	 * @param serverName
	 * @param serverPort
	 * @return
	 */
	public static ServerConnectionState checkIMAP(String serverName, int serverPort) {
		try {
			return checkIMAP( new MailServerConfig(serverName, serverPort, MailServerConfig.MailServer.IMAP) );
		} catch (Exception e) {
			logger.warn("Exception caught. return Empty Mail Config. " +e.getMessage());
			return ServerConnectionState.UNREACHABLE;		}
	}
	
	/**
	 * Ordonne le test d'un serveur IMAP relativement à sa disponibilité. Le serveur est identifié au travers de sa configuration.
	 * Seule l'ouverture d'une socket est testée.
	 * 
	 * @param imapMailServer
	 * @return
	 * @throws IllegalArgumentException si la configuration n'est pas typée IMAP
	 */
	public static ServerConnectionState checkIMAP(MailServerConfig imapMailServer) {
		if(logger.isDebugEnabled()) {logger.debug("checkIMAP IN, imapMailServer:"+imapMailServer);}
		
		// Same rule as checkSMTP: only an IMAP-typed configuration is tested.
		if ( imapMailServer.getMailServer().equals(MailServerConfig.MailServer.IMAP) ) {
			return checkMailServer( imapMailServer.getServerName(), imapMailServer.getServerPort() );
		}
		else {
			logger.warn("checkIMAP le paramètre n'est pas typé IMAP, donc il n'est pas testé. imapMailServer : "+imapMailServer.toString());
			throw new IllegalArgumentException ("checkIMAP le paramètre n'est pas typé IMAP(cf imapMailServer.getMailServer()), donc MailServerConfig n'est pas testé.");
		}
	}
	
	/** 
	 * fonction générique utilisée par les 3 protocoles de serveurs (SMTP, IMAP et POP).
	 * 
	 * @param serverNameOrIP
	 * @param serverPort
	 * @return
	 */
	private static ServerConnectionState checkMailServer(String serverNameOrIP, int serverPort)
	{
		if(logger.isDebugEnabled()) {logger.debug("checkMailServer for  serverNameOrIP "+serverNameOrIP+ " and port "+serverPort); }
		
		ServerConnectionState connectionState=testSocketOpen(serverNameOrIP, serverPort);

		if(logger.isInfoEnabled()) {logger.info("checkMailServer for  serverNameOrIP "+serverNameOrIP+ " and port "+serverPort+ " returned state "+connectionState); }
		
		return connectionState;
	}
	
	
	/**
	 * Generic mail server test function. It tries to open a socket
	 * 
	 * @param serverNameOrIP
	 * @param serverPort
	 * @return ServerConnectionState
	 */
	private static ServerConnectionState testSocketOpen(String serverNameOrIP, int serverPort) 
	{
		if(logger.isDebugEnabled()) {logger.debug("testSocketOpen : serverNameOrIP "+serverNameOrIP+", serverPort "+serverPort); }
		try
			{
			// test socket on serverNameOrIP, serverPort
			@SuppressWarnings("resource")
			Socket clientSocket= new Socket(serverNameOrIP, serverPort);
			
			if(logger.isDebugEnabled()) {logger.debug("testSocketOpen : Socket instanciated"); }
			boolean isConnected = clientSocket.isConnected() ;
			if(logger.isDebugEnabled()) {logger.debug("testSocketOpen : Socket isConnected : "+isConnected); }
			// The socket is used only as a probe and is closed at once. No protocol exchange takes
			// place.
			clientSocket.close();
			
			if (isConnected)
				return ServerConnectionState.CONNECTION_OK;
			else
				return ServerConnectionState.UNREACHABLE;

			}
		catch(UnknownHostException e)
			{	
			logger.error("testSocketOpen : Unknown Hostname "+serverNameOrIP+". error :"+ e.getMessage());
			return ServerConnectionState.UNKNOWN_HOST;
			}
		catch(IOException e)
			{
			logger.error("testSocketOpen : IO error occured while contacting "+serverNameOrIP+". error :"+ e.getMessage());
			return ServerConnectionState.UNREACHABLE;
			}
		catch(Exception e)
		{
		logger.error("testSocketOpen : Unexpected error occured while contacting "+serverNameOrIP+". error :"+ e.getMessage());
		return ServerConnectionState.UNREACHABLE;
		}
	}
}
