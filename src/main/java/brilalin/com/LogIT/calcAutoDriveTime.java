package brilalin.com.LogIT;

/**
 * Singleton that turns GPS samples into yard-rule decisions. Status 4 is the on-duty state and 3
 * the driving state, matching the values read from AppStatus.
 */
public class calcAutoDriveTime {
	
	/**
	 * The check in getInstance is not synchronized, so two threads calling it at once could each
	 * build an instance. The movement fields are static and would be shared either way.
	 */
	private static volatile calcAutoDriveTime _instance = null;
	private static long movementStartTime = 0;//!< Start time of movement
    private static long movementStopTime = 0;//!< Time last movement ended
    private static long lastGPSRead = 0;
    
    private static float Speed = 0;
    private static float Miles   = 0;
    private static float movementStartMiles = 0;
    
    /**
     * A GPS sample older than this (60000 ms) makes getMotion report no motion and reset the
     * process.
     */
    private static long LIMIT_GPS = 60 * 1000;
    
    private int status    			= TruckLogActivity.ONDUTY;    // state of driving process
    private boolean motion   		= false;  // is there motion on of off
    private final long LIMIT_MINUTES      = 5 * 60 * 1000; // Maximum time needed to move before triggering out of yard rules
    private final float LIMIT_MILES         = 2;             // Trigger for leaving yard
    private final float THRESHOLD_SPEED     = 6; // Speed is considered as movement (in mph)
    AppStatus TLStatus;
	
	private calcAutoDriveTime()
	{
		TLStatus = AppStatus.getInstance();
	}
	
	/**
	 * Creates the instance on first call and returns the same one afterwards.
	 */
	public static calcAutoDriveTime getInstance()
	{
	     Log.v("CalcAutoDriveTime","Constructor");
	     if (_instance == null)
	     {
	      _instance = new calcAutoDriveTime();
	     }

	     return _instance;
	}
	
	public int getStatus()
	{
		Log.v("CalcAutoDriveTime" , "getStatus returning " + Integer.toString(status));
		return status;
	}
	
	/**
	 * If no sample has arrived within LIMIT_GPS, this clears motion and feeds the reset marker
	 * through processGPSData before returning.
	 */
	public boolean getMotion() 
	{
		Log.v("CalcAutoDriveTime" , "getMotion");
		long CurrentTime = currentTimeMillisEx.get();
		
		if(CurrentTime >= (lastGPSRead + LIMIT_GPS))
		{
			motion = false;
			resetProcessGPS();
		}
		return motion;
	}
	
	/**
	 * The triple 1000,1000,1000 is the reset marker that processGPSData recognises. A real sample
	 * with exactly these values would be taken as a reset.
	 */
	public void resetProcessGPS()
	{
		 processGPSData(1000,1000,1000);
	}

