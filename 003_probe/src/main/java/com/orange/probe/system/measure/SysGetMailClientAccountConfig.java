/*
 * Asks Mailer for the account configuration of the mailer named by the MAILERNAME parameter and
 * adds two string measures: the account e-mail address under "MailClientAccountConfig" and its
 * server URIs joined by ';' under "UriClientAccountConfig". On failure the exception message takes
 * the place of the address, and both measures are still added.
 */
package com.orange.probe.system.measure;

import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.probe.parameter.ParameterDescription;
import com.orange.rd.maps.lis.trans.st2.mailer.MailConfig;
import com.orange.rd.maps.lis.trans.st2.mailer.MailServerConfig;
import com.orange.rd.maps.lis.trans.st2.mailer.Mailer;

import java.util.logging.Logger;

/**
 * Get the account settings for a mailer: the e-mail address and the
 * server URIs, separated by ';'.
 */

public class SysGetMailClientAccountConfig extends AbstractMeasureCapability {

	private Logger log = Logger.getLogger(this.getClass().getName());
	private final String MailClientAccountConfig = "MailClientAccountConfig";
	private final String UriClientAccountConfig = "UriClientAccountConfig";
	private final String MAILERNAME = "MAILERNAME";
	private String StrMailClientAccountConfig = "";
	private String StrUriClientAccountConfig = "";

	public SysGetMailClientAccountConfig() {
		this.setName("SysGetMailClientAccountConfig");
		this.setDescription("Mesure permettant de retourner les paramètres du compte client mail");
		this.addParameterDescription(new ParameterDescription(MAILERNAME, "Nom du Mailer"));
	}

	public void execute() {

		log.info("Entering " + getClass().getCanonicalName());

		// Read outside the try block, so an exception here ends execute before either measure is
		// added.
		String mailerName = getProbe().getParameter(MAILERNAME).toString();

		try {
			log.info("MailerName = " + mailerName);
			MailConfig mailConfig = Mailer.getMailClientAccountConfig(mailerName);
			MailServerConfig[] UriMailList = mailConfig.getMailServerList();
			StrMailClientAccountConfig = mailConfig.getEmail();

			// Cleared only here, after the lookup and e-mail read succeed; if anything before this
			// line throws, the URI measure repeats the previous run's value.
			StrUriClientAccountConfig = "";
			// The separator goes after every entry but the last: three servers give "u1;u2;u3",
			// one gives "u1", none gives "". When reached, the else-if test holds exactly for the
			// last index.
			for (int i = 0; i < UriMailList.length; i++) {

				if (i < (UriMailList.length - 1)) {
					StrUriClientAccountConfig += UriMailList[i].toUri() + ";";

				} else if (i == (UriMailList.length - 1)) {
					StrUriClientAccountConfig += UriMailList[i].toUri();
				}

			}
			log.info("StrUriClientAccountConfig = " + StrUriClientAccountConfig);
			log.info("StrMailClientAccountConfig = " + StrMailClientAccountConfig);

		} catch (Exception e) {
			// The error text replaces the address; a failure mid-loop leaves the URI string with
			// the entries joined so far.
			StrMailClientAccountConfig = e.getMessage();
			log.severe(e.getMessage());
		}
		getProbe().addMeasureValue(new StringMeasureValue(MailClientAccountConfig, StrMailClientAccountConfig));
		getProbe().addMeasureValue(new StringMeasureValue(UriClientAccountConfig, StrUriClientAccountConfig));
		log.info("Exiting " + getClass().getCanonicalName());
	}

}
