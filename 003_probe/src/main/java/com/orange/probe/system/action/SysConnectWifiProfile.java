/*
 * Connects the machine to a wireless profile that already exists, by building a command line for
 * the running OS and passing it to utils.StartCommand, then reports the outcome as the "Result"
 * measure on the probe. The branch is chosen from the os.name and sun.os.patch.level system
 * properties. Windows XP with Service Pack 3 runs a helper executable under the optional ROOT
 * prefix and passes it the adapter GUID. Vista and 7 run netsh wlan connect, and any other system
 * leaves the result at "-1".
 */
package com.orange.probe.system.action;

import com.orange.probe.action.AbstractAction;
import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.parameter.ParameterDescription;
import com.orange.probe.util.utils;

import java.util.logging.Logger;

public class SysConnectWifiProfile extends AbstractAction{
	private Logger log = Logger.getLogger(this.getClass().getName()); //logs
	
	private final String GUID 				= "GUID"; 
	private final String SSID 				= "SSID"; 
	private final String PROFILENAME 		= "PROFILENAME"; 
	private final String ROOT 				= "ROOT"; 
		
	public SysConnectWifiProfile() {
		super();
		name = "SysConnectWifiProfile";
		setDescription("Se connecte à un profile Wifi existant");
		
		addParameterDescription(new ParameterDescription(GUID, "GUID de la carte wifi (retourné par la mesure 'SysGetWifiInterfaceGUID')"));
		addParameterDescription(new ParameterDescription(SSID, "SSID du reseau wifi"));
		addParameterDescription(new ParameterDescription(PROFILENAME, "nom du profil wifi"));
		
	}

	public void execute() {
		log.info("Execute "+ this.getClass().getName());
		// The value "1" only means a command was started, because the return of StartCommand is
		// not read. "-1" stays when neither OS branch matches.
		String result = "-1";
		
		try{
			String os = System.getProperty("os.name");
			String sp = System.getProperty("sun.os.patch.level");
			String guid = "";
			String ssid = getParameter(SSID).toString();
			String profile_name = getParameter(PROFILENAME).toString();
			// ROOT is optional. When it is absent, the helper runs by bare name; a ROOT of
			// "C:\\tools\\" gives "C:\\tools\\wlanhlp.exe".
			String root = "";
			if(getParameter(ROOT) != null)
				root = getParameter(ROOT).toString();
			if(os.equals("Windows XP") && sp.equals("Service Pack 3")) {
				guid = getParameter(GUID).toString();
				// SSID and profile name are wrapped in double quotes so that names with spaces
				// stay single arguments. GUID is read only in this branch.
				utils.StartCommand(root+"wlanhlp.exe" + " " + "conn" + " "+guid+" \""+ssid+"\" i \""+profile_name+"\"");
				result = "1";
			} else if(os.equals("Windows Vista") || os.equals("Windows 7")) {
				utils.StartCommand("netsh wlan connect name=\""+profile_name+"\" ssid=\""+ssid+"\"");
				result = "1";
			}		
		}catch(NumberFormatException e){
			log.severe(e.getMessage());
		}		
		
		probe.addMeasureValue(new StringMeasureValue("Result", result));
	}

}
