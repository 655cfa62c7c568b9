package brilalin.com.LogIT;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

/**
 * Dash cam settings: a loop of 30, 45 or 60 seconds, or do not record (0).
 */
public class VideoSettingsActivity extends Activity {

	private AppStatus TLStatus;

	private View.OnClickListener durationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			int seconds = 0;
			if (id == R.id.rb30Sec) {
				seconds = 30;
			} else if (id == R.id.rb45Sec) {
				seconds = 45;
			} else if (id == R.id.rb60Sec) {
				seconds = 60;
			}
			TLStatus.setVideoLoopDuration(seconds);
			TLStatus.saveTLStatus(getSharedPreferences("TruckLogStatus", 0));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_settings);
		TLStatus = AppStatus.getInstance();

		int[] buttons = { R.id.rbDNR, R.id.rb30Sec, R.id.rb45Sec, R.id.rb60Sec };
		int[] seconds = { 0, 30, 45, 60 };
		for (int i = 0; i < buttons.length; i++) {
			RadioButton rb = (RadioButton) findViewById(buttons[i]);
			rb.setChecked(TLStatus.getVideoLoopDuration() == seconds[i]);
			rb.setOnClickListener(durationClickListener);
		}

		Button btnDone = (Button) findViewById(R.id.btnVidSettingsDone);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
