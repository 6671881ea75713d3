/*
 * Stand-in for Parse's push installation (a push service, not rebuilt; its hosted service no longer
 * exists). It behaves as a device with no push token: saving succeeds, and "deviceToken" holds a
 * value only when a test's own call has put one, playing a device that push registration gave it.
 */
package com.parse;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class ParseInstallation {
	private static final ParseInstallation current = new ParseInstallation();

	private final Map<String, Object> values = new HashMap<String, Object>();

	public static ParseInstallation getCurrentInstallation() {
		return current;
	}

	public Object get(String key) {
		return values.get(key);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public void saveInBackground(final SaveCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.done(null);
			}
		});
	}
}
