/*
 * Stand-in for the BugSense crash reporting service, which is not rebuilt here. The app links
 * these two calls (only made when TruckLogActivity.BUGSENSE is true); they report nothing.
 */
package com.bugsense.trace;

import android.content.Context;

public class BugSenseHandler {

	/**
	 * Does nothing here; the BugSense library starts a crash-reporting session.
	 */
	public static void initAndStartSession(Context context, String apiKey) {
	}

	public static void closeSession(Context context) {
	}
}
