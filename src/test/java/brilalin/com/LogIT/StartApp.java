package brilalin.com.LogIT;

import android.graphics.Bitmap;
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
 * screenshot to target/home.png. Run by name (see README); not a test of a job.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost host = AppHost.start();
		AppHost.idle(Duration.ofSeconds(11));
		TruckLogActivity home = host.home.get();
		System.out.println("LogIT Home");
		for (int id : new int[] { R.id.tvDriverName, R.id.tvSampleDate, R.id.tvVersion,
				R.id.et14HrStatus, R.id.etAvailDriveTime, R.id.etOffDutyTime, R.id.msgCenter }) {
			TextView tv = (TextView) home.findViewById(id);
			System.out.println("  " + home.getResources().getResourceEntryName(id) + ": "
					+ tv.getText());
		}
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			System.out.println("  dialog showing: new logbook wizard");
		}
		View screen = host.main.getWindow().getDecorView().getRootView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(bitmap));
		File png = new File("target/home.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screenshot: " + png.getAbsolutePath());
	}
}
