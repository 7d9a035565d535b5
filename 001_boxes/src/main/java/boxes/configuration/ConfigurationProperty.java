package boxes.configuration;

import java.util.Properties;
import java.util.logging.Logger;

/**
 * One configured property, identified by mainKey. getAsProperties writes it back as
 * "<mainKey>.<field>" entries.
 */
public class ConfigurationProperty {

	public enum PROPERTY_TYPE {
		HTML, 
		TELNET,
		INVOKE_METHOD, 
		ALIAS_OF, 
		FORCED_VALUE
	};
		
	/**
	 * Null until setPathToFile, setTelnetCommand, setForcedValue or setAliasOf derives it, so the
	 * order of those calls matters.
	 */
	public PROPERTY_TYPE propertyType = null;
	
	private static Logger logger = Logger.getLogger(ConfigurationProperty.class.getName());
	
	
	/** The main key. */
	protected String mainKey = null;
    
	/** The name. */
	protected String name = null;
    
	/** The accessibility. */
	protected String accessibility = "public";
    
	/** The description. */
	protected String description = null;    // short explanations of the property
	
    /** The disabled. */
	protected boolean disabled = false;
    
    /** The path to file. */
	protected String pathToFile = null;
	
    /** The full path. */
	protected String fullPath = null;
    
	/** The use cache. */
	protected boolean useCache = false;
    
	/** The pre. */
	protected String pre = null;
    
	/** The post. */
	protected String post = null;
    
	/** The method. */
	protected String method = "GET";
    
	/** The post paramaters. */
	protected String POSTparameters = null;
	
	/** The mandatory. */
	protected boolean mandatory = true;
	
	/** The key1. */
	protected String key1 = null;

	/** The key2. */
	protected String key2 = null;

	/** The regexp convert to. */
	protected String regexp_convertTo = null;
	
	/** The regexp. */
	protected String regexp = null;

	/** The recurse. */
	protected boolean recurse = false;
	
	/** The list separator. */
	protected String listSeparator = ",";
	
	/** Pattern to replace in the value. */
	protected String replacePattern = "";
	/** Replacement string to be put after the replace pattern. */
	protected String replaceReplacement = "";

	/** The messages. */
	protected Properties messages = null;
	
	/** The update command. */
	protected String updateCommand = null;
	
	/** The update command_method. */
	protected String updateCommand_method = null;
	
	/** The update command_ post parameters. */
	protected String updateCommand_POSTParameters = null;
	
	/** The update command_pre. */
	protected String updateCommand_pre = null;
	
	/** The update command_post. */
	protected String updateCommand_post = null;

	/** The forced value. */
	protected String forcedValue = null;
	
	/** The default_value. */
	protected String default_value = null;
	
	/** The alias of. */
	protected String aliasOf = null;
	
	/** The nb fields to keep. */
	protected int nbFieldsToKeep = -1;
	
	/** The operation. */
	protected String operation = null;

	/** The telnet command. */
	protected String telnetCommand = null;

	/**
	 * Instantiates a new configuration property.
	 * 
	 * @param mainKey the main key
	 * @param name the name
	 */
	public ConfigurationProperty(String mainKey, String name) {
		this.mainKey = mainKey;
		this.name = name;
	}
	
	/**
	 * Gets the main key.
	 * 
	 * @return the main key
	 */
	public String getMainKey() {
		return mainKey;
	}
	
	/**
	 * Gets the accessibility.
	 * 
	 * @return the accessibility
	 */
	public String getAccessibility() {
		return accessibility;
	}

	/**
	 * Sets the accessibility.
	 * 
	 * @param accessibility the new accessibility
	 */
	void setAccessibility(String accessibility) {
		// A null argument is ignored, so accessibility keeps its "public" default. Any value other
		// than "public" or "private" makes both isPublic and isPrivate false.
		if(accessibility != null) {
			this.accessibility = accessibility;
		}
	}
	
	/**
	 * Gets the name.
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 * 
	 * @param name the new name
	 */
	void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the description.
	 * 
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description.
	 * 
	 * @param description the new description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Checks if is disabled.
	 * 
	 * @return true, if is disabled
	 */
	public boolean isDisabled() {
		return disabled;
	}

