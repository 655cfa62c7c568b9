/*
 * Tracks remaining on-duty time in whole seconds. updateClock asks Rules.checkRules, given the
 * context and this clock, for an end time in milliseconds and subtracts the current time; an end
 * 90 minutes ahead gives 5400. The getter reports negative values as 0, so an expired period reads
 * as zero. The single instance comes from getInstance, which sets the context before the first
 * construction.
 */
package brilalin.com.LogIT;

import android.content.Context;

public class Clock14hr {

	private boolean clockIsRunning = false;
	private long periodStart = 0; // beginning of break period
	private long periodEnd;
	private long remainingOnDutyTimeSeconds = 0;
	private String Msg = "";
	private static Clock14hr _instance = null;
    private static Context _context = null;
	
	// public constructor - don't use this..
	public Clock14hr() {
		this.updateClock();
	}
	public static Clock14hr getInstance(Context rContext) {
        _context = rContext;
		if (_instance == null)
			_instance = new Clock14hr();
		
		return _instance;
	}

	public void updateClock() {		
		// Integer division truncates, so 5,999 ms left counts as 5 seconds.
		remainingOnDutyTimeSeconds = (Rules.checkRules(_context, this) - System.currentTimeMillis())/1000;
	}
		
	public long getPeriodStart() {
		return periodStart;
	}
	public void setPeriodStart(long pPeriodStart) {
		periodStart = pPeriodStart;
	}
	
	
	public long getPeriodEnd() {
		return periodEnd;
	}

	public void setPeriodEnd(long pPeriodEnd) {
		periodEnd = pPeriodEnd;
	}

	public String getMsg() {
		return Msg;
	}
	public void setMsg(String msg) {
		Msg = msg;
	}
	public boolean isClockIsRunning() {
		return clockIsRunning;
	}
	public void setClockIsRunning(boolean clockIsRunning) {
		this.clockIsRunning = clockIsRunning;
	}

	public long getRemainingOnDutyTimeSeconds() {
		return (remainingOnDutyTimeSeconds > 0 ? remainingOnDutyTimeSeconds : 0);
	}

	public void setRemainingOnDutyTimeSeconds(long remainingOnDutyTimeSeconds) {
		this.remainingOnDutyTimeSeconds = remainingOnDutyTimeSeconds;
	}

}
