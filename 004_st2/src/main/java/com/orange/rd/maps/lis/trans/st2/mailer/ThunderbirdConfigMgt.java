/*
 * Reads and updates the default Thunderbird account in its prefs.js file, held in a
 * MozillaConfigFile that all instances share through a static field. getMailConfig opens that file
 * once, then retrieveDefaultConfig follows keys from the default account to its identity and
 * incoming server, and from the identity to its SMTP server, storing the email and server list in
 * instance fields that getMailConfig wraps into a MailConfig. setMailConfig calls getMailConfig
 * first, which loads the file and gives the current state to compare, then rewrites entries and
 * commits. SMTP authentication is not read or written here: its two methods return fixed values.
 */
package com.orange.rd.maps.lis.trans.st2.mailer;

import com.orange.rd.maps.lis.trans.st2.mailer.MailServerConfig.MailServer;
import com.orange.rd.maps.lis.trans.st2.util.MozillaConfigFile;
import com.orange.rd.maps.lis.trans.st2.util.MozillaFileLocation;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ThunderbirdConfigMgt implements MailerConfigManagement 
{
    static Logger logger = Logger.getLogger(ThunderbirdConfigMgt.class);

        /**
         * The value under this key is the account name; the other keys are built as prefix + id +
         * suffix from it or from ids read through it, e.g. account "a1" gives
         * "mail.account.a1.identities" and "mail.account.a1.server".
         */
        private static final String DEFAULT_ACCOUNT_TAG = "mail.accountmanager.defaultaccount";
        /* --- Récupération de l'identité du compte par défaut de Thunderbird --- */
        private static final String IDENTITY_PREFIX_TAG = "mail.account.";
        private static final String IDENTITY_SUFFIX_TAG = ".identities";
        /* --- Récupération de l'id du server du compte par défaut de Thunderbird --- */
        private static final String SERVER_ID_PREFIX_TAG = "mail.account.";
        private static final String SERVER_ID_SUFFIX_TAG = ".server";
        /* --- Récupération de l'adresse email de la configuration --- */  
        private static final String EMAIL_PREFIX_TAG = "mail.identity.";
        private static final String EMAIL_SUFFIX_TAG = ".useremail";
        /* --- Récupération du type de server POP, IMAP ou Aucun  --- */
        private static final String SERVER_TYPE_PREFIX_TAG = "mail.server.";
        private static final String SERVER_TYPE_SUFFIX_TAG = ".type";
        /**
         * When reading, only "pop3" selects POP; any other type value, "none" and "imap" included,
         * is read as IMAP.
         */
        private static final String SERVER_TYPE_POP = "pop3";
        private static final String SERVER_TYPE_NONE = "none";
        private static final String SERVER_TYPE_IMAP = "imap";
        /* --- Récupération du nom du server POP ou IMAP --- */
        private static final String POP_IMAP_ADDRESS_PREFIX_TAG = "mail.server.";
        private static final String POP_IMAP_ADDRESS_SUFFIX_TAG = ".hostname";
        /* --- Récupération du port POP ou IMAP --- */
        private static final String POP_IMAP_PORT_PREFIX_TAG = "mail.server.";
        private static final String POP_IMAP_PORT_SUFFIX_TAG = ".port";
        /* --- Récupération de l'id du server SMTP --- */
        private static final String SMTP_ID_PREFIX_TAG = "mail.identity.";
        private static final String SMTP_ID_SUFFIX_TAG = ".smtpServer";
        /* --- Récupération de l'adresse SMTP  --- */
        private static final String SMTP_ADDRESS_PREFIX_TAG = "mail.smtpserver.";
        private static final String SMTP_ADDRESS_SUFFIX_TAG = ".hostname";
        /* --- Récupération du port SMTP  --- */
        private static final String SMTP_PORT_PREFIX_TAG = "mail.smtpserver.";
        private static final String SMTP_PORT_SUFFIX_TAG = ".port";


        private String email;           // Compte utilisé pour la configuration
        /**
         * Set by retrieveDefaultConfig with at most one POP or IMAP entry followed by at most one
         * SMTP entry.
         */
        private MailServerConfig[] mailServerList;

        /**
         * Static, so the file parsed on first use is reused by every instance until a failed
         * commit resets it to null.
         */
        private static MozillaConfigFile configFileDefaultAccount = null;

    public MailConfig getMailConfig() throws MailerNotConfiguredException 
    {
        try 
        {
            // Created only when absent; later calls reuse the in-memory copy and do not read the
            // file again.
            if (configFileDefaultAccount==null)
                configFileDefaultAccount =  new MozillaConfigFile(this.getConfigFilePath());
            if(logger.isInfoEnabled()) //To see if the file looked up is correct and we have the right rights to reach it
                logger.info("getMailConfig filePath : "+configFileDefaultAccount.getConfigFilePath());
            // Fills the email and mailServerList fields used just below; any exception it lets
            // through becomes a MailerNotConfiguredException.
            this.retrieveDefaultConfig();
        }
        catch (Exception e) 
        {
            logger.error("Mailer Thunderbird. Unable to read file content. Error :"+e.getMessage());
            if (configFileDefaultAccount != null) 
                logger.error("File path : "+configFileDefaultAccount.getConfigFilePath());
            throw new MailerNotConfiguredException("Mailer Thunderbird. Unable to read or parse file content; Error :"+e.getMessage());
        }
        MailConfig config = new MailConfig(email, mailServerList);
        if(logger.isInfoEnabled())  logger.info("getMailConfig OUT OK");    
        return config;
    }

    /**
     * The incoming and SMTP parts are guarded separately, so a failure while reading one still
     * lets the other be added, and the result holds only the servers that could be built.
     */
    private void retrieveDefaultConfig()
    {
        String accountName         = configFileDefaultAccount.getEntry(DEFAULT_ACCOUNT_TAG);
        String identity            = configFileDefaultAccount.getEntry(IDENTITY_PREFIX_TAG+accountName+IDENTITY_SUFFIX_TAG);
        String accountServerId     = configFileDefaultAccount.getEntry(SERVER_ID_PREFIX_TAG+accountName+SERVER_ID_SUFFIX_TAG);
        if(logger.isDebugEnabled())   logger.debug("Thunderbird : retrieveDefaultConfig  accountName:"+accountName+", identity:"+identity+", accountServerId:"+accountServerId);

        //GET Email from default configuration
        email = configFileDefaultAccount.getEntry(EMAIL_PREFIX_TAG+identity+EMAIL_SUFFIX_TAG);
        if(logger.isInfoEnabled())    logger.info("Thunderbird : retrieveDefaultConfig  email retrieved :"+email);
        //GET POP or IMAP 
        ArrayList<MailServerConfig> mailServerConfigList = new ArrayList<MailServerConfig>();
        MailServerConfig mailServer = null;    
        String serverName = null;
        boolean isPop = true;
        int port;
        try
        {
            // If reading or comparing the type throws, the last catch below logs it and no POP or
            // IMAP server is added.
            isPop = configFileDefaultAccount.getEntry(SERVER_TYPE_PREFIX_TAG+accountServerId+SERVER_TYPE_SUFFIX_TAG).equals(SERVER_TYPE_POP);
            if(logger.isDebugEnabled())   logger.debug("Thunderbird : isPOP:"+isPop);
            try
            {
                // A missing or non-numeric port falls back to the protocol default: a "pop3"
                // server gets 110, any other type 143.
                port = Integer.parseInt(configFileDefaultAccount.getEntry(POP_IMAP_PORT_PREFIX_TAG+accountServerId+POP_IMAP_PORT_SUFFIX_TAG));
                if(logger.isDebugEnabled())   logger.debug("Thunderbird POP or IMAP: port:"+port);
            }
            catch(Exception nbe)
            {//NumberFormatException
                logger.warn("No POP or IMAP  port found for Thunderbird, use default port");
                if(isPop)
                    port=110;
                else
                    port=143;
            }        

            serverName = configFileDefaultAccount.getEntry(POP_IMAP_ADDRESS_PREFIX_TAG+accountServerId+POP_IMAP_ADDRESS_SUFFIX_TAG);

            // A missing hostname adds no incoming server, but the SMTP part below still runs.
            if(serverName == null)
            {
                logger.warn("Thunderbird retrieveDefaultConfig: Unable to build POP or IMAP  Server Configuration. No server name found");
            }
            else
            {
                MailServer ms = MailServerConfig.MailServer.POP; 
                if(!isPop)
                    ms = MailServerConfig.MailServer.IMAP;
                mailServer = new MailServerConfig(serverName, port, ms);
                mailServerConfigList.add(mailServer);
                if(logger.isInfoEnabled())    logger.info("Thunderbird retrieveDefaultConfig POP or IMAP server configuration retrieved :"+mailServer.toString());
            }
        }
        catch(IllegalArgumentException e)
        {
            logger.warn("Thunderbird retrieveDefaultConfig: Unable to build POP or IMAP  Server Configuration. No configuration POP or IMAP  added to MailConfig. Error was :"+e.getMessage());
        }
        catch(Exception e)
        {
            logger.warn("Thunderbird retrieveDefaultConfig:Unable to get some paarameter for POP or IMAP. No configuration POP or IMAP  added to MailConfig. Error was :"+e.getMessage());
        }
        //GET SMTP
        try
        {    
            // The SMTP server id is read from the identity, not from the account.
            String smtpID = configFileDefaultAccount.getEntry(SMTP_ID_PREFIX_TAG+identity+SMTP_ID_SUFFIX_TAG);
            try
            {
                // On a parse failure the default 25 is used instead.
                port = Integer.parseInt(configFileDefaultAccount.getEntry(SMTP_PORT_PREFIX_TAG+smtpID+SMTP_PORT_SUFFIX_TAG));
            }
            catch(Exception nbe)
            {//NumberFormatException
                logger.warn("No SMTP port found for Thunderbird, use default SMTP port");
                port=25;
            }        

            serverName = configFileDefaultAccount.getEntry(SMTP_ADDRESS_PREFIX_TAG+smtpID+SMTP_ADDRESS_SUFFIX_TAG);

            if(serverName == null)
            {   
                logger.warn("Thunderbird retrieveDefaultConfig: Unable to build SMTP  Server Configuration. No server name found");
            }
            else
            {
                mailServer = new MailServerConfig(serverName, port, MailServer.SMTP);
                mailServerConfigList.add(mailServer);
                if(logger.isInfoEnabled())    logger.info("Thunderbird retrieveDefaultConfig SMTP server configuration retrieved :"+mailServer.toString());
            }
        }   
        catch(IllegalArgumentException e)
        {
            // Only IllegalArgumentException is caught here; other exceptions leave this method and
            // reach the catch in getMailConfig.
            logger.warn("Thunderbird retrieveDefaultConfig: Unable to build SMTP Server Configuration. No configuration SMTP added to MailConfig. Error was :"+e.getMessage());
        }

        // Sized to the list, so the array holds zero, one or two servers.
        mailServerList = new MailServerConfig[mailServerConfigList.size()];
        mailServerConfigList.toArray(mailServerList);
        if(logger.isInfoEnabled())    logger.info("Thunderbird retrieveDefaultConfig OUT. mailServerList size : "+mailServerConfigList.size());
    }

    public boolean setMailConfig(MailConfig newMailConfig) throws MailerNotConfiguredException     
    {
        if(logger.isDebugEnabled())   logger.debug("Thunderbird : setMailConfig  newMailConfig"+newMailConfig.toString());
        // Called first because it loads the shared file when needed and gives the current state;
        // when it equals the new config nothing is written and true is returned.
        MailConfig currentMailConfig = getMailConfig();
        if(!currentMailConfig.equals(newMailConfig))
        {                
            // The ids are looked up again from the file, as retrieveDefaultConfig keeps them in
            // local variables only.
            String accountName                  = configFileDefaultAccount.getEntry(DEFAULT_ACCOUNT_TAG);
            String identity                 = configFileDefaultAccount.getEntry(IDENTITY_PREFIX_TAG+accountName+IDENTITY_SUFFIX_TAG);
            String accountServerId      = configFileDefaultAccount.getEntry(SERVER_ID_PREFIX_TAG+accountName+SERVER_ID_SUFFIX_TAG);
            String smtpID                       = configFileDefaultAccount.getEntry(SMTP_ID_PREFIX_TAG+identity+SMTP_ID_SUFFIX_TAG);

            if(logger.isDebugEnabled())   logger.debug("Thunderbird : setMailConfig  accountName:"+accountName+", identity:"+identity+", accountServerId:"+accountServerId+
                            ", smtpID:"+smtpID);

            //SET NEW EMAIL
            if(!currentMailConfig.getEmail().equals(newMailConfig.getEmail()))
            {
                // The email is written only when it differs from the current one.
                configFileDefaultAccount.addEntry(EMAIL_PREFIX_TAG+identity+EMAIL_SUFFIX_TAG, newMailConfig.getEmail());
                if(logger.isDebugEnabled())   logger.debug("Thunderbird : setMailConfig  New email set");
            }   
            //DELETE old server config
            configFileDefaultAccount.addEntry(SERVER_TYPE_PREFIX_TAG+accountServerId+SERVER_TYPE_SUFFIX_TAG,   SERVER_TYPE_NONE);
            configFileDefaultAccount.deleteEntry(POP_IMAP_PORT_PREFIX_TAG+accountServerId+POP_IMAP_PORT_SUFFIX_TAG);
            configFileDefaultAccount.deleteEntry(POP_IMAP_ADDRESS_PREFIX_TAG+accountServerId+POP_IMAP_ADDRESS_SUFFIX_TAG);
            if(logger.isDebugEnabled())   logger.debug("Thunderbird : setMailConfig  removed old server configuration");
            //SET new server config
            for(MailServerConfig server : newMailConfig.getMailServerList())
            {
                if (server.getMailServer().equals(MailServerConfig.MailServer.SMTP))
                {
                    configFileDefaultAccount.addEntry(SMTP_PORT_PREFIX_TAG+smtpID+SMTP_PORT_SUFFIX_TAG, server.getServerPort());
                    configFileDefaultAccount.addEntry(SMTP_ADDRESS_PREFIX_TAG+smtpID+SMTP_ADDRESS_SUFFIX_TAG, server.getServerName());
                }    
                else
                {
                    configFileDefaultAccount.addEntry(POP_IMAP_PORT_PREFIX_TAG+accountServerId+POP_IMAP_PORT_SUFFIX_TAG, server.getServerPort());
                    configFileDefaultAccount.addEntry(POP_IMAP_ADDRESS_PREFIX_TAG+accountServerId+POP_IMAP_ADDRESS_SUFFIX_TAG, server.getServerName());
                    // The type is written only for POP or IMAP; any other non-SMTP kind keeps the
                    // "none" set above.
                    if(server.getMailServer().equals(MailServerConfig.MailServer.POP))
                        configFileDefaultAccount.addEntry(SERVER_TYPE_PREFIX_TAG+accountServerId+SERVER_TYPE_SUFFIX_TAG, SERVER_TYPE_POP);

                    if(server.getMailServer().equals(MailServerConfig.MailServer.IMAP))
                        configFileDefaultAccount.addEntry(SERVER_TYPE_PREFIX_TAG+accountServerId+SERVER_TYPE_SUFFIX_TAG, SERVER_TYPE_IMAP);
                }
            }
            if(logger.isDebugEnabled())   logger.debug("Thunderbird : setMailConfig  New server config set");

            try
            {
                // A write failure is logged, the shared copy is dropped so it is read again, and false is returned.
                configFileDefaultAccount.commit();
            }
            catch(Exception e)
            {
                logger.error("Unable to write thunderbird config file : "+e.getMessage());
                configFileDefaultAccount = null;
                return false;
            }
        }    
        // Returns true on every path that neither throws from getMailConfig nor fails to write.
        return true;
    }


    /**
     * Builds the path as the Thunderbird default account directory followed by "\prefs.js"; any
     * failure, including in the directory lookup, becomes a MailerNotConfiguredException.
     */
    protected String getConfigFilePath() throws MailerNotConfiguredException
    {
        try 
        {
            String sAccountConfigFilePath = MozillaFileLocation.getDefaultAccountConfigDirPath("Thunderbird") + "\\" + "prefs.js";
            if(logger.isInfoEnabled())  logger.info("Default account file path value is "+sAccountConfigFilePath);    
            return sAccountConfigFilePath;
        } 
        catch (Exception e) 
        {
            logger.error("Problème lors de la récupération du chemin du fichier de configuration des comptes Thunderbird dans le fichier des comptes. Erreur : "+e.getMessage());
            throw new MailerNotConfiguredException("Mailer Thunderbird. Fichier de configuration Thunderbird non trouvé !");
        }
    } 

    /**
     * Returns 0 without reading any configuration.
     */
    public int getMailStateSmtpAuthent() throws MailerNotConfiguredException 
    {
        return 0;
    }
    
    /**
     * Ignores state, writes nothing and returns false.
     */
    public boolean setMailStateSmtpAuthent(int state) throws MailerNotConfiguredException 
    {
        return false;
    }

}
