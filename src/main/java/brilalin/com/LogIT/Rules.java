package brilalin.com.LogIT;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;


/**
 * Rule calculations for the 14, 10, 70 and 11 hour clocks, built on the 15 minute periods that
 * Process15Mins fills per day. Period states used here: 1 and 2 are off duty or sleeper time, 3
 * and 4 are driving or on duty time.
 */
public class Rules {

	private static final long MINS15TICKS = 15 * 60 * 1000; 
	/**
	 * Half of a 15 minute period; it decides which side of a boundary the 14 hour start rounds to.
	 */
	private static final long MINS7_5TICKS = 450000; // 7.5 minutes in ticks
	private static final long HOURS2Minutes = 120;
	private static final long HOURS8Minutes = 8 * 60;
	private static final long HOURS10Minutes = 10 * 60;
	private static final long HOURS34Minutes = 34 * 60;
	private static final long REST30MINUTES = 30;
	private static final long HOURS8TICKS = 8 * 60 * 60 * 1000;
	private static final long HOURS10TICKS = 10 * 60 * 60 * 1000;
	private static final long HOURS14TICKS = 14 * 60 * 60 * 1000;
	private static final long HOURS32TICKS = 32 * 60 * 60 * 1000;
	private static final long HOURS34TICKS = 34 * 60 * 60 * 1000;
	private static final long HOURS168TICKS = 604740000L;
	private static final long TICKS_IN_A_DAY = 24 * 60 * 60 * 1000;
	private static final long DAYS9TICKS = 9 * TICKS_IN_A_DAY;	
	
	/**
	 * Set by the 14 hour check and read by the 11 hour check as its period adjust, so the 14 hour
	 * check must run first.
	 */
	private static long alignWithPeriodBoundary = 0;
	
	/**
	 * Shared with findConsecutiveHourSegments; each checkRules that calls it must set this first.
	 */
	private static Context _context = null;

	/**
	 * Returns the end of the 14 hour window. With no period start yet it returns now plus 14
	 * hours.
	 */
	public static long checkRules(Context context, Clock14hr clk) {
		Log.v("Rules", "checkRules 14HrClk: Start");
		Long profileTime = System.currentTimeMillis();
		_context = context;
		List<calculationPoint> cp = new ArrayList<calculationPoint>();
		retStruct retVals = new retStruct();
		long val[] = new long[3];	
		AppStatus TLStatus = AppStatus.getInstance();
		
		//  No period start yet: the clock runs a full 14 hours from now
		if (clk.getPeriodStart() == 0) {
			return System.currentTimeMillis() + HOURS14TICKS;
		}
		else
		{
			// Align the period start time with the nearest bounding 15 min
			// period. If the 14 hr time is more than half a period before the
			// current period start, use the previous boundary, otherwise use
			// the current period start

			long now = System.currentTimeMillis();
			Long periodStart = DateProcessor.calculateLongFromPeriod(DateProcessor.calculateDayFromLong(now), DateProcessor.calculatePeriodFromLong(now));
			// Example: the current boundary is 10:00 and the 14 hour time is 9:50. The gap is 10
			// minutes, more than 7.5, so the start moves back to 9:45. With a 9:55 time it stays
			// at 10:00. Gaps of 15 minutes or more keep the raw time.
			if (periodStart > TLStatus.get14HrTime() 
					&& (periodStart - TLStatus.get14HrTime()) < MINS15TICKS)
			{
				if ((periodStart - TLStatus.get14HrTime()) > MINS7_5TICKS) {
					clk.setPeriodStart(periodStart - MINS15TICKS);
				}
				else
				{
					clk.setPeriodStart(periodStart);
				}
				alignWithPeriodBoundary = clk.getPeriodStart() - TLStatus.get14HrTime();
			}
			else
			{
				clk.setPeriodStart(TLStatus.get14HrTime());
				alignWithPeriodBoundary = 0;
			}
			// This looks back 32 hours, so resets older than that are not seen.
			findConsecutiveHourSegments(cp, HOURS32TICKS, retVals);
			

			if (retVals.driverRecordsStart > 0)
			{				
				//  don't reset to the start of the records if there is a more recent
				//  reset to continue the clock.......
				if (retVals.driverRecordsStart < clk.getPeriodStart()) {
					clk.setPeriodStart(retVals.driverRecordsStart);
					alignWithPeriodBoundary = 0;
				}
			}
			clk.setPeriodEnd(clk.getPeriodStart() + HOURS14TICKS);
			if (cp.size() == 0) {
				return clk.getPeriodEnd();
			}

			clk.setMsg("On Duty Clock Status:");
			// Each reset may only move the start later. A 10 hour break is checked first, then the
			// 8 plus 2 split, which searches after whatever start results.
			val[0] = rule10hrOffDuty(cp, retVals.driverRecordsStart);
			if (val[0] > clk.getPeriodStart())
			{
				clk.setPeriodStart(val[0]);  //  reset the clock
				clk.setPeriodEnd(clk.getPeriodStart() + HOURS14TICKS);
			}
			val[1] = rule8Plus2SBReset(cp, clk.getPeriodStart());
			if (val[1] > clk.getPeriodStart())  //  Is the reset later than the current start??
			{
				clk.setPeriodStart(val[1]);  //  reset the clock
				clk.setPeriodEnd(clk.getPeriodStart() + HOURS14TICKS);
				// inform the user
				clk.setMsg(clk.getMsg() + "\nSleeper Reset at " + TruckLogActivity.convertTicksToString(val[1], true));
			}
			else
			{
				clk.setMsg(clk.getMsg() + "\nNo Sleeper Reset"); 
			}
			// Sleeper time of 8 to 10 hours after the start extends the end rather than the start.
			// The message shows whole hours, e.g. 540 minutes gives "9".
			val[2] = rule8hrSBAdjust(cp, clk.getPeriodStart());
			if (val[2] > 0) {
				clk.setMsg(clk.getMsg() + "\n8 hr adjust at " + Long.toString(val[2]/(60*60*1000)));
				clk.setPeriodEnd(clk.getPeriodEnd() + val[2]);
			}
			else {
				clk.setMsg(clk.getMsg() + "\nNo 8 Hr Sleeper Adjust"); 
			}

			profileTime = System.currentTimeMillis() - profileTime;
			Log.v("Rules", "checkRules 14HrClk: End Time = "+profileTime.toString());
			return clk.getPeriodEnd();
		}
	}

