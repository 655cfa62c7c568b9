package brilalin.com.LogIT;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Singleton that works out hours-of-service clocks from the DriverLog table rows of one driver,
 * using state codes 1 to 4 in column STATE.
 */
public class ClockCalculators 
{
   private Uri DRIVER_URI;
   private static final int STATE = 8;				// Column number in the Driver Tabe.
   private static final int STATEENTRY = 3;			// Column number of dateEnter for state in the Driver Table.
   private static final int STATEEXIT = 4;				// Column number of dateExit for state in the Driver Table.
   private static ClockCalculators _instance = null;   // Instance pointer.
   private ContentResolver DriverInstance;
   /**
    * 14 hours is 14 * 3600 * 1000 = 50400000 ms; the extra 2000 ms lets the clock start showing
    * the full 14:00.
    */
   private final long TICKS14HRS = 50400000+2000;      // Allowed onduty time in millisconds, plus 2 seconds.
   Cursor driverCursor = null;
   final long TENHRS = 1000L * 60 * 60 * 10;	      		// ten hours (in millisconds) hours * min * sec * ticsInsecond. 
   final long HRS34 = 1000L * 60 * 60 * 34;				// 34 hours (in millisconds) hours * min * sec * ticsInsecond. 
   final long DAYS7 = 1000L * 60 * 60 * 24 * 7;			// 7 days (in millisconds)
   final long DAYS8 = 1000L * 60 * 60 * 24 * 8;			// 8 days (in millisconds)
   /**
    * 364 days after the epoch, so any zero or near-zero timestamp is treated as not set.
    */
   final long MINALLOWED= 1000L * 60 * 60 * 24 * 364;		// Smallest timestamp accepted as valid. Must use L after number to convert from 4 or8 bytes to long.
   final long ELEVENHRS = 1000L * 60 * 60 * 11;				// ELEVEN HOURS (in millisconds) hours * min * sec * ticsInsecond.
   private  AppStatus TLStatus;							// Instance pointer to TruckLog Status Object.
   Uri driverUri;
   ContentResolver driverTable;
   
   /**
    * Query failures are only logged, so DriverInstance and driverCursor may be null afterwards;
    * the later queries use driverTable and would then fail.
    */
   private ClockCalculators (Context context)
   {
       TLStatus = AppStatus.getInstance();
       String[] SelArgs = {TLStatus.getDriverName()};
	   String myDriverUri = "content://brilalin.com.LogIT/DriverLog";
	   try {
	        DRIVER_URI = Uri.parse(myDriverUri);
	        DriverInstance = context.getContentResolver();
	        driverCursor =  DriverInstance.query(DRIVER_URI, null, "Driver=?", SelArgs, null);
	   } catch (Exception e)
	   {
		   TruckLogActivity.saveExceptionRecord("ClockCalculator " + e.toString());
	   }
       driverUri = this.DRIVER_URI;
       driverTable = this.DriverInstance;
       TLStatus = AppStatus.getInstance();
       
   }

   /**
    * Only the first Context passed is kept; later calls ignore their argument and there is no
    * synchronization.
    */
   public static  ClockCalculators getInstance(Context c)
   {
       if (_instance == null) 
       {
           _instance = new ClockCalculators(c); 
       }
       return _instance; 
   } 
   
