/*
 * Runs the dash cam loop against Robolectric's camera and recorder. chooseLoop picks a loop length
 * through Menu and the video settings screen. showHome replays Home's surface callbacks and lets
 * its loop start. recordAndReachMaxDuration writes a segment and ends it. The recorder lives in
 * the RecorderService that AppHost binds, and is read by reflection so each step can check its
 * state and output path. The tests cover alternating segments saved on Alert and a Do not record
 * choice, plus failures of the camera, the recorder and the loop folder.
 */
package brilalin.com.LogIT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Dash cam: Robolectric's Camera and MediaRecorder shadows are the device; the test plays
 * the platform's part (the Home surface's callbacks, the recorder's max-duration event, the
 * recorder writing its output file).
 */
@RunWith(RobolectricTestRunner.class)
public class DashCamTest {

	private AppHost host;
	private TruckLogActivity home;
	/**
	 * Holds both the hidden loop folder .LogITloop and the saved LogITvideos folder.
	 */
	private final File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

	@Before
	public void device() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// The device offers one back-facing camera at id 0, with a QUALITY_HIGH profile for that
		// id.
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
				ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_HIGH, 30, 2, 10000000,
						30, 1280, 720, 3, 96000, 44100, 1));
		host = AppHost.start();
		home = host.home.get();
	}

	/**
	 * Menu → Dash Cam → one of the loop choices, then Done.
	 */
	private void chooseLoop(int radioButton) {
		// Menu is built as a TruckLogMain tab, then the intent its Dash Cam button started is
		// followed by hand.
		MenuActivity menu = AppHost.tab(host.main, MenuActivity.class).get();
		menu.findViewById(R.id.btnDashCam).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		VideoSettingsActivity settings = Robolectric.buildActivity(VideoSettingsActivity.class, next)
				.setup().get();
		settings.findViewById(radioButton).performClick();
		settings.findViewById(R.id.btnVidSettingsDone).performClick();
		// Done finishes the settings screen, and callers read the stored choice right after.
		assertTrue(settings.isFinishing());
	}

	/** Back on Home: the platform creates its surface, then Home's loop runs. */
	private void showHome() {
		// Home keeps its holder in a static field, and the callbacks are replayed on it with a 480
		// by 320 size.
		home.surfaceCreated(TruckLogActivity.mSurfaceHolder);
		home.surfaceChanged(TruckLogActivity.mSurfaceHolder, PixelFormat.RGBA_8888, 480, 320);
		// Eleven seconds let Home's posted loop work run, which starts the recorder or skips it.
		AppHost.idle(Duration.ofSeconds(11));
	}

	private MediaRecorder recorder() {
		// Null when the service holds no recorder, as after Do not record or a failed camera open.
		return ReflectionHelpers.getField(host.recorder, "mMediaRecorder");
	}

	/** The device records into the file and reports the loop's end. */
	private void recordAndReachMaxDuration(String content) throws Exception {
		// Writes what the device would have recorded into the current output file, then raises the
		// max-duration event that ends the segment.
		Files.write(new File(shadowOf(recorder()).getOutputPath()).toPath(),
				content.getBytes(StandardCharsets.UTF_8));
		MediaRecorder mr = recorder();
		shadowOf(mr).getInfoListener().onInfo(mr, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
	}

	@Test
	public void loopRecordsAlternatesAndAlertSavesBothFiles() throws Exception {
		chooseLoop(R.id.rb30Sec);
		assertEquals(30, AppStatus.getInstance().getVideoLoopDuration());
		showHome();
		ShadowMediaRecorder rec = shadowOf(recorder());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, rec.getState());
		// The first segment goes to LogITVidA.mp4, and the 30 s choice becomes a 30000 ms limit.
		assertEquals(new File(pictures, ".LogITloop/LogITVidA.mp4").getPath(), rec.getOutputPath());
		assertEquals(30000, rec.getMaxDuration());

		recordAndReachMaxDuration("segment A");
		// Ending segment A starts a new recording into LogITVidB.mp4, so the loop alternates
		// between two files.
		assertEquals(new File(pictures, ".LogITloop/LogITVidB.mp4").getPath(),
				shadowOf(recorder()).getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder()).getState());

		View alert = home.findViewById(R.id.btnAlert);
		assertEquals(View.VISIBLE, alert.getVisibility());
		// The toast comes at once. The saved files are only checked after the running segment B
		// has ended.
		alert.performClick();
		assertEquals("Video Saved",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText());
		recordAndReachMaxDuration("segment B");
		// Both segments are now saved as AL, digits, underscore, four digits, then _A or _B.
		// Sorting puts A first, since the names differ only in that letter.
		String[] saved = new File(pictures, "LogITvideos").list();
		Arrays.sort(saved);
		assertEquals(2, saved.length);
		assertTrue(saved[0], saved[0].matches("AL\\d+_\\d{4}_A\\.mp4"));
		assertEquals(saved[0].replace("_A.", "_B."), saved[1]);
		assertEquals("segment A", new String(Files.readAllBytes(
				new File(pictures, "LogITvideos/" + saved[0]).toPath()), StandardCharsets.UTF_8));
		assertEquals("segment B", new String(Files.readAllBytes(
				new File(pictures, "LogITvideos/" + saved[1]).toPath()), StandardCharsets.UTF_8));

		// Leaving Home for Menu → Dash Cam destroys its surface; Do not record keeps it stopped.
		home.surfaceDestroyed(TruckLogActivity.mSurfaceHolder);
		chooseLoop(R.id.rbDNR);
		showHome();
		// With Do not record, showing Home starts no recorder and hides Alert.
		assertNull(recorder());
		assertEquals(View.INVISIBLE, alert.getVisibility());
	}

	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			// Every open fails as though the camera service can't be reached.
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void cameraThatFailsToOpenResetsTheLoop() {
		chooseLoop(R.id.rb60Sec);
		showHome();
		// The failed open resets the chosen 60 s loop to 0 and leaves neither a recorder nor a set
		// recording flag.
		assertEquals(0, AppStatus.getInstance().getVideoLoopDuration());
		assertNull(recorder());
		assertFalse((Boolean) ReflectionHelpers.getField(host.recorder, "mRecordingStatus"));
	}

	@Implements(MediaRecorder.class)
	public static class RecorderThatFailsToStart extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void start() {
			throw new IllegalStateException("start failed");
		}
	}

	/** A recorder that fails to start leaves the device's sound on. */
	@Test
	@Config(shadows = RecorderThatFailsToStart.class)
	public void recorderThatFailsToStartUnmutes() {
		chooseLoop(R.id.rb30Sec);
		showHome();
		assertFalse((Boolean) ReflectionHelpers.getField(host.recorder, "mRecordingStatus"));
		AudioManager audio = (AudioManager) home.getSystemService(Context.AUDIO_SERVICE);
		// The ring stream is not left muted after the failed start.
		assertFalse(audio.isStreamMute(AudioManager.STREAM_RING));
	}

	/** With no loop folder to be had, the loop stops and the driver is told. */
	@Test
	public void loopFolderThatCannotBeMadeStopsTheLoop() throws Exception {
		// A link to nowhere where the loop folder should be: mkdirs fails on it.
		Files.createSymbolicLink(new File(pictures, ".LogITloop").toPath(), new File("gone").toPath());
		chooseLoop(R.id.rb30Sec);
		showHome();
		// The loop length falls back to 0, and a toast tells the driver of the file problem.
		assertEquals(0, AppStatus.getInstance().getVideoLoopDuration());
		assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("There was a problem with opening a file"));
	}
}
