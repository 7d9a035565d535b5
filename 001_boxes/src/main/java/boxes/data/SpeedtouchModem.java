/*
 * Reads the status of a SpeedTouch gateway through one static MbusTelnetClient, addressing values
 * by dotted InternetGatewayDevice paths. checkAuthent points the shared client at a host and logs
 * in. readInformations reuses that session unless the client is not OK or is bound to another
 * host, then walks the configured properties through readInformation, which follows aliases,
 * forced values, invoke-method paths or direct reads, and tells listeners about changes. The
 * static getFirmwareVersion and getModel ignore their host argument and read from whichever host
 * the client was last initialised with, so checkAuthent must run before them.
 */
package boxes.data;

import boxes.BoxesPackage;
import boxes.configuration.ConfigurationProperties;
import boxes.configuration.ConfigurationProperty;
import boxes.data.exception.BadAuthenticationException;
import boxes.data.exception.BoxException;
import boxes.data.exception.UnreachableBoxException;
import boxes.utils.RegExpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class SpeedtouchModem extends LiveBox {

    private static Logger logger = Logger.getLogger(SpeedtouchModem.class.getName());

    /**
     * guessConfigFileName stores this name as defaultPropFileName, alongside the model- and
     * firmware-specific name.
     */
    private static final String DEFAULT_PROP_FILE = "speedtouch_5x6_7.2.0.8.properties";

    /**
     * Static, so every instance and every static call share one connection; disconnect on any
     * instance ends it for all of them.
     */
    public static final MbusTelnetClient mbusClient = new MbusTelnetClient();

    /** Host the shared client was last pointed at by checkAuthent. */
    private static String mbusHost = null;

    // UTILS
    private int lastTotalReinit = -1;

    public SpeedtouchModem(String host, String login, String password)
            throws BoxException {
        this(host, login, password, null);
    }

    /**
     * Reads the pattern from the generic properties under the key "<this class
     * name>*FirmwareUpdatePattern", the same key checkFirmwareUpgrading uses.
     */
    protected SpeedtouchModem(String host, String login, String password, String options)
            throws BoxException {
        super(host, login, password, options);
        firmwareUpdatePattern = getLiveboxGenericProperties()
                .getProperty(SpeedtouchModem.class.getName() + "*FirmwareUpdatePattern");
    }

    /**
     * The host argument is unused. The method only reassigns the static firmwareUpdatePattern from
     * this class's entry, replacing whatever was set there before.
     */
    protected static void checkFirmwareUpgrading(String host) throws BoxException {
        firmwareUpdatePattern = getLiveboxGenericProperties()
                .getProperty(SpeedtouchModem.class.getName() + "*FirmwareUpdatePattern");

    }

    /**
     * A null page is thrown as unreachable rather than returned as false. Because the test is > 0,
     * a page that starts with "SpeedTouch" at index 0 counts as not a SpeedTouch.
     */
    public static boolean isSpeedTouch(String host) throws BoxException {
        checkFirmwareUpgrading(host);
        String page = getDoc("http://" + host, 200, false);
        if (page != null) {
            return (page.indexOf("SpeedTouch") > 0);
        } else {
            throw new UnreachableBoxException("Unable to reach " + host);
        }
    }
    
	/**
	 * A BadAuthenticationException becomes false, while other BoxExceptions propagate. mbusHost is
	 * set before the login attempt, so after a failed attempt it still names the host, and
	 * readInformations relies on isOK to force a retry.
	 */
	public static boolean checkAuthent(String host, String login, String password) throws BoxException {
		checkFirmwareUpgrading(host);
		boolean status = false;
		mbusClient.init(host);
		mbusHost = host;
		try {
			status = mbusClient.authenticate(login, password, true);
		} catch (BadAuthenticationException e) {
			status = false;
		}
		return status;
	}
    
    /**
     * The host argument is ignored; the value comes from the host last passed to checkAuthent.
     */
    public static String getFirmwareVersion(String host)
    		throws BoxException {
    	return mbusClient.getProperty("InternetGatewayDevice.DeviceInfo.SoftwareVersion");
	}
	
    public static String getModel(String host) throws BoxException {
    	return mbusClient.getProperty("InternetGatewayDevice.DeviceInfo.ModelName");
	}
    
    /**
     * The name is built from the live model and firmware. For example, model "Speed Touch X" with
     * firmware "1.2" gives "<config dir>/speed_touch_x_1.2.properties". A null model or firmware
     * puts the text "null" into the name, and the method also sets defaultPropFileName as a side
     * effect.
     */
    public String guessConfigFileName() throws BoxException {
        String propFileName = null;
        String host = getActualProperty("IP");
        String firmware = getFirmwareVersion(host);
        String model = getModel(host);
        if (model != null) {
            model = model.toLowerCase().replace(' ', '_');
        }
        propFileName = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME + File.separator + model + "_" + firmware + ".properties";
        defaultPropFileName = BoxesPackage.CONFIG_BOXES_DIRECTORY_NAME + File.separator + DEFAULT_PROP_FILE;
        return propFileName;
    }
    
	public String getFirmwareVersion() throws BoxException {
		String IP = getActualProperty("IP");
    	return getFirmwareVersion(IP);
	}
    
	public String getKindOfLivebox() {
		return "SpeedTouch Modem";
	}

	/**
	 * A BoxException propagates, while any other exception is logged and turns into a false
	 * result. The method returns true only when readInformations completes for all configured
	 * properties.
	 */
	public boolean updateInfo() throws BoxException {
        Box.clearHTMLCache();
        getActualProperty("IP");
        boolean status = false;
        try {
            readInformations(configurationProperties, configurationProperties.getAllConfigurationProperties(), true);
            status = true;
        } catch (BoxException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.info(getStackTrace(ex));
        }
        return status;

    }

    // -------------------------------------------------------------------------

    protected String resolveFullPath(String fullPath) throws BoxException {
        String resolvedFullPath = resolve(fullPath);
        return resolvedFullPath;
    }

    /**
     * Names are matched without regard to case, and any name not listed falls through to LiveBox's
     * dispatcher.
     */
    protected String invokeMethod_NoReflect(String method) throws BoxException {
        String value = null;
        if ("getWifiKnownDevicesMacAddress".equalsIgnoreCase(method)) {
            value = getWifiKnownDevicesMacAddress();
        } else if ("getWifiConnectedDevicesMacAddress".equalsIgnoreCase(method)) {
            value = getWifiConnectedDevicesMacAddress();
        } else if ("getEthernetConnectedDevicesMacAddress".equalsIgnoreCase(method)) {
            value = getEthernetConnectedDevicesMacAddress();
        } else if ("getMacEth".equalsIgnoreCase(method)) {
            value = getMacEth();
        } else if ("getDNS1".equalsIgnoreCase(method)) {
            value = getDNS1();
        } else if ("getDNS2".equalsIgnoreCase(method)) {
            value = getDNS2();
        } else if ("getReinit".equalsIgnoreCase(method)) {
            value = getReinit();
        } else if ("getPhoneNumber".equalsIgnoreCase(method)) {
            value = getPhoneNumber();
        } else {
            value = super.invokeMethod_NoReflect(method);
        }
        return value;
    }

    /**
     * Always dispatches through the name table above, never by reflection.
     */
    protected String invokeMethod(String method) throws BoxException {
        return invokeMethod_NoReflect(method);
    }

    /**
     * Cases are tried in this order: alias, then forced value, then the resolved path. An alias is
     * re-read through the property it names, and a forced value is only resolved, skipping every
     * step after it.
     */
    protected String readInformation(ConfigurationProperties configurationProperties, ConfigurationProperty configurationProperty)
            throws BoxException {

        String alias = configurationProperty.getAliasOf();
        if (alias != null) {
            return readInformation(configurationProperties, configurationProperties.getConfigurationPropertyByName(alias));
        }

        if (configurationProperty.getForcedValue() != null) {
            String value = resolve(configurationProperty.getForcedValue());
            return value;
        }
        configurationProperty.getMainKey();
        String fullPath = resolveFullPath(configurationProperty.getFullPath());

        String value = null;
        // Any "$" in the resolved path sends the read to invokeMethod, with the method name taken
        // from whatever follows "$invoke_method$".
        if (fullPath.indexOf("$") > -1) {
            String method = RegExpUtils.extract("\\$invoke_method\\$(.*)", fullPath, 1);

            value = invokeMethod(method);

        } else {
            value = mbusClient.getProperty(fullPath);
        }
        if (value != null) {
            value = value.trim();
            int nbFieldsToKeep = configurationProperty.getNbFieldsToKeep();
            if (nbFieldsToKeep > -1) {
                try {
                    String[] fields = value.split("\\.");
                    if (fields.length >= nbFieldsToKeep) {
                        value = fields[0];
                        for (int i = 1; i < nbFieldsToKeep; i++) {
                            value += "." + fields[i];
                        }
                    }
                } catch (NumberFormatException e) {
                    //ignore errors
                }
            }
            value = configurationProperty.getMappedValue(value);
            value = configurationProperty.applyOperation(value);
        } else {
            // A missing value takes the default unchanged, skipping mapping and operation; only
            // when no default exists is the mapping applied to null.
            String default_Value = configurationProperty.getDefault_value();
            if (default_Value != null) {
                value = default_Value;
            } else {
                value = configurationProperty.getMappedValue(value);
            }
        }
        if (value == null && configurationProperty.isMandatory() && configurationProperty.getRegexp() != null) {
        }
        // Runs on every outcome, including defaults and mapped nulls.
        value = configurationProperty.applyReplacePattern(value);
        return value;
    }

	public String getMacEth()
		throws BoxException {
		boolean found = false;
		int hit = 0;
		int idx = 0;
		String value = null;
		String fullPath = resolveFullPath("%LANDevice_instance%.Hosts.HostNumberOfEntries");
		String length = mbusClient.getProperty(fullPath);
		// Host instances can be sparse, so idx walks instance numbers while hit counts only the
		// entries that exist, until nbHosts are seen or the box's own IP is found. As in the voice
		// walks below, no instance past 1000 is read.
		int nbHosts = (length == null) ? 0 : Integer.parseInt(length);
		// look for the host whose IP address is the box's one
		while (hit < nbHosts && !found && idx < 1000) {
			idx++;
			fullPath = resolveFullPath("%LANDevice_instance%.Hosts.Host." + idx + ".IPAddress");
			value = mbusClient.getProperty(fullPath);
			if (value != null) {
				hit++;
				found = value.equals(getActualProperty("IP"));
			}
		}
		if (!found) {
			return null;
		}
		// idx still holds the instance whose IPAddress matched, so the MAC is read from that same
		// host entry.
		fullPath = resolveFullPath("%LANDevice_instance%.Hosts.Host." + idx + ".MACAddress");
		value = mbusClient.getProperty(fullPath);
		return value;
	}

	/**
	 * Counts every host whose InterfaceType is "802.11", whatever its Active flag. A non-numeric
	 * host count throws NumberFormatException from parseInt.
	 */
	public String getWifiKnownDevicesMacAddress()
		throws BoxException {
		List list = new ArrayList();
		String fullPath = null;
		String value = null;
		String length = null;
		int idx = 0;
		int hit = 0;
		fullPath = resolveFullPath("%LANDevice_instance%.Hosts.HostNumberOfEntries");
		length = mbusClient.getProperty(fullPath);
		int nbHosts = (length == null) ? 0 : Integer.parseInt(length);
		while (hit < nbHosts && idx < 1000) {
			idx++;
			fullPath = resolveFullPath("%LANDevice_instance%.Hosts.Host." + idx + ".InterfaceType");
			value = mbusClient.getProperty(fullPath);
			if (value != null) {
				hit++;
				if (value.equals("802.11")) {
					fullPath = resolveFullPath("%LANDevice_instance%.Hosts.Host." + idx + ".MACAddress");
					value = mbusClient.getProperty(fullPath);
					list.add(value);
				}
			}
		}
		// Joins the MACs as "a,b,c" with no trailing comma, giving an empty string when the list
		// is empty. A null MAC read appends "null".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size() - 1; i++) {
			sb.append((String) list.get(i));
			sb.append(",");
		}
		if (list.size() > 0) {
			sb.append((String) list.get(list.size() - 1));
		}
		return sb.toString();
	}

	/**
	 * hit counts hosts that have an Active entry, so only those count toward the host total. A MAC
	 * is kept only when Active is "1" and InterfaceType is "Ethernet".
	 */
	public String getEthernetConnectedDevicesMacAddress()
		throws BoxException {
		List list = new ArrayList();
		String fullPath = null;
		String value = null;
		String length = null;
		int idx = 0;
		int hit = 0;
		fullPath = resolveFullPath("%LANDevice_instance%.Hosts.HostNumberOfEntries");
		length = mbusClient.getProperty(fullPath);
		int nbHosts = (length == null) ? 0 : Integer.parseInt(length);
		while (hit < nbHosts && idx < 1000) {
			idx++;
			fullPath = resolveFullPath("%LANDevice_instance%.Hosts.Host." + idx + ".Active");
			value = mbusClient.getProperty(fullPath);
			if (value != null) {
				hit++;
				if (value.equals("1")) {
					fullPath = resolveFullPath("%LANDevice_instance%.Hosts.Host." + idx + ".InterfaceType");
					value = mbusClient.getProperty(fullPath);
					if ((value != null) && value.equals("Ethernet")) {
						fullPath = resolveFullPath("%LANDevice_instance%.Hosts.Host." + idx + ".MACAddress");
						value = mbusClient.getProperty(fullPath);
						list.add(value);
					}
				}
			}
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size() - 1; i++) {
			sb.append((String) list.get(i));
			sb.append(",");
		}
		if (list.size() > 0) {
			sb.append((String) list.get(list.size() - 1));
		}
		return sb.toString();
	}

	/**
	 * Same walk as getEthernetConnectedDevicesMacAddress, but it keeps active hosts on "802.11",
	 * unlike getWifiKnownDevicesMacAddress, which ignores Active.
	 */
	public String getWifiConnectedDevicesMacAddress()
		throws BoxException {
		List list = new ArrayList();
		String fullPath = null;
		String value = null;
		String length = null;
		int idx = 0;
		int hit = 0;
		fullPath = resolveFullPath("%LANDevice_instance%.Hosts.HostNumberOfEntries");
		length = mbusClient.getProperty(fullPath);
		int nbHosts = (length == null) ? 0 : Integer.parseInt(length);
		while (hit < nbHosts && idx < 1000) {
			idx++;
			fullPath = resolveFullPath("%LANDevice_instance%.Hosts.Host." + idx + ".Active");
			value = mbusClient.getProperty(fullPath);
			if (value != null) {
				hit++;
				if (value.equals("1")) {
					fullPath = resolveFullPath("%LANDevice_instance%.Hosts.Host." + idx + ".InterfaceType");
					value = mbusClient.getProperty(fullPath);
					if ((value != null) && value.equals("802.11")) {
						fullPath = resolveFullPath("%LANDevice_instance%.Hosts.Host." + idx + ".MACAddress");
						value = mbusClient.getProperty(fullPath);
						list.add(value);
					}
				}
			}
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size() - 1; i++) {
			sb.append((String) list.get(i));
			sb.append(",");
		}
		if (list.size() > 0) {
			sb.append((String) list.get(list.size() - 1));
		}
		return sb.toString();
	}

	/**
	 * The profile count is used only to exit early. The number comes from the first VoiceProfile
	 * instance that has NumberOfLines, and then that profile's first Line instance that has a
	 * DirectoryNumber.
	 */
	public String getPhoneNumber()
		throws BoxException {
		String fullPath = null;
		String value = null;
		int phones = -1;
		fullPath = "InternetGatewayDevice.Services.VoiceService.1.VoiceProfileNumberOfEntries";
		value = mbusClient.getProperty(fullPath);
		if (value != null) {
			// read nb of VoiceProfiles
			try {
				phones = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				logger.info(getStackTrace(e));
				return null;
			}
		} else {
			// no phone
			return null;
		}
		if (phones < 1) {
			// no phone
			return null;
		}
		// find a VoiceProfile
		boolean done = false;
		int idx = 0;
		while (!done) {
			idx++;
			fullPath = "InternetGatewayDevice.Services.VoiceService.1.VoiceProfile." + idx + ".NumberOfLines";
			value = mbusClient.getProperty(fullPath);
			if (value != null) {
				done = true;
			}
			// The check runs after the read, so instance 1001 is still read, and the method then
			// returns null even if that read found a value.
			if (idx > 1000) {
				return null;
			}
		}
		// read nb of Lines for this VoiceProfile
		int lines = 0;
		try {
			lines = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			logger.info(getStackTrace(e));
			return null;
		}
		if (lines < 1) {
			// no phone
			return null;
		}
		// find a Line
		done = false;
		int jdx = 0;
		while (!done) {
			jdx++;
			fullPath = "InternetGatewayDevice.Services.VoiceService.1.VoiceProfile." + idx + ".Line." + jdx + ".DirectoryNumber";
			value = mbusClient.getProperty(fullPath);
			if (value != null) {
				done = true;
			}
			if (jdx > 1000) {
				return null;
			}
		}
		try {
			// Keeps the last nine characters and prefixes "0", so "33123456789" becomes
			// "0123456789". A number shorter than nine characters makes substring throw, and the
			// method returns null.
			return "0" + value.substring(value.length() - 9);
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}

	/**
	 * Returns the part before the first comma, so "a,b" gives "a". A value with no comma is
	 * returned whole.
	 */
	public String getDNS1()
		throws BoxException {
		String value = null;
		value = getProperty("DNSServers");
		if (value != null) {
			value = (value.indexOf(',') < 0) ? value : RegExpUtils.extract("(.*?),.*", value, 1);
			return value;
		} else {
			return null;
		}
	}

	public String getDNS2()
		throws BoxException {
		String value = null;
		value = getProperty("DNSServers");
		if (value != null) {
			// Returns everything after the first comma, so "a,b,c" gives "b,c".
			value = RegExpUtils.extract(".*?,(.*)", value, 1);
			return value;
		} else {
			return null;
		}
	}

	/**
	 * The counter state is per instance. The first call stores a baseline and returns "0", and
	 * later calls return the rise since the previous call: readings of 5 then 8 give "3". A
	 * counter that drops gives a negative result, and a non-numeric value throws
	 * NumberFormatException.
	 */
	public String getReinit()
		throws BoxException {
		int result = 0;
		String value = null;
		value = updateProperty("TotalReinit");
		if (value == null) {
			return null;
		}
		int current_reinit = Integer.parseInt(value);
		if (lastTotalReinit == -1) {
			lastTotalReinit = current_reinit;
			return "0";
		} else {
			result = current_reinit - lastTotalReinit;
			lastTotalReinit = current_reinit;
			return result + "";
		}
	}

    /**
     * The order matters: refresh the pattern, authenticate if needed, read the constant settings,
     * then read each property. Non-numeric requestIntervalWait or timeToReboot values are ignored,
     * so the earlier values stay in place.
     */
    protected void readInformations(ConfigurationProperties configurationProperties, List configPropertylst, boolean removeIfMissing) throws BoxException {
        String IP = getActualProperty("IP");
        checkFirmwareUpgrading (IP);

    	// Authenticates only when the shared client is not already OK for this host.
    	if ((!mbusClient.isOK() || mbusHost == null || !mbusHost.equals(IP))
        		&& !checkAuthent(IP, getActualProperty("LOGIN"), getActualProperty("PASSWORD"))) {
            throw new BadAuthenticationException("Authentication failed (401). Check login and password");
    	}
        String requestIntervalWaitStr = getConstantConfigurationPropertyValue(configurationProperties, "requestIntervalWait");
        if (requestIntervalWaitStr != null)
            try {
                requestIntervalWait = Integer.parseInt(requestIntervalWaitStr);
            } catch (NumberFormatException ex) {
            }
        String timeToReboot = getConstantConfigurationPropertyValue(configurationProperties, "timeToReboot");
        if (timeToReboot != null)
            try {
                this.timeToReboot = Integer.parseInt(timeToReboot);
            } catch (NumberFormatException ex) {
            }
        for (Iterator iterator1 = configPropertylst.iterator(); iterator1.hasNext();) {
            ConfigurationProperty configurationProperty = (ConfigurationProperty) iterator1.next();
            String key = configurationProperty.getName();
            if (configurationProperty.isDisabled()) continue;
            String fullPath = configurationProperty.getFullPath();
            String forcedValue = configurationProperty.getForcedValue();
            String aliasOf = configurationProperty.getAliasOf();
            // Skips entries that have no path, forced value or alias, since readInformation would
            // have nothing to read for them.
            if (fullPath == null && forcedValue == null && aliasOf == null) continue;
            String oldValue = this.properties.getProperty(key);
            String newValue = readInformation(configurationProperties, configurationProperty);
            if (newValue != null) {
                this.properties.setProperty(key, newValue);
                // A first read (oldValue null) also counts as a change and notifies listeners.
                if (!newValue.equals(oldValue)) {
                    List listeners = (List) propertyListeners.get(key);
                    if (listeners != null) {
                        for (Iterator it = listeners.iterator(); it.hasNext();)
                            ((IPropertyValueChangeListener) it.next()).propertyChange(key, newValue, oldValue);
                    }
                }
            } else {
                // Listeners hear a change to null even when the key was already absent.
                if (removeIfMissing) { //remove property from the list if it don't exist anymore
                    this.properties.remove(key);
                    List listeners = (List) propertyListeners.get(key);
                    if (listeners != null)
                        for (Iterator it = listeners.iterator(); it.hasNext(); ) {
                            IPropertyValueChangeListener listener = (IPropertyValueChangeListener) it.next();
                            listener.propertyChange(key, null, oldValue);
                        }
                }
                if (configurationProperty.isMandatory()) {
                }
            }
        }
    }

	   /**
     * return an absolute path wich point to an existing configuration property
     *
     * @param propertyName property name (test if property name exist)
     * @return an absolute path or null if property don't exist
     */
    protected String getResolvedFullPath(String propertyName) throws BoxException {
        // Returns null for an unknown property name.
        ConfigurationProperty property = configurationProperties.getConfigurationPropertyByName(propertyName);
        String resolvedFullPath = null;
        if (property != null) {
            String fullPath = property.getFullPath();
            resolvedFullPath = resolveFullPath(fullPath);
        }
        return resolvedFullPath;
    }
    
    protected void finalize() throws Throwable {
    	super.finalize();
   		// Ends the shared client, so collecting any instance also cuts the session for every other
   		// instance.
   		disconnect();
    }

   	public void disconnect() throws BoxException {
   		super.disconnect();
   		// The static client is shared, so ending it affects all instances; the next
   		// readInformations re-authenticates only if isOK or mbusHost shows that the session is
   		// gone.
   		mbusClient.end();
    }

}
