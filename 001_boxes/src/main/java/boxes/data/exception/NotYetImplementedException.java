/*
 * Checked exception, unlike the BoxException family, so callers must catch or declare it;
 * constructors only forward message and cause.
 */
package boxes.data.exception;

@SuppressWarnings("serial")
public class NotYetImplementedException extends Exception {

	public NotYetImplementedException() {
	}

	public NotYetImplementedException(String message) {
		super(message);
	}

	public NotYetImplementedException(Throwable cause) {
		super(cause);
	}

	public NotYetImplementedException(String message, Throwable cause) {
		super(message, cause);
	}

}
