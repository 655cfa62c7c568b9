/*
 * Runs a day-by-day log editor whose home, HOS and remark views are fragments swapped in one
 * container and found by the tags "HOME", "HOS" and "REMARK". pageToEdit selects the day, starting
 * from the intent's dayIndex. The next and previous buttons change it, tell any visible fragment
 * to save and switch pages, then reload that day through Process15Mins and show "driver:date" in
 * the header. onResume rebuilds the views and the Process15Mins instance on every resume. onStop
 * finishes the activity.
 */
package brilalin.com.LogIT;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.GregorianCalendar;

public class LogEdit extends FragmentActivity {

	int state;
	private TextView tvDate;
	private Spinner stateSelect;

	Button pageDone;
	int hourToEdit = 0;
	int minuteToEdit = 0;
	/**
	 * Index into processedDay.periods used by saveEditedPeriod.
	 */
	int periodIndex = -1;

	Cursor cursor;
	EditText EditedRemarks;
	EditText milesTraveled;
	TextView milesText;
	String Remark;
	int maxHourToEdit = 24;
	int maxMinuteToEdit = 45;
	
	int prevHour = 0;
	int prevMinute = 0;

	/**
	 * Day offset passed to fillArray. dayNext never takes it below 0; dayPrev raises it with no
	 * upper limit here.
	 */
	int pageToEdit = 0;

	String dispDate;
	AppStatus TLStatus;
	GregorianCalendar timeRightNow;

	SharedPreferences	processedDayStore;

	ContentResolver DriverInstance;
	ArrayAdapter<String> mAdapter;

	Uri DRIVER_URI;

	Button sendPage;
	Button amStart;
	Button amEnd;
	Button saveEdits;
	Button editsDone;
	Button undoEdits;
	Button editRemarks;
	Button dayNext;
	Button dayPrev;
	Button editHOS;
	Button logundo;
	Button logsave;
	Button logSend;

	Process15Mins editToday;

	boolean AmPmStart = true;
	boolean AmPmEnd = true;


