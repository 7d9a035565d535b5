package boxes.configuration;

import boxes.BoxesPackage;
import boxes.utils.RegExpUtils;
import boxes.utils.ressources.RessourceLocatorProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

/** This class contains the configuration properties read from a config file of the 'config_boxes' directory. */
public class ConfigurationProperties {
	
	protected Properties flatConfigurationProperties = null;
	protected Map /*<String,ConfigurationProperty>*/ configurationProperties = null;
	protected Map possibleValues = null;
	
	private static Logger logger = Logger.getLogger(ConfigurationProperties.class.getName());

    public ConfigurationProperties(String configFilename) throws IOException {
    	if (!configFilename.startsWith(BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME)) {
    		configFilename = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME + File.separator + configFilename;
    	}
    	readConfigFile(configFilename);
	}
	/**************************************************************************************
	 * Read the config file and initialize the configuration variables...
	 * @throws IOException 
	 */
	protected void readConfigFile(String configFilename) throws IOException {
		flatConfigurationProperties = RessourceLocatorProvider.getPropertiesFromFile(configFilename);
		configurationProperties = new HashMap /*<String,ConfigurationProperty>*/();
		
		/* We parse the properties. */
		for (Iterator it = flatConfigurationProperties.keySet().iterator(); it.hasNext();) {
			String key = (String)it.next();
			/* We identify the PROPERTY definition... */
			if (key.endsWith(".name")) {
				String mainKey = key.substring(0, key.indexOf(".name"));
				String name = flatConfigurationProperties.getProperty(mainKey + ".name").trim();
				ConfigurationProperty configurationProperty = getConfigurationPropertyByName(name);
				
				if (configurationProperty == null) {
					configurationProperty = new ConfigurationProperty(mainKey, name);
				}
				configurationProperty.setDescription(flatConfigurationProperties.getProperty(mainKey + ".description"));
				configurationProperty.setAccessibility(flatConfigurationProperties.getProperty(mainKey + ".accessibility"));
				configurationProperty.setDisabled("true".equals(flatConfigurationProperties.getProperty(mainKey + ".disabled")));
				configurationProperty.setPre(flatConfigurationProperties.getProperty(mainKey + ".pre"));
				configurationProperty.setPost(flatConfigurationProperties.getProperty(mainKey + ".post"));
				if ("optional".equalsIgnoreCase(flatConfigurationProperties.getProperty(mainKey + ".availability"))) {
					configurationProperty.setMandatory(false);
				} else {
					configurationProperty.setMandatory(true);
				}
				String aliasOf = flatConfigurationProperties.getProperty(mainKey + ".aliasOf"); 
				if (aliasOf != null) {
					configurationProperty.setAliasOf(aliasOf);
				}
				configurationProperty.setUseCache(!"false".equals(flatConfigurationProperties.getProperty(mainKey + ".useCache")));
				configurationProperty.setPathToFile(flatConfigurationProperties.getProperty(mainKey + ".pathToFile"));
				// method
				// POSTparameters
				configurationProperty.setMethod(flatConfigurationProperties.getProperty(mainKey + ".method"));
				configurationProperty.setPOSTparameters(flatConfigurationProperties.getProperty(mainKey + ".POSTparameters"));
				configurationProperty.setForcedValue(flatConfigurationProperties.getProperty(mainKey + ".value"));
				configurationProperty.setDefault_value(flatConfigurationProperties.getProperty(mainKey + ".defaultValue"));
				configurationProperty.setFullPath(flatConfigurationProperties.getProperty(mainKey + ".fullPath"));
				String nbFieldsToKeep = flatConfigurationProperties.getProperty(mainKey + ".nbFieldsToKeep");
				if (nbFieldsToKeep != null) {
					try {
						configurationProperty.setNbFieldsToKeep(Integer.parseInt(nbFieldsToKeep));
					} catch (NumberFormatException nfe) {
						// We forget nbFieldsToKeep parsing... :-O
					}
				}
				configurationProperty.setTelnetCommand(flatConfigurationProperties.getProperty(mainKey + ".telnetCommand"));
				configurationProperty.setKey1(flatConfigurationProperties.getProperty(mainKey + ".key1"));
				configurationProperty.setKey2(flatConfigurationProperties.getProperty(mainKey + ".key2"));
				configurationProperty.setRegexp_convertTo(flatConfigurationProperties.getProperty(mainKey + ".regexp.convertTo"));				
				configurationProperty.setRegexp(flatConfigurationProperties.getProperty(mainKey + ".regexp"));
				String recurse = flatConfigurationProperties.getProperty(mainKey + ".recurse");
				if (recurse != null && recurse.trim().equalsIgnoreCase("true")) {
					configurationProperty.setRecurse(true);
				} else {
					configurationProperty.setRecurse(false);
				}
				configurationProperty.setListSeparator(flatConfigurationProperties.getProperty(mainKey + ".listSeparator"));
				configurationProperty.setReplacePattern(flatConfigurationProperties.getProperty(mainKey + ".replace.pattern"));
				configurationProperty.setReplaceReplacement(flatConfigurationProperties.getProperty(mainKey + ".replace.replacement"));
				String operation = flatConfigurationProperties.getProperty(mainKey + ".operation");
				if (operation != null) {
					configurationProperty.setOperation(operation);
				} else {
					/* If operation is NULL, we try to initialize 'operation' with int_operation. */
					String int_operation = flatConfigurationProperties.getProperty(mainKey + ".int_operation");
					if (int_operation != null) {
						configurationProperty.setOperation("int_"+int_operation);
					}
				}
				configurationProperty.setUpdateCommand(flatConfigurationProperties.getProperty(mainKey + ".updateCommand"));
				configurationProperty.setUpdateCommand_method(flatConfigurationProperties.getProperty(mainKey + ".updateCommand.method"));
				configurationProperty.setUpdateCommand_POSTParameters(flatConfigurationProperties.getProperty(mainKey + ".updateCommand.POSTparameters"));
				configurationProperty.setUpdateCommand_pre(flatConfigurationProperties.getProperty(mainKey + ".updateCommand.pre"));
				configurationProperty.setUpdateCommand_post(flatConfigurationProperties.getProperty(mainKey + ".updateCommand.post"));
								
				configurationProperties.put(name, configurationProperty);
			} else if (key.startsWith("possibleValues.")) {
				String otherKey = key.substring(key.indexOf('.')+1).trim();
				String allSifPossibles = flatConfigurationProperties.getProperty(key);
				String[] tab = allSifPossibles.split(",");
				for (int j = 0; j < tab.length; j ++) {
					addPossibleValue(otherKey, tab[j]);
				}
			} else if (key.indexOf(".message.") > -1) {
				String mainKey = key.substring(0, key.indexOf(".message"));
				String name = flatConfigurationProperties.getProperty(mainKey + ".name");
				ConfigurationProperty configurationProperty = getConfigurationPropertyByName(name);
				
				if (configurationProperty == null) {
					configurationProperty = new ConfigurationProperty(mainKey, name);
				} 
				configurationProperty.addMessage(key.substring(key.lastIndexOf(".")+1), flatConfigurationProperties.getProperty(key).trim());
				configurationProperties.put(name, configurationProperty);
			}
		}
	}
	
