/*
 * Unchecked BoxException subtype holding nothing extra; constructors pass message and cause
 * straight through.
 */
package boxes.data.exception;

@SuppressWarnings("serial")
public class UnknownBoxException extends BoxException {
	public UnknownBoxException() {
	}

	public UnknownBoxException(String message) {
		super(message);
	}

	public UnknownBoxException(Throwable cause) {
		super(cause);
	}

	public UnknownBoxException(String message, Throwable cause) {
		super(message, cause);
	}

}