   /**
    * Stores in TLStatus the start of the current 14 hour window: the entry time of the oldest
    * on-duty or driving record reached before an off-duty or sleeper gap of at least ten hours.
    */
   public void get14HrStart (String Driver)
   {
       long Start14hrs = 0,
    		End14HrPeriod;
       Boolean noOnDutyRecords = true;
       
       String[] SelArgs = {Driver};
       // The shared cursor is reopened on every call, so the previous one must be closed first to
       // avoid leaking it.
       if (driverCursor != null && driverCursor.isClosed() == false) 
       {
		   driverCursor.close();
       }
   
       driverCursor =  driverTable.query(driverUri, null, "Driver=?", SelArgs, null);
       int cnt = driverCursor.getCount();
       if (cnt == 0) //If no records exists
       {
		   driverCursor.close();          // close now as we are exiting.
		   this.TLStatus.set14HrTime(currentTimeMillisEx.get());    //Default start is now.
       } else if ( cnt ==1  && (TLStatus.getStatus() == TruckLogActivity.OFFDUTY || TLStatus.getStatus() == TruckLogActivity.SLEEPER))  //Only one record and currently off duty or sleeping.
       {
		   if (driverCursor != null && driverCursor.isClosed() == false)
		   {
			   driverCursor.close();
		   }
		   this.TLStatus.set14HrTime(currentTimeMillisEx.get());
       }	
       else
       {
	       // The stored start is only recomputed when it is unset or status has changed; otherwise
	       // the cursor is closed and the old value kept.
	       if ((this.TLStatus.get14HrTime() < MINALLOWED) || (this.TLStatus.getDirty()) )     //If no valid start is stored yet or the status has changed
	       {
	    	   End14HrPeriod = currentTimeMillisEx.get();
	    	   driverCursor.moveToLast();
	    	   do 
	    	   {
	    		   int state =  driverCursor.getInt(STATE);
	    		   // Rows still open (exit 0) or with exit before entry are skipped, but the gap
	    		   // check below still runs with the current values.
	    		   if (((driverCursor.getLong(STATEEXIT) >= driverCursor.getLong(STATEENTRY))) && (driverCursor.getLong(STATEENTRY) > MINALLOWED) 
	    				   && (driverCursor.getLong(STATEEXIT) > MINALLOWED ))
	    		   {
		    		   switch (state)
		    		   {
		    		   case TruckLogActivity.OFFDUTY:
		    			   Start14hrs = driverCursor.getLong(STATEENTRY);
		    			   break;
		    		   case TruckLogActivity.SLEEPER:
		    			   Start14hrs = driverCursor.getLong(STATEENTRY);
		    			   break;
		    		   // Each on-duty or driving row moves the candidate window start back to its
		    		   // own entry, so walking backwards ends at the earliest one after the rest
		    		   // break.
		    		   case TruckLogActivity.DRIVING:
		    		   case TruckLogActivity.ONDUTY:
		    			   Start14hrs = 0;  // reset Start of 14 hours to zero.
		    			   End14HrPeriod = driverCursor.getLong(STATEENTRY); // Set the end to the beginning of this record.
		    			   noOnDutyRecords = false;  // a driving or on duty record was found.

		    			   break;
		    		   }
	    		   }
		    		  		
		    	   // Example: a sleeper row entered at 20:00 with the later on-duty row entered at
		    	   // 06:00 gives 10 hours, so the search stops and 06:00 is the start.
		    	   if ((  End14HrPeriod - Start14hrs ) >= TENHRS &&  Start14hrs !=0)
		    	   {
		    		   break; 	// found a long enough off duty or sleeper period.
		    	   } else Start14hrs = 0;  // reset start in case we are at the beginning of the file.
		    	   if (driverCursor.isFirst()) break;  // don't keep going if we are at the beginning of the file
		    	   this.driverCursor.moveToPrevious();
	    	   } while (true);
			   if (noOnDutyRecords) End14HrPeriod = currentTimeMillisEx.get();  // default to now if no on duty records found
			   if (driverCursor != null && driverCursor.isClosed() == false)
			   {
			   	  driverCursor.close();
			   }
			   
	    	   // An end still below MINALLOWED means no usable timestamp was found, and the stored
	    	   // value is left alone.
	    	   if (End14HrPeriod >= MINALLOWED)
	    	   {
	    		   this.TLStatus.set14HrTime(End14HrPeriod);
	    	   }
	       }
	       else
	       {
	    	   if (driverCursor != null && driverCursor.isClosed() == false)
			   {
			   	  driverCursor.close();
			   }
	       }
       }
   }
   
   /**
    * Returns milliseconds left of the 14 hour window; may be negative once the window is over, and
    * is the full window when not logged in.
    */
   public long getCurrent14HrStatus(String Driver)  //return remaining ticks of 14 hr Time.
   {
	   long ret = TICKS14HRS;
	   if ((Driver.compareTo("NotLoggedIn")==0) || (TLStatus.getStatus() == TruckLogActivity.NOSTATUS))
	   {
		   Log.v("ClockCalculators", "getCurrent14hrStatus:Not logged in. Driver =" + Driver);
	   } else
	   {
		   Long Now = currentTimeMillisEx.get();
		   // Zero means a new login cleared the start, so it is searched for before use.
		   if ((TLStatus.get14HrTime()) == 0) 		//not started the last 14 hrs.
		   {
			   get14HrStart(Driver);					// find out when the on duty / driving started.
		   }
		   Long elapsed = Now- (TLStatus.get14HrTime());	//time from the point that means we are working
		   ret = TICKS14HRS - elapsed;    					// ticks left in the TICKS14HR period.
	   }
	   return ret;
   }
   
