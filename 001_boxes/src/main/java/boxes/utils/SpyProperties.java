/*
 * Records the key of each get and getProperty call in a static sorted set shared by all instances,
 * so callers can list which configuration keys were read. getUsedConfigProperties returns that
 * live set.
 */
package boxes.utils;

import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

public class SpyProperties extends Properties {
	
	private static Set usedConfigProperties = new TreeSet();
	private static Logger logger = Logger.getLogger(SpyProperties.class.getName());
	
	public static void addUsedConfigProperty(String prop){
		usedConfigProperties.add(prop);
	}
	
	public static Set getUsedConfigProperties(){
		return usedConfigProperties;
	}
	
	@Override
	public synchronized Object get(Object arg0) {
		// TreeSet uses natural ordering, so a null key or one not comparable with the stored keys
		// throws here before the lookup.
		usedConfigProperties.add(arg0);
		return super.get(arg0);
	}

	@Override
	public String getProperty(String arg0, String arg1) {
		usedConfigProperties.add(arg0);
		return super.getProperty(arg0, arg1);		
	}

	@Override
	public String getProperty(String arg0) {
		usedConfigProperties.add(arg0);
		return super.getProperty(arg0);	
	}
}
