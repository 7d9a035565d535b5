/*
 * Declares loading properties by a name, which each loader class implements.
 */
package boxes.utils.ressources;

import java.io.IOException;

public interface IPropertiesWithImport {

	/* (non-Javadoc)
	 * @see java.util.Properties#load(java.io.InputStream)
	 */
	public abstract void load(String fileName) throws IOException;

}