	/**
	 * Sets the disabled.
	 * 
	 * @param disabled the new disabled
	 */
	void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	/**
	 * Gets the path to file.
	 * 
	 * @return the path to file
	 */
	public String getPathToFile() {
		return pathToFile;
	}

	/**
	 * Sets the path to file.
	 * 
	 * @param pathToFile the new path to file
	 */
	void setPathToFile(String pathToFile) {
		this.pathToFile = pathToFile;
        
        // The type is derived only while still unset, so whichever setter runs first among this
        // one and setTelnetCommand decides it. A "$" anywhere in the path selects INVOKE_METHOD,
        // any other non-null path selects HTML, and a null path leaves the type unset.
        if(pathToFile!=null && pathToFile.indexOf("$")>-1 && propertyType == null) {
            propertyType = PROPERTY_TYPE.INVOKE_METHOD;
        }else if(pathToFile!=null && propertyType == null){
            propertyType = PROPERTY_TYPE.HTML;
        }
	}

	/**
	 * Gets the full path.
	 * 
	 * @return the full path
	 */
	public String getFullPath() {
		return fullPath;
	}

	/**
	 * Sets the full path.
	 * 
	 * @param fullPath the new full path
	 */
	void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	/**
	 * Checks if is use cache.
	 * 
	 * @return true, if is use cache
	 */
	public boolean isUseCache() {
		return useCache;
	}

	/**
	 * Sets the use cache.
	 * 
	 * @param useCache the new use cache
	 */
	void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	/**
	 * Gets the pre.
	 * 
	 * @return the pre
	 */
	public String getPre() {
		return pre;
	}

	/**
	 * Sets the pre.
	 * 
	 * @param pre the new pre
	 */
	void setPre(String pre) {
		this.pre = pre;
	}

	/**
	 * Gets the post.
	 * 
	 * @return the post
	 */
	public String getPost() {
		return post;
	}

	/**
	 * Sets the post.
	 * 
	 * @param post the new post
	 */
	void setPost(String post) {
		this.post = post;
	}

	/**
	 * Gets the method.
	 * 
	 * @return the method
	 */
	public String getMethod() {
		return method;
	}

	/**
	 * Sets the method.
	 * 
	 * @param method the new method
	 */
	void setMethod(String method) {
		this.method = method;
	}

	/**
	 * Gets the post paramaters.
	 * 
	 * @return the post paramaters
	 */
	public String getPOSTparameters() {
		return POSTparameters;
	}

	/**
	 * Sets the post paramaters.
	 * 
	 * @param postParamaters the new post paramaters
	 */
	void setPOSTparameters(String postParamaters) {
		this.POSTparameters = postParamaters;
	}

	/**
	 * Checks if is mandatory.
	 * 
	 * @return true, if is mandatory
	 */
	public boolean isMandatory() {
		return mandatory;
	}
	
	/**
	 * Sets the mandatory.
	 * 
	 * @param mandatory the new mandatory
	 */
	void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	/**
	 * Gets the key1.
	 * 
	 * @return the key1
	 */
	public String getKey1() {
		return key1;
	}
	
	/**
	 * Sets the key1.
	 * 
	 * @param key1 the new key1
	 */
	void setKey1(String key1) {
		this.key1 = key1;
	}
	
	/**
	 * Gets the key2.
	 * 
	 * @return the key2
	 */
	public String getKey2() {
		return key2;
	}
	
	/**
	 * Sets the key2.
	 * 
	 * @param key2 the new key2
	 */
	void setKey2(String key2) {
		this.key2 = key2;
	}
	
	/**
	 * Gets the regexp_convert to.
	 * 
	 * @return the regexp_convert to
	 */
	public String getRegexp_convertTo() {
		return regexp_convertTo;
	}
	
	/**
	 * Sets the regexp_convert to.
	 * 
	 * @param regexpConvertTo the new regexp_convert to
	 */
	void setRegexp_convertTo(String regexpConvertTo) {
		this.regexp_convertTo = regexpConvertTo;
	}
	
