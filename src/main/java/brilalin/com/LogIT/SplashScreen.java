/*
 * On every resume, restores AppStatus from the "TruckLogStatus" preferences, shows a horizontal
 * progress dialog and starts a background thread that prepares the log book, then opens
 * TruckLogMain and finishes. The thread deletes stored processed-day entries for a fixed window of
 * past days and runs Process15Mins for indices 0 and 1. It then sets up the 14-, 11- and 70-hour
 * clocks, sums on-duty time over indices 1 to 7 onto yesterday's record, and writes that record as
 * JSON under a driver-and-date key. Processed days live in processedDayStore under keys of the
 * form "driverName:M-D-YYYY". Most steps catch their own exceptions and pass the text to
 * saveExceptionRecord, which inserts a row through the ExceptionLog content provider, so one
 * failing step does not stop the ones after it.
 */
package brilalin.com.LogIT;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;

import com.google.gson.Gson;

import java.sql.Date;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class SplashScreen extends Activity {

    /** The thread to process splash screen events */
    public static Thread mSplashThread;

    AppStatus TLStatus;

    /**
     * Opened in onResume from TruckLogActivity.PROCESSED_DAY_SHARED_PREFERENCE_FILE and edited by
     * the background thread; the key format gives one entry per driver name and date.
     */
    protected static SharedPreferences processedDayStore;

    private ProgressDialog pd;
    private SharedPreferences savedAppStatus;

    @Override
    public void onPause() {
        super.onPause();
        try {
            // pd is created in onResume. If creating it failed, the exception from dismiss is
            // recorded here instead of being thrown.
            pd.dismiss();
        } catch (Exception e) {
            saveExceptionRecord(e.toString() + " SplashScreen line 39");
        }

        Log.v("TruckLog1", "SplashScreen onPause");
    }

    public void onRestart() {
        super.onRestart();
        // EulaKill is a static flag on TruckLogActivity; when it is true, this screen finishes as
        // it restarts.
        if (TruckLogActivity.EulaKill) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.v("TruckLog1", "SplashScreen onResume");

        TLStatus = AppStatus.getInstance();

        try {
            savedAppStatus = getSharedPreferences("TruckLogStatus", 0);
            // This must happen before the thread starts, because the thread builds every key from
            // TLStatus.getDriverName().
            TLStatus.restoreTLStatusFromStorage(savedAppStatus);

            pd = new ProgressDialog(this);
            pd.setMessage("                   LogIT \n        Initializing Log Book \n\n      Acme Apps");
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setMax(100);
            pd.show();
            pd.setProgress(6);
            // Reached only if the restore and dialog steps above did not throw.
            TruckLogActivity.dataCleanupThreadHasRun = true;
        } catch (Exception e) {
            saveExceptionRecord(e.toString() + " SplashScreen line 50");
        }

        try {
            processedDayStore = getSharedPreferences(TruckLogActivity.PROCESSED_DAY_SHARED_PREFERENCE_FILE, 0);
        } catch (Exception e) {
            saveExceptionRecord(e.toString() + " SplashScreen line 64");
        }

        /*
         * Create a thread that purges old processed days, rebuilds the summary for yesterday
         * and then starts the main activity.
         */
        mSplashThread =  new Thread() {
            @Override
            public void run() {

                // Progress runs up to 99 against a max of 100. It goes 5, 6, 18, 23 and 25 in
                // setup, then plus 2 for each of the 20 purge passes to 65, then 70 and 75. The
                // summing loop shows 75 to 87 in steps of 2, and the last two steps show 94 and
                // 99.
                int progress = 5;

                Log.v("TruckLog1", "SplashScreen Creating mSplashThread 1");

                pd.setProgress(progress);

                String key = null;

                SharedPreferences.Editor editor;
                // One editor serves both the removals and the later write of yesterday's record,
                // and it is committed after each phase.
                editor = processedDayStore.edit();

                pd.setProgress(++progress); // 6

                GregorianCalendar oldestDayToRetain = new GregorianCalendar();

                pd.setProgress(progress);

                progress += 12;   // 18
                try {
                    pd.setProgress(progress);
                    oldestDayToRetain.setTimeInMillis(currentTimeMillisEx.get());
                    progress += 5;  // 23
                    pd.setProgress(progress);
                    // The window starts 17 days back; the loop below moves back one more day
                    // before each removal.
                    oldestDayToRetain.add(Calendar.DAY_OF_YEAR, -17);
                    progress += 2; // 25
                    pd.setProgress(progress);
                } catch (Exception e) {
                    saveExceptionRecord(e.toString() + " SplashScreen line 95");
                }

                Log.v("TruckLog1", "SplashScreen Creating mSplashThread 2");

                // Twenty passes, jj from 0 to -19. The first pass removes the key for 18 days ago
                // and the last for 37 days ago, so entries 1 to 17 days back are kept and anything
                // older than 37 days is not touched by this run.
                for (int jj = 0; jj > -20; jj--) {
                    progress += 2;
                    try {
                        pd.setProgress(progress);
                        oldestDayToRetain.add(Calendar.DAY_OF_YEAR, -1);

                        // The key is the driver name, a colon, then month, day and year separated
                        // by dashes with no zero padding. The month is Calendar.MONTH plus 1, so
                        // January gives 1 rather than 0.
                        key  = TLStatus.getDriverName() + ":" +  String.valueOf(oldestDayToRetain.get(Calendar.MONTH) + 1) + "-"
                                + String.valueOf(oldestDayToRetain.get(Calendar.DAY_OF_MONTH)) + "-" + String.valueOf(oldestDayToRetain.get(Calendar.YEAR));
                        editor.remove(key);
                    }
                    catch (Exception e) {
                        saveExceptionRecord(e.toString() + " SplashScreen line 115");
                    }
                }

                // The commit stores all 20 removals together; removing a key that is not present
                // has no effect.
                editor.commit();

                Log.v("TruckLog1", "SplashScreen Creating mSplashThread 3");

                progress += 5;

                try {
                    pd.setProgress(progress);
                } catch (Exception e) {
                    saveExceptionRecord(e.toString() + " SplashScreen line 130");
                }

                Process15Mins todayFixUp = new Process15Mins(SplashScreen.this);
                // fillArray is given index 0 here, 1 for yesterday15 and 7 down to 1 for
                // earlierDays, always with false as the second argument.
                todayFixUp.fillArray(0, false);

                Log.v("TruckLog1", "SplashScreen Creating mSplashThread 4");

                Clock14hr clk14 = Clock14hr.getInstance(SplashScreen.this);
                // Clock11hr is seeded with the 14-hour clock's period start, so clk14 must be
                // obtained first.
                Clock11hr clk11hr = Clock11hr.getInstance(SplashScreen.this, clk14.getPeriodStart());
                clk11hr.setLast30MinRestBreak(0);

                Clock70hr clkWeekly = Clock70hr.getInstance(SplashScreen.this, 0, 0);

                Log.v("TruckLog1", "SplashScreen Creating mSplashThread 5");

                // The 34-hour reset bounds kept in TLStatus are copied from the weekly clock's
                // current period and saved with TLStatus near the end of the thread.
                TLStatus.setreset34Start(clkWeekly.getPeriodStart());
                TLStatus.setreset34End(clkWeekly.getPeriodEnd());

                Log.v("TruckLog1", "SplashScreen Creating mSplashThread 6");

                Log.v("TruckLog1", "SplashScreen Creating Process15Mins instance");

                Process15Mins yesterday15 = null;
                try {
                    yesterday15 = new Process15Mins(SplashScreen.this);
                    yesterday15.fillArray(1, false);
                } catch (Exception e) {
                    saveExceptionRecord(e.toString() + " SplashScreen line 154");
                }

                Log.v("TruckLog1", "SplashScreen Creating mSplashThread 7");

                Log.v("TruckLog1", "SplashScreen Creating second Process15Mins instance");

                Process15Mins earlierDays = null;
                try {
                    // A single instance is refilled for each index of the loop below.
                    earlierDays = new Process15Mins(SplashScreen.this);
                } catch (Exception e) {
                    saveExceptionRecord(e.toString() + " SplashScreen line 166");
                }

                progress += 5;

                float last8 = 0;
                float last7 = 0;
                float last6 = 0;
                float last5 = 0;

                Log.v("TruckLog1", "SplashScreen Creating mSplashThread 8");

                // Index 7 counts only toward last8, index 6 adds to last8 and last7, and so on
                // down to index 1. As a result, last7 sums indices 6 to 1, last6 sums 5 to 1 and
                // last5 sums 4 to 1. With 10 hours on duty at every index, last8 is 70, last7 60,
                // last6 50 and last5 40. An index that throws adds nothing, and the loop
                // continues.
                for (int index = 7; index > 0; --index) {
                    try {
                        pd.setProgress(progress);
                        progress +=2;
                        earlierDays.fillArray(index, false);
                        last8 += earlierDays.processedDay.onDutyToday;
                        if (index < 7) {
                            last7 += earlierDays.processedDay.onDutyToday;
                        }
                        if (index < 6) {
                            last6 += earlierDays.processedDay.onDutyToday;
                        }
                        if (index < 5) {
                            last5 += earlierDays.processedDay.onDutyToday;
                        }
                    } catch (Exception e) {
                        saveExceptionRecord(e.toString() + " SplashScreen line 177");
                    }
                }

                Log.v("TruckLog1", "SplashScreen Creating mSplashThread 9");

                progress += 5;

                pd.setProgress(progress);

                // Only last5, last6 and last7 are copied onto yesterday's record before it is
                // serialized.
                yesterday15.processedDay.last5OnDuty = last5;
                yesterday15.processedDay.last6OnDuty = last6;
                yesterday15.processedDay.last7OnDuty = last7;

                Log.v("TruckLog1", "SplashScreen - Creating GSON data");

                try {
                    String jsonRepOfProcessedDay;
                    Gson gson = new Gson();

                    // The calendar is reused and reset to now minus one day, so the key names
                    // yesterday in the same format as the purge keys. Because the purge starts 18
                    // days back, this entry is kept by later runs until it is 18 days old.
                    oldestDayToRetain.setTimeInMillis(currentTimeMillisEx.get());
                    oldestDayToRetain.add(Calendar.DAY_OF_YEAR, -1);
                    key  = TLStatus.getDriverName() + ":" +  String.valueOf(oldestDayToRetain.get(Calendar.MONTH) + 1) + "-"
                            + String.valueOf(oldestDayToRetain.get(Calendar.DAY_OF_MONTH)) + "-" + String.valueOf(oldestDayToRetain.get(Calendar.YEAR));
                    jsonRepOfProcessedDay = gson.toJson(yesterday15.processedDay);
                    editor.putString(key, jsonRepOfProcessedDay);
                    editor.commit();

                    Log.v("TruckLog1", "SplashScreen Creating mSplashThread 10");
                }
                catch (Exception e) {
                    // Adds a hint to the recorded text when the key was never built or yesterday's
                    // processed day was missing.
                    String exceptionRec = e.toString();
                    if (key == null) {
                        exceptionRec += " key was null ";
                    }
                    else
                    if (yesterday15.processedDay == null) {
                        exceptionRec += " yesyerday15.processedDay was null ";
                    }
                    saveExceptionRecord(exceptionRec + " SplashScreen line 206");
                }

                progress += 5;

                try {
                    pd.setProgress(progress);
                }
                catch (Exception e) {
                    saveExceptionRecord(e.toString() + " SplashScreen line 226");
                }

                try {
                    if (pd != null) {
                        // Dismissed before the next activity is started; onDestroy dismisses it
                        // again if pd is still set.
                        pd.dismiss();
                    }
                    // Writes AppStatus, including the reset bounds set above, back to the
                    // preferences it was restored from.
                    TLStatus.saveTLStatus(savedAppStatus);
                } catch (Exception e) {
                    saveExceptionRecord(e.toString() + " SplashScreen line 231");
                }

                Log.v("TruckLog1", "SplashScreen - Sending TruckLogMain intent");

                Intent intent = new Intent();
                try {
                    intent.setClass(SplashScreen.this, TruckLogMain.class);
                    // Passes tabToStart as 0 in the intent extras.
                    intent.putExtra("tabToStart", 0);
                    startActivity(intent);
                    SplashScreen.this.finish();
                } catch (Exception e) {
                    saveExceptionRecord(e.toString() + " SplashScreen line 242");
                }
            }
        };

        Log.v("TruckLog1", "SplashScreen - Starting mSplashThread");
        try {
            // Maximum priority ranks this thread ahead of others in the process when the scheduler
            // picks between them.
            mSplashThread.setPriority(Thread.MAX_PRIORITY);
            mSplashThread.start();
        } catch (Exception e) {
            saveExceptionRecord(e.toString() + " SplashScreen line 254");
        }


        Log.v("TruckLog1", "SplashScreen mSplashThread.Start returns");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v("TruckLog1", "SplashScreen onStop");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v("TruckLog1", "SplashScreen onStart");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("TruckLog1", "SplashScreen onDestroy");
        if (pd != null) {
            pd.dismiss();
        }
    }

    /**
     * Each call inserts one row with two values: exDate, the time from currentTimeMillisEx
     * formatted as a long date and time in the default locale, and exceptionString, the text
     * passed in. It runs on whichever thread calls it, the splash thread included.
     */
    public void saveExceptionRecord(String ex) {

        ContentValues newTaskValue = new ContentValues();

        Date Today = new Date(currentTimeMillisEx.get());
        DateFormat dtformat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
        String strEnter =  dtformat.format(Today);
        newTaskValue.put("exDate", strEnter);

        newTaskValue.put("exceptionString", ex);

        String myExceptionUri =  "content://brilalin.com.LogIT/ExceptionLog";
        Uri EXCEPTION_URI = Uri.parse(myExceptionUri);

        ContentResolver ExceptionInstance = getContentResolver();
        // Insert the exception record through the content provider
        ExceptionInstance.insert(EXCEPTION_URI, newTaskValue);

    }

    public void onCreate(Bundle icicle) {

        // Only the layout is set here. All loading happens in onResume, so it repeats each time
        // the screen comes back.
        super.onCreate(icicle);

        try {
            setContentView(R.layout.splashscreen);
        } catch (Exception e) {
            saveExceptionRecord(e.toString() + " SplashScreen line 306");
        }

        Log.v("TruckLog1", "SplashScreen onCreate");
    }

    /**
     * Processes splash screen touch events
     */
    @Override
    public boolean onTouchEvent(MotionEvent evt)
    {
        // Every touch is consumed by returning true. On ACTION_DOWN, the thread object's monitor
        // is taken and released at once, with no state changed.
        if(evt.getAction() == MotionEvent.ACTION_DOWN)
        {
            synchronized(mSplashThread)
            {
            }
        }
        return true;
    }
}
