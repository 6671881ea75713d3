/*
 * Sends analytics events through the application's shared Tracker, always under one fixed
 * category, with the caller's action and label.
 */
package com.telmetra.cevahir.analytics;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telmetra.cevahir.SyApplication;

public class AnalyticsTracker {

	// Send an event tracker with category, action and label
	public static void trackEvent(Activity activity, String action, String label) {
		sendEvent(activity, action, label);
	}
	
	// Sending an event
	private static void sendEvent(Activity activity, String action, String label) {
		// The activity's Application must be SyApplication, or this cast throws
		// ClassCastException.
		Tracker tracker = ((SyApplication) activity.getApplication()).getTracker();
		tracker.send(new HitBuilders.EventBuilder()
			.setCategory("ShoppingMall - Android") //Event Category
			.setAction(action)
			.setLabel(label)
			.build()
		);
	}
	
}
