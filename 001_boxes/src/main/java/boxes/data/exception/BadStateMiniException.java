/*
 * Unchecked BoxException subtype that keeps no state; each constructor passes message and cause
 * straight to its superclass.
 */
package boxes.data.exception;

@SuppressWarnings("serial")
public class BadStateMiniException extends BoxException {
	public BadStateMiniException() {
	}

	public BadStateMiniException(String message) {
		super(message);
	}

	public BadStateMiniException(Throwable cause) {
		super(cause);
	}

	public BadStateMiniException(String message, Throwable cause) {
		super(message, cause);
	}

}
