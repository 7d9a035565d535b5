/*
 * Loads properties from a plain file, from an encrypted .bin file of the same base name, or from
 * the classpath, and lets a file pull in another file through its "import" key. load(String) picks
 * the source and hands off to load(File) or load(InputStream). load(File) records the parent
 * directory, and load(InputStream) resolves the import against it, loading the imported file into
 * a fresh instance. Values of the importing file override imported ones.
 */
package boxes.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class PropertiesWithImport extends Properties {	
	
	// key used to read the encrypted (.bin) property files
	private final static String key_str = "";

	/**
	 * Import names now being loaded, shared by all instances; a load that finds no import empties
	 * it.
	 */
	private static List imported = new ArrayList();
	/**
	 * Directory that a relative import name is resolved against; load(String) and load(File) set
	 * it before the stream is read.
	 */
	private String parentPath = "";
	private static Logger logger = Logger.getLogger(PropertiesWithImport.class.getName());
	
	public synchronized void load(String url ) throws IOException {
		String org_url = url;
		// The path must contain a dot, since with none lastIndexOf gives -1 and substring throws;
		// "conf/app.properties" becomes the base "conf/app".
		url = url.substring(0,url.lastIndexOf('.'));
		File f = new File(org_url);
		if(!f.exists()) {
			String url2 = url+".bin";
			File loadFile2 = new File(url2);
			if(loadFile2.exists()) {
				try {
					Key key = BlowfishCrypto.getKeyFromString(key_str);
					this.load(BlowfishCrypto.getInstance().getDecryptInputStream(loadFile2,key));
				} catch (Exception e) {
					throw new IOException("Unable to load'"+url+"': "+e.getMessage());
				}
			} else {
				String path = org_url.replaceAll("\\\\","/");
				// A slash at index 0 leaves parentPath unchanged.
				if(path.indexOf('/')>0) parentPath = path.substring(0,path.lastIndexOf('/'));
				// A .bin name is never read as plain text; it falls to the decrypting branch
				// below.
				if(this.getClass().getResource("/"+path)!= null && !path.endsWith(".bin")) {
					this.load(this.getClass().getResourceAsStream("/"+path));
				} else {
					url2 = path.substring(0,path.lastIndexOf('.'))+".bin";
					if(this.getClass().getResource("/"+url2)!= null) {
						try {
							Key key = BlowfishCrypto.getKeyFromString(key_str);
							this.load(BlowfishCrypto.getInstance().getDecryptInputStream(this.getClass().getResourceAsStream("/"+url2),key));
						} catch (Exception e) {
							throw new IOException("Unable to load'"+url+"': "+e.getMessage());
						}	
					} else {
						throw new FileNotFoundException("'"+url+"' not found in jar");
					}
				}
			}
		} else {
			this.load(f);
		}
	}

	public synchronized void load(File loadFile) throws IOException {
		if(loadFile.getParent() != null) { 
			parentPath = loadFile.getParent();
		}
		InputStream in = new FileInputStream(loadFile);
		try {
			this.load(in);
		} finally {
			in.close();
		}
	}
	
	@Override
	public synchronized void load(InputStream arg0) throws IOException {
		super.load(arg0);
		String imp = this.getProperty("import");
		String version = this.getProperty("version","0");
				
		if(imp != null && imp.trim().length() > 0) {
			// An import already in progress is skipped, so a cycle stops instead of recursing; the
			// import key then stays in the map.
			if(!imported.contains(imp)) {
				imported.add(imp);
				Properties overwritesProperties = new Properties();	
				this.remove("import");
				this.remove("version");
				// Keeps this file's own values aside so they can be laid over the imported ones
				// after clear().
				overwritesProperties.putAll(this);
				String impPath = imp;
				if(parentPath.length() > 0) {
					impPath = parentPath+File.separator+imp;
				}
				String impBase = impPath.substring(0,impPath.lastIndexOf('.'));
				PropertiesWithImport imported_properties = new PropertiesWithImport();
				try {
					imported_properties.load(impPath);
				} catch (FileNotFoundException e) {
					// Other IOExceptions pass through unchanged; only a missing file is reported,
					// by base name.
					throw new FileNotFoundException("File not found: '"+impBase+"'");
				} finally {
					// Removed even on failure, so a later load can import the same file again.
					imported.remove(imp);
				}
				// imported values first, then the values of this file overwrite them
				this.clear();
				this.putAll(imported_properties);
				this.putAll(overwritesProperties);
				// Example: version "2.%import.version%" with imported version "1.3" becomes
				// "2.1.3"; a missing imported version gives "0".
				this.put("version", version.replaceAll("%import\\.version%",imported_properties.getProperty("version", "0")));
			}
		} else {
			imported.clear();
	    }
	}

}
