/*
 * Configures a mail client account. The URI parameter is split on semicolons into server settings,
 * which are passed with EMAIL and MAILERNAME to Mailer.doSetMailClientAccountConfig. The "Result"
 * measure is "0" when that call returns true and "-1" otherwise.
 */
package com.orange.probe.system.action;

import com.orange.probe.action.AbstractAction;
import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.parameter.ParameterDescription;
import com.orange.rd.maps.lis.trans.st2.mailer.Mailer;

import java.util.Arrays;
import java.util.logging.Logger;

public class SysDoSetMailClientAccountConfig extends AbstractAction{
	private Logger log = Logger.getLogger(this.getClass().getName()); //logs

	private final String MAILERNAME ="MAILERNAME"; 
	private final String URI ="URI"; 
	private final String EMAIL ="EMAIL";
	
	public SysDoSetMailClientAccountConfig() {
		super();
		
		name = "SysDoSetMailClientAccountConfig";
		setDescription("saisir les infos compte client mail" );
		
		addParameterDescription(new ParameterDescription(MAILERNAME,"Nom du Mailer"));
		addParameterDescription(new ParameterDescription(URI,"Uri compte mail"));
		addParameterDescription(new ParameterDescription(EMAIL,"Email utilisateur"));
			
		
	}

	public void execute() {
		log.info("Execute "+ this.getClass().getName());
		String result="-1";
		
		try {
			 // "imap.host;smtp.host" becomes a two-element array, passed on unchanged in split
			 // order. Trailing empty segments are dropped.
			 String [] serverConfig=(getParameter(URI).toString()).split(";");
			 String mailAddress=getParameter(EMAIL).toString();
			 String mailerName=getParameter(MAILERNAME).toString();
			 // Arrays.toString logs the array as [imap.host, smtp.host], which makes the number
			 // and order of segments visible.
			 log.info("Entrée serverConfig = "+Arrays.toString(serverConfig));
			 if(Mailer.doSetMailClientAccountConfig(mailerName,mailAddress, serverConfig)) result="0";
		}
		catch (NumberFormatException e) {
			log.severe(e.getMessage());
		}
		
		log.info("Result="+result);
		probe.addMeasureValue(new StringMeasureValue("Result", result));	
	}

}
