// Stands in for Windows WMI: the repository of the local machine. Classes and instances come from a
// plain data file named by the system property wmi.data or the environment variable PROBE_WMI_DATA
// (format: stubs/wmi/wmi-data.sample); Win32_PingStatus and Win32_Process are computed from this
// machine at each query. The methods the probe calls change the objects in memory, for the life of
// the JVM; StdRegProv writes the registry of the native stand-ins (stubs/native, PROBE_HOST_STATE).
package wmi;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

final class Repository {

	private static final String CIMV2 = "root\\cimv2";
	private static final String PING = CIMV2 + ":win32_pingstatus";
	private static final String PROCESS = CIMV2 + ":win32_process";
	/** Milliseconds a ping waits for its answer, as Win32_PingStatus's default Timeout. */
	private static final int PING_TIMEOUT = 1000;
	/** The hives by hDefKey - 0x80000000, named as the native stand-ins' state file names them. */
	private static final String[] HIVES = { "HKCR", "HKCU", "HKLM", "HKU", "HKEY_PERFORMANCE_DATA",
			"HKEY_CURRENT_CONFIG", "HKEY_DYN_DATA" };

	/** The in-parameters of each method, by "class.method" in lower case. */
	private static final Map<String, String[]> METHODS = new HashMap<String, String[]>();
	static {
		String config = "win32_networkadapterconfiguration.";
		METHODS.put(config + "setdnsserversearchorder", new String[] { "DNSServerSearchOrder" });
		METHODS.put(config + "enabledhcp", new String[0]);
		METHODS.put(config + "enablestatic", new String[] { "IPAddress", "SubnetMask" });
		METHODS.put(config + "setgateways", new String[] { "DefaultIPGateway", "GatewayCostMetric" });
		METHODS.put("win32_proxy.setproxysetting", new String[] { "ProxyServer", "ProxyPortNumber" });
		METHODS.put("stdregprov.setdwordvalue", new String[] { "hDefKey", "sSubKeyName", "sValueName", "uValue" });
		METHODS.put("win32_process.terminate", new String[] { "Reason" });
	}

	private static Repository repository;

	/** The class objects, by "namespace:class" in lower case. */
	private final Map<String, ISWbemObject> classes = new HashMap<String, ISWbemObject>();
	/** The stored instances, by the same key. */
	private final Map<String, List<ISWbemObject>> instances = new HashMap<String, List<ISWbemObject>>();
	private final Set<String> namespaces = new HashSet<String>();

