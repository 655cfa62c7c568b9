/*
 * Seeds the DriverLog content provider with a made-up duty history for a fixed test driver each
 * time the activity resumes, then closes itself. The constructor fills several tables of state and
 * duration pairs. onResume picks one table, clears the driver's earlier processed days and log
 * rows, and writes the pairs as back-to-back rows that end at the start of today. Durations count
 * 15-minute periods, so a table's total length decides how far back the first row begins.
 */
package brilalin.com.LogIT;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;

import java.util.GregorianCalendar;

public class createTestDb extends Activity {

	/**
	 * Each table is a flat run of pairs: a state value, then how many 15-minute periods that state
	 * lasts. onResume reads them two at a time, so a table must hold an even count of values or
	 * the read at x+1 runs past the end.
	 */
	int[] ex14;
	int[] ex14a;
	int[] ex12;
	int[] ex12a;
	int[] restartGood;
	int[] ex13;
	int[] ex168test;
	/**
	 * Worked case: {0, 4} gives a single row of state 0 lasting four periods, from 23:00 the
	 * previous day to midnight today.
	 */
	int[] test = {0 , 4};
	
	/**
	 * ex14a repeats ex14's whole sequence four times, and ex12a is ex12 with its last eight pairs
	 * dropped.
	 */
	public createTestDb()
	{
		// Example 14
		ex14 = new int[]{4 , 4 , 3 , 24 , 1 , 2 , 3 , 18 , 4 , 8 , 1 , 40 , 4 , 4 , 3, 24 , 1 , 2 , 3 , 18 , 4 , 8 , 1 , 40 , 4 , 4 , 3 , 24 , 1 , 2 ,
	                		  3 , 18 , 4 , 8 , 1 , 40 , 4 , 4 , 3 , 24 , 1 , 2 , 3 , 18 , 4 , 8 , 1 , 40 , 3 , 24 , 1 , 72 , 1 , 64 , 4 , 4 , 3 , 16 , 1 , 4 , 4 , 8};

		ex14a = new int[]{4 , 4 , 3 , 24 , 1 , 2 , 3 , 18 , 4 , 8 , 1 , 40 , 4 , 4 , 3, 24 , 1 , 2 , 3 , 18 , 4 , 8 , 1 , 40 , 4 , 4 , 3 , 24 , 1 , 2 ,
		                		  3 , 18 , 4 , 8 , 1 , 40 , 4 , 4 , 3 , 24 , 1 , 2 , 3 , 18 , 4 , 8 , 1 , 40 , 3 , 24 , 1 , 72 , 1 , 64 , 4 , 4 , 3 , 16 , 1 , 4 , 4 , 8, 
		                		  4 , 4 , 3, 24 , 1 , 2 , 3 , 18 , 4 , 8 , 1 , 40 , 4 , 4 , 3 , 24 , 1 , 2 , 3 , 18 , 4 , 8 , 1 , 40 , 4 , 4 , 3 , 24 , 1 , 2 ,
		                		  3 , 18 , 4 , 8 , 1 , 40 , 4 , 4 , 3 , 24 , 1 , 2 , 3 , 18 , 4 , 8 , 1 , 40 , 3 , 24 , 1 , 72 , 1 , 64 , 4 , 4 , 3 , 16 , 1 , 4 , 4 , 8,
		                		  4 , 4 , 3, 24 , 1 , 2 , 3 , 18 , 4 , 8 , 1 , 40 , 4 , 4 , 3 , 24 , 1 , 2 , 3 , 18 , 4 , 8 , 1 , 40 , 4 , 4 , 3 , 24 , 1 , 2 ,
		                		  3 , 18 , 4 , 8 , 1 , 40 , 4 , 4 , 3 , 24 , 1 , 2 , 3 , 18 , 4 , 8 , 1 , 40 , 3 , 24 , 1 , 72 , 1 , 64 , 4 , 4 , 3 , 16 , 1 , 4 , 4 , 8,
		                		  4 , 4 , 3, 24 , 1 , 2 , 3 , 18 , 4 , 8 , 1 , 40 , 4 , 4 , 3 , 24 , 1 , 2 , 3 , 18 , 4 , 8 , 1 , 40 , 4 , 4 , 3 , 24 , 1 , 2 ,
		                		  3 , 18 , 4 , 8 , 1 , 40 , 4 , 4 , 3 , 24 , 1 , 2 , 3 , 18 , 4 , 8 , 1 , 40 , 3 , 24 , 1 , 72 , 1 , 64 , 4 , 4 , 3 , 16 , 1 , 4 , 4 , 8,
		                		  4 , 4 , 3, 24 , 1 , 2 , 3 , 18 , 4 , 8 , 1 , 40 , 4 , 4 , 3 , 24 , 1 , 2 , 3 , 18 , 4 , 8 , 1 , 40 , 4 , 4 , 3 , 24 , 1 , 2 ,
		                		  3 , 18 , 4 , 8 , 1 , 40 , 4 , 4 , 3 , 24 , 1 , 2 , 3 , 18 , 4 , 8 , 1 , 40 , 3 , 24 , 1 , 72 , 1 , 64 , 4 , 4 , 3 , 16 , 1 , 4 , 4 , 8};

		// Example 12
		ex12 = new int[]{1 , 96 , 1 , 40 , 4 , 4 , 3, 24 , 1 , 4 , 3 , 8 , 4 , 4 , 3 , 4 , 4 , 8 , 2 , 40 , 4 , 4 , 3 , 16 , 1 , 4 , 3 , 12 , 1 , 8 , 
				 3 , 4 , 4 , 8 , 1 , 40 , 4 , 4 , 3, 24 , 1 , 4 , 4 , 4 , 1 , 4 , 3 , 12 , 4 , 4 , 2 , 20 , 1 , 20 , 4 , 4 , 3, 28 , 1 , 4 , 3 , 12 ,
				 1 , 4 , 4 , 4 , 2 , 40 , 4 , 8 , 3, 20 , 1 , 4 , 3, 16 , 1 , 4 , 4 , 4 , 1 , 40 , 4 , 24 , 3, 8 , 1 , 12 , 4 , 12 , 1 , 96 , 1 , 40 ,
				 4 , 8 , 3 , 16 , 1 , 4 , 3 , 12 , 1 , 4 , 3 , 4 , 4 , 8 };

		ex12a = new int[]{ 1 , 96 , 1 , 40 , 4 , 4 , 3, 24 , 1 , 4 , 3 , 8 , 4 , 4 , 3 , 4 , 4 , 8 , 2 , 40 , 4 , 4 , 3 , 16 , 1 , 4 , 3 , 12 , 1 , 8 , 
						 3 , 4 , 4 , 8 , 1 , 40 , 4 , 4 , 3, 24 , 1 , 4 , 4 , 4 , 1 , 4 , 3 , 12 , 4 , 4 , 2 , 20 , 1 , 20 , 4 , 4 , 3, 28 , 1 , 4 , 3 , 12 ,
						 1 , 4 , 4 , 4 , 2 , 40 , 4 , 8 , 3, 20 , 1 , 4 , 3, 16 , 1 , 4 , 4 , 4 , 1 , 40 , 4 , 24 , 3, 8 , 1 , 12 , 4 , 12 , 1 , 96 };
		// Example 12 modified for 14 hour restart
		restartGood = new int[]{  1 , 96 , 1 , 40 , 4 , 4 , 3, 24 , 1 , 4 , 4 , 4 , 3 , 4 , 1 , 8 , 4 , 8 , 2 , 40 , 4 , 4 , 3 , 16 , 1 , 8 , 3 , 12 , 4 , 4 , 1 , 8 , 4 , 4 , 1 , 40 , 4 , 8 , 3 , 12 , 1 , 8 , 3 , 8 , 1 , 8 , 3 , 8 , 4 , 4 , 2 , 40 , 4 , 4 , 3 , 12 ,
					  1 , 4 , 4 , 12 , 1 , 4 , 3 , 12 , 4 , 8 , 2 , 20 , 1 , 20 , 4 , 8 , 3 , 12 , 1 , 4 , 3 , 4 , 1 , 4 , 3 , 4 , 4 , 4 , 1 , 8 , 4 , 8 , 1 , 40 , 4 , 4 , 3 , 16 , 1 , 20 , 3 , 4 , 1 , 8 , 4 , 4 , 1 , 96 ,
					  1 , 40 , 4 , 8 , 3, 16 , 1 , 4 , 3 , 16 , 1 , 4 , 4 , 8 };       
		// Example 13
		ex13   = new int[]{1 , 96 , 1 , 40 , 4 , 4 , 3 , 16 , 4 , 4 , 1 , 4 , 3 , 28 , 2 , 40 , 4 , 8 , 3 , 20 , 1 , 4 , 3, 20 , 4 , 4 , 1 ,
	                 40 , 4 , 4 , 3, 28 , 1 , 4 , 3, 16 , 4 , 4 , 2 , 40 , 4 , 12 , 3, 20 , 1 , 4 , 3, 16 , 4 , 4 , 1 , 40 , 4 , 4 , 3 , 12 , 1 ,
	                 24 , 3, 12 , 4 , 4 , 1 , 96 , 1 , 20 , 1 , 20 , 1 , 8 , 1 , 12 , 4 , 4 , 1 , 32};

		// Example 13 Modified for test of 168 hour cycle reset
		ex168test = new int[]{ 1 , 48 , 1 , 96 , 1 , 40 , 4 , 4 , 3 , 16 , 4 , 4 , 1 , 4 , 3 , 28 , 2 , 40 , 4 , 8 , 3 , 20 , 1 , 4 , 3, 20 , 4 , 4 , 2 ,
	                 40 , 4 , 12 , 3, 20 , 1 , 4 , 3, 16 , 4 , 4 , 1 , 40 , 4 , 4 , 3 , 12 , 1 ,
	                 24 , 3, 12 , 4 , 4 , 1 , 96 , 4 , 6 , 1 , 90 , 1 , 96 , 1 , 44 , 4 , 12 };
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
	public void onResume() {

      super.onResume();
      
      long  startTime;
      long  stopTime;
      int   state;

      AppStatus TLStatus = AppStatus.getInstance();
      
     // Only the table assigned here is written; pointing this at another field seeds a different
     // history.
     int[] entryStack = restartGood;
      
      {
          // The processed-day key below is built from the current driver name, so the name is
          // swapped to the test name for the loop and restored after it.
          String origDriver = TLStatus.getDriverName();
          TLStatus.setDriverName("Joe Driver");
          Process15Mins p = new Process15Mins(this);
          // Walks 21 day offsets, from 20 down to 0, filling each day and deleting its
          // processed-day entry keyed by driver name and that day's date.
          for(int x = 20; x >= 0 ; x--)
          {
        	   p.fillArray(x , false);
               String record =  TLStatus.getDriverName() + ":" + p.processedDay.dateToProcess;
               p.deleteProcessedDay(p.processedDay , record);
          }
          TLStatus.setDriverName(origDriver);
          ContentValues newTaskValue;
          Uri DRIVER_URI = Uri.parse("content://brilalin.com.LogIT/DriverLog");
          ContentResolver DriverInstance = getContentResolver();
          String SelArgs[] = new String[]{ "Joe Driver"};

          // Removes every existing log row for the test driver before inserting, so running the
          // activity again does not stack duplicate rows.
          DriverInstance.delete(DRIVER_URI, "Driver=?" , SelArgs);
          int totalPeriods = 0;
          // Sums only the duration half of each pair; x moves by two because the body adds one
          // more step.
          for(int x=0; x<entryStack.length; x++)
          {
              totalPeriods = totalPeriods + entryStack[x+1];
              x++;
          }
          startTime = getStartingTickCount();
          // Backs the start off from midnight by the total length, so the last row ends exactly at
          // today's midnight. The long literals keep the 900,000 ms-per-period product in long
          // range.
          startTime = startTime - (totalPeriods * 1000L*60L*15L);
          long curTime = System.currentTimeMillis();
          for(int x=0; x<entryStack.length; x++)
          {
             state = entryStack[x];
             // For restartGood's first pair, state 1 for 96 periods, the row spans 96 × 15
             // minutes, a full 24 hours.
             stopTime = startTime + (entryStack[x+1] * 1000L *60 * 15);
             newTaskValue = new ContentValues();
             newTaskValue.put("StateEnterDate", startTime);
             newTaskValue.put("StateExitDate", stopTime);
             newTaskValue.put("State", Integer.toString(state));
             newTaskValue.put("Driver", "Joe Driver");
             // Rows that do not end before the current time are skipped, so no row reaches into
             // the future.
             if (stopTime < curTime)
                DriverInstance.insert(DRIVER_URI, newTaskValue);
             // Each row starts where the previous one ended, leaving no gaps between states.
             startTime = stopTime;
             x++;
          }
      }
      // The activity closes as soon as the rows are written.
      finish();
	}

	// Returns the tick count for the start of today, the initial tick count for the analysis cycle
  private long getStartingTickCount() {
     GregorianCalendar dtStart = new GregorianCalendar();
     dtStart.setTimeInMillis(System.currentTimeMillis());
     // Uses the device's default time zone, so the start of today is local midnight.
     dtStart.set(GregorianCalendar.HOUR_OF_DAY,0);
     dtStart.set(GregorianCalendar.MINUTE,0);
     dtStart.set(GregorianCalendar.SECOND,0);
     return dtStart.getTimeInMillis();
  }
  
    @Override
	public void onPause()
    {
      super.onPause();
    }
}
