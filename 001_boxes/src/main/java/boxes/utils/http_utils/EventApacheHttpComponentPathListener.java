/*
 * Builds a URLClassLoader over the jar at the client's default library path and hands it to the
 * ApacheHTTPClient it holds. setApacheHTTPClient must run before reloadJar, which otherwise throws
 * NullPointerException on the null client.
 */
package boxes.utils.http_utils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.logging.Logger;

public class EventApacheHttpComponentPathListener implements IEventApacheHttpComponentPathListener{
	
	private ApacheHTTPClient apacheHTTPClient = null;
	private static Logger logger = Logger.getLogger(EventApacheHttpComponentPathListener.class.getName());
	
	
	/**
	 * reloads the jar of the Apache Component library with a new class loader
	 */
	@Override
	public void reloadJar(){
		URLClassLoader loaderApacheComponent = null;
		try{									
						
			File fileApacheComponent = new File(this.apacheHTTPClient.getDefaultLibPath());			
			URL urlApacheComponent = fileApacheComponent.toURL();
			URL[] urls = {urlApacheComponent};
			loaderApacheComponent = new URLClassLoader(urls);
			this.apacheHTTPClient.setLoaderApacheComponent(loaderApacheComponent);
				
		} catch (MalformedURLException e) {
			// On a bad path the error is only logged and setLoaderApacheComponent is not called.
			logger.severe("MalformedURLException: "+e.getMessage());
		}
		
	}

	@Override
	public ApacheHTTPClient getApacheHTTPClient() {
		return this.apacheHTTPClient;
	}

	@Override
	public void setApacheHTTPClient(ApacheHTTPClient apacheHTTPClient) {
		this.apacheHTTPClient = apacheHTTPClient;
	}

}
