/*
 * Runs the home screen of a driver's duty-hours log. Four duty-status buttons (on duty, off duty,
 * sleeper, driving) record status changes through recordStatusChange, which saves AppStatus to
 * shared preferences and calls saveDriverRecord to close the previous driver-log row and insert a
 * new one. A handler task reruns every 10 seconds: it updates the 70, 14, 11 and 10 hour clock
 * singletons in a fixed order, shows remaining times with colour warnings, switches between on
 * duty and driving from motion detection, and starts dash-cam recording through a bound
 * RecorderService once the preview surface is ready. onResume must wire the buttons, restore
 * AppStatus and create the singletons before that task first runs, and much state is shared
 * through static fields, including the ContentResolvers used by the static saveExceptionRecord.
 */
package brilalin.com.LogIT;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

/**
 * Implementing SurfaceHolder.Callback lets the preview surface's lifecycle set and clear
 * displaySurfaceReady, which gates every attempt to start dash-cam recording.
 */
public class TruckLogActivity extends Activity implements SurfaceHolder.Callback {

	/**
	 * Fills the final durations, all in milliseconds. For example, 480*60*1000 = 28,800,000 ms (8
	 * hours), and 4200*60*1000 = 252,000,000 ms (70 hours).
	 */
	public TruckLogActivity() {
		LOOPER_PERIOD = 10 * 1000L;
		TICKS8HRS= 480*60*1000L;
		TICKS70HRS= 4200*60*1000L;
		TICKS60HRS= 3600*60*1000L;
		TICKS30MINS= 30*60*1000L;
		TICKS10HRS= 600*60*1000L;
		
	}
	public static final String PROCESSED_DAY_SHARED_PREFERENCE_FILE = "ProcessedDayStore6";
		
	//Columns definition for the task list
		final public static int ID=0;
		final public static int BATTERY=0;
		final public static int PLUGGED_IN=1;
		final public static int REMARKS =2;
		final public static int DRIVING=3;
		final public static int ONDUTY=4;
		final public static int ADDRESS=5;
		final public static int STATE=8;
		final public static int MILES=9;
		final public static int NONE=8;
		final public static int OFFDUTY=1;
		final public static int SLEEPER=2;
		final public static int DRIVER_ID = 11;
		final public static int DRIVER_CDL = 13;
		final public static int TRIPREC = 12;
		final public static int LOW_BATTERY=2;
		final public static int OFF=4;
		final public static int NOSTATUS=0;
		/**
		 * The four warning flags are distinct powers of two (1, 2, 4, 8), so warnOnce can hold any
		 * mix of them. A warning fires only while its bit is clear, and onResume resets all the
		 * bits.
		 */
		final public static int WARNDRIVING30MIN = 4;
		final public static int WARNDRIVINGDONE = 8;
		final public static int WARN14HR30MIN = 1;
		final public static int WARN14HRDONE = 2;
		final public static int STATEENTRY = 3;
		final public static int STATEEXIT = 4;

	    private TextView VersionTextBox;    
	    private TextView DriverTextBox;
	    /**
	     * Latch for autoCreateHourlyDrivingLogEntry. The minute field stays at 59 for about six
	     * 10-second ticks, and without the latch each of those ticks would add a driving entry.
	     */
	    public static boolean HOURLY_LOG_SENT = false;
	    public static boolean mSurfaceCreated=false;
	    /**
	     * Set true whenever recording is turned off or stopped, so the next tick that finds video
	     * enabled and a ready surface calls resumeDashCam exactly once.
	     */
	    public static boolean mFirstTime=true;
	    /**
	     * Set by surfaceCreated and surfaceChanged and cleared by surfaceDestroyed. resumeDashCam
	     * and processDashCamRequest do nothing visible until it is true.
	     */
	    public static boolean displaySurfaceReady = false;
	    /**
	     * True while RecorderService is recording. It stops resumeDashCam from calling
	     * initRecording twice and stops stopRecordingService from stopping a recorder that never
	     * started.
	     */
	    public static boolean recording=false;
		public static SurfaceView mSurfaceView = null;
		public static SurfaceHolder mSurfaceHolder = null;
		static UpdateLocation updateLocationInstance = null;
	  	   

		
	    static int warnOnce=0;
	    /**
	     * While false, onResume opens SplashScreen and finishes this activity instead of showing
	     * the home page.
	     */
	    public static boolean dataCleanupThreadHasRun = false;
	    public static boolean BUGSENSE = false;
	    /**
	     * Gates both the options menu (onCreateOptionsMenu, onOptionsItemSelected) and the output
	     * of convertTicksToString.
	     */
	    public static boolean _debug=true;
	    /**
	     * Filled in onCreate as "Ver:" plus the package versionCode, and written in front of every
	     * exception record.
	     */
	    public static String Version = "";
	    Intent Lintent;
	    String strTime;
	    String strToday;
	    static Location currentLocation;
	    /**
	     * Assigned only when the bind in onCreate connects, so it stays null until then and every
	     * caller checks it first.
	     */
	    private static RecorderService mService = null;

	    
	    /**
	     * Brightness on a 0–255 scale. Each tick lowers it by 10 and clamps it at 1; any
	     * interaction puts it back to 255. Starting from 255 it reaches 5 after 25 ticks, and the
	     * 26th tick gives -5, which is clamped to 1, about 4 minutes 20 seconds at 10 s per tick.
	     */
	    static int screenBrightness=255;
	    /**
	     * Set in restoreAppStatus: 6 under the 60-hour weekly rule, otherwise 7.
	     */
	    static int rollOffDay=7;
	    /**
	     * When set, onRestart finishes the activity as soon as it is brought back.
	     */
	    public static boolean EulaKill=false;
	    /**
	     * When false, each tick holds the screen at full brightness instead of dimming it.
	     */
	    public static boolean allowBrightnessAdjust = true;
	   

		/**
		 * Holds 30,000 milliseconds (30 seconds) and is compared with millisecond differences. In
		 * saveDriverRecord, a driver-log row entered less recently than this, with no pending
		 * remark, is deleted instead of closed.
		 */
		private final Long MIN_SECONDS_TO_ACCEPT = 30000L;
		/**
		 * Delay between reruns of mUpdateTimeTask: 10,000 ms.
		 */
		private final long LOOPER_PERIOD;
		private final long TICKS8HRS; //unit of TICKS is milliseconds
		private final long TICKS70HRS;
		private final long TICKS60HRS;
		private final long TICKS30MINS;
		private final long TICKS10HRS;
		/**
		 * AppStatus singleton that holds status, driver and trip details, timestamps and flags. It
		 * is restored in onResume and saved in onPause and on every status change.
		 */
		private AppStatus TLStatus;
		private calcAutoDriveTime autoDrive;
		private Clock70hr clk70;
		private Clock11hr clk11;
		private Clock10hr clk10;
		private Clock14hr clk14;	
		/**
		 * The "TruckLogStatus" preferences file that TLStatus is read from and written to.
		 */
		private SharedPreferences savedAppStatus;
	
		/**
		 * Static so the static saveExceptionRecord can insert rows. prepareDataTableConnections
		 * assigns the same resolver to all three on every resume.
		 */
		public static ContentResolver DriverInstance;
		public static ContentResolver TripInstance;
		public static ContentResolver ExceptionInstance;
		/**
		 * Kept as a field so saveDriverRecord can close any cursor it left open before running its
		 * next query.
		 */
		private Cursor driverCursor ;
		private Button btnOnDuty;
		private Button btnOffDuty;
		private Button btnSleeper;
		private Button btnDriving;
		private Button btnRemark;
		private Button btnAlert;
		private TextView et14HrTextBox;
		private TextView etRemainingDriveTime;
		private TextView etOffDutyTime;
		private TextView msgCenter;
		
		

