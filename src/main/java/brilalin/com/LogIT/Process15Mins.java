package brilalin.com.LogIT;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Builds a day of 96 quarter-hour periods, each holding one duty state, from the DriverLog records
 * of the current driver. Finished days are cached in dayMap and in the "ProcessedDayStore6"
 * preferences.
 */
public class Process15Mins {
	private final long TICKS_IN_A_DAY = 86400000L;
	private final long TICKS1MIN = 60000L;
	private final long TICKS15MIN = TICKS1MIN * 15;
	private int x = 0;
	long end = 0;
	long start = 0;
	long tripRec = 0;
	private static long timeOfLast15MinFillArray = 0;
	/**
	 * The cache is static, so it is shared by all instances. Its keys have the form
	 * "driver:M-D-YYYY".
	 */
	protected static final HashMap<String, ProcessedDay> dayMap = new HashMap<String, ProcessedDay>();

	SharedPreferences processedDayStore;
	protected SharedPreferences.Editor editor;
	ProcessedDay processedDay;

	int prevState = 0;
	int lastX = 0;
	boolean remarkSaved = false;
	boolean remarkProcessed = false;
	public long startTickOfDriverRecords = 0;
	public long firstOnDutyRecordTick = 0;
	private Uri DRIVER_URI;
	private ContentResolver DriverInstance;
	protected StringBuilder remarkString = new StringBuilder();
	protected boolean remarkAdded = false;
	protected String AddressString = "";
	String driver;
	AppStatus TLStatus;

