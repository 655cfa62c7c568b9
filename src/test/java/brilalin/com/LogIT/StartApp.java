/*
 * Boots the app through AppHost, idles it, then reads Home's views from the TruckLogActivity the
 * host holds. The screenshot is painted in layers onto one 480x800 bitmap: TruckLogMain's whole
 * window, then Home's content shifted to where the tab content sits, then any showing dialog on
 * top.
 */
package brilalin.com.LogIT;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs LogIT under Robolectric as its host, prints what Home shows and writes a
 * screenshot to target/home.png. Run by name (see README); not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost host = AppHost.start();
		// Home is read only after this idle, so the printed texts are those after eleven seconds
		// of idling, not right after start.
		AppHost.idle(Duration.ofSeconds(11));
		TruckLogActivity home = host.home.get();
		System.out.println("LogIT Home");
		for (int id : new int[] { R.id.tvDriverName, R.id.tvSampleDate, R.id.tvVersion,
				R.id.et14HrStatus, R.id.etAvailDriveTime, R.id.etOffDutyTime, R.id.msgCenter }) {
			// The cast expects each listed id to be a TextView or a subclass such as EditText; any
			// other view type throws ClassCastException.
			TextView tv = (TextView) home.findViewById(id);
			System.out.println("  " + home.getResources().getResourceEntryName(id) + ": "
					+ tv.getText());
		}
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			System.out.println("  dialog showing: new logbook wizard");
		}
		// TruckLogMain's window with Home drawn into its tab content, and a showing dialog on top.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		View content = host.main.findViewById(android.R.id.tabcontent);
		int[] at = new int[2];
		// The window is drawn first so that Home, painted next, covers the tab content area.
		draw(host.main.getWindow().getDecorView(), canvas, 480, 800, View.MeasureSpec.EXACTLY);
		// The location is read after the window's measure and layout, because it comes from that
		// layout.
		content.getLocationInWindow(at);
		canvas.save();
		canvas.translate(at[0], at[1]);
		// Home fills from the tab content's top to the bitmap's bottom; if at[1] were 100, its
		// height would be 700.
		draw(home.findViewById(android.R.id.content), canvas, 480, 800 - at[1],
				View.MeasureSpec.EXACTLY);
		canvas.restore();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			canvas.save();
			canvas.translate(20, 250);
			// Width is exactly 440 and the height is the dialog's own, capped at 300, so with the
			// offset of 20 it sits centred across 480.
			draw(dialog.getWindow().getDecorView(), canvas, 440, 300, View.MeasureSpec.AT_MOST);
			canvas.restore();
		}
		// The relative path resolves against the working directory, and the target folder must
		// already exist or the stream throws.
		File png = new File("target/home.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Measures at an exact width with the height under the given mode, lays the view out at the
	 * origin with its measured height, and draws it at the canvas's current translation.
	 */
	private static void draw(View view, Canvas canvas, int width, int height, int heightMode) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, heightMode));
		view.layout(0, 0, width, view.getMeasuredHeight());
		view.draw(canvas);
	}
}
