/*
 * Adds a Wi-Fi profile from an XML file by running an external command chosen by OS name. On
 * Windows XP Service Pack 3 it runs a wlanhlp.exe helper with the adapter GUID; on Windows Vista
 * and 7 it runs netsh wlan add profile. Each parameter is checked before it is placed inside the
 * quoted command line. On any other OS, or when a check fails, Result stays "-1"; otherwise it is
 * whatever StartCommand returns.
 */
package com.orange.probe.system.action;

import com.orange.probe.action.AbstractAction;
import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.parameter.Parameter;
import com.orange.probe.parameter.ParameterDescription;
import com.orange.probe.util.utils;

import java.util.logging.Logger;

public class SysSetWifiProfile extends AbstractAction
{
	private Logger	log	= Logger.getLogger(this.getClass().getName());
	private final String				GUID = "GUID";
	private final String				XMLFILE = "XMLFILE";
	/**
	 * ROOT has no ParameterDescription; it is read only when supplied and is prefixed directly to
	 * wlanhlp.exe, so it needs its own trailing separator.
	 */
	private final String				ROOT = "ROOT";

	public SysSetWifiProfile()
	{
		
		this.name = "SysSetWifiProfile";
		this.setDescription("Ajoute un profile Wifi");
		
		this.addParameterDescription(new ParameterDescription(GUID, "GUID de la carte wifi (retourné par la mesure 'SysGetWifiInterfaceGUID')" ) );
		this.addParameterDescription(new ParameterDescription(XMLFILE, "Nom du fichier XML contenant les infos du profil à créer" ) );
	}
	
	public void execute()
	{
		log.info("Execute "+this.getClass().getName());
		String result = "-1";
		
		try
	    {       
			String os = System.getProperty("os.name"); //en fonction de l'OS appeler un fichier exe different
			String sp = System.getProperty("sun.os.patch.level"); // check si XPsp3
			String guid = "";
			String xml_file = getParameter(XMLFILE).toString();
			String root = "";
			
			// When ROOT is absent, root stays empty and the command names wlanhlp.exe with no
			// directory.
			Parameter<?> rootParam = getParameter(ROOT);
			if (rootParam != null)
				root = rootParam.toString();
			
			if (os.equals("Windows XP") && sp.equals("Service Pack 3"))
			{
				guid = getParameter(GUID).toString();
				log.info("XP SP3,"+root+","+guid+","+xml_file);
				if (isGuid(guid) && isQuotablePath(root) && isQuotablePath(xml_file))
					result = utils.StartCommand("\""+root+"wlanhlp.exe\" "+"sp"+" "+guid+" \""+xml_file+"\"");
				else
					log.severe("Invalid parameter");
			}
			else if (os.equals("Windows Vista") || os.equals("Windows 7"))
			{
				if (isQuotablePath(xml_file))
					result = utils.StartCommand("netsh wlan add profile filename=\""+xml_file+"\"");
				else
					log.severe("Invalid parameter");
			}
		    
		}
		
	    catch (NumberFormatException e)
	    {
	    	log.severe(e.getMessage());
	    }
				
		probe.addMeasureValue( new StringMeasureValue("Result",result));
	}

	private static boolean isGuid(String value)
	{
		// Each brace is optional on its own, and the hex groups are joined by single hyphens:
		// "{1A2B-3C4D}" and "1A2B" pass, while "1A2B--3C" and "" fail.
		return value.matches("\\{?[0-9A-Fa-f]+(-[0-9A-Fa-f]+)*\\}?");
	}

	private static boolean isQuotablePath(String value)
	{
		// Rejecting a double quote, CR or LF keeps the value from closing the surrounding quotes
		// or breaking the command line; an empty string passes.
		return value.indexOf('"') < 0 && value.indexOf('\r') < 0 && value.indexOf('\n') < 0;
	}
}
