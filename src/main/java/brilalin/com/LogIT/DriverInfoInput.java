/*
 * Lets the user choose the active driver from a spinner and opens editor screens for carrier,
 * co-driver, truck and shipper details. onCreate fills the spinner from the Driver names in the
 * DriverLog content provider, with the current driver pinned first and the "Add or Edit Driver"
 * entry last. Choosing a different entry loads that driver's newest DriverLog and TripLog rows
 * into the shared AppStatus singleton, saves it to SharedPreferences and opens DriverInfoGetName.
 * onResume copies AppStatus values back into the text views and, once the last entry has been
 * chosen, inserts the current driver name into the list. The static flags firstTime and
 * addNewDriverFlag carry state from the selection callback to later callbacks and to onResume.
 */
package brilalin.com.LogIT;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;

public class DriverInfoInput extends Activity {

	/**
	 * Parsed again inside the selection callback before each per-driver query.
	 */
	Uri driverUri;
	ContentResolver driverTable;
	Cursor driverCursor = null;	// Cursor for selecting "Driver" Log Info

	Uri tripUri;
	ContentResolver tripTable;
	Cursor tripCursor = null;	// Cursor for selecting "Trip" Log Info

	String retDriverName = 	"";
	private static boolean firstTime = true;		// Skips the spinner's initial selection callback

	Spinner Driver2;
	Spinner DriverSpinner;
	
	private AppStatus TLStatus;

	Button btnCarrier;
	Button btnCoDriver;
	Button btnTruck;
	Button btnShipper;
	Button btnDone;
	Button btDone;

	TextView tvCarrier;
	TextView tvCoDriver;
	TextView tvShipper;
	TextView tvTruck;
	TextView tvSecondDriver;

	ArrayAdapter<String> mAdapter;
	/**
	 * Set by the selection callback and cleared by onResume. Being static, it outlives this
	 * activity instance.
	 */
	private static boolean addNewDriverFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Opens a BugSense session that onDestroy closes under the same flag.
		if (TruckLogActivity.BUGSENSE){
			BugSenseHandler.initAndStartSession( this, "YOUR_BUGSENSE_API_KEY" );
		}

		Log.v("DriverInfoInput", "onCreate");
		setContentView(R.layout.driver_info_input);
		retDriverName = "";
		// Reset on every create, because the static value may still be false from an earlier
		// instance.
		firstTime = true;

		btnCarrier = (Button) findViewById( R.id.btnCarrier );
		btnCarrier.setOnClickListener( btnCarrierClickListener );

		btnCoDriver = (Button) findViewById( R.id.btn2ndDriver );
		btnCoDriver.setOnClickListener( btnCoDriverClickListener );
		
		btnTruck = (Button) findViewById( R.id.btnTruck );
		btnTruck.setOnClickListener( btnTruckClickListener );
		
		btnShipper = (Button) findViewById( R.id.btnShipper );
		btnShipper.setOnClickListener( btnShipperClickListener );

		btnDone = (Button) findViewById( R.id.btnDone );
		btnDone.setOnClickListener( btnDoneClickListener );
		
		tvCarrier = (TextView) findViewById( R.id.tvCarrier );
		tvCoDriver = (TextView) findViewById( R.id.tvCoDriver );
		tvShipper = (TextView) findViewById( R.id.tvShipper );
		tvTruck = (TextView) findViewById( R.id.tvTruck );
		tvSecondDriver = (TextView) findViewById( R.id.etSecondDriver );

		TLStatus = AppStatus.getInstance();

		DriverSpinner = (Spinner) findViewById( R.id.spinner1 );
		DriverSpinner.setOnItemSelectedListener( spinnerSelect );

		mAdapter = new ArrayAdapter<String>(this, R.layout.spinner_entry);
		mAdapter.setDropDownViewResource(R.layout.spinner_entry);

		String myDriverUri = "content://brilalin.com.LogIT/DriverLog";
		driverUri = Uri.parse(myDriverUri);
		driverTable = getContentResolver();

