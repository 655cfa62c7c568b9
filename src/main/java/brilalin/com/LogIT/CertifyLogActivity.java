/*
 * Lets the driver certify the log before it is uploaded. The radio button's listener enables or
 * disables the upload button and changes its label. onResume clears the check each time the screen
 * returns, so certification must be given again on every visit. Upload starts UploadService and
 * closes the screen only while the button is enabled; Done just closes it, and Back shows a toast
 * instead of leaving.
 */
package brilalin.com.LogIT;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;

public class CertifyLogActivity extends Activity  {

	Button btnUpload;
	Button btnDone;
	RadioButton certified;
	
	public CompoundButton.OnCheckedChangeListener rbCertifiedCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				btnUpload.setEnabled(true);
				btnUpload.setText("Upload Log");
			} else {
				btnUpload.setEnabled(false);
				btnUpload.setText("Log not certified");
			}
		}
	};
	public View.OnClickListener btnUploadClickListener  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.v("TruckLog", "TruckLogActivity: btnCertifiedUploadClickListener");
			// The upload runs only in the certified state set by the radio listener.
			if (btnUpload.isEnabled()) {
				Intent Lintent = new Intent(CertifyLogActivity.this, UploadService.class);
				startService(Lintent);
				finish();

			}
		}
	};
	public View.OnClickListener btnDoneClickListener  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CertifyLogActivity.this.finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (TruckLogActivity.BUGSENSE == true) {
			BugSenseHandler.initAndStartSession(CertifyLogActivity.this, "YOUR_BUGSENSE_API_KEY");
		}

		Log.v("Settings", "onCreate");
		setContentView(R.layout.log_certify);
		btnUpload = (Button) findViewById(R.id.btnUpload);
		btnUpload.setOnClickListener(btnUploadClickListener);
		btnDone = (Button) findViewById(R.id.btnCertifyDone);
		btnDone.setOnClickListener(btnDoneClickListener);
		certified = (RadioButton) findViewById(R.id.rbCertify);
		certified.setOnCheckedChangeListener(rbCertifiedCheckListener);	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The check-change listener fires only when the state actually changes, so the button is
		// also reset directly for the case where it was already unchecked.
		certified.setChecked(false);
		btnUpload.setEnabled(false);
		btnUpload.setText("Log not certified");
	}

	@Override
	public void onBackPressed() {
		Log.v("Settings", "onBackPressed");
		// Back is swallowed: the screen stays open and the user is told to use the tabs.
		Toast.makeText(CertifyLogActivity.this, "Please use the Tabs to navigate within the TruckLog Application", Toast.LENGTH_SHORT).show();
	}
}
