package com.orange.probe.util;

import java.util.ResourceBundle;

/**
 * Textes de la sonde lus dans les fichiers de ressources.
 */
public class LiveboxBundles {

	/**
	 * Textes techniques : commandes systeme lancees par Systeme et libelles de la sortie
	 * d'ipconfig /all lus par carteReseau (com/orange/probe/util/TECH.properties).
	 */
	public static final ResourceBundle TECH = ResourceBundle.getBundle("com.orange.probe.util.TECH");
}
