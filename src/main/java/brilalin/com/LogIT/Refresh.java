/*
 * Sets the system screen brightness from the BRIGHTNESS int in its launching intent and closes
 * itself straight away.
 */
package brilalin.com.LogIT;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager.LayoutParams;

/*
 *	This is an activity created to restore the screen brightness.
 */
public class Refresh extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Log.v("Refresh", "onCreate");
		
	}

	@Override
	public void onResume() {
		
	    super.onResume();
		Log.v("Refresh", "onResume");
		try {
			int _brightness;
			// Missing extras throw a NullPointerException and writing settings without permission
			// throws; either is recorded and finish() still runs, leaving brightness unchanged.
			_brightness = getIntent().getExtras().getInt("BRIGHTNESS");
			getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);  
			Settings.System.putInt(getContentResolver(), 
					Settings.System.SCREEN_BRIGHTNESS, 
					_brightness);
			}
		catch (Exception e ) {
	        TruckLogActivity.saveExceptionRecord(e.toString() + " atRefresh line 24 " );
	    }
		
		finish();

	}
}
