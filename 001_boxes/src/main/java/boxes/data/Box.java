/*
 * Abstract base for a device connector that keeps a Properties set holding the connection values
 * (IP, LOGIN, PASSWORD) beside every value collected from the device. readInformations walks a
 * list of configuration properties and, for each one that has a source, calls readInformation.
 * That method dispatches on the property type to the shared PropertyVisitor, then maps, trims,
 * transforms and pattern-replaces the raw result. Changed values are stored and each registered
 * listener for that key is notified. The HTTP client, page cache, parameters, telnet client and
 * visitor are static, so they are shared by every Box instance, and disconnect clears most of
 * them.
 */
package boxes.data;

import boxes.BoxesPackage;
import boxes.configuration.ConfigurationProperties;
import boxes.configuration.ConfigurationProperty;
import boxes.data.exception.BoxException;
import boxes.data.exception.FirmwareUpgradeException;
import boxes.utils.ClassicTelnetClient;
import boxes.utils.RegExpUtils;
import boxes.utils.SpyProperties;
import boxes.utils.http_utils.AbstractHttpClient;
import boxes.utils.http_utils.HTTPClientFactory;
import boxes.utils.http_utils.NetUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings({ "unchecked", "deprecation" })
public abstract class Box {
	// One client serves every Box, so clearCookies or cookies set by one box affect all the
	// others.
	protected static final AbstractHttpClient httpClient = HTTPClientFactory.getInstance();
	// sendPOSTRequest pauses this long after each POST; readInformations can override it, and
	// timeToReboot below, from constant configuration properties of the same names.
	protected int requestIntervalWait = 100; // ms = 100ms waiting between each
												// request
	protected int timeToReboot = 120; // sec
	// Keys for the connection values in properties; disconnect keeps these three and removes every
	// other entry.
	public static final String IP = "IP";
	public static final String LOGIN = "LOGIN";
	public static final String PASSWORD = "PASSWORD";

	// Page cache keyed by URL and shared by all boxes; clearHTMLCache keeps one entry, while
	// clearFullHTMLCache and disconnect empty it.
	protected static final Map<String, String> htmlPages = new HashMap();

	// readInformations overwrites collected entries here, so values from the previous run stay
	// until replaced or removed.
	protected Properties properties = new SpyProperties();

	private static Logger logger = Logger.getLogger(Box.class.getName());

	// A null pattern turns firmware-upgrade detection off; see isFirmwareUpgrading for how the
	// pattern is matched.
	protected static String firmwareUpdatePattern = null;

	private Thread autoUpdateThread = null;
	// Volatile so the worker thread started by startAutoUpdate sees stopAutoUpdate clear the flag.
	private volatile boolean autoUpdate = false;

	// Maps a property key to a List of IPropertyValueChangeListener, filled by
	// addPropertyChangeListener and read by readInformations.
	protected HashMap propertyListeners = new HashMap();

	// Shared parameter set that completeString checks before getProperty; disconnect clears it for
	// every box.
	protected static Properties parameters = new Properties();

	/**
	 * Indicate to the ongoing collect in htmlPage that it must be stopped.
	 */
	protected volatile boolean stopReadingNow = false;

	/**
	 * @return the httpclient
	 */
	public static AbstractHttpClient getHttpClient() {
		return httpClient;
	}

	// A null login or password is not stored, so it is then absent from properties. The visitor is
	// static, so each new Box re-initialises the same shared instance with itself.
	protected Box(String ip, String login, String password) {
		properties.setProperty(IP, ip);
		if (login != null) {
			properties.setProperty(LOGIN, login);
		}
		if (password != null) {
			properties.setProperty(PASSWORD, password);
		}
		propertyVisitor.init(this);
	}

	// Clears the shared parameters, the whole page cache and the cookies, then ends the telnet
	// client. It then wipes properties except the three connection values, which are saved first
	// so a later reconnect can reuse them.
	public void disconnect() throws BoxException {
		getParameters().clear();
		clearFullHTMLCache();
		clearCookies();
		if (telnetClient != null)
			telnetClient.end();
		String ip_tmp = properties.getProperty(IP);
		String login_tmp = properties.getProperty(LOGIN);
		String password_tmp = properties.getProperty(PASSWORD);
		properties.clear();

		/* keep login/password after disconnection */
		properties.setProperty(IP, ip_tmp);
		if (login_tmp != null)
			properties.setProperty(LOGIN, login_tmp);
		if (password_tmp != null)
			properties.setProperty(PASSWORD, password_tmp);
		/* end keep login/password after disconnection */

		/* force dumping unused properties if asked to do so */
		if (BoxesPackage.isCollectUsedConfigProp())
			BoxesPackage.generateUsedConfigPropNow();
	}

