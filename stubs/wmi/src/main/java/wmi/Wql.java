// Stands in for Windows WMI: the WQL the stand-in understands, SELECT * FROM class with at most one
// condition, WHERE prop = value or WHERE prop LIKE 'pattern' (% any run, _ one character). Keywords,
// class and property names and string comparisons ignore case; in quoted literals a backslash
// escapes the next character (\\ and \').
package wmi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Wql {

	private static final Pattern FORM = Pattern.compile("\\s*select\\s+\\*\\s+from\\s+(\\w+)(?:\\s+where\\s+(\\w+)\\s*"
			+ "(=|\\blike\\b)\\s*('(?:[^'\\\\]|\\\\.)*'|\"(?:[^\"\\\\]|\\\\.)*\"|[\\w.+-]+))?\\s*",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	final String className;
	/** The property of the condition, or null when there is none. */
	final String property;
	/** The condition's value, unquoted and unescaped. */
	final String value;
	private final Pattern like;

	Wql(String query) {
		Matcher m = FORM.matcher(query == null ? "" : query);
		if (!m.matches()) {
			throw new WbemException(WbemException.INVALID_QUERY, "Invalid query: " + query);
		}
		className = m.group(1);
		property = m.group(2);
		value = property == null ? null : literal(m.group(4));
		like = property != null && m.group(3).equalsIgnoreCase("like") ? likePattern(value) : null;
	}

	boolean isEquality() {
		return property != null && like == null;
	}

	/** Whether a value of the condition's property meets it; a null value meets none. */
	boolean matches(Object propertyValue) {
		if (propertyValue == null) {
			return false;
		}
		String text = propertyValue.toString();
		return like != null ? like.matcher(text).matches() : text.equalsIgnoreCase(value);
	}

	private static String literal(String token) {
		if (token.charAt(0) != '\'' && token.charAt(0) != '"') {
			return token;
		}
		StringBuilder text = new StringBuilder();
		for (int i = 1; i < token.length() - 1; i++) {
			char c = token.charAt(i);
			text.append(c == '\\' ? token.charAt(++i) : c);
		}
		return text.toString();
	}

	private static Pattern likePattern(String pattern) {
		StringBuilder regex = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
		}
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	}
}
