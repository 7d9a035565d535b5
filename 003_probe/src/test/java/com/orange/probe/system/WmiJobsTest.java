/*
 * Runs the WMI-backed jobs through ProbeRun.run, imported statically, and checks the printed
 * output for fragments. Set jobs are followed by SysDoWMIRequest, or by a read job, in the same
 * Main run, so the query shows the changed values. The class does not extend ProbeRun, so
 * ProbeRun's class-level os.name setup does not run for these tests.
 */
package com.orange.probe.system;

import static com.orange.probe.system.ProbeRun.run;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The WMI jobs through Main, against the WMI stand-in and its sample repository (PROBE_WMI_DATA). */
public class WmiJobsTest {

	/**
	 * Queries the configuration of adapter index 7, the DEVICEID that the settings tests change.
	 */
	private static final String CONFIG_7 = "REQUEST=select * from Win32_NetworkAdapterConfiguration where Index=7";

	/**
	 * Unlike the other classes' helpers, this one adds no "\n", so an expected string ends with
	 * "\n" only when it must end an output line; otherwise it can match a fragment inside a line.
	 */
	private static void assertHas(String out, String... lines) {
		for (String line : lines) {
			assertTrue(out, out.contains(line));
		}
	}

	@Test
	public void hostMeasuresReadTheRepository() {
		assertHas(run("SysGetCPU", "SysGetMemory", "SysGetIDHost", "SysGetFirewall"), "SysGetCPU: CPUUsage=23\n",
				"SysGetMemory: FreePhysicalMemory=1843200\n", "SysGetMemory: TotalVisibleMemorySize=3143424\n",
				"SysGetIDHost: ID=2011031509\n", "SysGetFirewall: IsEnabled=true\n");
	}

	@Test
	public void adapterMeasuresFindTheAdapterByEachForm() {
		// DEVICEID=11 and the PNPDEVICEID_short fragment both resolve to adapter 11, out of the
		// two adapters listed, 7 and 11.
		assertHas(run("DEVICEID=11", "PROPERTY=Speed", "PNPDEVICEID_short=REV_00\\4&2F8C", "SysGetNetworkAdapter_list",
				"SysGetNetworkAdapterProperty", "SysGetDeviceIDFromPNPDeviceID", "SysGetMACAdress", "SysGetNetworkAdapterName",
				"SysGetNetworkAdapterStatus", "SysGetNetworkAdapterProperties", "SysGetDHCP"),
				"SysGetNetworkAdapter_list: ID_List=[7, 11]\n", "SysGetNetworkAdapterProperty: Result=54000000\n",
				"SysGetDeviceIDFromPNPDeviceID: Result=11\n", "SysGetMACAdress: MACAddress=00:21:6A:5C:3E:90\n",
				"SysGetNetworkAdapterName: Name=Intel(R) WiFi Link 5100 AGN\n", "SysGetNetworkAdapterStatus: Result=7\n",
				"SysGetNetworkAdapterProperties: Result=54000000\n", "SysGetDHCP: IsEnabled=true\n");
	}

	@Test
	public void unknownDeviceIdFindsNothing() {
		// For the unknown id 99, the MAC address is empty, SysGetDHCP reports ErrorCode=-1, and
		// SysSetDNS returns -1.
		assertHas(run("DEVICEID=99", "DNSIP=10.0.0.53", "SysGetMACAdress", "SysGetDHCP", "SysSetDNS"),
				"SysGetMACAdress: MACAddress=\n", "SysGetDHCP: ErrorCode=-1\n", "SysSetDNS: Result=-1\n");
	}

	@Test
	public void wmiRequestNamesEachObjectAndReportsBadQueries() {
		// The doubled backslashes in the Java source are single escaped backslashes in the WQL
		// string literal; the namespace is matched whatever its case, and the result objects are
		// named Object_1, Object_2 and so on, in order.
		String out = run("NAMESPACE=Root\\CIMv2",
				"REQUEST=SELECT * FROM win32_networkadapter WHERE PNPDeviceID = 'PCI\\\\VEN_8086&DEV_10DE&SUBSYS_02331028&REV_02\\\\3&21436425&0&C8'",
				"SysDoWMIRequest");
		assertHas(out, "DeviceID=7,", "SysDoWMIRequest: Objects=[Object_1]\n", "SysDoWMIRequest: Error=0\n");
		assertHas(run("NAMESPACE=root\\cimv2", "REQUEST=select * from Win32_NetworkAdapter", "SysDoWMIRequest"),
				"SysDoWMIRequest: Objects=[Object_1, Object_2]\n");
		// The misspelled FROM makes the job print an error code followed by more text on the same
		// line.
		assertHas(run("NAMESPACE=root\\cimv2", "REQUEST=select * frm Win32_Processor", "SysDoWMIRequest"),
				"SysDoWMIRequest: Error=80041017 ");
	}

