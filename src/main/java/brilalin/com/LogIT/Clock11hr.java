package brilalin.com.LogIT;

import android.content.Context;

public class Clock11hr {
	private long totalDrivingHours;
 	// Total of driving hours since last 10 hour reset.
	private final long TICKS11HRS = 39600000; // Ticks in 11 hours	
	private final long TICKS8HRS = 28800000; // Ticks in 8 hours	
	private final long SECONDS14HOURS = 50400; // Seconds in 14 hours		

	private static Context _context = null;

	private static Clock11hr _instance = null;
	private long remainingDriveTimeSeconds = 0; // driving hours remaining
	private long last30MinRestBreak = 0; // time of the last 30 min driving rest
	private boolean clockIsRunning = false;
	private String Msg = "";
	private long periodAdjust;

	public Clock11hr(long lastCalculationPoint){
		this.updateClock(lastCalculationPoint);
	}

	// SINGLETON pattern access method
	public static  Clock11hr getInstance(Context context, long lastCalculationPoint) {
		// lastCalculationPoint is used only when the instance is first created. Later calls must
		// call updateClock themselves.
		_context = context;
		if (_instance == null)
			_instance = new Clock11hr(lastCalculationPoint);

		return _instance;
	}

	public void updateClock(long lastCalculationPoint) {
		totalDrivingHours = Rules.checkRules(_context, this, lastCalculationPoint);
		// Ticks are milliseconds. Example: 3 h driven = 10,800,000 gives (39,600,000 - 10,800,000)
		// / 1000 = 28,800 s left.
		remainingDriveTimeSeconds = (TICKS11HRS - totalDrivingHours) / 1000;


		AppStatus TLStatus = AppStatus.getInstance();
		Long sinceBreak;
		// Since instantiation of the 14 hr clock
		Long clock14Start = TLStatus.get14HrTime();
		// With no break recorded, elapsed time runs from the 14 hr clock start plus 30 seconds.
		if (last30MinRestBreak == 0) {
			// No rest break recorded yet - count from the start of the 14 hr clock.
			sinceBreak = (System.currentTimeMillis() - clock14Start);
			sinceBreak += 30L * 1000L;
		} else
			// check if last driving break is more than 30 minutes ago
			sinceBreak = (System.currentTimeMillis() - last30MinRestBreak);
		// 8 hours or more since the last break, or since the clock start, leaves no drive time
		// until a 30 minute break.
		if (sinceBreak >= TICKS8HRS){
			Msg =  "DriveTimeStatus:" + "\n" + "30 minute break required before driving";
			remainingDriveTimeSeconds = 0;
		}

		// Adjust remaining drive time if it is interrupted by the 30 minute rest 
		// requirement.
		if (((TICKS8HRS - sinceBreak)/1000) < (remainingDriveTimeSeconds + periodAdjust / 1000)){
			Msg = "Drive Time Status:" + "\n" + "Drive Time limited by 30min rest break requirement.";
			remainingDriveTimeSeconds = (TICKS8HRS - sinceBreak) /1000;
			remainingDriveTimeSeconds += periodAdjust / 1000;
			if (remainingDriveTimeSeconds > 8 * 3600) {
				remainingDriveTimeSeconds = 8 * 3600;
			}
		}		
	}
	public long getTotalDrivingHours() {
		return totalDrivingHours;
	}

	/**
	 * Caps drive time by the on-duty seconds left. A full 14 h value first resets drive time to 8
	 * h.
	 */
	public void fixRemainingDriveTimeFor14HrClk(long onDuty14hrSeconds) {
	 	
		// are we in a zero hour situation?
        if (onDuty14hrSeconds == SECONDS14HOURS) {
            remainingDriveTimeSeconds = 8 * 3600;
            Msg = "Drive Time Status:" + "\n" + "Drive Time limited by 30min rest break requirement.";
        }
        if (remainingDriveTimeSeconds >  onDuty14hrSeconds) {
            remainingDriveTimeSeconds = onDuty14hrSeconds;
            Msg = "Drive Time Status:" + "\n" + "Drive Time limited by On duty clock";
        }		
	}

	/**
	 * Caps drive time by the seconds left on the weekly clock. The message shows whole hours by
	 * integer division.
	 */
	public void fixRemainingDriveTimeFor70HrClk(long accum70Seconds) {
		if (remainingDriveTimeSeconds > accum70Seconds) {
			remainingDriveTimeSeconds = accum70Seconds;
            Msg = "Drive Time Status:" + "\n" + "Drive time limited by weekly clock" + "\n" + (accum70Seconds / 3600) + " hours used from your weekly clock";
		}		
	}
	
	public long getLast30MinRestBreak() {
		return last30MinRestBreak;
	}

	public void setLast30MinRestBreak(long last30MinRestBreak) {
		this.last30MinRestBreak = last30MinRestBreak;
	}


	public String getMsg() {
		return Msg;
	}

	public void setMsg(String msg) {
		Msg = msg;
	}

	public long getRemainingDriveTimeSeconds() {
		// Negative remaining values are reported as zero.
		return (remainingDriveTimeSeconds  > 0 ? remainingDriveTimeSeconds : 0);
	}

	public void setRemainingDriveTimeSeconds(long remainingDriveTime) {
		this.remainingDriveTimeSeconds = remainingDriveTime;
	}

	public boolean isClockIsRunning() {
		return clockIsRunning;
	}

	public void setClockIsRunning(boolean clockIsRunning) {
		this.clockIsRunning = clockIsRunning;
	}

	public long getPeriodAdjust() {
		return periodAdjust;
	}

	public void setPeriodAdjust(long periodAdjust) {
		this.periodAdjust = periodAdjust;
	}
}
