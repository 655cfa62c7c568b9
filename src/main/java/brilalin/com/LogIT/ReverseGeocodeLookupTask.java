/*
 * Runs off the main thread to turn TruckLogActivity.currentLocation into an address string stored
 * on the shared AppStatus instance. The value returned is whatever address AppStatus then holds.
 * When no lookup is possible, that is the address it held before. Geocoder failures and empty
 * results both fall back to a latitude,longitude string in decimal degrees.
 */
package brilalin.com.LogIT;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class ReverseGeocodeLookupTask extends AsyncTask<Context, Void, String> {

	@Override
	protected void onPreExecute() {
	 }
	@Override
	protected String doInBackground(Context... ctx) {
		Location location = TruckLogActivity.currentLocation;
		Geocoder geocoder = new Geocoder(ctx[0], Locale.getDefault());
		
		AppStatus TLStatus = AppStatus.getInstance();
						
		// The lookup runs only above API level 8, with a geocoder present and a known location;
		// otherwise the stored address is left unchanged.
		if (Build.VERSION.SDK_INT > 8 && Geocoder.isPresent() && location != null) {
				try {
					// Cancellation is checked only once, before the blocking geocoder call.
					if (!isCancelled()) {
						List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
								location.getLongitude(), 3);  // up to 3 candidates; the first is used
						if (addresses.size() != 0) {
							// Takes the second address line of the first candidate, or its only
							// line when it has one.
							TLStatus.setAddress(addresses.get(0).getAddressLine(
									addresses.get(0).getMaxAddressLineIndex() > 0 ? 1 : 0));  
							Log.v("ReverseGeocoder", "GeoCoder success Address = " + addresses.get(0));
						} else {
							// With no candidates, the coordinates themselves become the address,
							// joined by a comma as latitude then longitude.
							TLStatus.setAddress(Location.convert(location.getLatitude(), Location.FORMAT_DEGREES) + ","
	                                + Location.convert(location.getLongitude(), Location.FORMAT_DEGREES));
						}
					}
				} catch (IOException e) {
					Log.v("ReverseGeocoder", "GeoCoder failure =" + e.getMessage());
					TLStatus.setAddress(Location.convert(location.getLatitude(), Location.FORMAT_DEGREES) + ","
                            + Location.convert(location.getLongitude(), Location.FORMAT_DEGREES));
					e.printStackTrace();
					// The failure is also recorded through TruckLogActivity, after the fallback
					// address has been stored.
					TruckLogActivity.saveExceptionRecord("GeoCoder error" + e.toString());
				}
			}
		return TLStatus.getAddress();
	}

	@Override
	protected void onPostExecute(String resultAddress) {
		// The result is only logged here; the address itself reaches other code through AppStatus.
		Log.v("ReverseGeocoder", "GeoCoder result = " + resultAddress);
	}

} // End ReverseGeocodeLookupTask class