		/**
		 * Takes the RecorderService instance out of the binder once the bind in onCreate connects.
		 */
		private ServiceConnection recorderServiceConn = new ServiceConnection() {

			public void onServiceConnected(ComponentName className,
					IBinder service) {
				mService = ((RecorderService.myBinder) service).getService();
				Log.v("TruckLog1", "Service: " + className + " connected");

			}

			public void onServiceDisconnected(ComponentName className) {
			}

		};
		/**
		 * Replaced with a new builder each time prepareHomePage runs. Both the tick and the
		 * message-centre tap rewrite it from scratch.
		 */
		protected StringBuilder msgCenterString;
				
		

		/**
		 * Runs on the main thread through mHandler. Removing and then reposting itself first
		 * leaves exactly one pending copy, even when a status button has also posted this runnable
		 * directly for an immediate refresh.
		 */
		private Runnable mUpdateTimeTask = new Runnable() {

			public void run() {
				Log.v("TruckLog1","TruckLogActivity: mUpdateTimeTask");
				mHandler.removeCallbacks(this);
				mHandler.postDelayed(this, TruckLogActivity.this.LOOPER_PERIOD);
				
				// clk70 and clk14 are updated before they are read below. clk11 takes clk14's
				// fresh period start, and the display code then reads all four clocks.
				clk70.updateClock();
				clk14.updateClock(); //must be called before clk11
				clk11.updateClock(clk14.getPeriodStart());
				clk10.updateClock();
				
				
				
				// A message-centre tap sets the counter to 3, so the weekly-clock text stays for
				// three ticks (about 20–30 seconds) before the default text comes back.
				msgCenterDisplayCounter--;
				if (msgCenterDisplayCounter <=0) {
					msgCenterDisplayCounter=0;
					msgCenterString.setLength(0);
					msgCenterString.insert(0, "Message Center-Tap for Info \nVisit: www.truckdiary.example for \ninformation about uploading \nand storing logs");
					msgCenter.setTextColor(Color.CYAN);
					msgCenter.setText(msgCenterString.toString());	
				}
				
				calcAndDisplayOffDutyTime();
				
				// With no status chosen, the clock displays are blanked and no hourly driving
				// entry can be created.
				if (TLStatus.getStatus() == NOSTATUS) {
					invalidStatusSoBlankDisplays();
				} else {
					calcAndDisplay14HrClock();
					// The value returned is the minutes part of the rounded remaining drive time.
					// The hourly entry only watches whether it reads 59.
					Long min = calcAndDisplayRemainingDriveTime();
					autoCreateHourlyDrivingLogEntry(min);
					
				}
				
				// These steps read and act on the status and flags set above.
				// saveDriverAndTripRecords writes only when TLStatus is marked dirty.
				disableInputIfMoving();
				autoDriveOnDutySelector();
				saveDriverAndTripRecords();
				processDashCamRequest();
				installUpdateIfPresent();
				// Dims the screen by 10 each tick. Passing getParent() means the hosting
				// activity's window is the one changed.
				if (allowBrightnessAdjust) {
					screenBrightness-=10;
					if (screenBrightness <=0 )screenBrightness=1;
					setBrightness(getParent(),screenBrightness);
					
				} else {
					screenBrightness=255;
					setBrightness(getParent(), screenBrightness);
				}
					
			}

			// Takes the seconds left in the 14-hour window from clk14 and adds 30 so minutes
			// round. For example, 1,789 s becomes 1,819, giving hr 0, min 30, sec 19: yellow,
			// shown as "00:30".
			private void calcAndDisplay14HrClock() {
				long countDownTimerSeed = clk14.getRemainingOnDutyTimeSeconds();
				countDownTimerSeed += 30L; //add 30 seconds so the displayed minutes are rounded, not truncated
				
				long sec = countDownTimerSeed % 60;
				long min = (countDownTimerSeed / 60) % 60;
				long hr = (countDownTimerSeed / 3600);
				
				// Red when the rounded value reads 00:00, that is, when fewer than 30 seconds
				// remain (seed below 60), or when the hour part is negative. The toast fires once
				// per resume, and only while driving or on duty.
				if (((hr ==0 && min== 0) || hr <0)) {
					et14HrTextBox.setTextColor(Color.RED);
					if ((warnOnce & WARN14HRDONE) == 0) {
						if ((TLStatus.getStatus()== DRIVING)
								|| (TLStatus.getStatus() == ONDUTY)) {
							CustomToast("Warning: 14Hour clock Violation", true);
							warnOnce = warnOnce | WARN14HRDONE;
							Log.v("TruckLog-TLStatus","TLStatus at 14Hr done warning");
							Log.v("TruckLog-TLStatus",TLStatus.toString());
						} 
					} 
					
				} else if (((hr == 0 && min <= 30) && min >0)) {
					et14HrTextBox.setTextColor(Color.YELLOW);
					if ((warnOnce & WARN14HR30MIN) == 0) {
						if ((TLStatus.getStatus()== DRIVING)
								|| (TLStatus.getStatus() == ONDUTY)) {
							CustomToast(
									"Warning: 30 Minutes left on the 14 hr clock",
									false);
							warnOnce = warnOnce | WARN14HR30MIN;
						}
					}
				} else {
					et14HrTextBox.setTextColor(Color.argb(255, 51, 221, 153));
				}
				// Signs are dropped so the text shows magnitudes only, in HH:MM form.
				if (hr < 0) {
					hr = hr * -1;
				}
				if (min<0) {
					min=min*-1;
				}
				if (sec<0) {
					sec = sec*-1;
				}
				et14HrTextBox.setText(new StringBuilder((String
						.format("%02d", hr)) + ":" + (String.format("%02d",min))));

			}

			// Hands clk11 the 14-hour remaining seconds and the weekly remaining seconds, then
			// reads its remaining drive time. For example, under the 60-hour rule with 55 hours
			// used, (216,000,000 − 198,000,000)/1000 = 18,000 s is passed in.
			private Long calcAndDisplayRemainingDriveTime() {
				Long RemDriveTime = 0L;
				Long RemDriveTime70; // 70 hour clock
				long mask;
				long _70hrCount;
				
				clk11.fixRemainingDriveTimeFor14HrClk(clk14.getRemainingOnDutyTimeSeconds());
				// Picks the weekly limit: 60 hours only when the 60-hour rule is set and the
				// 70-hour rule is not. Every other case, including neither being set, uses 70
				// hours.
				if (TLStatus.getWeekly70()) {
					mask = TICKS70HRS;
				} else if (TLStatus.getWeekly60()) {
					mask = TICKS60HRS;
				} else {
					mask = TICKS70HRS;
				}	
				_70hrCount = clk70.getaccumulatedHours();
				RemDriveTime70 = (mask - _70hrCount)/1000;//convert to seconds from milliseconds
				clk11.fixRemainingDriveTimeFor70HrClk(RemDriveTime70);
				RemDriveTime = clk11.getRemainingDriveTimeSeconds();
				RemDriveTime += 30L; // add 30 seconds so the displayed minutes are rounded, not truncated

				Long sec = RemDriveTime % 60;
				Long min = (RemDriveTime / 60) % 60;
				Long hr = (RemDriveTime / 3600);

				// The check subtracts the rounding offset again, so red means the real remaining
				// time is zero or less. That toast fires once per resume, only while driving.
				if ((RemDriveTime - 30L) <=0) {
					etRemainingDriveTime.setTextColor(Color.RED);
					if ((warnOnce & WARNDRIVINGDONE) == 0) {
						if (TLStatus.getStatus() == DRIVING) {
							CustomToast(" Warning: Drive Time Violation", true);
							
							warnOnce = warnOnce | WARNDRIVINGDONE;
						}
					}
					
				} else if (hr == 0 && min <= 30) {
					etRemainingDriveTime.setTextColor(Color.YELLOW);
					if ((warnOnce & WARNDRIVING30MIN) == 0) {
						if (TLStatus.getStatus() == DRIVING) {
							CustomToast("Warning: 30 Minutes Drive Time Remaining", false);
							warnOnce = warnOnce | WARNDRIVING30MIN;
						}
					}
				} else {
					etRemainingDriveTime.setTextColor(Color.argb(255, 51, 221,
							153));
				}

				if (hr< 0) {
					hr=hr*-1;
				}
				if (min<0) {
					min=min*-1;
				}
				if (sec<0) {
					sec=sec*-1;
				}
				etRemainingDriveTime.setText(new StringBuilder((String
						.format("%02d", hr)) + ":" + (String.format("%02d",min))));
				return min;
			}

			// While off duty or in the sleeper, shows the time spent resting. The count runs from
			// a start time stored on the first such tick, but a positive consecutive off-duty
			// figure from clk10 replaces it and clears the stored start.
			private void calcAndDisplayOffDutyTime() {
				long TenHrCount;
				Long sec;
				Long min;
				Long hr;
				if (TLStatus.getStatus() == TruckLogActivity.OFFDUTY
						|| TLStatus.getStatus() == TruckLogActivity.SLEEPER) {
					if (TLStatus.get10HrTime() == 0) {
						TLStatus.set10HrTime(System.currentTimeMillis());
					}
					long tenHrStatus = System.currentTimeMillis() - TLStatus.get10HrTime();
					long consecOffDuty = clk10.getconsecutiveOffDutyHours();
					if (consecOffDuty > 0) {
						tenHrStatus = consecOffDuty;
						TLStatus.set10HrTime(0L);
					}
					// More than 30 minutes of rest sets drive time to 8 hours (28,800 s), and more
					// than 10 hours clears the 14-hour window. For example, 45 minutes is
					// 2,700,000 ms, which passes the first check only and shows "00:45".
					if (tenHrStatus > TICKS30MINS) {
						clk11.setRemainingDriveTimeSeconds(8*60*60);
					}
					if (tenHrStatus > TICKS10HRS) {
						clk14.setPeriodStart(0);
						TLStatus.set14HrTime(0L);
					}
					TenHrCount = tenHrStatus / 1000; // in seconds
					sec = TenHrCount % 60;
					min = (TenHrCount / 60) % 60;
					hr = TenHrCount / 3600;
					etOffDutyTime.setTextColor(Color.argb(255, 51, 221, 153));
					etOffDutyTime.setText(new StringBuilder((String
							.format("%02d", hr)) + ":" + (String.format("%02d",min))));
						notOffDuty=0;
				} else {
					etOffDutyTime.setText("");
			
					notOffDuty++;
					if (notOffDuty > 3) {
						notOffDuty = 3;
						TLStatus.set10HrTime(0L);
						notOffDuty = 0;
					}
				}	
			}

			// When AppStatus flags an update, opens the package installer on LogIT.apk in the
			// external storage root, then clears the flag so the prompt appears only once.
			private void installUpdateIfPresent() {
				if (TLStatus.getUpdateReady()) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
				    intent.setDataAndType(
				    Uri.fromFile(new File(Environment.getExternalStorageDirectory()
				        + "/LogIT.apk")),
				        "application/vnd.android.package-archive");
				    startActivity(intent);
				    TLStatus.setUpdateReady(false);
					
				}
				
			}

