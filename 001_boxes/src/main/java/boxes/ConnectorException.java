package boxes;

/** Exception issued by any connector that could access to a LiveBox.
 * It should help Connector clients to catch exceptions!!! For debugging/catching/tracing.*/
public class ConnectorException extends RuntimeException {	
    public ConnectorException() {
	}

	public ConnectorException(String message) {
		super(message);
	}

	public ConnectorException(Throwable toBeWrapped) {
		super (toBeWrapped);
	}

	public ConnectorException(String s, Throwable ex) {
		super (s,ex);
	}
}
