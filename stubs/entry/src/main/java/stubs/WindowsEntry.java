package stubs;

import com.orange.probe.Main;

import java.util.TimeZone;

/**
 * Stand-in entry for a Windows host: the PC-side code only runs on Windows (OS_Util and the
 * Wi-Fi profile actions check os.name). Starting the JVM with -Dos.name="Windows 7" breaks every
 * Runtime.exec on Linux, since the JDK's process launcher reads os.name when it first loads (and so
 * do the platform socket options). So this entry lets both load first, then gives the PC its Windows
 * identity, then calls Main. The PC's time zone is that of the PCs the probe runs on (Europe/Paris;
 * another through the property probe.timezone): the box library reads some box times through it.
 */
public class WindowsEntry {

	public static void main(String[] args) throws Exception {
		Class.forName("java.lang.ProcessImpl");
		Class.forName("jdk.net.ExtendedSocketOptions");
		System.setProperty("os.name", System.getProperty("probe.os.name", "Windows 7"));
		TimeZone.setDefault(TimeZone.getTimeZone(System.getProperty("probe.timezone", "Europe/Paris")));
		Main.main(args);
	}
}