		Log.v("DriverInfoInput","Open Cursor");
		if (driverCursor != null){
			if (!driverCursor.isClosed()) driverCursor.close();
		}
		
		String[] proj = new String[] { "DISTINCT Driver" }; 
		// Ascending order puts equal names next to each other, which the lastRecord check below
		// relies on to skip repeats.
		driverCursor = driverTable.query( 
				driverUri, 
				proj, 
				null, 
				null, 
				"Driver ASC" );
		driverCursor.moveToFirst();     

		// Starts as a single space, so the first row always differs from it; a stored name of
		// exactly " " would never be added.
		String lastRecord = " ";

		// The current driver goes in first, so the spinner's initial selection at position 0 is
		// the current driver and the first callback changes nothing.
		mAdapter.add(TLStatus.getDriverName());

		while (driverCursor.isAfterLast() == false) {
			if (lastRecord.compareTo( driverCursor.getString( 0 ) ) != 0){
				lastRecord = driverCursor.getString( 0 );

				// Blank names are skipped, and the current driver is not added twice because it is
				// already at the top.
				if (lastRecord.length() != 0) {
					Log.v("DriverInfoInput" ,"2: Adding Driver to DriverSpinner Driver = " + lastRecord);
					if (lastRecord.compareTo(TLStatus.getDriverName()) != 0) mAdapter.add(lastRecord);
				}
			}
			driverCursor.moveToNext();
		}
		Log.v("DriverInfoInput", "3:Adding- Add NewDriver");					
		// Added after the loop, so it is always the last entry until onResume inserts a name
		// before it.
		mAdapter.add("Add or Edit Driver");

		DriverSpinner.setAdapter(mAdapter);

