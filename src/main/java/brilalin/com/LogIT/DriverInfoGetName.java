/*
 * Collects the driver's name, ID and CDL number, stores them in the shared AppStatus object and
 * saves that to the "TruckLogStatus" preferences. The Done button logs the driver in as a fresh
 * off-duty session: it clears the 10- and 14-hour times and flags the status dirty so the hour
 * clocks get recomputed. The back key only stores the typed fields and returns to TruckLogMain.
 * onResume fills the boxes from AppStatus, and onStop finishes the activity so it never stays in
 * the back stack.
 */
package brilalin.com.LogIT;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.bugsense.trace.BugSenseHandler;

public class DriverInfoGetName extends Activity {
    Button btnDone;
    EditText DriverTextBox;
    EditText DriverIdTextBox;
    EditText DriverCDLTextBox;
    AppStatus TLStatus;
	SharedPreferences savedAppStatus;

    
	@Override
	public void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);
		if (TruckLogActivity.BUGSENSE) 	BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		Log.v("DriverInfoGetName","onCreate");
		this.setContentView(R.layout.driver_info_get_name);
		this.TLStatus = AppStatus.getInstance();
		this.btnDone = (Button) this.findViewById(R.id.btnDriverNameDone);
		this.btnDone.setOnClickListener(driverNameDone);
		DriverTextBox=(EditText) findViewById(R.id.etDriverInfoName);		
		this.DriverIdTextBox = (EditText)findViewById(R.id.etDriverId);
		this.DriverCDLTextBox = (EditText)findViewById(R.id.etDriverCDL);
	}
	
    @Override
    public void onBackPressed()
	{
		Log.v("DriverInfoGetName","onBackPressed");
		// Stores the fields exactly as typed, so an empty ID is saved empty here, unlike on the
		// Done path, and the login flag and status are left unchanged.
		TLStatus.setDriverName(DriverTextBox.getText().toString());
		TLStatus.setDriverId(this.DriverIdTextBox.getText().toString());
		TLStatus.setDriverCDL(this.DriverCDLTextBox.getText().toString());
		TLStatus.setDirty(true);
		this.savedAppStatus = getSharedPreferences("TruckLogStatus", 0);
		TLStatus.saveTLStatus(savedAppStatus);
		Intent intent = new Intent(this, TruckLogMain.class);
		startActivity(intent);
		this.finish();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.v("DriverInfoGetName","onResume");
		// "NotLoggedIn" is the placeholder name used when no driver is set, so it is shown as an
		// empty box with a hint instead.
		if (TLStatus.getDriverName().compareTo("NotLoggedIn") == 0)
		{
		   DriverTextBox.setText("");
		   DriverTextBox.setHint("Driver Name");
		} else
		{
			DriverTextBox.setText(TLStatus.getDriverName());
		}
		String driverid = TLStatus.getDriverId();
    	// An ID equal to the name was filled in by the Done button when the ID was left blank, so
    	// it is shown blank again.
    	if (driverid.compareTo(TLStatus.getDriverName()) == 0 )
    	{
    		driverid = "";
    	}
		this.DriverIdTextBox.setText(driverid);
		this.DriverCDLTextBox.setText(TLStatus.getDriverCDL());
		this.DriverIdTextBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
		this.DriverCDLTextBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
		this.DriverTextBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		this.DriverIdTextBox.setSingleLine(true);
		this.DriverTextBox.setSingleLine(true);
		this.DriverCDLTextBox.setSingleLine(true);
		
	}
	@Override
	public void onPause()
	{
		super.onPause();
		Log.v("DriverInfoGetName","onPause");
	}
	@Override
	public void onStop()
	{
		super.onStop();
		Log.v("DriverInfoGetName","onStop");
		// Finishing on stop means that leaving this screen in any way closes it, and a later visit
		// starts a new instance.
		this.finish();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		Log.v("DriverInfoGetName","onStart");
	}
	
	@Override
	public void onRestart()
	{
		super.onRestart();
		Log.v("DriverInfoGetName","onRestart");
	}
	
	@Override 
	public void onDestroy()
	{
		super.onDestroy();
		Log.v("DriverInfoGetName","onDestroy");
		if (TruckLogActivity.BUGSENSE) 	BugSenseHandler.closeSession(this);
	}
	
	public View.OnClickListener driverNameDone = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Log.v("DriverInfoGetName","DriverNameDone onClick");
			TLStatus.setDriverName(DriverTextBox.getText().toString());
			String driverid = DriverIdTextBox.getText().toString();
			// A blank ID falls back to the driver name; onResume hides that copy again.
			if (driverid.length() == 0)
			{
				driverid = TLStatus.getDriverName();
			}
			TLStatus.setDriverId(driverid);
			TLStatus.setDriverCDL(DriverCDLTextBox.getText().toString());
			TLStatus.setLoggedIn(true);
			TLStatus.setDirty( true);
			TLStatus.setStatus(TruckLogActivity.OFFDUTY);       // set to OFF DUTY for new session
			// A 14-hour time of 0 makes ClockCalculators.getCurrent14HrStatus rebuild the start
			// through get14HrStart, which also recomputes while the dirty flag is set.
			TLStatus.set10HrTime(0L);      //clear residual time
			TLStatus.set14HrTime(0L);      //clear residual time
			savedAppStatus = getSharedPreferences("TruckLogStatus", 0);
			TLStatus.saveTLStatus(savedAppStatus);
			DriverInfoGetName.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			Log.v("DriverInfoGetName","DriverNameDone onClick - calling finish()");
			TruckLogActivity.dataCleanupThreadHasRun = false;  //New Driver Login.
			DriverInfoGetName.this.finish();
		}
	};
}
