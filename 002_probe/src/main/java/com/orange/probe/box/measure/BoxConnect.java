/*
 * Opens a session with the box at ADDR using the LOGIN, PASSW and MODEL parameters and stores the
 * resulting LiveBox through LiveBoxUtil.setInstance, where the BoxGet measures read it with
 * getInstance. Success records a pass verdict; a bad authentication or any other exception records
 * fail, and only a bad-state exception propagates. The stored instance is cleared on general
 * failures but left as it was on bad authentication.
 */
package com.orange.probe.box.measure;

import boxes.data.LiveBox;
import boxes.data.exception.BadAuthenticationException;
import boxes.data.exception.BadStateMiniException;
import boxes.data.proxyliveboxfactory.LiveBoxFactory;

import com.orange.probe.measure.Verdict;
import com.orange.probe.measure.VerdictValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.probe.parameter.Parameter;
import com.orange.probe.parameter.ParameterDescription;
import com.orange.probe.util.LiveBoxUtil;

import java.util.logging.Logger;

public class BoxConnect extends AbstractMeasureCapability
{

	private final Logger log = Logger.getLogger(BoxConnect.class.getName());

    private final String ADDR = "ADDR";
	private final String LOGIN = "LOGIN";
	private final String PASSW = "PASSW";
	private final String MODEL = "MODEL";


	/**
	* mesure de connection à une livebox
	*/
	public BoxConnect()
	{
		setName("BoxConnect");
		setDescription("Cette mesure permet de se connecter à la livebox");
		addParameterDescription(new ParameterDescription("ADDR", "adresse de la livebox"));
	}

	
	public void execute()
    {
        log.info("Execute " + this.getClass().getName());

		// ADDR is required: its lookup is dereferenced without a null check, while the other keys
		// fall back to defaults.
		String addr = getProbe().getParameter(ADDR).toString(); 
		String login = "admin"; 
		String passw = "admin";
		// Stays null when MODEL is absent and is passed as is to getKindOfLiveboxAsInt.
		String model = null;

		Parameter<?> paramLog = getProbe().getParameter(LOGIN);
		Parameter<?> paramPass = getProbe().getParameter(PASSW);
		Parameter<?> paramModel = getProbe().getParameter(MODEL);

		if(paramLog!=null) login = paramLog.toString();
		if(paramPass!=null) passw = paramPass.toString();
		if(paramModel!=null) model = paramModel.toString();

		try
		{
			log.info("Try to connect to the LB on address " + addr +" with login=" + login +" and passwd="+ "****" + " and kind= " + model);
			int kind_lb = LiveBoxFactory.getKindOfLiveboxAsInt(model);
			// Any exception here skips setInstance, so a failed connect never stores a new box.
			LiveBox livebox = LiveBox.getLiveBox(addr,login,passw,kind_lb);
			// Persist Livebox
			LiveBoxUtil.setInstance(livebox);

			log.info("> Successfully connected with login:"+ login +" passwd" + "****");
			getProbe().addMeasureValue( new Verdict(VerdictValue.pass, "pass"));
		}

		catch (BadAuthenticationException e)
		{
			// The stored instance is left untouched here, unlike the general failure case below.
			log.info("> login:"+ login +" passwd:" + "****" +" are invalid");
			getProbe().addMeasureValue( new Verdict(VerdictValue.fail, "fail"));
		}

		catch(Exception e)
		{
			// A bad-state exception leaves without a verdict and without clearing the stored
			// instance.
			if(e instanceof BadStateMiniException) throw (BadStateMiniException)e;

			log.severe("Exception " + e.getMessage());
			// Clears the shared box so later measures find null and report their defaults instead
			// of a previously stored session.
			LiveBoxUtil.setInstance(null);
			getProbe().addMeasureValue( new Verdict(VerdictValue.fail, "fail"));
		}

        log.info("Exiting");
    }
}
