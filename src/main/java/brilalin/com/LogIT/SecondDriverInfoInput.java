/*
 * Collects a second driver's name and ID on one screen and stores them in the shared AppStatus
 * instance, saved under the "TruckLogStatus" preferences. The Done button and the back key both
 * save, so edits are kept either way; they differ only in what happens after.
 */
package brilalin.com.LogIT;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

public class SecondDriverInfoInput extends Activity{
	
	Button btnDone;
	EditText DriverTextBox;
	EditText DriverIdTextBox;
	AppStatus TLStatus;
	SharedPreferences savedAppStatus;
	
	/**
	 * Copies both text fields into AppStatus, marks it dirty, writes it to preferences, hides the
	 * keyboard and closes.
	 */
	public View.OnClickListener SecondDriverNameDone = new View.OnClickListener() {
		
		public void onClick(View v) {
			
			TLStatus.setSecondDriverName(DriverTextBox.getText().toString());
			TLStatus.setSecondDriverId(DriverIdTextBox.getText().toString());
			TLStatus.setDirty(true);
			savedAppStatus = getSharedPreferences("TruckLogStatus", 0);
			TLStatus.saveTLStatus(savedAppStatus);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
			finish();
		}
	};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("SecondDriverInfoInput", "onCreate");
    	setContentView(R.layout.second_driver_info);
    	
        // Must be set here, before either save path can run, since both use it.
        TLStatus = AppStatus.getInstance();
        
        btnDone = (Button) findViewById(R.id.btnSecondDone);
        btnDone.setOnClickListener(SecondDriverNameDone);
        
        DriverTextBox = (EditText) findViewById(R.id.etSecondDriver);
        DriverIdTextBox = (EditText) findViewById(R.id.et2ndDriverID);
        
        // Opens the keyboard at once; onResume repeats this when the screen returns.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
	
	/**
	 * Saves exactly as Done does, then starts TruckLogMain with tabToStart set to 1 rather than
	 * simply returning.
	 */
	public void onBackPressed() {
		Log.v("SecondDriverInfoInput", "onBackPressed");
		TLStatus.setSecondDriverName(DriverTextBox.getText().toString());
		TLStatus.setSecondDriverId(DriverIdTextBox.getText().toString());
		TLStatus.setDirty(true);
		savedAppStatus = getSharedPreferences("TruckLogStatus", 0);
		TLStatus.saveTLStatus(savedAppStatus);

		Intent i = new Intent(this, TruckLogMain.class);
		i.putExtra("tabToStart", 1);
		startActivity(i);
    	this.finish();
	}

	public void onPause() {
		
		super.onPause();
	}
	
	public void onResume() {
		super.onResume();
		Log.v("SecondDriverInfoInput", "onResume");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	
}
