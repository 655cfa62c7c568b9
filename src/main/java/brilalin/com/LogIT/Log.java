package brilalin.com.LogIT;

/**
 * The app's verbose log, forwarded to android.util.Log.
 */
public class Log {

	public static int v(String tag, String msg) {
		return android.util.Log.v(tag, msg);
	}
}
