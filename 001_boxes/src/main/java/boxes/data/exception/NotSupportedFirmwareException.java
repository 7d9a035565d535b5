/*
 * Unchecked exception that carries, besides its message, a firmware version, a default
 * configuration file name, an error text and a LiveBox, all set once at construction and read
 * through getters.
 */
package boxes.data.exception;

import boxes.data.LiveBox;

@SuppressWarnings("serial")
public class NotSupportedFirmwareException extends BoxException {

	private String firmware_version = null;
	private String default_config_prop_file_name = null;
	private LiveBox lb = null;
	private String exception = null;

	/**
	 * Only message reaches the superclass; the exception argument is kept as plain text for
	 * getException and is not chained as a cause.
	 */
	public NotSupportedFirmwareException(String message, String firmware_version,String default_config_prop_file_name, String exception, LiveBox lb) {
		super(message);
		this.default_config_prop_file_name = default_config_prop_file_name;
		this.firmware_version = firmware_version;
		this.lb = lb;
		this.exception = exception;
	}

	public LiveBox getLiveBox() { return lb; }

	public String getFirmwareVersion() { return firmware_version; }

	public String getDefaultConfigPropertiesFileName() { return default_config_prop_file_name; }
	
	public String getException() { return exception ; }
}