	// Drops every cached page except the one stored under the first-page URL. If that page was
	// never cached, the entry is put back with a null value.
	public static void clearHTMLCache() {
		String firstPage = "http://192.168.1.1";
		String homePage = htmlPages.get(firstPage);
		htmlPages.clear();
		htmlPages.put(firstPage, homePage);
	}

	public static void clearFullHTMLCache() {
		htmlPages.clear();

	}

	public static void clearCookies() {
		httpClient.clearCookies();
	}

	/**
	 * Update all boxes' informations
	 */
	public abstract boolean updateInfo() throws BoxException;

	// The thread calls updateInfo, then sleeps millis plus nanos, and repeats while autoUpdate is
	// true. A BoxException is swallowed silently and other exceptions are printed, so one failed
	// update does not end the loop. Calling this twice starts a second thread driven by the same
	// flag.
	public void startAutoUpdate(final long millis, final int nanos) {
		final long millisToWait = millis;
		final int nanosToWait = nanos;
		autoUpdate = true;
		autoUpdateThread = new Thread() {
			@Override
			public void run() {
				try {
					while (autoUpdate) {
						try {
							Box.this.updateInfo();
						} catch (BoxException e) {
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The sleep follows every attempt, failed or not, so the flag is re-read
						// at most one interval after stopAutoUpdate.
						sleep(millisToWait, nanosToWait);
					}
				} catch (InterruptedException e) {
					autoUpdate = false;
					autoUpdateThread = null;
					e.printStackTrace(System.out);
					logger.log(Level.INFO, e.getMessage(), e);
				}
			}
		};
		autoUpdateThread.start();
	}

	// Only clears the flag and drops the reference; the thread exits after its current update and
	// sleep.
	public void stopAutoUpdate() {
		autoUpdate = false;
		autoUpdateThread = null;
	}

	/**
	 * Connect a new listener to a specific property
	 */
	public void addPropertyChangeListener(IPropertyValueChangeListener listener, String propertyKey) {
		// The list is created lazily. ArrayList allows duplicates, so a listener added twice for
		// one key is notified twice per change.
		List listeners = (List) propertyListeners.get(propertyKey);
		if (listeners == null)
			listeners = new ArrayList();
		listeners.add(listener);
		propertyListeners.put(propertyKey, listeners);
	}

	/**
	 * Disconnect a listener from a specific property
	 */
	public void removePropertyChangeListener(IPropertyValueChangeListener listener, String propertyKey) {
		// List.remove drops only the first occurrence of the listener.
		List listeners = (List) propertyListeners.get(propertyKey);
		listeners.remove(listener);
		propertyListeners.put(propertyKey, listeners);
	}

	/**
	 * Disconnect a listener from all properties level
	 */
	public void removePropertyChangeListener(IPropertyValueChangeListener listener) {
		// Putting a value back under an existing key is not a structural change to the HashMap, so
		// the iterator stays valid.
		Iterator it = propertyListeners.keySet().iterator();
		while (it.hasNext()) {
			Object propertyKey = it.next();
			List listeners = (List) propertyListeners.get(propertyKey);
			listeners.remove(listener);
			propertyListeners.put(propertyKey, listeners);
		}
	}

	// Every element of propertyKeysList must be a String, because of the cast.
	public void addPropertyChangeListener(IPropertyValueChangeListener listener, List propertyKeysList) {
		Iterator keyIt = propertyKeysList.iterator();
		while (keyIt.hasNext()) {
			String propertyKey = (String) keyIt.next();
			addPropertyChangeListener(listener, propertyKey);
		}
	}

	// Returns the main key of each configuration property, in the order the list gives them.
	protected List getMainConfigurationKeys(ConfigurationProperties configurationProperties) {
		List names = new ArrayList();
		List configPropertyLst = configurationProperties.getAllConfigurationProperties();
		Iterator it = configPropertyLst.iterator();
		while (it.hasNext()) {
			ConfigurationProperty configProperty = (ConfigurationProperty) it.next();
			names.add(configProperty.getMainKey());
		}
		return names;
	}

	// If the ping returns -1, fetching the document is tried instead, and any non-null content
	// counts as reachable. Otherwise any status from 100 to 499 counts, so 401 or 404 return true
	// while 500 returns false.
	public static boolean isHTTPReacheable(String ip) {
		int result = NetUtils.pingHttp(ip);
		if (result == -1) {
			/*
			 * try to check if url is reachable by grabbing its contents
			 */
			String xml = NetUtils.getDoc(ip, 200);
			if (xml != null) {
				return true;
			}
		}
		if (result >= 100 && result < 500)
			return true;
		return false;
	}

	// Unlike the static overload, a -1 ping result here gives false, with no fallback fetch.
	public boolean isHTTPReacheable() {
		int result = NetUtils.pingHttp(properties.getProperty(IP));
		if (result >= 100 && result < 500)
			return true;
		return false;
	}

	/**
	 * Transform a paramString like "param1=value1&param2=value2" to a map.
	 */
	public Map getMapFromParamString(String value) {
		// Each item is split at its first '=', and a later duplicate name overwrites the earlier
		// one. Items without '=' are rejoined with '&' under the empty key, which is always
		// present. Example: "a=1&b&c=2=3" gives a="1", c="2=3", ""="b".
		String[] params = value.split("&");
		Map map = new HashMap();
		String name = null;
		String val = null;
		StringBuilder lostValueBB = new StringBuilder();
		lostValueBB.append("");
		for (int i = 0; i < params.length; i++) {
			String param = params[i];
			if (param.indexOf('=') > -1) {
				name = param.substring(0, param.indexOf('='));
				val = param.substring(param.indexOf('=') + 1);
				map.put(name, val);
			} else {
				lostValueBB.append(param).append("&");
			}
		}
		String lostValue = lostValueBB.toString();
		if (lostValue.endsWith("&")) {
			lostValue = lostValue.substring(0, lostValue.length() - 1);
		}
		map.put("", lostValue);
		return map;
	}

	/**
	 * Find and replace in the given string '%%' occurences with the
	 * corresponding propery's value, if available.
	 */
	public String completeString(String value) {
		// An escaped "\%" is swapped for a marker so the loop does not take it as a placeholder
		// delimiter; the last line turns that marker back into a bare "%".
		String tmpValue = value.replaceAll("\\\\%", "\\\\--BoxConnector--");
		// Each pass handles the first "%name%" and replaces every occurrence of it. A lone '%'
		// with no closing partner ends the loop.
		while (tmpValue.indexOf('%') != -1) {
			String tmpValue2;
			int percentIndex = tmpValue.indexOf('%');
			int percentIndex2 = tmpValue.indexOf('%', percentIndex + 1);
			if (percentIndex2 > percentIndex) {
				String propertyName = tmpValue.substring(percentIndex + 1, percentIndex2);
				// Shared parameters take precedence over the box's own properties.
				String propertyValue = getParameters().getProperty(propertyName);
				if (propertyValue == null)
					propertyValue = getProperty(propertyName);
				// An unknown name is rewritten as marker text, so its '%' signs disappear and the
				// loop still advances.
				if (propertyValue != null)
					tmpValue2 = tmpValue.replace("%" + propertyName + "%", propertyValue);
				else
					tmpValue2 = tmpValue.replaceAll("%" + propertyName + "%",
							"--BoxConnector--" + propertyName + "--BoxConnector--");
			} else {
				break;
			}
			tmpValue = tmpValue2;
		}
		return tmpValue.replaceAll("\\\\--BoxConnector--", "%");
	}

	// Calls a public no-argument method of this object by name and casts its result to String.
	// Reflection failures, including exceptions thrown by the target, are logged and give null.
	protected String invokeMethod_reflect(String valueToResolve) {
		// instropection invoke method
		String invokeMethod = null;
		try {
			Class[] argTypes = new Class[] {};
			Method method = this.getClass().getMethod(valueToResolve, argTypes);
			invokeMethod = (String) method.invoke(this);
		} catch (SecurityException e) {
			logger.info(getStackTrace(e));
		} catch (NoSuchMethodException e) {
			logger.info(getStackTrace(e));
		} catch (IllegalArgumentException e) {
			logger.info(getStackTrace(e));
		} catch (IllegalAccessException e) {
			logger.info(getStackTrace(e));
		} catch (InvocationTargetException e) {
			logger.info(getStackTrace(e));
		}
		return invokeMethod;
	}

	// A null security level gives null and "NONE" gives "NONE". An empty level gives the key
	// length. Any other level gives the WPA encryption if known, else the key length.
	public String getWifiEncryptionMode() {
		String wifiEncryptionMode = null;
		String wifiSecuLevel = updateProperty("wifiSecuLevel");
		if (wifiSecuLevel != null) {
			if ("NONE".equals(wifiSecuLevel)) {
				wifiEncryptionMode = "NONE";
			} else if ("".equals(wifiSecuLevel)) {
				wifiEncryptionMode = updateProperty("wifiKeyLength");
			} else {
				String wifiWPAEncryption = updateProperty("wifiWPAEncryption");
				if (wifiWPAEncryption != null) {
					wifiEncryptionMode = wifiWPAEncryption;
				} else {
					wifiEncryptionMode = updateProperty("wifiKeyLength");
				}
			}
		}
		return wifiEncryptionMode;
	}

	public String getStackTrace(Throwable t) {
		StringWriter st = new StringWriter();
		t.printStackTrace(new PrintWriter(st));
		return st.toString();
	}

	// Only this one name is matched ignoring case; every other name goes through getMethod, which
	// is case-sensitive.
	protected String invokeMethod_NoReflect(String valueToResolve) throws BoxException {
		/* the following method could be handled by instropection */
		if ("getWifiEncryptionMode".equalsIgnoreCase(valueToResolve))
			return getWifiEncryptionMode();
		else
			return invokeMethod_reflect(valueToResolve);
	}

	/**
	 * 
	 * @param valueToResolve
	 * @return
	 */
	protected String invokeMethod(String valueToResolve) throws BoxException {
		// Entry point that subclasses may override to add their own named methods before the
		// reflective fallback.
		return invokeMethod_NoReflect(valueToResolve);
	}

	/**
	 * Resolve the given property in the form %property_key%
	 */
	protected String resolve(String valueToResolve) throws BoxException {
		// Like completeString but looks only at getProperty and has no escape handling, so unknown
		// placeholders come back unchanged. Example: "%a%-%b%" with a="1" and b unknown becomes
		// "1-" followed by marker text, then "1-%b%" after the final replace.
		if (valueToResolve == null)
			return null;
		while (valueToResolve.indexOf('%') != -1) {
			String valueToResolveResult2;
			int percentIndex = valueToResolve.indexOf('%');
			int percentIndex2 = valueToResolve.indexOf('%', percentIndex + 1);
			if (percentIndex2 > percentIndex) {
				String propertyName = valueToResolve.substring(percentIndex + 1, percentIndex2);
				String propertyValue = getProperty(propertyName);
				if (propertyValue != null)
					valueToResolveResult2 = valueToResolve.replace("%" + propertyName + "%", propertyValue);
				else
					valueToResolveResult2 = valueToResolve.replaceAll("%" + propertyName + "%",
							"--BoxConnector--" + propertyName + "--BoxConnector--");
			} else {
				break;
			}
			valueToResolve = valueToResolveResult2;
		}
		valueToResolve = valueToResolve.replaceAll("--BoxConnector--", "%");
		return valueToResolve;
	}

	protected String readInformation(ConfigurationProperties configurationProperties,
			ConfigurationProperty configurationProperty) throws BoxException {
		String lastResult = null;

		// A type not listed leaves lastResult null, which falls through to the default value
		// below.
		switch (configurationProperty.propertyType) {
		case ALIAS_OF:
			lastResult = propertyVisitor.visitAliasOf(configurationProperties, configurationProperty);
			break;
		case FORCED_VALUE:
			lastResult = propertyVisitor.visitForcedValue(configurationProperties, configurationProperty);
			break;
		case INVOKE_METHOD:
			lastResult = propertyVisitor.visitInvokeMethod(configurationProperties, configurationProperty);
			break;
		case TELNET:
			lastResult = propertyVisitor.visitTelnet(configurationProperties, configurationProperty);
			break;
		case HTML:
			lastResult = propertyVisitor.visitHTML(configurationProperties, configurationProperty);
			break;
		default:
			break;
		}

		/* no value ? ask for a default value */
		if (lastResult == null) {
			lastResult = propertyVisitor.visitDefaultValue(configurationProperties, configurationProperty);
		} else {
			/* process recurse property */
			/* apply process for each element */
			lastResult = lastResult.trim();
			// For a recursive property the separator is used as a regex to split and as literal
			// text to rejoin. Each element is mapped, trimmed and transformed on its own. Example:
			// "a, b" with "," becomes "a,b" when mapping and operation leave values unchanged.
			if (configurationProperty.isRecurse()) {
				String recurseSeparator = configurationProperty.getListSeparator();
				String lastResult2 = "";
				StringBuffer sb2 = new StringBuffer(lastResult2);
				String[] multipleElement = lastResult.split(recurseSeparator);
				for (int i = 0; i < multipleElement.length; i++) {
					String result = multipleElement[i];
					result = configurationProperty.getMappedValue(result);
					result = result.trim();
					result = configurationProperty.applyOperation(result);
					sb2.append(result);
					if (i < multipleElement.length - 1) {
						sb2.append(recurseSeparator);
					}
				}
				lastResult2 = sb2.toString();
				lastResult = lastResult2;
				/* single element process */
			} else {
				lastResult = configurationProperty.getMappedValue(lastResult);
				lastResult = lastResult.trim();
				lastResult = configurationProperty.applyOperation(lastResult);
			}
		}

		// a missing mandatory value with a pattern is currently ignored
		if (configurationProperty.isMandatory() && configurationProperty.getRegexp() != null) {
			if (lastResult == null) {
			}
		}

		// Applied after both the collected path and the default-value path.
		lastResult = configurationProperty.applyReplacePattern(lastResult);

		/* follow up by another call to access an additional property */
		if (configurationProperty.getPost() != null && configurationProperty.getPost().length() > 0) {
			ConfigurationProperty newConfigurationProperty = configurationProperties
					.getConfigurationPropertyByMainKey(configurationProperty.getPost());
			readInformation(configurationProperties, newConfigurationProperty);
		}
		return lastResult;
	}

	public abstract String getActualProperty(String key);

	public abstract String getActualProperty(String key, String defaultValue);

	public abstract String getProperty(String key) throws BoxException;

	public abstract String getProperty(String key, String defaultValue) throws BoxException;

	public abstract String updateProperty(String key) throws BoxException;

	// Looks the property up by name, not main key, and resolves placeholders in its forced value.
	// It returns null when no such property exists or it has no forced value.
	protected String getConstantConfigurationPropertyValue(ConfigurationProperties configurationProperties, String key) {
		String result = null;
		ConfigurationProperty configurationProperty = configurationProperties.getConfigurationPropertyByName(key);
		if (configurationProperty != null) {
			result = resolve(configurationProperty.getForcedValue());
		}
		return result;
	}

	// readInformations checks this before each property and resets it at the start of each run. A
	// stop requested before a run begins therefore has no effect.
	public void stopRunningCollect() {
		stopReadingNow = true;
	}

	/**
	 * Get Box informations. Warning: The existing boxes'
	 * properties will be overwrited by new ones.
	 * 
	 * @throws BoxException
	 */
	protected void readInformations(ConfigurationProperties configurationProperties, List configPropertylst,
			boolean removeIfNotFound) throws BoxException {
		stopReadingNow = false;
		String lastResult = null;

		/* change waiting time between url requests */
		lastResult = getConstantConfigurationPropertyValue(configurationProperties, "requestIntervalWait");
		if (lastResult != null) {
			try {
				requestIntervalWait = Integer.parseInt(lastResult);
			} catch (NumberFormatException e) {
			}
		}
		/* change time to reboot */
		lastResult = getConstantConfigurationPropertyValue(configurationProperties, "timeToReboot");
		if (lastResult != null) {
			try {
				timeToReboot = Integer.parseInt(lastResult);
			} catch (NumberFormatException e) {
			}
		}

		Iterator configPropertyIt = configPropertylst.iterator();
		while (configPropertyIt.hasNext()) {
			// Checked before taking the next property, so a stop lets the property being read
			// finish.
			if (stopReadingNow)
				break;
			ConfigurationProperty configurationProperty = (ConfigurationProperty) configPropertyIt.next();
			String propertyKey = configurationProperty.getName();
			if (configurationProperty.isDisabled())
				continue;

			/*
			 * skip informations which can not be collected due to html info not
			 * exists
			 */
			if (configurationProperty.getRegexp() == null && configurationProperty.getKey1() == null
					&& configurationProperty.getForcedValue() == null && configurationProperty.getAliasOf() == null
					&& !(configurationProperty.getPathToFile() != null
							&& configurationProperty.getPathToFile().indexOf("$invoke_method$") >= 0)
					&& configurationProperty.getTelnetCommand() == null) {
				continue;
			}

			// Captured before the read so listeners receive both the new and the old value.
			String previousValue = properties.getProperty(propertyKey);

			/* reading configuration property value */
			String result = readInformation(configurationProperties, configurationProperty);
			if (result != null) {
				properties.setProperty(propertyKey, result);
				lastResult = result;
				// Listeners fire only when the value differs. The first successful read notifies
				// too, because the previous value is null.
				if (!result.equals(previousValue)) {
					List listeners = (List) propertyListeners.get(propertyKey);
					if (listeners != null) {
						Iterator it = listeners.iterator();
						while (it.hasNext()) {
							IPropertyValueChangeListener list = (IPropertyValueChangeListener) it.next();
							list.propertyChange(propertyKey, result, previousValue);
						}
					}
				}
			} else {
				lastResult = null;
				// Only with removeIfNotFound is the entry dropped and listeners told the new value
				// is null, even when there was no previous value. Otherwise the old value stays
				// silently.
				if (removeIfNotFound) {
					properties.remove(propertyKey);
					List listeners = (List) propertyListeners.get(propertyKey);
					if (listeners != null) {
						Iterator it = listeners.iterator();
						while (it.hasNext()) {
							IPropertyValueChangeListener list = (IPropertyValueChangeListener) it.next();
							list.propertyChange(propertyKey, null, previousValue);
						}
					}
				}
			}
		}
	}

	// A pattern containing ".*" is treated as a regex and counts only if capture group 1 extracts
	// a value; otherwise it is a plain substring test.
	protected static boolean isFirmwareUpgrading(String xml) {
		if (xml == null) {
			return false;
		}
		if (firmwareUpdatePattern == null) {
			return false;
		} else if (firmwareUpdatePattern.indexOf(".*") > -1) {
			return RegExpUtils.extract(firmwareUpdatePattern, xml, 1) != null;
		} else {
			return xml.indexOf(firmwareUpdatePattern) > -1;
		}
	}

	public abstract String getHtmlPage(String url, boolean fullCached) throws BoxException;

	public abstract void getHtmlPageWithoutAnswer(String url) throws BoxException;

	public String sendGETRequest(String url, Properties requestProperties, boolean fullCached)
			throws BoxException, IllegalArgumentException {
		int nbStart = url.split("%").length / 2;
		int nbEnd = 0;
		if (requestProperties != null) {
			Enumeration names = requestProperties.keys();
			while (names.hasMoreElements()) {
				String name = (String) names.nextElement();
				String value = requestProperties.getProperty(name);
				url = url.replace("%" + name + "%", value);
				nbEnd++;
			}
		}
		if (url.indexOf('%') != -1 && nbStart != nbEnd) {
			return null;
		}
		if (!url.startsWith("http://")) {
			return null;
		}
		String answer = getHtmlPage(url, fullCached);

		return answer;
	}

	// Substitutes request properties the same way as sendGETRequest, then passes the URL to
	// getHtmlPageWithoutAnswer.
	public void sendGETRequestWithoutAnswer(String url, Properties requestProperties) throws BoxException, IllegalArgumentException {
		int nbStart = url.split("%").length / 2;
		int nbEnd = 0;
		if (requestProperties != null) {
			Enumeration names = requestProperties.keys();
			while (names.hasMoreElements()) {
				String name = (String) names.nextElement();
				String value = requestProperties.getProperty(name);
				url = url.replace("%" + name + "%", value);
				nbEnd++;
			}
		}
		if (url.indexOf('%') != -1 && nbStart != nbEnd) {
		}
		if (!url.startsWith("http://")) {
		}
		getHtmlPageWithoutAnswer(url);
	}

	// A detected firmware upgrade throws before the pause. Otherwise the call sleeps
	// requestIntervalWait to pace requests, and an interruption is only logged before the response
	// is returned.
	public String sendPOSTRequest(String url, Map param, boolean doRedirect) {
		String xml = httpClient.sendPOSTRequest(url, param);
		if (isFirmwareUpgrading(xml)) {
			throw new FirmwareUpgradeException("Livebox firmware upgrade in progress");
		}
		try {
			Thread.sleep(requestIntervalWait);
		} catch (InterruptedException e) {
			logger.info(getStackTrace(e));
		}
		return xml;
	}

	public String sendPOSTRequest(String url, Map param) {
		return sendPOSTRequest(url, param, false);
	}

	public Properties getProperties() {
		return properties;
	}

	// Reads the raw Hashtable value. A String becomes true only for "true", ignoring case; any
	// other type gives null.
	public Boolean getAsBoolean(String key) {
		Object o = properties.get(key);
		if (o != null) {
			if (o instanceof Boolean)
				return (Boolean) o;
			if (o instanceof String)
				return Boolean.valueOf((String) o);
		}
		return null;
	}

	// The default covers both a missing key and a value that is neither Boolean nor String.
	public Boolean getAsBoolean(String key, boolean defaultValue) {
		Object o = properties.get(key);
		if (o != null) {
			if (o instanceof Boolean)
				return (Boolean) o;
			if (o instanceof String)
				return Boolean.valueOf((String) o);
			return defaultValue;
		}
		return defaultValue;
	}

	// A String that is not a valid integer gives null rather than throwing.
	public Integer getAsInteger(String key) {
		Object o = properties.get(key);
		if (o != null) {
			if (o instanceof Integer)
				return (Integer) o;
			if (o instanceof String)
				try {
					return Integer.valueOf((String) o);
				} catch (NumberFormatException e) {
				}
		}
		return null;
	}

	// Unlike the overload above, an unparsable String gives the default.
	public Integer getAsInteger(String key, int defaultValue) {
		Object o = properties.get(key);
		if (o != null) {
			if (o instanceof Integer)
				return (Integer) o;
			if (o instanceof String)
				try {
					return Integer.valueOf((String) o);
				} catch (NumberFormatException e) {
					return defaultValue;
				}
			return defaultValue;
		}
		return defaultValue;
	}

	// Same rules as getAsInteger, parsing with the Float constructor.
	public Float getAsFloat(String key) {
		Object o = properties.get(key);
		if (o != null) {
			if (o instanceof Float)
				return (Float) o;
			if (o instanceof String)
				try {
					return new Float((String) o);
				} catch (NumberFormatException e) {
				}
		}
		return null;
	}

	// Every fallback path returns a new Float wrapping the default.
	public Float getAsFloat(String key, float defaultValue) {
		Object o = properties.get(key);
		if (o != null) {
			if (o instanceof Float)
				return (Float) o;
			if (o instanceof String)
				try {
					return new Float((String) o);
				} catch (NumberFormatException e) {
					return new Float(defaultValue);
				}
			return new Float(defaultValue);
		}
		return new Float(defaultValue);
	}

	@Override
	public String toString() {
		// Lists every property entry in Hashtable order, including the LOGIN and PASSWORD values
		// when they are set.
		StringBuilder result = new StringBuilder();
		result.append("");
		result.append("-- ").append(this.getClass().getName()).append(" (").append(super.toString()).append(")--\n");
		Iterator it = properties.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			Object key = entry.getKey();
			Object value = entry.getValue();
			result.append(" ").append(key).append(" = '").append(value).append("'\n");
		}
		return result.toString();
	}

	private static String CR = "";
	static {
		CR = CR + CR;
		CR = CR.substring(0, CR.length() / 2);
	}

	// Shared by all boxes, so disconnect on any one of them ends it.
	protected static ClassicTelnetClient telnetClient = null;
	protected static PropertyVisitor propertyVisitor = new PropertyVisitor();

	// Replaces the parameter set for every box; completeString consults it first and disconnect
	// clears it.
	public static void setParameters(Properties parameters) {
		Box.parameters = parameters;
	}

	public static Properties getParameters() {
		return parameters;
	}
}
