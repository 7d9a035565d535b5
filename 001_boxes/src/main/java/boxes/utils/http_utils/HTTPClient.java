/*
 * Hands each request to the static NetUtils helpers. Only getDoc, getDocWithoutAnswer and
 * sendPOSTRequest pass the inherited cookies map and then merge NetUtils.cookies back into it, so
 * a session cookie set by a login POST goes out on later page reads. sendGETRequest, the downloads
 * and the uploads neither send nor keep cookies from this client. keepCookies reads whatever
 * NetUtils.cookies holds when it runs, so it must follow the request it belongs to with no other
 * NetUtils request in between.
 */
package boxes.utils.http_utils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * The "BuiltIn" HTTP client: hands every request on to NetUtils, sending the
 * cookies kept in the cookies map and keeping those the server sets.
 */
public class HTTPClient extends AbstractHttpClient {

	public HTTPClient() {
	}

	@Override
	protected URL addressToURL(String aURLAddressStr) throws MalformedURLException {
		return NetUtils.addressToURL(aURLAddressStr);
	}

	@Override
	public boolean ping(String url) {
		return NetUtils.ping(url);
	}

	@Override
	public int pingHttp(String url) {
		return NetUtils.pingHttp(url);
	}

	@Override
	public int pingHttpSpecificUrl(String url) {
		return NetUtils.pingHttpSpecificUrl(url);
	}

	@Override
	public String getDoc(final String url, int timeout) {
		// Cookies the server sets on this answer are merged only after it returns, so they go out
		// with the next request, not this one.
		String doc = NetUtils.getDoc(url, timeout, cookies);
		keepCookies();
		return doc;
	}

	@Override
	public void getDocWithoutAnswer(String url, int timeout) {
		// The answer is dropped, but going through getDoc still keeps the cookies the server sets.
		getDoc(url, timeout);
	}

	@Override
	public List getDocList(String url) {
		return NetUtils.getDocList(url);
	}

	@Override
	public String sendGETRequest(final String url, final Map params) {
		// Unlike sendPOSTRequest, no cookies are passed or kept here.
		return NetUtils.sendGETRequest(url, params);
	}

	@Override
	public String sendPOSTRequest(final String url, final Map params) {
		String doc = NetUtils.sendPOSTRequest(url, params, cookies);
		keepCookies();
		return doc;
	}

	@Override
	public boolean downloadFileGET(String url, final Map params, final Map headers, final File target,
			int[] progress) {
		return NetUtils.downloadFileGET(url, headers, params, target, progress);
	}

	@Override
	public boolean downloadFilePOST(final String url, final Map params, final File target) {
		return NetUtils.downloadFilePOST(url, params, target);
	}

	@Override
	public String uploadFile(String url, String fileField, String filePath, File uploadFile) {
		return NetUtils.uploadFile(url, fileField, filePath, uploadFile);
	}

	@Override
	public String uploadFile(String url, Map params, String fileField, String filePath, File uploadedFile) {
		return NetUtils.uploadFile(url, params, fileField, filePath, uploadedFile);
	}

	// adds the cookies set by the server on the last answer
	private void keepCookies() {
		// A null NetUtils.cookies leaves the map as it is; putAll replaces a kept cookie of the
		// same name, so the newest value wins.
		if (NetUtils.cookies != null) {
			cookies.putAll(NetUtils.cookies);
		}
	}
}
