package brilalin.com.LogIT;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Daily Log tab draws yesterday's page from DriverLog rows, prints it, and
 * LogEdit changes the stored day (HOS range, one period's remark and miles), undoes it and sends it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DailyLogTest {

	static final String DRIVER = "Joe Driver";
	// Yesterday's rows {start hour, end hour, state, miles}; hours count from yesterday's midnight
	// and the last row is still open.
	static final double[][] ROWS = { { -8, 6, 1, 0 }, { 6, 7, 4, 0 }, { 7, 11, 3, 220 },
			{ 11, 11.5, 1, 0 }, { 11.5, 14, 3, 150 }, { 14, 15, 4, 0 }, { 15, 0, 2, 0 } };

	Context context = RuntimeEnvironment.getApplication();
	String yesterday;
	ActivityController<DailyLogActivity> tab;
	DailyLogActivity dailyLog;

	@Before
	public void startOnDailyLogTab() throws Exception {
		// dayMap is static: a day processed in another test would otherwise be reused.
		Process15Mins.dayMap.clear();
		// Status 2 matches the open last row of ROWS, which today's page then shows from period 0.
		context.getSharedPreferences("TruckLogStatus", 0).edit().putString("DriverName", DRIVER)
				.putBoolean("LoggedIn", true).putInt("Status", 2).putString("CarrierName", "Acme")
				.putString("TruckNumber", "T-42").commit();
		GregorianCalendar today = new GregorianCalendar();
		// Today's local midnight, moved back one day to give yesterday's midnight.
		today.set(GregorianCalendar.HOUR_OF_DAY, 0);
		today.set(GregorianCalendar.MINUTE, 0);
		today.set(GregorianCalendar.SECOND, 0);
		today.set(GregorianCalendar.MILLISECOND, 0);
		today.add(GregorianCalendar.DAY_OF_MONTH, -1);
		long midnight = today.getTimeInMillis();
		// The day's rows point at an older trip; the current trip (Acme) has no row.
		ContentValues trip = new ContentValues();
		trip.put("Driver", DRIVER);
		trip.put("Carrier", "Blue Ridge Freight");
		trip.put("TruckNum", "KW-310");
		long tripA = ContentUris.parseId(context.getContentResolver().insert(
				Uri.parse("content://brilalin.com.LogIT/TripLog"), trip));
		// Month is 0-based in Calendar, so add 1. This gives unpadded text such as "3-4-2024",
		// used in the store key and the PNG name.
		yesterday = (today.get(GregorianCalendar.MONTH) + 1) + "-" + today.get(GregorianCalendar.DAY_OF_MONTH)
				+ "-" + today.get(GregorianCalendar.YEAR);
		for (double[] row : ROWS) {
			ContentValues values = new ContentValues();
			values.put("Driver", DRIVER);
			// Only the 06:00-07:00 On Duty row carries a remark.
			values.put("Remarks", row[2] == 4 && row[0] == 6 ? "Pre-trip" : "");
			values.put("StateEnterDate", midnight + (long) (row[0] * 3600000));
			// StateExitDate 0 marks the open row. That row also gets TripRec 0, so today points at
			// no trip.
			values.put("StateExitDate", row[1] == 0 ? 0 : midnight + (long) (row[1] * 3600000));
			values.put("Address", "Yard");
			values.put("State", (int) row[2]);
			values.put("Miles", row[3]);
			values.put("TripRec", row[1] == 0 ? 0 : tripA);
			context.getContentResolver().insert(Uri.parse("content://brilalin.com.LogIT/DriverLog"), values);
		}
		AppHost host = AppHost.start();
		tab = AppHost.tab(host.main, DailyLogActivity.class);
		dailyLog = tab.get();
	}

	/** Records the page's texts and its HOS line (drawn in blue) period by period. */
	static class PageRecorder extends Canvas {
		List<String> texts = new ArrayList<String>();
		/**
		 * One state per quarter hour: 96 periods a day.
		 */
		int[] line = new int[96];

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
		}

		@Override
		public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
			// Only horizontal blue segments are recorded; vertical steps between rows are skipped.
			if (paint.getColor() == Color.BLUE && y0 == y1) {
				// x maps linearly to a period: GRID_LEFT gives 0, halfway across gives 48.
				int p = Math.round((x0 - DailyLogPage.GRID_LEFT) * 96 / (DailyLogPage.GRID_RIGHT - DailyLogPage.GRID_LEFT));
				// A line through the middle of the first row gives 0.5 + 0.5 = 1, so the row
				// number equals the state.
				line[p] = Math.round((y0 - DailyLogPage.GRID_TOP) / DailyLogPage.ROW_HEIGHT + 0.5f);
			}
		}
	}

	PageRecorder drawPage() {
		PageRecorder page = new PageRecorder();
		dailyLog.findViewById(R.id.rectimage).draw(page);
		return page;
	}

	@Test
	public void dailyLogDrawsTheDayAndPrintsIt() throws Exception {
		click(dailyLog, R.id.minus_day);
		PageRecorder page = drawPage();
		int[] expected = new int[96];
		// Each period takes the state of the last row covering it. The open row runs to midnight,
		// and the row starting at -8 covers from period 0.
		for (int p = 0; p < 96; p++)
			for (double[] row : ROWS)
				if (p / 4.0 >= row[0] && (row[1] == 0 || p / 4.0 < row[1]))
					expected[p] = (int) row[2];
		assertArrayEquals(expected, page.line);
		// Off 6 + 0.5 = 6.5 h; Sleeper 15-24 = 9 h; Driving 4 + 2.5 = 6.5 h; On Duty 1 + 1 = 2 h;
		// miles 220 + 150 = 370; on duty today = Driving + On Duty = 8.5 h.
		for (String recap : new String[] { "Off Duty: 6.50 h", "Sleeper: 9.00 h", "Driving: 6.50 h",
				"On Duty: 2.00 h", "Miles: 370.0", "On duty today: 8.50 h", "On duty last 7 days: 8.50 h",
				"Carrier: Blue Ridge Freight", "Truck: KW-310" })
			assertTrue(recap + " in " + page.texts, page.texts.contains(recap));
		assertTrue(page.texts.toString(), page.texts.contains("Driver: " + DRIVER + "    Date: " + yesterday));
		click(dailyLog, R.id.plus_day);
		assertEquals(0, dailyLog.dayToShow);
		PageRecorder today = drawPage();
		assertEquals(2, today.line[0]);
		// Today's periods point at no trip: the current one shows.
		assertTrue(today.texts.toString(), today.texts.contains("Carrier: Acme"));

		click(dailyLog, R.id.minus_day);
		shadowOf(dailyLog).clickMenuItem(R.id.dlprint);
		assertPageSent();
	}

	@Test
	public void logEditChangesTheStoredDayUndoesAndSendsIt() throws Exception {
		click(dailyLog, R.id.minus_day);
		shadowOf(dailyLog).clickMenuItem(R.id.dledit);
		Intent edit = shadowOf(dailyLog).getNextStartedActivityForResult().intent;
		// Day index 1 is yesterday, as chosen with minus_day.
		assertEquals(1, edit.getIntExtra("dayIndex", -1));
		LogEdit logEdit = Robolectric.buildActivity(LogEdit.class, edit).setup().get();
		AppHost.idle(Duration.ofMillis(100));

		// HOS: drag the range to 08:00 - 10:00 and save Sleeper over it.
		click(logEdit, R.id.le_HOS);
		ViewGroup llayout = (ViewGroup) logEdit.findViewById(R.id.llayout);
		RangeSeekBar<?> bar = (RangeSeekBar<?>) llayout.getChildAt(llayout.getChildCount() - 1);
		// Four slots per hour: slot 32 is 08:00 and slot 40 is 10:00.
		drag(bar, 0, 32);
		// The end thumb stays at slot 96, midnight at the end of the day.
		assertEquals("Midnight", ((TextView) logEdit.findViewById(R.id.endTime)).getText().toString());
		drag(bar, 96, 40);
		((Spinner) logEdit.findViewById(R.id.state_select)).setSelection(2);
		AppHost.idle(Duration.ofMillis(100));
		click(logEdit, R.id.le_HOS_save);
		ProcessedDay day = stored();
		// Periods 32-39 become Sleeper. 31 and 40 check that the driving on either side of the
		// range is left alone.
		for (int p = 31; p <= 40; p++)
			assertEquals("period " + p, p == 31 || p == 40 ? 3 : 2, day.periods.get(p).state);
		// Back on the daily log, the recap counts the edited line: two hours moved to Sleeper.
		tab.pause().resume();
		List<String> texts = drawPage().texts;
		// Two hours move from Driving to Sleeper: Driving 6.5 - 2 = 4.5 h, Sleeper 9 + 2 = 11 h,
		// on duty today 8.5 - 2 = 6.5 h.
		for (String recap : new String[] { "Off Duty: 6.50 h", "Sleeper: 11.00 h",
				"Driving: 4.50 h", "On Duty: 2.00 h", "On duty today: 6.50 h" })
			assertTrue(recap + " in " + texts, texts.contains(recap));

		// Remark: 12:15 becomes On Duty with a remark, and the day's miles change.
		click(logEdit, R.id.le_done);
		click(logEdit, R.id.le_Remarks);
		pick((TimePicker) logEdit.findViewById(R.id.timePicker1), 12, 15);
		((Spinner) logEdit.findViewById(R.id.state_select)).setSelection(4);
		((EditText) logEdit.findViewById(R.id.RemarksText)).setText("Fuel stop");
		((EditText) logEdit.findViewById(R.id.milesTraveled)).setText("400");
		AppHost.idle(Duration.ofMillis(100));
		click(logEdit, R.id.le_Remark_save);
		day = stored();
		// 12:15 is period 12 * 4 + 1 = 49.
		assertEquals(4, day.periods.get(49).state);
		assertEquals("Fuel stop", day.periods.get(49).remark);
		assertEquals(400f, day.milesToday, 0f);

		// Undo drops the stored day; Send returns the page and the daily log sends it.
		click(logEdit, R.id.le_done);
		click(logEdit, R.id.le_Undo);
		// Edited days are stored under "driver:date".
		assertFalse(store().contains(DRIVER + ":" + yesterday));
		click(logEdit, R.id.le_Send);
		assertTrue(logEdit.isFinishing());
		Intent result = shadowOf(logEdit).getResultIntent();
		// 1 is the day index of yesterday.
		assertEquals(1, result.getIntExtra("PageToSend", -1));
		shadowOf(dailyLog).receiveResult(edit, Activity.RESULT_OK, result);
		assertPageSent();
	}

	android.content.SharedPreferences store() {
		// This must be the same preferences file LogEdit writes, or stored() finds nothing.
		return context.getSharedPreferences("ProcessedDayStore6", Context.MODE_PRIVATE);
	}

	ProcessedDay stored() {
		return new Gson().fromJson(store().getString(DRIVER + ":" + yesterday, null), ProcessedDay.class);
	}

	/** Drags the bar's thumb at period from to period to. */
	static void drag(RangeSeekBar<?> bar, int from, int to) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			// normalizedToScreen takes 0..1, so a period is divided by 96.
			float x = bar.normalizedToScreen((i == 0 ? from : to) / 96.0);
			bar.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], x, bar.getHeight() / 2f, 0));
		}
	}

	/** The chooser offers yesterday's PNG, which holds the drawn page. */
	void assertPageSent() throws Exception {
		Intent chooser = shadowOf(dailyLog).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(png.getName().contains(yesterday));
		byte[] bytes = Files.readAllBytes(png.toPath());
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertEquals(DailyLogPage.PAGE_WIDTH, bitmap.getWidth());
		// The HOS line runs in the Driving row at 08:15 (also after the HOS edit was undone).
		assertEquals(Color.BLUE, bitmap.getPixel((int) DailyLogPage.periodX(33) + 2, (int) DailyLogPage.rowY(3)));
	}

	/**
	 * Picks a time as a user turning the spinners does. The picker opens on the current time, so
	 * the hour is turned away first: each pick then reaches the listener.
	 */
	static void pick(TimePicker picker, int hour, int minute) {
		picker.setCurrentHour(hour + 1);
		picker.setCurrentMinute(minute);
		picker.setCurrentHour(hour);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		AppHost.idle(Duration.ofMillis(100));
	}
}
