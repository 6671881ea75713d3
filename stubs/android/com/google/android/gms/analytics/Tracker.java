/*
 * Stand-in for the Google Analytics tracker (an analytics service, not served): it logs each hit
 * under the tag "Tracker".
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	public void send(Map<String, String> hit) {
		Log.i("Tracker", hit.toString());
	}
}
