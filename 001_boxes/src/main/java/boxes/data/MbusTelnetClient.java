package boxes.data;

import boxes.data.exception.BadAuthenticationException;
import boxes.data.exception.UnreachableBoxException;
import boxes.utils.ClassicTelnetClient;
import boxes.utils.RegExpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Logger;

/**
 * This class manages the exchanges over a telnet session with a Livebox 2.x2
 * running 2.x firmware (ie. negin)
 *
 */
public class MbusTelnetClient extends ClassicTelnetClient {

	/**
	 * The logger of this object
	 */
	private static Logger logger = Logger.getLogger(MbusTelnetClient.class.getName());

	/**
	 * The CLI commands and responses
	 */
	private static String CLI_REGISTER_CMD 				= "mbus client register";
	private static String CLI_GETVALUES_CMD 			= "mbus client exec cmd=getvalues ";
	private static String CLI_SETVALUES_CMD 			= "mbus client exec cmd=setvalue ";
	private static String CLI_PARAM_PARAM				= " param=" ;		
	private static String CLI_PARAM_PATH				= " path=" ;		
	
	private static String CLI_GETVALUES_RESP_REGEXP 	= "Command MBUS_CCMD_GET_VALUES:";
										
	private static String[] CLI_GETVALUES_ERRORS		= {"Invalid argument(s)","Invalid parameter name"};
	
	/**
	 * The constructor 
	 */
	public MbusTelnetClient( ){
		
		super("Username : ", "Password : ", "=>");		
		
		//Sets the short command timeout 
		setShortTimeOut(500);
		//Sets the long command timeout 
		setLongTimeOut(1000);					
	}
	
	/**
	 * Authenticates us with the login and password 
	 * 
	 * @param login the login
	 * @param password the password
	 * @param root true -> super user login
	 * @return true if the authentication is successful
	 */
	public boolean authenticate (String login, String password, boolean root) 
		throws BadAuthenticationException {
		
		//call base class to manage user, password an all that stuff
		super.authenticate(login,password,root);
		
		//Register to mbus
		write(CLI_REGISTER_CMD);
		// Consumes the registration output up to the prompt so it does not land at the front of
		// the next command's answer. That output is not checked: true is returned whenever the
		// base authentication did not throw.
		read(COMMAND_PROMPT, SHORT_TIMEOUT);		
		return true;
	}

	/* (non-Javadoc)
	 * @see boxes.data.ILiveboxTelnetClient#getProperty(java.lang.String)
	 */
	public String getProperty(String propertyName) throws UnreachableBoxException {

		//Extract an eventual path from the full property name
		String path 	= getPath(propertyName);
		//Extract the property name as parameter
		String param	= getParam(propertyName);			
		//Build the command			
		String command 	= CLI_GETVALUES_CMD;
		// Example: "InternetGatewayDevice.DeviceInfo.Manufacturer" becomes "mbus client exec
		// cmd=getvalues  param=Manufacturer path=InternetGatewayDevice.DeviceInfo", with two
		// spaces because each constant carries one.
		if (param != null && !param.equals("")) {
			command += CLI_PARAM_PARAM+param;
		}
		
		if (path != null && !path.equals("")) {
			command += CLI_PARAM_PATH+path;
		}

		//write the command on the socket 
		write(command);
		//read the result (multi lines!) 
		String answer = read(COMMAND_PROMPT, LONG_TIMEOUT);				
			
		// The full property name goes into the pattern unescaped, so its dots match any character.
		// The value is the rest of the line after "<name>: " that follows the MBUS_CCMD_GET_VALUES
		// header.
		String value = null;
		
		//Get the value from the command result
		value = RegExpUtils.extract(".*"+CLI_GETVALUES_RESP_REGEXP+"\\p{Space}*"+propertyName+": (.*)"+CRLF+".*",answer,1);
		
		//Check whether the result is an error message instead of the expected result
		if (value != null && new ArrayList(Arrays.asList(CLI_GETVALUES_ERRORS)).contains(value)) {
			// A known error text is reported as null, exactly like a value that was not found.
			value = null;
		}
		
		//return the value, even if not found 
		return value;
	}

	/* (non-Javadoc)
	 * @see boxes.data.ILiveboxTelnetClient#setProperty(java.lang.String, java.lang.String)
	 */
	public boolean setProperty(String name, String value) throws UnreachableBoxException {
		//TODO: The command to be written on the socket
		return false;
	}