	@Test
	public void adapterSettingsChangeWhatAFollowingRequestShows() {
		String out = run("DEVICEID=7", "IPADDRESS=10.1.2.3", "SUBNETMASK=255.255.0.0", "GATEWAY=10.1.0.1", "DNSIP=10.1.0.53",
				"NAMESPACE=root\\cimv2", CONFIG_7, "SysSetIP", "SysSetDNS", "SysDoWMIRequest");
		assertHas(out, "SysSetIP: Result=0\n", "SysSetDNS: Result=0\n", "IPAddress=[10.1.2.3]", "IPSubnet=[255.255.0.0]",
				"DefaultIPGateway=[10.1.0.1]", "DNSServerSearchOrder=[10.1.0.53]", "DHCPEnabled=false");
		// Switching to DHCP sets DHCPEnabled to true, and DNSServerSearchOrder disappears from the
		// query output.
		out = run("DEVICEID=7", "NAMESPACE=root\\cimv2", CONFIG_7, "SysSetDHCP", "SysDoWMIRequest");
		assertHas(out, "SysSetDHCP: Result=0\n", "DHCPEnabled=true");
		assertFalse(out, out.contains("DNSServerSearchOrder"));
		// the method's ReturnValue reaches Result: 70 is an invalid IP address
		assertHas(run("DEVICEID=7", "IPADDRESS=10.1.2.300", "SUBNETMASK=255.255.0.0", "SysSetIP"), "SysSetIP: Result=70\n");
	}

	@Test
	public void proxyAndCacheSettings() throws IOException {
		assertHas(run("PROXY_ADDRESS=proxy.local", "PROXY_PORT=3128", "NAMESPACE=root\\cimv2", "REQUEST=select * from Win32_Proxy",
				"SysSetProxy", "SysDoWMIRequest"), "SysSetProxy: Result=0\n", "ProxyPortNumber=3128", "ProxyServer=proxy.local");
		// the registry writes seed the host state from the sample (50 MB, proxy on) when there is none yet
		Files.deleteIfExists(Paths.get(System.getenv("PROBE_HOST_STATE")));
		// The state file was deleted just before; SIZECACHEIE=180000 is read back as a cache size
		// of 180, and STATEPROXY=0 gives policy NONE.
		assertHas(run("SIZECACHEIE=180000", "STATEPROXY=0", "SysSetSizeCacheIE", "SysSetStateProxy", "SysGetBrowserCacheSize",
				"SysGetBrowserProxyConfig"), "SysSetSizeCacheIE: Result=0\n", "SysSetStateProxy: Result=0\n",
				"SysGetBrowserCacheSize: BrowserTailleCache=180\n", "[policy=NONE,");
		// A non-numeric size makes the job return -1.
		assertHas(run("SIZECACHEIE=big", "SysSetSizeCacheIE"), "SysSetSizeCacheIE: Result=-1\n");
	}

	@Test
	public void pingChecksTheAddress() {
		assertHas(run("ADDRESS=127.0.0.1", "SysDoPing"), "SysDoPing: PINGTest=true\n", "SysDoPing: PingStatus=0\n",
				"SysDoPing: PingMessage=Success\n");
		// the tests ping through lo only (PROBE_PING_INTERFACE): nothing leaves this machine
		String out = run("ADDRESS=10.255.255.1", "SysDoPing");
		// An address that gives no answer yields PINGTest=false and a PingStatus other than 0; the
		// next check ensures PingMessage is never the text null.
		assertHas(out, "SysDoPing: PINGTest=false\n", "SysDoPing: PingStatus=110");
		assertFalse(out, out.contains("PingMessage=null"));
	}

	@Test
	public void terminateEndsAProcess() throws Exception {
		// Starts a real sleep process that would last 60 seconds; Process.pid needs Java 9 or
		// later, and sleep must be on the PATH.
		Process sleep = new ProcessBuilder("sleep", "60").start();
		assertHas(run("PROCESSID=" + sleep.pid(), "SysTerminateProcess"), "SysTerminateProcess: Result=0\n");
		// waitFor returning true within 10 seconds shows that the job ended the process long
		// before its sleep was over.
		assertTrue(sleep.waitFor(10, TimeUnit.SECONDS));
	}
}
