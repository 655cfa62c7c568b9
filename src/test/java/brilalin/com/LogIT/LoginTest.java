/*
 * Robolectric tests of choosing and adding drivers through DriverInfoInput and DriverInfoGetName,
 * and of the trip info editors. The login helper stores Ann as logged in, starts the app, opens
 * the Menu tab and clicks Login. The next helper checks each started activity and builds it from
 * its intent. The insert helper fills each named column with the driver name, a dash and the
 * column name, so assertions can tell which row and column a value came from. The activities fill
 * the AppStatus singleton, and the tests read it back.
 */
package brilalin.com.LogIT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Login and driver choice, and the trip info editors, run from the Menu tab. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	static final Uri DRIVER = Uri.parse("content://brilalin.com.LogIT/DriverLog");
	static final Uri TRIP = Uri.parse("content://brilalin.com.LogIT/TripLog");
	/**
	 * The order matches the getters checked in the first test and the expected editor values in
	 * the last one. It is also the query projection order.
	 */
	static final String[] TRIP_COLS = { "SecondDriver", "TruckNum", "TrailerNum", "Carrier",
			"CarrierAddr", "BillOfLading", "Shipper", "Commodity", "CarrierDOT", "TruckVin",
			"TruckLic", "TrailerLic" };

	/** Starts the app with Ann logged in and opens Menu → Login. */
	ActivityController<DriverInfoInput> login() throws Exception {
		// commit writes synchronously, so the app reads these values when it starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("TruckLogStatus", 0).edit()
				.putString("DriverName", "Ann").putBoolean("LoggedIn", true).putInt("Status", 1)
				.commit();
		Activity menu = AppHost.tab(AppHost.start().main, MenuActivity.class).get();
		menu.findViewById(R.id.btnLogin).performClick();
		ActivityController<DriverInfoInput> input = next(menu, DriverInfoInput.class);
		// Runs pending looper tasks without moving the clock.
		AppHost.idle(Duration.ZERO);
		return input;
	}

	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup();
	}

	/** Inserts a row for the driver through the provider; each named column holds driver-column. */
	static void insert(Uri uri, String driver, int state, String... cols) {
		ContentValues v = new ContentValues();
		v.put("Driver", driver);
		// A state of 0 leaves State unset, which is how TripLog rows are inserted.
		if (state > 0) v.put("State", state);
		for (String c : cols) v.put(c, driver + "-" + c);
		RuntimeEnvironment.getApplication().getContentResolver().insert(uri, v);
	}

	@Test
	public void choosingDriverLoadsItsStatusAndTripAndAddDriverLogsIn() throws Exception {
		// Bob has two driver rows with Ann's between them; only his later row (state 3) should be
		// loaded.
		insert(DRIVER, "Bob", 1, "DriverId");
		insert(DRIVER, "Ann", 2, "DriverId", "DriverCDL");
		insert(DRIVER, "Bob", 3, "DriverId", "DriverCDL");
		insert(TRIP, "Bob", 0, "DriverId");
		insert(TRIP, "Ann", 0, "DriverId", "TruckNum");
		// TRIP_COLS plus DriverId, so Bob's last trip row fills every trip field.
		String[] bobTrip = Arrays.copyOf(TRIP_COLS, TRIP_COLS.length + 1);
		bobTrip[TRIP_COLS.length] = "DriverId";
		insert(TRIP, "Bob", 0, bobTrip);
		ActivityController<DriverInfoInput> input = login();

		Spinner spinner = (Spinner) input.get().findViewById(R.id.spinner1);
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < spinner.getCount(); i++) items.add(spinner.getItemAtPosition(i));
		// Each driver is listed once, Ann before Bob although Bob's row came first, and the add
		// entry is last.
		assertEquals(Arrays.asList("Ann", "Bob", "Add or Edit Driver"), items);

		spinner.setSelection(1);
		AppHost.idle(Duration.ZERO);
		AppStatus s = AppStatus.getInstance();
		// Name, status 3, ID and CDL come from Bob's later driver row, and each trip field from
		// his last trip row.
		List<Object> expected = new ArrayList<Object>(Arrays.asList("Bob", 3, "Bob-DriverId",
				"Bob-DriverCDL"));
		for (String c : TRIP_COLS) expected.add("Bob-" + c);
		assertEquals(expected, Arrays.asList(s.getDriverName(), s.getStatus(), s.getDriverId(),
				s.getDriverCDL(), s.getSecondDriverName(), s.getTruckNumber(), s.getTrailerNumber(),
				s.getCarrierName(), s.getCarrierAddress(), s.getBillOfLading(), s.getShipperName(),
				s.getCommodity(), s.getCarrierDOT(), s.getTractorVIN(), s.getTruckLicense(),
				s.getTrailerLicense()));
		assertEquals(3L, (long) s.getTripRecord()); // the _id of Bob's last trip row
		// Choosing a driver starts DriverInfoGetName. Taking that intent here leaves only the
		// later start for the next check.
		next(input.get(), DriverInfoGetName.class);

		// Index 2 is the Add or Edit Driver entry.
		spinner.setSelection(2);
		AppHost.idle(Duration.ZERO);
		// "Add or Edit Driver" keeps Bob's ID, CDL and status.
		assertEquals(Arrays.asList("Bob-DriverId", "Bob-DriverCDL", 3),
				Arrays.asList(s.getDriverId(), s.getDriverCDL(), s.getStatus()));
		// Stopped before the name screen is built, so restart and resume below act as a return to
		// the chooser.
		input.pause().stop();
		DriverInfoGetName name = next(input.get(), DriverInfoGetName.class).get();
		((EditText) name.findViewById(R.id.etDriverInfoName)).setText("Cy");
		((EditText) name.findViewById(R.id.etDriverId)).setText("Cy-id");
		((EditText) name.findViewById(R.id.etDriverCDL)).setText("Cy-cdl");
		name.findViewById(R.id.btnDriverNameDone).performClick();
		assertTrue(name.isFinishing());
		// The new driver is logged in with status 1, which is Off Duty.
		assertEquals(Arrays.asList("Cy", "Cy-id", "Cy-cdl", true, 1),
				Arrays.asList(s.getDriverName(), s.getDriverId(), s.getDriverCDL(), s.getLoggedIn(),
						s.getStatus()));
		// The ID is also stored in TruckLogStatus, not only in AppStatus.
		assertEquals("Cy-id", name.getSharedPreferences("TruckLogStatus", 0).getString("DriverId", ""));
		// Back on the chooser, the new driver is listed before "Add or Edit Driver" and selected.
		input.restart().resume();
		AppHost.idle(Duration.ZERO);
		assertEquals("Cy", spinner.getSelectedItem());
		assertEquals("Add or Edit Driver", spinner.getItemAtPosition(spinner.getCount() - 1));
	}

	@Test
	public void emptyDriverIdFallsBackToName() {
		AppStatus s = AppStatus.getInstance();
		// An ID equal to the name counts as defaulted from the name.
		s.setDriverName("Dee");
		s.setDriverId("Dee");
		DriverInfoGetName name = Robolectric.buildActivity(DriverInfoGetName.class).setup().get();
		// An ID defaulted from the name shows as an empty box.
		assertEquals("", ((EditText) name.findViewById(R.id.etDriverId)).getText().toString());
		((EditText) name.findViewById(R.id.etDriverInfoName)).setText("Eve");
		name.findViewById(R.id.btnDriverNameDone).performClick();
		// With the ID box left empty, the ID falls back to the new name, Eve.
		assertEquals("Eve", s.getDriverId());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void tripEditorsStoreFieldsAndHomeSavesThemAsTripRow() throws Exception {
		DriverInfoInput input = login().get();
		// Each entry holds the button on the chooser, the editor class, its done button and its
		// text field IDs.
		Object[][] editors = {
				{ R.id.btnCarrier, CarrierInfoInput.class, R.id.btnCarrierDone,
						new int[] { R.id.etCarrierName, R.id.etCarrierAddress, R.id.etCarrierDOT } },
				{ R.id.btn2ndDriver, SecondDriverInfoInput.class, R.id.btnSecondDone,
						new int[] { R.id.etSecondDriver, R.id.et2ndDriverID } },
				{ R.id.btnTruck, TruckInfoInput.class, R.id.btnTruckInfoDone,
						new int[] { R.id.etTruckNumber, R.id.etTrailerNumber, R.id.etTruckLicense,
								R.id.etTrailerLicense, R.id.etTruckVIN } },
				{ R.id.btnShipper, ShipperInfoInput.class, R.id.btnShipperDone,
						new int[] { R.id.etShipperName, R.id.etCommodity, R.id.etBillOfLading } } };
		for (Object[] e : editors) {
			input.findViewById((Integer) e[0]).performClick();
			Activity editor = next(input, (Class<Activity>) e[1]).get();
			// Each field gets its own resource entry name, so the saved trip row shows which field
			// fed which column.
			for (int id : (int[]) e[3]) ((EditText) editor.findViewById(id)).setText(
					editor.getResources().getResourceEntryName(id));
			editor.findViewById((Integer) e[2]).performClick();
			assertTrue(editor.isFinishing());
		}
		// Opened again and left empty, the editors keep the values they show only as hints.
		for (Object[] e : editors) {
			// The second driver editor is not reopened; its ID is checked as the first pass left
			// it.
			if (e[1] == SecondDriverInfoInput.class) continue;
			input.findViewById((Integer) e[0]).performClick();
			next(input, (Class<Activity>) e[1]).get().findViewById((Integer) e[2]).performClick();
		}
		AppStatus s = AppStatus.getInstance();
		assertEquals("et2ndDriverID", s.getSecondDriverId());
		// The editors leave AppStatus marked dirty until Home saves.
		assertTrue(s.getDirty());

		// After 11 seconds Home has saved the trip as a new TripLog row and cleared the dirty
		// flag.
		AppHost.idle(Duration.ofSeconds(11));
		assertEquals(false, s.getDirty());
		Cursor trip = RuntimeEnvironment.getApplication().getContentResolver().query(TRIP, TRIP_COLS,
				null, null, null);
		assertTrue(trip.moveToLast());
		List<String> row = new ArrayList<>();
		for (int i = 0; i < TRIP_COLS.length; i++) row.add(trip.getString(i));
		trip.close();
		assertEquals(Arrays.asList("etSecondDriver", "etTruckNumber", "etTrailerNumber",
				"etCarrierName", "etCarrierAddress", "etBillOfLading", "etShipperName", "etCommodity",
				"etCarrierDOT", "etTruckVIN", "etTruckLicense", "etTrailerLicense"), row);
		// The driver row Home wrote with it points at that trip row.
		Cursor ids = RuntimeEnvironment.getApplication().getContentResolver().query(TRIP,
				new String[] { "_id" }, null, null, null);
		// The last DriverLog row's TripRec must equal the last TripLog _id.
		Cursor driver = RuntimeEnvironment.getApplication().getContentResolver().query(DRIVER,
				new String[] { "TripRec" }, null, null, null);
		assertTrue(ids.moveToLast() && driver.moveToLast());
		assertEquals(ids.getLong(0), driver.getLong(0));
	}
}
