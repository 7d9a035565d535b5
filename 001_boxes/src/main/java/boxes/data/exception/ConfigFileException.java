/*
 * Unchecked BoxException subtype without state; each constructor only hands message and cause to
 * the superclass.
 */
package boxes.data.exception;

@SuppressWarnings("serial")
public class ConfigFileException extends BoxException {
	public ConfigFileException() {
	}

	public ConfigFileException(String message) {
		super(message);
	}

	public ConfigFileException(Throwable cause) {
		super(cause);
	}

	public ConfigFileException(String message, Throwable cause) {
		super(message, cause);
	}

}