	/**
	 * Returns how long the driver has been continuously off duty or in the sleeper. It walks back
	 * from the last processed period, up to 9 days. Setting dayIndx to 9 ends the outer loop at
	 * the first period in another state.
	 */
	public static long checkRules(Context context, Clock10hr clk) {
		Log.v("Rules", "checkRules 10HrClk: Start");
		Long profileTime = System.currentTimeMillis();
		// This uses the context stored by an earlier call, not the one passed in.
		Process15Mins startingWindow = new Process15Mins(_context);
		
		long timeAdjust = 0;
		long accumulator = 0;
		for (int dayIndx = 0; dayIndx <= 8; dayIndx++) {
			startingWindow.fillArray(dayIndx, false);
			if (dayIndx == 0) {
				try {
					if (startingWindow.processedDay.periods.get(startingWindow.processedDay.lastPeriodProcessed).state == TruckLogActivity.OFFDUTY 
							|| startingWindow.processedDay.periods.get(startingWindow.processedDay.lastPeriodProcessed).state == TruckLogActivity.SLEEPER) {
						timeAdjust = DateProcessor.calculateLongFromPeriod(0, startingWindow.processedDay.lastPeriodProcessed);
						// Adds the time from the end of the last processed period to now, so a
						// rest still running counts up to the minute.
						timeAdjust = System.currentTimeMillis() - timeAdjust - MINS15TICKS;
					}					
				} catch (Exception e) {
					timeAdjust = 0;
		    		TruckLogActivity.saveExceptionRecord("Rules line 210:  " + e.toString());
				}
			}
			int startIndex;
			if (dayIndx == 0) {
				startIndex = startingWindow.processedDay.lastPeriodProcessed;
			}
			else {
				// 96 periods of 15 minutes make a day, so later days are walked from their last
				// period.
				startIndex = 95;
			}
			for (int indx = startIndex; indx >= 0; indx--) {
				if (startingWindow.processedDay.periods.get(indx).state != TruckLogActivity.OFFDUTY && 
					startingWindow.processedDay.periods.get(indx).state != TruckLogActivity.SLEEPER) {
					dayIndx = 9;
					break;
				}
				accumulator += MINS15TICKS;
			}
		}
		profileTime = System.currentTimeMillis() - profileTime;
		Log.v("Rules", "checkRules 10HrClk: End Time = "+profileTime.toString());
		return accumulator + timeAdjust;
	} //  public long checkRules(Clock10hr clk)

	
	/**
	 * Returns the on duty and driving time since the last valid 34 hour restart, limited to
	 * rollOffDay days back. The time on the oldest day goes into the clock's roll off hours.
	 */
	public static long checkRules(Context context, Clock70hr clk) {
		Log.v("Rules", "checkRules 70HrClk: Start");
		Long profileTime = System.currentTimeMillis();
		clk.setMsg("");
		getLast34hrReset(clk);

		Process15Mins startingWindow = new Process15Mins(context);
		long accumulator8 = 0;
		long rollOff = 0;

		long dayTicks = TruckLogActivity.rollOffDay * TICKS_IN_A_DAY;
		// The count never starts earlier than rollOffDay days ago, even when no restart is found.
		if (clk.getPeriodEnd() < System.currentTimeMillis() - dayTicks) {
			clk.setPeriodEnd(System.currentTimeMillis() - dayTicks);
		}
		int day = DateProcessor.calculateDayFromLong(clk.getPeriodEnd());
		int period = 0;
		for (int dayIndx = day; dayIndx >= 0; dayIndx--)
		{
			if (dayIndx == 0) {
				// Only the oldest day starts from period 0, so every day is counted in full.
				period = 0;
			}
			Log.v("Rules", "fillArray 3");
			startingWindow.fillArray(dayIndx, false);
			for (int indx = period; indx < 96; indx++)
			{
				if (startingWindow.processedDay.periods.get(indx).state == TruckLogActivity.DRIVING || 
					startingWindow.processedDay.periods.get(indx).state == TruckLogActivity.ONDUTY) 
				{
					accumulator8 += MINS15TICKS;
					if (dayIndx == TruckLogActivity.rollOffDay) {
						rollOff += MINS15TICKS;
					}
				}
			}
		}

		clk.setRollOffHours(rollOff);
		
		profileTime = System.currentTimeMillis() - profileTime;
		Log.v("Rules", "checkRules 70HrClk: End Time = "+profileTime.toString());
		// Ten hours a day, e.g. a rollOffDay of 7 gives the 70 hour limit. Tomorrow's figure adds
		// back the roll off day's hours.
		long weeklyHrs = TruckLogActivity.rollOffDay * 10; 
		StringBuilder msg = new StringBuilder(clk.getMsg());
		msg.append("\nWeekly clock - hours used = " + Long.toString(accumulator8 / (60 * 60 * 1000)));
		if (accumulator8 > weeklyHrs * 60 * 60 * 1000) {
			msg.append("\nWeekly Clock Expired - " + Long.toString(accumulator8 / (60 * 60 * 1000)) + " hours used");			
		}
		msg.append("\nOnDuty hours available tomorrow = " + Long.toString((weeklyHrs - ((accumulator8 - clk.getRollOffHours()) / (60 * 60 * 1000)))));
		clk.setMsg(msg.toString());
		return accumulator8;
	}

