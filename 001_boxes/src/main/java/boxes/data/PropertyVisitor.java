/*
 * Computes the value of one configuration property from one source: an alias, a forced or default
 * value, a telnet command, a method on the box, or an HTTP page. init must set the Box before any
 * visit, because every visit that touches the box uses that field. The telnet and HTML visits both
 * hand the raw reply to postAction, which pulls the value out with the property's markers or
 * regex.
 */
package boxes.data;

import boxes.configuration.ConfigurationProperties;
import boxes.configuration.ConfigurationProperty;
import boxes.data.exception.UnreachableBoxException;
import boxes.utils.ClassicTelnetClient;
import boxes.utils.HTML2Text;
import boxes.utils.RegExpUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class PropertyVisitor {
	
	private Box box;
	
	private static Logger logger = Logger.getLogger(PropertyVisitor.class.getName());
	
	public void init(Box box){
		this.box = box;
	}

	/**
	 * The alias target is looked up by name here, and the box computes its value.
	 */
	public String visitAliasOf(ConfigurationProperties props, ConfigurationProperty prop){
		 String aliasedKey = prop.getAliasOf();
		 String valueReadInformation = null;
		 
		 valueReadInformation = box.readInformation(props, props.getConfigurationPropertyByName(aliasedKey));
		 
		 return valueReadInformation;
	}
	
	/**
	 * The forced value is returned exactly as configured, with no placeholder expansion.
	 */
	public String visitForcedValue(ConfigurationProperties props, ConfigurationProperty prop){
		 String valueReadInformation = null;
		 
		 if(valueReadInformation == null){
			 valueReadInformation = prop.getForcedValue();
		 }
		 
		 return valueReadInformation;
	}
	
	public String visitDefaultValue(ConfigurationProperties props, ConfigurationProperty prop){
		 String valueReadInformation = null;
		 
		 if(valueReadInformation == null){
			 String default_value;
			 if (prop.getDefault_value() != null) {
				 default_value = prop.getDefault_value();
			 } else {
				 // With no default set, the mapping table's entry for a null value is used.
				 default_value = prop.getMappedValue(valueReadInformation);
			 }
			 valueReadInformation = default_value;
		 }
		 
		 return valueReadInformation;
	}
	
	public String visitTelnet(ConfigurationProperties props, ConfigurationProperty prop){
		
		String telnetCommand = prop.getTelnetCommand();
		String valueReadInformation = null;
		
		String commandToSend = box.completeString(telnetCommand);
		if ((prop.getPre()!=null) && (prop.getPre().length()>0)){
			box.readInformation(props, props.getConfigurationPropertyByMainKey(prop.getPre()));
		}
		// The telnet client lives on the box and is reused while it stays connected. A new one is
		// opened and logged into only when there is none or it has dropped, with credentials taken
		// from telnet_login and telnet_password or built-in fallbacks.
		if (box.telnetClient == null || !box.telnetClient.isConnected()) {
			box.telnetClient = new ClassicTelnetClient( "login: ", "Password: ", "$ " );
			box.telnetClient.setTimeToWait(1000);
			box.telnetClient.setShortTimeOut(4000);
			box.telnetClient.setLongTimeOut(4000);
			box.telnetClient.init(box.getActualProperty("IP"));
			box.telnetClient.authenticate(box.getProperty("telnet_login", "root"), box.getProperty("telnet_password", "1234"), true);
		}
		String response;
		
		response = box.telnetClient.sendTelnetCommand(commandToSend);
		if (response !=null){
			valueReadInformation = postAction(response, prop, prop.getPathToFile());
		}
		
		return valueReadInformation;
	}
	public String visitInvokeMethod(ConfigurationProperties props, ConfigurationProperty prop){
		
		String valueReadInformation = null;
		if ((prop.getPre()!=null) && (prop.getPre().length()>0)){
			box.readInformation(props, props.getConfigurationPropertyByMainKey(prop.getPre()));
		}
		// The method name is whatever follows "$invoke_method$" in the path, so
		// "$invoke_method$getFoo" calls getFoo.
		String method = RegExpUtils.extract("\\$invoke_method\\$(.*)", prop.getPathToFile(), 1);
		valueReadInformation = box.invokeMethod(method);
				
		return valueReadInformation;
		
	}
	
	public String visitHTML(ConfigurationProperties props, ConfigurationProperty prop){
		
		String path2file = prop.getPathToFile();
		String valueReadInformation = null;
		String response = null;
		
		// The "pre" property is read before the path is checked, so it runs even when this
		// property is skipped.
		if ((prop.getPre()!=null) && (prop.getPre().length()>0)){
			box.readInformation(props, props.getConfigurationPropertyByMainKey(prop.getPre()));
		}
		if (prop.getPathToFile() == null) {
			return null; //don't compute this property
		}

		String pathToFile = box.completeString(path2file);

		if (pathToFile.startsWith("/")) {
			pathToFile = pathToFile.substring(1);
		}
		if ("POST".equals(prop.getMethod())) {
			String parameters =  prop.getPOSTparameters();
			// A POST property with no parameters yields null without sending anything.
			if(parameters == null){
				return null;
			}else{
				// Placeholders are filled before splitting, and each pair is split at its first
				// '='. Values are sent as they stand after that.
				parameters = box.completeString(parameters);
				String[] array = parameters.split("&");
				Map<String, String> postParamMap = new HashMap<String, String>();
				for(int i=0;i < array.length; i++) {
					String str = array[i];
					String key = str.substring(0, str.indexOf('='));
					postParamMap.put(key, str.substring(str.indexOf('=') + 1));
				}
				response = box.sendPOSTRequest("http://"+box.getActualProperty("IP")+"/"+pathToFile, postParamMap, prop.isUseCache());
			}
		}else{
			response = box.getHtmlPage("http://"+box.getActualProperty("IP")+"/"+pathToFile, prop.isUseCache());			
		}	

		// With no reply, the box is pinged over HTTP. If the box is unreachable, an exception is
		// thrown; if it answers, the null reply goes on to postAction.
		if (response == null) {
			if (!box.isHTTPReacheable()) {
				throw new UnreachableBoxException("Box is unreachable (no response to HTTP ping)");
			}
		}

		valueReadInformation = postAction(response, prop, pathToFile);
		
		return valueReadInformation;
	}
	
	private String postAction(String response, ConfigurationProperty prop, String pathToFile){
		
		String valueReadInformation = null;
		// Markers and regex arrive wrapped in one delimiter character at each end, which is cut
		// off. Without markers or a regex, the result is null.
		if (prop.getKey1() != null && prop.getKey2() != null) {
			String key1 = prop.getKey1().substring(1, prop.getKey1().length()-1);
			String key2 = prop.getKey2().substring(1, prop.getKey2().length()-1);
			if (prop.isRecurse()) {
				valueReadInformation = RegExpUtils.extract_recurse(key1, key2, response, prop.getListSeparator());
			} else {
				valueReadInformation = RegExpUtils.extract(key1, key2, response);
			}
		} else if (prop.getRegexp() != null) {
			String regexpStr  = prop.getRegexp();
			regexpStr = regexpStr.substring(1, regexpStr.length()-1);
			String regexp = box.completeString(regexpStr);
			if ("text".equals(prop.getRegexp_convertTo())) {
				// converted text is cached per page name
				String page = RegExpUtils.extract(".*?Page\\((\\p{Graph}+)\\).*?", response, 1);
				if (page != null) {
					if (Box.htmlPages.get(page) == null) {
						String text = HTML2Text.convert(response);
						Box.htmlPages.put(page, text);
					}
					response = Box.htmlPages.get(page);
				} else {
					response = HTML2Text.convert(response);
				}
			}

			if (prop.isRecurse()) {
				// With recurse set, every match of group 1 is joined with the list separator;
				// otherwise only the first match is taken.
				valueReadInformation = RegExpUtils.extract_recurse2(regexp, response, 1, prop.getListSeparator());
			} else {
				valueReadInformation = RegExpUtils.extract(regexp, response, 1);
			}
		} 
		
		return valueReadInformation;
	}
}
