package brilalin.com.LogIT;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The hours-of-service rules over DriverLog rows in the real provider: Rules with the Clock
 * classes, Process15Mins, DateProcessor and calcAutoDriveTime's yard rules.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	static final long H = 3600000L;
	static final Uri URI = Uri.parse("content://brilalin.com.LogIT/DriverLog");
	static final String DRIVER = "Rule Tester";
	private TimeZone zone;
	/** 15:00 today; now is 15:07 (see setUp). */
	private long T;

	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	static void row(String driver, int state, long enter, long exit, float miles, String remark) {
		ContentValues v = new ContentValues();
		v.put("Driver", driver);
		v.put("State", state);
		v.put("StateEnterDate", enter);
		v.put("StateExitDate", exit);
		v.put("Miles", miles);
		v.put("Remarks", remark);
		ctx().getContentResolver().insert(URI, v);
	}

	static Cursor rows(String driver) {
		return ctx().getContentResolver().query(URI, null, "Driver=?", new String[] { driver }, null);
	}

	/**
	 * Replaces the driver's rows and empties the processed-day caches. From start, pairs of state
	 * and minutes; state 0 writes no row (a gap), a last length of 0 leaves the row open.
	 */
	static void log(long start, int... p) {
		ctx().getContentResolver().delete(URI, "Driver=?", new String[] { DRIVER });
		// Cached days are dropped so results come from the new rows only.
		Process15Mins.dayMap.clear();
		ctx().getSharedPreferences(TruckLogActivity.PROCESSED_DAY_SHARED_PREFERENCE_FILE, 0).edit()
				.clear().commit();
		for (int i = 0; i < p.length; i += 2) {
			// A length of 0 gives exit 0, an open row, and makes later starts 0, so it belongs
			// last.
			long end = p[i + 1] == 0 ? 0 : start + p[i + 1] * 60000L;
			// State 0 writes nothing but still moves start on, leaving a gap.
			if (p[i] != 0)
				row(DRIVER, p[i], start, end, 0, null);
			start = end;
		}
	}

	@Before
	public void setUp() {
		// Rules reads the wall clock and the default zone: a zone in which it is now 15:07 keeps
		// every case clear of midnight and of period edges.
		zone = TimeZone.getDefault();
		long now = clockAt(15 * 60 + 7);
		// T is now truncated to the minute, less 7 minutes: 15:00.
		T = now - now % 60000 - 7 * 60000;
		AppStatus.getInstance().setDriverName(DRIVER);
		// This sets rollOffDay to 7.
		TruckLogActivity.rollOffDay = 7;
		// As on Home, the 14-hour clock runs first and leaves Rules its context.
		Clock14hr clk = Clock14hr.getInstance(ctx());
		clk.setPeriodStart(0);
		clk.updateClock();
	}

	/** Sets the default zone to one in which it is now the given minute of the day. */
	static long clockAt(int minuteOfDay) {
		long now = System.currentTimeMillis();
		// min is the zone offset in minutes that puts now at minuteOfDay. Over 720 it is taken as
		// negative, keeping it within 12 hours. For example, with UTC at 20:00 and 15:07 wanted,
		// floorMod(-293, 1440) = 1147, giving an offset of -293 minutes.
		int min = (int) Math.floorMod(minuteOfDay - now / 60000, 1440L);
		TimeZone.setDefault(
				TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((min > 720 ? min - 1440 : min) * 60)));
		return now;
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** Rows from 20 hours ago, when the 14-hour clock started, then the clock as Home runs it. */
	private Clock14hr window(int... p) {
		log(T - 20 * H, p);
		AppStatus.getInstance().set14HrTime(T - 20 * H);
		Clock14hr clk = Clock14hr.getInstance(ctx());
		clk.setPeriodStart(T - 20 * H);
		clk.updateClock();
		return clk;
	}

	@Test
	public void tenHourBreakStartsNew14HourWindow() {
		// On duty T-20..T-16, then off 10 hours until T-6: the window opens at T-6 and ends 14
		// hours later, at T+8. With 9h45 off instead, it stays at T-20 and ends at T-6.
		Clock14hr clk = window(4, 240, 1, 600, 3, 120, 4, 0);
		assertEquals(T - 6 * H, clk.getPeriodStart());
		assertEquals(T + 8 * H, clk.getPeriodEnd());
		clk = window(4, 240, 1, 585, 3, 135, 4, 0);
		assertEquals(T - 20 * H, clk.getPeriodStart());
		assertEquals(T - 6 * H, clk.getPeriodEnd());
	}

	/** The window restarts at the end of the earlier break; a later 8-hour sleeper extends it. */
	@Test
	public void sleeperSplit8Plus2() {
		// On T-20..T-16, off T-16..T-14, driving until T-10, sleeper T-10..T-2. In the second
		// case: sleeper T-16..T-8, driving until T-4, off until T-2.
		Clock14hr clk = window(4, 240, 1, 120, 3, 240, 2, 480, 4, 0);
		assertEquals(T - 14 * H, clk.getPeriodStart());
		assertEquals(T + 8 * H, clk.getPeriodEnd());
		clk = window(4, 240, 2, 480, 3, 240, 1, 120, 4, 0);
		assertEquals(T - 8 * H, clk.getPeriodStart());
		assertEquals(T + 6 * H, clk.getPeriodEnd());
	}

	/**
	 * 4 h on duty 8 days ago, then 12 h on duty, 34 h off, 10 h on, off, 5 h driving, 2 h on today.
	 * Off from midnight, the 34 h hold two 1am-5am periods and restart the weekly count; starting
	 * at 2am they hold one, and the count covers today and the 7 days before.
	 */
	@Test
	public void restartNeedsTwo1amTo5amPeriodsAndWeeklyHours() {
		Clock70hr clk = Clock70hr.getInstance(ctx(), 0, 0);
		for (int late = 0; late <= 2; late += 2) {
			// The rows total 193 hours, reaching T-2 for the final 2 hours on duty. late only
			// moves the 34 hours off 2 hours later by lengthening the gap and shortening the
			// off-duty row after it.
			log(T - 195 * H, 4, 240, 0, 6960 + 60 * late, 4, 720, 1, 2040, 4, 600, 1, 720 - 60 * late, 3,
					300, 4, 0);
			clk.updateClock();
			// 17 is 10 on, 5 driving and 2 on. 29 adds the 12 hours on before the break; the 4
			// hours eight days ago are never counted.
			int used = late == 0 ? 17 : 29;
			assertEquals(used * H, clk.getaccumulatedHours());
			assertTrue(clk.getMsg(), clk.getMsg().contains("hours used = " + used));
			assertEquals(late == 0, clk.getMsg().contains("Restart at"));
			assertEquals(late == 2, clk.getMsg().contains("failed the two 1am-5am"));
		}
		// 34 hours ending at 3:00 today hold yesterday's 1am-5am and only part of today's.
		calculationPoint p = new calculationPoint();
		// T-12H is 3:00 today; 34 hours earlier is 17:00 two days ago.
		p.endTime = T - 12 * H;
		p.startTime = p.endTime - 34 * H;
		assertFalse(Rules.checkFor2Periods1amTo5am(p));
	}

	private static String states(Process15Mins p) {
		StringBuilder s = new StringBuilder();
		for (period q : p.processedDay.periods)
			s.append(q.state);
		return s.toString();
	}

	/**
	 * Yesterday: off until 6:00, on duty 40 min, driving 250 miles until 12:00, sleeper until
	 * 20:00, then off duty still open.
	 */
	@Test
	public void process15MinsFillsTheDaysPeriods() {
		// T-41H is 22:00 two days ago, so 480 minutes off end at 06:00 yesterday.
		log(T - 41 * H, 1, 480, 4, 40, 3, 320, 2, 480, 1, 0);
		ContentValues miles = new ContentValues();
		miles.put("Miles", 250f);
		ctx().getContentResolver().update(URI, miles, "State=3", null);
		Process15Mins p = new Process15Mins(ctx());
		assertEquals(0, p.fillArray(1, false));
		// There are 96 quarter hours: 24 off until 6:00, 3 on for the 40 minutes, 21 driving to
		// 12:00, 32 sleeper to 20:00, then 16 off.
		String day1 = "1".repeat(24) + "444" + "3".repeat(21) + "2".repeat(32) + "1".repeat(16);
		assertEquals(day1, states(p));
		ProcessedDay d = p.processedDay;
		// Minutes are periods times 15: off (24 + 16) * 15 = 600, driving 21 * 15 = 315, on 3 * 15
		// = 45.
		assertArrayEquals(new int[] { 95, 600, 480, 315, 45 },
				new int[] { d.lastPeriodProcessed, d.offDutyHrs, d.sleeperHrs, d.drivingHrs, d.onDutyHrs });
		// 360 is driving plus on duty, 315 + 45.
		assertEquals(360f, d.onDutyToday, 0);
		assertEquals(250f, d.milesToday, 0);
		LocalDate y = LocalDate.now().minusDays(1);
		assertEquals(y.getMonthValue() + "-" + y.getDayOfMonth() + "-" + y.getYear(), d.dateToProcess);
		assertEquals(0, p.fillArray(0, false));
		// Today's 60 periods up to 15:00 are off duty; the unfinished rest stays 0.
		assertEquals("1".repeat(60) + "0".repeat(36), states(p));
		// A past day is kept in ProcessedDayStore6 and served from there until recalculated.
		ctx().getContentResolver().delete(URI, null, null);
		Process15Mins.dayMap.clear();
		p = new Process15Mins(ctx());
		p.fillArray(1, false);
		assertEquals(day1, states(p));
		// Recalculating with no rows left gives -1 and empty periods.
		assertEquals(-1, p.fillArray(1, true));
		assertEquals("0".repeat(96), states(p));
		// At 00:07 no period of today is finished: none is filled and the day is not complete.
		clockAt(7);
		log(T - 41 * H, 1, 0);
		p = new Process15Mins(ctx());
		p.fillArray(0, true);
		assertEquals("0".repeat(96), states(p));
		assertEquals(0, p.processedDay.lastPeriodProcessed);
	}

	@Test
	public void dateProcessorDaysAndPeriods() {
		long now = System.currentTimeMillis();
		assertEquals(0, DateProcessor.calculateDayFromLong(now));
		// One millisecond before midnight is still yesterday.
		assertEquals(1, DateProcessor.calculateDayFromLong(T - 15 * H - 1));
		assertEquals(-1, DateProcessor.calculateDayFromLong(now + H));
		LocalDate jan1 = LocalDate.now().minusYears(1).withDayOfYear(1);
		assertEquals(ChronoUnit.DAYS.between(jan1, LocalDate.now()), DateProcessor.calculateDayFromLong(
				jan1.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));
		assertEquals(60, DateProcessor.calculatePeriodFromLong(now));
		// T - 73 minutes is 13:47: 13 * 4 + 3 = 55.
		assertEquals(55, DateProcessor.calculatePeriodFromLong(T - 73 * 60000));
		assertEquals(0, DateProcessor.calculatePeriodFromLong(T - 15 * H));
		assertEquals(95, DateProcessor.calculatePeriodFromLong(T + 9 * H - 1));
		assertEquals(T - 15 * H, DateProcessor.calculateLongFromPeriod(0, 0));
		// Period 55 two days back is 13:45, which is T - 48 hours - 75 minutes.
		assertEquals(T - 48 * H - 75 * 60000, DateProcessor.calculateLongFromPeriod(2, 55));
	}

	private static void set(String field, Object value) throws Exception {
		// This sets calcAutoDriveTime's private static fields, so tests can reset the instance and
		// move its timestamps.
		Field f = calcAutoDriveTime.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * On duty, moving over 6 mph for 2 miles or 5 minutes is driving from when the move began;
	 * driving, 5 minutes stopped is on duty again. Samples shorter than their accuracy, slower
	 * than 6 mph or from 150 mph up are no movement.
	 */
	@Test
	public void autoDriveYardRules() throws Exception {
		AppStatus s = AppStatus.getInstance();
		s.setStatus(4);
		s.setSpeed(0f);
		s.setMiles(0f);
		set("_instance", null);
		calcAutoDriveTime a = calcAutoDriveTime.getInstance();
		a.resetProcessGPS();
		a.processGPSData(10, 5, 20);
		a.processGPSData(70, 500, 5);
		a.processGPSData(2, 500, 5);
		assertFalse(a.getMotion());
		long start = System.currentTimeMillis();
		a.processGPSData(10, 1700, 5);
		assertTrue(a.getMotion());
		// A first argument of 10 gives 22.37 mph, which is 10 m/s in mph.
		assertEquals(22.37f, s.getSpeed(), 0.01);
		a.processGPSData(10, 1700, 5);
		assertEquals(4, a.getStatus());
		a.processGPSData(10, 1700, 5);
		assertEquals(3, a.getStatus());
		// 2.11 miles is about 3400 m, two samples of 1700.
		assertEquals(2.11f, s.getMiles(), 0.01);
		assertTrue(s.getStateEntryDate() >= start && s.getStateEntryDate() <= System.currentTimeMillis());
		// processGPSData reads System.currentTimeMillis, so the stop is moved 5 minutes back.
		s.setStatus(3);
		a.processGPSData(0, 0, 5);
		assertEquals(3, a.getStatus());
		set("movementStopTime", System.currentTimeMillis() - 300000);
		a.processGPSData(0, 0, 5);
		assertEquals(4, a.getStatus());
		s.setStatus(4);
		a.processGPSData(10, 100, 5);
		set("movementStartTime", start = System.currentTimeMillis() - 300000);
		a.processGPSData(10, 100, 5);
		assertEquals(3, a.getStatus());
		assertEquals(start, (long) s.getStateEntryDate());
	}
}