	/**
	 * Returns the driving time (state 3 only) from 8 hours before startTime onward. The message
	 * gives the next rest, 8 hours after the latest off duty break of at least 30 minutes found in
	 * the last 10 hours.
	 */
	public static long checkRules(Context context, Clock11hr clk, long startTime) {
		Log.v("Rules", "checkRules 11HrClk: Start");
		Long profileTime = System.currentTimeMillis();
		_context = context;
		long end = startTime;
		List<calculationPoint> cp = new ArrayList<calculationPoint>();
		retStruct retVals = new retStruct();

		int day;
		int period;
		
		findConsecutiveHourSegments(cp, HOURS10TICKS, retVals);
		clk.setPeriodAdjust(alignWithPeriodBoundary);
		if (cp.size() != 0) {
			// Locate the most recent off duty break of at least 30 minutes
			// and use it to schedule the next rest period
			for ( int xx = cp.size() - 1; xx >= 0; xx--) {
				calculationPoint p = cp.get(xx);
				// length is in minutes.
				if (p.state == TruckLogActivity.OFFDUTY && p.length >= REST30MINUTES) {
					clk.setLast30MinRestBreak(p.getEndTime());
					clk.setMsg("\nNext rest period: " + TruckLogActivity.convertTicksToString(p.getEndTime() + HOURS8TICKS, true));
					break;
				}
			}
		}
		else {
			clk.setMsg("\nNo records found. New Driver?");
		}
		
		startTime = end - HOURS8TICKS;
		day = DateProcessor.calculateDayFromLong(startTime);
		period = DateProcessor.calculatePeriodFromLong(startTime);
		Process15Mins startingWindow = new Process15Mins(_context);
		long accumulator = 0;

		for (int dayIndx = day; dayIndx >= 0; dayIndx--)
		{
			// The first day is counted from the start time's period and older days from period 0.
			if (dayIndx < day) {
				period = 0;
			}
			Log.v("Rules", "fillArray 4");
			startingWindow.fillArray(dayIndx, false);
			for (int indx = period; indx < 96; indx++)
			{
				if (startingWindow.processedDay.periods.get(indx).state == TruckLogActivity.DRIVING)
				{
					accumulator += MINS15TICKS;
				}
			}
		}

		profileTime = System.currentTimeMillis() - profileTime;
		Log.v("Rules", "checkRules 11HrClk: End Time = "+profileTime.toString());
		return accumulator;
	} //  public long checkRules(Clock11hr clk)	
	
	
private static long rule10hrOffDuty(List<calculationPoint> cp, long startPoint) {
		//  Finds the most recent Off Duty/Sleep Berth period of at least 10 hours
		//  after startPoint. If found, return the End time of that
		//  period. Otherwise return zero.
		Log.v("Rules", "rule10HrOffDuty: Start");
		Long profileTime = System.currentTimeMillis();
		long retVal = 0;
		calculationPoint p;
		// The list is in time order, so walking back finds the latest break first and stops at
		// startPoint.
		for (int indx = cp.size() - 1; indx >= 0; indx--) {
			p = cp.get(indx);
			if (p.startTime <= startPoint) {
				Log.v("Rules", "rule10HrOffDuty: End1");
				return retVal;  // retVal = 0
			}
			if (p.state == TruckLogActivity.OFFDUTY || p.state == TruckLogActivity.SLEEPER) {
				if (p.length >= HOURS10Minutes) {
					profileTime = System.currentTimeMillis() - profileTime;
					Log.v("Rules", "rule10HrOffDuty: End2 Time = "+profileTime.toString());
					retVal = p.endTime;
					return retVal;
				}
			}
		}
		profileTime = System.currentTimeMillis() - profileTime;
		Log.v("Rules", "rule10HrOffDuty: End3 Time = "+profileTime.toString());
		return retVal;  // retVal = 0
	}

private static long rule8Plus2SBReset(List<calculationPoint> cp, long startPoint) {
		// Finds, after startPoint, the most recent Off Duty/Sleep Berth period

		// >= 120 minutes and <480 minutes

		// AND the most recent Sleep Berth period

		// >= 480 minutes and < 600 min

		// If both are found, return the End time of the earlier of the two.
		//  Otherwise return zero.

		Log.v("Rules", "rule8+2SBReset: Start");
		Long profileTime = System.currentTimeMillis();
		long retVal = 0;
		int hour2Break = -1;
		int hour8Break = -1;
		calculationPoint p;

		for (int indx = cp.size() - 1; indx >= 0; indx--) {
			p = cp.get(indx);
			// Breaks are searched only after startPoint; the first hit from the end is the latest
			// break of each kind.
			if (p.startTime <= startPoint) {
				break;
			}
			if (p.state == TruckLogActivity.OFFDUTY || p.state == TruckLogActivity.SLEEPER) {
				if (p.length >= HOURS2Minutes && p.length < HOURS8Minutes) {
					if (hour2Break == -1) {
						hour2Break = indx;
					}
				}
			}
			if (p.state == TruckLogActivity.SLEEPER) {
				if (p.length >= HOURS8Minutes && p.length < HOURS10Minutes) {
					if (hour8Break == -1) {
						hour8Break = indx;
					}
				}
			}
		}

		if (hour8Break < 0 || hour2Break < 0 ) {
			profileTime = System.currentTimeMillis() - profileTime;
			Log.v("Rules", "rule8+2SBReset: End2 Time = "+profileTime.toString());
			return retVal;
		}
		
		// Indexes follow time order, so the smaller index is the earlier break, and that break's
		// end becomes the reset.
		if (hour8Break < hour2Break) {
			return cp.get(hour8Break).getEndTime();
		}
		
		profileTime = System.currentTimeMillis() - profileTime;
		Log.v("Rules", "rule8+2SBReset: End1 Time = "+profileTime.toString());
		return cp.get(hour2Break).getEndTime();
	}

