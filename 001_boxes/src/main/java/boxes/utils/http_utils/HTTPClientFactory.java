/*
 * Lazily creates one client shared by all callers; since client is fixed to "BuiltIn", it is
 * always an HTTPClient.
 */
package boxes.utils.http_utils;

public class HTTPClientFactory {
	
	private static AbstractHttpClient httpClient = null;
	
	
	public static AbstractHttpClient getInstance(){
		
		
		
		String client = "BuiltIn";
		
		
		
		if(httpClient == null){
			if (client.equals("BuiltIn"))httpClient = new HTTPClient();
			else httpClient = new ApacheHTTPClient();
		}
		
		
		return httpClient;
	}
	
	
	
	
}
