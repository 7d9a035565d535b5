/*
 * Loads classes from raw class-file bytes. It first tries the plain relative path, as a file or a
 * bundled resource through InputStreamUtils, then each entry of a class path string that all
 * instances share statically. Entries ending in .jar are opened as jar files and the others are
 * treated as directories. Each hit is read into bytes, then defined and resolved in this loader.
 * The static path starts as java.class.path and grows through addToClassPath until resetClassPath
 * restores it.
 */
package boxes.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Logger;

public class CustomClassLoader extends ClassLoader {

	// the list of path use to lookup class files. jar and directory are valid
	// already defined path are not redefined
	protected static String customClassPath = System.getProperty("java.class.path");

	private static Logger logger = Logger.getLogger(CustomClassLoader.class.getName());

	public CustomClassLoader() {
		// The loader of this class is the parent, so findClass is reached only for names the
		// parent cannot load.
		super(CustomClassLoader.class.getClassLoader());
	}

	public static void addToClassPath(String str) {
		// This is a substring test, so a string already contained anywhere in the path is not
		// appended again.
		if (customClassPath.indexOf(str) == -1) {
			customClassPath += System.getProperty("path.separator") + str;
		}
	}

	public static String getClassPath() {
		return customClassPath;
	}

	public static void resetClassPath() {
		customClassPath = System.getProperty("java.class.path");
	}

	@Override
	public Class findClass(String name) {
		// For example, a.b.C becomes a/b/C.class, the same relative form looked up in jars,
		// directories and resources.
		String classfilePath = name.replace('.', '/') + ".class";

		Class c = null;
		
		// first try as a file or a bundled resource
		try {
			c = findClass(name, InputStreamUtils.getInputStream(classfilePath));
		} catch (FileNotFoundException fnfE) {
			// do nothing
		}
		
		if (c != null) {
			return c;
		}
		
		// The path is split on the platform separator (':' or ';'), entries are tried in order,
		// and the first one that defines the class wins.
		String[] classPathSplit = this.customClassPath.split(System.getProperty("path.separator"));
		for (int i = 0; i < classPathSplit.length; i++) {
			String cp = classPathSplit[i];
			if (cp.endsWith(".jar")) {
				JarFile jf = null;
				try {
					jf = new JarFile(cp);
					JarEntry je = jf.getJarEntry(classfilePath);
					if (je != null) {
						c = findClass(name, jf.getInputStream(je));
					}
				} catch (IOException e1) {
					e1.printStackTrace();
					c = null;
				}

				try {
					if (jf != null) {
						// The jar is closed only after the class bytes have been read and defined,
						// since the entry stream depends on it.
						jf.close();
					}
				} catch (IOException e) {
				}
			} else if (new File(cp, classfilePath).exists()) {
				c = findClass(cp, name);
			}

			if (c != null) {
				return c;
			}
		}

		// When no entry held the class, null is returned rather than an exception.
		return null;
	}

	public Class findClass(String httpPath, String name) {
		byte[] b = null;

		String classfilePath = name.replace('.', '/');
		classfilePath = classfilePath + ".class";

		if (httpPath != null) {
			// The entry is joined as a directory with '/', so lib plus a/b/C.class gives
			// lib/a/b/C.class.
			classfilePath = httpPath + '/' + classfilePath;
		}

		Class c = null;
		try {
			b = loadClassData(classfilePath);
			c = defineClass(name, b, 0, b.length);
			resolveClass(c);
			return c;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public Class findClass(String name, InputStream is) {

		try {
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			int c = -1;
			// Reads one byte at a time through the buffer until end of stream; closing bis below
			// also closes the stream passed in.
			while ((c = bis.read()) != -1) {
				bos.write(c);
			}

			byte[] b = bos.toByteArray();
			bos.close();
			bis.close();

			Class cl = defineClass(name, b, 0, b.length);
			resolveClass(cl);

			return cl;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;

	}

	private byte[] loadClassData(String filename) throws Exception {

		File file = new File(filename);
		// The array is sized from the file length, so readFully fills it exactly or throws if the
		// file ends early.
		byte[] buffer = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));

		in.readFully(buffer);
		in.close();

		return buffer;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
