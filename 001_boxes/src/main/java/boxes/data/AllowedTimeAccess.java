package boxes.data;

import java.sql.Time;

/**
 * A time band of a day during which a host may reach the Internet.
 */
public class AllowedTimeAccess {

	protected Time start;
	protected Time stop;

	public AllowedTimeAccess(Time start, Time stop) {
		this.start = start;
		this.stop = stop;
	}

	public Time getStart() {
		return start;
	}

	public Time getStop() {
		return stop;
	}

	@Override
	public String toString() {
		return start + "-" + stop;
	}
}