	/**
	 * Get the path from the fullname of a property.
	 * The path says where to find the property, and is a complete path in a 
	 * data model tree.
	 * Rem. : the path may be null
	 * 
	 * @param fullName the full name of the property
	 * @return the path, null if none is found
	 */
	private String getPath(String fullName) {
				
		String path = null;		
		//The path is before the last dot separator
		int pos = fullName.lastIndexOf(".");
		// Null when there is no dot or the only dot is the first character; "a.b.c" gives "a.b".
		if (pos > 0) {
			path = fullName.substring(0,pos);				
		} 
		return path;
	}
	
	/**
	 * Get the name of the property from its fullname. The name of the property
	 * is passed as a parameter in the CLI command context.
	 * Rem. : this parameter should not be null
	 * 
	 * @param fullName the full name of the property
	 * @return the value of the parameter
	 */
	private String getParam(String fullName) {	 		
		String param = null;		
		//The parameter is after the last dot separator
		int pos = fullName.lastIndexOf(".");
		// With no dot, pos is -1 and the whole name is returned. "a.b." gives "", which
		// getProperty then leaves out of the command.
		if (pos < fullName.length()) {
			param = fullName.substring(pos+1,fullName.length());				
		} else {
			param =  fullName;
		}
		return param;
	}
	
	/**
	 * Reads a socket a get the answer till the given pattern has been received
	 * 
	 * @param terminatingPattern the pattern after which the read stops 
	 * @param maxDelay the maximum delays allowed to receive the prompt
	 * @return the String read on the socket
	 */
	private String read(String terminatingPattern, int maxDelay) {
		
		StringBuffer readBuffer = new StringBuffer(); 
		
		InputStream in = getInputStream();		
		// The deadline covers the whole read, not each chunk. On timeout the method returns
		// whatever arrived so far without error, so callers may get a partial answer or an empty
		// string.
		long shouldStopAt = System.currentTimeMillis() + maxDelay;
		try {
			byte[] readBytes = new byte[1024];
			int l = 0;			
			do {
				// Reading only what available() reports keeps the loop from blocking past the
				// deadline, and the 10 ms sleep stops it from spinning. The loop ends at end of
				// stream, at the deadline, or once the pattern is anywhere in the buffer, so a
				// prompt split across two chunks is still found.
				if (in.available()>0) {
					l=in.read(readBytes);					
					if (l > 0) {										
						readBuffer.append(new String(readBytes,0,l));
					} 					
				} 				
				Thread.sleep(10);
			} while (l >=0 && 
					(readBuffer.indexOf(terminatingPattern)<0) && 
					(System.currentTimeMillis()<shouldStopAt));								
		} catch (Exception e) {
			// Any failure, including an interrupted sleep, closes the session and surfaces as
			// UnreachableBoxException. Neither read nor write declares it, so it must be an
			// unchecked exception.
			System.err.println("Exception while reading socket:" + e.getMessage());
			try {
				disconnect();
			} catch (Exception e1) {					
				e1.printStackTrace();
			}
			throw new UnreachableBoxException(e);
		}
		
		return readBuffer.toString();
	}
	
	/**
	 * Writes this string on the socket
	 * 
	 * @param command	the command to be written
	 */
	private void write(String command) {
		
		OutputStream out = getOutputStream();									
		try {
			// CRLF is appended here, so callers pass the bare command.
			out.write((command+CRLF).getBytes());
			out.flush();															
		} catch (Exception e) {
			System.err.println("Exception while writing socket:" + e.getMessage());
			try {
				disconnect();
			} catch (Exception e1) {					
				e1.printStackTrace();
			}
			throw new UnreachableBoxException(e);
		}		
	}
	
	public static void main(String[] args) throws IOException {
		
		MbusTelnetClient telnetClient = new MbusTelnetClient();
		 	
		telnetClient.init("192.168.1.254");
		telnetClient.authenticate("Administrator","",true);
		//Launches help
		telnetClient.write("help");
		String answer = telnetClient.read("=>", 500);
		System.out.print(answer);
		
		//Try to get value
		String pname = "InternetGatewayDevice.DeviceInfo.Manufacturer";		
		telnetClient.getProperty(pname);
		
	}
	
	
}
