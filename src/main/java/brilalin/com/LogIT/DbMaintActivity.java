/*
 * Shows one driver's log rows from the DriverLog provider as a scrollable list of text blocks.
 * onCreate queries the rows that match the "Driver" intent extra and turns each row into a
 * multi-line string. Each string holds formatted entry and exit times, time in state, state name,
 * location, miles, remarks, a hex diagnostic code and the trip record. The strings are loaded into
 * an ArrayAdapter behind the ListView, and the cursor opened in onCreate is closed in onPause.
 */
package brilalin.com.LogIT;

import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bugsense.trace.BugSenseHandler;

import java.sql.Date;
import java.text.DateFormat;

public class DbMaintActivity extends ListActivity {

	
	ListView dblist;
	ContentResolver driverTable;
	Uri driverUri;
	Cursor cursor = null;
	
	/**
	 * Returning false leaves long presses unconsumed, so they do nothing beyond the list's default
	 * handling.
	 */
	public AdapterView.OnItemLongClickListener listener = new AdapterView.OnItemLongClickListener()
	{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long rowId) {
			return false;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (TruckLogActivity.BUGSENSE) 	BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		
		setContentView(R.layout.dbmaint);
    
		Intent intent = getIntent();				
		String Driver = intent.getStringExtra("Driver");  //Extract only records for this driver
		
		String myDriverUri = "content://brilalin.com.LogIT/DriverLog";
        driverUri = Uri.parse(myDriverUri);
        driverTable = getContentResolver();
        if (cursor != null && cursor.isClosed() == false) 
        	{
        	cursor.close();
        	}
        String [] SelArgs = {Driver};
		// Columns are read by index below, so they depend on the provider's column order: 3 and 4
		// hold the entry and exit times, and 8 holds the state.
		cursor =  driverTable.query(driverUri, null, "Driver=?", SelArgs, null);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,  R.layout.db_record);
		Integer id;
		String name, remark;
		Long enter, exit, timeInState;
		Integer state;
		String strState;
		String Address, Latitude, Longitude;
		Float Miles;
		Integer DiagCode;
		Long TripRec;
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			id = cursor.getInt(0);
			name= cursor.getString(1);
			remark = cursor.getString(2);
			enter = cursor.getLong(3);
			Date dtEnter = new Date(enter);
			String strEnter  = DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT).format(dtEnter);
			exit = cursor.getLong(4);
			String strExit;
			// An exit of 0 marks the record that is still open; it shows as Pending and its
			// duration runs up to the current time.
			if (exit != 0)
			{
			Date dtExit = new Date(exit) ;
			strExit =  DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT).format(dtExit);
			} else 
			{
				strExit = "Pending";
				exit = currentTimeMillisEx.get();
			}
			timeInState = exit - enter;
			// Formats milliseconds as hours:minutes:seconds without wrapping the hours, e.g.
			// 9,045,000 ms gives 02:30:45 and 90,000,000 ms gives 25:00:00.
			String strtimeInState = String.format("%02d", timeInState/(60 * 60 * 1000 )) + 
					":"+ String.format("%02d", (timeInState/( 60 * 1000 )) % 60) +
					":" +
					String.format("%02d", (timeInState/1000) % 60);

			state = cursor.getInt(8);
			switch(state)
			{
				case TruckLogActivity.DRIVING:
					strState = "Driving";
					break;
				case TruckLogActivity.OFFDUTY:
					strState = "Off Duty";
					break;
				case TruckLogActivity.ONDUTY:
					strState = "On Duty";
					break;
				case TruckLogActivity.SLEEPER:
					strState = "Sleeper";
					break;
				// A state code outside the four known ones is shown by its number rather than
				// dropped.
				default:
					strState = "Unknown = " + state.toString();
					break;
			}
			Address = cursor.getString(5);
			Latitude = cursor.getString(6);
			Longitude = cursor.getString(7);
			Miles = cursor.getFloat(9);
			DiagCode = cursor.getInt(10);
			TripRec = cursor.getLong(12);
			String currRecord = " ID = " + id.toString() +  "\n\nState = " + strState +  "\nDriver = " + name +
					"\nEntry Date = " + strEnter + "\nExit Date =   " + strExit + "\nTime in state = " +strtimeInState +
					"\nAddress = " + Address + "\nLat = " + Latitude + "\nLong= " + Longitude + 
					"\nMiles=" + Miles.toString() + "\nRemarks = " + remark + "\nDiagnostic code= " +
					Integer.toHexString(DiagCode)  + "\nTrip Record:" + TripRec.toString() + "\n";
			adapter.add( currRecord);
			cursor.moveToNext();
		}
		dblist = getListView();
		dblist.setAdapter(adapter);
		dblist.setOnItemLongClickListener(listener);
		
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Releases the cursor taken in onCreate; the adapter already holds the built strings, so
		// the list does not need the cursor any more.
		cursor.close();
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (TruckLogActivity.BUGSENSE) 	BugSenseHandler.closeSession(this);
	}
	
}
