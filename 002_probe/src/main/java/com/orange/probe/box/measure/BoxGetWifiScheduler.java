/*
 * Decides whether the WiFi scheduler is blocking WiFi at the current hour and reports this as the
 * boolean WIFIBLOCAGE. When "wifiSchedulerState" is "OK", the box's local time, or the probe clock
 * if that is unavailable, chooses the day. getTodaySchedulerEntry then keeps that weekday's
 * entries, and the hour is compared with each entry's start and end. Any other scheduler state, no
 * entries for the day, or no box leave the result false.
 */
package com.orange.probe.box.measure;

import boxes.data.LiveBox;
import boxes.data.WifiSchedulerActivationEntry;

import com.orange.probe.measure.BooleanMeasureValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.probe.util.LiveBoxUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Cette mesure retourne l'etat de l'ordonnanceur Wifi
 * 
 *
 */
public class BoxGetWifiScheduler extends AbstractMeasureCapability {

	private final Logger log = Logger.getLogger(BoxGetFTI.class.getName());
	
	public BoxGetWifiScheduler() {
		super();
		
		setName("BoxGetWifiScheduler");
		setDescription("Cette mesure retourne l'etat du blocage Wifi");
	}
	
	public void execute() {
		
		log.info("Execute "+this.getClass().getName());
		boolean blocage = false;

		final LiveBox livebox = LiveBoxUtil.getInstance();
		if (livebox!=null) {
			try {
				final String schedulerstate = livebox.getProperty("wifiSchedulerState");
				if ("OK".equalsIgnoreCase(schedulerstate)){
					// Starts as the probe's own clock and time zone and is replaced only when the
					// box time is present and parses.
					final Calendar time = Calendar.getInstance();
					try {
						final String localTime = livebox.updateProperty("CurrentLocalTime");
						log.info("Livebox current local time : " + localTime);
						
						// Expects a zoneless "yyyy-MM-dd'T'HH:mm:ss" value. When it is null or does
						// not parse, the probe clock is kept.
						final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
						if (localTime != null) {
							Date date = formatter.parse(localTime);
							time.setTime(date);
						}
					}
					catch (ParseException e) {
						log.info("EXCEPTION PARSE, DATE");
					}
					final String schedulerdefaultstate = livebox.getProperty("wifiSchedulerDefaultState");
					log.info("schedulerdefaultstate="+schedulerdefaultstate);
					final List<WifiSchedulerActivationEntry> entry = getTodaySchedulerEntry(livebox.getWiFiScheduleEntries(),time);
					if (entry.size()>0){
						// Whole hours only: minutes are dropped, so 10:59 counts as hour 10.
						final long hour = time.get(Calendar.HOUR_OF_DAY);					
						for(final WifiSchedulerActivationEntry wifiEntry : entry){
							// Start and end are seconds from midnight, truncated to hours by
							// integer division; for example, 30600 (08:30) gives 8.
							final long startHour = wifiEntry.getStart()/60/60;
							final long endHour = wifiEntry.getEnd()/60/60;
							
							log.info("timeAccess found,["+startHour+"h]["+endHour+"h],time="+hour+"h");
							// An hour before the start stops the scan, so later entries are not
							// checked and blocage keeps its value so far. An hour at or past a
							// non-zero end skips to the next entry, and an end of 0 counts as no
							// end. Otherwise blocage is set; for example, start 28800, end 64800
							// and hour 10 gives true.
							if (hour<startHour){ //allow
							    break;
							} else if (hour>=endHour && endHour!=0){
								continue;
							}
							blocage = true;
						}					
					}else{
						log.info("No WiFi entries!");
					}				
				}else{
					log.info("Scheduler NOK");
				}		
			}
			catch (NullPointerException e) {
				// A NullPointerException anywhere in the lookup is only logged, and the value
				// reached so far is reported.
				log.info("EXCEPTION NULL, NO HOSTS");
			}
		}
		
		log.info("Blocage="+blocage);
		getProbe().addMeasureValue(new BooleanMeasureValue("WIFIBLOCAGE",blocage));
	}
	
	/**
	 * Keeps the entries whose weekday matches Calendar.DAY_OF_WEEK of time, where Calendar numbers
	 * Sunday 1 through Saturday 7. A null set gives an empty list, and the order follows the set's
	 * iteration order.
	 */
	private List<WifiSchedulerActivationEntry>  getTodaySchedulerEntry(Set<WifiSchedulerActivationEntry> wifiEntries, Calendar time){
		List<WifiSchedulerActivationEntry> result = new ArrayList<WifiSchedulerActivationEntry>();
		if (wifiEntries!=null){
			final int dow = time.get(Calendar.DAY_OF_WEEK);
			for(final WifiSchedulerActivationEntry entry : wifiEntries){
				log.info("Entry:"+entry.toString());
				final WifiSchedulerActivationEntry.weekDay entryDay = entry.getDay();
				if((2 == dow && entryDay==WifiSchedulerActivationEntry.weekDay.MONDAY) 
					|| (3 == dow && entryDay==WifiSchedulerActivationEntry.weekDay.TUESDAY) 
					|| (4 == dow && entryDay==WifiSchedulerActivationEntry.weekDay.WEDNESDAY) 
					|| (5 == dow && entryDay==WifiSchedulerActivationEntry.weekDay.THURSDAY) 
					|| (6 == dow && entryDay==WifiSchedulerActivationEntry.weekDay.FRIDAY) 
					|| (7 == dow && entryDay==WifiSchedulerActivationEntry.weekDay.SATURDAY) 
					|| (1 == dow && entryDay==WifiSchedulerActivationEntry.weekDay.SUNDAY)){
					result.add(entry);
				}				
			}
			return result;
		}else{
			return result;
		}
		
	}
}