	/**
	 * Speed arrives in m/s and miles in metres. Yard rules run only while AppStatus is in state 4
	 * or 3, and the converted speed is always written back to AppStatus at the end.
	 */
	public void processGPSData(float speed, float miles, float accuracy) 
	{
		// Set before any checks, so even a rejected or reset sample counts as a fresh read for
		// getMotion.
		lastGPSRead = System.currentTimeMillis();
		    
		Log.v("UpdateLocation", "processGPSData speed= " + Float.toString(speed) + " miles= " + Float.toString(miles) + " Accuracy = " + Float.toString(accuracy) );
		
		float tlsSpeed  = TLStatus.getSpeed();//!< Current Speed field in the status object 
		int    tlsStatus = TLStatus.getStatus();    //!< Current state that the status object is in
		
		// After the reset marker, speed, miles and accuracy are all zero, so the good-data test
		// below fails and Speed and Miles become 0.
		if((speed == 1000) && (miles == 1000) && (accuracy == 1000))
		{
			motion = false;
			speed = 0;
			miles = 0;
			accuracy = 0;
			movementStartTime = 0;
			movementStartMiles = 0;
		}
		else
		{
			// These checks are  necessary because our speed is limited to 150 miles per hour and our miles to 3045
			if ((speed >= 67)||(miles  >= 3045))
			{
				// Out-of-range samples are logged and zeroed. Zero speed then fails the speed > 0
				// test, so they count as bad data. 67 m/s converts to about 150 mph.
				TruckLogActivity.saveExceptionRecord( "processGPSData speed= " + Float.toString(speed) + " miles= " + Float.toString(miles) + " Accuracy = " + Float.toString(accuracy) );
				speed = 0;
				miles = 0;
			}
		}
		// The distance must be at least the accuracy radius and speed must be positive, or the
		// sample is treated as no movement.
		if(miles  >= accuracy && speed > 0)
		{
			Log.v("UpdateLocation", "Processing Good GPS data");
			// For example, 10 m/s gives 22.37 mph, and 3218.68 m gives 2 miles.
			Speed = speed *  2.23694f; //!< converts new speed from M/S to MPH
		    Miles = miles /   1609.34f;  //!< converts new distance traveled from M to Miles

		    
		}
		else
		{
			Log.v("UpdateLocation", "Processing Bad GPS data");
			Speed = 0;
			Miles = 0;
		}
	    
		// Yard rules logic, checks if a car or truck is in the yard
		if(tlsStatus == TruckLogActivity.ONDUTY)
		{
			// The four tests in this block compare the previous speed with the new one, so the
			// stopped/moving transitions depend on the order here: the earlier speed is read
			// before setSpeed at the end.
			if(tlsSpeed <= THRESHOLD_SPEED && Speed <= THRESHOLD_SPEED)
			{
				// OnDuty but Yard moved stop to stopped
							Log.v("UpdateLocation","processGPSData OnDuty -Stopped to stopped ,movementStopTime= " + Long.toString(currentTimeMillisEx.get()-movementStopTime) + " movementStartTime = " + Long.toString(movementStartTime));
			    motion = false;
			    
			    // A zero stop time means the stop clock is not running yet, so it starts now.
			    if(movementStopTime <= 0)
			    {
			    	movementStopTime = System.currentTimeMillis();
			    }
			    
    		    // After five minutes stopped, the yard window is cleared and the saved miles reset
    		    // to 0.
    		    if(System.currentTimeMillis()>= (movementStopTime + LIMIT_MINUTES))
    		    {
    		    	movementStartTime = 0;
	    			movementStartMiles = 0;
	    			movementStopTime = 0;
    				TLStatus.setMiles(0f); //!< Update saved total miles traveled
    			    status = TruckLogActivity.ONDUTY;
    		    }
			}
			
			if(tlsSpeed <= THRESHOLD_SPEED && Speed > THRESHOLD_SPEED)
			{
				// Truck was previously stopped but is moving again		
				motion = true;
				
				Log.v("UpdateLocation", "processGPSData, Truck stopped to moving while On Duty");
				
		        // The first move starts the five-minute and two-mile yard window.
		        if(movementStartTime <= 0 ) //  This catches the case where movementStartTime is not yet set
		        {
		        	Log.v("UpdateLocation", "processGPSData, First Time moving, set up yard yules");
		        	movementStartTime = System.currentTimeMillis();
		        	movementStartMiles = 0;
		    		movementStopTime = 0;
		        }
		        else if(movementStopTime != 0)       // If truck is stopped in or out of yard start the five minute period over again
		        {
		        	if(System.currentTimeMillis()>= movementStopTime + LIMIT_MINUTES)
		        	{
			            Log.v("UpdateLocation", "processGPSData, Five Minute yard rules reset");
			            movementStartTime = System.currentTimeMillis();
			    	    movementStartMiles = 0;
			    		movementStopTime = 0;
		        	}
		        }
			}
			
			// Start driving when out of yard rules
			if(tlsSpeed >= THRESHOLD_SPEED && Speed >= THRESHOLD_SPEED)
			{
				Log.v("UpdateLocation", "processGPSData Truck moving to moving while on duty ");
				
				motion = true;        // Set truck to moving!
				
				movementStartMiles+= Miles;  // increase miles since last start / stop
		
				// A start time in the future would never reach the limit, so it is clamped to now.
				if (movementStartTime > System.currentTimeMillis())
				{
					TruckLogActivity.saveExceptionRecord( "processGPSData: movementStartTime too big MovementStartTime = " +
												Long.toString(movementStartTime) + " CurrentTime = " + Long.toString(System.currentTimeMillis()));
					movementStartTime = System.currentTimeMillis();
				}
				// Time above yard rules limit or miles exceed yard rules limit
				if(System.currentTimeMillis()>= movementStartTime + LIMIT_MINUTES || movementStartMiles >= LIMIT_MILES)
				{
					status = TruckLogActivity.DRIVING;
					if(movementStartTime != 0)
					{ 
						// Driving starts at the time the movement began
						TLStatus.setStateEntryDate(movementStartTime);
					}	                
					TLStatus.setMiles(TLStatus.getMiles() + movementStartMiles); //!< Update saved total miles traveled
					movementStartMiles = 0;
					movementStartTime = 0;
			    	movementStopTime = 0;
				}
			}
			//TODO should update miles while truck is stopped at light or traffic jam
			// Moving to Stopped
			if(tlsSpeed > THRESHOLD_SPEED && Speed <= THRESHOLD_SPEED)
			{
				Log.v("UpdateLocation", "processGPSData On Duty Truck Moving to stopped");
				movementStopTime = System.currentTimeMillis(); // saves time when truck last stopped
				motion = false;
			}			
		}// End of on duty engine on
	    // Status is driving
		else if(tlsStatus == TruckLogActivity.DRIVING)
		{
			// Truck is stopped
			if(tlsSpeed <= THRESHOLD_SPEED && Speed <= THRESHOLD_SPEED)
			{
				Log.v("UpdateLocation","Driving - processGPSData Stopped to stopped ,movementStopTime= " + Long.toString(currentTimeMillisEx.get()-movementStopTime) + " movementStartTime = " + Long.toString(movementStartTime));
			    motion = false;
			    
			    // A stop time in the future would never expire, so it is clamped to now.
			    if(movementStopTime > System.currentTimeMillis())
				{
					TruckLogActivity.saveExceptionRecord( "processGPSData: movementStopTime too big MovementStopTime = " + Long.toString(movementStopTime) + " CurrentTime = " + Long.toString(System.currentTimeMillis()));
					movementStopTime = System.currentTimeMillis();
				}
			    if(movementStopTime <= 0)
			    {
			    	movementStopTime = System.currentTimeMillis();
			    }
			    
    		    // After five minutes stopped, driving reverts to on duty (4); the saved miles
    		    // stay for the driving row that Home closes on the switch to On Duty.
    		    if(System.currentTimeMillis()>= (movementStopTime + LIMIT_MINUTES))
    		    {
    		    	// After 5 minutes stopped status reverts from driving to On Duty
    		    	movementStartTime = 0;
	    			movementStartMiles = 0;
	    			movementStopTime = 0;
    				status = TruckLogActivity.ONDUTY;
    		    }
			}
			
			if((tlsSpeed <= THRESHOLD_SPEED) && (Speed > THRESHOLD_SPEED))
			{
				// Truck was previously stopped but is moving again		
				motion = true;
				
				Log.v("UpdateLocation", "processGPSData, Truck stopped to moving while Driving");
				
		        // A stop shorter than five minutes leaves movementStopTime set. The
		        // stopped-to-stopped check can then still expire it later, even while moving.
		        if(movementStopTime != 0)       // If truck is stopped in or out of yard start the five minute period over again
		        {
		        	if(System.currentTimeMillis()>= (movementStopTime + LIMIT_MINUTES))
		        	{
			            Log.v("UpdateLocation", "processGPSData, Driving - Five Minute yard rules reset");
			            movementStartTime = System.currentTimeMillis();
			    	    movementStartMiles = 0;
			    		movementStopTime = 0;
		        	}
		        }
			}
			// Keep adding miles while driving
			if((tlsSpeed > THRESHOLD_SPEED) && (Speed > THRESHOLD_SPEED))
			{
				Log.v("UpdateLocation", "processGPSData Truck moving to moving while on driving ");
				TLStatus.setMiles(TLStatus.getMiles() + Miles);
			}
			
			if(tlsSpeed > THRESHOLD_SPEED && Speed <= THRESHOLD_SPEED)
			{
				 // Truck is moving to stopped
				Log.v("UpdateLocation", "processGPSData Driving - Truck Moving to stopped");
				movementStopTime = System.currentTimeMillis();
				motion = false;
			}
		}
		TLStatus.setSpeed(Speed);//!< Saves Speed to status object
	}
}
