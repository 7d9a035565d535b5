/*
 * Validates input formats: IP addresses through native code in OsUtilJNI, and email addresses with
 * length checks followed by a regular expression.
 */
package com.orange.rd.maps.lis.trans.st2.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class FormatChecker {
	static Logger logger = Logger.getLogger(FormatChecker.class);

	public static final boolean validateIPAddressFormat(String ipAddress) {
		return OsUtilJNI.validateIPAddressFormat(ipAddress);
	}

	public static boolean isEmailValid(String email) {
		if (logger.isDebugEnabled()) {
			logger.debug("isEmailValid('" + email + "')");
		}

		// A null email throws NullPointerException at length(); the catch below handles it, so the
		// method returns false.
		try {
			if (email.length() > 320)
				throw new Exception("an email address can be 320 characters long at most," + " size was :"
						+ email.length());

			// indexOf returns -1 when there is no '@', which passes this check; the regular
			// expression below then rejects such input.
			if (email.indexOf('@') > 64)
				throw new Exception("an email local part must not exceed 64 characters," + " size was :"
						+ email.indexOf('@'));

			int domainPartLength = email.length() - email.indexOf('@');
			if (domainPartLength > 256)
				throw new Exception("an email domain part cannot be longer than 255 characters," + " size was :"
						+ domainPartLength);

			String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
			CharSequence inputStr = email;
			Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(inputStr);
			return matcher.matches();
		} catch (Exception e) {
			logger.warn("Error during checking email address : string is " + email + ". Error message :"
					+ e.getMessage());
			return false;
		}

	}
}
