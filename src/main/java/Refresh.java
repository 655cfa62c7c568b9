/*
 * Activity that closes itself as soon as it is created, showing nothing.
 */
import android.app.Activity;
import android.os.Bundle;

public class Refresh extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        finish();
    }
}
