/*
 * Unchecked BoxException subtype with no fields of its own and superclass of
 * OnRescueFirmwareException; constructors forward message and cause.
 */
package boxes.data.exception;

@SuppressWarnings("serial")
public class FirmwareUpgradeException extends BoxException {
	public FirmwareUpgradeException() {
	}

	public FirmwareUpgradeException(String message) {
		super(message);
	}

	public FirmwareUpgradeException(Throwable cause) {
		super(cause);
	}

	public FirmwareUpgradeException(String message, Throwable cause) {
		super(message, cause);
	}

}