	/**************************************************************************************
	 * Method for accessing to internal data.
	 * @param key the key of the possible values.
	 * @return a Set of possible value for the key, or null if no possible value is known.
	 */
	public Set/*<String>*/ getPossibleValues(String key) {
		if (possibleValues != null) {
			return (Set) possibleValues.get(key);
		} else {
			return null;
		}
	}
	/**************************************************************************************
	 * Method for accessing to internal data.
	 * @return all the internal Map NOT AN EXACT COPY...
	 */
	public Map getAllPossibleValues() {
		return possibleValues;
	}
	/**************************************************************************************
	 * Add a possible value for key.
	 * @param key
	 * @param value
	 */
	public void addPossibleValue(String key, String value) {
		if (possibleValues == null) {
			possibleValues = new HashMap /*<String, Set<String>>*/();
		} 
		Set values = (Set) possibleValues.get(key);
		if (values == null) {
			values = new HashSet();
		}
		values.add(value);
		 possibleValues.put(key, values);
	}
	
	/**************************************************************************************
	 * Method for accessing to internal data.
	 * @return all the flat properties read from the config file.
	 */
	public Properties getAllProperties() {
		return flatConfigurationProperties;
	}
	/**************************************************************************************
	 * Method for accessing to internal data.
	 * @return all the'ConfigurationProperty' known by the LiveBox.
	 */
	public List getAllConfigurationProperties() {
		return new ArrayList(configurationProperties.values());
	}
	/**************************************************************************************
	 * Method for accessing to internal data.
	 * @return the 'ConfigurationProperty(ies)' defined for the requested keys.
	 */
	public List getConfigurationProperties(List keys) {
		ArrayList list = new ArrayList();
		
		Set s = configurationProperties.keySet();
		for (Iterator it = keys.iterator(); it.hasNext();) {
			String key = (String) it.next();
			if (s.contains(key)) {
				list.add((ConfigurationProperty) configurationProperties.get(key));
			} else {
				String mess = "WARNING: No configuration property with name '"+key+"'. Check your code: it may be a typo in the property name!";
			}
		}
		return list;
	}
	/**************************************************************************************
	 * Method for accessing to internal data.
	 * @return the 'ConfigurationProperty' defined for the requested name.
	 */
	public ConfigurationProperty getConfigurationPropertyByName(String key) {
		return (ConfigurationProperty) configurationProperties.get(key);
	}
	/**************************************************************************************
	 * Method for accessing to internal data.
	 * @return the 'ConfigurationProperty' defined for the requested main key.
	 */
	public ConfigurationProperty getConfigurationPropertyByMainKey(String mainKey) {
		for (Iterator it = getAllConfigurationProperties().iterator(); it.hasNext();) {
			ConfigurationProperty configProp = (ConfigurationProperty) it.next();
			if (configProp.getMainKey().equals(mainKey)) {
				return configProp;
			}
		}
		return null;
	}
	/**************************************************************************************
	 * Return a List of ConfigurationProperty having same pathToFile.
	 * @return the 'ConfigurationProperty(ies)' having the requested pathToFile.
	 */
	public List getConfigurationPropertiesByPathToFile(String pathToFile) {
		List toBeReturned = new ArrayList();
	
		for (Iterator it = configurationProperties.keySet().iterator(); it.hasNext(); ) {
			String keyName = (String) it.next();
			ConfigurationProperty cp = (ConfigurationProperty) configurationProperties.get(keyName);
			if (pathToFile.equals(cp.getPathToFile())) {
				toBeReturned.add(cp);
			}
		}
		return toBeReturned;
	}
	
