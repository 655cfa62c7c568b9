package brilalin.com.LogIT;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Screen for editing the truck and trailer numbers, their licences and the VIN. Values go into
 * the shared AppStatus and are saved to the "TruckLogStatus" preferences.
 */
public class TruckInfoInput extends Activity {

	private AppStatus TLStatus;
	Button btnDone;
	EditText truckNumber, trailerNumber, truckLicense, trailerLicense, truckVIN;

	SharedPreferences savedAppStatus;

	public View.OnClickListener btnDoneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			saveTruckInfo();
			Intent intent = new Intent(TruckInfoInput.this, DriverInfoInput.class);
			startActivity(intent);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.truck_info_input);

		TLStatus = AppStatus.getInstance();

		btnDone = (Button) findViewById(R.id.btnTruckInfoDone);
		btnDone.setOnClickListener(btnDoneClickListener);

		truckNumber = (EditText) findViewById(R.id.etTruckNumber);
		trailerNumber = (EditText) findViewById(R.id.etTrailerNumber);
		truckLicense = (EditText) findViewById(R.id.etTruckLicense);
		trailerLicense = (EditText) findViewById(R.id.etTrailerLicense);
		truckVIN = (EditText) findViewById(R.id.etTruckVIN);
		truckNumber.setHint(TLStatus.getTruckNumber());
		trailerNumber.setHint(TLStatus.getTrailerNumber());
		truckLicense.setHint(TLStatus.getTruckLicense());
		trailerLicense.setHint(TLStatus.getTrailerLicense());
		truckVIN.setHint(TLStatus.getTractorVIN());
	}

	@Override
	public void onBackPressed() {
		saveTruckInfo();
		Intent intent = new Intent(TruckInfoInput.this, DriverInfoInput.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		saveTruckInfo();
	}

	private void saveTruckInfo() {
		// The current values are only hints, so a field left empty keeps its value.
		if (truckNumber.length() != 0) TLStatus.setTruckNumber(truckNumber.getText().toString());
		if (trailerNumber.length() != 0) TLStatus.setTrailerNumber(trailerNumber.getText().toString());
		if (truckLicense.length() != 0) TLStatus.setTruckLicense(truckLicense.getText().toString());
		if (trailerLicense.length() != 0) TLStatus.setTrailerLicense(trailerLicense.getText().toString());
		if (truckVIN.length() != 0) TLStatus.setTractorVIN(truckVIN.getText().toString());
		TLStatus.setDirty(true);
		savedAppStatus = getSharedPreferences("TruckLogStatus", MODE_PRIVATE);
		TLStatus.saveTLStatus(savedAppStatus);
	}
}