	/**
	 * Sets the clock's period end to the end of the last accepted 34 hour restart in the past 9
	 * days, or leaves it 0 if none. The clock's message explains the result.
	 */
	private static void getLast34hrReset(Clock70hr clk) {
		Log.v("Rules", "GetLast34hrReset Start");
		
		clk.setPeriodEnd(0);

		Long profileTime = System.currentTimeMillis();

		List<calculationPoint> cp = new ArrayList<calculationPoint>();

		findConsecutiveHourSegments(cp, DAYS9TICKS, new retStruct());
		
		calculationPoint p;
		calculationPoint pOld = new calculationPoint();
		calculationPoint pNew = new calculationPoint();
		for (int indx = 0; indx < cp.size(); indx++) {
			p = cp.get(indx);
			// length is in minutes, so 34 hours is 2040. pOld keeps the first qualifying restart
			// and pNew the last.
			if (p.length >= HOURS34Minutes && pOld.length == 0 && p.state == TruckLogActivity.OFFDUTY) {
				if (checkFor2Periods1amTo5am(p)) {
					pOld.length = p.length;
					pOld.endTime = p.endTime;
					pOld.startTime = p.startTime;
					pOld.end = p.end;
				}
			}
			if (p.length >= HOURS34Minutes && p.state == TruckLogActivity.OFFDUTY) {
				if (checkFor2Periods1amTo5am(p)) {
					pNew.length = p.length;
					pNew.endTime = p.endTime;
					pNew.startTime = p.startTime;
					pNew.end = p.end;
				}
				else {
					clk.setMsg("\nRestart failed the two 1am-5am period test");
				}
			}
		}
		if (pOld.endTime == 0 && pNew.endTime == 0) {
			profileTime = System.currentTimeMillis() - profileTime;
			Log.v("Rules", "GetLast34hrReset End Time = "+profileTime.toString());
			return;
		}
		// When there is only one restart, pOld is cleared so it is not measured against itself.
		if (pOld.endTime == pNew.endTime) {
			pOld.length = 0;
			pOld.startTime = 0;
			pOld.setEndTime(0);
		}
		if (pOld.length == 0) {
			clk.setMsg("\nNo previous restart period found");
			if (pNew.length >= HOURS34Minutes) {
				clk.setMsg("\nNo previous restart period found \nAccepting restart at " + pNew.getEnd());
				clk.setPeriodEnd(pNew.getEndTime());
			}
		}
		// Two restarts closer than the HOURS168TICKS gap fall back to the older restart.
		if (pNew.length >= HOURS34Minutes 
				&& (pNew.startTime - pOld.startTime) < HOURS168TICKS) {
			clk.setPeriodEnd(pOld.getEndTime());
			clk.setMsg("\nFailed to satisfy the 168 hr Restart rule");
		}
		else {
			clk.setMsg("\nRestart at " + pNew.getEnd());
			clk.setPeriodEnd(pNew.getEndTime());
		}
		
		profileTime = System.currentTimeMillis() - profileTime;
		Log.v("Rules", "GetLast34hrReset End Time = "+profileTime.toString());
	}	

