package com.orange.rd.maps.lis.trans.st2.mailer;

import com.orange.rd.maps.lis.trans.st2.util.OS_Util;

import org.apache.log4j.Logger;

/**
 * Finds the Windows Live Mail account file from the registry and leaves the rest of the handling
 * to WindowsMailConfigMgt.
 */
public class WindowsLiveMailConfigMgt extends
		WindowsMailConfigMgt implements MailerConfigManagement 
{
	static Logger logger = Logger.getLogger(WindowsLiveMailConfigMgt.class);

	//Mail de Windows Live
	/*Store Root représente la racine des données de Windows Live Mail.
	 */
	private static final String DIR_CONFIG_WLM_PATH_REGISTRY = "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows Live Mail";
	private static final String DIR_CONFIG_WLM_KEY_REGISTRY = "Store Root";

	private static final String FILE_CONFIG_WLM_PATH_REGISTRY = "HKEY_CURRENT_USER\\Software\\Microsoft\\Internet Account Manager Live";
	private static final String FILE_CONFIG_WLM_KEY_REGISTRY = "Default Mail Account";


	/* (non-Javadoc)
	 * @see com.orange.rd.maps.lis.trans.st2.mailer.WindowsMailConfigMgt#getConfigFilePath()
	 */
	protected String getConfigFilePath() throws MailerNotConfiguredException
	{
		// "Store Root" gives the data directory. The default mail account name below gives the
		// file name within it.
		String sConfigFilePath = OS_Util.getWindowsRegistryKey(
				DIR_CONFIG_WLM_PATH_REGISTRY,
				DIR_CONFIG_WLM_KEY_REGISTRY);
		String sConfigFileName     = OS_Util.getWindowsRegistryKey(
				FILE_CONFIG_WLM_PATH_REGISTRY,
				FILE_CONFIG_WLM_KEY_REGISTRY);

		//If the account manager key is empty, fall back to the default account
		//stored under the Windows Live Mail registry key
		if(sConfigFileName.isEmpty()) 
		{
			if(logger.isInfoEnabled()) logger.info("WindowsLiveMail getConfigFilePath sConfigFileName is Empty in HKEY_CURRENT_USER\\Software\\Microsoft\\Internet Account Manager Live\\Default Mail Account, look for alternative registry key in HKEY_CURRENT_USER\\Software\\Microsoft\\Windows Live Mail\\Default Mail Account");
			// The fallback value may also be empty. It is passed on unchanged.
			sConfigFileName = OS_Util.getWindowsRegistryKey(
					DIR_CONFIG_WLM_PATH_REGISTRY,
					"Default Mail Account");
		}
		if(logger.isInfoEnabled())
			logger.info("WindowsLiveMail getConfigFilePath sConfigFilePath : "+sConfigFilePath+", sConfigFileName : "+sConfigFileName);
		// The parent's two-argument overload combines the directory and the account name into the
		// file path.
		return getConfigFilePath(sConfigFilePath,sConfigFileName);
	}
}
