/*
 * Lets the user set a duty status over a time range on one log page, then saves it. onCreateView
 * loads the page's quarter-hour periods into a Process15Mins, fills a status spinner and adds a
 * 0–96 range seek bar whose listener stores the range in minVal and maxVal. Picking a real status
 * sets changesPending. saveChanges runs from the Save button and from onPause; it writes that
 * status into each period of the range and persists the day.
 */
package brilalin.com.LogIT;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class leHOSFrag extends Fragment {

	/**
	 * Holds the page's periods after fillArray; saveChanges edits processedDay.periods in place
	 * and saves them under the driver-and-date key.
	 */
	Process15Mins editToday;
	TextView endTime;
	TextView startTime;
	GregorianCalendar timeRightNow;
	private RelativeLayout leHOSLayout;
	private Spinner stateSelect;
	ArrayAdapter<String> mAdapter;
	Button Save;
	int pageToEdit = 0;
	/**
	 * Range ends as quarter-hour indices, 0 to 96, taken from the seek bar after the page-0 cap is
	 * applied.
	 */
	int minVal = 0;
	int maxVal = 0;
	int maxPeriodToEdit = 0;
	boolean changesPending = false; 
	  
	public void onPause ()
	  {
		super.onPause();
		saveChanges();
	  }

	public AdapterView.OnItemSelectedListener stateSelectonItemChangedlistener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the "HOS Status" prompt, so only positions 1 to 4 mark a pending
			// change; saveChanges stores that position number as the status code.
			if (position > 0) {
				changesPending = true;
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
			Log.v("DriverInfoInput", "onNothingSelected");

		}
	};
	public View.OnClickListener SaveClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			saveChanges();
		}
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	leHOSLayout = (RelativeLayout) inflater.inflate(
			R.layout.le_hos_frag, 
			container, 
			false);
	
	pageToEdit = getArguments().getInt("Page");
	
	stateSelect = (Spinner) leHOSLayout.findViewById(R.id.state_select);
	stateSelect.setBackgroundResource(R.drawable.png_androidbtn7);	
	mAdapter = new ArrayAdapter<String>(
			this.getActivity(), R.layout.spinner_entry1);
	mAdapter.setDropDownViewResource(R.layout.spinner_entry);
	mAdapter.add("HOS Status");
	mAdapter.add("1: Off Duty");
	mAdapter.add("2: Sleeper");
	mAdapter.add("3: Driving");
	mAdapter.add("4: On Duty");
	stateSelect.setAdapter(mAdapter);
	stateSelect.setOnItemSelectedListener(stateSelectonItemChangedlistener);

	endTime = (TextView) leHOSLayout.findViewById(R.id.endTime);
	startTime = (TextView) leHOSLayout.findViewById(R.id.startTime);
	Save = (Button) leHOSLayout.findViewById(R.id.le_HOS_save);
    Save.setOnClickListener(SaveClickListener);
    
    //low range 0, max range 96 1 tick per 15 minutes
    editToday = new Process15Mins(getActivity());
    editToday.fillArray(pageToEdit, false);

    
    // find max time period to edit on this page
    timeRightNow = new java.util.GregorianCalendar();
	timeRightNow.setTimeInMillis(currentTimeMillisEx.get());
    // Minutes since midnight divided by 15, e.g. 14:37 gives 877 / 15 = 58, the quarter-hour
    // period now running.
    maxPeriodToEdit = timeRightNow.get(Calendar.HOUR_OF_DAY) * 60 + timeRightNow.get(Calendar.MINUTE);
    maxPeriodToEdit = maxPeriodToEdit / 15;
    
    RangeSeekBar<Integer> seekBar = new RangeSeekBar<Integer>(0, 96, getActivity());
    seekBar.setNotifyWhileDragging(true);
    seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                minVal = minValue;
                maxVal = maxValue;
                
                // Adjust to cap at max time period
                if (pageToEdit == 0) {
	                if (minVal > maxPeriodToEdit) {
	                	minVal = maxPeriodToEdit;
	                }
	                if (maxVal > maxPeriodToEdit) {
	                	maxVal = maxPeriodToEdit;
	                }
                }
                // Handle changed range values
                startTime.setText(convertToTimeString(minVal));
                endTime.setText(convertToTimeString(maxVal));
                
                Log.v("dblSeekBar", "values: MIN=" + minVal + ", MAX=" + maxVal);
                // Returning the spinner to the prompt means a status must be picked after the
                // range is set, since only a pick sets changesPending.
                stateSelect.setSelection(0);
            }
    });
    ViewGroup v = (ViewGroup)leHOSLayout.findViewById(R.id.llayout);
    v.addView(seekBar);
    
 	return leHOSLayout;
    }
	
	protected String convertToTimeString(int value) {
		int mins = 0;
		String valString;
		
		// Maps a quarter-hour index to a 12-hour label: 0 and 96 are midnight and 48 is noon. An
		// index of 6 gives 90 minutes, "01:30 AM". An index of 54 drops 48 to 6, giving "01:30
		// PM".
		if (value == 0 || value == 96) {
			valString = "Midnight";
		} else {
			if (value == 48) {
				valString = "Noon";
			} else {
				int val = value;
				String ampm = " AM";
				if (value > 48) {
					ampm = " PM";
					if (val > 51) {
						val -= 48;
					}
				}
				mins = val * 15;
				valString = String.format("%02d:%02d", mins/60, mins %60);
				valString += ampm;
			}
		}
		return valString;
	}

	public void saveChanges() {
		Log.v("LogEdit", "SaveClickListener");
		if (changesPending) {
			AppStatus TLStatus = AppStatus.getInstance();
			String dispDate = TLStatus.getDriverName() + ":" + editToday.processedDay.dateToProcess;

			Toast.makeText(this.getActivity(), "Saving Changes!", Toast.LENGTH_SHORT).show();


			try {
				Integer st = stateSelect.getSelectedItemPosition();
				// The range is half-open: minVal 4 and maxVal 8 set periods 4 to 7, covering 01:00
				// up to 02:00 and leaving period 8 as it was.
				for (int x = minVal; x < maxVal; x++) {
					if (st != 0 ) {
						editToday.processedDay.periods.get(x).state = st;
					}
				}
				editToday.saveProcessedDay(editToday.processedDay, dispDate);
			}
			catch (Exception e) {
				TruckLogActivity.saveExceptionRecord("leHOSFrag line 186  " + e.toString());
			}

			Toast.makeText(this.getActivity(), "Changes Saved!", Toast.LENGTH_LONG).show();  
			// Clearing the flag keeps onPause from saving the same edit again.
			changesPending = false;
			stateSelect.setSelection(0);
		}

	}
	
	public void setPageToEdit(int page) {
		// Reloads periods for the new page through editToday, so this only works after
		// onCreateView has created it.
		pageToEdit =  page;
		editToday.fillArray(pageToEdit, false);
		}

}