	static synchronized Repository get() {
		if (repository == null) {
			String file = System.getProperty("wmi.data", System.getenv("PROBE_WMI_DATA"));
			if (file == null) {
				throw new WbemException(WbemException.INITIALIZATION_FAILURE,
						"no WMI repository file: set PROBE_WMI_DATA or -Dwmi.data");
			}
			try {
				repository = new Repository(Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new WbemException(WbemException.INITIALIZATION_FAILURE, "cannot read " + file + ": " + e);
			}
		}
		return repository;
	}

	/**
	 * A line "namespace:Class" starts an object of that class, each "Property=value" line below gives
	 * one property ("Property[]=a, b" an array), a blank line ends the object; no value is null.
	 * A class line with no property line declares the class only.
	 */
	private Repository(List<String> lines) {
		define(CIMV2, "Win32_PingStatus", "Address", "PrimaryAddressResolutionStatus", "ProtocolAddress",
				"ResponseTime", "StatusCode", "Timeout");
		define(CIMV2, "Win32_Process", "CommandLine", "ExecutablePath", "Handle", "Name", "ParentProcessId",
				"ProcessId");
		String key = null;
		ISWbemObject instance = null;
		for (String line : lines) {
			line = line.trim();
			int eq = line.indexOf('=');
			if (line.isEmpty()) {
				instance = null;
			} else if (line.startsWith("#")) {
				continue;
			} else if (eq < 0 && line.indexOf(':') > 0) {
				key = define(line.substring(0, line.indexOf(':')), line.substring(line.indexOf(':') + 1).trim());
				instance = null;
			} else if (eq > 0 && key != null) {
				if (instance == null) {
					instance = classes.get(key).copy(null);
					instances.get(key).add(instance);
				}
				String name = line.substring(0, eq).trim();
				String value = line.substring(eq + 1).trim();
				instance.values.put(name.endsWith("[]") ? name.substring(0, name.length() - 2) : name,
						name.endsWith("[]") ? array(value) : value.isEmpty() ? null : value);
			} else {
				throw new WbemException(WbemException.INITIALIZATION_FAILURE, "bad repository line: " + line);
			}
		}
		// every object of a class has every property of the class
		for (Map.Entry<String, List<ISWbemObject>> entry : instances.entrySet()) {
			Map<String, Object> type = classes.get(entry.getKey()).values;
			for (ISWbemObject object : entry.getValue()) {
				for (String name : object.values.keySet()) {
					type.put(name, null);
				}
			}
			for (ISWbemObject object : entry.getValue()) {
				for (String name : type.keySet()) {
					object.values.putIfAbsent(name, null);
				}
			}
		}
	}

	private String define(String namespace, String className, String... properties) {
		namespace = lower(namespace.trim());
		String key = namespace + ":" + lower(className);
		namespaces.add(namespace);
		if (!classes.containsKey(key)) {
			TreeMap<String, Object> values = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
			for (String property : properties) {
				values.put(property, null);
			}
			classes.put(key, new ISWbemObject(className, values, null));
			instances.put(key, new ArrayList<ISWbemObject>());
		}
		return key;
	}

	private static List<String> array(String items) {
		return items.isEmpty() ? Collections.<String>emptyList()
				: Collections.unmodifiableList(Arrays.asList(items.split("\\s*,\\s*")));
	}

	/** The namespace's key; the default namespace is root\cimv2. */
	String namespace(String namespace) {
		String key = namespace == null || namespace.isEmpty() ? CIMV2 : lower(namespace.trim());
		if (!namespaces.contains(key)) {
			throw new WbemException(WbemException.INVALID_NAMESPACE, "Invalid namespace: " + namespace);
		}
		return key;
	}

	ISWbemObject classObject(String namespace, String className) {
		ISWbemObject type = classes.get(namespace + ":" + lower(className));
		if (type == null) {
			throw new WbemException(WbemException.INVALID_CLASS, "Invalid class: " + className);
		}
		return type;
	}

	/** Copies of the objects of the query's class that meet its condition. */
	List<ISWbemObject> query(String namespace, Wql query) {
		ISWbemObject type = classObject(namespace, query.className);
		if (query.property != null && !type.values.containsKey(query.property)) {
			throw new WbemException(WbemException.INVALID_QUERY, "Invalid query: no property " + query.property);
		}
		String key = namespace + ":" + lower(query.className);
		List<ISWbemObject> objects = key.equals(PING) ? ping(type, query)
				: key.equals(PROCESS) ? processes(type) : instances.get(key);
		List<ISWbemObject> result = new ArrayList<ISWbemObject>();
		for (ISWbemObject object : objects) {
			if (query.property == null || query.matches(object.values.get(query.property))) {
				result.add(object.copy(object));
			}
		}
		return result;
	}

	/** The query "where Address = 'x'" is the ping: one row, from a real reachability check of x. */
	private static List<ISWbemObject> ping(ISWbemObject type, Wql query) {
		if (!query.isEquality() || !query.property.equalsIgnoreCase("Address")) {
			return Collections.emptyList();
		}
		ISWbemObject row = type.copy(null);
		row.values.put("Address", query.value);
		row.values.put("Timeout", PING_TIMEOUT);
		try {
			if (query.value.trim().isEmpty()) {
				throw new UnknownHostException(query.value);
			}
			InetAddress address = InetAddress.getByName(query.value);
			row.values.put("PrimaryAddressResolutionStatus", 0);
			row.values.put("ProtocolAddress", address.getHostAddress());
			long start = System.nanoTime();
			int status;
			try {
				// PROBE_PING_INTERFACE names the interface the pings go through (./probe: lo); unset, any
				String through = System.getenv("PROBE_PING_INTERFACE");
				NetworkInterface netif = through == null ? null : NetworkInterface.getByName(through);
				status = address.isReachable(netif, 0, PING_TIMEOUT) ? 0 : 11010; // Request Timed Out
			} catch (IOException e) {
				status = 11050; // General Failure: the request could not be sent
			}
			row.values.put("StatusCode", status);
			if (status == 0) {
				row.values.put("ResponseTime", (int) ((System.nanoTime() - start) / 1000000));
			}
		} catch (UnknownHostException e) {
			row.values.put("PrimaryAddressResolutionStatus", 11001); // host not found
		}
		return Collections.singletonList(row);
	}

	/** The processes running on this machine now. */
	private static List<ISWbemObject> processes(ISWbemObject type) {
		List<ISWbemObject> rows = new ArrayList<ISWbemObject>();
		for (ProcessHandle process : (Iterable<ProcessHandle>) ProcessHandle.allProcesses()::iterator) {
			ISWbemObject row = type.copy(null);
			Optional<String> command = process.info().command();
			row.values.put("ProcessId", (int) process.pid());
			row.values.put("Handle", String.valueOf(process.pid()));
			row.values.put("ParentProcessId", process.parent().map(p -> (int) p.pid()).orElse(null));
			row.values.put("ExecutablePath", command.orElse(null));
			row.values.put("Name", command.map(c -> c.substring(c.lastIndexOf('/') + 1)).orElse(null));
			row.values.put("CommandLine", process.info().commandLine().orElse(null));
			rows.add(row);
		}
		return rows;
	}

	static String[] parameters(String className, String method) {
		String[] parameters = METHODS.get(lower(className + "." + method));
		if (parameters == null) {
			throw new WbemException(WbemException.NOT_FOUND, "Not found: method " + className + "." + method);
		}
		return parameters;
	}

	/** Runs a method on a stored object (or class); gives its ReturnValue. */
	int execute(ISWbemObject target, String method, Map<String, Object> in) {
		parameters(target.className, method);
		Map<String, Object> values = target.values;
		switch (lower(method)) {
		case "setdnsserversearchorder": {
			List<?> servers = list(in.get("DNSServerSearchOrder"));
			if (!ipEnabled(target)) {
				return 84; // IP not enabled on adapter
			}
			if (servers != null && !addresses(servers, false)) {
				return 70; // invalid IP address
			}
			values.put("DNSServerSearchOrder", servers);
			return 0;
		}
		case "enabledhcp":
			if (!ipEnabled(target)) {
				return 84;
			}
			values.put("DHCPEnabled", Boolean.TRUE);
			return 0;
		case "enablestatic": {
			List<?> ips = list(in.get("IPAddress"));
			List<?> masks = list(in.get("SubnetMask"));
			if (!ipEnabled(target)) {
				return 84;
			}
			if (ips == null || ips.isEmpty() || !addresses(ips, false)) {
				return 70;
			}
			if (masks == null || masks.size() != ips.size() || !addresses(masks, true)) {
				return 66; // invalid subnet mask
			}
			values.put("IPAddress", ips);
			values.put("IPSubnet", masks);
			values.put("DHCPEnabled", Boolean.FALSE);
			return 0;
		}
		case "setgateways": {
			List<?> gateways = list(in.get("DefaultIPGateway"));
			List<?> metrics = list(in.get("GatewayCostMetric"));
			if (!ipEnabled(target)) {
				return 84;
			}
			if (gateways != null && !addresses(gateways, false)) {
				return 71; // invalid gateway IP address
			}
			if (metrics != null && (gateways == null || metrics.size() != gateways.size())) {
				return 68; // invalid input parameter
			}
			values.put("DefaultIPGateway", gateways);
			values.put("GatewayCostMetric", metrics);
			return 0;
		}
		case "setproxysetting":
			try {
				values.put("ProxyPortNumber", Long.parseLong(String.valueOf(in.get("ProxyPortNumber")).trim()));
			} catch (NumberFormatException e) {
				throw new WbemException(WbemException.TYPE_MISMATCH, "Type mismatch: ProxyPortNumber");
			}
			values.put("ProxyServer", in.get("ProxyServer"));
			return 0;
		case "setdwordvalue": {
			Object hive = in.get("hDefKey");
			int index = hive instanceof Number ? ((Number) hive).intValue() - Integer.MIN_VALUE : -1;
			if (index < 0 || index >= HIVES.length) {
				return 6; // invalid handle
			}
			if (in.get("sSubKeyName") == null || in.get("sValueName") == null || !(in.get("uValue") instanceof Number)) {
				return 87; // invalid parameter
			}
			return setRegistryValue("reg." + HIVES[index] + "\\" + in.get("sSubKeyName") + "|" + in.get("sValueName"),
					Integer.toUnsignedString(((Number) in.get("uValue")).intValue()));
		}
		default: // terminate
			Optional<ProcessHandle> process = ProcessHandle.of(((Number) values.get("ProcessId")).longValue());
			try {
				return process.isPresent() && process.get().destroyForcibly() ? 0 : 8; // unknown failure
			} catch (IllegalStateException e) {
				return 2; // access denied: the probe itself
			}
		}
	}

	/**
	 * Sets a line "reg.<hive>\<key>|<value>=<data>" of the native stand-ins' state file, keys ignoring
	 * case; that file is first seeded from their sample when it does not exist yet, as they do.
	 */
	private int setRegistryValue(String key, String data) {
		String file = System.getenv("PROBE_HOST_STATE");
		if (file == null || file.isEmpty()) {
			file = "host-state.txt";
		}
		try {
			if (!Files.exists(Paths.get(file))) {
				Properties build = new Properties();
				try (InputStream in = Repository.class.getResourceAsStream("host-state.properties")) {
					build.load(in);
				}
				Files.copy(Paths.get(build.getProperty("sample")), Paths.get(file));
			}
			List<String> lines = new ArrayList<String>(Files.readAllLines(Paths.get(file), StandardCharsets.ISO_8859_1));
			boolean found = false;
			for (int i = 0; i < lines.size(); i++) {
				int eq = lines.get(i).indexOf('=');
				if (eq > 0 && lines.get(i).substring(0, eq).equalsIgnoreCase(key)) {
					lines.set(i, key + "=" + data);
					found = true;
				}
			}
			if (!found) {
				lines.add(key + "=" + data);
			}
			Path temporary = Paths.get(file + ".tmp");
			Files.write(temporary, lines, StandardCharsets.ISO_8859_1);
			Files.move(temporary, Paths.get(file), StandardCopyOption.REPLACE_EXISTING);
			return 0;
		} catch (IOException e) {
			return 5; // access denied
		}
	}

	private static List<?> list(Object value) {
		if (value != null && !(value instanceof List)) {
			throw new WbemException(WbemException.TYPE_MISMATCH, "Type mismatch: array expected");
		}
		return (List<?>) value;
	}

	private static boolean ipEnabled(ISWbemObject adapter) {
		return !"false".equalsIgnoreCase(String.valueOf(adapter.values.get("IPEnabled")));
	}

	/** Whether each item is a dotted quad (and, for masks, a run of ones then zeros). */
	private static boolean addresses(List<?> items, boolean masks) {
		for (Object item : items) {
			String[] parts = String.valueOf(item).split("\\.", -1);
			long address = 0;
			for (String part : parts) {
				if (parts.length != 4 || !part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
					return false;
				}
				address = address << 8 | Integer.parseInt(part);
			}
			long hosts = ~address & 0xFFFFFFFFL;
			if (masks && (hosts & (hosts + 1)) != 0) {
				return false;
			}
		}
		return true;
	}

	private static String lower(String text) {
		return text.toLowerCase(Locale.ROOT);
	}
}
