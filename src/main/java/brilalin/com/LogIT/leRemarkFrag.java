/*
 * Lets the user edit one day of a driving log in quarter-hour periods: a time picker picks the
 * period, a spinner its duty status, a text field its remark, and for pages above 0 a field holds
 * the day's miles. onCreateView loads the day for the "Page" argument through
 * Process15Mins.fillArray, and the listeners write edits into editToday.processedDay and set
 * changesPending. saveChanges, run by the Save button and by onPause, writes the day with
 * saveProcessedDay. The time listener snaps minutes to quarter hours, changes page when the picker
 * wraps past midnight, caps page 0 at the current time less 15 minutes, and loads the picked
 * period into the widgets.
 */
package brilalin.com.LogIT;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class leRemarkFrag  extends Fragment {

	private Spinner stateSelect;
	ArrayAdapter<String> mAdapter;
	TextView milesTraveled;
	TextView milesText;
	TextView EditedRemarks;
	private TimePicker timePicker;
	private RelativeLayout leRemarkLayout;
	Button Save;
	AppStatus TLStatus;
	/**
	 * Status number of the period last loaded by the time listener, used directly as the spinner
	 * position.
	 */
	int state;
	String Remark;
	String dispDate;
	GregorianCalendar timeRightNow;
	/**
	 * Page 0 is the day whose miles cannot be edited yet; the value is passed to fillArray and to
	 * LogEdit.setPageToEdit.
	 */
	int pageToEdit = 0;
	/**
	 * True only while the time listener moves the picker itself, so the callbacks those moves fire
	 * are skipped.
	 */
	private boolean mIgnoreEvent = false;
	int hourToEdit=0, minuteToEdit=0;
	/**
	 * Latest hour and minute allowed on page 0; they are set from timeRightNow whenever page 0 is
	 * set up, and are checked only when pageToEdit is 0.
	 */
	int maxHourToEdit = 24, maxMinuteToEdit = 45;
	private static final int TIME_PICKER_INTERVAL = 15;
	/**
	 * Picker values from the previous change, compared with the new ones to detect a wrap across
	 * an hour or midnight.
	 */
	int prevHour = 0, prevMinute = 0;
	/**
	 * Index 0 to 95 of the quarter-hour period being edited; stays -1 until the picker has moved
	 * once, and until then remark and status edits are not written.
	 */
	int periodIndex = -1;
	boolean changesPending = false;
	/**
	 * 15 minutes in milliseconds, 900000.
	 */
	long MINUTES15 = 15 * 60 * 1000;
	/**
	 * Holds the loaded day; processedDay.periods is indexed by periodIndex.
	 */
	Process15Mins editToday;
	
	public leRemarkFrag() {
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Only writes when changesPending is true, so leaving the screen keeps edits without a
		// needless save.
		saveChanges();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		
		// The fragment must be created with an arguments bundle holding the int "Page";
		// getArguments returns null otherwise.
		pageToEdit = this.getArguments().getInt("Page");
		TLStatus = AppStatus.getInstance();
    	editToday = new Process15Mins(getActivity());
    	editToday.fillArray(pageToEdit, false);
    	leRemarkLayout = (RelativeLayout) 
				inflater.inflate(R.layout.le_remark_frag, container, false);
		stateSelect = (Spinner) leRemarkLayout.findViewById(R.id.state_select);
		stateSelect.setBackgroundResource(R.drawable.png_androidbtn7);
		mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_entry1);
		mAdapter.setDropDownViewResource(R.layout.spinner_entry);
		// Position 0 is a heading; positions 1 to 4 equal the status numbers stored in a period,
		// so the position is stored as the state unchanged.
		mAdapter.add("HOS Status");
		mAdapter.add("1: Off Duty");
		mAdapter.add("2: Sleeper");
		mAdapter.add("3: Driving");
		mAdapter.add("4: On Duty");
		stateSelect.setAdapter(mAdapter);
		stateSelect.setOnItemSelectedListener(stateSelectonItemChangedlistener);
        timePicker = (TimePicker) leRemarkLayout.findViewById(R.id.timePicker1);
        timePicker.setOnTimeChangedListener(timePickerListener);
        milesTraveled = (TextView)leRemarkLayout.findViewById(R.id.milesTraveled);
        milesText = (TextView)leRemarkLayout.findViewById(R.id.milesText);
        milesTraveled.setText(Float.toString(editToday.processedDay.milesToday));
        EditedRemarks = (TextView) leRemarkLayout.findViewById(R.id.RemarksText);
        EditedRemarks.setOnEditorActionListener(editedRemarksListener);
        milesTraveled.setOnEditorActionListener(milesTraveledListener);
        milesTraveled.setImeOptions(EditorInfo.IME_ACTION_DONE);
        EditedRemarks.setImeOptions(EditorInfo.IME_ACTION_DONE);
        milesTraveled.setSingleLine();
        EditedRemarks.setSingleLine();
        Save = (Button) leRemarkLayout.findViewById(R.id.le_Remark_save);
		Save.setOnClickListener(SaveClickListener);
		
		timeRightNow = new GregorianCalendar();  // current time less 15 minutes
  		timeRightNow.setTimeInMillis(currentTimeMillisEx.get() - MINUTES15);
  		if (pageToEdit == 0){
  			milesTraveled.setVisibility(View.INVISIBLE);
			milesText.setVisibility(View.INVISIBLE);
  			// Rounds the minute down to a quarter: at 10:52 timeRightNow is 10:37, so the picker
  			// shows 10:30 while the cap stays 10:37.
  			timePicker.setCurrentMinute(timeRightNow.get(Calendar.MINUTE)-timeRightNow.get(Calendar.MINUTE)%15);
  			timePicker.setCurrentHour(timeRightNow.get(Calendar.HOUR_OF_DAY));
  			maxHourToEdit = timeRightNow.get(Calendar.HOUR_OF_DAY);
  			maxMinuteToEdit = timeRightNow.get(Calendar.MINUTE);
  		}
  		else{
  			milesTraveled.setVisibility(View.VISIBLE);
			milesText.setVisibility(View.VISIBLE);
  		}
  		
		// Seeds the previous values from the shown time so the first change is compared against
		// it.
		prevHour = timePicker.getCurrentHour() ;
		prevMinute = timePicker.getCurrentMinute() ; 
        
		return leRemarkLayout;
	}
	
	/**
	 * Uses the views and timeRightNow set in onCreateView, so it must only run after that; it
	 * repeats the page-0 setup and reloads the day for the new page.
	 */
	public void setPageToEdit(int page){
		pageToEdit = page;
		if (pageToEdit == 0){
  			milesTraveled.setVisibility(View.INVISIBLE);
			milesText.setVisibility(View.INVISIBLE);
  			timePicker.setCurrentMinute(timeRightNow.get(Calendar.MINUTE)-timeRightNow.get(Calendar.MINUTE)%15);
  			timePicker.setCurrentHour(timeRightNow.get(Calendar.HOUR_OF_DAY));
  			maxHourToEdit = timeRightNow.get(Calendar.HOUR_OF_DAY);
  			maxMinuteToEdit = timeRightNow.get(Calendar.MINUTE);
  		}
  		else{
  			milesTraveled.setVisibility(View.VISIBLE);
			milesText.setVisibility(View.VISIBLE);
  		}
		editToday.fillArray(pageToEdit, false);
		milesTraveled.setText(Float.toString(editToday.processedDay.milesToday));
	}
	
	/**
	 * Does nothing until a change is pending. With no period picked yet (periodIndex -1) only the
	 * miles are written. Any failure while writing, such as miles that are not a number, is
	 * recorded and reported in a toast, and the change stays pending.
	 */
	public void saveChanges(){
		Log.v("LogEdit", "SaveClickListener");
		Integer state;
		if (changesPending){
			AppStatus TLStatus = AppStatus.getInstance(); 
			
			// Key for the save: driver name, a colon, then the loaded date.
			String dispDate = TLStatus.getDriverName()+":"+editToday.processedDay.dateToProcess;
			try {
				Toast.makeText(getActivity(), "Saving Changes!", Toast.LENGTH_SHORT).show();
				// Position 0, the heading, leaves the stored status as it was.
				state = stateSelect.getSelectedItemPosition();
				if (periodIndex >= 0) {
					if (state != 0)
						editToday.processedDay.periods.get(periodIndex).state = state;
					editToday.processedDay.periods.get(periodIndex).remark = 
						EditedRemarks.getText().toString();
				}
				// The period edits above are already in processedDay before this parse, so a bad
				// miles value leaves them in memory while nothing is written.
				if (pageToEdit > 0)
					editToday.processedDay.milesToday = Float.parseFloat(milesTraveled.getText().toString());
				editToday.saveProcessedDay(editToday.processedDay, dispDate);
				// Cleared only after saveProcessedDay returns, so a failure keeps the change
				// pending for the next try.
				changesPending = false;
			} catch (Exception e) {
				TruckLogActivity.saveExceptionRecord("leRemarkFrag line 236 Period Index exception periodIndex = "  + Integer.toString(periodIndex) + "  "+ 
						e.toString());
				Toast.makeText(getActivity(), "!!!!!PeriodIndex Exception!!!!!", Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(getActivity(), "Changes Saved!", Toast.LENGTH_LONG).show();
		}
	}
	
	public AdapterView.OnItemSelectedListener stateSelectonItemChangedlistener =
			new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (position > 0)  // ignore 0 entry
				changesPending = true;
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			Log.v("DriverInfoInput", "onNothingSelected" );
			
		}
	};
	
	public TextView.OnEditorActionListener editedRemarksListener = 
			new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE){
						if (periodIndex >=0){
							Remark = v.getText().toString();
							editToday.processedDay.periods.get(periodIndex).remark = Remark;
							changesPending = true;
						}
					}
					// Returning false leaves the action unconsumed, so the default Done handling
					// still runs.
					return false;
				}
			};
			
			public TextView.OnEditorActionListener milesTraveledListener =
					new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						
						if (actionId == EditorInfo.IME_ACTION_DONE){
							if (pageToEdit == 0)
								Toast.makeText(getActivity(), "You can't edit today's miles until tomorrow",
								 	    Toast.LENGTH_LONG).show();
							else {
								String strMilesTraveled = v.getText().toString();
								try {
									editToday.processedDay.milesToday = Float.parseFloat(strMilesTraveled);
									changesPending = true;
									} catch (Exception e) {
										Toast.makeText(getActivity(), "Miles must be a number, such as 123.4 ",
												 	    Toast.LENGTH_LONG).show();
										// The bad text stays in the field, and saveChanges parses
										// that text again.
										editToday.processedDay.milesToday = 0;
						    		}
							}
						}
						return false;
					}
			};
			
		  public View.OnClickListener SaveClickListener = new View.OnClickListener() {
						
				@Override
				public void onClick(View v) {
					saveChanges();
				}
		  };
		  
		  protected TimePicker.OnTimeChangedListener timePickerListener = 
					new TimePicker.OnTimeChangedListener(){
						
		  	@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				if (!mIgnoreEvent){
					hourToEdit = hourOfDay;
					// The picker moves one minute at a time, so one past a quarter means a step up
					// and is raised: 31 gives 45, 46 gives 60 and then 0; any other value is
					// floored: 29 gives 15, 59 gives 45.
					if ((minute%TIME_PICKER_INTERVAL) != 0){
						int minutefloor = minute - (minute%TIME_PICKER_INTERVAL);
						minute = minutefloor + (minute==minutefloor+1 ? TIME_PICKER_INTERVAL : 0);
						if (minute == 60)
								minute = 0;
						}
					// Stepping up from 45 to 0 leaves the picker's hour unchanged, so the hour is
					// advanced here, wrapping 23 to 0.
					if (minute == 0 && prevMinute == 45){ // next hour
						hourToEdit = hourOfDay+1;
						if (hourToEdit == 24)
							hourToEdit = 0;
					}
					else if (minute == 45 && prevMinute == 0){ // last hour
						// Stepping down from 0 to 45 takes one off the hour unless the picker
						// already changed it; -1 wraps to 23.
						if (hourOfDay == prevHour)
							hourToEdit = hourOfDay-1;
						else
							hourToEdit = hourOfDay;
						if (hourToEdit < 0)
							hourToEdit = 23;	
					}
					// Crossing from 23 to 0 lowers the page number, but never below 0.
					if (prevHour==23 && hourToEdit == 0){ // change prev day
						if (pageToEdit > 0){ // don't go before the first date to edit
							pageToEdit--;
							editToday.fillArray(pageToEdit, false);
							milesTraveled.setText(Float.toString(editToday.processedDay.milesToday));
							((LogEdit) getActivity()).setPageToEdit(pageToEdit);
							if (pageToEdit == 0){
					  			milesTraveled.setVisibility(View.INVISIBLE);
								milesText.setVisibility(View.INVISIBLE);
					  			maxHourToEdit = timeRightNow.get(Calendar.HOUR_OF_DAY);
					  			maxMinuteToEdit = timeRightNow.get(Calendar.MINUTE);
					  			// If the picked time is past the cap of page 0, the picker is
					  			// reset to the cap rounded down to a quarter.
					  			if (hourOfDay > maxHourToEdit || 
					  					(hourOfDay == maxHourToEdit && minute > maxMinuteToEdit)){
					  				timePicker.setCurrentMinute(timeRightNow.get(Calendar.MINUTE)-timeRightNow.get(Calendar.MINUTE)%15);
					  	  			timePicker.setCurrentHour(timeRightNow.get(Calendar.HOUR_OF_DAY));
					  			}
					  		}
					  		else{
					  			milesTraveled.setVisibility(View.VISIBLE);
					  			milesTraveled.setEnabled(true);
								milesText.setVisibility(View.VISIBLE);
					  		}
						}
					}
					// Crossing from 0 back to 23 raises the page number by one.
					if (prevHour==0 && hourToEdit == 23){
						pageToEdit++;
						editToday.fillArray(pageToEdit, false);
						milesTraveled.setText(Float.toString(editToday.processedDay.milesToday));
						((LogEdit) getActivity()).setPageToEdit(pageToEdit);
						if (pageToEdit == 0){
				  			milesTraveled.setVisibility(View.INVISIBLE);
							milesText.setVisibility(View.INVISIBLE);
				  			timePicker.setCurrentMinute(timeRightNow.get(Calendar.MINUTE)-timeRightNow.get(Calendar.MINUTE)%15);
				  			timePicker.setCurrentHour(timeRightNow.get(Calendar.HOUR_OF_DAY));
				  			maxHourToEdit = timeRightNow.get(Calendar.HOUR_OF_DAY);
				  			maxMinuteToEdit = timeRightNow.get(Calendar.MINUTE);
				  		}
				  		else{
				  			milesTraveled.setVisibility(View.VISIBLE);
				  			milesTraveled.setEnabled(true);
							milesText.setVisibility(View.VISIBLE);
				  			
				  		}
					}
					minuteToEdit = minute;
					// With a cap of 10:37 on page 0, picking 11:15 gives hour 10, and 10:45 then
					// drops one quarter to 10:30.
					if ((hourToEdit>maxHourToEdit) && (pageToEdit==0))//  ILLEGAL "FUTURE" time editing
						hourToEdit = maxHourToEdit;
					if ((hourToEdit>=maxHourToEdit) && (minuteToEdit>maxMinuteToEdit) && (pageToEdit==0))//  ILLEGAL "FUTURE" time editing
						minuteToEdit = minuteToEdit - TIME_PICKER_INTERVAL;
					// Each guarded set stops the picker's own callback from running this logic
					// again.
					mIgnoreEvent = true;
					timePicker.setCurrentMinute(minuteToEdit);
					mIgnoreEvent = false;
					mIgnoreEvent = true;
					timePicker.setCurrentHour(hourToEdit);
					mIgnoreEvent = false;
					// The snapped minute and the raw picker hour are kept for the next comparison.
					prevMinute = minute;
					prevHour = hourOfDay;
					// Before switching, the widget values are written into the period being left;
					// a heading position stores status 0 here.
					if (periodIndex >= 0){
						editToday.processedDay.periods.get(periodIndex).state = stateSelect.getSelectedItemPosition();
						editToday.processedDay.periods.get(periodIndex).remark = EditedRemarks.getText().toString();
					}
					// Four periods per hour: 10:30 gives 42 and 23:45 gives 95; the result is
					// clamped to 0 to 95.
					periodIndex = 4 * hourToEdit + (minuteToEdit/TIME_PICKER_INTERVAL);
					if (periodIndex < 0)
						periodIndex = 0;
					if (periodIndex > 95)
						periodIndex = 95;
					state = editToday.processedDay.periods.get(periodIndex).state;
					Remark = editToday.processedDay.periods.get(periodIndex).remark;
					dispDate = TLStatus.getDriverName()+":"+editToday.processedDay.dateToProcess;
					stateSelect.setSelection(state);
					EditedRemarks.setText(Remark);
					try {
						// Shows miles with one decimal, and "0.0" if formatting fails.
						milesTraveled.setText(String.format("%.1f",editToday.processedDay.milesToday));
					} catch (Exception e) {
						milesTraveled.setText("0.0");
					}
				}
			}
		};
		
}
