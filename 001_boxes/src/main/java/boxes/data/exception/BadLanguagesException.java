/*
 * An unchecked BoxException that also carries the session data needed to post a language change
 * over HTTP. Callers fill it through the setters, then call switchToDefaultLanguages, which picks
 * country when forGetInfos is true and restoreCountry otherwise. It then either posts one form
 * with a numeric lang value to authURL or, when the LBV2 flag is set, delegates to
 * switchLBV2ToDefaultLanguages. That method posts twice, first to open the language page and then
 * with action=submit. Success only means the last POST returned a non-null response.
 */
package boxes.data.exception;

import boxes.utils.http_utils.AbstractHttpClient;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("serial")
public class BadLanguagesException extends BoxException {

	/**
	 * Null until setHttpClient is called; both switch methods call it directly, so it must be set
	 * first.
	 */
	private AbstractHttpClient httpClient = null;
	
	private String sessionID;
	private String transactionID;
	private String country;
	private String restoreCountry;
	private String authURL;
	private String activePage;
	private boolean isLBV2 = false;

	public BadLanguagesException() {
	}

	public BadLanguagesException(String message) {
		super(message);
	}

	public BadLanguagesException(Throwable cause) {
		super(cause);
	}

	public BadLanguagesException(String message, Throwable cause) {
		super(message, cause);
	}
	
	
	public boolean switchToDefaultLanguages(final boolean forGetInfos) {
		String _response = null;
		boolean success;

		String country = this.country;

		if (!forGetInfos) {
			country = restoreCountry;
		}

		if (isLBV2 == false) {
			
			final Map<String,String> params = new HashMap<String,String>();
			params.put("active_page",  this.activePage);
			params.put("session_id",  this.sessionID);
			params.put("prev_page",  this.activePage);
			params.put("nav_stack_0",  this.activePage);
			params.put("mimic_button_field",  "On Change: lang..");
			params.put("button_value",  "lang");
			params.put("transaction_id",  this.transactionID);
			params.put("user_name",  "");
			params.put("password_" + this.sessionID,  "");
			params.put("md5_pass",  "");

			// Country codes map to lang values: pl gives 4, fr 1, en 0, anything else (including
			// null) 2. For example, forGetInfos false with restoreCountry "fr" sends lang=1.
			if ("pl".equals(country))
				params.put("lang",  "4");
			else if ("fr".equals(country))
				params.put("lang",  "1");
			else if ("en".equals(country))
				params.put("lang",  "0");
			else
				params.put("lang",  "2");

			// Only the null check decides success; the body of the reply is never inspected.
			_response = this.httpClient.sendPOSTRequest(this.authURL, params);
			success = (_response != null);
		} else if (isLBV2 == true) {
			success = switchLBV2ToDefaultLanguages(forGetInfos);
		} else {
			success = false;
		}
		return success;
	}

	public boolean switchLBV2ToDefaultLanguages(final boolean forGetInfos) {
		String _response = null;
		boolean success;

		String country = this.country;

		if (!forGetInfos) {
			country = restoreCountry;
		}

			/*
			 * Connection on page that let the user change the languages
			 */

			Map<String,String> params = new HashMap<String,String>();
			params.put("page",  "language");
			params.put("sessionid",  this.sessionID);

			// This first reply is overwritten below and never read; the request just has to come
			// before the submit.
			_response = this.httpClient.sendPOSTRequest(this.authURL, params);

			/*
			 * Then switch the languages, reusing the same parameters.
			 */

			params.put("action",  "submit");

			// Only fr, en and nd add a language field; any other value, such as pl, submits
			// without one.
			if ("fr".equals(country)) {
				params.put("language",  "1");
			} else if ("en".equals(country)) {
				params.put("language",  "0");
			} else if ("nd".equals(country)) {
				params.put("language",  "3");
			}

			// The map still holds page and sessionid, so this request sends them along with action
			// and language.
			_response = this.httpClient.sendPOSTRequest(this.authURL, params);

			success = (_response != null);

		return success;
	}
	public void setTransactionID(final String transactionID) {
		this.transactionID = transactionID;
	}
	public void setActivePage(final String activePage) {
		this.activePage = activePage;
	}
	public void setSessionID(final String sessionID) {
		this.sessionID = sessionID;
	}
	public void setCountry(final String country) {
		this.country = country;
	}

	public void setRestoreCountry(final String restoreCountry) {
		this.restoreCountry = restoreCountry;
	}

	public void setAuthURL(final String authURL) {
		this.authURL = authURL;
	}
	public void setLBV2(boolean isLBV2) {
		this.isLBV2 = isLBV2;
	}


	public void setHttpClient(AbstractHttpClient httpClient) {
		this.httpClient = httpClient;
	}


}