	public View.OnClickListener pageDoneClickListener = new View.OnClickListener(){

		public void onClick(View v) {
			Log.v("LogEdit", "PageDoneClickListener");
			
			leHomeFrag frag = (leHomeFrag) getSupportFragmentManager().findFragmentByTag("HOME");
			
			// From the home view, Done leaves the editor. From any other fragment it returns to a
			// new home fragment for the current page.
			if( frag.isVisible() ) {
				LogEdit.this.finish();

			} else {

				// Return to the home fragment
				Bundle bundle = new Bundle();
				bundle.putInt("Page", pageToEdit );
				leHomeFrag Homefrag = new leHomeFrag();
				Homefrag.setArguments(bundle);

				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.fragment_container, Homefrag, "HOME"); 
				// Putting the swap on the back stack lets Back return to the fragment that was
				// showing.
				transaction.addToBackStack(null);
				transaction.commit();
			}
		}
	};

	public View.OnClickListener dayNextClickListener = new View.OnClickListener(){

		public void onClick(View v) {
			Log.v("LogEdit", "PageNextClickListener");
			
			// Example: page 2 becomes 1. At page 0 the page stays 0, but the day is still reloaded
			// below.
			if (pageToEdit > 0) {
				pageToEdit--;

				leHOSFrag hosFrag = (leHOSFrag) getSupportFragmentManager().findFragmentByTag("HOS");
				
				if (hosFrag != null) {
					if( hosFrag.isVisible() ) {
						// Saving before changing the page writes the edits to the day they were
						// made on.
						hosFrag.saveChanges();
						hosFrag.setPageToEdit(pageToEdit);
					} 
				}
				
				leRemarkFrag remarkFrag = (leRemarkFrag) getSupportFragmentManager().findFragmentByTag("REMARK");
				
				if (remarkFrag != null) {
					if( remarkFrag.isVisible() ) {
						remarkFrag.saveChanges();
						remarkFrag.setPageToEdit(pageToEdit);
					}
				}
				
				leHomeFrag homeFrag = (leHomeFrag) getSupportFragmentManager().findFragmentByTag("HOME");
				if (homeFrag != null) {
					if( homeFrag.isVisible() ) {
						homeFrag.setPageToEdit(pageToEdit);
					}
				}
			}

			// Runs even when the page did not change, so the header always matches what
			// Process15Mins has loaded.
			editToday.fillArray(pageToEdit, false);
			dispDate = TLStatus.getDriverName() + ":" + editToday.processedDay.dateToProcess;
			tvDate.setText(dispDate);
		}
	};

	public View.OnClickListener dayPrevClickListener = new View.OnClickListener(){

		public void onClick(View v) {
			Log.v("LogEdit", "PageNextClickListener");

			pageToEdit++;

			leHOSFrag hosFrag = (leHOSFrag) getSupportFragmentManager().findFragmentByTag("HOS");
			if (hosFrag != null) {
				// Same save-then-switch order as dayNext, so pending HOS or remark edits go to the
				// day being left.
				if( hosFrag.isVisible() ) {
						hosFrag.saveChanges();
						hosFrag.setPageToEdit(pageToEdit);
					} 
			}
			
			leRemarkFrag remarkFrag = (leRemarkFrag) getSupportFragmentManager().findFragmentByTag("REMARK");
			if (remarkFrag != null) {
				if( remarkFrag.isVisible() ) {
					remarkFrag.saveChanges();
					remarkFrag.setPageToEdit(pageToEdit);
				}
			}
			
			leHomeFrag homeFrag = (leHomeFrag) getSupportFragmentManager().findFragmentByTag("HOME");
			if (homeFrag != null) {
				if( homeFrag.isVisible() ) {
					homeFrag.setPageToEdit(pageToEdit);
				}
			}
			editToday.fillArray(pageToEdit, false);
			dispDate = TLStatus.getDriverName() + ":" + editToday.processedDay.dateToProcess;
			tvDate.setText( dispDate );
		}
	};

	@Override
	public void onStop() {
		super.onStop();
		Log.v("LogEdit", "onStop" );
		// Finishing on stop means leaving this screen ends the edit session, and any return starts
		// again from onCreate.
		this.finish();
	}

	@Override
	public void onBackPressed() {
		Log.v("LogEdit", "onBackPressed" );
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.log_edit);

			// Defaults to day 0 when the caller passes no dayIndex.
			pageToEdit = getIntent().getIntExtra("dayIndex", 0);

		Bundle bundle = new Bundle();
		bundle.putInt("Page", pageToEdit );
		leHomeFrag frag = new leHomeFrag();
		frag.setArguments(bundle);
	
		// Add the fragment to the 'fragment_container' FrameLayout
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Tagged "HOME" so the Done and day listeners can find it by tag.
		transaction.add(R.id.fragment_container, frag, "HOME");
		transaction.commit();
	}


	/**
	 * editToday, TLStatus and tvDate are assigned only in onResume, so this must not run before
	 * the first onResume.
	 */
	public void setPageToEdit( int page ) {
		pageToEdit = page;
		editToday.fillArray(pageToEdit, false);
		dispDate = TLStatus.getDriverName() + ":" + editToday.processedDay.dateToProcess;
		tvDate.setText( dispDate );
	}

	protected void onResume(){
		super.onResume();
		Log.v("LogEdit", "onResume");


		pageDone = (Button) findViewById( R.id.le_done );
		pageDone.setOnClickListener( pageDoneClickListener );

		tvDate = (TextView) findViewById( R.id.tvDate );
		dayNext = (Button) findViewById( R.id.plus_day ); 
		dayPrev = (Button) findViewById( R.id.minus_day );

		dayNext.setOnClickListener( dayNextClickListener );
		dayPrev.setOnClickListener( dayPrevClickListener );

		TLStatus = AppStatus.getInstance();

		// A new Process15Mins is made on each resume, and the current page is loaded into it
		// below.
		editToday = new Process15Mins(this);
	
		timeRightNow = new GregorianCalendar();
		timeRightNow.setTimeInMillis(currentTimeMillisEx.get());

		editToday.fillArray(pageToEdit, false);

		dispDate = TLStatus.getDriverName() + ":" + editToday.processedDay.dateToProcess;
		tvDate.setText( dispDate );
	}


	protected void saveEditedPeriod() {
		try {
			editToday.processedDay.periods.get(periodIndex).state = stateSelect.getSelectedItemPosition();
			editToday.processedDay.periods.get(periodIndex).remark = EditedRemarks.getText().toString();
			// A non-numeric miles value throws here. The state and remark already set stay in
			// memory, but nothing is saved.
			editToday.processedDay.milesToday = Float.parseFloat(milesTraveled.getText().toString());

			editToday.saveProcessedDay( editToday.processedDay, dispDate );

		}
		catch (Exception e) {
			// Any failure in reading the views or saving is recorded instead of propagating.
			TruckLogActivity.saveExceptionRecord( "LogEdit line 536 " + e.toString() );
		}
	}

	protected void deleteEditedPeriod() {
		// Acts on the day currently loaded in editToday and uses the current header text as its
		// label argument.
		editToday.deleteProcessedDay( editToday.processedDay, dispDate );
	}
}
