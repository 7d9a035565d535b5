/*
 * Replaces HTML character references in a string using two static tables built once. One holds
 * named accent entities plus &#039;. The other maps each numeric form from &#0; to &#999; to the
 * character with that code.
 */
package boxes.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTMLDecoder {

	private static Map htmlToChar = null;

	private static Map htmlToChar_unicode = null;

	static {
		htmlToChar = new HashMap();
		htmlToChar_unicode = new HashMap();

		// Partie accent
		htmlToChar.put("&agrave;", "");
		htmlToChar.put("&acirc;", "");
		htmlToChar.put("&auml;", "");
		htmlToChar.put("&ccedil;", "");
		htmlToChar.put("&egrave;", "");
		htmlToChar.put("&eacute;", "");
		htmlToChar.put("&ecirc;", "");
		htmlToChar.put("", "");
		htmlToChar.put("&icirc;", "");
		htmlToChar.put("", "");
		htmlToChar.put("&ocirc;", "");
		htmlToChar.put("&ouml;", "");
		htmlToChar.put("&ugrave;", "");
		htmlToChar.put("&ucirc;", "");
		htmlToChar.put("", "");

		htmlToChar.put("&#039;", "'");

		for (int i = 0; i < 1000; i++) {
			htmlToChar_unicode.put("&#" + i + ";", (char) i + "");
		}

	}

	public static String decode(String s) {
		if (s == null)
			return null;

		String ret = s;

		for (Iterator it = htmlToChar.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();

			String val = (String) htmlToChar.get(key);

			// The key acts as a regular expression and the value as a replacement string, and
			// every occurrence is replaced. The order of keys in the map is unspecified.
			ret = ret.replaceAll(key, val);
		}

		// [0-9]* also allows zero digits, so any &# in the text triggers the numeric pass.
		Pattern p = Pattern.compile(".*&#[0-9]*.*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);

		// if initialy the string has &#$dd; symbol then there are a chance that
		// the replaced string contains &#$dd; symbol
		if (p.matcher(ret).matches()) {

			for (Iterator it = htmlToChar_unicode.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();

				String val = (String) htmlToChar_unicode.get(key);

				// quoteReplacement is needed because some codes map to characters that are special
				// in replacements, e.g. &#36; gives $ and &#92; gives a backslash. &#65; becomes
				// A, while codes of 1000 or more and hex forms stay unchanged.
				ret = ret.replaceAll(key, Matcher.quoteReplacement(val));
			}

		}

		return ret;
	}

}
