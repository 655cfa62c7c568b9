/*
 * Robolectric tests that run the home screen as a driver would: creating a logbook, duty buttons,
 * the clocks, remarks, screen dimming, the exception log and help. The helpers read DriverLog
 * through the content provider, read Home's views and read the latest toast. In each row, column 3
 * is the enter date and column 4 the exit date, and exit 0 marks the open row. The app reads the
 * wall clock, which idling does not move, so age shifts the stored dates back to make time pass.
 */
package brilalin.com.LogIT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen, run from the start as a driver would. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Content provider URI of the DriverLog table. Every insert and query here goes through it.
	 */
	static final Uri DRIVER_URI = Uri.parse("content://brilalin.com.LogIT/DriverLog");
	static final long MIN = 60 * 1000L;

	/** Starts the app and creates a logbook for the driver in the new-logbook dialog. */
	static AppHost startAndLogIn(String name) throws Exception {
		AppHost host = AppHost.start();
		// Assumes that starting with no logged-in driver leaves the new-logbook dialog as the
		// latest dialog; the cast fails otherwise.
		AlertDialog wizard = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) wizard.findViewById(R.id.username)).setText(name);
		wizard.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Advances the looper clock by 11 seconds so that Home's delayed work runs before the
		// assertions.
		AppHost.idle(Duration.ofSeconds(11));
		return host;
	}

	/**
	 * Sorting by _id returns rows in insertion order, which the state sequences below depend on.
	 */
	static Cursor rows(String driver) {
		return RuntimeEnvironment.getApplication().getContentResolver().query(DRIVER_URI, null,
				"Driver=?", new String[] { driver }, "_id");
	}

	static String text(AppHost host, int id) {
		return ((TextView) host.home.get().findViewById(id)).getText().toString();
	}

	static String toast() {
		// Reads the text view inside the toast's own layout; if no toast was shown, this throws.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text))
				.getText().toString();
	}

	static void click(AppHost host, int id) {
		host.home.get().findViewById(id).performClick();
	}

	@Test
	public void newLogbookLogsTheDriverInOffDuty() throws Exception {
		AppHost host = startAndLogIn("Pat Driver");

		AppStatus status = AppStatus.getInstance();
		assertTrue(status.getLoggedIn());
		assertEquals(TruckLogActivity.OFFDUTY, status.getStatus());
		assertEquals("Pat Driver", text(host, R.id.tvDriverName));
		Cursor c = rows("Pat Driver");
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(TruckLogActivity.OFFDUTY, c.getInt(TruckLogActivity.STATE));
		// The only row is open, with exit date 0.
		assertEquals(0L, c.getLong(4));
	}

	@Test
	public void dutyButtonsWriteRowsClosingThePreviousOne() throws Exception {
		AppHost host = startAndLogIn("Pat Driver");
		int[] buttons = { R.id.btnOnDuty, R.id.btnDriving, R.id.btnOffDuty, R.id.btnSleeper };
		for (int id : buttons) {
			// Each status is held one minute, well past the 30-second limit, so no row is
			// replaced.
			age(60 * 1000L);
			click(host, id);
		}
		Button sleeper = (Button) host.home.get().findViewById(R.id.btnSleeper);
		assertEquals(R.drawable.png_androidbtn6,
				shadowOf(sleeper.getBackground()).getCreatedFromResId());

		Cursor c = rows("Pat Driver");
		// The first Off Duty row (1), then one row per button: On Duty 4, Driving 3, Off Duty 1,
		// Sleeper 2.
		int[] states = { 1, 4, 3, 1, 2 };
		assertEquals(states.length, c.getCount());
		long previousExit = -1;
		for (int state : states) {
			c.moveToNext();
			assertEquals(state, c.getInt(TruckLogActivity.STATE));
			// Each row enters where the previous one exited, allowing 1 s for the write.
			if (previousExit != -1) assertEquals(previousExit, c.getLong(3), 1000);
			previousExit = c.getLong(4);
		}
		assertEquals(0L, previousExit);

		// A status held under 30 seconds without a remark is replaced by the next one.
		age(60 * 1000L);
		click(host, R.id.btnOnDuty);
		age(10 * 1000L);
		click(host, R.id.btnDriving);
		c = rows("Pat Driver");
		// Still 6 rather than 7: On Duty was held 10 s with no remark, so Driving replaced it.
		assertEquals(6, c.getCount());
		c.moveToLast();
		assertEquals(TruckLogActivity.DRIVING, c.getInt(TruckLogActivity.STATE));
	}

	/**
	 * Lets time pass for the log: Robolectric's idling moves the looper's clock but not the wall
	 * clock the app reads, so the stored dates are moved back instead.
	 */
	static void age(long ms) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
				.getDatabasePath("TruckDB17").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Open rows keep exit 0, so they stay open. Only DriverLog is shifted; stored preferences
		// such as 14HrTime are not.
		db.execSQL("update DriverLog set StateEnterDate = StateEnterDate - ?, StateExitDate ="
				+ " case when StateExitDate = 0 then 0 else StateExitDate - ? end",
				new Object[] { ms, ms });
		db.close();
	}

	static void insertRow(String driver, int state, long enter, long exit) {
		ContentValues v = new ContentValues();
		v.put("Driver", driver);
		v.put("State", state);
		v.put("StateEnterDate", enter);
		v.put("StateExitDate", exit);
		v.put("Remarks", "");
		RuntimeEnvironment.getApplication().getContentResolver().insert(DRIVER_URI, v);
	}

	@Test
	public void clocksCountFromTheDriversHistory() throws Exception {
		long now = System.currentTimeMillis();
		// The window opens on a quarter hour 13h30 to 13h45 ago.
		long start = now / (15 * MIN) * (15 * MIN) - (13 * 60 + 30) * MIN;
		// An 11-hour off-duty break ends at start, so the 14-hour window opens there.
		insertRow("Pat Driver", TruckLogActivity.OFFDUTY, start - 11 * 60 * MIN, start);
		insertRow("Pat Driver", TruckLogActivity.ONDUTY, start, start + 60 * MIN);
		// Driving runs unbroken for 11.5 to 11.75 hours, from one hour after start until an hour
		// ago.
		insertRow("Pat Driver", TruckLogActivity.DRIVING, start + 60 * MIN, now - 60 * MIN);
		insertRow("Pat Driver", TruckLogActivity.ONDUTY, now - 60 * MIN, 0);
		// Logged in and On Duty, with the window start stored, so the app resumes this state
		// instead of showing the wizard.
		RuntimeEnvironment.getApplication().getSharedPreferences("TruckLogStatus", 0).edit()
				.putString("DriverName", "Pat Driver").putBoolean("LoggedIn", true)
				.putInt("Status", TruckLogActivity.ONDUTY).putLong("14HrTime", start).commit();

		AppHost host = AppHost.start();
		AppHost.idle(Duration.ofSeconds(11));

		// Under 30 minutes left on the 14-hour window, with its warning.
		String[] hhmm = text(host, R.id.et14HrStatus).split(":");
		assertEquals("00", hhmm[0]);
		assertTrue(Integer.parseInt(hhmm[1]) > 0 && Integer.parseInt(hhmm[1]) <= 30);
		assertEquals("Warning: 30 Minutes left on the 14 hr clock", toast());
		// Over 8 hours since the window opened with no 30-minute break: no drive time left.
		assertEquals("00:00", text(host, R.id.etAvailDriveTime));
		assertEquals("", text(host, R.id.etOffDutyTime));
		click(host, R.id.et14HrStatus);
		assertTrue(toast().startsWith("On Duty Clock Status:"));
		click(host, R.id.etAvailDriveTime);
		assertTrue(toast().contains("30min rest break"));
		click(host, R.id.msgCenter);
		// One hour on duty, the driving, and one hour on duty now add up to 13.5 to 13.75 hours,
		// so the count begins with 13.
		assertTrue(text(host, R.id.msgCenter).contains("Weekly clock - hours used = 13"));

		// Driving again with no drive time left: the violation warning, not the 30-minute one.
		click(host, R.id.btnDriving);
		AppHost.idle(Duration.ofSeconds(11));
		assertEquals(" Warning: Drive Time Violation", toast());
	}

	@Test
	public void remarkGoesOnTheNextRow() throws Exception {
		AppHost host = startAndLogIn("Pat Driver");
		click(host, R.id.btnAddRemark);
		Intent intent = shadowOf(host.home.get()).getNextStartedActivity();
		// Builds the remark screen from the intent Home started.
		RemarkHandler remark = Robolectric.buildActivity(RemarkHandler.class, intent).setup().get();
		((EditText) remark.findViewById(R.id.etRemark)).setText("Scale house");
		((CheckBox) remark.findViewById(R.id.cbFueling)).setChecked(true);
		((CheckBox) remark.findViewById(R.id.cbPre)).setChecked(true);
		remark.findViewById(R.id.btnRemarkDone).performClick();
		assertTrue(remark.isFinishing());

		// The app restarts before the next status: the remark comes back from storage.
		host = AppHost.start();
		click(host, R.id.btnOnDuty);
		Cursor c = rows("Pat Driver");
		c.moveToLast();
		// The remark is written with the row of the next status change, so it is read from the
		// last row.
		String remarks = c.getString(TruckLogActivity.REMARKS);
		assertTrue(remarks, remarks.startsWith("Scale house"));
		assertTrue(remarks, remarks.contains("Fueling") && remarks.contains("Pre"));
	}

	@Test
	public void homeDimsTheScreenAndRefreshWritesTheBrightness() throws Exception {
		AppHost host = startAndLogIn("Pat Driver");
		// Brightness is read before idling, so the dimming can be measured against it.
		float before = host.main.getWindow().getAttributes().screenBrightness;
		AppHost.idle(Duration.ofSeconds(20));
		assertTrue(host.main.getWindow().getAttributes().screenBrightness < before);

		// The brightness is passed as an intent extra; Refresh writes it to the system setting and
		// finishes on its own.
		ActivityController<Refresh> refresh = Robolectric.buildActivity(Refresh.class,
				new Intent().putExtra("BRIGHTNESS", 120)).setup();
		assertEquals(120, Settings.System.getInt(refresh.get().getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS));
		assertTrue(refresh.get().isFinishing());
	}

	@Test
	public void exceptionRecordAndHelp() throws Exception {
		AppHost host = AppHost.start();
		// The stored string carries a version prefix, as the exact match in the query below shows.
		TruckLogActivity.saveExceptionRecord("disk full");
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				Uri.parse("content://brilalin.com.LogIT/ExceptionLog"), null,
				"exceptionString=?", new String[] { "Ver:1 | disk full" }, null);
		assertEquals(1, c.getCount());

		// The help menu item shows the help string as a toast.
		shadowOf(host.home.get()).clickMenuItem(R.id.help);
		assertEquals(host.home.get().getString(R.string.help), toast());
	}
}
