/*
 * Reads and writes the default Outlook Express mail account through native calls, and reads or
 * sets its SMTP authentication flag in the Windows registry. getMailConfig has MailerJNI fill two
 * buffers, splits the server text on semicolons and parses each piece as a URI whose scheme picks
 * the protocol. setMailConfig builds the same semicolon-separated form back from a MailConfig.
 * Both registry methods first read the default account name, then address a value under that
 * account's own key, so an empty name stops them before any account key is touched.
 */
package com.orange.rd.maps.lis.trans.st2.mailer;

import com.orange.rd.maps.lis.trans.st2.mailer.MailServerConfig.MailServer;
import com.orange.rd.maps.lis.trans.st2.util.OS_Util;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class OutlookExpressConfigMgt implements MailerConfigManagement 
{
    static Logger logger = Logger.getLogger(OutlookExpressConfigMgt.class);

    
    /**
     * Get the default mail account configuration for Outlook Express.
     */
    public MailConfig getMailConfig() throws MailerNotConfiguredException 
    {
        // Both buffers are filled by the native call; sbServers receives server URIs joined by
        // ';'.
        StringBuffer sbEmail = new StringBuffer();
        StringBuffer sbServers = new StringBuffer();
        if (MailerJNI.getOutlookExpressAccountConfig(sbEmail, sbServers)) 
        {
            ArrayList<MailServerConfig> serverList = new ArrayList<MailServerConfig>();
            String[] tabServer = sbServers.toString().split("[;]");
            for (int i = 0; i < tabServer.length; i++) 
            {
                try 
                {
                    URI uri = new URI(tabServer[i]);
                    // A piece with no scheme cannot be given a protocol, so it is logged and left
                    // out of the list.
                    if (uri.getScheme() == null)
                    {
                        logger.warn("Outlook express URI Server without scheme : "+tabServer[i]);
                        continue;
                    }
                    MailServer prcl;
                    if (uri.getScheme().equalsIgnoreCase("SMTP")) 
                    {
                        prcl = MailServer.SMTP;
                    } 
                    else if (uri.getScheme().equalsIgnoreCase("POP3")) 
                    {
                        prcl = MailServer.POP;
                    } 
                    else 
                    {
                        // Any scheme other than SMTP or POP3, compared without case, is taken as
                        // IMAP.
                        prcl = MailServer.IMAP;
                    }
                    // URI.getPort returns -1 when the piece carries no port, and that value is
                    // passed on unchanged.
                    serverList.add(new MailServerConfig(uri.getHost(), uri.getPort(), prcl));
                } 
                catch (URISyntaxException e) 
                {
                    // Only the malformed piece is skipped; the loop goes on, so the returned array
                    // can hold fewer servers than there were pieces.
                    logger.warn("Outlook express URI Server malformed : "+e.getMessage());
                }
            }
            return new MailConfig(sbEmail.toString(), serverList.toArray(new MailServerConfig[serverList.size()]));
        } 
        else 
        {
            // Raised only when the native call reports failure; an empty but successful result
            // still yields a MailConfig.
            throw new MailerNotConfiguredException("Outlook Express configuration not reachable");
        }
    }
    /**
     * Set mail account configuration.
     */
    public boolean setMailConfig(MailConfig newMailConfig) throws MailerNotConfiguredException 
    {
        StringBuffer serveurs = new StringBuffer();
        for (int i = 0; i < newMailConfig.getMailServerList().length; i++) 
        {
            // A leading "POP:" is rewritten to "POP3:", the scheme getMailConfig matches for POP;
            // the ^ anchor keeps the rest of the URI untouched.
            serveurs.append(newMailConfig.getMailServerList()[i].toUri().replaceFirst("^POP:", "POP3:"));
            // Every server, the last included, is followed by ';', which the split in
            // getMailConfig discards on reading.
            serveurs.append(";");
        }
        return MailerJNI.setOutlookExpressAccountConfig(newMailConfig.getEmail(), serveurs.toString());
    }
    /**
     * Get the SMTP Authentication status  
     */
    public int getMailStateSmtpAuthent() throws MailerNotConfiguredException 
    {                   
        String sConfigIAMDefaut = OS_Util.getWindowsRegistryKey(
                "HKEY_CURRENT_USER\\Software\\Microsoft\\Internet Account Manager\\",
                "Default Mail Account");
        // An empty name means no default account is set; -1 reports this apart from any value read
        // from the registry.
        if(sConfigIAMDefaut.isEmpty()) 
        {
            if(logger.isInfoEnabled())
                logger.info("Erreur getWindowsRegistryKey Outlook Express");            
            return -1;
        }           
        String sConfigIAM = OS_Util.getWindowsRegistryDWORDKey(
                "HKEY_CURRENT_USER\\Software\\Microsoft\\Internet Account Manager\\Accounts\\" +
                        sConfigIAMDefaut+"\\",
                        "SMTP Use Sicily");
        // The registry value arrives as text; a non-numeric string makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(sConfigIAM);
    }
    /**
     * Set the SMTP Authentication state for Outlook Express.
     */
    public boolean setMailStateSmtpAuthent(int state) throws MailerNotConfiguredException 
    {                   
        String sConfigIAMDefaut = OS_Util.getWindowsRegistryKey(
                "HKEY_CURRENT_USER\\Software\\Microsoft\\Internet Account Manager\\",
                "Default Mail Account");
        // Without a default account nothing is written and false is returned.
        if(sConfigIAMDefaut.isEmpty()) 
        {
            if(logger.isInfoEnabled())
                logger.info("Erreur getWindowsRegistryKey Outlook Express");            
            return false;
        } 
        return OS_Util.setWindowsRegistryDWORDKey(
                "HKEY_CURRENT_USER\\Software\\Microsoft\\Internet Account Manager\\Accounts\\" +
                sConfigIAMDefaut+"\\",
                "SMTP Use Sicily",
                state);
    }

}