	/**
	 * Gets the regexp.
	 * 
	 * @return the regexp
	 */
	public String getRegexp() {
		return regexp;
	}
	
	/**
	 * Sets the regexp.
	 * 
	 * @param regexp the new regexp
	 */
	void setRegexp(String regexp) {
		this.regexp = regexp;
	}
	
	/**
	 * Checks if is recurse.
	 * 
	 * @return true, if is recurse
	 */
	public boolean isRecurse() {
		return recurse;
	}
	
	/**
	 * Sets the recurse.
	 * 
	 * @param recurse the new recurse
	 */
	void setRecurse(boolean recurse) {
		this.recurse = recurse;
	}
	
	/**
	 * Gets the list separator.
	 * 
	 * @return the list separator
	 */
	public String getListSeparator() {
		return listSeparator;
	}

	/**
	 * Sets the list separator.
	 * 
	 * @param listSeparator the new list separator
	 */
	void setListSeparator(String listSeparator) {
		this.listSeparator = listSeparator;
	}

	/**
	 * Gets the replace pattern.
	 * 
	 * @return the replace pattern
	 */
	public String getReplacePattern() {
		return replacePattern;
	}

	/**
	 * Sets the replace pattern.
	 * 
	 * @param replacePattern the new replace pattern
	 */
	public void setReplacePattern(String replacePattern) {
		this.replacePattern = replacePattern;
	}

	/**
	 * Gets the replace replacement.
	 * 
	 * @return the replace replacement
	 */
	public String getReplaceReplacement() {
		return replaceReplacement;
	}

	/**
	 * Sets the replace replacement.
	 * 
	 * @param replaceReplacement the new replace replacement
	 */
	public void setReplaceReplacement(String replaceReplacement) {
		this.replaceReplacement = replaceReplacement;
	}

	/**
	 * Returns the message associated to the given key or null if it doesn't exist.
	 * 
	 * @param key the key
	 * @return the message
	 */
	public String getMessage(String key) {
		if(this.messages != null) {
			return this.messages.getProperty(key);
		}
		return null;
	}
	
	/**
	 * Adds the message.
	 * 
	 * @param key the key
	 * @param value the value
	 */
	public void addMessage(String key, String value) {
		// The messages table is created on the first message added. getMessage returns null until
		// then.
		if(this.messages == null) {
			this.messages = new Properties();
		}
		this.messages.setProperty(key, value);
	}
	
	/**
	 * Gets the update command.
	 * 
	 * @return the update command
	 */
	public String getUpdateCommand() {
		return updateCommand;
	}
	
	/**
	 * Sets the update command.
	 * 
	 * @param updateCommand the new update command
	 */
	void setUpdateCommand(String updateCommand) {
		this.updateCommand = updateCommand;
	}
	
	/**
	 * Gets the update command_method.
	 * 
	 * @return the update command_method
	 */
	public String getUpdateCommand_method() {
		return updateCommand_method;
	}
	
	/**
	 * Sets the update command_method.
	 * 
	 * @param updateCommandMethod the new update command_method
	 */
	void setUpdateCommand_method(String updateCommandMethod) {
		this.updateCommand_method = updateCommandMethod;
	}
	
	/**
	 * Gets the update command_ post parameters.
	 * 
	 * @return the update command_ post parameters
	 */
	public String getUpdateCommand_POSTParameters() {
		return updateCommand_POSTParameters;
	}
	
	/**
	 * Sets the update command_post paramaters.
	 * 
	 * @param updateCommandPostParameters the new update command_ post parameters
	 */
	void setUpdateCommand_POSTParameters(String updateCommandPostParameters) {
		this.updateCommand_POSTParameters = updateCommandPostParameters;
	}
	
	/**
	 * Gets the update command_pre.
	 * 
	 * @return the update command_pre
	 */
	public String getUpdateCommand_pre() {
		return updateCommand_pre;
	}
	
	/**
	 * Sets the update command_pre.
	 * 
	 * @param updateCommandPre the new update command_pre
	 */
	void setUpdateCommand_pre(String updateCommandPre) {
		this.updateCommand_pre = updateCommandPre;
	}
	