			// Starts the dash cam once each time video is enabled and the surface is ready. A
			// video loop duration of 0 hides the alert button and re-arms mFirstTime.
			private void processDashCamRequest() {
				
				if ((mFirstTime && TLStatus.getVideoLoopDuration() != 0) && displaySurfaceReady) {
					mFirstTime=false;
					resumeDashCam();
				} else 	if (TLStatus.getVideoLoopDuration() == 0) {
					if (mSurfaceView != null) mSurfaceView.setBackgroundColor(Color.rgb(0, 170, 102));
					btnAlert.setVisibility(View.INVISIBLE);
					mFirstTime=true;
				}
				
			}

			// The trip record is inserted before the driver record so that the new driver row
			// picks up the fresh trip id through TLStatus.getTripRecord.
			private void saveDriverAndTripRecords() {
				if (TLStatus.getDirty()) {
					saveTripRecord();
					saveDriverRecord();
					prepareHomePage();
					TLStatus.setDirty(false);
				}
				
			}

			// performClick runs the real button listener, so switches made by the motion detector
			// are logged exactly like taps. Switching to driving also needs motion; switching back
			// to on duty only needs the detector's status.
			private void autoDriveOnDutySelector() {
				if (TLStatus.getStatus()==ONDUTY && autoDrive.getStatus() == DRIVING && autoDrive.getMotion()) {
					btnDriving.performClick();
				} else if (TLStatus.getStatus()==DRIVING && autoDrive.getStatus() == ONDUTY) {
					btnOnDuty.performClick();
				}
				
			}

			// Runs on every tick. setAppInputState also redraws the button highlights, so input is
			// locked only while moving in an on-duty or driving state.
			private void disableInputIfMoving() {
				if (autoDrive.getMotion() && (TLStatus.getStatus()==ONDUTY || TLStatus.getStatus() == DRIVING)) {
					setAppInputState(false);
					TLStatus.setInputAllowed(false);
					btnRemark.setTextColor(Color.RED);
					btnRemark.setText("  Vehicle moving");
				} else {
					setAppInputState(true);
					TLStatus.setInputAllowed(true);
					btnRemark.setTextColor(0xFFAADD99);
					btnRemark.setText("Remark");
				}
				
			}

			// Clicking driving again closes the current driving row and opens a new one, which
			// splits driving into roughly hourly entries. The latch is released once the minute
			// field leaves 59.
			private void autoCreateHourlyDrivingLogEntry(Long min) {
				if ((TLStatus.getStatus() == DRIVING) && (min ==59) && !HOURLY_LOG_SENT) {
					btnDriving.performClick();
					HOURLY_LOG_SENT = true;
				}
					if (min != 59) {
						HOURLY_LOG_SENT = false;
					}
				
			}