		Log.v("DriverInfoInput","Closing Cursor");
		// The adapter holds plain strings, so the cursor can be closed as soon as the names are
		// copied.
		if (driverCursor != null) driverCursor.close();
		Log.v("DriverInfoInput", "End of onCreate");
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		if (TruckLogActivity.BUGSENSE){
			BugSenseHandler.closeSession(this);
		}
	}
	
	@Override
	public void onBackPressed(){
		// Finishes directly without calling super, which ends the activity just as the default
		// back handling would.
		Log.v("DriverInfoInput", "onBackPressed" );
        finish();
	}

	@Override
	public void onStop(){
		super.onStop();
		Log.v("DriverInfoInput", "onStop" );
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v("DriverInfoInput", "onResume");

		// Read again on every resume, so the text views show what AppStatus holds on return from
		// the screens the buttons open. A null value leaves the old text unchanged.
		String savedCarrierName = TLStatus.getCarrierName();
		String savedShipperName = TLStatus.getShipperName();

		if (savedCarrierName != null) tvCarrier.setText(savedCarrierName);
		if (savedShipperName != null) tvShipper.setText(savedShipperName);

		String savedTruckNumber = TLStatus.getTruckNumber();

		if (savedTruckNumber != null) tvTruck.setText(savedTruckNumber);
				
		String savedCoDriver = TLStatus.getSecondDriverName();
		
		if (savedCoDriver != null) tvCoDriver.setText(savedCoDriver);

		Log.v("DriverInfoInput", "onResume -> retDriverName =" + retDriverName);

		// The new name is inserted before the sentinel, so "Add or Edit Driver" stays last.
		if (addNewDriverFlag) {
			Log.v("DriverInfoInput", "onResume Adding new driver -> " + TLStatus.getDriverName());
			// Example: adapter [Ann, Bob, Add or Edit Driver] with a count of 3. Inserting at
			// 3-1=2 gives [Ann, Bob, New, Add or Edit Driver], and setSelection(4-2=2) selects
			// New.
			mAdapter.insert(TLStatus.getDriverName(), mAdapter.getCount() - 1);
			// setSelection fires onItemSelected again. The selected item equals the AppStatus
			// driver name, so that callback takes the no-change branch.
			DriverSpinner.setSelection(DriverSpinner.getCount() - 2);
			DriverSpinner.setSelected(false);
			addNewDriverFlag = false;
		}

	}

	public AdapterView.OnItemSelectedListener spinnerSelect = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {

			Log.v("DriverInfoInput", "onItemSelected Spinner1: Position = " + Integer.toString(position));
			String SelItem = (String)parent.getSelectedItem();

			Log.v("DriverInfoInput", "onItemSelected Spinner1. Selected Item = " + SelItem);

			// Only raises the flag; the block below still runs for the sentinel and opens
			// DriverInfoGetName, but neither stores it as the driver name nor resets the current
			// driver's ID, CDL and status.
			if (SelItem.compareTo("Add or Edit Driver") == 0) addNewDriverFlag = true;

			// Example: the list is [Ann, Bob, Add or Edit Driver] and Ann is current. The first
			// callback sees Ann and only clears firstTime. Picking Bob, or the last entry, enters
			// this branch.
			if (SelItem.compareTo(TLStatus.getDriverName()) != 0 && !firstTime) {

				Log.v("DriverInfoInput", "onItemSelected Spinner1 - Driver name returned from DriverInfoGetName = " + 
						retDriverName + "SelItem = " + SelItem);
				retDriverName = SelItem;
				
				// Runs for the "Add or Edit Driver" entry as well, even though no driver name is
				// stored then.
				TLStatus.setLoggedIn(true);

				if (SelItem.compareTo("Add or Edit Driver") != 0) TLStatus.setDriverName(SelItem);
				
				String myDriverUri = "content://brilalin.com.LogIT/DriverLog";
				driverUri = Uri.parse(myDriverUri);
				driverTable = getContentResolver();
				
				String[] SelArgs = new String[] { SelItem };

				Log.v("DriverInfoInput","Opening Driver Cursor");
				if (driverCursor != null){
					if (!driverCursor.isClosed()) driverCursor.close();
				}

				Log.v("DriverInfoInput", "Query DriverTable for Driver = " + SelItem);
				driverCursor = driverTable.query(
						driverUri, 
						null, 
						"Driver=?", 
						SelArgs, 
						null);

				// The last matching row is taken as the newest record for this driver; the
				// DRIVER_ID, DRIVER_CDL and STATE columns depend on the DriverLog column order.
				if (driverCursor.getCount() != 0){
					Log.v("DriverInfoInput", "DriverQuery count = " + Integer.toString(driverCursor.getCount()));
					driverCursor.moveToLast();

					TLStatus.setDriverId(driverCursor.getString(TruckLogActivity.DRIVER_ID));
					TLStatus.setDriverCDL(driverCursor.getString(TruckLogActivity.DRIVER_CDL));
					TLStatus.setStatus(driverCursor.getInt(TruckLogActivity.STATE));
				}
				else if (SelItem.compareTo("Add or Edit Driver") != 0) {
					TLStatus.setDriverId("");
					TLStatus.setDriverCDL("");
					TLStatus.setDriverId("");
					TLStatus.setStatus(TruckLogActivity.OFFDUTY);
				}

				Log.v("DriverInfoInput","Closing DriverCursor");
				driverCursor.close();
												
				String myTripUri = "content://brilalin.com.LogIT/TripLog";
				tripUri = Uri.parse(myTripUri);
				tripTable = getContentResolver();

				Log.v("DriverInfoInput", "Opening tripCursor");
				if (tripCursor != null){
					if (!tripCursor.isClosed()) tripCursor.close();
				}

				// Uses the same name argument as the DriverLog query, so the trip fields belong to
				// the driver just chosen.
				tripCursor = tripTable.query(
						tripUri, 
						null,
						"Driver=?", 
						SelArgs, 
						null);

				// Hands the cursor to the activity, which manages it through later lifecycle
				// changes and closes it on destroy.
				startManagingCursor( tripCursor );

				// Columns are read by fixed position from the last matching trip row. If there are
				// no trip rows, the earlier trip fields in AppStatus stay as they were.
				if (tripCursor.getCount() != 0){
					Log.v("DriverInfoInput","Tripcursor count = " + Integer.toString(tripCursor.getCount()));
					tripCursor.moveToLast();

					TLStatus.setSecondDriverName(tripCursor.getString(2));
					TLStatus.setTruckNumber(tripCursor.getString(3));
					TLStatus.setTrailerNumber(tripCursor.getString(4));
					TLStatus.setCarrierName(tripCursor.getString(5));
					TLStatus.setCarrierAddress(tripCursor.getString(6));
					TLStatus.setBillOfLading(tripCursor.getString(7));
					TLStatus.setShipperName(tripCursor.getString(8));
					TLStatus.setCommodity(tripCursor.getString(9));
					TLStatus.setCarrierDOT(tripCursor.getString(11));
					TLStatus.setTractorVIN(tripCursor.getString(12));
					TLStatus.setTruckLicense(tripCursor.getString(13));
					TLStatus.setTrailerLicense(tripCursor.getString(14));
					TLStatus.setDriverId(tripCursor.getString(15));
					// Column 0 of the trip row is stored as its record identifier.
					TLStatus.setTripRecord(tripCursor.getLong(0));
					TLStatus.setVideoLoopDuration(0);
				}

				Log.v("DriverInfoInput","Closing tripCursor");

				SharedPreferences savedAppStatus = getSharedPreferences(
					"TruckLogStatus", 0);		

				// AppStatus is written before DriverInfoGetName starts, so the next screen and any
				// later restart read the new driver's values.
				TLStatus.saveTLStatus(savedAppStatus);
				
				TruckLogActivity.dataCleanupThreadHasRun = false;		// Allow data cleanup to run again

				Log.v("DriverInfoInput", "Calling DriverInfoGetName");
				Intent intent = new Intent( DriverInfoInput.this, DriverInfoGetName.class );
				startActivity( intent );

			} else {
				Log.v("DriverInfoInput" , "onItemSelected Spinner1 - No change, returning");
				firstTime = false;
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
			Log.v("DriverInfoInput" , "onNothingSelected");
		}
	};
	
	/**
	 * Each button only starts an editor screen; its results appear when onResume refreshes the
	 * text views.
	 */
	public View.OnClickListener btnCarrierClickListener = new View.OnClickListener() {

		public void onClick( View v ) {
			
			Log.v( "DriverInfoInput", "Carrier Button Clicked" );
			Intent intent = new Intent( DriverInfoInput.this, CarrierInfoInput.class );
			startActivity( intent );
		}
	};
	
	public View.OnClickListener btnDoneClickListener = new View.OnClickListener() {

		public void onClick( View v ) {
			// Finishes without saving; AppStatus is written to preferences only in the selection
			// callback.
			DriverInfoInput.this.finish();
			}
	};
	public View.OnClickListener btnCoDriverClickListener = new View.OnClickListener() {

		public void onClick( View v ) {
			
			Log.v( "DriverInfoInput", "CoDriver Button Clicked" );
			Intent intent = new Intent( DriverInfoInput.this, SecondDriverInfoInput.class );
			startActivity( intent );
		}
	};
	
	public View.OnClickListener btnShipperClickListener = new View.OnClickListener() {

		public void onClick( View v ) {
			
			Log.v( "DriverInfoInput", "Shipper Button Clicked" );
			Intent intent = new Intent( DriverInfoInput.this, ShipperInfoInput.class );
			startActivity( intent );
		}
	};

	public View.OnClickListener btnTruckClickListener = new View.OnClickListener() {

		public void onClick( View v ) {
			
			Log.v( "DriverInfoInput", "Truck Button Clicked" );
			Intent intent = new Intent( DriverInfoInput.this, TruckInfoInput.class );
			startActivity( intent );
		}
	};

}
