package brilalin.com.LogIT;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches LogIT.apk from the log server to external storage and marks the update ready; Home's
 * loop then opens the installer. With no update or no server nothing changes.
 */
public class UpdateAppService extends IntentService {

	public UpdateAppService() {
		super("UpdateAppService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			URL url = new URL(getString(R.string.updates) + "LogIT.apk");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				File apk = new File(Environment.getExternalStorageDirectory() + "/LogIT.apk");
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(apk);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
				AppStatus.getInstance().setUpdateReady(true);
			}
			conn.disconnect();
		} catch (Exception e) {
			Log.v("UpdateAppService", e.toString());
		}
	}
}
