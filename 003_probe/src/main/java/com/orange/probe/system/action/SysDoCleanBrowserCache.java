/*
 * Clears the browser cache through Browser.clearBrowserCache and publishes "0" as the "Result"
 * measure when that call returns true, "-1" otherwise. Any exception is logged and counted as
 * failure, so the measure is always added.
 */
package com.orange.probe.system.action;

import com.orange.probe.action.AbstractAction;
import com.orange.probe.measure.StringMeasureValue;
import com.orange.rd.maps.lis.trans.st2.browser.Browser;

import java.util.logging.Logger;

public class SysDoCleanBrowserCache extends AbstractAction{
	private Logger log = Logger.getLogger(this.getClass().getName()); //logs

	public SysDoCleanBrowserCache() {
		super();
		
		name = "SysDoCleanBrowserCache";
		setDescription("parametre la taille maxi du cache" );
		
	}

	public void execute() {
		log.info("Execute "+ this.getClass().getName());
		String result="-1";
	
		try {
			if(Browser.clearBrowserCache()) result="0";
		}
		catch (Exception e) {
			log.severe(e.getMessage());
		}
		
		probe.addMeasureValue(new StringMeasureValue("Result", result));	
	}

}
