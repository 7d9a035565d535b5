/*
 * Sets the Internet Explorer cache size through WMI's StdRegProv registry provider, then records a
 * Result measure on the probe. execute reads the SIZECACHEIE parameter and connects to the local
 * Root\DEFAULT namespace. It then makes five SetDWORDValue calls, each writing a CacheLimit value
 * under a different key. One input-parameter instance is spawned once and reused, so every call
 * sets all four properties again before it runs. Result is "0" when the whole sequence finishes
 * without an exception and "-1" otherwise.
 */
package com.orange.probe.system.action;

import com.orange.probe.action.AbstractAction;
import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.parameter.ParameterDescription;

import java.util.logging.Logger;

import wmi.ClassFactory;
import wmi.ISWbemLocator;
import wmi.ISWbemMethod;
import wmi.ISWbemObject;
import wmi.ISWbemServices;

public class SysSetSizeCacheIE extends AbstractAction
{
   private Logger					log = Logger.getLogger(this.getClass().getName() );
   private final String				SIZECACHEIE = "SIZECACHEIE";

   public SysSetSizeCacheIE()
   {

      this.name = "SysSetSizeCacheIE";
      this.setDescription("Change la taille du cache IE");
      
      this.addParameterDescription( new ParameterDescription(SIZECACHEIE, "taille du cache de IE") );		
   }

   public void execute()
   {
	   log.info("Execute "+this.getClass().getName());
	   String result = "-1";
	   ISWbemLocator loc;
	   ISWbemServices svc;
	   
	   // Read before the try, so any exception raised while fetching or converting the parameter
	   // leaves execute without recording a Result.
	   String sizeCacheIE = getParameter(SIZECACHEIE).toString();

       try
       {
	   
	       loc = ClassFactory.createSWbemLocator();
	       svc = loc.connectServer( "localhost", "Root\\DEFAULT", "", "", "", "", 0, null);
	
	       ISWbemObject ioPath = svc.get( "StdRegProv", 0, null);
	       
	       // The method description is fetched only to get its input-parameter class;
	       // spawnInstance_ then gives a writable instance of that class.
	       ISWbemMethod wm = ioPath.methods_( "SetDWORDValue", 0);
	       ISWbemObject oIPs = wm.inParameters();
	
	       ISWbemObject oInParams = oIPs.spawnInstance_(0);
	       oInParams.properties_().item( "hDefKey", 0).value( -2147483647);
	       oInParams.properties_().item( "sSubKeyName", 0).value( "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Internet Settings\\5.0\\Cache\\Content");
	       oInParams.properties_().item( "sValueName", 0).value( "CacheLimit");
	       // Integer division runs before scaling: "50000" gives 50 * 1024 = 51200, "1500" gives
	       // 1024, and anything below 1000 writes 0. Integer.decode also accepts "0x" hex and
	       // leading-zero octal; text that is not a number throws NumberFormatException, which the
	       // catch below handles.
	       oInParams.properties_().item( "uValue", 0).value( Integer.decode(sizeCacheIE) / 1000 * 1024);
	       
	       ISWbemObject oOutParams = ioPath.execMethod_("SetDWORDValue", oInParams, 0, null);
	       // Only this first call's output is logged. No call's ReturnValue is checked, so a
	       // refusal reported by the provider still ends with result "0".
	       log.finest("oOutParams:"+oOutParams.toString());
	       
	       	oInParams.properties_().item( "hDefKey", 0).value(-2147483647);
		 	oInParams.properties_().item( "sSubKeyName", 0).value( "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Internet Settings\\Cache\\Content");
		 	oInParams.properties_().item( "sValueName", 0).value( "CacheLimit");
		 	oInParams.properties_().item( "uValue",0).value( Integer.decode(sizeCacheIE) / 1000 * 1024);
		 		
		 	oOutParams = ioPath.execMethod_("SetDWORDValue", oInParams, 0, null);
		    
		    // The three remaining writes use a different hDefKey from the first two and store a
		    // quarter of the size: for "50000" that is 51200 / 4 = 12800.
		    oInParams.properties_().item( "hDefKey", 0).value(-2147483646);
		 	oInParams.properties_().item( "sSubKeyName", 0).value( "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Internet Settings\\Cache\\Paths\\path1");
		 	oInParams.properties_().item( "sValueName", 0).value( "CacheLimit");
		 	oInParams.properties_().item( "uValue", 0).value( Integer.decode(sizeCacheIE) / 1000 * 1024 / 4);
		 	
		 	oOutParams = ioPath.execMethod_("SetDWORDValue", oInParams, 0, null);
		    
		    oInParams.properties_().item( "hDefKey", 0).value(-2147483646);
		 	oInParams.properties_().item( "sSubKeyName", 0).value( "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Internet Settings\\Cache\\Paths\\path2");
		 	oInParams.properties_().item( "sValueName", 0).value( "CacheLimit");
		 	oInParams.properties_().item( "uValue", 0).value( Integer.decode(sizeCacheIE) / 1000 * 1024 / 4);
		 		
		 	oOutParams = ioPath.execMethod_("SetDWORDValue", oInParams, 0, null);
		    
		    oInParams.properties_().item( "hDefKey", 0).value(-2147483646);
		 	oInParams.properties_().item( "sSubKeyName", 0).value( "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Internet Settings\\Cache\\Paths\\path3");
		 	oInParams.properties_().item( "sValueName", 0).value( "CacheLimit");
		 	oInParams.properties_().item( "uValue", 0).value( Integer.decode(sizeCacheIE) / 1000 * 1024 / 4);
		 		
		 	oOutParams = ioPath.execMethod_("SetDWORDValue", oInParams, 0, null);
		    
		    oInParams.properties_().item( "hDefKey", 0).value(-2147483646);
		 	oInParams.properties_().item( "sSubKeyName", 0).value( "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Internet Settings\\Cache\\Paths\\path4");
		 	oInParams.properties_().item( "sValueName", 0).value( "CacheLimit");
		 	oInParams.properties_().item( "uValue", 0).value( Integer.decode(sizeCacheIE) / 1000 * 1024 / 4);
		 		
		 	
		 	oOutParams = ioPath.execMethod_("SetDWORDValue", oInParams, 0, null);

		    	      	   
	       result = "0";
	   }
       
       catch( RuntimeException e)
       {
   			// A malformed size or a WMI failure leaves result at -1.
   			result = "-1";
		}

	   // Reached on both the success and the failure path, so each execute that gets past the
	   // parameter read adds one Result measure.
	   probe.addMeasureValue(new StringMeasureValue("Result",result));
	   
	     
	}
}
