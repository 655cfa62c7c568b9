/*
 * Runs the settings, update and upload screens against LogServer on port 8765, which stores
 * uploads and serves the apk from a per-test temporary folder. Each test drives the Menu tab,
 * builds the next activity from the intent its shadow captured, and runs the started service's
 * onHandleIntent on the test thread. Results are then read back from files or from AppStatus. Two
 * pieces of static state are reset between tests: the AppStatus singleton before each start and
 * TruckLogActivity.rollOffDay after each test.
 */
package brilalin.com.LogIT;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.RadioButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings, app update, sign and upload, upload settings, against the log server
 * stand-in (stubs/server) on 127.0.0.1:8765, the address in the string resource updates.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	/**
	 * Each test gets an empty folder, so the single file that assertOneUploadOfAnnsRows expects
	 * can only come from that test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;
	private AppHost host;

	@Before
	public void start() throws Exception {
		// LogServer is in the unnamed package (so `java stubs/server/LogServer.java` runs it as it
		// is), which code in a package can reach only by reflection.
		server = (HttpServer) Class.forName("LogServer").getMethod("start", int.class, Path.class)
				.invoke(null, 8765, folder.getRoot().toPath());
		// This is cleared before the app starts, so the app begins with a new AppStatus and not
		// one left by an earlier test.
		restartAppStatus();
		host = AppHost.start();
		// Clearing the services started during start-up means the first getNextStartedService in a
		// test returns a service that the test itself caused.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
	}

	@After
	public void stop() {
		// A zero delay stops at once, so the port is free for the next test's server.
		server.stop(0);
		// The 60-hour test sets this static field to 6, and it would otherwise carry into later
		// tests in the same JVM.
		TruckLogActivity.rollOffDay = 7;
	}

	@Test
	public void settingsSixtyHourWeekSetsTheWeeklyLimitAndIsSaved() throws Exception {
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(
				SettingsActivity.class, menuClick(R.id.btnSettings)).setup();
		// The default is the 70-hour week.
		assertTrue(((RadioButton) settings.get().findViewById(R.id.rb70HrWeek)).isChecked());
		settings.get().findViewById(R.id.rb60HrWeek).performClick();
		settings.get().findViewById(R.id.settings_done).performClick();
		assertTrue(settings.get().isFinishing());
		settings.pause().stop().destroy();
		// Choosing the 60-hour week sets rollOffDay to 6, against 7 for the 70-hour week.
		assertEquals(6, TruckLogActivity.rollOffDay);
		AppHost.idle(Duration.ofSeconds(11));
		assertTrue(Clock70hr.getInstance(host.home.get(), 0, 0).getMsg()
				.contains("OnDuty hours available tomorrow = 60"));

		// Both the static field and the singleton are reset, so the values read back after Home is
		// rebuilt can only come from the saved choice.
		TruckLogActivity.rollOffDay = 7;
		restartAppStatus();
		AppHost.tab(host.main, TruckLogActivity.class);
		assertTrue(AppStatus.getInstance().getWeekly60());
		assertFalse(AppStatus.getInstance().getWeekly70());
		assertEquals(6, TruckLogActivity.rollOffDay);
	}

	@Test
	public void updateAppFetchesTheApkAndHomeOpensTheInstaller() throws Exception {
		// The bytes are arbitrary, and the check below compares the downloaded copy with them byte
		// for byte.
		byte[] apk = "new LogIT build".getBytes();
		Files.write(folder.getRoot().toPath().resolve("LogIT.apk"), apk);
		clickUpdateApp();
		File file = new File(Environment.getExternalStorageDirectory(), "LogIT.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertTrue(AppStatus.getInstance().getUpdateReady());

		// Once updateReady is set, idling lets Home start the installer intent on the downloaded
		// file.
		AppHost.idle(Duration.ofSeconds(11));
		Intent install = shadowOf(host.home.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void updateAppWithNoApkOnTheServerMarksNothing() {
		clickUpdateApp();
		assertFalse(AppStatus.getInstance().getUpdateReady());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "LogIT.apk").exists());
	}

	@Test
	public void signAndUploadNeedsNameAndIdThenCertifiedUploadSendsTheDriversRows()
			throws Exception {
		addRows();
		AppStatus status = AppStatus.getInstance();
		// A fresh AppStatus has no driver name, so no activity starts and only a toast is shown.
		assertNull(menuClick(R.id.btnSignAndUpload));
		assertEquals("You must be logged in before you can upload logs",
				ShadowToast.getTextOfLatestToast());
		status.setDriverName("Ann");
		// An empty ID is refused the same as a missing one.
		status.setDriverId("");
		assertNull(menuClick(R.id.btnSignAndUpload));
		assertEquals("You must enter a Driver ID before you can upload logs",
				ShadowToast.getTextOfLatestToast());

		status.setDriverId("A-17");
		CertifyLogActivity certify = Robolectric.buildActivity(CertifyLogActivity.class,
				menuClick(R.id.btnSignAndUpload)).setup().get();
		// A click before certifying is ignored: the button ends up disabled and no service starts.
		certify.findViewById(R.id.btnUpload).performClick();
		assertFalse(certify.findViewById(R.id.btnUpload).isEnabled());
		assertNull(shadowOf(certify).getNextStartedService());
		certify.findViewById(R.id.rbCertify).performClick();
		certify.findViewById(R.id.btnUpload).performClick();
		assertTrue(certify.isFinishing());
		Intent upload = started(certify, UploadService.class);
		// Calling onHandleIntent directly runs the upload synchronously, so the server has stored
		// the file before the assertion runs.
		Robolectric.buildService(UploadService.class, upload).get().onHandleIntent(upload);
		assertOneUploadOfAnnsRows();
	}

	@Test
	public void dbUploadNowSendsTheDriversRowsAndDoneCloses() throws Exception {
		addRows();
		AppStatus.getInstance().setDriverName("Ann");
		shadowOf(host.home.get()).clickMenuItem(R.id.dbupload);
		UploadSettings screen = Robolectric.buildActivity(UploadSettings.class,
				shadowOf(host.home.get()).getNextStartedActivity()).setup().get();
		screen.findViewById(R.id.btnUploadNow).performClick();
		Intent upload = started(screen, UploadService.class);
		Robolectric.buildService(UploadService.class, upload).get().onHandleIntent(upload);
		assertOneUploadOfAnnsRows();
		screen.findViewById(R.id.btnUploadDone).performClick();
		assertTrue(screen.isFinishing());
	}

	/** Builds the Menu tab, clicks a button and returns the activity it started, if any. */
	private Intent menuClick(int button) {
		MenuActivity menu = AppHost.tab(host.main, MenuActivity.class).get();
		menu.findViewById(button).performClick();
		return shadowOf(menu).getNextStartedActivity();
	}

	/** Menu, Settings, Update App, then the UpdateAppService it starts. */
	private void clickUpdateApp() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				menuClick(R.id.btnSettings)).setup().get();
		settings.findViewById(R.id.btnUpdateApp).performClick();
		Intent update = started(settings, UpdateAppService.class);
		Robolectric.buildService(UpdateAppService.class, update).get().onHandleIntent(update);
	}

	/** The service the activity started, as its host receives it. */
	private static Intent started(Activity from, Class<?> service) {
		// The next queued service is checked against the expected class, and a null intent fails
		// here with a NullPointerException.
		Intent intent = shadowOf(from).getNextStartedService();
		assertEquals(service.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** A new AppStatus, as after a restart of the app (it is a static singleton). */
	private static void restartAppStatus() throws Exception {
		// The field name must match AppStatus's private singleton field, or getDeclaredField
		// throws NoSuchFieldException.
		Field instance = AppStatus.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Two DriverLog rows and a TripLog row of Ann's, one of each of Bob's. */
	private static void addRows() {
		// Each entry is "Table Driver"; splitting it on the space gives the table for the content
		// URI and the Driver value.
		for (String row : new String[] { "DriverLog Ann", "DriverLog Ann", "DriverLog Bob",
				"TripLog Ann", "TripLog Bob" }) {
			ContentValues values = new ContentValues();
			values.put("Driver", row.split(" ")[1]);
			RuntimeEnvironment.getApplication().getContentResolver().insert(
					Uri.parse("content://brilalin.com.LogIT/" + row.split(" ")[0]), values);
		}
	}

	private void assertOneUploadOfAnnsRows() throws Exception {
		File[] uploads = folder.getRoot().listFiles();
		// Each POST becomes its own file, so one file means exactly one upload.
		assertEquals(1, uploads.length);
		JsonObject doc = JsonParser.parseString(Files.readString(uploads[0].toPath()))
				.getAsJsonObject();
		JsonArray driverRows = doc.getAsJsonArray("driverRecords");
		JsonArray tripRows = doc.getAsJsonArray("tripRecords");
		// Only Ann's two DriverLog rows and one TripLog row may appear; Bob's rows being absent
		// keeps these counts at 2 and 1.
		assertEquals(2, driverRows.size());
		assertEquals(1, tripRows.size());
		for (JsonElement row : driverRows) {
			assertEquals("Ann", row.getAsJsonObject().get("Driver").getAsString());
		}
		// Trip records carry the name under DriverName, while driver records use Driver.
		assertEquals("Ann", tripRows.get(0).getAsJsonObject().get("DriverName").getAsString());
	}
}
