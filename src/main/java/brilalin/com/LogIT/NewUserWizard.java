/*
 * Asks for a driver name when AppStatus has none, and on OK starts a fresh logbook state and saves
 * it to the "TruckLogStatus" preferences. The static brightness flag on TruckLogActivity is
 * cleared while the dialog is up and set back to true by each of its three exits: OK, cancel, and
 * "Maybe Later".
 */
package brilalin.com.LogIT;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

public class NewUserWizard {
	private Activity mActivity;

	public NewUserWizard(Activity context) {
		mActivity = context;
	}

	public void show() {
		AppStatus TLStatus = AppStatus.getInstance();
		// Nothing is shown unless the stored name is empty or "NotLoggedIn".
		if (TLStatus.getDriverName().compareTo("NotLoggedIn") == 0 || TLStatus.getDriverName().length() == 0) {
			String title = "Create a Logbook";
			TruckLogActivity.allowBrightnessAdjust = false;

			LayoutInflater li = mActivity.getLayoutInflater();
			// userLayout is final so the OK handler can read the name field from it later.
			final View userLayout = li.inflate(R.layout.new_user_wizard, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setTitle(title).setView(userLayout).setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppStatus TLStatus = AppStatus.getInstance();
							EditText drName = (EditText) userLayout.findViewById(R.id.username);
							// The name is stored exactly as typed, so an empty entry leaves the
							// name empty and show() prompts again next time.
							TLStatus.setDriverName(drName.getText().toString());
							TLStatus.setLoggedIn(true);
							TLStatus.setDirty(true);
							TLStatus.setStatus(TruckLogActivity.OFFDUTY);
							TLStatus.set10HrTime(0L);
							TLStatus.set14HrTime(0L);
							SharedPreferences savedAppStatus = mActivity.getSharedPreferences("TruckLogStatus", 0);
							// The save comes after every setter, so the stored copy holds the new
							// off-duty state with both hour timers at zero.
							TLStatus.saveTLStatus(savedAppStatus);
							// The flag is cleared so that code which checks it treats data cleanup
							// as not yet run.
							TruckLogActivity.dataCleanupThreadHasRun = false;
							TruckLogActivity.allowBrightnessAdjust = true;									
							dialog.dismiss();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					TruckLogActivity.allowBrightnessAdjust = true;
				}
			}).setNegativeButton("Maybe Later", new DialogInterface.OnClickListener() {
				// The decline path changes no AppStatus values.
				public void onClick(DialogInterface dialog, int which) {
					TruckLogActivity.allowBrightnessAdjust = true;
				}
			});

			builder.create().show();
		}
	}
}
