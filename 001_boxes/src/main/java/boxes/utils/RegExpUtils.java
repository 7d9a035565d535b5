/*
 * Extracts text by regular expressions, including every occurrence between two delimiters.
 * Patterns are compiled with DOTALL, CASE_INSENSITIVE and UNICODE_CASE and cached in a static map
 * keyed by the pattern string, which extract and matches fill and groupStart reads. Repeated
 * extraction takes the last match, cuts the input where its group starts and searches that prefix
 * again, so values come out last to first.
 */
package boxes.utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegExpUtils {
	
	private static String CR = "";
	static{
		CR+=CR;
		CR=CR.substring(0,CR.length()/2);
	}
	
	/**
	 * Grows with each distinct pattern until clearPatternCache; groupStart relies on the entry
	 * extract has just added.
	 */
	private static Map<String,Pattern> regexPatterns = new LinkedHashMap<String,Pattern>();
	
	public static String extract(String start, String end, String text){
		String crlf = "";
		// start and end are regex fragments, not literals. The greedy leading .* makes the group
		// the last occurrence: "a[1]b[2]c" with "\\[" and "\\]" gives "2".
		return extract(".*"+crlf+start+"(.*?)"+crlf+end+crlf+".*", text, 1);
	}
	
	public static String extract_recurse(String start, String end, String text, String separator){
		String crlf = "";
		return extract_recurse2(".*"+crlf+start+"(.*?)"+crlf+end+crlf+".*", text, 1, separator );
	}
	
	public static boolean matches(String regExp_str, String input){
		boolean rc = false;
		Matcher matcher = null;
		if(input!=null){
			Pattern regExp = regexPatterns.get(regExp_str);
			if(regExp==null){
				regExp = Pattern.compile(regExp_str, (Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE) );
				regexPatterns.put(regExp_str, regExp);
			}
			matcher = regExp.matcher(input);
			// The whole input must match; null input gives false.
			rc = matcher.matches();
		}	
		return rc;
	}
	
	public static String extract(String regExp_str, String input, int groupNumber){
		String returnValue = null;
		Matcher matcher = null;
		if(input!=null){
			Pattern regExp = regexPatterns.get(regExp_str);
			if(regExp==null){
				regExp = Pattern.compile(regExp_str, (Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE) );
				regexPatterns.put(regExp_str, regExp);
			}
			matcher = regExp.matcher(input);
			// Only a full match yields a value; otherwise, as for null input, the result is null.
			if(matcher.matches()){
				try{
					returnValue = matcher.group(groupNumber);
				}catch(IndexOutOfBoundsException err){
					// no such group: fall back to the whole match
					returnValue = matcher.group();
				}
			}

		}	
		return returnValue;
	}
	
	public static String extract_recurse(String regExp_str, String input, int groupNumber, String separator){
		String returnValue = null;
		if(input!=null){
			String remaining_input = input;
			String part = "";
			String group = extract(regExp_str, remaining_input, 1);
			part = group;
			while(group!=null){
				// Cuts the input just before the group found. Trace with separator ",":
				// "a[1]b[2]c" gives "2", the prefix "a[1]b[" gives "1", and "a[" has no match, so
				// the result is "2,1".
				remaining_input = remaining_input.substring(0,groupStart(regExp_str, remaining_input, groupNumber));
				group = extract(regExp_str, remaining_input, groupNumber);
				
				if(group!=null){
					part  = part + separator + group;
				}
			}
			returnValue = part;
		}	
		return returnValue;
	}
	
	public static String extract_recurse2(String regExp_str, String input, int groupNumber, String separator){
		String returnValue = null;
		StringBuilder part=null;
		if(input!=null){
			// Recursive form of the loop above: null when nothing matches, else the group, the
			// separator and the result for the prefix; recursion depth equals the number of
			// matches.
			String group = extract(regExp_str, input, 1);
			if(group!=null){
				part = new StringBuilder(group);
			}
			if(group!=null){
				returnValue = extract_recurse2(regExp_str, input.substring(0,groupStart(regExp_str, input, 1)), groupNumber, separator);
			}
			if(returnValue!=null){
				part.append(separator).append(returnValue);
			}
			returnValue = (part!=null ? part.toString(): null);
		}	
		return returnValue;
	}
	/**
	 * Where the group extracted last from input starts: the text is cut there, not at an earlier
	 * copy of the same value. extract has compiled the pattern and input matches it.
	 */
	private static int groupStart(String regExp_str, String input, int groupNumber){
		Matcher matcher = regexPatterns.get(regExp_str).matcher(input);
		// matches() must run before start() can be read.
		matcher.matches();
		try{
			return matcher.start(groupNumber);
		}catch(IndexOutOfBoundsException err){
			// no such group: extract gave the whole match
			return matcher.start();
		}
	}

	public static void clearPatternCache() {
		regexPatterns.clear();
	}

}
