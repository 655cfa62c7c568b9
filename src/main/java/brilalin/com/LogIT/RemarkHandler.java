/*
 * Collects a free-text remark plus status checkboxes for the shared AppStatus object and persists
 * it to the "TruckLogStatus" preferences. Leaving with Back stores only the typed text. Pressing
 * Done stores the text with a status suffix built from the ticked boxes, clears the boxes and
 * closes the screen. Both paths mark the status dirty and then save it.
 */
package brilalin.com.LogIT;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bugsense.trace.BugSenseHandler;

import java.util.ArrayList;

public class RemarkHandler extends Activity {
	
		Button btnDone;
		EditText RemarksText;
		CheckBox fueling,loading,unloading, PreCheck,PostCheck;
		AppStatus TLStatus;
		SharedPreferences savedAppStatus;
		ArrayList<String> result;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The session opened here under this flag is closed in onDestroy under the same flag.
		if (TruckLogActivity.BUGSENSE)
		      BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.remarks);
		TLStatus = AppStatus.getInstance();
		// Every save in this screen writes to this same private preferences file.
		savedAppStatus = getSharedPreferences("TruckLogStatus", MODE_PRIVATE);
		btnDone = (Button) findViewById(R.id.btnRemarkDone);
		btnDone.setOnClickListener(btnDoneOnClick);		
		RemarksText = (EditText) findViewById(R.id.etRemark);
		fueling = (CheckBox) findViewById(R.id.cbFueling);
		loading = (CheckBox) findViewById(R.id.cbLoading);
		unloading = (CheckBox) findViewById(R.id.cbUnloading);
		PreCheck = (CheckBox) findViewById(R.id.cbPre);
		PostCheck = (CheckBox) findViewById(R.id.cbPost);
		

	}// - End onCreate
	

	public void onStop(){
		super.onStop();
		}// End onStop
	
	public void onDestroy() {
	    super.onDestroy();
	    if (TruckLogActivity.BUGSENSE)
		    BugSenseHandler.closeSession(this);
	}	
	
	/**
	 * Overwrites the stored remark with the raw text only; no checkbox status is added on this
	 * path.
	 */
	public void onBackPressed(){
		if (RemarksText.getText()!=null)
			{
			TLStatus.setRemarks(RemarksText.getText().toString());
			TLStatus.setDirty(true);
			TLStatus.saveTLStatus(savedAppStatus);
			}
		 super.onBackPressed();	
		}
	
	public View.OnClickListener btnDoneOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			StringBuilder checkBoxInputs = new StringBuilder();
			if (RemarksText.getText() != null){
				TLStatus.setRemarks(RemarksText.getText().toString());
				}
			// The " -Status" marker is added even when no box is ticked. With text "Late" and
			// Fueling and Pre-Check ticked, the remark becomes "Late -Status :Fueling: :Pre-Check:
			// ".
			checkBoxInputs.append(" -Status");
			if (fueling.isChecked()) {
				checkBoxInputs.append(" :Fueling: ");
			}
			if(loading.isChecked()){
				checkBoxInputs.append(":Loading: ");
				}
			if(unloading.isChecked()){
				checkBoxInputs.append(":Unloading: ");
				}
			if(PreCheck.isChecked()){
				checkBoxInputs.append(":Pre-Check: ");
				}
			if(PostCheck.isChecked()){
				checkBoxInputs.append(":Post Check: ");
				}
		
			// Boxes are cleared before saving, so their state is only kept in the remark string
			// built above.
			fueling.setChecked(false);
			loading.setChecked(false);
			unloading.setChecked(false);
			PreCheck.setChecked(false);
			PostCheck.setChecked(false);
			TLStatus.setRemarks(TLStatus.getRemarks() + checkBoxInputs.toString());
			TLStatus.setDirty(true);
			// The dirty flag is set before the save, matching the order used in onBackPressed.
			TLStatus.saveTLStatus(savedAppStatus);
			finish();
		}

	}; // - END Done 
	
	
}// - End Remark Activity
