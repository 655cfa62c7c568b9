package brilalin.com.LogIT;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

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
	public static AppHost start() throws InterruptedException {
		AppHost host = new AppHost();
		host.splash = Robolectric.buildActivity(SplashScreen.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		SplashScreen.mSplashThread.join(60000);
		idle(Duration.ZERO);
		Intent next = shadowOf(host.splash.get()).getNextStartedActivity();
		assertEquals(TruckLogMain.class.getName(), next.getComponent().getClassName());
		host.recorder = Robolectric.buildService(RecorderService.class).create().get();
		Intent recorderIntent = new Intent(host.splash.get(), RecorderService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				recorderIntent.getComponent(), host.recorder.onBind(recorderIntent));
		host.main = Robolectric.buildActivity(TruckLogMain.class, next).setup().get();
		host.home = tab(host.main, TruckLogActivity.class);
		return host;
	}

	/** Builds a tab's activity as the TabHost would, with TruckLogMain as its parent. */
	public static <T extends android.app.Activity> ActivityController<T> tab(TruckLogMain main,
			Class<T> cls) {
		ActivityController<T> c = Robolectric.buildActivity(cls, new Intent(main, cls));
		shadowOf(c.get()).setParent(main);
		return c.setup();
	}

	/** Runs the main looper's posted work, advancing the clock by the given time. */
	public static void idle(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}
}
