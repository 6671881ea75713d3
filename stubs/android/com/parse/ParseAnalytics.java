/*
 * Stand-in for Parse's analytics (a push service, not rebuilt): logs that the app was opened.
 */
package com.parse;

import android.content.Intent;
import android.util.Log;

public class ParseAnalytics {
	public static void trackAppOpened(Intent intent) {
		Log.i("ParseAnalytics", "app opened: " + intent);
	}
}
