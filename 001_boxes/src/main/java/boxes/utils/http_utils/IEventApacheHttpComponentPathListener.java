package boxes.utils.http_utils;

/**
 * allows the ApacheHTTPClient to reload the jar of the apache component library
 */
public interface IEventApacheHttpComponentPathListener {
	/** reloads the jar of the apache component library */
	public void reloadJar();
	
	public ApacheHTTPClient getApacheHTTPClient();		
	public void setApacheHTTPClient(ApacheHTTPClient apacheHTTPClient);

}
