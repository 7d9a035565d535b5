package boxes.data;

import java.util.Properties;

/**
 * Told by LoadDataDumpFileTrigger when the data dump file changed.
 */
public interface IDataDumpFileListener {

	/** reads the data dump file again */
	public void reload();

	public Properties getProperties();
}
