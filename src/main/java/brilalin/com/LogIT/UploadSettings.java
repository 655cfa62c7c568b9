package brilalin.com.LogIT;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Uploads the log now, cancels a running upload, or closes.
 */
public class UploadSettings extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_settings);

		Button btnUploadNow = (Button) findViewById(R.id.btnUploadNow);
		btnUploadNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UploadSettings.this, UploadService.class);
				intent.putExtra("Driver", getIntent().getStringExtra("Driver"));
				startService(intent);
			}
		});
		Button btnCancel = (Button) findViewById(R.id.btnCancelUploads);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopService(new Intent(UploadSettings.this, UploadService.class));
			}
		});
		Button btnDone = (Button) findViewById(R.id.btnUploadDone);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
