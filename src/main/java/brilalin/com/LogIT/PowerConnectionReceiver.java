package brilalin.com.LogIT;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//
// REMEMBER TO REGISTER THIS CLASS IN THE ANDROIDMANIFEST.XML
// ELSE IT WILL NOT WORK!!!
// TO register a receiver, you need to implement the onReceive() method. 
// This method received an Intent object containing the broadcasted intent
// Whenever your broadcast receiver receives an intent, the system calls
// this method and passes it the Intent object, so that is how you can get
// access to actions and extras in the intent.
//
// Receivers must be registered in the AndroidManifest.XML UNLESS you register
// them with the registerReceiver() method
//
// Also, if you register your receiver for a local broadcast within the same
// application then it cannot receive messages from other apps.
//
//
public class PowerConnectionReceiver extends BroadcastReceiver {
	/**
	 * The receiver ignores every broadcast it gets.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	};
}
