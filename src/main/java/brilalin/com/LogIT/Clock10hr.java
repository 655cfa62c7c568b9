/*
 * Holds the off-duty total that Rules.checkRules computes for this clock, plus a message, period
 * start and zero flag that are kept through setters and getters. One shared instance comes from
 * getInstance, which stores the context before the constructor's first updateClock uses it.
 */
package brilalin.com.LogIT;

import android.content.Context;

public class Clock10hr {
	private long consecutiveOffDutyHours;
	// off duty hours since last 10 hour reset.
	private long startOfCurrentState; // beginning of break period

	private String Msg = "";
	private boolean isClockZero = false;
    private static Context _context = null;

	private static Clock10hr _instance = null;

	public Clock10hr() {
		this.updateClock();
	}

	// SINGLETON pattern access method
	public static Clock10hr getInstance(Context context) {
        // Each call replaces the stored context, so later updateClock calls use the context passed
        // most recently.
        _context = context;
		if (_instance == null)
			_instance = new Clock10hr();

		return _instance;
	}

	public void updateClock() {
		consecutiveOffDutyHours = Rules.checkRules(_context, this);
	}

	public long getconsecutiveOffDutyHours() {
		return consecutiveOffDutyHours;
	}

	public String getMsg() {
		return Msg;
	}

	public void setMsg(String msg) {
		Msg = msg;
	}

	public long getStartOfCurrentState() {
		return startOfCurrentState;
	}

	public void setStartOfCurrentState(long startOfCurrentState) {
		this.startOfCurrentState = startOfCurrentState;
	}

	public boolean isClockZero() {
		return isClockZero;
	}

	public void setClockZero(boolean isClockZero) {
		this.isClockZero = isClockZero;
	}

}
