package brilalin.com.LogIT;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import brilalin.com.trucklogDb.DriverConstants;
import brilalin.com.trucklogDb.TripConstants;

/**
 * Posts one driver's DriverLog and TripLog rows, as JSON, to the log server's upload path. The
 * driver is the "Driver" extra, else the one in AppStatus.
 */
public class UploadService extends IntentService {

	public UploadService() {
		super("UploadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String driver = intent == null ? null : intent.getStringExtra("Driver");
		if (driver == null) {
			driver = AppStatus.getInstance().getDriverName();
		}
		try {
			Map<String, Object> upload = new LinkedHashMap<String, Object>();
			upload.put("driverRecords", readDriverRecords(driver));
			upload.put("tripRecords", readTripRecords(driver));
			byte[] body = new Gson().toJson(upload).getBytes("UTF-8");

			URL url = new URL(getString(R.string.updates) + "upload");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int code = conn.getResponseCode();
			conn.disconnect();
			if (code != HttpURLConnection.HTTP_OK) {
				TruckLogActivity.saveExceptionRecord("UploadService: server answered " + code);
			}
		} catch (Exception e) {
			TruckLogActivity.saveExceptionRecord("UploadService " + e.toString());
		}
	}

	private List<driverRecordBlob> readDriverRecords(String driver) {
		List<driverRecordBlob> records = new ArrayList<driverRecordBlob>();
		Cursor c = getContentResolver().query(Uri.parse("content://brilalin.com.LogIT/DriverLog"),
				null, "Driver=?", new String[] { driver }, null);
		while (c.moveToNext()) {
			driverRecordBlob r = new driverRecordBlob();
			r.id = c.getInt(c.getColumnIndex(DriverConstants.KEY_ID));
			r.State = c.getInt(c.getColumnIndex(DriverConstants.STATE));
			r.dateEntered = c.getLong(c.getColumnIndex(DriverConstants.DATE_ENTERED));
			r.dateExit = c.getLong(c.getColumnIndex(DriverConstants.DATE_EXIT));
			r.Address = c.getString(c.getColumnIndex(DriverConstants.ADDRESS));
			r.Miles = c.getFloat(c.getColumnIndex(DriverConstants.MILES));
			r.Latitude = c.getString(c.getColumnIndex(DriverConstants.LATITUDE));
			r.Longitude = c.getString(c.getColumnIndex(DriverConstants.LONGITUDE));
			r.DiagCode = c.getInt(c.getColumnIndex(DriverConstants.DIAG_CODE));
			r.TripRec = c.getLong(c.getColumnIndex(DriverConstants.TRIP_REC));
			r.Remarks = c.getString(c.getColumnIndex(DriverConstants.REMARKS));
			r.Driver = c.getString(c.getColumnIndex(DriverConstants.DRIVER_NAME));
			r.DriverId = c.getString(c.getColumnIndex(DriverConstants.DRIVER_ID));
			records.add(r);
		}
		c.close();
		return records;
	}

	private List<tripRecordBlob> readTripRecords(String driver) {
		List<tripRecordBlob> records = new ArrayList<tripRecordBlob>();
		Cursor c = getContentResolver().query(Uri.parse("content://brilalin.com.LogIT/TripLog"),
				null, "Driver=?", new String[] { driver }, null);
		while (c.moveToNext()) {
			tripRecordBlob r = new tripRecordBlob();
			r.ID = c.getLong(c.getColumnIndex(TripConstants.KEY_ID));
			r.DriverName = c.getString(c.getColumnIndex(TripConstants.DRIVER_NAME));
			r.DriverId = c.getString(c.getColumnIndex(TripConstants.DRIVER_ID));
			r.SecondDriverName = c.getString(c.getColumnIndex(TripConstants.SECOND_DRIVER));
			r.TruckNumber = c.getString(c.getColumnIndex(TripConstants.TRUCK_NUM));
			r.TrailerNumber = c.getString(c.getColumnIndex(TripConstants.TRAILER_NUM));
			r.Carrier = c.getString(c.getColumnIndex(TripConstants.CARRIER));
			r.CarrierAddress = c.getString(c.getColumnIndex(TripConstants.CARRIER_ADDR));
			r.BOL = c.getString(c.getColumnIndex(TripConstants.BOL));
			r.Shipper = c.getString(c.getColumnIndex(TripConstants.SHIPPER));
			r.Commodity = c.getString(c.getColumnIndex(TripConstants.COMMODITY));
			r.createDate = c.getLong(c.getColumnIndex(TripConstants.CREATE_DATE));
			r.CarrierDOT = c.getString(c.getColumnIndex(TripConstants.CARRIER_USDOT));
			r.TractorVIN = c.getString(c.getColumnIndex(TripConstants.TRUCK_VIN));
			r.TruckLicense = c.getString(c.getColumnIndex(TripConstants.TRUCK_LIC));
			r.TrailerLicense = c.getString(c.getColumnIndex(TripConstants.TRAILER_LIC));
			records.add(r);
		}
		c.close();
		return records;
	}
}