   /**
    * Remaining drive time is the smaller of 11 hours minus driving since the 14 hour start and
    * what is left of the 14 hour window.
    */
   public long getRemainingDriveTime(String Driver)
   {
	   long ret, driveTime = 0;
	   
	   if ((Driver.compareTo("NotLoggedIn")==0) || (TLStatus.getStatus() == TruckLogActivity.NOSTATUS))
	   {
		   Log.v("ClockCalculators", "getRemainingDriveTime:Not logged in. Driver =" + Driver);
		   ret = ELEVENHRS;
	   } else
	   {
		   // Must run first because the walk below stops at the 14 hour start it stores.
		   get14HrStart(Driver);
		   String[] SelArgs = {Driver};
		   if (driverCursor != null && driverCursor.isClosed() == false) 
		   {
			   driverCursor.close();
		   }
		   driverCursor =  driverTable.query(driverUri, null, "Driver=?", SelArgs, null); //get the entire driver file.
		   int cnt = driverCursor.getCount();
		   if (cnt != 0)
		   {
			   driverCursor.moveToLast();  // start at the last record, find start date of 14 hour on duty and count eligible drive time.
			   while (driverCursor.isBeforeFirst() == false)
			   {											// need to back up to 14 hr on duty before processing drive time.
				   // Backs up to the last record that began at or before the window start, so that
				   // record's driving also counts.
				   if(driverCursor.getLong(STATEENTRY) <= TLStatus.get14HrTime())   // See if we found the 14 hrs period for last 14 hrs.
				   {
					   break;
				   } else
				   {
					   if (driverCursor.isFirst()) break;  // don't back up if we are at the beginning of the file
					   driverCursor.moveToPrevious();
				   }
			   }
			   if (driverCursor.isBeforeFirst()) driverCursor.moveToFirst();  //just in case we are before the 14 hrs we need but we are  at the beginning of the file.
			   do
			   {
				   int state =  driverCursor.getInt(STATE);     // Only driving records should be considered driving time.
				   if (state == TruckLogActivity.DRIVING)
				   {
					   Long exit = driverCursor.getLong(STATEEXIT);
					   // An exit of zero marks the open current record, which is counted up to
					   // now.
					   if (exit == 0) 
						   exit = currentTimeMillisEx.get();   //In case this is the current record and there is no stopping time.
					   Long entry = driverCursor.getLong(STATEENTRY);
					   driveTime += exit - entry;       						
				   }
				   if (driverCursor.isLast()) break;   //At the end of the array don't try to go beyond. 
				   driverCursor.moveToNext();
			   } while (true);
			   if (driverCursor != null && driverCursor.isClosed() == false) // if the cursor is still open then close it now.
			   {
				   driverCursor.close();
			   }
			   this.TLStatus.setDriveTime(driveTime);
			   ret = ELEVENHRS - driveTime;
			   long remaining14hrTime = this.getCurrent14HrStatus(Driver);
			   if (ret > remaining14hrTime)
			   {
				   ret = remaining14hrTime;
			   }
			   
		   } else
		   {
			   if (driverCursor != null && driverCursor.isClosed() == false) 
			   {
				   driverCursor.close();
			   }
			   this.TLStatus.setDriveTime(ELEVENHRS);
			   ret = ELEVENHRS;
		   }
	   }
	   return ret;
   }

