/*
 * Shows a menu screen whose four buttons each open another activity. The sign-and-upload button
 * first checks the shared AppStatus singleton and starts the certify screen only when both the
 * driver name and the driver ID are non-empty and not the "NotLoggedIn" value; otherwise it shows
 * a toast. The back key is overridden so this screen never closes through it.
 */
package brilalin.com.LogIT;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;

public class MenuActivity extends Activity {
	Button btndashCam;
	Button btnSettings;
	Button btnSignAndUpload;
	Button btnLogin;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The BugSense crash-reporting session starts only when the static flag on
		// TruckLogActivity is set.
		if (TruckLogActivity.BUGSENSE)
			BugSenseHandler.initAndStartSession(MenuActivity.this, "YOUR_BUGSENSE_API_KEY");
		Log.v("Settings", "onCreate");
		// This must run before the findViewById calls below, or they return null and the
		// setOnClickListener calls would throw.
		setContentView(R.layout.menu);

		btndashCam = (Button) findViewById(R.id.btnDashCam);
		btndashCam.setOnClickListener(btnDashCamClickListener);

		btnSettings = (Button) findViewById(R.id.btnSettings);
		btnSettings.setOnClickListener(btnSettingsClickListener);

		btnSignAndUpload = (Button) findViewById(R.id.btnSignAndUpload);
		btnSignAndUpload.setOnClickListener(btnSignAndUploadClickListener);

		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(btnLoginClickListener);
	}

	/**
	 * The listener fields are set during construction, before onCreate runs, so each is already
	 * non-null when it is attached to its button.
	 */
	public View.OnClickListener btnDashCamClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.v("TruckLog", "TruckLogActivity: btnDashCamClickListener");
			Intent settingsActivity = new Intent(MenuActivity.this, VideoSettingsActivity.class);
			startActivity(settingsActivity);
		}
	};

	public View.OnClickListener btnSettingsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.v("TruckLog", "TruckLogActivity: btnSettingsClickListener");
			Intent settingsActivity = new Intent(MenuActivity.this, SettingsActivity.class);
			startActivity(settingsActivity);
		}
	};

	public View.OnClickListener btnSignAndUploadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.v("TruckLog", "TruckLogActivity: btnSignAndUploadClickListener");
			Intent cert;
			AppStatus TLStatus = AppStatus.getInstance();
			String DriverName = TLStatus.getDriverName();
			String DriverID = TLStatus.getDriverId();

			// The name is checked before the ID, so only one toast is shown. For example, a
			// non-empty name with an empty ID gives the Driver ID message, and the certify screen
			// opens only when both checks pass.
			if (DriverName.length() == 0 || DriverName.compareTo("NotLoggedIn") == 0) {
				Toast.makeText(MenuActivity.this, "You must be logged in before you can upload logs", Toast.LENGTH_LONG).show();
			} else if (DriverID.length() == 0 || DriverID.compareTo("NotLoggedIn") == 0) {
				Toast.makeText(MenuActivity.this, "You must enter a Driver ID before you can upload logs", Toast.LENGTH_LONG).show();
			} else {
				cert = new Intent(MenuActivity.this, CertifyLogActivity.class);
				startActivity(cert);
			}
		}
	};

	public View.OnClickListener btnLoginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.v("TruckLog", "TruckLogActivity: btnLoginClickListener");
			Intent dII = new Intent(MenuActivity.this, DriverInfoInput.class);
			startActivity(dII);
		}
	};

	@Override
	public void onBackPressed() {
		// Prevent"dead-end"
		Log.v("Settings", "onBackPressed");
		// super.onBackPressed is not called, so the activity stays open and only this hint is
		// shown.
		Toast.makeText(MenuActivity.this, "Please use the Tabs to navigate within the TruckLog Application", Toast.LENGTH_SHORT).show();
		return;
	}

}
