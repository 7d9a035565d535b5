package com.orange.rd.maps.lis.trans.st2.mailer;

/**
 * this is a customized interface for mailer to get / set mail configuration
 * it as been developed in order to identify the method to implement for this service
 *
 *	Exception handling :
 *	 	Standards technical errors are remonted by standards java exception.
 *		Specific errors to the use case are remonted using personalized exception.
 *			Here is the list :
 *			MailerNotConfiguredException
 */
public interface MailerConfigManagement
	{
	
	/**
	 * get the configuration for the mailer
	 * 
	 * @return mailConfig
	 * @throws MailerNotConfiguredException
	 */
	public MailConfig getMailConfig() throws MailerNotConfiguredException ;
	
	/**
	 * Writes the given configuration into the mailer and returns true on success. Throws
	 * MailerNotConfiguredException when the mailer has no profile to update.
	 */
	public boolean setMailConfig(MailConfig newMailConfig) throws MailerNotConfiguredException ;
	
	/**
	 * get the SMTP Athentication state for the mailer
	 * 
	 * @return mailstatesmtpauth
	 * @throws MailerNotConfiguredException
	 */
	public int getMailStateSmtpAuthent() throws MailerNotConfiguredException ;
	
	/**
	 * set the SMTP Athentication state for the mailer
	 * 
	 * @param state
	 * @return true if the state was set
	 * @throws MailerNotConfiguredException
	 */
	public boolean setMailStateSmtpAuthent(int state) throws MailerNotConfiguredException ;

	}
