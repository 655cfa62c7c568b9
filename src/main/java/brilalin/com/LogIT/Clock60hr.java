/*
 * Keeps a period start and end and a message showing the accumulated total in whole hours.
 * getInstance uses start and end only when it first creates the instance. Later calls return that
 * instance unchanged and ignore both the arguments and the context. updateClock divides
 * milliseconds by 3,600,000 with truncation, so 9,000,000 gives "2".
 */
package brilalin.com.LogIT;

import android.content.Context;

public class Clock60hr {
	private long periodStart = 0;
	private long periodEnd = 0;
	private long accumulatedHours = 0; // hours worked since last 34 hour reset.
	private String Msg = "";

	private static Clock60hr _instance = null;

	public Clock60hr(long start, long end){
		periodStart = start;
		periodEnd = end;
		this.updateClock();
	}
	public static Clock60hr getInstance(Context context, long start, long end) {
		if (_instance == null)
			_instance = new Clock60hr(start, end);
		
		return _instance;
	}

	public void updateClock() {
		Msg = "\n60 hr Clock = " + Long.toString(accumulatedHours / (60*60*1000));
	}
	
	public long getaccumulatedHours() {
		return accumulatedHours;
	}
	public long getPeriodStart() {
		return periodStart;
	}

	public long getPeriodEnd() {
		return periodEnd;
	}

	public void setPeriodEnd(long end) {
		this.periodEnd = end;
	}

	public void setPeriodStart(long start) {
		this.periodStart = start;
	}
	
	public String getMsg() {
		return Msg;
	}
	public void setMsg(String msg) {
		Msg = msg;
	}

}