	/**
	 * Gets the update command_post.
	 * 
	 * @return the update command_post
	 */
	public String getUpdateCommand_post() {
		return updateCommand_post;
	}
	
	/**
	 * Sets the update command_post.
	 * 
	 * @param updateCommandPost the new update command_post
	 */
	void setUpdateCommand_post(String updateCommandPost) {
		this.updateCommand_post = updateCommandPost;
	}
	
	/**
	 * Gets the forced value.
	 * 
	 * @return the forced value
	 */
	public String getForcedValue() {
		return forcedValue;
	}
	
	/**
	 * Sets the forced value.
	 * 
	 * @param forcedValue the new forced value
	 */
	void setForcedValue(String forcedValue) {
		this.forcedValue = forcedValue;
        // Unlike the path and telnet setters, a non-empty forced value overrides any type already
        // set. A null or empty value stores the field but leaves the type untouched.
        if(forcedValue != null && forcedValue.length()>0){
        	propertyType = PROPERTY_TYPE.FORCED_VALUE;
        }
	}
	
	/**
	 * Gets the default_value.
	 * 
	 * @return the default_value
	 */
	public String getDefault_value() {
		return default_value;
	}
	
	/**
	 * Sets the default_value.
	 * 
	 * @param defaultValue the new default_value
	 */
	void setDefault_value(String defaultValue) {
		this.default_value = defaultValue;
	}
	
	/**
	 * Gets the alias of.
	 * 
	 * @return the alias of
	 */
	public String getAliasOf() {
		return aliasOf;
	}
	
	/**
	 * Sets the alias of.
	 * 
	 * @param aliasOf the new alias of
	 */
	void setAliasOf(String aliasOf) {
		// The literal text 'null', quotes included, clears the alias and keeps the current type.
		// Any other argument sets the type to ALIAS_OF, overriding whatever was derived before.
		if("'null'".equals(aliasOf)) {
			aliasOf = null;
		}else {
			this.propertyType = PROPERTY_TYPE.ALIAS_OF;
		}
		this.aliasOf = aliasOf;
	}

	/**
	 * Gets the number of fields to keep.
	 * 
	 * @return the number of fields to keep
	 */
	public int getNbFieldsToKeep() {
		return nbFieldsToKeep;
	}
	
	/**
	 * Sets the number of fields to keep.
	 * 
	 * @param nbFieldsToKeep the new nb fields to keep
	 */
	void setNbFieldsToKeep(int nbFieldsToKeep) {
		this.nbFieldsToKeep = nbFieldsToKeep;
	}
	
	/**
	 * Gets the operation.
	 * 
	 * @return the operation
	 */
	public String getOperation() {
		return operation;
	}
	
	/**
	 * Sets the operation.
	 * 
	 * @param operation the new operation
	 */
	void setOperation(String operation) {
		this.operation = operation;
	}

	/**
	 * Gets the telnet command to check the value.
	 * 
	 * @return telnet command
	 */
	public String getTelnetCommand() {
		return telnetCommand;
	}

	/**
	 * Sets the telnet command to check this property's value.
	 * 
	 * @param telnetCommand telnet command
	 */
	void setTelnetCommand(String telnetCommand) {
		// A null command is ignored, so an earlier command survives. The type becomes TELNET only
		// if nothing has set it yet.
		if(telnetCommand != null) {
			this.telnetCommand = telnetCommand;
			if(propertyType == null) {
				this.propertyType = PROPERTY_TYPE.TELNET;
			}
		}
	}
	
	/**
	 * Checks if is private.
	 * 
	 * @return true, if is private
	 */
	public boolean isPrivate() {
		return "private".equals(getAccessibility());
	}

	/**
	 * Checks if is public.
	 * 
	 * @return true, if is public
	 */
	public boolean isPublic() {
		return "public".equals(getAccessibility());
	}
	
