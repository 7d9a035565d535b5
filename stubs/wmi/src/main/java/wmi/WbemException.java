// Stands in for Windows WMI: the COM error a WMI call raises. getMessage() gives the detail message
// ("80041017 Invalid query"), since com4j's own getMessage() asks its native library for the text.
package wmi;

import com4j.ComException;

class WbemException extends ComException {

	private static final long serialVersionUID = 1L;

	static final int NOT_FOUND = 0x80041002;
	static final int TYPE_MISMATCH = 0x80041005;
	static final int INVALID_NAMESPACE = 0x8004100E;
	static final int INVALID_CLASS = 0x80041010;
	static final int INITIALIZATION_FAILURE = 0x80041014;
	static final int INVALID_QUERY = 0x80041017;

	WbemException(int hresult, String message) {
		super(message, hresult);
	}

	@Override
	public String getMessage() {
		return getDetailMessage();
	}
}
