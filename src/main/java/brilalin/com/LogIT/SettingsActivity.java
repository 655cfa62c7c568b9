/*
 * Shows the device and driver identifiers, lets the user pick the 70-hour or 60-hour weekly limit,
 * and starts an app update check. The weekly choice is written straight into the shared AppStatus
 * instance and into the static TruckLogActivity.rollOffDay. AppStatus is saved to the
 * "TruckLogStatus" preferences only in onPause, so leaving the screen by any route, Done included,
 * stores the choice.
 */
package brilalin.com.LogIT;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;

public class SettingsActivity extends Activity {

    Button btnDone;
    Button btnUpdateApp;
    TextView tvDriverID;
    TextView tvPhoneID;
    RadioGroup group;
    RadioButton rbWeek70;
    RadioButton rbWeek60;
    /**
     * Set in onCreate; this screen reads the weekly-limit flags and driver id from it and writes
     * the flags back.
     */
    AppStatus TLStatus;


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The BugSense session is started only when the TruckLogActivity.BUGSENSE flag is set.
        if (TruckLogActivity.BUGSENSE) {
            BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
        }

        Log.v("Settings", "onCreate");

        TLStatus = AppStatus.getInstance();

        setContentView(R.layout.settings);

        // Setup 'Done' button.
        btnDone = (Button) findViewById(R.id.settings_done);
        btnDone.setOnClickListener(btnDoneOnClickListener);

        btnUpdateApp = (Button) findViewById(R.id.btnUpdateApp);
        btnUpdateApp.setOnClickListener(btnUpdateAppOnClickListener);

        tvPhoneID = (TextView) findViewById(R.id.tvPhone);
        tvDriverID = (TextView) findViewById(R.id.tvDriver);

        // Setup weekly max radio buttons.
        group = (RadioGroup) findViewById(R.id.rgWeeklyHrs);
        rbWeek70 = (RadioButton) findViewById(R.id.rb70HrWeek);
        rbWeek60 = (RadioButton) findViewById(R.id.rb60HrWeek);
        // The radio states are restored before the change listener is attached below, so restoring
        // them does not rewrite rollOffDay or the flags.
        rbWeek70.setChecked(TLStatus.getWeekly70());
        rbWeek60.setChecked(TLStatus.getWeekly60());

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the 70-hour button goes to the 60-hour branch, including the
                // -1 that a cleared group reports. rollOffDay becomes 7 or 6 to match, and the two
                // flags are always set opposite to each other.
                if (checkedId == rbWeek70.getId()) {
                    TruckLogActivity.rollOffDay = 7;
                    TLStatus.setWeekly70(true);
                    TLStatus.setWeekly60(false);
                }
                else {
                    TruckLogActivity.rollOffDay = 6;
                    TLStatus.setWeekly70(false);
                    TLStatus.setWeekly60(true);
                }
            }
        });
    }

    public void onResume() {
        super.onResume();
        Log.v("SettingsActivity", "SettingsActivity: onResume");
        // Refreshed on every resume. The phone field shows the platform's ANDROID_ID from
        // Settings.Secure.
        tvPhoneID.setText(Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        tvDriverID.setText(TLStatus.getDriverId());
    }

    public void onPause() {
        super.onPause();
        Log.v("SettingsActivity", "SettingsActivity: onPause");
        // Mode 0 is Context.MODE_PRIVATE. The other screens in this document that save AppStatus
        // use the same file name.
        SharedPreferences savedAppStatus = getSharedPreferences("TruckLogStatus", 0);
        TLStatus.saveTLStatus(savedAppStatus);
    }

    public void onStop() {
        super.onStop();
        Log.v("SettingsActivity", "SettingsActivity: onStop");
    }

    public void onStart() {
        super.onStart();
        Log.v("SettingsActivity", "SettingsActivity: onStart");
    }

    public View.OnClickListener btnDoneOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.v("SettingsActivity", "SettingsActivity: btnDoneOnClickListener");
            // finish() leads to onPause, which performs the save.
            finish();
        }
    };

    public View.OnClickListener btnUpdateAppOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.v("SettingsActivity", "SettingsActivity: btnDoneOnClickListener");
            // The label changes to show the check is running. Nothing in this class sets it back.
            btnUpdateApp.setText("Checking.....");
            Intent updateAppIntent = new Intent(SettingsActivity.this, UpdateAppService.class);
            startService(updateAppIntent);
        }
    };


}
