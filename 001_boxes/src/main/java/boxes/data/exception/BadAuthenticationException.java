/*
 * Unchecked BoxException subtype with no state of its own; each of its four constructors forwards
 * message and cause unchanged.
 */
package boxes.data.exception;

@SuppressWarnings("serial")
public class BadAuthenticationException extends BoxException {

	public BadAuthenticationException() {
	}

	public BadAuthenticationException(String message) {
		super(message);
	}

	public BadAuthenticationException(Throwable cause) {
		super(cause);
	}

	public BadAuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}

}