	// Do what is required to just keep things up to date in order to avoid calculating this stuff every time
	public Process15Mins(Context context) {
		TLStatus = AppStatus.getInstance();
		String[] SelArgs;
		SelArgs = new String[] { TLStatus.getDriverName() };
		Cursor cursor = null;
		String myDriverUri = "content://brilalin.com.LogIT/DriverLog";

		try {

			try {
				DRIVER_URI = Uri.parse(myDriverUri);

				DriverInstance = context.getContentResolver();
				cursor = DriverInstance.query(DRIVER_URI, null, "Driver=?", SelArgs, null);
				// startTickOfDriverRecords is the entry time of the first row.
				// firstOnDutyRecordTick is the first row whose state is 3 or 4, and stays 0 if
				// there is none.
				if (cursor.moveToFirst()) {
					startTickOfDriverRecords = cursor.getLong(TruckLogActivity.STATEENTRY);
					while (!cursor.isAfterLast()) {
						if (cursor.getInt(TruckLogActivity.STATE) == TruckLogActivity.ONDUTY
								|| cursor.getInt(TruckLogActivity.STATE) == TruckLogActivity.DRIVING) {
							firstOnDutyRecordTick = cursor.getLong(TruckLogActivity.STATEENTRY);
							break;
						}
						cursor.moveToNext();
					}
				} else {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}

				}
			} catch (Exception e) {
				TruckLogActivity.saveExceptionRecord(e.toString() + " Process15 line 90");
			}

			try {
				processedDayStore = context.getSharedPreferences(TruckLogActivity.PROCESSED_DAY_SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);
			} catch (Exception e) {
				TruckLogActivity.saveExceptionRecord(e.toString() + " Process15 line 98");
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		driver = TLStatus.getDriverName();

		// Set one minute back, so the first fillArray for today runs instead of hitting the
		// once-a-minute throttle.
		timeOfLast15MinFillArray = currentTimeMillisEx.get() - TICKS1MIN;
	}

	/**
	 * dayToProcess counts days back from today, with 0 meaning today. Returns 0 when done or when
	 * the cache is used, -1 to -3 when findLastRecordOfTargetDay finds nothing to do, and -5 when
	 * no cursor is available.
	 */
	public int fillArray(int dayToProcess, Boolean forceRecalc) {
		Long profileTime = System.currentTimeMillis();
		processedDay = new ProcessedDay();

		// Today is filled only up to the last finished quarter hour. Past days use 96, which no
		// index exceeds.
		if (dayToProcess == 0)
			lastX = calculateLatestXToSave();
		else
			lastX = 96;

		clear_periods();
		Long curDate = 0L;
		GregorianCalendar dtStart = new GregorianCalendar();
		dtStart.set(Calendar.HOUR_OF_DAY, 0);
		dtStart.set(Calendar.MINUTE, 0);
		dtStart.set(Calendar.SECOND, 0);
		dtStart.set(Calendar.MILLISECOND, 0);

		curDate = dtStart.getTimeInMillis();
		// Today's local midnight minus whole days. Across a daylight-saving change the result can
		// miss midnight by an hour.
		Long dayTicks = curDate - (dayToProcess * TICKS_IN_A_DAY);
		GregorianCalendar dateToProcess = new GregorianCalendar();
		dateToProcess.setTimeInMillis(dayTicks);
		// Month is zero-based in Calendar, so +1 is needed. For example, 3 March 2024 becomes
		// "3-3-2024".
		processedDay.dateToProcess = String.valueOf(dateToProcess.get(Calendar.MONTH) + 1) + "-" + String.valueOf(dateToProcess.get(Calendar.DAY_OF_MONTH)) + "-"
				+ String.valueOf(dateToProcess.get(Calendar.YEAR));

		Cursor cursor;

		String processedDayDate = driver + ":" + processedDay.dateToProcess;
		if (forceRecalc) {
			dayMap.remove(processedDayDate);
			SharedPreferences.Editor ed = processedDayStore.edit();
			ed.remove(processedDayDate);
			ed.commit();
			profileTime = System.currentTimeMillis() - profileTime;
			Log.v("Rules", "Process15Mins ForcedRecalc = true");
		}
		// If we already have this day in our cache, then we need to use it.
		// Note that if the last period processed is 95 that means we are done
		// and should exit saving processing.
		if (dayToProcess > 0 && dayMap.containsKey(processedDayDate)) {
			processedDay = dayMap.get(processedDayDate);
			if (processedDay.lastPeriodProcessed == 95) {
				profileTime = System.currentTimeMillis() - profileTime;
				Log.v("Rules", "Process15Mins Returning found DAYMAP = " + profileTime.toString());
				return 0;
			}
		} else if (dayToProcess > 0 && processedDayStore.contains(processedDayDate)) {
			String processedDayJSON = processedDayStore.getString(processedDayDate, null);
			Gson gson = new Gson();
			processedDay = gson.fromJson(processedDayJSON, ProcessedDay.class);
			dayMap.put(processedDayDate, processedDay);

			if (processedDay.lastPeriodProcessed == 95) {
				profileTime = System.currentTimeMillis() - profileTime;
				Log.v("Rules", "Process15Mins Returning stored JSON = " + profileTime.toString());
				return 0;
			}
		}

		// For day 0 we want to do some special processing
		// If we already have this day in our cache and its not time to
		// re-process it, then return.
		if (dayToProcess == 0 && dayMap.containsKey(processedDayDate)) {
			processedDay = dayMap.get(processedDayDate);
			if (currentTimeMillisEx.get() <= timeOfLast15MinFillArray + TICKS1MIN) {
				profileTime = System.currentTimeMillis() - profileTime;
				Log.v("Rules", "Process15Mins Ret Day0 1 = " + profileTime.toString());
				return 0;
			}
		} else if (dayToProcess == 0 && processedDayStore.contains(processedDayDate)) {
			String processedDayJSON = processedDayStore.getString(processedDayDate, null);
			Gson gson = new Gson();
			processedDay = gson.fromJson(processedDayJSON, ProcessedDay.class);
			dayMap.put(processedDayDate, processedDay);
			if (currentTimeMillisEx.get() <= timeOfLast15MinFillArray + TICKS1MIN) {
				profileTime = System.currentTimeMillis() - profileTime;
				Log.v("Rules", "Process15Mins Ret day0 2 = " + profileTime.toString());
				return 0;
			}
		}

		if (dayToProcess == 0)
			timeOfLast15MinFillArray = currentTimeMillisEx.get();

		String[] SelArgs = new String[] { TLStatus.getDriverName() };
		cursor = DriverInstance.query(DRIVER_URI, null, "Driver=?", SelArgs, null);
		if (cursor != null && !cursor.isClosed()) {
			int findLastRecordOfTargetDay = findLastRecordOfTargetDay(dayToProcess, dayTicks, cursor);
			if (findLastRecordOfTargetDay < 0) {
				Log.v("Rules", "Process15Mins no Records to process");
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				return findLastRecordOfTargetDay;
			}
			// Periods are filled backwards from the day's end. Period x covers [start, end). For
			// example, x=95 is 23:45 to 24:00.
			end = dayTicks + TICKS_IN_A_DAY;
			start = end - TICKS15MIN;
			prevState = 0;
			remarkSaved = false;
			long[] stateTicks = new long[5];

			float milesf = 0;
			x = 95;
			processedDay.milesToday = 0;

			do {
				long entry = cursor.getLong(TruckLogActivity.STATEENTRY);
				long exit = cursor.getLong(TruckLogActivity.STATEEXIT);
				int state = cursor.getInt(TruckLogActivity.STATE);
				AddressString = cursor.getString(TruckLogActivity.ADDRESS);

				// Miles are added once per record. milesf is reset each time the cursor moves to
				// an earlier row.
				if (milesf == 0) {
					milesf = cursor.getFloat(TruckLogActivity.MILES);

					processedDay.milesToday += milesf;
				}

				String rem = cursor.getString(TruckLogActivity.REMARKS);
				if (rem == null)
					rem = "";

				if ((remarkString.indexOf(rem) == -1) && (rem.length() != 0) && (remarkProcessed == false)) {
					remarkString.append(rem);
					remarkProcessed = true;
					remarkAdded = true;
				}

				// A record with no exit is still open and is treated as running until now.
				if (exit == 0L)
					exit = currentTimeMillisEx.get();

				// The record reaches back past this period's start, so the period is closed. Its
				// dominant state is saved, the tallies are cleared, and the window steps back 15
				// minutes while the cursor stays on the same row.
				if (entry <= start) {
					if (exit < end) {
						stateTicks[state] += exit - start;
					} else if (exit >= end) {
						stateTicks[state] += end - start;
					}

					tripRec = cursor.getLong(TruckLogActivity.TRIPREC);
					boolean past34HrReset = false;
					calculateAndSavePeriodState(stateTicks, x, past34HrReset);
					stateTicks[4] = 0L;
					stateTicks[3] = 0L;
					stateTicks[2] = 0L;
					stateTicks[1] = 0L;
					stateTicks[0] = 0L;
					x -= 1;
					end = start;
					start = start - TICKS15MIN;
				} else if (entry >= start && exit >= end && entry <= end) {
					stateTicks[state] += end - entry;
					if (cursor.isFirst()) {
						break;
					}
					milesf = 0;
					remarkProcessed = false;
					cursor.moveToPrevious();
				} else if (entry > start && exit < end) {
					stateTicks[state] += exit - entry;
					if (cursor.isFirst()) {
						break;
					}
					milesf = 0;
					remarkProcessed = false;
					cursor.moveToPrevious();
				} else if (entry <= end || exit <= end) {
					continue;
				} else {
					if (cursor.isFirst()) {
						break;
					}
					remarkSaved = false;
					milesf = 0;
					remarkProcessed = false;
					cursor.moveToPrevious();
				}
			} while (x >= 0);

			// Once we've processed everything, store the result
			// if we are processing todays data, only store it in memory. If we are looking at
			// past days, then we do store it in the persistent store as well since those
			// days cannot change. We will only look at the last 10 days.
			if (dayToProcess == 0) {
				dayMap.put(processedDayDate, processedDay);
				Log.v("Rules", "Saving ProcessedDay in DayMAP - " + processedDayDate);
			} else if (dayToProcess > 0 && dayToProcess < 10) {
				Log.v("Rules", "Saving ProcessedDay - " + processedDayDate);
				saveProcessedDay(processedDay, processedDayDate);
			}
		} else if (cursor == null || cursor.isClosed()) {
			profileTime = System.currentTimeMillis() - profileTime;
			Log.v("Rules", "Process15Mins Ret -5 = " + profileTime.toString());
			return -5;
		}
		profileTime = System.currentTimeMillis() - profileTime;
		Log.v("Rules", "Process15Mins Ret 0 = " + profileTime.toString());
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return 0;
	}

	/**
	 * Returns the index before the first period with state 0, or 0 if period 0 is empty. With no
	 * empty period, x reaches 96 and 95 is returned.
	 */
	private int fixUpLastPeriodProcessed(ProcessedDay processedDay) {
		int x;
		for (x = 0; x < 96; x++) {
			if (processedDay.periods.get(x).state == 0)
				break;
		}

		if (x > 0)
			x -= 1;
		else
			x = 0;
		return x;
	}

	/**
	 * Writes the day as JSON under recordKey and refreshes the in-memory copy, so both caches
	 * agree.
	 */
	public void saveProcessedDay(ProcessedDay processedDay, String recordKey) {
		Long profileTime = System.currentTimeMillis();

		processedDay.lastPeriodProcessed = fixUpLastPeriodProcessed(processedDay);

		Gson gson = new Gson();
		SharedPreferences.Editor editor = processedDayStore.edit();
		AppStatus TLStatus = AppStatus.getInstance();

		processedDay.DriverId = TLStatus.getDriverId();
		String jsonRepOfProcessedDay = gson.toJson(processedDay);
		editor.putString(recordKey, jsonRepOfProcessedDay);
		editor.commit();

		dayMap.remove(recordKey);
		dayMap.put(recordKey, processedDay);

		profileTime = System.currentTimeMillis() - profileTime;
		Log.v("Rules", "saveProcessedDay took " + profileTime.toString());
	}

	public void deleteProcessedDay(ProcessedDay processedDay, String recordKey) {
		Long profileTime = System.currentTimeMillis();

		SharedPreferences.Editor editor = processedDayStore.edit();
		editor.remove(recordKey);
		editor.commit();

		dayMap.remove(recordKey);

		profileTime = System.currentTimeMillis() - profileTime;
		Log.v("Rules", "deleteProcessedDay took " + profileTime.toString());
	}

	private int calculateLatestXToSave() {
		Long profileTime = System.currentTimeMillis();

		GregorianCalendar lastXToSave = new GregorianCalendar();
		lastXToSave.setTimeInMillis(currentTimeMillisEx.get() - TICKS15MIN);
		int hr = lastXToSave.get(Calendar.HOUR_OF_DAY);
		int min = lastXToSave.get(Calendar.MINUTE);

		profileTime = System.currentTimeMillis() - profileTime;
		Log.v("Rules", "CalculateLatestXToSave took " + profileTime.toString());

		// The number of the quarter hour that started 15 minutes ago. For example, 10:37 gives
		// 10:22, so 10*4 + 22/15 = 41. In the first quarter hour of the day that time is
		// yesterday's, and no period of today is finished yet: -1.
		if (DateProcessor.calculateDayFromLong(lastXToSave.getTimeInMillis()) != 0)
			return -1;
		return hr * 4 + min / 15;
	}

	/**
	 * Leaves the cursor on the last record that starts before the end of the target day. Returns 0
	 * on success and a negative code when there is nothing to process.
	 */
	private int findLastRecordOfTargetDay(int dayToProcess, Long dayTicks, Cursor cursor) {
		Long profileTime = System.currentTimeMillis();
		// First move to the last record in the set and then from there walk backwards
		// till we find the last day that matches.
		cursor.moveToLast();
		int cnt = cursor.getCount();
		if (cnt == 0) {
			// Tell the caller there are no records
			return -1;
		} else {
			// Skip any records that start after the target day.
			while ((!cursor.isBeforeFirst()) && (cursor.getLong(TruckLogActivity.STATEENTRY) >= (dayTicks + TICKS_IN_A_DAY))) {
				cursor.moveToPrevious();
			}

			if (cursor.isBeforeFirst()) {
				cursor.moveToFirst();
				if (cursor.getLong(TruckLogActivity.STATEENTRY) > dayTicks + TICKS_IN_A_DAY)
					return -2;
			}

			// If we are the last record, it started on or before the start of this day
			// and it has already ended, there is nothing to process.
			if (cursor.isLast() && ((cursor.getLong(TruckLogActivity.STATEENTRY) <= dayTicks) && cursor.getLong(TruckLogActivity.STATEEXIT) != 0)) {
				// The cursor is closed here, and fillArray checks isClosed before closing it
				// again.
				cursor.close();
				return -3;
			}
		}
		profileTime = System.currentTimeMillis() - profileTime;
		Log.v("Rules", "FindLastRecordOfTargetDay took " + profileTime.toString());
		return 0;
	}

	private void clear_periods() {
		processedDay.periods.clear();
		for (int x = 0; x < 96; x++) {
			processedDay.periods.add(new period());
		}
	}

	/**
	 * Stores the state with the most ticks for period x. On a tie the lower state wins, and all
	 * zero ticks gives state 0. Periods after lastX are skipped.
	 */
	private void calculateAndSavePeriodState(long[] stateTicks, int x, boolean past34HrReset) {
		int state = 0;
		int cnt = 0;

		if (x > lastX)
			return;

		if (x == 95) {
			processedDay.lastPeriodProcessed = x;
		}

		for (cnt = 1; cnt < 5; cnt++) {
			if (stateTicks[state] < stateTicks[cnt])
				state = cnt;
		}

		// Do not overwrite a period that already has a state stored in it.
		if (processedDay.periods.get(x).state == 0) {
			if (processedDay.lastPeriodProcessed < x)
				processedDay.lastPeriodProcessed = x;

			processedDay.periods.get(x).state = state;

			// Note that we want to put the remark in the one that follows
			// the change in status.
			if (x < 95) {
				if ((((state != (processedDay.periods.get(x + 1).state)) && (processedDay.periods.get(x + 1).state != 0)) || (remarkAdded))) {
					// Note that we do NOT want to add the remark to the current state. We
					// always want the remark to be added to the FOLLOWING state. Which can also mean
					// we cannot do the last one with a remark because there is nothing left to
					// add the remark to. That's ok.
					remarkString.insert(0, AddressString);
					processedDay.periods.get(x + 1).remark = remarkString.toString();
					remarkString.setLength(0);
					remarkAdded = false;
				}
			}

			processedDay.periods.get(x).TripRec = tripRec;
			if (past34HrReset)
				processedDay.periods.get(x).reset34 = true;
			else
				processedDay.periods.get(x).reset34 = false;

			switch (state) {
			case TruckLogActivity.OFFDUTY:
				// The totals are counted in minutes, 15 per period, despite the "Hrs" names.
				processedDay.offDutyHrs += 15;
				break;
			case TruckLogActivity.SLEEPER:
				processedDay.sleeperHrs += 15;
				break;
			case TruckLogActivity.DRIVING:
				processedDay.drivingHrs += 15;
				if (!past34HrReset)
					processedDay.onDutyToday += 15;
				break;
			case TruckLogActivity.ONDUTY:
				processedDay.onDutyHrs += 15;
				if (!past34HrReset)
					processedDay.onDutyToday += 15;
				break;
			}
		}
		return;
	}

}
