package boxes.utils.http_utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * HTTP client over the Apache HttpComponents library, loaded from a jar at run time.
 * HTTPClientFactory never chooses it ("BuiltIn" is used): only the members its listener calls
 * are here, the requests are those of AbstractHttpClient.
 */
public class ApacheHTTPClient extends AbstractHttpClient {

	private static String defaultLibPath = "lib/httpclient.jar";

	private URLClassLoader loaderApacheComponent = null;

	public ApacheHTTPClient() {
	}

	@Override
	protected URL addressToURL(String aURLAddressStr) throws MalformedURLException {
		return NetUtils.addressToURL(aURLAddressStr);
	}

	public String getDefaultLibPath() {
		return defaultLibPath;
	}

	public void setLoaderApacheComponent(URLClassLoader loaderApacheComponent) {
		this.loaderApacheComponent = loaderApacheComponent;
	}
}
