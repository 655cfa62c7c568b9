/*
 * Drives Home through Robolectric's GPS, geocoder and clock, then checks the DriverLog rows
 * written for the logged-in driver Joe. Each test starts from a freshly launched, logged-in app.
 * drive() feeds fixes ten seconds apart, click() presses a Home button and lets a minute pass, and
 * rows() reads one column back through the content provider.
 */
package brilalin.com.LogIT;

import static brilalin.com.trucklogDb.DriverConstants.GPS_BATTERY;
import static brilalin.com.trucklogDb.DriverConstants.GPS_OFF;
import static brilalin.com.trucklogDb.DriverConstants.GPS_ON;
import static brilalin.com.trucklogDb.DriverConstants.GPS_PLUGGED_IN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.EditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Auto drive: fixes come through Robolectric's shadowed GPS provider into Home's
 * UpdateLocation; the address lookup runs on the calling thread. The app reads
 * System.currentTimeMillis: instrumenting its package makes that Robolectric's clock, which
 * AppHost.idle advances.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "brilalin.com")
public class AutoDriveTest {

	private TruckLogActivity home;
	private LocationManager gps;
	private double lat = 39.8;

	@Before
	public void loggedInHome() throws Exception {
		// The stop time is static and AppHost does not reset it, so it is cleared here to keep one
		// test's stop out of the next.
		ReflectionHelpers.setStaticField(calcAutoDriveTime.class, "movementStopTime", 0L);
		// AsyncTasks run inline, so work started from a fix or a button has finished before that
		// call returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		SystemClock.setCurrentTimeMillis(1709546400000L); // 4 March 2024, 10:00 UTC
		AppHost host = AppHost.start();
		home = host.home.get();
		// The first start shows a login dialog. The name given must be Joe, the driver rows()
		// filters on.
		AlertDialog wizard = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) wizard.findViewById(R.id.username)).setText("Joe");
		wizard.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(Duration.ofMinutes(1));
		gps = (LocationManager) home.getBaseContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/** The GPS provider reports a fix every 10 s for the given time, heading north at mps. */
	private void drive(float mps, Duration d) {
		// One fix per 10 s started: 10 s gives one fix, one minute six, ninety seconds nine.
		for (long s = 0; s < d.getSeconds(); s += 10) {
			// Moves north by mps * 10 metres at about 111000 m per degree. At 30 m/s each fix lies
			// 300 m, about 0.0027 degrees, further on; at 0 the latitude stays put.
			lat += mps * 10 / 111000.0;
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(lat);
			fix.setLongitude(-89.65);
			fix.setSpeed(mps);
			fix.setAccuracy(10);
			fix.setTime(currentTimeMillisEx.get());
			shadowOf(gps).simulateLocation(fix);
			AppHost.idle(Duration.ofSeconds(10));
		}
	}

	private void click(int button) {
		home.findViewById(button).performClick();
		AppHost.idle(Duration.ofMinutes(1));
	}

	/** Joe's DriverLog rows, each as the given column. */
	private List<String> rows(String column) {
		List<String> values = new ArrayList<>();
		try (Cursor c = home.getContentResolver().query(Uri.parse("content://brilalin.com.LogIT/DriverLog"),
				null, "Driver=?", new String[] { "Joe" }, null)) {
			while (c.moveToNext()) {
				values.add(c.getString(c.getColumnIndexOrThrow(column)));
			}
		}
		return values;
	}

	@Test
	public void movingSwitchesToDrivingAndStoppingBackToOnDuty() {
		click(R.id.btnOnDuty);
		drive(0, Duration.ofSeconds(10));
		// Taken before the first moving fix, this is the time the Driving row is expected to start
		// at.
		long moveStart = currentTimeMillisEx.get();
		drive(30, Duration.ofMinutes(1));
		// Six moving fixes, one minute, leave the status at On Duty, yet the buttons are already
		// disabled.
		assertEquals(TruckLogActivity.ONDUTY, AppStatus.getInstance().getStatus());
		for (int button : new int[] { R.id.btnOnDuty, R.id.btnDriving, R.id.btnAddRemark }) {
			assertFalse(home.findViewById(button).isEnabled());
		}
		// Nine more moving fixes bring the switch to Driving. Six minutes at speed 0 then bring it
		// back to On Duty.
		drive(30, Duration.ofSeconds(90));
		assertEquals(TruckLogActivity.DRIVING, AppStatus.getInstance().getStatus());
		drive(0, Duration.ofMinutes(6));
		assertEquals(TruckLogActivity.ONDUTY, AppStatus.getInstance().getStatus());
		assertTrue(home.findViewById(R.id.btnAddRemark).isEnabled());

		// The third row is the Driving stretch starting at moveStart. Its 6 + 9 = 15 moving fixes
		// leave 14 gaps, giving 4200 / 1609.34, about 2.61 miles.
		assertEquals(List.of("1", "4", "3", "4"), rows("State"));
		assertEquals(Long.toString(moveStart), rows("StateEnterDate").get(2));
		// 14 moves of 300 m between the first moving fix and the stop
		assertEquals(14 * 300 / 1609.34, Float.parseFloat(rows("Miles").get(2)), 0.02);

		home.onPause();
		// After the pause no GPS location request remains registered.
		assertTrue(shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}

	/** The geocoding service: serves one address with the given {@link #lines}, or none. */
	@Implements(Geocoder.class)
	public static class AddressService {
		/**
		 * Null makes the lookup return no address. Each round sets it before driving.
		 */
		static String[] lines;

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			if (lines == null) return Collections.emptyList();
			Address a = new Address(Locale.US);
			for (int i = 0; i < lines.length; i++) a.setAddressLine(i, lines[i]);
			return List.of(a);
		}
	}

	@Test
	@Config(shadows = AddressService.class)
	public void geocodedAddressOrLatLonGoesOnTheNextRow() {
		// Each round adds an On Duty row and an Off Duty row. The Off Duty rows, at 2, 4 and 6,
		// take what the lookup gave at the fix between them: nothing, two lines, one line.
		for (String[] served : new String[][] { null, { "1 Main St", "Springfield, IL" },
				{ "2 Oak St, Peoria, IL" } }) {
			AddressService.lines = served;
			click(R.id.btnOnDuty);
			drive(0, Duration.ofSeconds(10));
			click(R.id.btnOffDuty);
		}
		List<String> addresses = rows("Address");
		// With no address the row holds latitude and longitude joined by a comma. With two lines
		// it holds the second.
		assertEquals("39.8,-89.65", addresses.get(2));
		assertEquals("Springfield, IL", addresses.get(4));
		// An address of one line is taken whole.
		assertEquals("2 Oak St, Peoria, IL", addresses.get(6));
		// Speed 0 keeps lat at its start, so the row's latitude is 39.8.
		assertEquals("39.8", rows("Latitude").get(4));
		assertTrue(shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	public void diagCodeTellsGpsOffFromOnAndPluggedInFromBattery() {
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		click(R.id.btnOnDuty);
		click(R.id.btnOffDuty);
		// Codes are flags joined with bitwise OR. Only the last row reads GPS off and plugged in.
		assertEquals(List.of(Integer.toString(GPS_ON | GPS_BATTERY), Integer.toString(GPS_ON | GPS_BATTERY),
				Integer.toString(GPS_OFF | GPS_PLUGGED_IN)), rows("DiagCode"));
	}
}

