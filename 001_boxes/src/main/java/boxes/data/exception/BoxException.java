/*
 * Abstract unchecked base that stores nothing itself; its constructors forward message and cause
 * to RuntimeException, so only subclasses get thrown.
 */
package boxes.data.exception;

@SuppressWarnings("serial")
public abstract class BoxException extends RuntimeException {

	public BoxException() {
	}
	public BoxException(String message) {
		super(message);
	}
	public BoxException(Throwable cause) {
		super(cause);
	}
	public BoxException(String message, Throwable cause) {
		super(message, cause);
	}

}
