/*
 * Shows the editing menu for one log page, whose number comes from the "Page" argument. Its
 * buttons open the status editor or the remarks editor in place of this fragment, delete the
 * page's saved edits, or return the page number to the calling activity and close it. editToday
 * loads the page's periods in onCreateView, so the undo handler can build the same driver-and-date
 * key that leHOSFrag saves under.
 */
package brilalin.com.LogIT;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class leHomeFrag extends Fragment {

	private RelativeLayout leHomeLayout;
	private Button editHOS;
	private Button editRemarks;
	private Button undoEdits;
	private Button sendPage;
	int pageToEdit = 0;
	Process15Mins editToday;
	
	public View.OnClickListener leHOSClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.v("LogEdit", "leHOSClickListener");
			Bundle bundle = new Bundle();
			// The page goes both into the arguments, which leHOSFrag's onCreateView reads, and
			// straight into its field.
			bundle.putInt("Page", pageToEdit);
			leHOSFrag HOSfrag = new leHOSFrag();
			HOSfrag.setArguments(bundle);
			HOSfrag.pageToEdit = pageToEdit;
			
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment_container, HOSfrag, "HOS");
			// Adding to the back stack lets Back return to this menu, and leaving leHOSFrag runs
			// its onPause save.
			transaction.addToBackStack(null);
			transaction.commit();
		} };
		
   public View.OnClickListener leRemarksClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.v("LogEdit", "leRemarksClickListener");
			Bundle bundle = new Bundle();
			// The remarks editor gets the page only through its arguments.
			bundle.putInt("Page", pageToEdit);
			leRemarkFrag Remarkfrag = new leRemarkFrag();
			Remarkfrag.setArguments(bundle);
			
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment_container, Remarkfrag, "REMARK");
			transaction.addToBackStack(null);
			transaction.commit();
		} };
	
	public View.OnClickListener leUndoClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.v("LogEdit", "leUndoClickListener");
			  Toast.makeText(getActivity(), "Page Changes undone!", Toast.LENGTH_SHORT).show();
			AppStatus TLStatus = AppStatus.getInstance();
			// Same key format as leHOSFrag.saveChanges (driver name, colon, date), so the saved
			// edits for this page and driver are the ones removed.
			String dispDate = TLStatus.getDriverName() + ":" + editToday.processedDay.dateToProcess;
			editToday.deleteProcessedDay(editToday.processedDay, dispDate);
			Toast.makeText(getActivity(), "Page Changes undone!", Toast.LENGTH_LONG).show();

		} };

	public View.OnClickListener leSaveClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.v("LogEdit", "leSaveClickListener");
		} };

	public View.OnClickListener leDoneClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.v("LogEdit", "leDoneClickListener");
		} };
		
	public View.OnClickListener leSendClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.v("LogEdit", "leSendClickListener");
			Log.v("LogEdit", "logSendClickListener");
			Intent intent = new Intent(getActivity(), DailyLogActivity.class);
			intent.putExtra("PageToSend", pageToEdit);	
			// When this activity runs inside a parent activity, the result is set on the parent
			// instead, so it reaches the parent's caller.
			if (getActivity().getParent() == null) {
				getActivity().setResult(Activity.RESULT_OK, intent); 
			} else {
				getActivity().getParent().setResult(Activity.RESULT_OK, intent); 
			}
			// Finishing delivers the intent carrying PageToSend to the activity that started this
			// one.
			getActivity().finish();
		} };
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		pageToEdit = getArguments().getInt("Page");
	
		leHomeLayout = 
				(RelativeLayout) inflater.inflate(R.layout.le_home_frag, container, false);
		
		editHOS = (Button) leHomeLayout.findViewById(R.id.le_HOS);
		editHOS.setOnClickListener(leHOSClickListener);
		editRemarks = (Button) leHomeLayout.findViewById(R.id.le_Remarks);
		editRemarks.setOnClickListener(leRemarksClickListener);
		undoEdits = (Button) leHomeLayout.findViewById(R.id.le_Undo);
		undoEdits.setOnClickListener(leUndoClickListener);
		sendPage = (Button) leHomeLayout.findViewById(R.id.le_Send);
		sendPage.setOnClickListener(leSendClickListener);
		
		editToday = new Process15Mins(getActivity());
		// Loads the page's periods so that processedDay and its date exist before the undo button
		// is used.
		editToday.fillArray(pageToEdit, false);

		return leHomeLayout;
	}
		
	public void setPageToEdit(int page) {
		// Reloads periods for the new page; editToday exists only once onCreateView has run.
		pageToEdit =  page;
		editToday.fillArray(pageToEdit, false);
		}

}
