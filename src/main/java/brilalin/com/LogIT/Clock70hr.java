/*
 * Holds the weekly accumulated total and the period bounds, both as tick values and as display
 * strings. updateClock takes the total from Rules.checkRules, given the context and this clock. It
 * then formats periodStart and periodEnd with TruckLogActivity.convertTicksToString. getInstance
 * stores the context on every call but applies start and end only when it first creates the
 * instance.
 */
package brilalin.com.LogIT;

import android.content.Context;

public class Clock70hr {
	private long periodStart = 0;
	private long periodEnd = 0;
	private long rollOffHours = 0;
	private long accumulatedHours = 0; // hours worked since last 34 hour reset.
	private String Msg = "";

	private static Context _context = null;

	private static Clock70hr _instance = null;
	private String Start;

	private String End;

	public Clock70hr(long start, long end){
		periodStart = start;
		periodEnd = end;
		this.updateClock();
	}
	public static Clock70hr getInstance(Context context, long start, long end) {
		_context = context;
		if (_instance == null)
			_instance = new Clock70hr(start, end);

		return _instance;
	}

	public void updateClock() {

		// setPeriodStart and setPeriodEnd do not refresh Start and End; those strings change only
		// here or through their own setters, so run updateClock after changing the bounds.
		accumulatedHours = Rules.checkRules(_context, this);

		End = TruckLogActivity.convertTicksToString(periodEnd, false);
		Start = TruckLogActivity.convertTicksToString(periodStart, false);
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

	public String getStart() {
		return Start;
	}
	public void setStart(String start) {
		Start = start;
	}

	public String getEnd() {
		return End;
	}
	public void setEnd(String end) {
		End = end;
	}

	public long getRollOffHours() {
		return rollOffHours;
	}
	public void setRollOffHours(long rollOffHours) {
		this.rollOffHours = rollOffHours;
	}

}
