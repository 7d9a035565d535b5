/*
 * Unchecked BoxException subtype that holds nothing extra; its constructors only pass message and
 * cause to the superclass.
 */
package boxes.data.exception;

@SuppressWarnings("serial")
public class BadConfigFileException extends BoxException {
	public BadConfigFileException() {
	}

	public BadConfigFileException(String message) {
		super(message);
	}

	public BadConfigFileException(Throwable cause) {
		super(cause);
	}

	public BadConfigFileException(String message, Throwable cause) {
		super(message, cause);
	}

}
