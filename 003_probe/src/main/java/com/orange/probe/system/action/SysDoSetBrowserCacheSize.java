/*
 * Sets the maximum browser cache size from the SIZECACHEIE parameter through
 * Browser.doSetBrowserCacheSize. It publishes "0" as the "Result" measure on a true return and
 * "-1" otherwise.
 */
package com.orange.probe.system.action;

import com.orange.probe.action.AbstractAction;
import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.parameter.ParameterDescription;
import com.orange.rd.maps.lis.trans.st2.browser.Browser;

import java.util.logging.Logger;

public class SysDoSetBrowserCacheSize extends AbstractAction{
	private Logger log = Logger.getLogger(this.getClass().getName()); //logs

	private final String SIZECACHEIE ="SIZECACHEIE"; 
	public SysDoSetBrowserCacheSize() {
		super();
		
		name = "SysDoSetBrowserCacheSize";
		setDescription("parametre la taille maxi du cache" );
		
		addParameterDescription(new ParameterDescription(SIZECACHEIE, "taille du cache de IE"));
		
	}

	public void execute() {
		log.info("Execute "+ this.getClass().getName());
		String result="-1";
		
		try {
			// Integer.valueOf rejects text such as "50MB" with NumberFormatException, and a
			// missing parameter throws NullPointerException. Both are caught below and leave "-1".
			// The boxed result is unboxed to int.
			int TailleCache=Integer.valueOf(getParameter(SIZECACHEIE).toString());
			if(Browser.doSetBrowserCacheSize(TailleCache)) result="0";
		}
		catch (Exception e) {
			log.severe(e.getMessage());
		}
		
		probe.addMeasureValue(new StringMeasureValue("Result", result));	
	}

}
