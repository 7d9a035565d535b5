/*
 * Decides whether the host with MAC address MACHOST is currently blocked by the box's time-based
 * access control and records the answer as the boolean measure PCBLOCAGE. execute finds the host
 * by case-insensitive MAC match among the stored box's hosts; only hosts with restricted access
 * can be blocked. The current time comes from the box clock when readable, getTodayTimeAccess
 * picks that weekday's allowed ranges, and the current hour is compared against them. A missing
 * box, host set or host yields false.
 */
package com.orange.probe.box.measure;

import boxes.data.AllowedTimeAccess;
import boxes.data.Host;
import boxes.data.LiveBox;

import com.orange.probe.measure.BooleanMeasureValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.probe.parameter.ParameterDescription;
import com.orange.probe.util.LiveBoxUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

public class BoxGetInfosBlocage extends AbstractMeasureCapability
{
	private final Logger log = Logger.getLogger(BoxGetInfosBlocage.class.getName());

    private final String MACHOST = "MACHOST";
	

	/**
	* mesure du blocage horaire d'un poste sur la livebox
	*/
	public BoxGetInfosBlocage()
	{
		setName("BoxGetInfosBlocage"); 
		addParameterDescription(new ParameterDescription("MACHOST", "adresse mac"));
	}

	
	public void execute()
    {
        log.info("Execute " + this.getClass().getName());
		
		// recuperation de l'adresse mac 
		String macHost = getProbe().getParameter(MACHOST).toString();
		log.info("Adresse Mac=" + macHost);

		// Not blocked by default, the value kept on every path that finds no restricted host.
		boolean blocage=false;
	
		// connection à la livebox
		LiveBox livebox = LiveBoxUtil.getInstance();

		
		if(livebox!=null)
		{
			try
			{
				Set<Host> hosts = livebox.getHosts();

				// revoir pour remonter l'exception et renseigner le serviceType
				if(hosts!=null)
				{
					Iterator<Host> iteratorHost = hosts.iterator();
					Host host = null;
					// Stops at the first host whose MAC matches ignoring case; hosts with a null
					// MAC are skipped.
					while(host==null && iteratorHost.hasNext())
					{
						Host currentHost = iteratorHost.next();
						log.info ("Host:"+currentHost.getMAC());
						if(currentHost.getMAC()!=null && macHost.equalsIgnoreCase(currentHost.getMAC())) host=currentHost;
					}

					if(host!=null)
					{
						log.info("host found:" + host.getUserFriendlyName() + "," + host.isAllowedTimeAccess());
						// si l'access est restraint
						if(host.isAllowedTimeAccess() == true)
						{
							// on regarde si l'horaire actuelle est comprise dans les horaires d'acces
							Calendar time = Calendar.getInstance();

							try
							{
								// The box's own clock (yyyy-MM-dd'T'HH:mm:ss) decides the hour and
								// day. If it is missing or cannot be parsed, the probe's local time is kept.
								String localTime = livebox.updateProperty("CurrentLocalTime");
								log.info("Livebox current local time : " + localTime);

								SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
								if (localTime != null) {
									Date d = formatter.parse(localTime);
									time.setTime(d);
								}
							}
							catch(ParseException e)
							{
								log.info("EXCEPTION PARSE, DATE");
							}
							
							// Null when the host has no ranges for today, which is treated as
							// blocked all day.
							List<AllowedTimeAccess> listTimeAccess = getTodayTimeAccess(host, time);
	
							if(listTimeAccess!=null)
							{
								// on suppose que l'on est bloqué avant de verifier les plages horaires où l'enfant peut etre connecte
								blocage=true;
								// Only whole hours are compared; range bounds are reduced to hours
								// through getHours.
								long hour = time.get(Calendar.HOUR_OF_DAY);
								long tS;
								long tE;

								for(AllowedTimeAccess allowedTimeAccess:listTimeAccess)
								{
									tS = allowedTimeAccess.getStart().getHours();
									tE = allowedTimeAccess.getStop().getHours();
									log.info("timeAccess found,[" + tS + "h][" + tE + "h],time=" + hour + "h"); 

									// The scan relies on ranges ordered by start: once a range
									// starts after the current hour, no later one is examined.
									if(hour<tS) break;

									// si on est compris entre 1 periodes alors on autorise
									if(hour>=tE && tE!=0)
									{
										// A range is passed once the hour reaches its end, except
										// an end of 0, which never ends the range. With ranges
										// 8–12 and 14–0: at 15h the first is skipped and the
										// second clears blocage; at 13h the second breaks the loop
										// and blocage stays true.
										continue;
									}
	
									blocage=false;
								}
							}
							else
							{
								// aucun horaire de navigation => toute la journee => bloque
								blocage=true;
								log.info("BLOCAGE JOURNEE");
							}

						}	
						else log.info("TOUJOURS AUTORISER");
					}
					else log.info("NO HOST FOUND");
				}
				else log.info("NO HOSTS");
			}
			catch(NullPointerException e)
			{
				// Keeps whatever blocage held when the exception struck, which can be true if it
				// came from a range inside the scan.
				log.info("EXCEPTION NULL, NO HOSTS");
			}
		}

		log.info ("Blocage=" + blocage);
	    getProbe().addMeasureValue( new BooleanMeasureValue("PCBLOCAGE",blocage) );
    }
 
	/**
	 * Maps Calendar's DAY_OF_WEEK onto Host.weekDay and returns that day's allowed ranges, or null
	 * when the host has none for it; each day's getter is called twice, once for the null check
	 * and once for the value.
	 */
	private List<AllowedTimeAccess> getTodayTimeAccess(Host host, Calendar time)
	{
		List<AllowedTimeAccess> timeAccess=null;
		int dow = time.get(Calendar.DAY_OF_WEEK);

		if(Calendar.MONDAY == dow)
		{
			if(host.getAllowedTimeAccess(Host.weekDay.MONDAY) != null) timeAccess = host.getAllowedTimeAccess(Host.weekDay.MONDAY);
		}	
		else if(Calendar.TUESDAY == dow)
		{
			if(host.getAllowedTimeAccess(Host.weekDay.TUESDAY) != null) timeAccess = host.getAllowedTimeAccess(Host.weekDay.TUESDAY);
		}
		else if(Calendar.WEDNESDAY == dow)
		{
			if(host.getAllowedTimeAccess(Host.weekDay.WEDNESDAY) != null) timeAccess = host.getAllowedTimeAccess(Host.weekDay.WEDNESDAY);
		}
		else if(Calendar.THURSDAY == dow)
		{
			if(host.getAllowedTimeAccess(Host.weekDay.THURSDAY) != null) timeAccess = host.getAllowedTimeAccess(Host.weekDay.THURSDAY);
		}
		else if(Calendar.FRIDAY == dow)
		{
			if(host.getAllowedTimeAccess(Host.weekDay.FRIDAY) != null) timeAccess = host.getAllowedTimeAccess(Host.weekDay.FRIDAY);
		}
		else if(Calendar.SATURDAY == dow)
		{
			if(host.getAllowedTimeAccess(Host.weekDay.SATURDAY) != null) timeAccess = host.getAllowedTimeAccess(Host.weekDay.SATURDAY);
		}
		else if(Calendar.SUNDAY == dow)
		{
			if(host.getAllowedTimeAccess(Host.weekDay.SUNDAY) != null) timeAccess = host.getAllowedTimeAccess(Host.weekDay.SUNDAY);
		}

		return timeAccess;	
	}
}