   /**
    * Walks backwards for the latest stretch of consecutive off duty records adding up to 34 hours
    * and returns its exit time, or now if that stretch is still open; 0 when none or no records.
    */
   public long getLast34HrOffDuty(String Driver)
   {
	   long offDutyAccumulated = 0, ret;
	   long offDutyRet = 0;
	   int id =0, state;
	   
       String[] SelArgs = {Driver};
       Cursor cursor  =  driverTable.query(driverUri, null, "Driver=?", SelArgs, null);
       int cnt = cursor.getCount();
       if (cnt != 0) //If records exist
       {
    	   cursor.moveToLast();
    	   do
    	   {
    		   state = cursor.getInt(STATE);
    		   long exitTimeStamp = cursor.getLong(STATEEXIT);
    		   if (exitTimeStamp == 0)			// if in current period, use time now for 34 rule calculations.
    		   {	
    			   exitTimeStamp = currentTimeMillisEx.get();
    		   }
    		   switch (state)
    		   {
    		   // Any on-duty, sleeper or driving record breaks the stretch, so the sum restarts.
    		   case TruckLogActivity.ONDUTY:
    				offDutyAccumulated = 0;
    				id = 0;
    				break;
    		   case TruckLogActivity.OFFDUTY: 
    				offDutyAccumulated += exitTimeStamp - cursor.getLong(STATEENTRY);
    				// Keeps the position of the newest record in the stretch; position 0 cannot be
    				// stored, so a stretch that starts at the first row reads the current row
    				// instead.
    				if (id == 0) id = cursor.getPosition();
    				break;
    		   case TruckLogActivity.SLEEPER:
   				offDutyAccumulated = 0;
   				id = 0;
   				break;
    		   case TruckLogActivity.DRIVING: 
			   		offDutyAccumulated = 0;
			   		id = 0;
			   		break;
    		   }
    		   if (offDutyAccumulated >= HRS34)
    		   {
    			   if (id !=0)
    				   cursor.moveToPosition(id);
    			   offDutyRet = cursor.getLong(STATEEXIT);   // last off duty record that caused us to exceed 
    	    	   if (offDutyRet == 0) offDutyRet = currentTimeMillisEx.get();   // in case we are still in one.                                                                       
    	    	   break;
    		   }
    		   if (cursor.isFirst()) break;
    		   cursor.moveToPrevious();
    	   } while (true);
    	   if (cursor != null && cursor.isClosed() == false) 
    	   {
    		  cursor.close();
    	   }
    	   ret = offDutyRet;
       } else
       {
    	   Log.v("ClockCalculators", "getLast34hrOffDuty: Empty database. Driver =" + Driver);
		   if (cursor != null && cursor.isClosed() == false) 
		   {
			  cursor.close();
		   }

    	   ret = 0;
       }
       return ret;
   }

   /**
    * Returns how long the driver has been off duty or sleeping without a break, in milliseconds,
    * or 0 when on duty or driving; resets the 14 hour start after 10 hours.
    */
   public long getLatestCumulativeOffDutyStatus(String Driver)
   {
	   Long ret=0L;
	   String[] SelArgs = {Driver};
	   if (this.driverCursor != null && this.driverCursor.isClosed() == false) 
	   {
		   this.driverCursor.close();
	   }
	   driverCursor = driverTable.query(driverUri, null, "Driver=?", SelArgs, null);
	   
	   ret = 0L;   // start with a zero value
	   driverCursor.moveToLast();
	   int cnt = driverCursor.getCount();
	   if (cnt != 0)
	   {
		   if ((cnt == 1) && (TLStatus.getStatus() == TruckLogActivity.OFFDUTY || TLStatus.getStatus() == TruckLogActivity.SLEEPER))
		   {
			   ret = currentTimeMillisEx.get() - driverCursor.getLong(STATEENTRY);
		   }
		   while (driverCursor.isFirst() == false)        // back up over the latest off duty and sleeper records, stopping at the first record.
		   {
			   int state = driverCursor.getInt(STATE);
			   if (state == TruckLogActivity.OFFDUTY || state == TruckLogActivity.SLEEPER)
			   {
			   	if (driverCursor.isFirst() == false)
					   driverCursor.moveToPrevious();
			   } else 
			   {
				   break;     //found on duty or driving so we are done.
			   }
		   }             
		   // The loop stops on the first working record, so one step forward lands on the oldest
		   // record of the rest run; when every row is a rest row it stops on the first row, which
		   // is that oldest record.
		   if (driverCursor.isLast() == false && driverCursor.getInt(STATE) != TruckLogActivity.OFFDUTY && driverCursor.getInt(STATE) != TruckLogActivity.SLEEPER)   // if we are not at the last record then move to next to get off duty record we need
		   {
			   driverCursor.moveToNext();             // we need to use this record so we can get off duty time amount.
		   }
		   if (driverCursor.getInt(STATE) == TruckLogActivity.OFFDUTY || driverCursor.getInt(STATE) == TruckLogActivity.SLEEPER) // are we off duty or sleeping
		   {
			   ret = currentTimeMillisEx.get() - driverCursor.getLong(STATEENTRY);   // time spent off duty or sleeping since this record started.
			   if (ret >= TENHRS)            // long enough off duty to reset the 14 hour start time.
			   {
				   // Ten hours of rest starts a new 14 hour window at the current time.
				   TLStatus.set14HrTime(currentTimeMillisEx.get());   // clear last 14 hour time because we are in off duty longer than 10 hours. 
			   }
		   } else ret = 0L;   // we are not off duty or sleeping.
	   }
	   if (this.driverCursor != null && this.driverCursor.isClosed() == false) 
	   {
		   this.driverCursor.close();
	   }

	   return ret;   // return  the off duty value or zero. (0)
   }

}
