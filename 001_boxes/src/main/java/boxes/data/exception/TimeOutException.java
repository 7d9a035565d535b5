/*
 * Unchecked BoxException subtype with no state; its constructors forward message and cause
 * unchanged.
 */
package boxes.data.exception;

@SuppressWarnings("serial")
public class TimeOutException extends BoxException {

	public TimeOutException() {
	}

	public TimeOutException(String message) {
		super(message);
	}

	public TimeOutException(Throwable cause) {
		super(cause);
	}

	public TimeOutException(String message, Throwable cause) {
		super(message, cause);
	}

}