	/**
	 * Returns the mapped value given by the corresponding message, according to this key/value. 
	 * Or the given key if there is no mapped value.
	 * 
	 * @param key key
	 * @return the mapped value given by the corresponding message
	 */
	public String getMappedValue(String key) {
		String value = key;
		if(key != null) {
			// Spaces and dots become underscores so the key matches a message key, for example
			// "1.5 GB" looks up "1_5_GB".
			String keyStr = key.replaceAll(" ", "_").replaceAll("\\.", "_");
			if("".equals(keyStr)) {
				// An empty key is looked up under the special message key 'empty', quotes
				// included.
				keyStr = "'empty'";
			}
			String message = getMessage(keyStr);
			if(message == null) { 
				// 'else' is the fallback message for any non-null key without its own mapping.
				// Without it the key itself is returned.
				message = getMessage("'else'");
				if(message != null) {
					value = message;
				}					
			}else {
				value = message;
			}
		}else {
			// A null key can only be mapped through the 'null' message, and otherwise stays null.
			String message = getMessage("'null'");
			if(message != null) {
				value = message;
			}
		}
		return value;
	}
	
	/**
	 * Replace the given pattern to the replacement.
	 * 
	 * @param value the value
	 * @return the value transform specified by the regex and the replacement string
	 */
	public String applyReplacePattern(String value) {
		String pattern = getReplacePattern();
		String replacement = getReplaceReplacement();
		if(value != null && pattern != null) {
			// The pattern is a regular expression and the replacement may use group references
			// such as $1. A null replacement counts as an empty one, so matches are deleted.
			value = value.replaceAll(pattern, replacement == null ? "" : replacement);
		}
		return value;
	}
	
	/**
	 * Applies a mathematic operation to the given value.
	 * 
	 * @param value input
	 * @return the value
	 */
	public String applyOperation(String value) {
		if(value != null) {
			String op = getOperation();
			if(op != null) {
				op = op.trim();
				// A value or operand that does not parse as a number is caught below and the input
				// is returned unchanged. An unknown type or action also leaves the value as it
				// was.
				try {
					// The operation is "<type>_<action> <operand>", for example "int_div 1024",
					// which turns "2048" into "2". The trimmed text is split on single spaces, so
					// two spaces before the operand leave ops[1] empty. Parsing that then fails
					// and the value comes back unchanged.
					String ops[] = op.split(" ");
					String operator = ops[0];
					if(operator != null) {
						String str[] = operator.split("_");
						String type = str[0];
						String action = str[1];
						
						if("int".equals(type)) {
							// Integer division truncates: "7" with "int_div 2" gives "3", while
							// "float_div 2" gives "3.5". Int results wrap on overflow.
							int currentValue = Integer.parseInt(value);
							int operand = Integer.parseInt(ops[1]);
							if("div".equals(action)) {
								if(operand != 0) {
									value = ""+ (currentValue/operand);
								}else {
									// Division by zero returns the text "NaN" for both types
									// instead of throwing or producing Infinity.
									value = "NaN";
								}
							}else if("mult".equals(action)){
								value = ""+ (currentValue*operand);
							}else if("plus".equals(action)) {
								value = ""+ (currentValue+operand);
							}else if("minus".equals(action)) {
								value = ""+ (currentValue-operand);
							}
							
						}else if("float".equals(type)) {
							float currentValue = Float.parseFloat(value);
							float operand = Float.parseFloat(ops[1]);
							if("div".equals(action)) {
								if(operand != 0) {
									value = ""+ (currentValue/operand);
								}else {
									value = "NaN";
								}
							}else if("mult".equals(action)){
								value = ""+ (currentValue*operand);
							}else if("plus".equals(action)) {
								value = ""+ (currentValue+operand);
							}else if("minus".equals(action)) {
								value = ""+ (currentValue-operand);
							}
						}
					}
				} catch (NumberFormatException nfe) {
					//nothing to do here
				} catch (ArrayIndexOutOfBoundsException aioobe) {
					//nothing to do here
				}
			}
		}
		return value;
	}
	
