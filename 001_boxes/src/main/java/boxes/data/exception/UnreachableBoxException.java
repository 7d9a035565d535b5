/*
 * Unchecked BoxException subtype without fields; each constructor forwards message and cause to
 * BoxException.
 */
package boxes.data.exception;

@SuppressWarnings("serial")
public class UnreachableBoxException extends BoxException {
	public UnreachableBoxException() {
	}

	public UnreachableBoxException(String message) {
		super(message);
	}

	public UnreachableBoxException(Throwable cause) {
		super(cause);
	}

	public UnreachableBoxException(String message, Throwable cause) {
		super(message, cause);
	}

}
