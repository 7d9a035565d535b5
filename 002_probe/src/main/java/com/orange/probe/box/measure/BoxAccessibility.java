/*
 * Checks whether a box at a configured address answers a login probe, retrying in rounds, and
 * records a pass or fail verdict on the probe. execute reads its parameters with defaults and,
 * when TIMEOUT is positive, starts a timer thread that raises the shared volatile StopThread flag.
 * It then runs up to NBESS rounds, each polling LiveBoxFactory.isLivebox with 20 s pauses.
 * Firmware-upgrade, bad-authentication and bad-state exceptions propagate without a verdict.
 */
package com.orange.probe.box.measure;

import boxes.data.exception.BadAuthenticationException;
import boxes.data.exception.BadStateMiniException;
import boxes.data.exception.FirmwareUpgradeException;
import boxes.data.exception.UnreachableBoxException;
import boxes.data.proxyliveboxfactory.LiveBoxFactory;

import com.orange.probe.measure.Verdict;
import com.orange.probe.measure.VerdictValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.probe.parameter.Parameter;
import com.orange.probe.parameter.ParameterDescription;

import java.util.logging.Logger;

public class BoxAccessibility extends AbstractMeasureCapability
{
	private final Logger log = Logger.getLogger(BoxAccessibility.class.getName());

	private final String ADDR = "ADDR";
	private final String NBESS = "NBESS";
	private final String LOGIN = "LOGIN";
	private final String PASSW = "PASSW";
	private final String TIMEOUT = "TIMEOUT";
	private final String ALLOWTHROW = "ALLOWTHROW";

	private final int sleepTime = 20000;

	private int timeout = 0;
	/**
	 * Written by the timer thread and read by both loops, hence volatile; once true, polling stops
	 * at the next check.
	 */
	private volatile boolean StopThread = false;

	public BoxAccessibility()
	{
		this.setName("BoxAccessibility");
		this.setDescription("Cette mesure permet de tester si la livebox est accessible");
		
		addParameterDescription(new ParameterDescription("ADDR", "adresse de la livebox"));
	}

	
	public void execute()
    {
        log.info("Execute " + this.getClass().getName());

		// Reset so a rerun of the same instance does not inherit the previous stop flag or
		// timeout.
		timeout = 0;
		StopThread = false;
		UnreachableBoxException isUnreachable = null;
		boolean LBRes = false;
		int NbMaxEss = 5;
		String login = "admin";
		String passw = "admin";
		String addr = "192.168.1.1";
		boolean throwUnreachable = true;

		// point de vigilance sur la casse des parametres
		Parameter<?> paramNbEss = getProbe().getParameter(NBESS);
		Parameter<?> paramLog = getProbe().getParameter(LOGIN);
		Parameter<?> paramPass = getProbe().getParameter(PASSW);
		Parameter<?> paramTimeout = getProbe().getParameter(TIMEOUT);
		Parameter<?> paramThrow = getProbe().getParameter(ALLOWTHROW);


		// ADDR is required: unlike the optional keys, its lookup is dereferenced without a null
		// check.
		addr = getProbe().getParameter(ADDR).toString();

		if(paramNbEss != null)
		{
			try
			{
				// A non-numeric value only logs and keeps 5; values below 1 become 1, so NBESS=0
				// still gives one round.
				NbMaxEss = Integer.valueOf(paramNbEss.toString());
				if(NbMaxEss<1) NbMaxEss=1; 
			}catch(NumberFormatException e){log.info(e.getMessage());}	
		}
	
		if(paramTimeout != null)
		{
			try{timeout = Integer.valueOf(paramTimeout.toString());}catch(NumberFormatException e){log.info(e.getMessage());}	
		}

		if(paramLog != null) login = paramLog.toString();
		if(paramPass != null) passw = paramPass.toString();
		// Only "true", in any case, keeps the rethrow enabled; any other text such as "yes" turns
		// it off.
		if(paramThrow != null) throwUnreachable = Boolean.valueOf(paramThrow.toString());

		log.info("##### [nbess="+NbMaxEss+"][timeout="+timeout+"]");

		// sequenceur pour l'arret de la sonde sur le timeout
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				try{Thread.sleep(timeout);}catch(InterruptedException e){log.severe(e.getMessage());}

				StopThread = true;
			}
		});

		// The thread exists either way but runs only for a positive timeout; an unstarted thread
		// is never alive, so the later stop calls skip it.
		if(timeout>0) thread.start();

		int NbEss = 0;
		int iLBRes = 0;


		// on fait une boucle d'essai 
		while(!StopThread && !LBRes && NbEss<NbMaxEss)
		{
			// reinitialisation des variables
			isUnreachable = null;
			NbEss++;

			log.info("NbEss = " + NbEss);

			// test sur la connectique de la livebox
			try
			{
				// The result lands in LBRes, so true ends both loops; the call is evaluated before
				// iLBRes<10, so a round that keeps getting false makes 11 calls and waits 10 × 20
				// s = 200 s.
				for(iLBRes=0; !StopThread && !(LBRes = LiveBoxFactory.isLivebox(addr,login,passw)) && iLBRes<10; iLBRes++)
				{
					try
					{	
						log.info("LBRes=" + LBRes + "&&" + iLBRes);
						Thread.sleep(sleepTime);
					}catch(Exception e){log.info(e.getMessage());}
				}
			}
			catch(Exception e)
			{
				if(e instanceof FirmwareUpgradeException) 			throw (FirmwareUpgradeException)e;
				else if (e instanceof BadAuthenticationException)	throw (BadAuthenticationException)e;
				else if(e instanceof BadStateMiniException) throw (BadStateMiniException)e;

				// Other failures are logged, and an unreachable-box one is kept for the decision
				// after the loop.
				log.severe(e.getMessage());
				if(e instanceof UnreachableBoxException) isUnreachable = (UnreachableBoxException)e;

				// attente
				try
				{
					Thread.sleep(sleepTime);
				}
				catch(InterruptedException e2)
				{
					getProbe().addMeasureValue( new Verdict(VerdictValue.fail,"timeOutConnection") );
					{if(thread.isAlive())thread.stop();}
					return;
				}

				LBRes = false;
				// NbEss is counted before the attempt, so on the last round the exception ends in
				// a timeOutConnection failure, not a rethrow; with NBESS=1 a single exception
				// gives this verdict.
				if(NbEss==NbMaxEss)
				{
					getProbe().addMeasureValue( new Verdict(VerdictValue.fail,"timeOutConnection") );
					{if(thread.isAlive()) thread.stop();}
					return;
				}
			}
		}

		// Reached when a poll succeeded, the rounds ran out, or the timer stopped the loop; an
		// unreachable exception from the round cut short by the timer is rethrown only when
		// ALLOWTHROW allows.
		if(isUnreachable!=null && throwUnreachable == true)
		{
			throw isUnreachable;
		}
		else
		{
			if(thread.isAlive()) thread.stop();
			if(LBRes) getProbe().addMeasureValue( new Verdict(VerdictValue.pass,"pass"));
			else { getProbe().addMeasureValue( new Verdict(VerdictValue.fail, "fail")); }
		}

        log.info("Exiting ");
    }
}
