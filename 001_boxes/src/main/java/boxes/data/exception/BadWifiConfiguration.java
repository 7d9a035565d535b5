/*
 * Unchecked BoxException subtype with no fields; the constructors forward message and cause
 * unchanged.
 */
package boxes.data.exception;

@SuppressWarnings("serial")
public class BadWifiConfiguration extends BoxException {
	public BadWifiConfiguration() {
	}

	public BadWifiConfiguration(String message) {
		super(message);
	}

	public BadWifiConfiguration(Throwable cause) {
		super(cause);
	}

	public BadWifiConfiguration(String message, Throwable cause) {
		super(message, cause);
	}

}
