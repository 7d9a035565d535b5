/*
 * Unchecked BoxException subtype adding no fields; its constructors just forward message and
 * cause.
 */
package boxes.data.exception;

@SuppressWarnings("serial")
public class BadNatConfiguration extends BoxException {
	public BadNatConfiguration() {
	}

	public BadNatConfiguration(String message) {
		super(message);
	}

	public BadNatConfiguration(Throwable cause) {
		super(cause);
	}

	public BadNatConfiguration(String message, Throwable cause) {
		super(message, cause);
	}

}
