package brilalin.com.LogIT;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the host's part for tests and the start: launches SplashScreen as the launcher does,
 * lets its thread finish, follows the TruckLogMain intent it started and builds the current tab's
 * activity with TruckLogMain as its parent (Robolectric's TabHost starts none itself).
 */
public class AppHost {

	public ActivityController<SplashScreen> splash;
	public TruckLogMain main;
	public ActivityController<TruckLogActivity> home;
	public RecorderService recorder;

	/** Starts the app from its launcher activity and returns with Home resumed. */
	public static AppHost start() throws Exception {
		// This must run before any activity is built, or singletons from an earlier test would be
		// picked up in onCreate.
		resetStatics();
		AppHost host = new AppHost();
		host.splash = Robolectric.buildActivity(SplashScreen.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		// The TruckLogMain intent is started from this thread. idle(ZERO) then runs the work the
		// thread posted to the main looper without moving the clock.
		SplashScreen.mSplashThread.join(60000);
		idle(Duration.ZERO);
		Intent next = shadowOf(host.splash.get()).getNextStartedActivity();
		assertEquals(TruckLogMain.class.getName(), next.getComponent().getClassName());
		// The service is registered before TruckLogMain and Home are built, so a bind made during
		// their setup receives this instance's binder.
		host.recorder = Robolectric.buildService(RecorderService.class).create().get();
		Intent recorderIntent = new Intent(host.splash.get(), RecorderService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				recorderIntent.getComponent(), host.recorder.onBind(recorderIntent));
		host.main = Robolectric.buildActivity(TruckLogMain.class, next).setup().get();
		host.home = tab(host.main, TruckLogActivity.class);
		return host;
	}

	/**
	 * The app keeps singletons and flags in static fields, which outlive one test's application:
	 * start each test as a fresh process would.
	 */
	static void resetStatics() throws Exception {
		for (Class<?> c : new Class<?>[] { AppStatus.class, Clock10hr.class, Clock11hr.class,
				Clock14hr.class, Clock70hr.class, calcAutoDriveTime.class }) {
			// Each listed class must declare a static _instance field, or getDeclaredField throws
			// NoSuchFieldException.
			Field f = c.getDeclaredField("_instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		Field service = TruckLogActivity.class.getDeclaredField("mService");
		service.setAccessible(true);
		service.set(null, null);
		TruckLogActivity.dataCleanupThreadHasRun = false;
		TruckLogActivity.mFirstTime = true;
		TruckLogActivity.recording = false;
		TruckLogActivity.displaySurfaceReady = false;
		TruckLogActivity.mSurfaceView = null;
		TruckLogActivity.mSurfaceHolder = null;
		TruckLogActivity.allowBrightnessAdjust = true;
		TruckLogActivity.HOURLY_LOG_SENT = false;
		TruckLogActivity.currentLocation = null;
	}

	/** Builds a tab's activity as the TabHost would, with TruckLogMain as its parent. */
	public static <T extends android.app.Activity> ActivityController<T> tab(TruckLogMain main,
			Class<T> cls) {
		ActivityController<T> c = Robolectric.buildActivity(cls, new Intent(main, cls));
		// The parent is set before setup, so getParent() already returns TruckLogMain in onCreate.
		shadowOf(c.get()).setParent(main);
		return c.setup();
	}

	/** Runs the main looper's posted work, advancing the clock by the given time. */
	public static void idle(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}
}
