/*
 * Holds one weekly WiFi time window (a weekday, start and end values and an on/off flag), built
 * from day-name and number strings or from typed values. Equality and hashing use only day, start
 * and end, so entries that differ just in the flag are equal.
 */
package boxes.data;

public class WifiSchedulerActivationEntry {
	protected boolean active = true;
	protected weekDay day = null;
	protected int start = 0;
	protected int end = 0;
	
	/**
	 * Day names match case-insensitively; any other name leaves day null, and non-numeric start or
	 * end text makes Integer.valueOf throw NumberFormatException.
	 */
	public WifiSchedulerActivationEntry(String day, String start, String end, boolean active) {
		weekDay o = null;
		if ("Monday".equalsIgnoreCase(day)) 
			o = weekDay.MONDAY;
		else if ("Tuesday".equalsIgnoreCase(day)) 
			o = weekDay.TUESDAY;
		else if ("Wednesday".equalsIgnoreCase(day)) 
			o = weekDay.WEDNESDAY;
		else if ("Thursday".equalsIgnoreCase(day)) 
			o = weekDay.THURSDAY;
		else if ("Friday".equalsIgnoreCase(day)) 
			o = weekDay.FRIDAY;
		else if ("Saturday".equalsIgnoreCase(day)) 
			o = weekDay.SATURDAY;
		else if ("Sunday".equalsIgnoreCase(day)) 
			o = weekDay.SUNDAY;
		this.day=o;
		this.start=Integer.valueOf(start); 
		this.end=Integer.valueOf(end); 
		this.active=active;
	}
	
	public WifiSchedulerActivationEntry(weekDay day, int start, int end, boolean active) {
		this.day=day;
		this.start=Integer.valueOf(start); 
		this.end=Integer.valueOf(end); 
		this.active=active;
	}
	
	public weekDay getDay() {
		return day;
	}
	
	public int getStart() {
		return start;
	}
	
	public int getEnd() {
		return end;
	}
	
	public boolean isActive() {
		return active;
	}
	
	protected String dayToString(weekDay day) {
		String o = null;
			// Switches on the field, not the argument; a null day makes the switch throw
			// NullPointerException, which toString and hashCode pass on.
			switch (this.day) {
				case MONDAY:   	return("Monday");
				case TUESDAY:   return("Tuesday");
				case WEDNESDAY: return("Wednesday");
				case THURSDAY:  return("Thursday");
				case FRIDAY:    return("Friday");
				case SATURDAY:  return("Saturday");
				case SUNDAY:    return("Sunday");
			}
		return(o);
	}
	
	@Override
	public String toString() {
		String ret = "[WiFi (un)active range] ";
		ret += (active ? "ON ":"OFF");
		ret += " on "+dayToString(day);
		// Integer division by 3600 gives whole hours, so start 5400 prints as 5400(1h).
		ret += " from "+start+"("+(start/60/60)+"h) to "+end+"("+(end/60/60)+"h)";
		return ret;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof WifiSchedulerActivationEntry) {
			WifiSchedulerActivationEntry entry=(WifiSchedulerActivationEntry) o;
			return entry.day.equals(this.day) &&
				   entry.start==this.start &&
				   entry.end==this.end;
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		// Parts are joined without separators, so Monday with 1 and 23 hashes like Monday with 12
		// and 3; equals still tells them apart.
		String str = dayToString(this.day) + this.start + this.end;
		return str.hashCode();
	}
	
	public enum weekDay {MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY};
}
