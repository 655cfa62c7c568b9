package brilalin.com.LogIT;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import brilalin.com.trucklogDb.DriverConstants;

/**
 * Listens to the GPS provider while the power setting asks for it and feeds each fix to the
 * auto drive rules, the current location and the address lookup.
 */
public class UpdateLocation implements LocationListener {

	private final Context mContext;
	private final LocationManager locationManager;
	private Location previousLocation = null;

	public UpdateLocation(Context context) {
		mContext = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * OFF removes the GPS updates, any other power setting requests them. The diagnostic code
	 * tells GPS off from on and plugged in from battery.
	 */
	public void onHandlePowerChange(int power) {
		Log.v("UpdateLocation", "onHandlePowerChange " + power);
		AppStatus TLStatus = AppStatus.getInstance();
		try {
			if (power == TruckLogActivity.OFF) {
				locationManager.removeUpdates(this);
			} else {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			}
			int diag = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
					? DriverConstants.GPS_ON : DriverConstants.GPS_OFF;
			diag |= (power == TruckLogActivity.PLUGGED_IN) ? DriverConstants.GPS_PLUGGED_IN
					: DriverConstants.GPS_BATTERY;
			TLStatus.setDiagCode(diag);
		} catch (Exception e) {
			TruckLogActivity.saveExceptionRecord("UpdateLocation onHandlePowerChange " + e.toString());
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		float distance = 0;
		if (previousLocation != null) {
			distance = previousLocation.distanceTo(location);
		}
		previousLocation = location;
		calcAutoDriveTime.getInstance().processGPSData(location.getSpeed(), distance,
				location.getAccuracy());
		TruckLogActivity.currentLocation = location;
		AppStatus TLStatus = AppStatus.getInstance();
		TLStatus.setLatitude(Double.toString(location.getLatitude()));
		TLStatus.setLongitude(Double.toString(location.getLongitude()));
		new ReverseGeocodeLookupTask().execute(mContext);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	public void onDestroy() {
		locationManager.removeUpdates(this);
	}
}