	private static long rule8hrSBAdjust(List<calculationPoint> cp, long startPoint){
		//  Calculate the Sleeper Berth time after the startPoint (reset time)
		//  that should be omitted from the accumulation of driving time.
		Log.v("Rules", "rule8HrSBAdjust: Start");
		Long profileTime = System.currentTimeMillis();

		calculationPoint p;
		long retVal = 0;
		long exclude8hr = 0;
		
		for (int indx = cp.size() - 1; indx >= 0; indx--) {
			p = cp.get(indx);
			
			// Exit the loop when we reach before the start point
			
			if (p.endTime <= startPoint) {
				return retVal + exclude8hr;
			}
			
			// accumulate 8 to 10 hour sleep berth breaks
			
			if (p.state == TruckLogActivity.SLEEPER) {				
				if (p.length >= HOURS8Minutes && p.length < HOURS10Minutes) { 
					// Minutes to milliseconds, e.g. 480 minutes gives 28,800,000.
					exclude8hr += (p.length * 60 * 1000);
				}
			}
		}
		
		profileTime = System.currentTimeMillis() - profileTime;
		Log.v("Rules", "rule8HrSBAdjust: End Time = "+profileTime.toString());
		return retVal + exclude8hr;
	}
	
	/**
	 * Walks forward from startPoint milliseconds before now, adding a run to cp only when the
	 * state changes. Runs are in time order with length in minutes. driverRecordsStart is set only
	 * once, by the first state 3 or 4 run.
	 */
	private static retStruct findConsecutiveHourSegments(List<calculationPoint> cp, long startPoint, retStruct retVal) 
	{
		// Collects the runs of consecutive periods with the same state, starting
		// startPoint ticks before now, into cp (state 0 runs are left out).
		// Records the start of the first driving/on duty run in retVal.

		Log.v("Rules", "findConsecutiveHourSegments: Start");
		Long profileTime = System.currentTimeMillis();
 
		
		long now = System.currentTimeMillis();
		long beginning = now - startPoint;
		int day =  DateProcessor.calculateDayFromLong(beginning);
		int period = 0;
		
		Process15Mins startingWindow = new Process15Mins(_context);		
		// Indexed by state, so states are taken to be 0 to 4.
		long [] accumulators = new long [5];
		int prevState = 0;

		for (int dayIndx = day; dayIndx >= 0; dayIndx--)
		{
			if (dayIndx == 0) {
				// The first day is read from period 0, so the runs may begin before startPoint.
				period = 0;
			}
			Log.v("Rules", "fillArray 5");
			startingWindow.fillArray(dayIndx, false);

			for (int indx = period; indx < 96; indx++)
			{
				//  Same state: extend the current run
				if (prevState == startingWindow.processedDay.periods.get(indx).state) {
					accumulators[startingWindow.processedDay.periods.get(indx).state] += MINS15TICKS;
				}
				else { //  A change in state has occurred 
					if (accumulators[prevState] >= MINS15TICKS) {
						calculationPoint p = new calculationPoint();
						p.state = prevState;
						// The run ends where the new state starts, at this day and period.
						p.endTime = DateProcessor.calculateLongFromPeriod(dayIndx, indx);
						p.startTime = p.endTime - accumulators[prevState];
						p.length = (p.endTime - p.startTime) / 60000;
						p.start = TruckLogActivity.convertTicksToString(p.startTime, true);
						p.end = TruckLogActivity.convertTicksToString(p.endTime, true);
						if (p.state != 0) {
							cp.add(p);
						}
						if ((p.state == TruckLogActivity.ONDUTY || p.state == TruckLogActivity.DRIVING) 
								&& retVal.driverRecordsStart == 0) {
							retVal.driverRecordsStart = p.startTime;
						}
					}
					//  reset the accumulators for the new period
					accumulators[prevState] = 0;
					prevState = startingWindow.processedDay.periods.get(indx).state;
					accumulators[prevState] += MINS15TICKS;
				}
			}
		}
		
		profileTime = System.currentTimeMillis() - profileTime;
		Log.v("Rules", "findConsecutiveHourSegments: End Time = "+profileTime.toString());
		
		return retVal;
	}

