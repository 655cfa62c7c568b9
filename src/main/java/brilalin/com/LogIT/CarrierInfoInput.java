/*
 * Edits the carrier name, address and DOT entry held in the AppStatus instance and writes it to
 * the private "TruckLogStatus" preferences. onCreate wires the views and shows the stored values
 * as hints. The Done listener, onBackPressed and onPause each copy every non-empty field into
 * AppStatus, mark it dirty and save it. Done and Back then open DriverInfoInput and finish this
 * screen, so either route moves forward to driver details. Crash reporting is opened in onCreate
 * and closed in onDestroy only while TruckLogActivity.BUGSENSE is true.
 */
package brilalin.com.LogIT;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bugsense.trace.BugSenseHandler;

public class CarrierInfoInput extends Activity {

	/**
	 * Obtained in onCreate from AppStatus.getInstance(); the listeners and lifecycle methods write
	 * the carrier fields into it.
	 */
	private AppStatus TLStatus;
	Button btnDone;
	Intent parentActivityIntent;
	EditText carrierName, carrierAddress, carrierDOT;

	SharedPreferences savedAppStatus;

	/**
	 * Done saves the fields filled in, marks the status dirty, then opens driver info. finish() keeps
	 * this screen off the back stack.
	 */
	public View.OnClickListener btnDoneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Empty fields are skipped, so a blank box keeps the stored value instead of clearing
			// it; dirty is set only when at least one field has text.
			if (carrierName.getText().length() != 0) {
				TLStatus.setCarrierName(carrierName.getText().toString());
				TLStatus.setDirty(true);
			}
			if (carrierAddress.getText().length() != 0) {
				TLStatus.setCarrierAddress(carrierAddress.getText().toString());
				TLStatus.setDirty(true);
			}
			if (carrierDOT.getText().length() != 0) {
				TLStatus.setCarrierDOT(carrierDOT.getText().toString());
				TLStatus.setDirty(true);
			}

			savedAppStatus = getSharedPreferences("TruckLogStatus",MODE_PRIVATE);
			TLStatus.saveTLStatus(savedAppStatus);

			Intent intent = new Intent(CarrierInfoInput.this, DriverInfoInput.class);
			startActivity(intent);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The session is opened only when the flag is on; onDestroy checks the same flag, so open
		// and close stay paired.
		if (TruckLogActivity.BUGSENSE == true) {
			BugSenseHandler.initAndStartSession(CarrierInfoInput.this, "YOUR_BUGSENSE_API_KEY");
		}

		// The activity is being created.
		setContentView(R.layout.carrier_info_input);

		TLStatus = AppStatus.getInstance();

		btnDone = (Button) findViewById(R.id.btnCarrierDone);
		btnDone.setOnClickListener(btnDoneClickListener);

		carrierName = (EditText) findViewById(R.id.etCarrierName);
		carrierAddress = (EditText) findViewById(R.id.etCarrierAddress);
		carrierDOT = (EditText) findViewById(R.id.etCarrierDOT);
		// Current values are shown as hints, not text, so a field left empty keeps its value.
		carrierName.setHint(TLStatus.getCarrierName());
		carrierAddress.setHint(TLStatus.getCarrierAddress());
		carrierDOT.setHint(TLStatus.getCarrierDOT());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (TruckLogActivity.BUGSENSE == true) {
			BugSenseHandler.closeSession(CarrierInfoInput.this);
		}
	}

	// The back button was pressed
	@Override
	public void onBackPressed() {
		// Back does not return to the previous screen: it saves exactly like Done and moves
		// forward to DriverInfoInput.
		if (carrierName.getText().length() != 0) {
			TLStatus.setCarrierName(carrierName.getText().toString());
			TLStatus.setDirty(true);
		}
		if (carrierAddress.getText().length() != 0) {
			TLStatus.setCarrierAddress(carrierAddress.getText().toString());
			TLStatus.setDirty(true);
		}
		if (carrierDOT.getText().length() != 0) {
			TLStatus.setCarrierDOT(carrierDOT.getText().toString());
			TLStatus.setDirty(true);
		}

		savedAppStatus = getSharedPreferences("TruckLogStatus",MODE_PRIVATE);
		TLStatus.saveTLStatus(savedAppStatus);

		Intent intent = new Intent(CarrierInfoInput.this, DriverInfoInput.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		/*
		 * The activity is going to the background. We have to commit any changes
		 * that should be persisted beyond the current session.
		 */

		if (carrierName.getText().length() != 0) {
			TLStatus.setCarrierName(carrierName.getText().toString());
			TLStatus.setDirty(true);
		}
		if (carrierAddress.getText().length() != 0) {
			TLStatus.setCarrierAddress(carrierAddress.getText().toString());
			TLStatus.setDirty(true);
		}
		if (carrierDOT.getText().length() != 0) {
			TLStatus.setCarrierDOT(carrierDOT.getText().toString());
			TLStatus.setDirty(true);
		}

		// onPause also runs after finish() from Done or Back, so the same values are saved a
		// second time; on its own it keeps edits when the user leaves without pressing either
		// button.
		savedAppStatus = getSharedPreferences("TruckLogStatus",MODE_PRIVATE);
		TLStatus.saveTLStatus(savedAppStatus);
	}
}
