package com.telmetra.cevahir;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.google.android.gms.analytics.Tracker;

/**
 * Opens the app's database at start and holds the one analytics tracker that every screen sends
 * its events through.
 */
public class SyApplication extends Application {
	private Tracker tracker;

	@Override
	public void onCreate() {
		super.onCreate();
		ActiveAndroid.initialize(this, "androidavm14.db");
	}

	public synchronized Tracker getTracker() {
		if (tracker == null) {
			tracker = new Tracker();
		}
		return tracker;
	}
}
