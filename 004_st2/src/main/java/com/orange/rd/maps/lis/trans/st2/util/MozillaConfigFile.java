package com.orange.rd.maps.lis.trans.st2.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.apache.log4j.Logger;

/**
 * In-memory copy of a preferences file, split on a delimiter (default "user_pref"). Values are
 * kept as raw text, with string values still quoted, and are written back by commit().
 */
public class MozillaConfigFile {
	private static final String ST2_DELETED_KEY_SUFFIX = ".st2.deleted.key";
	public static final String MOZILLA_CONFIG_DEFAULT_DELIMITER_PARAM = "user_pref";
	/**
	 * Being a HashMap, commit() writes entries in no fixed order, and a key seen twice in the file
	 * keeps its last value.
	 */
	private HashMap<String, String> configurationMap = new HashMap<String, String>();
	private String configFilePath = null;
	private String configFileHeader = null;
	private String delimiter = null;
	private static Logger logger = Logger.getLogger(MozillaConfigFile.class);

	public static class Exception extends java.lang.Exception {

		private static final long serialVersionUID = 1L;

		public Exception(String message) {
			super(message);
		}
	}

	public MozillaConfigFile(String configFilePathParam, String delimiterParam) throws Exception,
			FileNotFoundException {
		this.configFilePath = configFilePathParam;
		this.delimiter = delimiterParam;
		// The file is read at construction, so a missing file surfaces here as
		// FileNotFoundException.
		parse();
	}

	public MozillaConfigFile(String configFilePathParam) throws Exception, FileNotFoundException {
		this.configFilePath = configFilePathParam;
		this.delimiter = MOZILLA_CONFIG_DEFAULT_DELIMITER_PARAM;
		parse();
	}

	/**
	 * Renvoi la valeur de l'entrée donné en paramètre au sein de la map. si
	 * l'entrée n'existe pas, renvoi null
	 * 
	 * @param key
	 * @return
	 */
	public String getEntry(String key) {

		// Null when the key is absent. Surrounding quotes are stripped from string values.
		return removesQuotes(configurationMap.get(key));
	}

	/**
	 * Ajoute une entry dans la map
	 * 
	 * @param key
	 * @param value
	 */
	public void addEntry(String key, String value) {
		// Stored quoted so that commit() writes a string literal. The value is placed between the
		// quotes as is.
		configurationMap.put(key, "\"" + value + "\"");
	}

	/**
	 * Ajoute une entry dans la map
	 * 
	 * @param key
	 * @param value
	 */
	public void addEntry(String key, int value) {
		configurationMap.put(key, Integer.toString(value));
	}

	/**
	 * Unlike removeEntry, this drops the key outright. In both cases commit() leaves the entry
	 * out.
	 */
	public void deleteEntry(String key) {
		configurationMap.remove(key);
	}

	/**
	 * marque une entry comme supprimée afin qu'elle ne soit pas incluse dans le
	 * fichier final
	 * 
	 * @param key
	 */
	public void removeEntry(String key) {
		String value = configurationMap.get(key);
		// Missing keys and empty values are left alone. Otherwise the value moves to a suffixed
		// key, which commit() skips.
		if (value == null || value.isEmpty()) {
			return;
		}
		this.configurationMap.remove(key);
		this.configurationMap.put(setKeyDeleted(key), value);
	}
	