	/**
	 * True only if the break is at least 34 hours and covers two full 1am to 5am windows. Example:
	 * ending Tuesday 6:00, the latest window ends Tuesday 5:00, so the break must start by Monday
	 * 1:00; ending Tuesday 3:00, the latest window ends Monday 5:00, so it must start by Sunday 1:00.
	 */
	public static boolean checkFor2Periods1amTo5am(calculationPoint p) {
		
		// Makes sure there are at LEAST two full periods of time between
		// the hours of 1am and 5am
		Log.v("Rules", "CheckForTwoPeriods Start");
		Long profileTime = System.currentTimeMillis();

		boolean result = false;
		if (p.endTime - p.startTime < HOURS34TICKS) {
			return false;
		}
		GregorianCalendar startDay = new GregorianCalendar();
		startDay.setTimeInMillis(p.endTime);
		startDay.set(Calendar.HOUR_OF_DAY, 5);
		startDay.set(Calendar.MINUTE, 0);
		// When the break ends before 5am, the latest full window ended the day before.
		if (startDay.getTimeInMillis() > p.endTime) startDay.add(Calendar.DAY_OF_YEAR, -1);
		startDay.add(Calendar.DAY_OF_YEAR, -1);  // 1am one day before the latest full window
		startDay.set(Calendar.HOUR_OF_DAY, 1);
		if (startDay.getTimeInMillis() >= p.startTime){
			result = true;
		}
		else {
			result = false;
		}

		profileTime = System.currentTimeMillis() - profileTime;
		Log.v("Rules", "CheckForTwoPeriods End Time = "+profileTime.toString());
		return result;
	}
}
