/*
 * Sets the SMTP authentication state of a named mail client through
 * Mailer.setMailClientStateSmtpAuthent, with the state taken as an integer from
 * StateSMTPServerAuthent. It publishes "0" when the call returns true and "-1" otherwise.
 */
package com.orange.probe.system.action;

import com.orange.probe.action.AbstractAction;
import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.parameter.ParameterDescription;
import com.orange.rd.maps.lis.trans.st2.mailer.Mailer;

import java.util.logging.Logger;

public class SysDoSetSMTPServerAuthentication extends AbstractAction{
	private Logger log = Logger.getLogger(this.getClass().getName()); //logs

	private final String MAILERNAME ="MAILERNAME"; 
	private final String StateSMTPServerAuthent ="StateSMTPServerAuthent";
	
	public SysDoSetSMTPServerAuthentication() {
		super();
		
		name = "SysDoSetSMTPServerAuthentication";
		setDescription("Action permettant de cocher la case SMTP Authentification");
		
		addParameterDescription(new ParameterDescription(MAILERNAME,"Nom du Mailer"));
		addParameterDescription(new ParameterDescription(StateSMTPServerAuthent,"Etat serveur SMTP"));
		
		
		
	}

	public void execute() {
		log.info("Execute "+ this.getClass().getName());
		String result="-1";
		
		try {
			 String mailerName=getParameter(MAILERNAME).toString();
			 // parseInt throws NumberFormatException for text like "on" or an empty string. The
			 // exception is caught below and the result stays "-1".
			 int iStateSMTPServerAuthent=Integer.parseInt(getParameter(StateSMTPServerAuthent).toString());
			 
			 log.info("mailer="+mailerName+",state="+iStateSMTPServerAuthent);
			 
			 if(Mailer.setMailClientStateSmtpAuthent(mailerName,iStateSMTPServerAuthent)) result="0";
		}
		catch (Exception e) {
			log.severe(e.getMessage());
		}
		
		log.info("result="+result);
		
		// Every exception is caught above, so the measure is added on every path.
		probe.addMeasureValue(new StringMeasureValue("Result", result));
		
		log.info("Exiting");
	}

}