			private void invalidStatusSoBlankDisplays() {
				et14HrTextBox.setText(" ");
				etRemainingDriveTime.setText(" ");
				btnOnDuty.setTextColor(Color.BLACK);
				btnSleeper.setTextColor(Color.BLACK);
				btnOffDuty.setTextColor(Color.BLACK);
				btnDriving.setTextColor(Color.BLACK);		
				btnOnDuty.setBackgroundResource(R.drawable.png_androidbtn5);
				btnSleeper.setBackgroundResource(R.drawable.png_androidbtn5);
				btnOffDuty.setBackgroundResource(R.drawable.png_androidbtn5);
				btnDriving.setBackgroundResource(R.drawable.png_androidbtn5);
				
			}

		};
		
		
		/**
		 * Highlights on duty, records the change, posts the tick at once to refresh the displays,
		 * and tells UpdateLocation to use the PLUGGED_IN power setting.
		 */
		public View.OnClickListener btnOnDutyClickListener = new View.OnClickListener() {

			public void onClick(View v) {
				Log.v("TruckLog", "TruckLogActivity: btnOnDutyClickListener");
				btnOnDuty.setTextColor(Color.RED);
				btnSleeper.setTextColor(Color.BLACK);
				btnOffDuty.setTextColor(Color.BLACK);
				btnDriving.setTextColor(Color.BLACK);
				btnOnDuty.setBackgroundResource(R.drawable.png_androidbtn6);
				btnSleeper.setBackgroundResource(R.drawable.png_androidbtn5);
				btnOffDuty.setBackgroundResource(R.drawable.png_androidbtn5);
				btnDriving.setBackgroundResource(R.drawable.png_androidbtn5);
				recordStatusChange(TruckLogActivity.ONDUTY);
			
				mHandler.post(mUpdateTimeTask);
				TLStatus.setPowerSetting(PLUGGED_IN);
				updateLocationInstance.onHandlePowerChange(TLStatus.getPowerSetting());
			}};
		
		
		/**
		 * Going off duty also switches location updates to OFF and resets the motion detector's
		 * GPS processing.
		 */
		public View.OnClickListener btnOffDutyClickListener = new View.OnClickListener() {

			public void onClick(View v) {
				Log.v("TruckLog", "TruckLogActivity: btnOffDutyClickListener");
				
				btnOnDuty.setTextColor(Color.BLACK);
				btnSleeper.setTextColor(Color.BLACK);
				btnOffDuty.setTextColor(Color.RED);
				btnDriving.setTextColor(Color.BLACK);
				btnOnDuty.setBackgroundResource(R.drawable.png_androidbtn5);
				btnSleeper.setBackgroundResource(R.drawable.png_androidbtn5);
				btnOffDuty.setBackgroundResource(R.drawable.png_androidbtn6);
				btnDriving.setBackgroundResource(R.drawable.png_androidbtn5);

				recordStatusChange(TruckLogActivity.OFFDUTY);
				mHandler.post(mUpdateTimeTask);
				TLStatus.setPowerSetting(OFF);
				updateLocationInstance.onHandlePowerChange(TLStatus.getPowerSetting());
				autoDrive.resetProcessGPS();
			}};
			
		/**
		 * Sleeper is handled like off duty, except that recordStatusChange leaves clk10's state
		 * start unchanged.
		 */
		public View.OnClickListener btnSleeperClickListener = new View.OnClickListener() {

			public void onClick(View v) {
				Log.v("TruckLog", "TruckLogActivity: btnSleeperClickListener");
				btnOnDuty.setTextColor(Color.BLACK);
				btnSleeper.setTextColor(Color.RED);
				btnOffDuty.setTextColor(Color.BLACK);
				btnDriving.setTextColor(Color.BLACK);
				btnOnDuty.setBackgroundResource(R.drawable.png_androidbtn5);
				btnSleeper.setBackgroundResource(R.drawable.png_androidbtn6);
				btnOffDuty.setBackgroundResource(R.drawable.png_androidbtn5);
				btnDriving.setBackgroundResource(R.drawable.png_androidbtn5);
				recordStatusChange(TruckLogActivity.SLEEPER);
				mHandler.post(mUpdateTimeTask);
				TLStatus.setPowerSetting(OFF);
				updateLocationInstance.onHandlePowerChange(TLStatus.getPowerSetting());
				autoDrive.resetProcessGPS();
			}};
			
		public View.OnClickListener btnDrivingClickListener = new View.OnClickListener() {

			public void onClick(View v) {
				Log.v("TruckLog", "TruckLogActivity: btnDrivingClickListener");
				btnOnDuty.setTextColor(Color.BLACK);
				btnSleeper.setTextColor(Color.BLACK);
				btnOffDuty.setTextColor(Color.BLACK);
				btnDriving.setTextColor(Color.RED);
				btnOnDuty.setBackgroundResource(R.drawable.png_androidbtn5);
				btnSleeper.setBackgroundResource(R.drawable.png_androidbtn5);
				btnOffDuty.setBackgroundResource(R.drawable.png_androidbtn5);
				btnDriving.setBackgroundResource(R.drawable.png_androidbtn6);
				recordStatusChange(TruckLogActivity.DRIVING);
				mHandler.post(mUpdateTimeTask);
				TLStatus.setPowerSetting(PLUGGED_IN);
				updateLocationInstance.onHandlePowerChange(TLStatus.getPowerSetting());
			}};
			
	    /**
	     * Tapping a clock shows that clock's explanation message in a long info toast.
	     */
	    public View.OnClickListener et14OnClickListener = new View.OnClickListener() {

			public void onClick(View v) {
				Log.v("TruckLog", "TruckLogActivity: etOnClickListener");
				InfoToast(clk14.getMsg(),true);
				
		
			}};
			
		
		
			
		public View.OnClickListener etRemainingDriveTimeOnClickListener = new View.OnClickListener() {

			public void onClick(View v) {
				Log.v("TruckLog", "TruckLogActivity: etRemainingDriveTimeOnClickListener");

				InfoToast(clk11.getMsg(),true);
				
		
			}};	
			
	    public View.OnClickListener etOffDutyTimeOnClickListener = new View.OnClickListener() {

			public void onClick(View v) {
				Log.v("TruckLog", "TruckLogActivity: etOffDutyTimeOnClickListener");
						
				InfoToast(clk10.getMsg(),true);
				
		
			}};
			
		/**
		 * Restores full brightness before opening the remark screen.
		 */
		public View.OnClickListener btnRemarkClickListener = new View.OnClickListener() {

			public void onClick(View v) {
				screenBrightness = 255;
				setBrightness(getParent(),screenBrightness);
				Log.v("TruckLog", "TruckLogActivity: btnRemarkClickListener");
				Intent intent = new Intent(TruckLogActivity.this, RemarkHandler.class);
				startActivity(intent);
			}};

			
		/**
		 * Asks the bound service to save its video files, if it is bound. The confirmation toast
		 * is shown either way.
		 */
		public View.OnClickListener btnAlertClickListener = new View.OnClickListener() {

			public void onClick(View v) {
				Log.v("TruckLog", "TruckLogActivity: btnAlertClickListener");
				screenBrightness = 255;
				setBrightness(getParent(),screenBrightness);
				if (mService != null) mService.saveFiles();
				CustomToast("Video Saved" , false);
			}};

		/**
		 * A long press on the driver name opens the driver-info input screen.
		 */
		public View.OnLongClickListener DriverTextBoxLongClickListener = new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Log.v("TruckLog", "TruckLogActivity: DriverTextBox OnLongClickListeenr");
				Intent intent = new Intent(TruckLogActivity.this, DriverInfoInput.class);
				startActivity(intent);
				return true;
			}

		};

		/**
		 * Shows the weekly clock's message. The counter of 3 keeps it up for three ticks.
		 */
		public View.OnClickListener msgCenterOnClick = new View.OnClickListener() {

			public void onClick(View v) {
				Log.v("TruckLog", "TruckLogActivity:msgCenterOnClick");
			    msgCenterString.setLength(0);
			    msgCenterString.insert(0 , "Message Center-Tap Clocks for info"+clk70.getMsg());
			    msgCenter.setTextColor(Color.CYAN);
			    msgCenter.setText(msgCenterString.toString());
			    msgCenterDisplayCounter=3;
			}};
			
		
		/**
		 * Created while the activity is being built on the main thread, so every posted tick runs
		 * on the UI thread and can touch views directly.
		 */
		private Handler mHandler = new Handler();
		int hr14 = 0;
		protected int msgCenterDisplayCounter=0;
		float savedScreenBrightness = 0;
		private int notOffDuty = 0;

		int testx=0;
		Intent locationIntent;
		PendingIntent mAlarmSender;
		AlarmManager am;
		PowerConnectionReceiver batteryMonitorInstance;

		
	
		/**
		 * Sets up the preview surface, then starts RecorderService and binds to it so that it
		 * keeps running independently of the binding.
		 */
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
			if(BUGSENSE) BugSenseHandler.initAndStartSession(this,
					"YOUR_BUGSENSE_API_KEY");
	        setContentView(R.layout.home);
	        
			Log.v("TruckLog1", "TruckLogActivity: onCreate");
			mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView1);
			 mSurfaceHolder = mSurfaceView.getHolder();
	         mSurfaceHolder.addCallback(this);	
	         mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	         mSurfaceView.setBackgroundResource(0);
			Intent intent = new Intent(this,RecorderService.class);
			startService(intent);
			// Both this bind and the unbind in onDestroy go through the application context, so
			// they must stay on the same context to pair up.
			if (getApplicationContext().bindService(intent,
					recorderServiceConn, BIND_DEBUG_UNBIND)) {
				Log.v("TruckLog1", "OnCreate: Bound to Recorder Service");
			} else {
				Log.v("TruckLog1", "OnCreate: NOT Bound to Recorder Service");
			}
			
					
		    // If the package lookup fails, Version keeps its previous value and the failure is
		    // stored as an exception record.
		    try {
		        PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
		          Integer ver = pInfo.versionCode;
		        Version = "Ver:"+ver.toString() ;
		    } catch (PackageManager.NameNotFoundException e) {
		    	 e.printStackTrace();
				TruckLogActivity.saveExceptionRecord("TruckLogActivity Line 117 "
						+ e.getMessage());
		    	}

	        
	    }

		 /**
		  * The order matters: data connections come first so exceptions can be stored, then views,
		  * then AppStatus, then the clocks that depend on it, and only then the periodic task.
		  * finish() does not return early, so the rest of this method still runs after the splash
		  * redirect.
		  */
		 @Override
		public void onResume(){
			 super.onResume();
			 Log.v("TruckLog1", "TruckLogActivity: onResume");
			 WindowManager.LayoutParams lp = getWindow().getAttributes();
			 savedScreenBrightness = lp.screenBrightness;
			 screenBrightness = 255;
			 prepareDataTableConnections();
			 if (dataCleanupThreadHasRun == false) {
				 if (clk14== null) clk14=Clock14hr.getInstance(this);
				 clk14.setClockIsRunning(false);
				 Intent intent = new Intent(this,SplashScreen.class);
				 startActivity(intent);
				 finish();
			 }
			 wireButtons();
			 restoreAppStatus();
			 createSingletons();
			 // Restores the 14-hour window start from saved status before the first update, so the
			 // window survives the activity being recreated.
			 clk14.setPeriodStart(TLStatus.get14HrTime());	
			 clk14.updateClock();
			 prepareHomePage();
			 startClockMonitorThread();
			 initializePowerMonitoring();
			 updateLocationInstance.onHandlePowerChange(TLStatus.getPowerSetting());
			 DriverTextBox.setText(TLStatus.getDriverName());
			 warnOnce=0;
			// Starts recording at once if video is enabled and the surface already exists.
			// Otherwise the tick starts it later through processDashCamRequest.
			if ((TLStatus.getVideoLoopDuration() != 0) && displaySurfaceReady) {
				resumeDashCam();
				if (mService != null) recording=true;
			} else btnAlert.setVisibility(View.INVISIBLE);
			 
			 

		 }
			
		 
		 /**
		  * Saves status, stops the tick, restores brightness, and unregisters the battery receiver
		  * registered in onResume, keeping each register and unregister paired.
		  */
		 @Override
		    public void onPause() {
		        super.onPause();
		        Log.v("TruckLog1", "TruckLogActivity: onPause");
		        TLStatus.saveTLStatus(savedAppStatus);
		        stopClockMonitorThread();
		        screenBrightness = 255;
		       setBrightness(getParent(),screenBrightness);
		       unregisterReceiver(batteryMonitorInstance);
		       updateLocationInstance.onHandlePowerChange(OFF);
		    }
		 	
		 /**
		  * Cancels any pending tick. onResume restarts it with a fresh schedule.
		  */
		 @Override
		    public void onStart() {
		        super.onStart();
		        Log.v("TruckLog1", "TruckLogActivity: onStart");
		        stopClockMonitorThread();
		    }
		 
		 /**
		  * Ends the crash-reporting session if enabled and stops the location helper created in
		  * createSingletons.
		  */
		 @Override
		    public void onStop() {
		        super.onStop();
		        Log.v("TruckLog1", "TruckLogActivity: onStop");
		        if (BUGSENSE) BugSenseHandler.closeSession(this);
		        if (updateLocationInstance != null) updateLocationInstance.onDestroy();
		       
		    }
		 
		 @Override
		    public void onRestart() {
		        super.onRestart();
		        Log.v("TruckLog1", "TruckLogActivity: onRestart");
		        if (EulaKill) finish();
		    }
		  
		    /**
		     * Stops recording and the recorder service, writes one last driver record, and unbinds
		     * the connection made in onCreate.
		     */
		    @Override
		    public void onDestroy() {
		        super.onDestroy();
		        Log.v("TruckLog1", "TruckLogActivity: onDestroy");
		        stopRecordingService();
		        Intent startIntent = new Intent(this, RecorderService.class);
				stopService(startIntent);
				saveDriverRecord();
				 if (updateLocationInstance != null)updateLocationInstance.onDestroy();
				getApplicationContext().unbindService(recorderServiceConn);
		    }
			    
	    /**
	     * The menu is filled only when input is allowed and debug is on. Otherwise it stays empty,
	     * although true is still returned.
	     */
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	    	
	          Log.v("TruckLog", "TruckLogActivity: onCreateOptionsMenu");
	          if (TLStatus.getInputAllowed() && _debug) {
	        	  MenuInflater inflater = getMenuInflater();
	        	  inflater.inflate(R.menu.optionsmenu, menu);
	        	  screenBrightness = 255;
	       		 setBrightness(getParent(),screenBrightness);
	        	}
	          return true;
	    }
	 
	    
	    /**
	     * Removes any pending tick before posting, so only one copy is queued. The first tick runs
	     * 500 ms after resume.
	     */
	    private void startClockMonitorThread() {
	        stopClockMonitorThread();
	        mHandler.postDelayed(mUpdateTimeTask, 500);
			
		}
		
		/**
		 * Looks up and wires the home-page views again on every call, and is called from both
		 * onResume and saveDriverAndTripRecords.
		 */
		private void prepareHomePage() {
			String strBlank = this.getString(R.string.strBlank);
			String strNotLoggedIn = this.getString(R.string.strNotLoggedIn);
			
			DriverTextBox = (TextView) findViewById(R.id.tvDriverName);
		    DriverTextBox.setClickable(true);
		    DriverTextBox.setLongClickable(true);
		    DriverTextBox.setOnLongClickListener(DriverTextBoxLongClickListener);
			
			Date dtrightNow = new Date(currentTimeMillisEx.get());
			DateFormat dtformat = DateFormat.getDateInstance();
			strToday = dtformat.format(dtrightNow);
			
			TextView tvToday = (TextView)findViewById(R.id.tvSampleDate);
			VersionTextBox = (TextView)findViewById(R.id.tvVersion);
			VersionTextBox.setText(Version);
			tvToday.setText(strToday);
			// The stored name is shown, and input enabled according to the logged-in flag, only
			// when the name matches neither the "not logged in" nor the blank string resource.
			if (strNotLoggedIn.compareTo(TLStatus.getDriverName()) != 0 && strBlank.compareTo(TLStatus.getDriverName()) != 0) {
				DriverTextBox.setText(TLStatus.getDriverName());
				setAppInputState(TLStatus.getLoggedIn());
			}
			et14HrTextBox = (TextView) findViewById(R.id.et14HrStatus);
			etRemainingDriveTime = (TextView) findViewById(R.id.etAvailDriveTime);
			etOffDutyTime = (TextView) findViewById(R.id.etOffDutyTime);
			msgCenter = (TextView) findViewById(R.id.msgCenter);
			msgCenterString = new StringBuilder();
			msgCenter.setOnClickListener(msgCenterOnClick);
			
			et14HrTextBox.setClickable(true);
			et14HrTextBox.setOnClickListener(et14OnClickListener);
			etRemainingDriveTime.setClickable(true);
			etRemainingDriveTime.setOnClickListener(etRemainingDriveTimeOnClickListener);
			etOffDutyTime.setClickable(true);
			etOffDutyTime.setOnClickListener(etOffDutyTimeOnClickListener);
					
			
		}

		private void wireButtons() {
			
			btnOnDuty = (Button) findViewById(R.id.btnOnDuty);
			btnOnDuty.setOnClickListener(btnOnDutyClickListener);
	        
			btnOffDuty = (Button) findViewById(R.id.btnOffDuty);
			btnOffDuty.setOnClickListener(btnOffDutyClickListener);
			
			btnSleeper = (Button) findViewById(R.id.btnSleeper);
			btnSleeper.setOnClickListener(btnSleeperClickListener);   
	        
			btnDriving = (Button) findViewById(R.id.btnDriving);
			btnDriving.setOnClickListener(btnDrivingClickListener);
			
			btnRemark = (Button) findViewById(R.id.btnAddRemark);
			btnRemark.setOnClickListener(btnRemarkClickListener);
			
			btnAlert = (Button) findViewById(R.id.btnAlert);
			btnAlert.setOnClickListener(btnAlertClickListener);
			
			}

		/**
		 * Registers for sticky battery-change broadcasts and sets the power setting from status:
		 * PLUGGED_IN while driving or on duty, otherwise OFF.
		 */
		private void initializePowerMonitoring() {
			// Register for battery change events

			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			batteryMonitorInstance = new PowerConnectionReceiver();
			registerReceiver(batteryMonitorInstance, ifilter);
			if (TLStatus.getStatus() == DRIVING || TLStatus.getStatus() == ONDUTY) TLStatus.setPowerSetting(PLUGGED_IN);
			else TLStatus.setPowerSetting(OFF);
			
		}

		/**
		 * clk14 must exist before clk11, which is seeded with clk14's period end. clk70 reads the
		 * 34-hour reset window from TLStatus, so restoreAppStatus must run first. A new
		 * UpdateLocation is created on each resume.
		 */
		private void createSingletons() {
			autoDrive = calcAutoDriveTime.getInstance();
			clk14 = Clock14hr.getInstance(this);
			clk11 = Clock11hr.getInstance(this, clk14.getPeriodEnd());
			clk10 = Clock10hr.getInstance(this);
			
			// A zero state start means clk10 was never seeded, so it starts counting from now.
			if (clk10.getStartOfCurrentState() == 0) {
				clk10.setStartOfCurrentState(System.currentTimeMillis());
			}
			clk70 = Clock70hr.getInstance(this,TLStatus.getreset34Start(), TLStatus.getreset34End());	
			updateLocationInstance = new UpdateLocation(getBaseContext());
		}

		/**
		 * Loads AppStatus from the "TruckLogStatus" preferences and derives rollOffDay from the
		 * weekly rule.
		 */
		private void restoreAppStatus() {
			TLStatus = AppStatus.getInstance();
			savedAppStatus = getSharedPreferences("TruckLogStatus", 0);
			TLStatus.restoreTLStatusFromStorage(savedAppStatus);

			if (TLStatus.getWeekly60()) {
				rollOffDay = 6;
			} else if (TLStatus.getWeekly70()) {
				rollOffDay = 7;
			} else rollOffDay=7;
			
		}

		private void prepareDataTableConnections() {
			DriverInstance = getContentResolver();
			TripInstance = getContentResolver();
			ExceptionInstance = getContentResolver();
		}

	/**
	 * On duty opens a 14-hour window only if none is open (a start of 0) and stores its start in
	 * AppStatus. Off duty stamps clk10's state start. Every change is then saved to preferences
	 * and written as a driver-log row.
	 */
	private void recordStatusChange(int status) {
		switch (status) {
		case (ONDUTY): {
			if (clk14.getPeriodStart() == 0) {
				clk14.setPeriodStart(System.currentTimeMillis());
				TLStatus.set14HrTime(clk14.getPeriodStart());
			}
			
			break;
		}
		
		case (OFFDUTY): {
			clk10.setStartOfCurrentState(System.currentTimeMillis());
			break;	
		} 
		}
		TLStatus.setStatus(status);
		TLStatus.saveTLStatus(savedAppStatus);
		saveDriverRecord();
	}
	
	/**
	 * Rebuilds the surface binding if either static reference is missing. Once the surface is
	 * ready, it shows the alert button and starts recording, provided the service is bound, video
	 * is enabled and recording has not already started. Any failure is stored as an exception
	 * record.
	 */
	private void  resumeDashCam() {
		try{
		
         
		if (mSurfaceView == null || mSurfaceHolder== null) {
			mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView1);
			mSurfaceHolder = mSurfaceView.getHolder();
	         mSurfaceHolder.addCallback(this);	
	         mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	         mSurfaceView.setBackgroundResource(0);
	         btnAlert.setVisibility(View.INVISIBLE);
			}
		if (displaySurfaceReady) {
		
		mSurfaceView.setBackgroundResource(0);
  		btnAlert.setVisibility(View.VISIBLE);
        
		if ((mService != null && recording == false) && (TLStatus.getVideoLoopDuration() != 0) && displaySurfaceReady) {
				Log.v("TruckLog1", "resumeDashCam: Starting recording");

				mService.initRecording();
				recording=true;
			}
		}
	} catch (Exception e) {
		TruckLogActivity.saveExceptionRecord("TruckLogActivity Line 957 ResumeDashCam() "+ e.getMessage());
	}
}

	/**
	 * Stops recording only if it was started and re-arms mFirstTime, so the next ready tick can
	 * start recording again.
	 */
	private void stopRecordingService() {
		if (mSurfaceView != null) mSurfaceView.setBackgroundColor(Color.rgb(0, 170, 102));
		if (mService != null && recording) {
	   	 mService.stopRecording();
	   	 Log.v("TruckLog1", "stopRecordingService: Stopping recording");
	   	 recording=false;
	   	}
	   	mFirstTime=true;
	}

	private void stopClockMonitorThread() {
		mHandler.removeCallbacks(mUpdateTimeTask);
		
	}
	
	/**
	 * Returns false for an empty string and true otherwise. name must not be null, because
	 * compareTo would throw.
	 */
	private boolean nameIsValid(String name) {
		String Blank = "";
		Log.v("TruckLog", "TruckLogActivity: nameIsValid");
		return ((name.compareTo(Blank) ==0 || name.length() ==0) == true) ? false : true;	
	}

	/**
	 * Enables or disables the status buttons, the remark button and the main tab widget. It then
	 * clears all highlights and highlights the current status; when disabled, the text goes back
	 * to black but the highlighted background stays.
	 */
	private void setAppInputState(boolean val) {
		btnOnDuty.setEnabled(val);
		btnOffDuty.setEnabled(val);
		btnSleeper.setEnabled(val);
		btnDriving.setEnabled(val);
		btnRemark.setEnabled(val);
		TruckLogMain.tabWidget.setEnabled(val);
		btnOnDuty.setTextColor(Color.BLACK);
		btnSleeper.setTextColor(Color.BLACK);
		btnOffDuty.setTextColor(Color.BLACK);
		btnDriving.setTextColor(Color.BLACK);
		btnOnDuty.setBackgroundResource(R.drawable.png_androidbtn5);
		btnSleeper.setBackgroundResource(R.drawable.png_androidbtn5);
		btnOffDuty.setBackgroundResource(R.drawable.png_androidbtn5);
		btnDriving.setBackgroundResource(R.drawable.png_androidbtn5);
		
		switch (TLStatus.getStatus()) {
			case (ONDUTY):
				btnOnDuty.setTextColor(Color.RED);
				btnOnDuty.setBackgroundResource(R.drawable.png_androidbtn6);
				break;
			case (OFFDUTY):
				btnOffDuty.setTextColor(Color.RED);
				btnOffDuty.setBackgroundResource(R.drawable.png_androidbtn6);
				break;
			case (SLEEPER):
				btnSleeper.setTextColor(Color.RED);
				btnSleeper.setBackgroundResource(R.drawable.png_androidbtn6);
				break;
			case (DRIVING):
				btnDriving.setTextColor(Color.RED);
				btnDriving.setBackgroundResource(R.drawable.png_androidbtn6);
				break;			
		}
		if (val == false) {
			btnOnDuty.setTextColor(Color.BLACK);
			btnSleeper.setTextColor(Color.BLACK);
			btnOffDuty.setTextColor(Color.BLACK);
			btnDriving.setTextColor(Color.BLACK);
		}
		
		
	}
		
	/**
	 * Inserts a trip row built from AppStatus and stores the new row's id, parsed from the
	 * returned URI, as the current trip record. Failures are stored as exception records.
	 */
	public void saveTripRecord() {
		try {
			Log.v("TruckLog", "TruckLogActivity: saveTripRecord");
			ContentValues newTaskValue = new ContentValues();   			
			newTaskValue.put("Driver", TLStatus.getDriverName());
			newTaskValue.put("DriverId", TLStatus.getDriverId());
			newTaskValue.put("SecondDriver", TLStatus.getSecondDriverName());
			newTaskValue.put("TruckNum", TLStatus.getTruckNumber());
			newTaskValue.put("TrailerNum", TLStatus.getTrailerNumber());
			newTaskValue.put("Carrier", TLStatus.getCarrierName());
			newTaskValue.put("CarrierAddr", TLStatus.getCarrierAddress());
			newTaskValue.put("BillOfLading", TLStatus.getBillOfLading());
			newTaskValue.put("Shipper", TLStatus.getShipperName());
			newTaskValue.put("Commodity", TLStatus.getCommodity());	
			newTaskValue.put("CreateDate", currentTimeMillisEx.get());
			newTaskValue.put("CarrierDOT", TLStatus.getCarrierDOT());
			newTaskValue.put("TruckVin", TLStatus.getTractorVIN());	
			newTaskValue.put("TruckLic", TLStatus.getTruckLicense());	
			newTaskValue.put("TrailerLic", TLStatus.getTrailerLicense());
			String myTripUri = "content://brilalin.com.LogIT/TripLog";
			Uri TRIP_URI = Uri.parse(myTripUri);
			TLStatus.setTripRecord(ContentUris.parseId(TripInstance.insert(TRIP_URI, newTaskValue)));
			
		} catch (Exception e) {
			TruckLogActivity.saveExceptionRecord("TruckLogActivity Line 1068 "+ e.getMessage());
		}
		}
	
	
	/**
	 * Closes the last driver-log row and opens a new one for the current status. The column
	 * constants assume the provider returns columns in that order (id at 0, StateEnterDate at 3,
	 * StateExitDate at 4, State at 8).
	 */
	public void saveDriverRecord() {
		try {
			Log.v("TruckLog", "TruckLogActivity: saveDriverRecord");
			long entryDate;
			String myDriverUri = "content://brilalin.com.LogIT/DriverLog";
			Uri DRIVER_URI = Uri.parse(myDriverUri);

			ContentValues newTaskValue = new ContentValues();	

			String[] SelArgs = { TLStatus.getDriverName() };
			if (driverCursor != null) {
				if (driverCursor.isClosed() == false) {
					driverCursor.close();
				}
			}
			// If this driver has more than one row and the last one has a non-zero exit date, the
			// new row starts at that exit date. Otherwise it starts now.
			driverCursor = (DriverInstance.query(DRIVER_URI, null, "Driver=?", SelArgs, null));
			int cnt = driverCursor.getCount();
			if (cnt != 0) {
				driverCursor.moveToLast();
				if (!(driverCursor.isFirst()==true) && driverCursor.getLong(STATEEXIT)!=0L) {
						entryDate = driverCursor.getLong(STATEEXIT);
				} else {
					entryDate = currentTimeMillisEx.get();		
				}
			} else {
				entryDate = currentTimeMillisEx.get();
			}
			driverCursor.close();
			// The row that gets closed is the last row in the whole table, whichever driver it
			// belongs to.
			driverCursor = (DriverInstance.query(DRIVER_URI, null, null, null, null));
			if (driverCursor.moveToLast()) {
				if (driverCursor.getCount()!=0) {
					Integer id = driverCursor.getInt(ID);
					Integer State = driverCursor.getInt(STATE);
					String mSelection = "_id = " + id.toString();
	
					// When going from on duty to driving with a stored state entry time, the old
					// row closes at that time and the new driving row starts there, with no gap.
					// The stored time is then cleared.
					if ((State == ONDUTY) && (TLStatus.getStatus() == DRIVING)
							&& (TLStatus.getStateEntryDate()!= 0)) {
						newTaskValue.put("StateExitDate", TLStatus
								.getStateEntryDate());
						entryDate = TLStatus.getStateEntryDate();
						TLStatus.setStateEntryDate(0L);
	
					} else { 	
						newTaskValue.put("StateExitDate", currentTimeMillisEx.get());
					}
					
					// A row entered 30 seconds ago or less, with no remark pending, is deleted
					// instead of closed. For example, tapping Off Duty 10 seconds after Driving
					// drops the driving row entirely.
					if (currentTimeMillisEx.get() - driverCursor.getLong(STATEENTRY) <= MIN_SECONDS_TO_ACCEPT
							&& TLStatus.getRemarks().compareTo("") == 0) { //Get StateEnterDate
						DriverInstance.delete(DRIVER_URI, mSelection, null);
	
					} else {
	
						// Miles accumulated during a driving row are written when it closes, then
						// reset to 0.
						if (State==TruckLogActivity.DRIVING) {
							newTaskValue.put("Miles", TLStatus.getMiles());
							TLStatus.setMiles(0F);
						}
						DriverInstance.update(DRIVER_URI, newTaskValue, mSelection, null);	
					}
				}
			}							
					// ***** update for last status	
					newTaskValue.put("Miles", 0F);
					newTaskValue.put("DiagCode", TLStatus.getDiagCode());
					newTaskValue.put("StateExitDate", 0L);
					newTaskValue.put("Driver", TLStatus.getDriverName());
					newTaskValue.put("State", TLStatus.getStatus());
					newTaskValue.put("Remarks",TLStatus.getRemarks());
					// Remarks are attached once to the new row and then cleared.
					TLStatus.setRemarks("");
					newTaskValue.put("StateEnterDate", entryDate);
					newTaskValue.put("Address", TLStatus.getAddress());
					newTaskValue.put("Latitude", TLStatus.getLatitude());
					newTaskValue.put("Longitude", TLStatus.getLongitude());
					newTaskValue.put("DriverId", TLStatus.getDriverId());
					newTaskValue.put("DriverCDL", TLStatus.getDriverCDL());
					newTaskValue.put("TripRec", TLStatus.getTripRecord());
					DriverInstance.insert(DRIVER_URI, newTaskValue);
					driverCursor.close();
			
		} catch (Exception e) {
			TruckLogActivity.saveExceptionRecord("TruckLogActivity Line 1166 "+ e.getMessage());
		}
	}
	
		
		/**
		 * Static so any class can log a failure. It depends on ExceptionInstance, which is set in
		 * onResume; if that is still null, the insert throws and the record is silently dropped,
		 * because every exception here is swallowed.
		 */
		public static void saveExceptionRecord (String ex) {
			try {		
				ContentValues newTaskValue = new ContentValues();
				Date Today = new Date(currentTimeMillisEx.get());
				DateFormat dtformat = DateFormat.getDateTimeInstance(DateFormat.LONG,DateFormat.LONG);	
		    	String strEnter = dtformat.format(Today); 
		    	newTaskValue.put("exDate", strEnter);
		    	newTaskValue.put("exceptionString", Version+" | "+ex);
		    	String myExceptionUri = "content://brilalin.com.LogIT/ExceptionLog";
		    	Uri EXCEPTION_URI = Uri.parse(myExceptionUri);
				ExceptionInstance.insert(EXCEPTION_URI, newTaskValue);
			} catch (Exception e) {}
			
		}
		
		public void Settings() 
		{
			Log.v("TruckLog", "TruckLogActivity: Settings");
			Intent intent = new Intent(this, MenuActivity.class);
			startActivity(intent);
		}

		public void testDB() 
		{
			Log.v("TruckLog", "TruckLogActivity: VidSettings");
			Intent intent = new Intent(this, createTestDb.class);
			startActivity(intent);
		}

		/**
		 * The DB maintenance and upload screens receive the current driver name as the "Driver"
		 * extra.
		 */
		public void DbMaint() 
		{
			Log.v("TruckLog", "TruckLogActivity: DbMaint");
			Intent intent = new Intent(this, DbMaintActivity.class);
		    intent.putExtra("Driver", TLStatus.getDriverName());
			startActivity(intent);
		}
		

		public void VidSettings() 
		{
			Log.v("TruckLog", "TruckLogActivity: VidSettings");
			Intent intent = new Intent(this, VideoSettingsActivity.class);
			startActivity(intent);
		}
		

		
		public void DBUpload() 
		{
			Log.v("TruckLog", "TruckLogActivity: DBUpload");
			Intent intent = new Intent(this, UploadSettings.class);
			intent.putExtra("Driver", TLStatus.getDriverName());
			startActivity(intent);
		}
		
		public void help() 
		{
			Log.v("TruckLog", "TruckLogActivity: help");
			InfoToast(getString(R.string.help), false);
		}

			/**
			 * Leaves out the super call, so Back does nothing on this screen.
			 */
			@Override
			public void onBackPressed() {
				Log.v("TruckLogActivity", "onBackPressed");
			}
		    
		    public void updateApp() {
		    	 Log.v("TruckLog", "TruckLogActivity: Update Application");
		    	 Intent intent = new Intent(this, UpdateAppService.class);
					startService(intent);
		    }
		    /**
		     * Inflates the custom toast layout and shows it centred vertically for the short
		     * duration. Inflation failures are stored as exception records.
		     */
		    public void CustomToast (String textToShow, boolean playASound) {
		    	try {
		    	 Log.v("TruckLog", "TruckLogActivity: CustomToast");
			      LayoutInflater inflater = getLayoutInflater();
			      View layout = inflater.inflate(R.layout.toast_layout,
			                                     (ViewGroup) findViewById(R.id.toast_layout_root));
			      
			      TextView text = (TextView) layout.findViewById(R.id.text);
			      text.setText(textToShow);
			      
			      Toast toast = new Toast(getApplicationContext());
			      
			      toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			      toast.setDuration(Toast.LENGTH_SHORT);
			      toast.setView(layout);
			      toast.show();
		    }	catch(Exception e) {
		    	TruckLogActivity.saveExceptionRecord("TruckLogActivity Line 1248 "+ e.getMessage());
		    }
		    }
		    
		    /**
		     * Same as CustomToast but uses the info layout and the long duration.
		     */
		    public void InfoToast (String textToShow, boolean playASound) {
		    	try {
		    	 Log.v("TruckLog", "TruckLogActivity: InfoToast");
			      LayoutInflater inflater = getLayoutInflater();
			      View layout = inflater.inflate(R.layout.infotoast_layout,
			                                     (ViewGroup) findViewById(R.id.infotoast_layout_root));
			      
			      TextView text = (TextView) layout.findViewById(R.id.text);
			      text.setText(textToShow);
			      
			      Toast toast = new Toast(getApplicationContext());
			      
			      toast.setGravity( Gravity.CENTER_VERTICAL, 0, 0);
			      toast.setDuration(Toast.LENGTH_LONG);
			      toast.setView(layout);
			      toast.show();
		    	}	catch(Exception e) {
		    		TruckLogActivity.saveExceptionRecord("TruckLogActivity Line 1271 "+ e.getMessage());
		    	}
		    }
		    
		    /**
		     * Plays the tone once on a background thread, sleeping for its duration plus 100 ms
		     * before releasing the player, so the UI thread never blocks.
		     */
		    public void playAlertTone(final Context context) {
		    	try {
		    	 Log.v("TruckLog", "TruckLogActivity: PlayAlertTone");
		      Thread t = new Thread() {
		      public void run() {	    	        
		    	        for (int countBeep = 0; countBeep <1; countBeep++) {
		    	        	MediaPlayer player = MediaPlayer.create(context, R.raw.tone);
			    	        player.start();
			    	        try {
							    sleep(player.getDuration() + 100);
							} catch (InterruptedException e) {
								e.printStackTrace();
								TruckLogActivity.saveExceptionRecord("TruckLogActivity Line 1292 "+ e.getMessage());
							}
			    	        player.release();
		    	        }
		      }
		      };
		      t.start();
		    	} catch (Exception e) {
		    		TruckLogActivity.saveExceptionRecord("TruckLogActivity Line 1299 "+ e.getMessage());
		    	}
		      
		    }
		    /**
		     * Menu actions are handled only in debug mode. Each known item opens its screen and
		     * returns true; everything else goes to the superclass.
		     */
		    @Override
		    public boolean onOptionsItemSelected(MenuItem item) {
		    	boolean par;
		    	 Log.v("TruckLog", "TruckLogActivity: onOptionsItemSelected");
			    	 if (_debug) {
		        		switch (item.getItemId()) {
		        		case R.id.dbmaint:
		        			DbMaint();
		        			return true;
		        		case R.id.dbupload:
		        			DBUpload();
		        			return true;   
		        		case R.id.video_settings:
		        			VidSettings();
		        			return true;   
		        		case R.id.help:
		        			help();
		        			return true;
		        		case R.id.updateapp:
		        			updateApp();
		        			return true;
		        		case R.id.settings:
		        			Settings();
		        			return true;
		        		case R.id.testData:
		        			testDB();
		        			}
		        		par = super.onOptionsItemSelected(item);
			    	 } else par = super.onOptionsItemSelected(item);
		        	return par;
		        
		    }

			/**
			 * Any size change also counts as the surface being ready.
			 */
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				Log.v("TruckLog1", "SurfaceChanged: Holder ="+holder.toString());
				displaySurfaceReady = true;			
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				Log.v("TruckLog1", "SurfaceCreated: Holder ="+holder.toString());
				displaySurfaceReady = true;
				
			}

			/**
			 * Stops recording before the surface goes away and marks it not ready, so no tick
			 * tries to record onto a destroyed surface.
			 */
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				Log.v("TruckLog1", "SurfaceDestroyed: mSurfaceView ="+mSurfaceView.toString());
				
					Log.v("TruckLog1", "SurfaceDestroyed:StopRecordingService returned, mSurfaceView ="+mSurfaceView.toString());
					try {
						stopRecordingService();
					} catch (Exception e) {
						TruckLogActivity.saveExceptionRecord("TruckLogActivity Line 1319 "+ e.getMessage());
					}
					
					displaySurfaceReady = false;
				
			}

			/**
			 * Returns "" unless debug is on or ignoreDebugSwitch is true. Otherwise it formats the
			 * millisecond time as two-digit month-day-year and 12-hour time with an AM/PM marker.
			 */
			public static String convertTicksToString(long ticks, boolean ignoreDebugSwitch) {
				String s = "";
				try {
					if (_debug || ignoreDebugSwitch) {
						GregorianCalendar TestCalendar = (GregorianCalendar)GregorianCalendar.getInstance();  
						 TestCalendar.setTimeInMillis(ticks);
						 java.util.Date dt = TestCalendar.getTime();
						 SimpleDateFormat dtf = new SimpleDateFormat("MM-dd-yyyy hh:mma");
						 s = dtf.format(dt);
					}
				} catch (Exception e) {
					TruckLogActivity.saveExceptionRecord("TruckLogActivity Line 1334 "+ e.getMessage());
				}
				return s;
			}
			
			/**
			 * Maps the 0–255 value onto the window's 0–1 brightness fraction; for example, 128
			 * gives 128/255 ≈ 0.502. Each call also sets keep-screen-on, so the screen dims
			 * instead of turning off.
			 */
			public static void setBrightness(Activity context , int brightness) {	
				Window window = context.getWindow();
				try {
				  WindowManager.LayoutParams layoutpars = window.getAttributes();
				   layoutpars.screenBrightness = brightness / (float)255;
				   window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				   window.setAttributes(layoutpars);
				} catch (Exception e) {
					TruckLogActivity.saveExceptionRecord("TruckLogActivity Line 1366 "+ e.getMessage());
				}
			}
			
}
