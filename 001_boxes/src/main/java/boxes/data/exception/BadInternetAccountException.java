/*
 * Unchecked BoxException subtype without fields; every constructor simply hands its message and
 * cause to BoxException unchanged.
 */
package boxes.data.exception;

@SuppressWarnings("serial")
public class BadInternetAccountException extends BoxException {

	public BadInternetAccountException() {
	}

	public BadInternetAccountException(String message) {
		super(message);
	}

	public BadInternetAccountException(Throwable cause) {
		super(cause);
	}

	public BadInternetAccountException(String message, Throwable cause) {
		super(message, cause);
	}

}