	/**
	 * Returns the current config as a Java Properties object.
	 * 
	 * @return configuration as a Java Properties object
	 */
	public Properties getAsProperties() {
		Properties properties = new Properties();
		// The name is written without a null check, and Properties rejects null values, so name
		// must be set before this is called.
		properties.setProperty(mainKey+".name", name);
		if(description != null) {
			properties.setProperty(mainKey+".description", description);
		}
		// Boolean fields are always written, while String fields are written only when non-null.
		properties.setProperty(mainKey+".disabled", disabled ? "true": "false");
		
		if(pathToFile != null) {
			properties.setProperty(mainKey+".pathToFile", pathToFile);
		}
		if(fullPath != null) {
			properties.setProperty(mainKey+".fullPath", fullPath);
		}
		properties.setProperty(mainKey+".useCache", useCache ? "true": "false");
		if(pre != null) {
			properties.setProperty(mainKey+".pre", pre);
		}
		if(post != null) {
			properties.setProperty(mainKey+".post", post);
		}
		if(method != null) {
			properties.setProperty(mainKey+".method", method);
		}
		if(POSTparameters != null) {
			properties.setProperty(mainKey+".POSTparameters", POSTparameters);
		}
		properties.setProperty(mainKey+".mandatory", mandatory ? "true": "false");
		
		if(key1 != null) {
			properties.setProperty(mainKey+".key1", key1);
		}
		if(key2 != null) {
			properties.setProperty(mainKey+".key2", key2);
		}
		if(regexp_convertTo != null) {
			properties.setProperty(mainKey+".regexp.convertTo", regexp_convertTo);
		}
		if(replacePattern != null) {
			properties.setProperty(mainKey+".replacePattern", replacePattern);
		}
		if(replaceReplacement != null) {
			properties.setProperty(mainKey+".replaceReplacement", replaceReplacement);
		}
		if(regexp != null) {
			properties.setProperty(mainKey+".regexp", regexp);
		}
		properties.setProperty(mainKey+".recurse", recurse ? "true": "false");
		if(listSeparator != null) {
			properties.setProperty(mainKey+".listSeparator", listSeparator);
		}
		
		if(messages != null) {
			for(Object key : messages.keySet()) {
				// Special message keys keep their quotes, for example "<mainKey>.message.'else'".
				properties.setProperty(mainKey+".message."+key, messages.getProperty((String)key));
			}
		}
		if(updateCommand != null) {
			properties.setProperty(mainKey+".updateCommand", updateCommand);
		}
		if(updateCommand_method != null) {
			properties.setProperty(mainKey+".updateCommand.method", updateCommand_method);
		}
		if(updateCommand_POSTParameters != null) {
			properties.setProperty(mainKey+".updateCommand.POSTparameters", updateCommand_POSTParameters);
		}
		if(updateCommand_pre != null) {
			properties.setProperty(mainKey+".updateCommand.pre", updateCommand_pre);
		}
		if(updateCommand_post != null) {
			properties.setProperty(mainKey+".updateCommand.post", updateCommand_post);
		}
		// The forced value is stored under ".value", not ".forcedValue".
		if(forcedValue != null) {
			properties.setProperty(mainKey+".value", forcedValue);
		}
		
		if(default_value != null) {
			properties.setProperty(mainKey+".defaultValue", default_value);
		}
		
		if(aliasOf != null) {
			properties.setProperty(mainKey+".aliasOf", aliasOf);
		}
		
		// -1 is the unset marker for nbFieldsToKeep and is not written.
		if(nbFieldsToKeep != -1) {
			properties.setProperty(mainKey+".nbFieldsToKeep", nbFieldsToKeep+"");
		}
		
		if(operation != null) {
			properties.setProperty(mainKey+".operation", operation);
		}
		
		if(accessibility != null) {
			properties.setProperty(mainKey+".accessibility", accessibility);
		}
		
		if(telnetCommand != null) {
			properties.setProperty(mainKey+".telnetCommand", telnetCommand);
		}
		
		return properties;
	}
	
	/**
     * Returns the current config as a String.
     * 
     * @return configuration as a string
     */
    @Override
    public String toString(){
        Properties properties = getAsProperties();
        StringBuffer trace = new StringBuffer();
        // Properties iteration order is not defined, so the line order of this text may differ
        // between runs.
        for(Object key : properties.keySet()) {
        	trace.append(" "+(String)key+" = '"+properties.getProperty((String)key)+"'\n");
    	}
        return trace.toString();
    }
    
	

}
