package com.orange.rd.maps.lis.trans.st2.util;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Opérations sur les fichiers.
 */
public class FileUtil {

	/**
	 * Supprime le répertoire et tout son contenu.
	 * 
	 * @return false au premier élément qui n'a pu être supprimé
	 * @throws FileNotFoundException si le répertoire n'existe pas
	 */
	public static boolean deleteDirectory(File dir) throws FileNotFoundException {
		if (!dir.exists())
			throw new FileNotFoundException(dir.getPath());
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory() ? !deleteDirectory(child) : !child.delete())
					return false;
			}
		}
		return dir.delete();
	}
}