	/**************************************************************************************
	 * Build a list of all dependencies of the found property with name 'name'
	 * @param name the name of the property. Should not be NULL!
	 * @return a Set of property names. Never NULL.
	 */
	public Set/*<String>*/ getDependenciesOf(String name) {
		Set /*<String>*/ toBeReturned = new TreeSet /*<String>*/();
		ConfigurationProperty cp = getConfigurationPropertyByName(name);
		/* A name that is no property has no dependencies. */
		if (cp == null) {
			return toBeReturned;
		}
		
		/* If the property is AliasOf something, we found the dependency. */
		if (cp.getAliasOf() != null) {
			toBeReturned.add(cp.getAliasOf());
		}
		
		/* If the property got POSTParameters: "%host_NTPServer1String%%host_NTPServer1IP%%host_NTPServer2String%......%host_NTPServer4IP%"
		 * We found into 'toBeReturned' "host_NTPServer1String", "host_NTPServer1IP", "host_NTPServer2String"... */
		if (cp.getPOSTparameters() != null) {
			String[] tab = cp.getPOSTparameters().split("%");
			for (int i = 1; i < tab.length; i = i + 2) {
				toBeReturned.add(tab[i]);
			}
		}
		
		/* If the propperty got a PRE... */
		if (cp.getPre() != null) {
			toBeReturned.add(cp.getPre());
		}
		
		/* If the propperty got a POST... */
		if (cp.getPost() != null) {
			toBeReturned.add(cp.getPost());
		}
		
		/* If the propperty got a updateCommand PRE... */
		if (cp.getUpdateCommand_pre() != null) {
			toBeReturned.add(cp.getUpdateCommand_pre());
		}
		
		/* If the property got a updateCommand POST... */
		if (cp.getUpdateCommand_post() != null) {
			toBeReturned.add(cp.getUpdateCommand_post());
		}
		
		/* If the propperty got a full path, we found dependencies on ".../bridge_%host_MAC%/devices/device_%host_MAC%/...":
		 * we look for XXX such '%XXX%' and if it finds some, it adds them to the dependencies. */
		if (cp.getFullPath() != null) {
			String sIf = RegExpUtils.extract_recurse("", cp.getFullPath(), 1, ",");
			if (sIf != null) {
				String[] tab = sIf.split(",");
				for (int i=0; i < tab.length; i++) {
					toBeReturned.add (tab[i]);
				}
			}
		}
		
		/* If the property got a regexp, we found dependencies on '%XXX%':
		 * we look for XXX such '%XXX%' and if it finds some, it adds them to the dependencies. */
		if (cp.getRegexp() != null) {
			String sIf = RegExpUtils.extract_recurse("", cp.getRegexp(), 1, ",");
			if (sIf != null) {
				String[] tab = sIf.split(",");
				for (int i=0; i < tab.length; i++) {
					toBeReturned.add (tab[i]);
				}
			}
		}
		
		/* For each direct dependency, we look for the dependencies of this one. */
		if (toBeReturned.size() > 0) {
			for (Iterator it = new TreeSet(toBeReturned).iterator(); it.hasNext();) {
				String nameOfConfigProperty = (String)it.next();
				toBeReturned.addAll(getDependenciesOf(nameOfConfigProperty));
			}
		}
		return toBeReturned;
	}
	
}