	/**
	 * Permet l'écriture des modifications dans le fichier d'origine
	 * 
	 * @throws Exception
	 */
	public void commit() throws Exception {
		// de faire une copie du fichier de config avant la modif :
		File configFile = new File(configFilePath);
		// Each commit keeps a single backup. The previous backup is removed, then the current file
		// is renamed to it before the file is rewritten.
		File backUpFile = new File(configFilePath + "_backup");
		if (backUpFile != null) {
			backUpFile.delete();
		}
		if (configFile != null) {
			// on renomme le fichier (original*_backup) pour le conserver
			// et et l'utiliser comme sauvegarde
			configFile.renameTo(backUpFile);
		}
		// On réecrit completement le fichier de config :
		OutputStreamWriter out = null;
		try {
			// Written as UTF-8, matching the encoding used by parse().
			out = new OutputStreamWriter(new FileOutputStream(configFile), "UTF-8");
			// The header is the text before the first delimiter, written back verbatim.
			if (configFileHeader != null) {
				out.write(configFileHeader);
			}
			for (Map.Entry<String, String> e : configurationMap.entrySet()) {
				String key = e.getKey();
				String begin = "";
				// si cette clé a été marqué comme supprimée alors on
				// ne l'écrit pas
				if (!isKeyDeleted(key)) {
					begin += this.delimiter;
					// For example, key a.b with stored value 3 gives user_pref("a.b", 3); followed
					// by CRLF.
					out.write(begin + "(\"" + key + "\", " + e.getValue() + ");\r\n");
				}
			}
		} catch (IOException ex) {
			String message = "Erreur lors de l'écriture dans le fichier " + configFilePath + " - erreur : "
					+ ex.getMessage();
			logger.error(message);
			// Rethrown as the nested Exception type, with the I/O message folded in.
			throw new Exception(message);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					String message = "Impossible de fermer le fichier " + configFilePath;
					logger.error(message);
					throw new Exception(message);
				}
			}
		}
	}

	/**
	 * Determina si una cadena termina en .st2.deleted.key
	 * 
	 * @param key
	 * @return
	 */
	private Boolean isKeyDeleted(String key) {
		return key.endsWith(ST2_DELETED_KEY_SUFFIX);
	}

	public String getConfigFilePath() {
		return configFilePath;
	}

	/**
	 * Ajoute un suffixe .st2.deleted.key au nom param
	 * 
	 * @param key
	 * @return
	 */
	private String setKeyDeleted(String key) {
		return key + ST2_DELETED_KEY_SUFFIX;
	}
	
	/**
	 * Parse le fichier de configuration
	 * 
	 * @throws Exception
	 * @throws FileNotFoundException
	 */
	private void parse() throws Exception, FileNotFoundException {
		// Découpage du fichier selon le délimiteur (par défaut user_pref)
		Scanner scanner = new Scanner(new File(configFilePath), "UTF8");

		// Each token is the text between two delimiters, for example ("a.b", 3); plus the line
		// break that follows.
		scanner.useDelimiter(delimiter);
		int lineNumber = 1;
		while (scanner.hasNext()) {
			parseLine(scanner.next(), lineNumber);
			lineNumber = lineNumber + 1;
		}
		scanner.close();
	}

	/**
	 * parse une ligne du fichier de configuration et l'ajoute à la map
	 * 
	 * @param line
	 * @param lineNumber
	 */
	private void parseLine(String line, int lineNumber) {
		if (logger.isDebugEnabled()) {
			logger.debug("parseLine IN, line number : " + lineNumber + ", line :" + line);
		}

		// Tokens not starting with (" are ignored, except the first token, which becomes the
		// header.
		if (line.startsWith("(\"")) {
			// A malformed token (missing quote, comma or ");") throws from substring. It is only
			// logged, and that entry is dropped.
			try {
				// On récupère la position du premier guillemet après ("
				int wordEndIndex = line.indexOf("\"", 2);
				// On récupère la clé
				String key = line.substring(2, wordEndIndex);
				String value = "";
				// On récupère la position de la virgule
				int wordBeginIndex = line.indexOf(",", wordEndIndex + 1);
				// The value ends at the first ");" after the comma, so a string value containing
				// ");" is cut there.
				wordEndIndex = line.indexOf(");", wordBeginIndex + 1);
				value = line.substring(wordBeginIndex + 1, wordEndIndex).trim();

				if (logger.isDebugEnabled()) {
					logger.debug("key:" + key + ", value:" + value);
				}

				configurationMap.put(key, value);
			} catch (java.lang.Exception e) {
				logger.warn(" Erreur de parsing pour le fichier de configuration " + configFilePath + ". Erreur :"
						+ e.getMessage());
			}
		} else if (lineNumber == 1) {
			// le premier bloc qui n'est pas une entrée est l'en-tête du fichier
			configFileHeader = line;
		}
	}

	/**
	 * enleve les guillements qui entourent une valeur (qui elle même contient
	 * des guillemets) : si une chaine commence et se termine par des guillemets
	 * cette fonction retourne cette chaine auquelle elle enleve les premiers et
	 * derniers guillemets
	 * 
	 * Par exemple, ""toto"" serait renvoyé comme "toto"
	 * 
	 * @param quotedValue
	 * @return
	 */
	private String removesQuotes(String quotedValue) {

		// Null passes through. An empty value would fail at charAt(0).
		if (quotedValue == null) {
			return null;
		}

		// si la chaine commence par des guillemets on les enlève
		// NB : on donne pour acquis le fait que si la chaine commence par des
		// guillemets, elle se termine par des guillemets
		if (quotedValue.charAt(0) == '\"') {
			// Relies on a closing quote: "\"abc\"" gives "abc".
			return quotedValue.substring(1, quotedValue.length() - 1);
		}

		return quotedValue;
	}

}
