/*
 * Fragment whose view is the seekbar_view layout, inflated without attaching it to the container
 * so that the fragment manager can add it itself.
 */
package brilalin.com.LogIT;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class dblSeekBar extends Fragment{
	   @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        // Inflate the layout for this fragment
	        return inflater.inflate(R.layout.seekbar_view, container, false);
	    }
}
